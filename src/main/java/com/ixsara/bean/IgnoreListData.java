/*
 * Saves and loads the shared ignore list PageData.mAllIgnoreData to the app-private file
 * ignorelist.txt using Java object serialization. setListData writes on a new background thread
 * and then clears and nulls the shared list, so the in-memory list is gone until GetListData reads
 * the file back on the caller's thread. Because the write runs asynchronously, a GetListData call
 * made right after setListData can find the old file or no file at all.
 */
package com.ixsara.bean;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class IgnoreListData {

	private static String fileNameString = "ignorelist.txt";

	public static void setListData(final Context mContext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long startTime = System.currentTimeMillis();
					final File file = mContext.getFileStreamPath(fileNameString);
					// Any old file is deleted and an empty one created before writing. If the
					// write then throws, the catch skips the clearing below, so the list stays in
					// memory while the file may be empty or partial.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					final FileOutputStream fos = new FileOutputStream(file);
					try {
						final ObjectOutputStream oos = new ObjectOutputStream(fos);
						// ManagerData is serializable through FileData, and its Bitmap fields are
						// transient, so icons are not written and come back null after loading.
						oos.writeObject(PageData.mAllIgnoreData);
						oos.flush();
						oos.close();
						fos.flush();
					} finally {
						fos.close();
					}

					System.gc();
					if (PageData.mAllIgnoreData != null) {
						PageData.mAllIgnoreData.clear();
					}
					PageData.mAllIgnoreData = null;
					long endTime = System.currentTimeMillis();
					System.out.println("11111111111111111111111111111        " + (endTime - startTime));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the calling thread. If the file is absent, the current list is left as it is. Any
	 * exception is printed.
	 */
	public static void GetListData(Context mContext) {
		try {
			final File file = mContext.getFileStreamPath(fileNameString);
			if (file.exists()) {
				// The old list is cleared in place before reading, so if the read then fails, the
				// shared list is left empty rather than restored.
				if (PageData.mAllIgnoreData != null) {
					PageData.mAllIgnoreData.clear();
				}
				final FileInputStream fis = new FileInputStream(file);
				try {
					final ObjectInputStream ois = new ObjectInputStream(fis);
					PageData.mAllIgnoreData = (ArrayList<ManagerData>) ois.readObject();
					ois.close();
				} finally {
					fis.close();
				}
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean AddMyList(ManagerData data) {

		for (int i = 0; i < PageData.mAllIgnoreData.size(); i++) {
			final ManagerData temp = PageData.mAllIgnoreData.get(i);
		}
		final ManagerData temp = PageData.mAllIgnoreData.get(0);
		return true;
	}
}
