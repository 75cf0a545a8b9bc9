/*
 * Reads a response body into a DataNTInitInfo. doParser turns the stream into text, and
 * stringToJsonParser takes the init_info object from it and copies each of its fields as a string
 * into one holder that the parser keeps across calls. getResult hands back that same holder. The
 * boolean result says whether init_info was found.
 */
package com.ellevio.common.network.parser;

import android.content.Context;

import com.ellevio.common.MzLog;
import com.ellevio.common.network.data.DataNTInitInfo;

import java.io.InputStream;

import org.json.JSONObject;

public class ParserInitInfo extends ParserNTCommonResponse {

	private DataNTInitInfo data;

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		return stringToJsonParser(convertStreamToString(is));
	}

	public boolean stringToJsonParser(String string) throws Exception {
		// The first call creates the holder, and later calls clear and refill the same instance,
		// so a result taken from an earlier parse changes too.
		if (data == null) {
			data = new DataNTInitInfo();
		} else {
			data.clear();
		}

		JSONObject jsonObject = new JSONObject(string);
		// A missing or JSON-null init_info gives null here, and the method returns false with the
		// holder left cleared. Malformed text throws from the constructor above instead.
		jsonObject = getObject(jsonObject, "init_info");

		if (jsonObject != null) {
			data.setVersion(getString(jsonObject, "version"));
			data.setPkg_target_use(getString(jsonObject, "pkg_target_use"));
			data.setPkg_target_info_ver(getString(jsonObject, "pkg_target_info_ver"));
			data.setPkg_target_period(getString(jsonObject, "pkg_target_period"));
			data.setConf_period(getString(jsonObject, "conf_period"));
			data.setAb_interval(getString(jsonObject, "ab_interval"));
			data.setClose_location(getString(jsonObject, "close_location"));
			data.setLogo_location(getString(jsonObject, "logo_location"));
			data.setResponse_time(getString(jsonObject, "response_time"));
			data.setSdk_url(getString(jsonObject, "sdk_url"));
			data.setSdk_movie_url(getString(jsonObject, "sdk_movie_url"));
			data.setSdk_isLog(getString(jsonObject, "sdk_isLog"));
			data.setBridge_ver(getString(jsonObject, "bridge_ver"));
			data.setBrowser_for_landing(getString(jsonObject, "browser_for_landing"));
			// The raw response text is kept only when init_info was present.
			data.setJson(string);

			MzLog.d(data.toString());

			return true;
		}

		return false;
	}

	@Override
	public Object getResult() {
		return data;
	}

}
