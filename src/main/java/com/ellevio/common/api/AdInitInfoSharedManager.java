/*
 * Stores init info text, the time it was requested and a refresh flag in the private preferences
 * file "AdInitInfoManData". Every method opens the file, writes with commit(), which blocks until
 * the data is stored, and catches any exception, logging it instead of throwing. Readers return a
 * default when the key is absent or the read fails: 0 for the time, "" for the info and "0" for
 * the refresh flag.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ellevio.common.MzLog;
import com.ellevio.man.data.AdData;

public class AdInitInfoSharedManager {

	private static final String INITINFODATA = "initInfo";
	private static final String BRIDGEREFRESH = "bridgeRefresh";
	private static final String INITINFOREQUESTTIME = "initInfoRequestTime";

	/**
	 * Intended values for the bridgeRefresh key; isRefresh returns REFRESH_NONE when the key was
	 * never set.
	 */
	public static final String REFRESH = "1";
	public static final String REFRESH_NONE = "0";

	/**
	 * Set init info
	 */
	public static void setInitInfo(Context context, String initInfo, long callTime) {
		// Time and info go through one editor and one commit, so both are stored together.
		try {
			SharedPreferences pref = context.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {

					MzLog.d("setInitInfo : " + INITINFOREQUESTTIME);
					MzLog.d("setInitInfo curTime: " + callTime);

					editor.putLong(INITINFOREQUESTTIME, callTime);

					MzLog.d("setInitInfo : " + INITINFODATA);
					MzLog.d("setInitInfo value: " + initInfo);
					editor.putString(INITINFODATA, initInfo);

					editor.commit();
				}
			}
		} catch (Exception e) {
			MzLog.e("AdInitInfoSharedManager.setInitInfo : "+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Remove init info
	 * 
	 * @param context
	 * @param data
	 * @param initInfo
	 * @param callTime
	 */
	public static void removeInitInfo(Context context, AdData data, String initInfo, long callTime) {
		// Removes only the time and info keys; the refresh flag stays, unlike removeAll.
		try {
			SharedPreferences pref = context.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {

					MzLog.d("InitInfo : " + INITINFOREQUESTTIME);
					MzLog.d("InitInfo curTime: " + callTime);

					MzLog.d("InitInfo : " + INITINFODATA);
					MzLog.d("InitInfo value: " + initInfo);

					editor.remove(INITINFOREQUESTTIME);
					editor.remove(INITINFODATA);

					editor.commit();
				}
			}
		} catch (Exception e) {
			MzLog.e("AdInitInfoSharedManager.removeInitInfo : "+ Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Clears every key in the file, the refresh flag included.
	 */
	public static void removeAll(Context context) {
		try {
			SharedPreferences pref = context.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {

					editor.clear();
					editor.commit();
				}
			}
		} catch (Exception e) {
			MzLog.e("AdInitInfoSharedManager.removeAll : "+ Log.getStackTraceString(e));
		}
	}

	public static Long getinitInfoRequestTime(Context context) {
		// Returns 0 both when no time was stored and when reading fails, so callers cannot tell
		// these apart.
		try {
			SharedPreferences pref = context.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
			if (pref != null) {
				MzLog.d("getinitInfoRequestTime : " + INITINFOREQUESTTIME);
				return pref.getLong(INITINFOREQUESTTIME, 0);
			}
		} catch (Exception e) {
			MzLog.e("AdInitInfoSharedManager.getinitInfoRequestTime : "+ Log.getStackTraceString(e));
		}

		return 0L;
	}

	/**
	 * Get init info
	 * 
	 * @param context
	 * @return
	 */
	public static String getInitInfo(Context context) {
		// "" both when nothing was stored and when reading fails.
		try {
			SharedPreferences pref = context.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
			if (pref != null) {
				MzLog.d("getInitInfo : " + INITINFODATA);
				return pref.getString(INITINFODATA, "");
			}
		} catch (Exception e) {
			MzLog.e("AdInitInfoSharedManager.getInitInfo : "+ Log.getStackTraceString(e));
		}

		return "";
	}

	/**
	 * Check refresh (if not set, return value is "0")
	 * 
	 * @param context
	 * @return
	 */
	public static String isRefresh(Context context) {
		try {
			SharedPreferences pref = context.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
			if (pref != null) {
				MzLog.d("isRefresh : " + BRIDGEREFRESH);
				return pref.getString(BRIDGEREFRESH, REFRESH_NONE);
			}
		} catch (Exception e) {
			MzLog.e("AdInitInfoSharedManager.isRefresh : "+ Log.getStackTraceString(e));
		}

		return REFRESH_NONE;
	}

	/**
	 * set refresh information
	 * 
	 * @param context
	 * @param isrefresh
	 */
	public static void setRefresh(Context context, String isrefresh) {
		// Stores whatever string is passed; nothing checks it against REFRESH or REFRESH_NONE.
		try {
			SharedPreferences pref = context.getSharedPreferences("AdInitInfoManData",Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {
					MzLog.e("mezzowebview : setRefresh : " + BRIDGEREFRESH);
					MzLog.e("mezzowebview : isrefresh: " + isrefresh);
					editor.putString(BRIDGEREFRESH, isrefresh);
					editor.commit();
				}
			}
		} catch (Exception e) {
			MzLog.e("AdInitInfoSharedManager.setRefresh : "+ Log.getStackTraceString(e));
		}
	}
}
