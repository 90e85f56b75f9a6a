/*
 * Sends HTTP requests to a configured backend and returns the response body as a string. A lazily
 * created shared instance holds the base paths. sendRequestFromHttpClient checks connectivity,
 * builds a multipart body from the parameter map, chooses GET or POST and a base URL from the
 * path, reads the whole response and strips a leading byte order mark. When a request fails or
 * returns an HTML page, a string-resource id is sent to the caller's Handler and null is returned.
 * setRequestPath must run before relative paths are requested.
 */
package com.soltazo.common.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import cn.weldevel.R;

import com.soltazo.common.utils.CommonUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * @ClassName: ConnectionCommon
 */
public class ConnectionCommon {

	private static ConnectionCommon connect = null;
	/**
	 * Five seconds, applied to both the socket timeout and the connection timeout of each request.
	 */
	private final int TIMEOUTTIME = 5 * 1000;

	/**
	 * 接口的请求路径
	 */
	public String REQUESTPATH;
	/**
	 * Base URL used only for POST paths that end in ".php".
	 */
	public String REQUESTPATH_PHP = "http://www.app-backend.example/admin/interface/";
	public String REQUEST_PIC_PATH;

	/*
	 * 服务器异常时返回数据的标记
	 */
	public final String NOCONNECTIONEXCEPTION = "<html";
	public final String JSONNULL = "[]";
	/**
	 * The Unicode byte order mark, which removeFirstPrefix strips from the start of a response.
	 */
	public final String CHARSET_PREFIX = "\uFEFF";

	/*
	 * 请求的后缀，默认是.do
	 */
	public String REQEUST_SUFFIX = ".do";
	/**
	 * A path that contains either of these anywhere is sent as GET, so "data.txt?id=1" also
	 * counts.
	 */
	private String[] getSuffix = new String[] { ".txt", ".xml" };

	private ConnectionCommon() {
	}

	/**
	 * Returns the shared instance and creates it on the first call.
	 */
	public static ConnectionCommon getInstance() {
		if (connect == null) {
			connect = new ConnectionCommon();
		}
		return connect;
	}

	/**
	 * 重新配置访问接口的路径
	 * 
	 * @param requestPath
	 * @return void
	 */
	public void setRequestPath(String requestPath) {
		this.REQUESTPATH = requestPath;
		// The picture path follows the request path only while it is still unset, so a value set
		// earlier through setRequestPicPath is kept.
		if (CommonUtility.isNull(REQUEST_PIC_PATH)) {
			this.REQUEST_PIC_PATH = this.REQUESTPATH;
		}
	}

	/**
	 * 重新配置请求图片的路径
	 * 
	 * @param requestPicPath
	 * @return void
	 */
	public void setRequestPicPath(String requestPicPath) {
		this.REQUEST_PIC_PATH = requestPicPath;
	}

	/**
	 * 配置网络请求的后缀
	 * 
	 * @param suffix
	 * @return void
	 */
	public void setRequestSuffix(String suffix) {
		this.REQEUST_SUFFIX = suffix;
	}

	/**
	 * 使用httpclient发送请求（.txt/.xml用GET，其余用POST）
	 * @param context
	 * @param path :请求的路径
	 * @param params ： 请求的参数
	 * @param handler
	 * @return String
	 */
	public synchronized String sendRequestFromHttpClient(Context context,
			String path, Map<String, Object> params, final Handler handler) {
		// No request is made. checkNetworkIsValid has already posted network_invalid if a handler
		// was given.
		if (!checkNetworkIsValid(context, handler))// 如果网络不可用
			return null;
		MultipartEntity entitydata = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		StringBuilder paramsStr = new StringBuilder();
		String paramsString = "";
		if (params != null && !params.isEmpty()) {
			try {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					if (entry.getValue() instanceof File) {
						// An "@@" suffix lets several parts share one name even though map keys
						// are unique. For example, "img@@1" and "img@@2" both become part "img".
						// Because lastIndexOf is used, "a@@b@@c" becomes "a@@b".
						if (entry.getKey().contains("@@")) {
							entitydata
									.addPart(
											entry.getKey().substring(
													0,
													entry.getKey().lastIndexOf(
															"@@")),
											new FileBody((File) entry
													.getValue()));
						} else {
							entitydata.addPart(entry.getKey(), new FileBody(
									(File) entry.getValue()));
						}
					} else {
						if (entry.getKey().contains("@@")) {
							entitydata
									.addPart(
											entry.getKey().substring(
													0,
													entry.getKey().lastIndexOf(
															"@@")),
											new StringBody(String
													.valueOf(entry.getValue()),
													Charset.forName("UTF-8")));
						} else {

							entitydata.addPart(
									entry.getKey(),
									new StringBody(String.valueOf(entry
											.getValue()),
											Charset.forName("UTF-8")));
						}
					}
					if ("token".equals(entry.getKey())
							&& !CommonUtility.isNull(entry.getValue())) {
						paramsStr.append(entry.getKey())
								.append("=")
								.append(URLEncoder.encode(entry.getValue()
										.toString(), "UTF-8")).append("&");
					} else {
						paramsStr.append(entry.getKey()).append("=")
								.append(entry.getValue()).append("&");
					}
				}
				paramsString = paramsStr.toString();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		String result = null;
		HttpGet hg = null;
		HttpPost hp = null;
		DefaultHttpClient hc = null;
		try {
			boolean isGetRequest = false;
			for (String str : getSuffix) {
				if (path.contains(str)) {
					isGetRequest = true;
					break;
				}
			}
			// A GET request always gets REQUESTPATH in front, even when the path is a full URL.
			if (isGetRequest) {
				hg = new HttpGet(REQUESTPATH + path);
			} else {
				if (path.endsWith(".php")) {
					hp = new HttpPost(REQUESTPATH_PHP + path);
				} else if (path.startsWith("http")) {
					hp = new HttpPost(path);
				} else {
					hp = new HttpPost(REQUESTPATH + path);
				}
			}
			// Each call makes a new client, and the finally block shuts its connection manager
			// down.
			hc = new DefaultHttpClient();
			hc.getParams().setParameter("http.socket.timeout", TIMEOUTTIME);
			hc.getParams().setParameter("http.connection.timeout", TIMEOUTTIME);
			HttpResponse response = null;

			// Only one of hp and hg is ever set. The multipart body goes only with POST, so GET
			// sends no parameters.
			if (!CommonUtility.isNull(hp)) {
				hp.setEntity(entitydata);
				response = hc.execute(hp);
			} else if (!CommonUtility.isNull(hg)) {
				response = hc.execute(hg);
			}

			HttpEntity responseEntity = response.getEntity();

			if (responseEntity != null) {
				InputStream inputStream = responseEntity.getContent();

				// The reader uses the platform default charset. readLine drops line breaks, so a
				// multi-line body comes back joined into one line.
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				StringBuffer stringBuffer = new StringBuffer();
				try {
					for (String temp = null; (temp = bufferedReader.readLine()) != null;) {
						stringBuffer.append(temp);
					}
				} finally {
					bufferedReader.close();
					inputStream.close();
				}
				// Any "<html" in the body is taken as a server error page. The handler gets
				// server_exception and the method returns null.
				if (stringBuffer
						.indexOf(NOCONNECTIONEXCEPTION) != -1)
					handler.sendEmptyMessage(R.string.server_exception);
				else
					return removeFirstPrefix(stringBuffer.toString());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.string.client_exception);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.string.connect_timeout);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.string.connect_timeout);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.string.server_exception);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.string.server_exception);
		} finally {
			if (hc != null)
				hc.getConnectionManager().shutdown();
		}
		// result is never assigned, so every path that does not return the body returns null.
		return result;

	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 * @param handler
	 * @return boolean
	 */
	public boolean checkNetworkIsValid(Context context, Handler handler) {
		boolean valid = false;
		if (checkNetwork(context))
			valid = true;
		else {
			// A null handler is allowed here, and then nothing is reported.
			if (handler != null)
				handler.sendEmptyMessage(R.string.network_invalid);
		}
		return valid;
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public boolean checkNetwork(Context context) {
		try {
			// Returns true only when an active network exists and reports itself available. Any
			// exception gives false.
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/********
	 * 去除json串开始的BOM标记(UTF-8)
	 * @param json
	 * @return String
	 */
	private String removeFirstPrefix(String json) {
		if (!CommonUtility.isNull(json)) {
			if (json.startsWith(CHARSET_PREFIX)) {
				return json.substring(1);
			}
		}
		return json;
	}

}
