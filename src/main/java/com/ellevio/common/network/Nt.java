/*
 * Performs one HTTP request per task and reports the outcome by calling process on the
 * RequestNTCommon it was given, passing the stored context, handler and error flag plus a
 * CONNECTION code. request starts the task. onPreExecute then records on the UI thread whether the
 * device is online and shows the optional progress listener, doInBackground opens, sends and reads
 * the connection, and onPostExecute or onCancelled hides the listener. POST goes through an
 * HttpsURLConnection with a body, and any other method is sent as a GET. An AsyncTask executes
 * only once, so each request needs a new Nt.
 */
package com.ellevio.common.network;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.common.network.request.RequestNTCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import javax.net.ssl.HttpsURLConnection;

/**
 * NT class
 *
 */
public class Nt
		extends
		AsyncTask<RequestNTCommon, Integer, RequestNTCommon> {

	/**
	 * Read each time a User-Agent header is built. Because these fields are public, static and not
	 * final, a change affects every later request from every instance.
	 */
	public static String mdeviceVersion = Build.VERSION.RELEASE;
	public static String mdeviceModel = Build.MODEL;
	private static final int THREAD_ID = 10000;

	/**
	 * 	context	context type variable
	 */
	private Context context = null;
	/**
	 * 	isRunning boolean type variable
	 */
	private boolean isRunning = true;

	/**
	 * handler
	 */
	private Handler handler = null;

	/**
	 * progressbar
	 */
	private boolean isProgressBar = false;

	/**
	 * isError
	 */
	private boolean isError = false;

	/**
	 * pgListener OnProgressbarListener type variable
	 */
	private OnProgressbarListener progressbarListener; // 프로그레스바

	/**
	 * interface for Progressbar
	 */
	public interface OnProgressbarListener {
		/**
		 * Reached from onPreExecute on the UI thread, only when the task was built with
		 * isProgressBar true and a listener has been set.
		 */
		public void show();

		/**
		 * Called from onPostExecute or onCancelled, on the UI thread.
		 */
		public void hide();
	}

	/**
	 * Nt constructor for initializing context, handler,
	 * isProgressBar, isError
	 * @param context
	 * @param handler
	 * @param isProgressBar
	 * @param isError
	 */
	public Nt(Context context,
			  Handler handler,
			  boolean isProgressBar,
			  boolean isError) {
		// The constructor does not set the progress listener. setProgressbarListener has to be
		// called before request, because onPreExecute, which shows the listener, runs as soon as
		// request is called.
		setContext(context);
		setHandler(handler);
		setProgressBar(isProgressBar);
		setError(isError);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected RequestNTCommon doInBackground(RequestNTCommon... params) {
		// Only the first argument is used. request always passes exactly one, and a call with none
		// throws here before any handling.
		RequestNTCommon requestParam = params[0];

		// The do/while(false) runs its body once; it lets break skip the network work when the
		// device is offline or the task is cancelled.
		do {
			if (isRunning()) {
				// Online and not cancelled falls through this empty branch to the request below.
				if (!isCancelled()) {
				} else
					break;
			} else {

				if (!isCancelled()) {
					// After cancel, AsyncTask runs onCancelled instead of onPostExecute, and that
					// hides the progress bar on the UI thread.
					cancel(true);
					// This callback runs on the worker thread, not the UI thread. It is the only
					// notice given when offline, and process is not called in that case.
					requestParam
							.onInternetNotSupport();
					MzLog.d("INTERNET NOT SUPPORT!");
				}
				break;
			}

			HttpURLConnection conn = null;
			InputStream inputStream = null;
			OutputStream out = null;
			boolean isProcessed = false;

			try {

				// Set on every run because TrafficStats tags belong to the current thread, and
				// pool threads are reused across tasks; traffic is counted under tag 10000.
				TrafficStats.setThreadStatsTag(THREAD_ID);
				if (requestParam != null
						&& requestParam.getUrl() != null) {
					// POST needs an https URL, because the connection is cast to
					// HttpsURLConnection. GET accepts either scheme, since it only needs
					// HttpURLConnection.
					if (RequestNTCommon.METHOD.POST.equals(requestParam.getMethod())) {
						conn = (HttpsURLConnection) requestParam
								.getUrl().openConnection();
						httpsSetting(conn,
								requestParam);

						// Getting the output stream connects implicitly and needs
						// setDoOutput(true) from httpsSetting first, so the later connect() has no
						// further effect for POST.
						out = conn.getOutputStream();
						bodyCheck(requestParam, out);
					} else {
						conn = (HttpURLConnection) requestParam
								.getUrl().openConnection();
						httpSetting(conn, requestParam);
					}
					if (conn != null) {
						conn.connect();

						// Blocks until the response headers arrive. A read timeout surfaces as
						// SocketTimeoutException and other failures as IOException, both handled
						// by the catches below.
						int statusCode = conn.getResponseCode();

						MzLog.d("URL : "
								+ requestParam.getUrlString());
						MzLog.d("HTTP statusCode : "
								+ statusCode);

						// Redirects are not followed, so 300 and above go to SERVER_FAIL.
						if (statusCode >= 200
								&& statusCode < 300) {
							// A task cancelled while it waits for the response delivers nothing:
							// neither success nor failure is reported to process.
							if(!isCancelled()) {

								inputStream = conn
										.getInputStream();

								MzLog.d("HTTP_OK");

								isProcessed = true;
								// process consumes the stream on this worker thread, and the
								// stream is closed on the line after it returns, so all reading
								// must finish inside process.
								requestParam.process(getContext(),
										 inputStream,
										 getHandler(),
										 isError(),
										 RequestNTCommon.CONNECTION.NETWORK_SUCCESS);

								inputStream.close();
							}
						} else {
							if (!isCancelled()) {
								MzLog.d("HTTP_FAIL");
								requestParam.process(getContext(),
										null,
										getHandler(), isError(),
										RequestNTCommon.CONNECTION.SERVER_FAIL);
							}
						}

						conn.disconnect();
					} else {
						// With no connection object, SERVER_FAIL is reported without any network
						// attempt.
						if (!isCancelled()) {
							MzLog.d("HTTP_FAIL");
							requestParam.process(getContext(), null,
									getHandler(), isError(),
									RequestNTCommon.CONNECTION.SERVER_FAIL);
						}
					}
				} else {
					MzLog.d("URL is Null");

					if (!isCancelled()) {
						// As in the offline branch, cancel comes before process here and in each
						// catch below. Because mayInterruptIfRunning is true, the worker thread's
						// own interrupt flag is already set while process runs.
						cancel(true);
						requestParam.process(getContext(), null,
								getHandler(), isError(),
								RequestNTCommon.CONNECTION.NETWORK_FAIL);
					}
				}

			} catch (java.net.SocketTimeoutException e) {
				// Caught before IOException because SocketTimeoutException is its subclass, so a
				// connect or read timeout is reported as TIMEOUT rather than SERVER_FAIL.
				MzLog.d("SOCKETTIMEOUTEXCEPTION");
				if (!isCancelled()) {
					cancel(true);
					requestParam.process(getContext(), null,
							getHandler(), isError(),
							RequestNTCommon.CONNECTION.TIMEOUT);
				}
			} catch (java.io.IOException e) {
				// Any other I/O failure, such as a refused connection or a failed body write, is
				// reported as SERVER_FAIL.
				MzLog.d("IOException");
				e.printStackTrace();
				if (!isCancelled()) {

					cancel(true);
					requestParam.process(getContext(), null,
							getHandler(), isError(),
							RequestNTCommon.CONNECTION.SERVER_FAIL);
				}
			} catch (Exception e) {
				// Also catches runtime errors, including the cast failure above and anything
				// thrown by process(). A request whose response was already handed to process()
				// gets no second, NETWORK_FAIL call.
				MzLog.d("ETC Exception :");

				if (!isCancelled() && !isProcessed) {

					cancel(true);

					requestParam.process(getContext(), null,
							getHandler(), isError(),
							RequestNTCommon.CONNECTION.NETWORK_FAIL);
				}
			} finally {
				// A close failure is only logged, and disconnect still runs after it.
				try {
					if (out != null) {
						out.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					MzLog.d("HTTP_FAIL");
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		} while (false);

		// The request object is returned as given; onPostExecute only hides the progress listener
		// and does not read it.
		return requestParam;
	}

	/**
	 * http setting
	 * @param conn
	 * @param requestParam
	 * @throws ProtocolException
	 */
	private void httpSetting(HttpURLConnection conn, RequestNTCommon requestParam) throws ProtocolException {

		// Built from the device model and the Android release followed by a fixed SDK suffix; for
		// example, model "X" on release "9" gives "X 9 Android OS" plus that suffix.
		String userAgent = mdeviceModel + " " + mdeviceVersion + " Android OS MezzoSDKVer=2.0";

		// Both timeouts come from the request object in milliseconds, and 0 means wait without
		// limit.
		conn.setConnectTimeout(requestParam.getConnectionTimeOut());
		conn.setReadTimeout(requestParam.getReadTimeout());
		conn.setRequestMethod(RequestNTCommon.METHOD.GET);
		conn.setDoInput(true);

		// Redirects are not followed, so a 3xx response reaches the status check unchanged.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("User-Agent", userAgent);
		// Setting Accept-Encoding explicitly turns off the platform's automatic decompression, so
		// process receives the body exactly as the server encoded it.
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("Accept-Charset",  "UTF-8");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Cache-Control", "no-cache");

		MzLog.d("##########################################################");
		MzLog.d("# ConnectTimeout : " + requestParam.getConnectionTimeOut());
		MzLog.d("# ReadTimeout : " + requestParam.getReadTimeout());
		MzLog.d("# RequestMethod : GET");
		MzLog.d("# User-Agent : " + userAgent);
		MzLog.d("# Accept-Charset : " + "UTF-8");
		MzLog.d("# Content-Type : " + "application/json");
		MzLog.d("# Cache-Control : " + "no-cache");
		MzLog.d("##########################################################");
	}

	/**
	 * Same timeouts and headers as httpSetting, but with POST and setDoOutput(true), so that
	 * bodyCheck can obtain the output stream.
	 */
	private void httpsSetting(HttpURLConnection conn, RequestNTCommon requestParam) throws ProtocolException {

		String userAgent = mdeviceModel + " " + mdeviceVersion + " Android OS MezzoSDKVer=2.0";

		conn.setConnectTimeout(requestParam.getConnectionTimeOut());
		conn.setReadTimeout(requestParam.getReadTimeout());
		conn.setRequestMethod(RequestNTCommon.METHOD.POST);
		conn.setDoOutput(true);
		conn.setDoInput(true);

		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("User-Agent", userAgent);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Cache-Control", "no-cache");

		MzLog.d("##########################################################");
		MzLog.d("# ConnectTimeout : " + requestParam.getConnectionTimeOut());
		MzLog.d("# ReadTimeout : " + requestParam.getReadTimeout());
		MzLog.d("# RequestMethod : POST");
		MzLog.d("# User-Agent : " + userAgent);
		MzLog.d("# Accept-Charset : " + "UTF-8");
		MzLog.d("# Content-Type : " + "application/json");
		MzLog.d("# Cache-Control : " + "no-cache");
		MzLog.d("##########################################################");

	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {

		// Runs on the UI thread before doInBackground. When the result is false, doInBackground
		// skips the request and calls onInternetNotSupport.
		setRunning(MZUtils.isOnline(getContext()));

		progressShow();
		super.onPreExecute();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(RequestNTCommon result) {
		// Reached only when the task was not cancelled, that is, after a status response with any
		// code. The offline path and every exception path cancel and end in onCancelled instead.
		progressHide();
		super.onPostExecute(result);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		// Both end callbacks hide the listener, so hide runs once per task whichever way the task
		// ends.
		progressHide();
		super.onCancelled();
	}


	/**
	 * bodyCheck
	 * @param requestParameter
	 * @param out
	 * @throws IOException
	 */
	private void bodyCheck(RequestNTCommon requestParameter, OutputStream out) throws IOException {
		// A null or empty body sends nothing. The string is encoded with the platform default
		// charset, which is UTF-8 on Android and matches the Accept-Charset header.
		if(requestParameter.getBody() != null && !requestParameter.getBody().equals("")) {
			out.write(requestParameter.getBody().getBytes());
			out.flush();
		}
	}

	/**
	 * Context tyep return
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * context type variable setter
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * isRunning boolean type return
	 * @return
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * isRunning type setter
	 * @param isRunning
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * handler return
	 * @return
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * handler setter
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * is Progress return
	 * @return
	 */
	public boolean isProgressBar() {
		return isProgressBar;
	}

	/**
	 * Progress setter
	 * @param isProgressBar
	 */
	public void setProgressBar(boolean isProgressBar) {
		this.isProgressBar = isProgressBar;
	}

	/**
	 * is Error return
	 * @return
	 */
	public boolean isError() {
		return isError;
	}

	/**
	 * Error setter
	 * @param isError
	 */
	public void setError(boolean isError) {
		this.isError = isError;
	}

	/**
	 * Progress bar listener return
	 * @return
	 */
	public OnProgressbarListener getProgressbarListener() {
		return progressbarListener;
	}

	/**
	 * Progress bar listener setter
	 * @param progressbarListener
	 */
	public void setProgressbarListener(OnProgressbarListener progressbarListener) {
		this.progressbarListener = progressbarListener;
	}

	/**
	 * Progress Show
	 */
	private void progressShow() {
		// The flag enables the listener for this task, and a null listener is skipped rather than
		// dereferenced.
		if (isProgressBar()) {
			if (getProgressbarListener() != null) {
				getProgressbarListener().show();
			}
		}
	}

	/**
	 * Progress Hide
	 */
	private void progressHide() {
		if (isProgressBar()) {
			if (getProgressbarListener() != null) {
				getProgressbarListener().hide();
			}
		}
	}

	/**
	 * Mezzo AsyncTask Thread pool handler
	 * @param param
	 */
	public void request(RequestNTCommon param) {

		// From API 11 on, the thread pool executor lets several requests run at the same time
		// instead of queuing on the default serial executor. Calling request twice on one Nt
		// throws IllegalStateException, because an AsyncTask executes only once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
		} else {
			execute(param);
		}
	}
}
