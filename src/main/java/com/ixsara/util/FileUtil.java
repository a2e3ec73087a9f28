/*
 * Reads and writes two kinds of files under the external storage root: PNG images in
 * /zshiliu/.Picture/ and XML protocol files in /zshiliu/Protocel/. Each public read or write first
 * checks that storage is mounted. It then gets the folder path from a helper that creates the
 * folder when it is missing, and adds the caller's name plus a fixed extension. Writes replace any
 * existing file and return success as a boolean. Reads return null when storage or the file is
 * missing.
 */
package com.ixsara.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  图片及协议文件的本地读写
 *
 */
public class FileUtil{

	/**
	 * True only when the state is exactly MEDIA_MOUNTED, meaning mounted with read and write
	 * access; read-only or removed storage gives false.
	 */
	public static boolean haveSDCard(){
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns the path with a trailing slash so callers append a bare name, creating the folder
	 * and any missing parents first.
	 */
	private static String getIconPath(){
		File sdcardDir = Environment.getExternalStorageDirectory(); // 获取sdcard
		String sdcardPath = sdcardDir.getPath() + "/zshiliu/.Picture/";
		File downFilePath = new File(sdcardPath);
		if(!downFilePath.exists()){
            downFilePath.mkdirs();
        }
		return sdcardPath;
	}

	private static String getSdcardPath(String folderPath){
		File sdcardDir = Environment.getExternalStorageDirectory(); // 获取sdcard
		String sdcardPath = sdcardDir.getPath() + folderPath;
		File downFilePath = new File(sdcardPath);
		if(!downFilePath.exists()){
			downFilePath.mkdirs();
		}
		return sdcardPath;
	}

	/**
	 * Example: name "logo" writes <root>/zshiliu/.Picture/logo.png, while a null name or one
	 * starting with an underscore such as "_logo" returns false without touching storage.
	 */
	public static boolean saveBytesToFile(byte[] data, String filename){
		boolean isGood = false;
		FileOutputStream stream = null;
	 	if(filename == null || filename.indexOf("_") == 0){
	 		return isGood;
	 	}
	 	if(!haveSDCard()){
			return isGood;
		}
		String path = getIconPath();
		File f = new File(path + filename + ".png");
		// Deleting first means the append-mode stream below starts on an empty file, so the result
		// holds exactly data.
		if (f.exists()) {
			f.delete();
		}
        try {
      	  	f.createNewFile();
		    stream = new FileOutputStream(f, true);
		    stream.write(data);
		    stream.close();
		    isGood = true;
       } catch (Exception e) {
    	   e.printStackTrace();
    	   // Closes again on failure so the handle is released; an error from this close is
    	   // ignored.
    	   try {
    		   if (stream != null) stream.close();
    	   } catch (Exception e1) {
    	   }
       }
	 	return isGood;
	}
	/**
	 * 根据传入的filename 获取本地图片 字节
	 * @param filename
	 * @return
	 */
	public static byte[] getBytesFromFile(String filename){
		byte[] buffer = null;
		FileInputStream fis = null;
		if(filename == null){
	 		return null;
	 	}
		if(!haveSDCard()){
			return null;
		}
		// Reads back what saveBytesToFile wrote under the same name, and returns null on any read
		// error, the same as for a missing file.
		String path = getIconPath();
		File f = new File(path + filename + ".png");
		if(!f.exists()){
			return null;
		}
		try{
			fis  = new FileInputStream(f);
			int length = fis.available();
			buffer = new byte[length];
			fis.read(buffer);
			fis.close();
		}catch(Exception exception){
			exception.printStackTrace();
			buffer = null;
		}
		return buffer;
	}

	private static String getProtocelPath(){
		File sdcardDir = Environment.getExternalStorageDirectory(); // 获取sdcard
		String sdcardPath = sdcardDir.getPath() + "/zshiliu/Protocel/";
		File downFilePath = new File(sdcardPath);
		if(!downFilePath.exists()){
			downFilePath.mkdirs();
		}
		return sdcardPath;
	}

	/**
	 * Same replace-then-write flow as saveBytesToFile, but into the protocol folder with an .xml
	 * extension and no check on the name's first character.
	 */
	public static boolean saveProtocelToFile(byte[] data, String filename){
		boolean isGood = false;
		FileOutputStream stream = null;
		if(!haveSDCard()){
			return isGood;
		}
		String path = getProtocelPath();
		File f = new File(path + filename + ".xml");
        try {
			if (f.exists()) {
				f.delete();
			}
      	  	f.createNewFile();
		    stream = new FileOutputStream(f, true);
		    stream.write(data);
		    stream.close();
		    isGood = true;
       } catch (Exception e) {
    	   e.printStackTrace();
    	   try {
    		   if (stream != null) stream.close();
    	   } catch (Exception e1) {
    	   }
       }
	 	return isGood;
	}

	/**
	 * 删除文件
	 * @param filePath
	 */
	public static boolean deleteFile(String filePath) {
		// Takes a full path, unlike the name-based helpers, and gives false when the file is
		// absent or cannot be removed.
		File file = new File(filePath);
		return file.delete();
	}

	/**
	 * 判断文件是否存在
	 * @return
	 */
	public static boolean isFileExists(String sFilePath) {
		File file = new File(sFilePath);
		return file.exists();
	}

	/**
	 * The caller owns the returned open stream and must close it, for example with close(); null
	 * comes back when the name is null, storage is unmounted, the file is absent or opening fails.
	 */
	public static InputStream getInputStreamFromFile(String filename){
		InputStream fis = null;
		if(filename == null){
			return null;
		}
		if(!haveSDCard()){
			return null;
		}
		String path = getProtocelPath();
		File f = new File(path + filename + ".xml");
		if(!f.exists()){
			return null;
		}
		try{
			fis  = new FileInputStream(f);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		return fis;
	}
	
	public static byte[] getProtocolFromFile(String filename){
		byte[] buffer = null;
		FileInputStream fis = null;
		if(filename == null){
			return null;
		}
		if(!haveSDCard()){
			return null;
		}
		String path = getProtocelPath();
		File f = new File(path + filename + ".xml");
		if(!f.exists()){
			return null;
		}
		try{
			fis  = new FileInputStream(f);
			int length = fis.available();
			buffer = new byte[length];
			fis.read(buffer);
			fis.close();
		}catch(Exception exception){
			exception.printStackTrace();
			buffer = null;
		}
		return buffer;
	}
	
	/**
	 * True only when the name is non-null, storage is mounted and File.delete reports the file
	 * removed.
	 */
	public static boolean deleteProtocolFromFile(String filename){
		boolean isGood = false;
		if(filename != null && haveSDCard()){
			isGood = deleteFile(getProtocelPath() + filename + ".xml");
		}
		return isGood;
	}

	/**
	 * 关闭流，流为null时什么也不做，关闭出错时打印
	 * @param stream 流对象
	 */
	public static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
