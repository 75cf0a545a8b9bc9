/*
 * Fetches advertising ID info on a background thread and hands it to a listener: request starts
 * the task, doInBackground calls AdidClient.getAdvertisingIdInfo, and onPostExecute passes the
 * outcome to the listener on the main thread.
 */
package com.ellevio.man.adid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.ellevio.common.MzLog;

public class GetAdidTask extends AsyncTask<Void, Integer, AdidClient.AdInfo> {
	private Context context;
	private AdidListener listener;

	public GetAdidTask(Context context, AdidListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected AdidClient.AdInfo doInBackground(Void... params) {
		// Stays null if the lookup throws, so the listener then gets null instead of an exception.
		AdidClient.AdInfo adInfo = null;
		try {
			adInfo = AdidClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			MzLog.e("GetAdidTask doInBackground : " + Log.getStackTraceString(e));
		}
		return adInfo;
	}

	@Override
	protected void onPostExecute(AdidClient.AdInfo result) {
		super.onPostExecute(result);
		listener.onAdid(result);
	}

	public void request() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From API 11 the thread-pool executor runs this task alongside other AsyncTasks
			// instead of queuing it behind them.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			execute((Void[]) null);
		}
	}
}
