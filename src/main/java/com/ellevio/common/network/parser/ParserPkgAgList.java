/*
 * Turns a package list response into a DataNTPkgAgList tree. The pkginfo object supplies the
 * header fields, each entry of its section array becomes a DataSection, and each entry of that
 * section's ad array becomes a DataAD with its target and filter strings. One holder is reused and
 * cleared for each parse, and getResult returns it. Count fields are stored as the strings sent
 * and are not checked against the array sizes.
 */
package com.ellevio.common.network.parser;

import android.content.Context;

import com.ellevio.common.MzLog;
import com.ellevio.common.network.data.DataAD;
import com.ellevio.common.network.data.DataListAD;
import com.ellevio.common.network.data.DataListSection;
import com.ellevio.common.network.data.DataNTPkgAgList;
import com.ellevio.common.network.data.DataSection;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserPkgAgList extends ParserNTCommonResponse {

	private DataNTPkgAgList data;

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		return stringToJsonParser(convertStreamToString(is));
	}

	@Override
	public Object getResult() {
		return data;
	}

	public boolean stringToJsonParser(String string) throws Exception {

		if (data == null) {
			data = new DataNTPkgAgList();
		} else {
			data.clear();
		}

		JSONObject jsonObject = new JSONObject(string);
		jsonObject = getObject(jsonObject, "pkginfo");
		// The raw text is stored before pkginfo is checked, so it is kept even when the method
		// returns false.
		data.setPackage_info(string);

		if (jsonObject == null || "".equals(jsonObject)) {
			MzLog.d(data.toString());
			return false;
		}

		// The header fields must be read here, before the loops, because jsonObject is reassigned
		// below to each section and then to each ad.
		data.setVersion(getString(jsonObject, "version"));
		data.setError_code(getString(jsonObject, "error_code"));
		data.setSection_count(getString(jsonObject, "section_count"));
		JSONArray jsonArraySection = getJSONArray(jsonObject, "section");
		// The list is created even when the section array is missing or empty, so setListSection
		// always receives a list, possibly an empty one.
		DataListSection listSection = new DataListSection();

		if (jsonArraySection != null) {
			int sectionCnt = jsonArraySection.length();
			if (sectionCnt > 0) {
				for (int i = 0; i < sectionCnt; i++) {
					DataSection section = new DataSection();
					jsonObject = getObject(jsonArraySection, i);

					section.setPublisher_no(getString(jsonObject, "publisher_no"));
					section.setMedia_no(getString(jsonObject, "media_no"));
					section.setSection_no(getString(jsonObject, "section_no"));
					section.setAd_count(getString(jsonObject, "ad_count"));

					// The ad array is fetched before the inner loop reuses jsonObject for the ads,
					// so the section fields must stay above this line.
					JSONArray jsonArrayAd = getJSONArray(jsonObject, "ad");
					DataListAD listAD = new DataListAD();

					if (jsonArrayAd != null) {
						int adCnt = jsonArrayAd.length();
						if (adCnt > 0) {
							for (int j = 0; j < adCnt; j++) {
								jsonObject = getObject(jsonArrayAd, j);
								if (jsonObject != null) {
									DataAD ad = new DataAD();
									ad.setAd_group_no(getString(jsonObject, "ad_group_no"));
									ad.setPkg_target(getString(jsonObject, "pkg_target"));
									ad.setPkg_target_list(getString(jsonObject, "pkg_target_list"));
									ad.setPkg_filter(getString(jsonObject, "pkg_filter"));
									ad.setPkg_filter_list(getString(jsonObject, "pkg_filter_list"));
									
									// A missing or JSON-null and_yn makes getInt return -1, which
									// counts as true. Otherwise only 1 is true: 1 gives true,
									// while 0 or 2 give false. A value that cannot be read as a
									// number throws.
									int andCheck = getInt(jsonObject, "and_yn");
									if (andCheck == -1) {
										ad.setAnd_yn(true);
									} else {
										ad.setAnd_yn(andCheck == 1);
									}
									listAD.add(ad);
								}
							}
						}
					}
					section.setListAD(listAD);
					listSection.add(section);
				}
			}
		}

		data.setListSection(listSection);

		data.setJson(string);

		MzLog.d(data.toString());
		return true;
	}

}
