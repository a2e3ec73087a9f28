/*
 * Loads images by URL on a new thread for each call and hands the Bitmap to a Callback on the
 * thread that called loadImage. The uppercase hex MD5 of the URL names the local cache file. A
 * cache miss is downloaded only when isFileGet is true and is then saved under that name. Each
 * active connection is held in huc so that onCancelled can cancel every download still in
 * progress.
 */
package com.ixsara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ixsara.net.HttpUrlConnect;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * 异步照片获取工具
 *
 */

public class AsyncImageLoader {
	/**
	 * 上下文引用
	 */
	Context mContext;
	/** 进行中的网络连接对象 */
	public final List<HttpUrlConnect> huc = new CopyOnWriteArrayList<HttpUrlConnect>();

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            上下文
	 */
	public AsyncImageLoader(Context ctx){
		/**取得当前上下文*/
		mContext = ctx;
	}

	/**
	 * 获取一张图片，先读本地缓存，没有缓存时按需从网络获取
	 */
	public void loadImage(final String url,String fileName, final Callback callback,boolean isFileGet) {
		/**
		 * 设置图片、更新管理器
		 * */
		final Handler handler = new Handler() {
			// A Handler built here is bound to the calling thread's Looper, so loadImage must be
			// called from a thread that has one, normally the UI thread.
			@Override
			public void handleMessage(Message msg) {
				// The bitmap can be null on a cache miss with isFileGet false, on a failed
				// download or on undecodable bytes, so receiveImage must handle null.
				callback.receiveImage((Bitmap) msg.obj);
			}
		};
		/** 以子线程执行网络请求 */
		new Thread() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				byte[] buffer = null;
				MessageDigest md5 = null;
				try {
					md5 = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				System.out.println("url=="+url);
				// A blank URL ends the thread before any message is sent, so the callback is never
				// invoked.
				if(url==null||url.trim().equals(""))
					return;
				md5.update(url.getBytes());
				// Hashing gives a fixed-length file name with only hex digits for any URL, and the
				// same URL always maps to the same cache file.
				String newName = byte2hex(md5.digest());
				buffer=FileUtil.getBytesFromFile(newName);
				if (buffer!= null) {
					bitmap = BitmapUtil.Bytes2Bimap(buffer);
				}else if(isFileGet){
					HttpUrlConnect conn = new HttpUrlConnect();
					huc.add(conn);
					if(url==null||url.trim().equals(""))
						return;
					// GotoConnFile returns an array with the status code at index 0 and the body
					// bytes at index 1, and the body is read only when the status is OK.
					Object[] objs = conn.GotoConnFile(url);
					if(((Integer)objs[0]).intValue()==HttpUrlConnect.OK){
						buffer = (byte[])objs[1];
						bitmap = BitmapUtil.Bytes2Bimap(buffer);
						// The raw downloaded bytes are cached, not the decoded bitmap, so the next
						// call decodes them again from the file.
						FileUtil.saveBytesToFile(buffer,newName);
					}
					huc.remove(conn);
				}
				
				Message message = handler.obtainMessage();
				message.obj=bitmap;
				handler.sendMessage(message);
			}

		}.start();
	}

	/**
	 * 异步获取图片回调接口
	 * 
	 * 
	 */
	public interface Callback {
		void receiveImage(Bitmap bitmap);
	}
	/**
	 * 字节转16进制
	 * @param b
	 * @return
	 */
	private String byte2hex(byte[] b) { // 二进制转字符串
		StringBuffer sb = new StringBuffer();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			// Each byte becomes two uppercase hex digits, so a 16-byte MD5 gives a 32-character
			// name.
			sb.append((stmp.length() == 1) ? ("0" + stmp) : stmp);
		}
		return sb.toString().toUpperCase();
	}
	/**
	 * 取消异步任务
	 */
	public void onCancelled() {
		// Only connections still in the list are cancelled; finished ones were already removed by
		// their worker thread.
		for(HttpUrlConnect conn : huc){
			conn.onCancelled();
		}
	}
}
