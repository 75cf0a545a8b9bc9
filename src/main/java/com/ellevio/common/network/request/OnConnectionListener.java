package com.ellevio.common.network.request;

import android.content.Context;
import android.os.Message;

/**
 * Outcome of one request. onConnection is called on the handler that Nt was given, and
 * onInternetNotSupport on Nt's worker thread.
 */
public interface OnConnectionListener {
	public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon request, Message msg);

	public void onInternetNotSupport(Context context, RequestNTCommon request, Message msg);
}
