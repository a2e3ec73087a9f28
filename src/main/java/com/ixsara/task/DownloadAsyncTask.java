/*
 * Downloads one ManagerData file in the background, appending to any partial file so the download
 * can resume. loadFile picks the target, either under external storage or in the app's private
 * files, and sets fileState and fileDownloadSize from what is already on disk. doInBackground then
 * streams the file in one connection or, on WAP networks, in pieces of at most 200 * 1024 bytes
 * per connection, and getFileFromInputStream writes the bytes and updates the state. Cancellation
 * is tracked by the local flag that onCancelled sets, by AsyncTask.isCancelled, and by aborting
 * the HttpUrlConnect; when the task was not cancelled, the result goes to
 * ManagerUtil.finishDownload.
 */
package com.ixsara.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.ixsara.bean.FileData;
import com.ixsara.bean.ManagerData;
import com.ixsara.net.HttpUrlConnect;
import com.ixsara.net.NetworkUtil;
import com.ixsara.util.FileUtil;
import com.ixsara.util.ManagerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用下载异步任务
 */
public class DownloadAsyncTask extends AsyncTask<ManagerData, ManagerData, ManagerData> {

	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 是否取消
	 */
	boolean isCancelled = false;
	/**
	 * 下载连接，随任务取消
	 */
	private HttpUrlConnect huc = new HttpUrlConnect();
	
	/**
	 * 应用下载异步任务构造函数
	 * @param context 上下文对象
	 */
	public DownloadAsyncTask(Context context) {

		mContext = context;

	}

	/**
	 * 后台函数方法
	 * @param params 管理数据类型的参数
	 * @return ManagerData 管理数据
	 */
	@Override
	protected ManagerData doInBackground(ManagerData... params) {

		// Only the first parameter is downloaded; any others are ignored.
		ManagerData data = params[0];
		if(!isCancelled && !isCancelled()){
			File file = loadFile(data);
			if (file != null) {
				// A network type containing "wap" selects the piece-by-piece loop.
				if (NetworkUtil.getNetworkType().indexOf("wap") != -1) {
					// wap网络下分段下载
					int needDownloadSize = 200 * 1024;
					do {
						if(isCancelled || isCancelled()){
							// A cancelled piecewise download saves its progress so that it can
							// resume later.
							ManagerUtil.saveDownloadData(data);
							return data;
						}
						InputStream is = huc.openCon(data, needDownloadSize);
						// Bytes are written only when fileState is DOWNLOADING after the
						// connection opens; an error state ends the loop below.
						if (data.fileState == FileData.STATE_DOWNLOADING) {
							getFileFromInputStream(is, data, file);
						}
						if (data.fileState == FileData.STATE_DOWNLOADINGERROR) {
							break;
						}
						// A finished piece leaves fileState at DOWNLOADFINISHED, so it is reset to
						// DOWNLOADING while bytes remain.
						if (data.fileDownloadSize < data.fileSize) {
							data.fileState = FileData.STATE_DOWNLOADING;
						}
						// The last request asks only for what remains; e.g. size 500000 with
						// 409600 done gives 500000 <= 614400, so needDownloadSize becomes 90400.
						if (data.fileSize <= data.fileDownloadSize + needDownloadSize) {
							needDownloadSize = data.fileSize
									- (int) data.fileDownloadSize;
						}
					} while (data.fileDownloadSize < data.fileSize);
				} else {
					InputStream is = huc.openCon(data);
					if (data.fileState == FileData.STATE_DOWNLOADING) {
						// The progress record is saved before streaming begins.
						ManagerUtil.saveDownloadData(data);
						getFileFromInputStream(is, data, file);
						System.out.println("data.fileDownloadSize==" + data.fileDownloadSize);
						System.out.println("data.fileState=="+ data.fileState);
					}
				}
			}
			if(isCancelled){
			}
		}

		return data;

	}

	/**
	 * 函数执行前的方法
	 */
	@Override
	protected void onPreExecute() {

		if(isCancelled){
			
		}

	}

	/**
	 * 执行完成后的方法
	 */
	@Override
	protected void onPostExecute(ManagerData result) {

		if (!isCancelled) {
            ManagerUtil.finishDownload(result);
		}

	}

	/**
	 * 执行中的方法
	 */
	@Override
	protected void onProgressUpdate(ManagerData... values) {

		if(isCancelled){
			
		}

	}
	/**
	 * 取消
	 */
	@Override
	public void onCancelled() {
		
		super.onCancelled();
		isCancelled = true;
		huc.onCancelled();
	}

	/**
	 * 通过文件的输入流来获得文件
	 * @param is 文件通过输入流对象
	 * @param data 下载的文件数据
	 * @param file 文件对象
	 * @return File 文件对象
	 */
	public File getFileFromInputStream(InputStream is, FileData data, File file) {

		int readLength = 0;
		int bufferSize = 1024 * 4;
		byte[] buf = new byte[bufferSize];
		FileOutputStream fos = null;
		if (is != null&&!isCancelled&&!isCancelled()) {
			try {
				// Records when this session started and from what size.
				data.fileDownloadingTime = System.currentTimeMillis();
				data.fileDownloadingSize = data.fileDownloadSize;

				// Append mode makes a resumed or piecewise download add to the bytes already on
				// disk.
				fos = new FileOutputStream(file, true);
				while ((readLength = is.read(buf)) != -1) {
					fos.write(buf, 0, readLength);
					data.fileDownloadSize += readLength;
					data.fileState = FileData.STATE_DOWNLOADING;
					// A cancel in the middle of the stream returns the file with its partial bytes
					// and fileState still DOWNLOADING; finally closes both streams.
					if(isCancelled || isCancelled()){
						return file;
					}
				}
				is.close();
				// End of stream marks the file finished even after a single piece; the WAP loop
				// resets this while bytes remain.
				data.fileState = FileData.STATE_DOWNLOADFINISHED;
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O error sets the state to retry and returns null.
				data.fileState = FileData.STATE_DOWNLOADINGERROR;
				data.fileOperation = FileData.OPERATION_RETRY;
				file = null;
			} finally {
				FileUtil.close(fos);
				FileUtil.close(is);
			}
		} else {
			// A null stream or a cancelled task returns null and leaves the state unchanged.
			file = null;
			FileUtil.close(is);
		}

		return file;

	}

	/**
	 * 判断文件是否位于指定目录之内
	 * @param dir 目录
	 * @param file 文件对象
	 * @return boolean 是否位于目录之内
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths resolve ".." segments and links; the trailing separator keeps a sibling
		// such as /a/bc from matching the base /a/b.
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 加载文件的方法
	 * @param data 管理数据
	 * @return  File 文件对象
	 */
	private File loadFile(FileData data) {

		try {
			File file;

			// A fresh download resets the counters and deletes any old file, so append mode starts
			// from zero bytes.
			if (data.fileState == FileData.STATE_UNDOWNLOAD) {

				data.fileSize = 0;
				data.fileDownloadSize = 0;
				data.fileCreateTime = System.currentTimeMillis();

				if (FileUtil.haveSDCard()) {

					data.filePath = Environment.getExternalStorageDirectory()
							+ "/appstore/Application/";
					File sdFileDir = new File(data.filePath);

					if (!sdFileDir.exists()) {
						sdFileDir.mkdirs();
					}

					file = new File(data.filePath + data.fileName
							+ data.fileExtName);

					// A name that resolves outside the download directory gives null, and
					// doInBackground then downloads nothing.
					if (!isInsideDir(sdFileDir, file)) {
						return null;
					}

					if (file.exists()) {
						file.delete();
					}

				} else {

					// Without external storage the file goes to the app's private files; filePath
					// is that path with the file name removed.
					file = mContext.getFileStreamPath(data.fileName
							+ data.fileExtName);
					data.filePath = file.getPath().replace(
							data.fileName + data.fileExtName, "");

					if (file.exists()) {
						file.delete();
					}
				}

			} else {

				if (FileUtil.haveSDCard()) {

					file = new File(data.filePath + data.fileName
							+ data.fileExtName);

					if (!isInsideDir(new File(data.filePath), file)) {
						return null;
					}

					if (file.exists()) {

						// On resume, the length on disk becomes the downloaded size, and a length
						// equal to fileSize marks the file finished.
						data.fileDownloadSize = file.length();

						if (data.fileDownloadSize == data.fileSize) {
							data.fileState = FileData.STATE_DOWNLOADFINISHED;
						}
					} else {
						// A missing partial file restarts as a fresh download through one
						// recursive call, which takes the STATE_UNDOWNLOAD branch.
						data.fileState = FileData.STATE_UNDOWNLOAD;
						file = this.loadFile(data);
					}

				} else {

					file = mContext.getFileStreamPath(data.fileName
							+ data.fileExtName);
					data.filePath = file.getPath().replace(
							data.fileName + data.fileExtName, "");

					if (file.exists()) {

						data.fileDownloadSize = file.length();

						if (data.fileDownloadSize == data.fileSize) {
							data.fileState = FileData.STATE_DOWNLOADFINISHED;
						}
					} else {
						data.fileState = FileData.STATE_UNDOWNLOAD;
						file = this.loadFile(data);
					}

				}

			}

			return file;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

}
