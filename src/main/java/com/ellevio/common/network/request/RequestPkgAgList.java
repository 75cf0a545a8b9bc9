/*
 * Sets up the package list request as a POST whose response goes to ParserPkgAgList. getMethod
 * still switches it to GET when the AdData request mode equals AdConfig.DEV_MODE.
 */
package com.ellevio.common.network.request;

import android.content.Context;
import android.os.Message;

import com.ellevio.common.network.parser.ParserPkgAgList;
import com.ellevio.man.data.AdData;

public class RequestPkgAgList extends RequestNTCommon {

	public RequestPkgAgList(final Context context, final String url, final Message msg, AdData ad) {
		setContext(context);
		setMethod(METHOD.POST);
		setAdData(ad);
		setMsg(msg);
		setUrl(url);
		setParser(new ParserPkgAgList());
	}
}
