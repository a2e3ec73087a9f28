/*
 * Maps a file name's extension to a MIME type, for opening or installing the file.
 */
package com.ixsara.util;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 按扩展名取文件的MIME类型
 */
public class FileType {

	/** apk为安装包类型，其它按扩展名查找，查不到为任意类型 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		// Takes the text after the last dot and lowercases it, so "Game.APK" gives "apk"; a name
		// without a dot is used whole.
		String end = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (end.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		return type == null ? "*/*" : type;
	}
}
