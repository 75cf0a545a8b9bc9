/*
 * Sets up the init-info request as a POST whose response goes to ParserInitInfo. getMethod still
 * switches it to GET when the AdData request mode equals AdConfig.DEV_MODE.
 */
package com.ellevio.common.network.request;

import android.content.Context;
import android.os.Message;

import com.ellevio.common.network.parser.ParserInitInfo;
import com.ellevio.man.data.AdData;

public class RequestInitInfo extends RequestNTCommon {

	public RequestInitInfo(Context context, String url, Message msg, AdData ad) {
		setContext(context);
		setMethod(METHOD.POST);
		setAdData(ad);
		setMsg(msg);
		setUrl(url);
		setParser(new ParserInitInfo());
	}
}
