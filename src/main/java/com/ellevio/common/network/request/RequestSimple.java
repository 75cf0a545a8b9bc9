/*
 * Sets up a GET request whose reply is not parsed. ParserSimple reports success without reading
 * the body, so the listener gets NETWORK_SUCCESS whenever a response stream arrives.
 */
package com.ellevio.common.network.request;

import android.content.Context;
import android.os.Message;

import com.ellevio.common.network.parser.ParserSimple;
import com.ellevio.man.data.AdData;

public class RequestSimple extends RequestNTCommon {

	public RequestSimple(Context context, String url, Message msg, AdData ad) {
		setContext(context);
		setAdData(ad);
		setMethod(METHOD.GET);
		setMsg(msg);
		setUrl(url);
		setParser(new ParserSimple());
	}
}
