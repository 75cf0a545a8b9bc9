/*
 * Rate-limits ad calls per publisher_media_section id, using the preferences file "AdManData".
 * setAdCallNextTime loads init info on a new thread, reads ab_interval as seconds and stores now
 * plus that interval as the next allowed call time. checkAdCall compares the current time with
 * that stored value on another thread and sends message 1 (go) or 0 (stop) to the caller's
 * Handler. An id with no stored time reads 0, so its first check passes.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ellevio.common.MzLog;
import com.ellevio.common.api.schedule.ScheduleRequestInitInfo;
import com.ellevio.man.data.AdData;

import java.util.Calendar;

public class AdSharedManager {
	private String fileName = "AdManData";

	public String getAdId(AdData data) {

		// With publisher "p1", media "m2" and section "s3" the id is "p1_m2_s3".
		return data.getPublisher() + "_" + data.getMedia() + "_" + data.getSection();
	}

	public void setAdCallNextTime(final Context c, final AdData adData) {
		// Returns before the time is stored, so a checkAdCall started right after may still read
		// the previous time.
		new Thread(new Runnable() {
			@Override
			public void run() {

			//GET INIT_INFO
			ScheduleRequestInitInfo schedule = new ScheduleRequestInitInfo();
			schedule.init(c, adData);
			schedule.initInfoData();

			//setAdCall
			long cnt = 0;

			// cnt stays 0 when data or ab_interval is missing or empty, or when parsing throws;
			// the stored time is then "now" and the next check passes.
			try{

			if(schedule.data != null) {
				if(schedule.data.getAb_interval() != null) {
					if(!"".equals(schedule.data.getAb_interval())) {
						cnt = Long.parseLong(schedule.data.getAb_interval());
					}
				}
			}

			}catch(Exception e){
				MzLog.e("AdSharedManager setAdCallNextTime: "+ Log.getStackTraceString(e));
			}

			SharedPreferences pref = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {

					// ab_interval "30" stores the current milliseconds plus 30000.
					long nextTime = Calendar.getInstance().getTimeInMillis() + ( cnt  * 1000);
					String id = getAdId(adData);

					MzLog.d("setAdCallTime id : " + id);
					MzLog.d("setAdCallTime nextTime: " + nextTime);

					editor.putLong(id, nextTime);
					editor.commit();
				}
			}

			}// End Run
		}).start();
	}

	public Long getAdCallNextTime(Context context, AdData data) {
		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (pref != null) {
			String id = getAdId(data);
			MzLog.d("getAdCallNextTime id : " + id);
			// 0 when this id was never stored, which any current time passes.
			long nextTime = pref.getLong(id, 0L);
			MzLog.d("getAdCallNextTime nextTime : " + nextTime);
			return nextTime;
		}else{
			return 0L;
		}
	}

	public void checkAdCall(final Context c, final AdData adData, final Handler handler) {

		// With no context or data the go message is sent at once on the calling thread; handler
		// must not be null.
		if(c == null || adData == null ){
			MzLog.d("c is null & adData is null but checkAdCall go");
			handler.sendEmptyMessage(1);
			return;
		}

			new Thread(new Runnable() {
				@Override
				public void run() {

					long currentTime = Calendar.getInstance().getTimeInMillis();
					long checkTime = getAdCallNextTime(c, adData);

					MzLog.d("checkAdCall id : " + getAdId(adData));
					MzLog.d("checkAdCall currentTime : " + currentTime);
					MzLog.d("checkAdCall checkTime : " + checkTime);

					// >= lets a call go exactly at the stored time.
					if (currentTime >= checkTime) {
						MzLog.d("checkAdCall go");
						handler.sendEmptyMessage(1);
					} else {
						MzLog.d("checkAdCall stop");
						handler.sendEmptyMessage(0);
					}

				}
			}).start();
	}

}
