package com.ellevio.common.network.parser;

import android.content.Context;

import com.ellevio.common.MzLog;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParserNTCommonJson extends ParserNTCommon {

	abstract public boolean doParser(Context context, InputStream is) throws Exception;
	
	abstract public Object getResult();

	/**
	 * key 존재 여부 출력
	 * @param json
	 * @param key
	 * @return
	 */
	protected boolean has(JSONObject json, String key) {
		// A missing key is only logged, not treated as an error.
		if (json.has(key))
			return true;
		else {
			MzLog.d(key + " : don't has");
			return false;
		}
	}

	/**
	 * value가 null이 아닌지 여부 리턴
	 * @param json
	 * @param key
	 * @return
	 */
	protected boolean isNotNull(JSONObject json, String key) {
		if (!json.isNull(key))
			return true;
		else {
			MzLog.d(key + " : is null");
			return false;
		}
	}

	/**
	 * string 값 획득
	 * @param json
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	protected String getString(JSONObject json, String key) throws JSONException {
		// A missing key and an explicit JSON null both give "". Callers cannot tell them apart
		// from an empty string value.
		if (has(json, key) && isNotNull(json, key)) {
			return json.getString(key);
		}
		return "";
	}

	/**
	 * integer value 값 획득
	 * @param json
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	protected int getInt(JSONObject json, String key) throws JSONException {
		// Missing or null gives -1. A value that is not numeric still throws JSONException.
		if (has(json, key) && isNotNull(json, key)) {
			return json.getInt(key);
		}
		return -1;
	}

	/**
	 * long value 값 획득 (int로 읽음)
	 * @param json
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	protected long getLong(JSONObject json, String key) throws JSONException {
		if (has(json, key) && isNotNull(json, key)) {
			return json.getInt(key);
		}
		// Missing or null gives 0, unlike getInt, which gives -1.
		return 0;
	}

	/**
	 * json Array 값 획득
	 * @param json
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	protected JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
		if (has(json, key) && isNotNull(json, key)) {
			return json.getJSONArray(key);
		}
		// Callers must null-check the result, because absence is not an exception.
		return null;
	}

	/**
	 * json Object 값 획득
	 * @param json
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	protected JSONObject getObject(JSONObject json, String key) throws JSONException {
		if (has(json, key) && isNotNull(json, key)) {
			return json.getJSONObject(key);
		}
		return null;
	}

	/**
	 * 하나의 배열값 리턴.
	 * @param json
	 * @param index
	 * @return
	 * @throws JSONException
	 */
	protected JSONObject getObject(JSONArray json, int index) throws JSONException {
		// Returns null when the array is null or the index is past the end. The index must not be
		// negative.
		if (json != null) {
			if (json.length() > index) {
				return json.getJSONObject(index);
			}
			MzLog.d("item : don't has.");
		} else {
			MzLog.d("item : is null");
		}
		return null;
	}

}
