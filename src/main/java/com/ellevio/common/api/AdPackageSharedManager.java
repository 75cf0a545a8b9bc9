/*
 * Stores a package string, its request time and ad group numbers in the private preferences file
 * "AdPkgManData", keyed per publisher and media from AdData. Package data and request time share
 * the suffix publisher_media, while group numbers add a section. The group setter and remover take
 * the section as an argument but getAdgroup uses data.getSection(), so a stored group is read back
 * only when these match. Each method catches any exception, including one from a null AdData, logs
 * it and returns a default.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ellevio.common.MzLog;
import com.ellevio.man.data.AdData;

public class AdPackageSharedManager {

	/**
	 * Key prefixes, each joined to the publisher and media ids with "_".
	 */
	private static final String PKGREQUESTTIME = "pkgRequestTime";
	private static final String PKGDATA = "pkgInfo";
	private static final String ADGROUPNO = "adgroupNo";

	/**
	 * Set package pref
	 *
	 * @param context
	 * @param data
	 * @param pkgName
	 * @param callTime
	 */
	public static void setPkg(Context context, AdData data, String pkgName,
							  long callTime) {
		try {
			// With publisher "p1" and media "m2" this writes "pkgRequestTime_p1_m2" and
			// "pkgInfo_p1_m2"; removePkg, getPkgRequestTime and getPkg build the same names, so
			// they must stay identical.
			SharedPreferences pref = context.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {
					String timeName = PKGREQUESTTIME + "_" + data.getPublisher() + "_" + data.getMedia();
					String contentsName = PKGDATA + "_" + data.getPublisher() + "_" + data.getMedia();


					MzLog.d("setPkg timeName: " + timeName);
					MzLog.d("setPkg curTime: " + callTime);
					editor.putLong(timeName, callTime);

					MzLog.d("setPkg contentsName: " + contentsName);
					MzLog.d("setPkg value: " + pkgName);
					editor.putString(contentsName, pkgName);

					editor.commit();
				}
			}
		} catch (Exception e) {
			MzLog.e( "AdPackageSharedManager setPkg : "
					+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Set adgroup number pref
	 *
	 * @param context
	 * @param data
	 * @param section
	 * @param groupNo
	 * @param callTime
	 */
	public static void setGroupNo(Context context, AdData data, String section,String groupNo, long callTime) {
		try {
			SharedPreferences pref = context.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {
					// PublisherID_MediaID_SectionID
					String group = ADGROUPNO + "_" + data.getPublisher() + "_" + data.getMedia() + "_" + section;
					MzLog.d("setGroupNo group: " + group);
					MzLog.d("setGroupNo value: " + groupNo);
					editor.putString(group, groupNo);
					MzLog.d("setGroupNo curTime: " + callTime);
					editor.commit();
				}
			}
		} catch (Exception e) {
			MzLog.e( "AdPackageSharedManager setGroupNo : "
					+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Remove adgroup number pref
	 *
	 * @param context
	 * @param data
	 * @param section
	 * @param groupNo
	 * @param callTime
	 */
	public static void removeGroupNo(Context context, AdData data, String section, String groupNo, long callTime) {
		try {
			SharedPreferences pref = context.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {
					// PublisherID_MediaID_SectionID
					String group = ADGROUPNO + "_" + data.getPublisher() + "_" + data.getMedia() + "_" + section;
					MzLog.d("removeGroupNo group: " + group);
					MzLog.d("removeGroupNo value: " + groupNo);
					editor.remove(group);

					MzLog.d("removeGroupNo curTime: " + callTime);
					editor.commit();
				}
			}
		} catch (Exception e) {
			MzLog.e("AdPackageSharedManager removeGroupNo : "
					+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Remove pkg
	 *
	 * @param context
	 * @param data
	 * @param callTime
	 */
	public static void removePkg(Context context, AdData data, long callTime) {
		try {
			// Removes both the time and the package keys for this publisher and media.
			SharedPreferences pref = context.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {
					String timeName = PKGREQUESTTIME + "_" + data.getPublisher() + "_" + data.getMedia();
					String contentsName = PKGDATA + "_" + data.getPublisher() + "_" + data.getMedia();

					MzLog.d("removePkg timeName: " + timeName);
					MzLog.d("removePkg curTime: " + callTime);
					editor.remove(timeName);

					MzLog.d("removePkg contentsName: " + contentsName);
					editor.remove(contentsName);
					editor.commit();
				}
			}
		} catch (Exception e) {
			MzLog.e("AdPackageSharedManager removePkg : "
					+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Get PKGREQUESTTIME pref
	 *
	 * @param context
	 * @param data
	 * @return
	 */
	public static Long getPkgRequestTime(Context context, AdData data) {
		try {
			// 0 when no time was stored for this publisher and media or when reading fails.
			SharedPreferences pref = context.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
			if (pref != null) {
				String timeName = PKGREQUESTTIME + "_" + data.getPublisher() + "_" + data.getMedia();
				MzLog.d("getPkgRequestTime : " + timeName);
				return pref.getLong(timeName, 0);
			}
		} catch (Exception e) {
			MzLog.e( "AdPackageSharedManager getPkgRequestTime : "+ Log.getStackTraceString(e));
		}

		return 0L;
	}

	/**
	 * Get adgroup pref
	 *
	 * @param context
	 * @param data
	 * @return
	 */
	public static String getAdgroup(Context context, AdData data) {
		try {
			SharedPreferences pref = context.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
			if (pref != null) {
				// The section comes from data here, unlike the setter and remover, which take it
				// as an argument.
				String group = ADGROUPNO + "_" + data.getPublisher() + "_" + data.getMedia() + "_" + data.getSection();
				MzLog.d("getAdgroup : " + group);
				return pref.getString(group, "");
			}
		} catch (Exception e) {
			MzLog.e( "AdPackageSharedManager getAdgroup : " + Log.getStackTraceString(e));
		}

		return "";
	}

	/**
	 * Get PKG data pref
	 *
	 * @param context
	 * @param data
	 * @return
	 */
	public static String getPkg(Context context, AdData data) {
		try {
			// "" when nothing was stored or reading fails.
			SharedPreferences pref = context.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
			if (pref != null) {
				String contentsName = PKGDATA + "_" + data.getPublisher() + "_" + data.getMedia();
				MzLog.d("getPkg : " + contentsName);
				return pref.getString(contentsName, "");
			}
		} catch (Exception e) {
			MzLog.e( "AdPackageSharedManager getPkg : " + Log.getStackTraceString(e));
		}

		return "";
	}

	/**
	 * Remove all pkg pref
	 *
	 * @param context
	 */
	public static void removeAll(Context context) {
		try {
			// Clears the keys of every publisher and media, not only one.
			SharedPreferences pref = context.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {
					editor.clear();
					MzLog.d("removeAll : " );
					editor.commit();
				}
			}
		} catch (Exception e) {
			MzLog.e( "AdPackageSharedManager removeAll : " + Log.getStackTraceString(e));
		}
	}

}
