/*
 * Serializable download-and-install record holding operation codes, state codes, and size, speed,
 * time, URL, name, path, extension and MIME fields. A new record starts at STATE_UNDOWNLOAD with
 * OPERATION_STOP.
 */
package com.ixsara.bean;

import java.io.Serializable;

public class FileData implements Serializable {

	/*****************************************
	 * **************************************
	 * 操作类型
	 ****************************************/
	public static final int OPERATION_STOP = 0;
	public static final int OPERATION_START = 1;
	public static final int OPERATION_PAUSE = 2;
	public static final int OPERATION_RETRY = 3;
	public static final int OPERATION_WAIT = 4;

	/*****************************************
	 * **************************************
	 * 状态类型
	 ****************************************/

	public static final int STATE_UNDOWNLOAD = 0;
	/**
	 * State codes run from 0 to 6 along the download-then-install path, and each error state sits
	 * right after the state it fails from: downloading is 1 and its error is 2, installing is 4
	 * and its error is 5.
	 */
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOADINGERROR = 2;
	public static final int STATE_DOWNLOADFINISHED = 3;
	public static final int STATE_INSTALLING = 4;
	public static final int STATE_INSTALLINGERROR = 5;
	public static final int STATE_INSTALLFINISHED = 6;

	public int fileHashCode;
	public int fileState = STATE_UNDOWNLOAD;
	public int fileOperation = OPERATION_STOP;
	public long fileDownloadingSpeed;
	public long fileDownloadingTime;
	public long fileDownloadingSize;
	public long fileDownloadSize;
	public long fileInstallTime;
	public int fileSize;
	public long fileCreateTime;
	public String fileUrl;
	public String fileName;
	public String filePath;
	public String fileExtName;
	public String fileMIME;
}
