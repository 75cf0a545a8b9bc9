/*
 * Adds a shared step for the common reply header to the JSON helpers: getResponse resets the
 * response fields of a DataNTCommon and fills in version and error_code from the given object.
 */
package com.ellevio.common.network.parser;

import android.content.Context;

import com.ellevio.common.network.data.DataNTCommon;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParserNTCommonResponse extends ParserNTCommonJson {

	abstract public boolean doParser(Context context, InputStream is) throws Exception;

	abstract public Object getResult();

	protected boolean getResponse(JSONObject jsonObject, DataNTCommon dataNTCommon) throws JSONException {
		// The reset happens even when jsonObject is null, so a false return leaves the fields
		// cleared; dataNTCommon itself must not be null.
		dataNTCommon.clearResponse();
		if (jsonObject != null) {
			dataNTCommon.setVersion(getString(jsonObject, "version"));
			dataNTCommon.setError_code(getString(jsonObject, "error_code"));
			return true;
		}
		return false;
	}
}
