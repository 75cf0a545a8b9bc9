/*
 * Base for XML parsers: create reads the whole stream into a string, logs it, and runs a SAX
 * parser over it with the subclass's handler, which receives the parse events. getString turns the
 * slice passed to a characters callback into a String. An exception during setup or parsing is
 * logged and reported as false rather than thrown.
 */
package com.ellevio.common.network.parser;

import android.content.Context;
import android.util.Log;

import com.ellevio.common.MzLog;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ParserNTCommonXml extends ParserNTCommon {

	abstract public boolean doParser(Context context, InputStream is) throws Exception;

	abstract public Object getResult();

	protected boolean isCDATA = false;

	protected static final String CDATA = "![CDATA[%s]]";

	/**
	 * xml 생성
	 * @param is
	 * @param defaultHandler
	 * @return
	 */
	protected boolean create(InputStream is, DefaultHandler defaultHandler) {
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			// External general and parameter entities are switched off before parsing.
			// disableFeature ignores a reader that rejects a feature, so parsing then goes on with
			// that reader's default.
			disableFeature(parser, "http://xml.org/sax/features/external-general-entities");
			disableFeature(parser, "http://xml.org/sax/features/external-parameter-entities");
			// The stream is read to the end and closed here, so the same stream cannot be parsed a
			// second time.
			String string = ParserNTCommon.convertStreamToString(is);
			MzLog.d("xml : " + string);
			StringReader stringReader = new StringReader(string);
			parser.parse(new InputSource(stringReader), defaultHandler);
			return true;
		} catch (Exception e) {
			MzLog.e("ParserNTCommonXml create: " + Log.getStackTraceString(e));
		}
		return false;
	}

	/**
	 * 외부 엔티티 처리 끄기 (지원하지 않는 parser는 무시)
	 * @param parser
	 * @param feature
	 */
	private void disableFeature(SAXParser parser, String feature) {
		try {
			parser.getXMLReader().setFeature(feature, false);
		} catch (Exception ignored) {
		}
	}

	/**
	 * string 값 리턴
	 * @param ch
	 * @param start
	 * @param length
	 * @return
	 */
	protected String getString( char[] ch, int start, int length) {
		// start and length index into ch as given to a SAX characters callback. SAX may split one
		// text value across several callbacks, so a handler may need to join the pieces.
		return new String( ch, start, length);
	}
}
