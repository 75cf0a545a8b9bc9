/*
 * Parser for requests whose reply body is not needed: doParser leaves the stream unread and always
 * reports success, and getResult returns a new empty Object on each call.
 */
package com.ellevio.common.network.parser;

import android.content.Context;

import java.io.InputStream;

public class ParserSimple extends ParserNTCommonResponse {

	public ParserSimple() {
		
	}
	
	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		return true;
	}

	@Override
	public Object getResult() {
		return new Object();
	}

}
