/*
 * Downloads one file described by a ManagerData into the app's private storage on a background
 * thread, writing through the shared fos stream and recording progress and outcome in the data's
 * fileDownloadSize and fileState. loadFile must run first to create fos. doInBackground then reads
 * either one whole response or, on a network type containing "wap", a series of chunks, and each
 * response body is drained by getFileFromInputStream. Whichever of onPostExecute or onCancelled
 * ends the task closes fos.
 */
package com.ixsara.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixsara.bean.FileData;
import com.ixsara.bean.ManagerData;
import com.ixsara.net.HttpUrlConnect;
import com.ixsara.net.NetworkUtil;
import com.ixsara.util.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 下载任务
 *
 */
public class UpdateAsyncTask extends AsyncTask<ManagerData, ManagerData, ManagerData> {
	/**
	 * 上下文引用
	 */
	Context mContext;
	/**
	 * 标记当前任务是否已取消
	 */
	boolean isCancelled =false;
	/**
	 * 打开流对象
	 */
	FileOutputStream fos = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public UpdateAsyncTask(Context context) {
		this.mContext = context;
	}

	/**
	 * 后台执行耗时操作的业务逻辑
	 * 
	 * @param params
	 *            执行参数
	 * @return 返回值
	 */
	@Override
	protected ManagerData doInBackground(ManagerData... params) {
		ManagerData data = params[0];
		if(isCancelled())
			return data;
		else
			loadFile(data);
		// fos is null when loadFile failed, so there is nowhere to write and the data is returned
		// with its error state.
		if(fos==null)
			return data;
		if(NetworkUtil.getNetworkType().indexOf("wap")!=-1){
			// wap 网络下分段下载
			HttpUrlConnect huc = new HttpUrlConnect();
			// Chunks are 200 KB. Example: with fileSize 450000, two full chunks bring
			// fileDownloadSize to 409600, and 450000 <= 409600 + 204800, so the last request asks
			// for 40400 bytes.
			int needDownloadSize = 200*1024;
			InputStream is = null;
			do{
				if(isCancelled())
					break;
				is = huc.openCon(data, needDownloadSize);
				if(data.fileState==FileData.STATE_DOWNLOADING)
					getFileFromInputStream(is, data);
				// A read error ends the loop at once, so a failed chunk is not retried.
				if(data.fileState==FileData.STATE_DOWNLOADINGERROR)
					break;
				// A fully read chunk leaves the state at STATE_DOWNLOADFINISHED, so it is set back
				// to downloading while bytes remain; otherwise the next chunk would not be read.
				if(data.fileDownloadSize<data.fileSize)
					data.fileState = FileData.STATE_DOWNLOADING;
				if(data.fileSize<=data.fileDownloadSize+needDownloadSize)
					needDownloadSize = data.fileSize-(int)data.fileDownloadSize;
			}while(data.fileDownloadSize<data.fileSize);
			return data;
		}
		else{
			HttpUrlConnect huc = new HttpUrlConnect();
			InputStream is = huc.openCon(data);
			if(data.fileState==FileData.STATE_DOWNLOADING)
				getFileFromInputStream(is, data);
		}
		return data;
	}

	/**
	 * 耗时操作之前执行的业务逻辑
	 */
	@Override
	protected void onPreExecute() {
		if(isCancelled)
		{
			return;
		}
	}

	/**
	 * 耗时操作之后执行的业务逻辑
	 * 
	 * @param result
	 *            返回耗时操作的返回值
	 */
	@Override
	protected void onPostExecute(ManagerData result) {
		FileUtil.close(fos);
	}

	/**
	 * 任务被取消的时候调用此方法
	 * 
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		isCancelled = true;
		FileUtil.close(fos);
	}

	/**
	 * 从流中读取数据
	 * @param is 流对象
	 * @param data 下载列表对象
	 */
	public void getFileFromInputStream(InputStream is, FileData data) {
		// A null stream means the connection gave no body; the method then only closes it and
		// leaves the state as it was.
		if (is != null && !isCancelled()) {
			try {
				byte[] b = new byte[4096];
				do{
					int readLength = is.read(b);
					// At end of stream the method closes the stream and returns at once, so the
					// closing call at the bottom runs only after a cancel or an IOException.
					if(readLength==-1){
						// 读取完毕
						is.close();
						data.fileState = FileData.STATE_DOWNLOADFINISHED;
						return;
					}
					fos.write(b, 0, readLength);
					// This running total drives both the chunk loop and its end test in
					// doInBackground.
					data.fileDownloadSize += readLength;
				}while((!isCancelled()));
			} catch (IOException e) {
				e.printStackTrace();
				data.fileState = FileData.STATE_DOWNLOADINGERROR;
			}
		}
		FileUtil.close(is);
	}
	/**
	 * 初始化下载文件
	 * @param data
	 */
	private void loadFile(FileData data) {
		// The old file is deleted before it is opened in append mode, so every run starts from an
		// empty file instead of adding to an earlier partial one.
		mContext.deleteFile(data.fileName + data.fileExtName); // 清空缓存文件
		try {
			fos = mContext.openFileOutput(data.fileName + data.fileExtName,
					Context.MODE_APPEND);
		} catch (Exception e) {
			e.printStackTrace();
			data.fileState = FileData.STATE_DOWNLOADINGERROR;
		}
	}
}
