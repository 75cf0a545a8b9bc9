/*
 * Keeps the SDK's init configuration fresh on a timed schedule. initInfoData restores the cached
 * JSON and applies it through saveInfo. schedule compares the time since the last stored request
 * with conf_period, then either requests at once on the main thread or arms a Timer for the time
 * that remains. request calls the init-info API through Nt; on success it stores the new data,
 * sets the refresh flag from the bridge version, applies the settings, saves the JSON with the
 * current time and re-arms the timer for conf_period, while failures re-arm it after one minute.
 * init must run first because context and adData are used everywhere.
 */
package com.ellevio.common.api.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ellevio.common.BrowserUtl;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.common.api.ApiManager;
import com.ellevio.common.network.Nt;
import com.ellevio.common.network.data.DataNTInitInfo;
import com.ellevio.common.network.parser.ParserInitInfo;
import com.ellevio.common.network.request.OnConnectionListener;
import com.ellevio.common.network.request.RequestInitInfo;
import com.ellevio.common.network.request.RequestNTCommon;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.data.AdData;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleRequestInitInfo {
	/**
	 * Counts request calls since the last schedule start and is used only in logs.
	 */
	private int count = 0;
	private Timer mTimer;
	private TimerTask mTask;
	private Nt nt;
	private AdData adData = null;
	private Context context = null;

	/**
	 * Bound to the main looper; every request started by schedule or a timer is posted through it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Stops schedule from starting a second worker while one is active. cancel clears it and
	 * setTimer sets it again.
	 */
	private boolean isRunning = false;
	/**
	 * When false, setTimer does nothing, so only the single immediate request runs.
	 */
	private boolean isSchedule = true;
	/**
	 * Holds the last parsed config. It is null until initInfoData or a successful request fills
	 * it, and when null, schedule requests at once.
	 */
	public DataNTInitInfo data;


	public void init(final Context _context, final AdData ad){
		this.context = _context;
		this.adData = ad;
	}

	public void initInfoData(){
		try{

			// An empty stored string means nothing is cached; data then stays null and the next
			// schedule call requests at once.
			if(!"".equals(AdInitInfoSharedManager.getInitInfo(context))){
				ParserInitInfo parser = new ParserInitInfo();
				parser.stringToJsonParser(AdInitInfoSharedManager.getInitInfo(context));
				data = (DataNTInitInfo)parser.getResult();
				MzLog.e("initInfoData : " + data.toString());
				saveInfo();
			}
		}catch (Exception e){
			MzLog.e("initInfoData : " + Log.getStackTraceString(e));
		}
	}

	/**
	 * @param isSchedule 스케줄을 사용할지 여부
	 * @param onSchedule 스케줄 콜백 리스너
	 */
	public void schedule(boolean isSchedule, final OnScheduleListener onSchedule){
		// Passing false also clears isRunning, so a one-shot pass always starts even while a timer
		// is pending.
		this.isSchedule = isSchedule;
		if(isSchedule){
			MzLog.d("# use isSchedule  ");
		}else{
			MzLog.d("# don't use isSchedule  ");
			isRunning = false;
		}
		if(!isRunning){
			isRunning = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					count = 0;
					isRunning = true;
					if(data!=null){
						long beforeRequestTime = AdInitInfoSharedManager.getinitInfoRequestTime(context);
						long currentTime = Calendar.getInstance().getTimeInMillis();

						long confGap = currentTime - beforeRequestTime;
						// Compared with a millisecond difference, so the value is taken as
						// milliseconds; a null or non-numeric value throws NumberFormatException
						// in this worker.
						long confPeriod = Long.valueOf(data.getConf_period());

						// Example: with the last request 1,800,000 ms ago and a period of
						// 3,600,000, gap is -1,800,000, so the timer is armed for 1,800,000 ms.
						// With a period of 1,800,000, gap is 0 and the request runs at once.
						long gap = confGap - confPeriod;

						// 확인용
                        MzLog.d("\n");
						MzLog.d("###########################initinfo#######################");
						MzLog.d("# config schedule Calendar.getInstance().getTimeInMillis() : "+Calendar.getInstance().getTimeInMillis());
						MzLog.d("# config schedule System.currentTimeMillis() : "+System.currentTimeMillis());
						MzLog.d("# config schedule beforeRequestTime : "+beforeRequestTime);
						MzLog.d("# config schedule currentTime : "+currentTime);
						MzLog.d("# config schedule confGap : "+confGap);
						MzLog.d("# config schedule confGap(min) : "+(confGap/(1000*60))%60);
						MzLog.d("# config schedule confPeriod : "+confPeriod);
						MzLog.d("# config schedule gap"+gap);
						MzLog.d("##########################################################");
						MzLog.d("\n");


						if(gap>=0){// 시간이 지났으므로 우선 호출
							MzLog.d("ScheduleRequestInitInfo : 시간이 지났으므로 우선 호출");
							handler.post(new Runnable() {
								@Override
								public void run() {
									request(onSchedule);
								}
							});
						}else{ // 호출 없이 다음 시간 차이로 예약
							// Equals -gap, so it is always positive on this branch.
							long remainingTime = (confPeriod-confGap);
							MzLog.d("ScheduleRequestInitInfo : 호출 없이 다음 시간차이로 예약 : "+remainingTime );
							MzLog.d("# config schedule gap(min) : "+(remainingTime/(1000*60))%60);
							setTimer(remainingTime, onSchedule);
						}

					}else{
						MzLog.d("ScheduleRequestInitInfo : 호출 된 이력이 없어 바로 호출");
						handler.post(new Runnable() {
							@Override
							public void run() {
								request(onSchedule);
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Can be called any number of times. Both references are nulled because a cancelled Timer
	 * cannot be reused, so setTimer builds new ones.
	 */
	public void cancel() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		if (mTask != null) {
			mTask.cancel();
		}
		this.isRunning = false;
		mTimer = null;
		mTask = null;
		MzLog.d("ScheduleRequestInitInfo cancel");
	}

	/**
	 * Copies config fields into static settings of other classes. A null or empty field leaves the
	 * current setting as it is. data must be non-null.
	 */
	private void saveInfo(){
		if(data.getSdk_isLog()!=null && !"".equals(data.getSdk_isLog()) ){
			if("1".equals(data.getSdk_isLog())){
				MzLog.ISLOG = true;
				MzLog.ISJAVALOG = true;
			}else{
				MzLog.ISLOG = false;
				MzLog.ISJAVALOG = false;
			}
		}
		// 지연 로딩
		if(data.getResponse_time()!=null && !"".equals(data.getResponse_time()) ){
			try{
				// A non-numeric response_time falls back to 3000.
				MZWebview.webloading_timeout = Integer.valueOf(data.getResponse_time());
			}catch (Exception e){
				MZWebview.webloading_timeout = 3000;
				MzLog.e("ScheduleRequestInitInfo.request : " + Log.getStackTraceString(e));
			}
		}

		// 브라우저
		if(data.getBrowser_for_landing()!=null){
			BrowserUtl.TEMP_BROWSERINFO = data.getBrowser_for_landing();
			MzLog.d("BrowserUtl.TEMP_BROWSERINFO : " + BrowserUtl.TEMP_BROWSERINFO);
		}

		// 패키지 타겟 사용
		if(data.getPkg_target_use()!=null && !"".equals(data.getPkg_target_use()) ){
			if("1".equals(data.getPkg_target_use())){
				ScheduleRequestPackage.Data.PKG_TARGET_USE = true;
			}else{
				ScheduleRequestPackage.Data.PKG_TARGET_USE = false;
			}
		}
		// 패키지 타겟 스케줄 주기
		if(data.getPkg_target_period()!=null && !"".equals(data.getPkg_target_period()) ){
			// No local catch, so a bad number reaches the caller's handler.
			ScheduleRequestPackage.Data.PKG_TARGET_PERIOD = Long.valueOf(data.getPkg_target_period());
		}


	}

	/**
	 * @param onSchedule 스케줄 콜백 리스너
	 */
	private void request(final OnScheduleListener onSchedule){
		// Always runs on the main thread, because schedule and the timer reach it only through
		// handler.post.
		count++;

		// 확인용
		new Thread(new Runnable() {
			@Override
			public void run() {
				long beforeRequestTime = AdInitInfoSharedManager.getinitInfoRequestTime(context);
				long currentTime = Calendar.getInstance().getTimeInMillis();

				long confGap = currentTime - beforeRequestTime;


                MzLog.d("\n");
				MzLog.d("###########################initinfo#######################");
				MzLog.d("# config request Calendar.getInstance().getTimeInMillis() : "+Calendar.getInstance().getTimeInMillis());
				MzLog.d("# config request System.currentTimeMillis() : "+System.currentTimeMillis());

				MzLog.d("# config request beforeRequestTime : "+beforeRequestTime);
				MzLog.d("# config request currentTime : "+currentTime);
				MzLog.d("# config request confGap : "+confGap);
				MzLog.d("# config request confGap(min) : "+(confGap/(1000*60))%60);
				MzLog.d("##########################################################");
				MzLog.d("\n");
			}
		}).start();
		ApiManager config = new ApiManager(context, adData);
		final Message msg = new Message();
		msg.obj = adData;
		try{
			final RequestInitInfo req = new RequestInitInfo(context, config.config(MzConfig.adid, true),msg, adData);
			req.setConnectionListener(new OnConnectionListener() {
				@Override
				public void onConnection(Context _context, RequestNTCommon.CONNECTION conn,
										 RequestNTCommon req, Message msg) {
					if(conn == RequestNTCommon.CONNECTION.NETWORK_SUCCESS){
						// "0" stands for "no previous version". Example: old "3" and new "4" gives
						// REFRESH; "4" and "4" gives REFRESH_NONE; a missing new version also
						// gives REFRESH_NONE.
						String beforeData = "0";
						if(data!=null && data.getBridge_ver()!=null && !"".equals(data.getBridge_ver())){
							beforeData = data.getBridge_ver();
						}
						data = (DataNTInitInfo)req.getResult();
						if(data.getSdk_url() != null && !"".equals(data.getSdk_url())){
							MzConfig.JS_URL = data.getSdk_url();
						}
						if(data.getSdk_movie_url() != null && !"".equals(data.getSdk_movie_url())){
							MzConfig.JS_MOVIE_URL = data.getSdk_movie_url();
						}

						if(data.getBridge_ver() != null && !"".equals(data.getBridge_ver())){
							MzLog.e("mezzowebview : "+"bridgever: "+beforeData);
							MzLog.e("mezzowebview : "+"getBridge_ver: "+data.getBridge_ver());
							if(!beforeData.equals(data.getBridge_ver())){
								AdInitInfoSharedManager.setRefresh(context, AdInitInfoSharedManager.REFRESH);
							}else{
								AdInitInfoSharedManager.setRefresh(context, AdInitInfoSharedManager.REFRESH_NONE);
							}
						}else{
							AdInitInfoSharedManager.setRefresh(context, AdInitInfoSharedManager.REFRESH_NONE);
						}

						long conf_period = Long.valueOf(data.getConf_period());
						saveInfo();

						// The time stored here is what schedule later measures confGap against.
						AdInitInfoSharedManager.setInitInfo(context, data.getJson(), Calendar.getInstance().getTimeInMillis());
						MzLog.d("initinfo api NETWORK_SUCCESS");
						// Re-arming with a null listener means only the first request after each
						// schedule call reports to onSchedule.
						setTimer(conf_period, null);
					}else{
						MzLog.d("initinfo api error이므로 delaytime:  1000*60"+conn);
						// Retries after 60,000 ms; no time is saved, so the stored request time
						// stays the same.
						setTimer(1000*60, null);
					}
					if(onSchedule!=null){
						onSchedule.OnSchedule();
					}
				}

				@Override
				public void onInternetNotSupport(Context _context, RequestNTCommon req, Message msg) {
					setTimer(1000*60, null);
					if(onSchedule!=null){
						onSchedule.OnSchedule();
					}
				}
			});
			// new Handler() binds to the main looper, since request runs there.
			nt = new Nt(context, new Handler(), false, false);
			// Both methods are empty, so no progress UI is shown.
			nt.setProgressbarListener(new Nt.OnProgressbarListener() {
				@Override
				public void show() {
				}

				@Override
				public void hide() {
				}
			});

			MzLog.e(">>>>>>>>>>>>>>>>"+"initinfo api go");
			nt.request(req);
		}catch (Exception e){
			MzLog.e("1request : " + Log.getStackTraceString(e));
		}

		// 확인용
        MzLog.d("\n");
		MzLog.d("###########################initinfo#######################");
		MzLog.d("# initinfo api CALL");
		MzLog.d("# initinfo call COUNT : " + count);
		MzLog.d("##########################################################");
        MzLog.d("\n");
	}


	/**
	 * @param delaytime  지연시간
	 * @param onSchedule 스케줄 콜백 리스너
	 */
	private void setTimer(long delaytime, final OnScheduleListener onSchedule){
		// Replaces any pending timer. The task fires on the Timer's thread and posts the request
		// back to the main handler.
		if(isSchedule){
			cancel();
			// cancel() clears isRunning, but the schedule goes on with the new timer.
			isRunning = true;
			mTimer = new Timer();
			mTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							request(onSchedule);
						}
					});
				}
			};
			mTimer.schedule(mTask, delaytime);
		}
	}

	/**
	 *   스케줄 콜백 리스너
	 */
	public interface OnScheduleListener{
		void OnSchedule();
	}




}
