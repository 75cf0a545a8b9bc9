/*
 * Base for response parsers: a request hands the response stream to doParser and then reads the
 * parsed object from getResult. convertStreamToString gives subclasses the whole stream as one
 * string.
 */
package com.ellevio.common.network.parser;

import android.content.Context;
import android.util.Log;

import com.ellevio.common.MzLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class ParserNTCommon {

	/**
	 * parse 수행하는곳
	 * @param context
	 * @param is
	 * @return
	 * @throws Exception
	 */
	abstract public boolean doParser(Context context, InputStream is) throws Exception;

	/**
	 * 결과값 획득
	 * @return
	 */
	abstract public Object getResult();

	/**
	 * stream to string
	 * @param is
	 * @return
	 */
	protected static String convertStreamToString(InputStream is) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			// Copies one byte at a time until end of stream. A read error is logged and the bytes
			// read so far are still returned, and the finally block closes the stream in every
			// case.
			int c = is.read();
			while (c != -1) {
				baos.write(c);
				c = is.read();
			}
		} catch (Exception e) {
			MzLog.e(" convertStreamToString: " + Log.getStackTraceString(e));
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				MzLog.e(" convertStreamToString final: " + Log.getStackTraceString(e));
			}
		}

		return baos.toString();
	}
}
