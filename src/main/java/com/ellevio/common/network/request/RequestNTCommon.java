/*
 * Describes one network request (URL, body, method, timeouts, context, message and parser) and
 * turns the outcome of its connection into listener callbacks. process takes a CONNECTION value
 * and the response stream. On success the parser runs on the calling thread and its result is
 * stored with setResult. The listener calls from process are then posted to the given Handler, so
 * they run on that handler's thread.
 */
package com.ellevio.common.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ellevio.common.MzLog;
import com.ellevio.common.network.parser.ParserNTCommon;
import com.ellevio.man.AdConfig;
import com.ellevio.man.data.AdData;

import java.io.InputStream;
import java.net.URL;

public class RequestNTCommon {

	public static final int TIMEOUT = 3000;
	public static final int READTIMEOUT = 1500;
	public static final class METHOD {
		public static final String GET = "GET";
		public static final String POST = "POST";
	}
	/**
	 * These return the shared constants; because they are instance methods, a subclass can
	 * override either timeout.
	 */
	public int getConnectionTimeOut() {
		return TIMEOUT;
	}
	public int getReadTimeout() {
		return READTIMEOUT;
	}

	private String url;
	private Object result;
	private String body;
	private Context context;
	private ParserNTCommon parser;
	private Message msg;
	private AdData adData = null;
	private String method = METHOD.POST;

	public String getMethod() {
		// A request mode equal to AdConfig.DEV_MODE forces GET whatever setMethod chose. adData
		// must be set before this runs, and toString also calls it.
		if (AdConfig.DEV_MODE.equals(adData.getRequestmode())) {
			return METHOD.GET;
		}
		return method;
	}

	public void setAdData(AdData ad) {
		this.adData = ad;
	}
	public void setMethod(String method) {
		this.method = method;
	}

	private OnConnectionListener connectionListener;

	public OnConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public void setConnectionListener(OnConnectionListener listener) {
		this.connectionListener = listener;
	}

	private void processWork(final Context context, InputStream result, Handler handler, final boolean errorCheck) throws Exception {
		if (getParser() != null) {

			// An exception from doParser is not caught here and propagates to process.
			final boolean isSuccess = getParser().doParser(context, result);
			// The result is stored before the callback is posted, so the listener can read it
			// through getResult when its callback runs.
			setResult(getParser().getResult());

			handler.post(new Runnable() {
				public void run() {

					if (getConnectionListener() != null) {
						// A true result from doParser is reported as NETWORK_SUCCESS and a false
						// one as NETWORK_DATA_NULL, so a reply that parses but lacks its expected
						// object is not a network failure.
						if (isSuccess) {
							MzLog.d("NETWORK_SUCCESS");
							getConnectionListener().onConnection(context, CONNECTION.NETWORK_SUCCESS, RequestNTCommon.this, getMsg());
						} else {
							MzLog.d("NETWORK_SUCCESS but data is null");

							if (errorCheck) {
								errorCheck("Parser Error");
							}

							getConnectionListener().onConnection(context, CONNECTION.NETWORK_DATA_NULL, RequestNTCommon.this,
									getMsg());
						}
					}

				}
			});

		} else {
			// With no parser set nothing is read, and the listener is told CODE_ERROR.
			if (errorCheck) {
				errorCheck("code Error");
			}

			handler.post(new Runnable() {
				public void run() {
					getConnectionListener().onConnection(context, CONNECTION.CODE_ERROR, RequestNTCommon.this, getMsg());
				}
			});

		}
	}

	/**
	 * network일 경우 처리.
	 * 
	 * @param context
	 * @param result
	 * @param handler
	 * @param errorCheck
	 */
	public void process(final Context context, InputStream result, Handler handler, final boolean errorCheck, CONNECTION connection) {

		// Only NETWORK_SUCCESS with a non-null stream reaches the parser. A null stream here, and
		// any value other than TIMEOUT below, is reported as SERVER_FAIL; for example,
		// NETWORK_FAIL or CODE_ERROR passed in becomes SERVER_FAIL.
		if (connection == CONNECTION.NETWORK_SUCCESS) { // 정상 응답
			if (result != null) {
				try {
					processWork(context, result, handler, errorCheck);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception while parsing is turned into a failure callback instead of
					// reaching the caller of process.
					networkFail(handler, errorCheck, "eeeeNETWORK_FAIL");
				}
			} else {
				networkFail(handler, errorCheck, "SERVER_FAIL");
			}
		} else if (connection == CONNECTION.TIMEOUT) { // timeout
			networkFail(handler, errorCheck, "TIMEOUT");
		} else { // HTTP 200 아닐경우
			networkFail(handler, errorCheck, "SERVER_FAIL");
		}

	}

	/**
	 * network fail
	 * 
	 * @param handler
	 * @param errorCheck
	 * @param errorLog
	 */
	private void networkFail(Handler handler, final boolean errorCheck, final String errorLog) {
		// Failure callbacks are posted like the success path, so they also run on the handler's
		// thread, after any work posted to it earlier.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 네트워크 접속시 실패한 경우 에러를 보내 줌.
				MzLog.e("networkFail " + errorLog);
				if (errorCheck) {
					errorCheck(errorLog);
				}
				// errorLog에 따라 구분해서 리스너 호출
				if (getConnectionListener() != null) {
					// The label picks the reported state: exactly NETWORK_FAIL maps to
					// NETWORK_FAIL, TIMEOUT maps to TIMEOUT, and any other text maps to
					// SERVER_FAIL.
					if ("NETWORK_FAIL".equals(errorLog)) {
						getConnectionListener().onConnection(getContext(), CONNECTION.NETWORK_FAIL, RequestNTCommon.this, getMsg());
					} else if ("TIMEOUT".equals(errorLog)) {
						getConnectionListener().onConnection(getContext(), CONNECTION.TIMEOUT, RequestNTCommon.this, getMsg());
					} else {
						getConnectionListener().onConnection(getContext(), CONNECTION.SERVER_FAIL, RequestNTCommon.this, getMsg());
					}
				}
			}
		});
	}

	/**
	 * States passed to OnConnectionListener.onConnection. process also receives one of them as the
	 * raw outcome, and the listener gets the state chosen above.
	 */
	public enum CONNECTION {
		NETWORK_SUCCESS, // 정상응답(code결과는 확인 필요)
		NETWORK_FAIL, // exception 처리
		SERVER_FAIL, // http 200아닐경우
		NETWORK_DATA_NULL, // 응답은 왔지만, 데이터가 없을경우
		CODE_ERROR, // code 에러
		TIMEOUT,; // 타임아웃
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Request : [");
		sb.append("url: " + getUrl() + "\n");
		sb.append("Method: " + getMethod() + "\n");
		sb.append("TimeOut: " + getConnectionTimeOut() + "\n");
		sb.append("Body: " + getBody() + "]\n");
		return sb.toString();
	}

	private void errorCheck(String errorMsg) {
		// 처리 없음
	}

	/**
	 * 인터넷을 don't support.
	 */
	public void onInternetNotSupport() {
		if (getConnectionListener() != null) {
			// Unlike the other callbacks, this one is called directly rather than posted, so it
			// runs on the caller's thread.
			getConnectionListener().onInternetNotSupport(getContext(), this, getMsg());
		}
	}

	public String getUrlString() {
		return url;
	}

	public URL getUrl() {
		// Builds a new URL on each call. A string that URL rejects is logged and yields null,
		// which toString then prints as null.
		URL returnUrl = null;
		try {
			returnUrl = new URL(url);
		} catch (Exception e) {
			MzLog.e("RequestNTCommon getUrl: " + Log.getStackTraceString(e));
		}
		return returnUrl;
	}

	public void setUrl(String url) {
		MzLog.d("request url : " + url);
		this.url = url;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ParserNTCommon getParser() {
		return parser;
	}

	public void setParser(ParserNTCommon parser) {
		this.parser = parser;
	}

	public Message getMsg() {
		return msg;
	}

	public void setMsg(Message msg) {
		this.msg = msg;
	}

}
