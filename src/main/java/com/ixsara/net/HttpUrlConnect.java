/*
 * Sends POST bodies and downloads files over HttpURLConnection. Results come back either as a
 * two-element array {state code, data} or as an input stream tied to a FileData record. GotoConn
 * and GotoConnFile move NowState through OPEN, SEND or RECEIVE, then OK, and check between steps
 * whether onCancelled has set CANCEL; ReceiveBodyAsByte reads only while that flag stays clear. On
 * an exception each entry point flips useProxy, sets proxySwitched and retry, and calls itself
 * again, and a null body or bad response earns one more repeat while retry is true. The starting
 * proxy choice comes from the network type cached by NetworkUtil.
 */
package com.ixsara.net;

import android.util.Log;
import android.webkit.URLUtil;

import com.ixsara.bean.FileData;
import com.ixsara.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Wraps one HttpURLConnection at a time. NowState tracks progress and cancellation, and proxySwitched
 * and retry limit how often a request is repeated.
 */
public class HttpUrlConnect {
	private static final String tag = HttpUrlConnect.class.getSimpleName();
	HttpURLConnection httpCon;
	OutputStream os;
	/**
	 * State codes held in NowState and returned as element 0 of the GotoConn and GotoConnFile
	 * arrays; JUMP marks a 302 response.
	 */
	public static final int OPEN = 1;
	public static final int SEND = 2;
	public static final int RECEIVE = 3;
	public static final int OK = 4;
	public static final int ERROR = 5;
	public static final int CANCEL = 6;
	public static final int FAIL = 7;
	public static final int JUMP = 8;
	/**
	 * Starts at 0, which matches no code; once CANCEL is set, GotoConn and GotoConnFile return at
	 * their first check without changing it.
	 */
	private int NowState;
	private boolean useProxy = false;
	/**
	 * Set on the first exception and never cleared, so one instance flips its proxy choice at most
	 * once.
	 */
	private boolean proxySwitched;
	/**
	 * Allows one repeat after a null body or rejected response; reset to true when the proxy is
	 * flipped.
	 */
	boolean retry = true;

	public HttpUrlConnect() {
		// A type containing "wap" selects the proxy unless it also contains "uniwap"; "wifi" or an
		// empty, not yet refreshed cache connects directly.
		if (NetworkUtil.getNetworkType().indexOf("wap") != -1) {
			useProxy = true;
			if (NetworkUtil.getNetworkType().indexOf("uniwap") != -1) {
				useProxy = false;
			}
		}
	}

	/**
	 * A read loop in progress stops after its current chunk.
	 */
	public void onCancelled() {
		NowState = CANCEL;
	}

	public boolean isCanceled() {
		return NowState == CANCEL;
	}

	/**
	 * 返回连接服务器状态
	 * 
	 * @param url
	 *            连接地址
	 * @param body
	 *            发送的信息
	 * @return 返回的状态和返回的数据
	 */
	public Object[] GotoConn(String url, String body) {
		if (NowState == CANCEL) {
			return new Object[] { NowState, null };
		}
		try {
			NowState = OPEN;
			requireConnection(url);
			if (NowState == CANCEL) {
				return new Object[] { NowState, null };
			}
			NowState = SEND;
			// A null body throws here and goes through the same proxy-flip path as a network
			// failure.
			sendBody(body.getBytes("UTF-8"));
			if (NowState == CANCEL) {
				return new Object[] { NowState, null };
			}
			NowState = RECEIVE;
			// Null means a WML page (state left at RECEIVE), a 302 (JUMP) or another non-200 code
			// (ERROR).
			byte[] receiveData = ReceiveBodyAsByte();
			if (NowState == CANCEL) {
				return new Object[] { NowState, null };
			} else if (receiveData == null) {
				// After the single repeat, the state set by ReceiveBodyAsByte is returned, e.g.
				// ERROR for a 500 response.
				if (retry) {
					retry = false;
					return GotoConn(url, body);
				}
				return new Object[] { NowState, null };
			}
			NowState = OK;
			return new Object[] { NowState, receiveData };
		} catch (Exception e) {
			e.printStackTrace();
			// After the flip has been tried, an empty network type means no available network,
			// reported as FAIL rather than ERROR.
			if (proxySwitched) {
				if (NetworkUtil.getNetworkType().equals("")) {
					NowState = FAIL;
					return new Object[] { NowState, null };
				}
				NowState = ERROR;
				return new Object[] { NowState, null };
			}
			useProxy = !useProxy;
			proxySwitched = true;
			retry = true;
			return GotoConn(url, body);
		}
	}

	private void requireConnection(String url) throws Exception {
		httpCon = getHttpURLConnection(url);
		setRequestHead(httpCon);
	}

	private void sendBody(byte[] body) throws Exception {
		// Writing the body starts the POST; closing the stream completes it before the response is
		// read.
		OutputStream os = httpCon.getOutputStream();
		os.write(body);
		os.flush();
		os.close();
	}

	/**
	 * With a known Content-Length of 2500, the loop reads 1024, 1024 and 452 bytes and stops when
	 * none remain; with -1 it reads to end of stream. On cancellation it returns the bytes read so
	 * far, which callers discard after seeing CANCEL.
	 */
	public byte[] ReceiveBodyAsByte() throws IOException {
		byte[] receiveData = null;
		// Ignored when getOutputStream has already opened the connection.
		httpCon.connect();
		String type = httpCon.getContentType();
		if (isWMLPage(type)) {
			return receiveData;
		}

		int state = httpCon.getResponseCode();
		if (state == HttpURLConnection.HTTP_MOVED_TEMP) {
			NowState = JUMP;
			return receiveData;
		}
		if (state != HttpURLConnection.HTTP_OK) {
			NowState = ERROR;
			return receiveData;
		}
		InputStream is = httpCon.getInputStream();
		int length = httpCon.getContentLength();
		ByteArrayOutputStream receiveStream = new ByteArrayOutputStream();
		byte[] receiveBuffer = new byte[1024];
		int receiveDataIndex = 0;
		while (NowState != CANCEL) {
			int toRead = receiveBuffer.length;
			if (length >= 0) {
				int remaining = length - receiveDataIndex;
				if (remaining <= 0) {
					break;
				}
				toRead = Math.min(toRead, remaining);
			}
			int n = is.read(receiveBuffer, 0, toRead);
			if (n == -1) {
				break;
			}
			receiveStream.write(receiveBuffer, 0, n);
			receiveDataIndex += n;
		}
		receiveData = receiveStream.toByteArray();
		return receiveData;
	}

	private HttpURLConnection getHttpURLConnection(String url) throws MalformedURLException, IOException {
		HttpURLConnection httpcon;
		if (useProxy) {
			Proxy proxy = getProxy();
			httpcon = (HttpURLConnection) new URL(url).openConnection(proxy);
		} else {
			httpcon = (HttpURLConnection) new URL(url).openConnection();
		}
		return httpcon;
	}

	private Proxy getProxy() {
		Proxy proxy;
		String strDefaultHost = android.net.Proxy.getDefaultHost();
		int iDefaultPort = android.net.Proxy.getDefaultPort();
		// Without a system default host, or with port -1, a fixed proxy address is used.
		if (strDefaultHost == null || iDefaultPort == -1) {
			proxy = new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress("10.0.0.172", 80));
		} else {
			proxy = new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(strDefaultHost, iDefaultPort));
		}
		return proxy;
	}

	private void setRequestHead(HttpURLConnection httpCon)
			throws ProtocolException {
		httpCon.disconnect();
		// Output must be enabled for sendBody; "identity" encoding keeps the body uncompressed, so
		// Content-Length matches the bytes read.
		httpCon.setDoOutput(true);
		httpCon.setDoInput(true);
		httpCon.setUseCaches(false);
		httpCon.setConnectTimeout(15000);
		httpCon.setRequestMethod("POST");
		httpCon.setRequestProperty("Content-Type", "text/xml");
		httpCon.setRequestProperty("Accept-Encoding", "identity");
	}

	/**
	 * 返回连接下载文件服务器状态
	 * 
	 * @param url
	 *            连接地址
	 * @return 返回的状态和返回的数据
	 */
	public Object[] GotoConnFile(String url) {
		if (NowState == CANCEL) {
			return new Object[] { NowState, null };
		}
		try {
			NowState = OPEN;
			// No method is set, so this is a GET with no body.
			httpCon = getHttpURLConnection(url);
			httpCon.setDoInput(true);
			httpCon.setRequestProperty("Connection", "Kepp-Alive");
			httpCon.setConnectTimeout(15000);
			if (NowState == CANCEL) {
				return new Object[] { NowState, null };
			}
			NowState = RECEIVE;
			byte[] receiveData = ReceiveBodyAsByte();
			if (NowState == CANCEL) {
				return new Object[] { NowState, null };
			} else if (NowState == JUMP) {
				url = httpCon.getHeaderField("Location");
				if (url == null) {
					NowState = ERROR;
					return new Object[] { NowState, null };
				}
				return GotoConnFile(url);
			} else if (receiveData == null) {
				if (retry) {
					retry = false;
					return GotoConnFile(url);
				}
				return new Object[] { NowState, null };
			}
			NowState = OK;
			return new Object[] { NowState, receiveData };
		} catch (Exception e) {
			// Unlike GotoConn, the stack trace is printed only once the proxy flip has also
			// failed.
			if (proxySwitched) {
				if (NetworkUtil.getNetworkType().equals("")) {
					NowState = FAIL;
					return new Object[] { NowState, null };
				}
				e.printStackTrace();
				NowState = ERROR;
				return new Object[] { NowState, null };
			}
			useProxy = !useProxy;
			proxySwitched = true;
			retry = true;
			return GotoConnFile(url);

		}
	}

	/**
	 * Resumes a download from fileDownloadSize to the end, e.g. 4096 gives "bytes=4096-".
	 * Redirects rewrite fileData.fileUrl before the recursive call. The returned stream is left
	 * open for the caller.
	 */
	public InputStream openCon(FileData fileData) {
		Log.e("XX", "openCon");
		if (fileData == null) {
			return null;
		}

		InputStream is = null;
		String url = fileData.fileUrl;
		if (!URLUtil.isNetworkUrl(url)) {
			Log.d("XX", "[" + getClass().getSimpleName() + "]url is wrong: "
					+ url);
			return null;
		}

		try {
			httpCon = getHttpURLConnection(url);
			httpCon.setDoInput(true);
			httpCon.setConnectTimeout(30000);
			httpCon.setRequestProperty("RANGE", "bytes="
					+ fileData.fileDownloadSize + "-");
			// Reading the response code sends the request, so the later connect() has no effect.
			int responseCode = httpCon.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				url = httpCon.getHeaderField("Location");
				if (url == null) {
					fileData.fileState = FileData.STATE_DOWNLOADINGERROR;
					return null;
				}
				fileData.fileUrl = url;
				return openCon(fileData);
			}

			if (responseCode != HttpURLConnection.HTTP_OK
					&& responseCode != HttpURLConnection.HTTP_PARTIAL) {
				// A code other than 200 or 206 after the repeat leaves the stream null, which
				// marks the file as an error below.
				if (retry) {
					retry = false;
					return openCon(fileData);
				}
			} else {
				int filesize = httpCon.getContentLength();
				Log.d("XX", "[" + getClass().getSimpleName() + "]filesize="
						+ filesize);
				Log.d("XX", "[" + getClass().getSimpleName()
						+ "]data.fileSize=" + fileData.fileSize);
				// Only a fresh download takes its size from Content-Length; a ranged response
				// counts just the remaining bytes.
				if (fileData.fileDownloadSize == 0) {
					fileData.fileSize = filesize;
				}
				httpCon.connect();
				is = httpCon.getInputStream();
			}
		} catch (Exception e) {
			if (!proxySwitched) {
				useProxy = !useProxy;
				proxySwitched = true;
				retry = true;
				return openCon(fileData);
			}
			e.printStackTrace();
		}

		// A cancelled request leaves fileData alone: its download was paused or removed, and a task
		// resumed since may be downloading into the same data.
		if (NowState == CANCEL) {
			FileUtil.close(is);
			return null;
		}
		if (is == null) {
			fileData.fileState = FileData.STATE_DOWNLOADINGERROR;
		} else {
			fileData.fileState = FileData.STATE_DOWNLOADING;
		}
		return is;
	}

	/**
	 * Requests a bounded range: fileDownloadSize 1000 with needDownloadSize 500 gives
	 * "bytes=1000-1500", which HTTP treats as inclusive. The total size comes from Content-Range,
	 * WML content yields no stream, and NowState is not checked here.
	 */
	public InputStream openCon(FileData fileData, int needDownloadSize) {
		if (fileData == null) {
			return null;
		}

		InputStream is = null;
		String url = fileData.fileUrl;
		if (!URLUtil.isNetworkUrl(url))
			return is;

		try {
			httpCon = getHttpURLConnection(url);
			httpCon.setDoInput(true);
			httpCon.setConnectTimeout(30000);
			httpCon.setRequestProperty("RANGE", "bytes="
					+ fileData.fileDownloadSize + "-"
					+ (fileData.fileDownloadSize + needDownloadSize));
			int responseCode = httpCon.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				url = httpCon.getHeaderField("Location");
				if (url == null) {
					fileData.fileState = FileData.STATE_DOWNLOADINGERROR;
					return null;
				}
				fileData.fileUrl = url;
				return openCon(fileData, needDownloadSize);
			}

			if (responseCode != HttpURLConnection.HTTP_OK
					&& responseCode != HttpURLConnection.HTTP_PARTIAL
					&& responseCode != HttpURLConnection.HTTP_CREATED
					&& responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
				if (retry) {
					retry = false;
					return openCon(fileData, needDownloadSize);
				}
			} else {
				String type = httpCon.getContentType();
				if (!isWMLPage(type)) {
					httpCon.getContentLength();
					if (fileData.fileDownloadSize == 0) {
						fileData.fileSize = getTotalLength(httpCon);
					}
					httpCon.connect();
					is = httpCon.getInputStream();
				}
			}
		} catch (Exception e) {
			if (!proxySwitched) {
				useProxy = !useProxy;
				proxySwitched = true;
				retry = true;
				return openCon(fileData, needDownloadSize);
			}
			e.printStackTrace();
		}
		if (is == null) {
			fileData.fileState = FileData.STATE_DOWNLOADINGERROR;
		} else {
			fileData.fileState = FileData.STATE_DOWNLOADING;
		}
		return is;
	}

	/**
	 * Takes the text after "/" in Content-Range, e.g. "bytes 0-499/1234" gives 1234. A non-numeric
	 * total throws NumberFormatException, which openCon's catch handles like a connection failure.
	 */
	private int getTotalLength(HttpURLConnection conn) {
		int totalLength = 0;
		String contentRange = conn.getHeaderField("Content-Range");
		if (contentRange == null) {
			// When the header is not found by name, every header value is scanned by position; the
			// last value containing "bytes", "-" and "/" wins, and 0 is returned if none match.
			Map<String, List<String>> headers = conn.getHeaderFields();
			if (headers != null) {
				for (int i = 0; i < headers.size(); i++) {
					contentRange = conn.getHeaderField(i);
					if (contentRange != null
							&& contentRange.indexOf("bytes") != -1
							&& contentRange.indexOf("-") != -1
							&& contentRange.indexOf("/") != -1) {
						String len = contentRange.substring(contentRange
								.indexOf("/") + 1);
						totalLength = Integer.parseInt(len);
					}
				}
			}
			return totalLength;
		}
		String len = contentRange.substring(contentRange.indexOf("/") + 1);
		totalLength = Integer.parseInt(len);
		return totalLength;
	}

	private boolean isWMLPage(String contentType) {
		if (contentType != null) {
			contentType = contentType.toLowerCase();
			// Prefix matching also accepts values with parameters such as "; charset=utf-8".
			if (contentType.startsWith("text/vnd.wap.wml")) {
				return true;
			}
		}
		return false;
	}

}
