/*
 * Posts one request body in the background, unzips the reply with StringUtil.Jzip and hands it to
 * a TaskListener on the main thread. params[0] is an action label and params[1] is the body; only
 * the body is sent. The listener must be set before the task finishes, and a cancelled connection
 * suppresses every callback.
 */
package com.ixsara.task;

import android.os.AsyncTask;

import com.ixsara.net.HttpUrlConnect;
import com.ixsara.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 协议异步任务
 */
public class ProtocolTask extends AsyncTask<String, Void, Integer> {

	/**
	 * 返回接口定义
	 */
	public static abstract interface TaskListener {

		/**
		 * 运行后方法
		 * @param is 返回流
		 */
		public abstract void onPostExecute(InputStream is);

		/**
		 * 访问服务器失败
		 */
		public abstract void onNetworkingFailed();

		/**
		 * 网络异常
		 */
		public abstract void onNetworkingError();

	}

	/**
	 * URL标签
	 */
	final String tag = "ProtocolTask";
	/**
	 * http连接
	 */
	HttpUrlConnect huc;
	/**
	 * 任务监听器
	 */
	TaskListener listener;
	/**
	 * 接受字节
	 */
	byte[] receive;

	/**
	 * 后台方法
	 * @param params 可变参数
	 * @return Integer 返回Integer类型
	 */
	@Override
	protected Integer doInBackground(String... params) {

		String action = params[0];
		String content = params[1];

		huc = new HttpUrlConnect();
		// The endpoint can be overridden through the store.url system property.
		Object[] result = huc.GotoConn(System.getProperty("store.url", "http://api.example/invoker/action.do"), content);
		int state = ((Integer) result[0]).intValue();
		receive = (byte[]) result[1];

		// An OK status with an empty reply, or one that unzips to nothing, becomes ERROR, so the
		// listener gets an error instead of empty data.
		if (state == HttpUrlConnect.OK) {
			if(!(receive==null||receive.length==0)){
				String body = StringUtil.Jzip(receive);//解zip压缩
				if (body == null || body.length() == 0)
					state = HttpUrlConnect.ERROR;
				else
					receive = body.getBytes();	

			} else {
				state = HttpUrlConnect.ERROR;
			}
		}

		return state;

	}

	/**
	 * 运行前方法
	 */
	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	/**
	 * 运行后方法
	 * @param result 执行状态
	 */
	@Override
	protected void onPostExecute(Integer result) {

		// The isCanceled check keeps a cancelled connection's result from the listener; FAIL goes
		// to onNetworkingFailed, and every other non-OK status goes to onNetworkingError.
		if ((listener != null) && (!huc.isCanceled())) {

			switch (result.intValue()) {
			case HttpUrlConnect.OK:
				listener.onPostExecute(new ByteArrayInputStream(receive));
				break;
			case HttpUrlConnect.FAIL:
				listener.onNetworkingFailed();
				break;
			default:
				listener.onNetworkingError();
			}
		}
		super.onPostExecute(result);

	}

	/**
	 * 运行时的方法
	 */
	@Override
	protected void onProgressUpdate(Void... values) {

		super.onProgressUpdate(values);

	}

	/**
	 * 取消的方法
	 */
	@Override
	public void onCancelled() {

		// huc is null when the task is cancelled before doInBackground creates it.
		if (huc != null) {
			huc.onCancelled();
		}

		super.onCancelled();

	}

	/**
	 * 任务监听器的方法
	 * @param listener 任务监听器
	 */
	public void setListener(TaskListener listener) {

		this.listener = listener;

	}

}
