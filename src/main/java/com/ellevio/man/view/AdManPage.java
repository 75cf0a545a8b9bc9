/*
 * Shows a loaded ad view in an Android dialog, either as a sized popup or as a full-window page,
 * and relays the view's results to the caller's listener. The constructor keeps the context and a
 * main-looper handler. setData builds a fresh AdManView and wraps the caller's listener. request
 * then runs the foreground, network and AdSharedManager interval checks before asking the view to
 * load. A successful load is drawn at once, or only when drawAd is called if apiModule is "1".
 * Close, click, onDestroy and dismissal all funnel into destroy, which unregisters the screen-off
 * receiver and clears the shared state, so setData must run again before the next request.
 */
package com.ellevio.man.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.ellevio.common.MZDisplayUtil;
import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.man.AdConfig;
import com.ellevio.man.AdEvent;
import com.ellevio.man.AdListener;
import com.ellevio.man.AdResponseCode;
import com.ellevio.man.data.AdData;

import org.json.JSONObject;

public class AdManPage {
	/**
	 * Replaced by every setData call and set to null by destroy; drawAdArea and request use
	 * whichever view is current.
	 */
	private AdManView adManView;
	private Context context;
	/**
	 * Bound to the main looper, so every listener callback is delivered on the main thread
	 * whatever thread raised it.
	 */
	private Handler eventHandler = null;
	private AdData adData;

	/**
	 * Holds the success payload so drawAdArea can read bg_color from it; setData, the error
	 * callback and destroy reset it to empty.
	 */
	private String jsonDataString = "";
	/**
	 * Guards drawAdArea so one completed load opens at most one dialog; setData, the fail and
	 * error callbacks, and destroy clear it.
	 */
	private boolean isShow = false;
	/**
	 * Goes NONE, then START in request, then COMPLETE on any success callback or FAIL on fail or
	 * error; drawAdArea puts it back to NONE when it shows.
	 */
	private String downloadStatus = AdResponseCode.Download.DOWNLOAD_NONE;

	private Dialog dialog = null;
	/**
	 * Handed to the new view in setData and to the background check in request, so change it
	 * before setData for the view to see it.
	 */
	private String isUsedBackgroundCheck="1";

	private AdListener adListener;

	/**
	 * A null context is only logged and stays null; setData then builds no view and request
	 * reports "Context is null".
	 */
	public AdManPage(Context context){
		if(context == null) {
			Log.e(MzLog.TAG, "AdManPage Context is null");
		} else {
			this.context = context;
		}

		isShow = false;
		isUsedBackgroundCheck="1";
		downloadStatus = AdResponseCode.Download.DOWNLOAD_NONE;
		jsonDataString = "";
		eventHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * dp를 픽셀로 변환한다.
	 * @return 픽셀 길이
	 */
	public int dpToPx(Context context, float dp) {

		// Starts at 0, so a failure such as a null context returns 0. Otherwise dp is scaled by
		// display density: 160 dp at density 2.75 gives 440.0, and the cast truncates any
		// fraction.
		float px = 0;
		try {
			Resources r = context.getResources();
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		} catch (Exception e) {
			MzLog.e("AdManPage.dpToPx : "+Log.getStackTraceString(e));
		}
		
		return (int)px;
	}

	/**
	 * Saved in onShow before portrait is forced and restored in onDismiss.
	 */
	int orientation;

	private void drawAdArea(){
		if(adManView != null && !this.isShow && AdResponseCode.Download.DOWNLOAD_COMPLETE.equals(downloadStatus)) {
			isShow = true;
			// Resetting the status means a second drawAd does nothing until another load
			// completes.
			downloadStatus = AdResponseCode.Download.DOWNLOAD_NONE;
			String bgcolor = "";
			String clickUrl = "";
			int adWidth = 0;
			int adHeight = 0;
			try {
				// Missing keys leave empty strings, and a parse error is logged while drawing goes
				// on with those defaults.
				if(jsonDataString != null && !"".equals(jsonDataString)) {
					JSONObject responseObject = new JSONObject(jsonDataString);
					if(responseObject.has("bg_color")) {
						bgcolor = responseObject.getString("bg_color");
					}
					if(responseObject.has("click_url")) {
						clickUrl = responseObject.getString("click_url");
					}
				}
			} catch (Exception e) {
				MzLog.e("AdManPage onAdSuccessCode : "+Log.getStackTraceString(e));
			}

			if(adManView != null) {
				// addContentView refuses a view that already has a parent, so the view is detached
				// from any earlier dialog first.
				if (adManView.getParent() != null) {
					((ViewGroup) adManView.getParent()).removeView(adManView);
				}
				try {
					float width = MZDisplayUtil.getScreenWidthInDPs(context);
					float height = MZDisplayUtil.getScreenHeightInDPs(context);
					if ("1".equals(adData.isPopup())) {
						// 1.5 => 가로/세로의 비율
						if (width > height) {
							float tmp = height;
							height = width;
							width = tmp;
						}

						// Height is width times 1.5, so a width of 320 gives 480; if that exceeds
						// the screen, the height is chosen with MZUtils.nearSize instead and width
						// becomes height / 1.5, so 480 gives 320.
						adWidth = MZUtils.nearSize(160, width);
						adHeight = (int) (adWidth * 1.5);

						if (adHeight > height) {
							adHeight = MZUtils.nearSize(240, height);
							adWidth = (int) (adHeight / 1.5);
						}
					} else {
						if (height / width < 1.5) {
							width = (int) (height / 1.5);
						}

						adWidth = (int) width;
						adHeight = (int) height;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// A popup gets a default Dialog sized by the dp values converted to pixels;
				// otherwise the Dialog is built with theme value 1 and the view fills the window.
				if ("1".equals(adData.isPopup())) {
					dialog = new Dialog(context);
					dialog.addContentView(adManView, new ViewGroup.LayoutParams(dpToPx(context, adWidth), dpToPx(context, adHeight)));
				} else {
					dialog = new Dialog(context, 1);
					dialog.addContentView(adManView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}

				// A bg_color value is parsed for the window background; an empty one gives a
				// transparent window.
				if (!"".equals(bgcolor)) {
					// A malformed color is logged and the window keeps its default background.
					try {
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgcolor)));
					} catch (Exception e) {
						MzLog.e("AdManPage drawAdArea : "+Log.getStackTraceString(e));
					}
				} else {
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}

				// Cancel and dismiss both destroy the ad view that this dialog shows, not one that a
				// later setData made, so a shown dialog cannot be reused.
				final AdManView shownView = adManView;
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (shownView != null) {
							shownView.destroy("dialog setOnCancelListener()");
						}
					}
				});

				// onShow asks the current view for viewability, then saves the activity's
				// orientation and forces portrait; context must be an Activity here or the cast
				// throws.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						if (adManView != null) {
							adManView.reqeustViewability();
						}
						orientation = ((Activity) context).getRequestedOrientation();
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				});

				dialog.setOwnerActivity((Activity) context);
				// Touches outside the dialog do not cancel it; the back key can still cancel it,
				// which reaches the cancel listener.
				dialog.setCanceledOnTouchOutside(false);
				// Dismissal destroys the shown view and restores the orientation that onShow
				// saved.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (shownView != null) {
							shownView.destroy("dialog setOnDismissListener()");
						}
						((Activity) context).setRequestedOrientation(orientation);
					}
				});
				dialog.show();
			}
		}
	}
	
	/**
	 * 광고 그리기
	 *  apiModule이 1이면 성공 시 자동으로 그리지 않고 drawAd 호출을 기다린다.
	 */
	public void drawAd(){
		// apiModule이 1일 때만 drawAd가 광고를 그린다. 그 외에는 성공 시 이미 그려진다.
		if("1".equals(adData.getApiModule())) {
			drawAdArea();
		}
	}
		
	/**
	 * Lets the caller poll load progress; request leaves START in place when it reports a failure
	 * itself.
	 */
	public String getDownloadStatus(){
		return downloadStatus;
	}
	
	/**
	 * Must run before request. Each call resets isShow, status and payload and replaces adManView
	 * with a new view wired to this page; exceptions are only logged.
	 */
	public void setData(AdData adData, AdListener adListener){
		try {
			this.adData = adData;
			this.adListener = adListener;
			isShow = false;
			downloadStatus = AdResponseCode.Download.DOWNLOAD_NONE;
			if (context != null) {
				jsonDataString = "";
				adManView = new AdManView(context);
				adManView.isUsedBackgroundCheck(isUsedBackgroundCheck);
				// Translates the view's callbacks into page state, then forwards them to the
				// caller through the m* helpers.
				adManView.setData(adData, new AdListener() {
					@Override
					public void onAdSuccessCode(Object obj, String id, String type, String status, String jsonDataString) {
						// COMPLETE is set on any success callback, but the payload is stored, the
						// caller told and the ad drawn only when status equals SUCCESS.
						downloadStatus = AdResponseCode.Download.DOWNLOAD_COMPLETE;
						if(status != null && !"".equals(status) && AdResponseCode.Status.SUCCESS.equals(status)) {
							AdManPage.this.jsonDataString = jsonDataString;
							mAdSuccessCode(obj, adData, type, status, AdManPage.this.jsonDataString);
							if(!"1".equals(adData.getApiModule())) {
								drawAdArea();
							}
						}
					}
					@Override
					public void onAdFailCode(Object obj, String id, String type, String status, String jsonDataString) {
						// The caller receives an empty string rather than the view's payload.
						isShow=false;
						downloadStatus = AdResponseCode.Download.DOWNLOAD_FAIL;
						mAdFailCode(obj, adData, type, status, "");
					}
					@Override
					public void onAdErrorCode(Object obj, String id, String type, String status, String jsonDataString) {
						isShow=false;
						downloadStatus = AdResponseCode.Download.DOWNLOAD_FAIL;
						// The error path also drops the stored payload; the view's string goes out
						// in the failingUrl slot.
						AdManPage.this.jsonDataString = "";
						mAdErrorCode(obj, adData, type, status, jsonDataString);
					}
					@Override
					public void onAdEvent(Object obj, String id, String type, String status, String jsonDataString) {
						// The event is forwarded before destroy runs; mAdEvent captures adData as
						// a parameter, so the caller still gets the ad id after destroy sets the
						// field to null.
						mAdEvent(obj, adData, type, status, jsonDataString);
						if(type != null && !"".equals(type)) {
								if(AdEvent.Type.CLOSE.equals(type)){
								MzLog.devLog("AdManPage 내부 호출 닫기");
								MzLog.d("AdManPage 내부 호출 닫기");
								destroy("onAdEvent close event");
							}
							if(AdEvent.Type.CLICK.equals(type)){
								MzLog.devLog("AdManPage 내부 호출 클릭");
								MzLog.d("AdManPage 내부 호출 클릭");
								destroy("onAdEvent click event");
							}
						}
					}
					@Override
					public void onPermissionSetting(Object obj, String id) {
						mPermissionSetting(obj, id);
					}
				});
			} else {
				Log.e(MzLog.TAG, "AdManPage Context is null");
			}
		} catch (Exception e) {
			MzLog.e("AdManPage.setData : "+Log.getStackTraceString(e));
		}
	}

	/**
	 * Takes effect at the next setData and request.
	 */
	public void isUsedBackgroundCheck(String isUsedBackgroundCheck){
		this.isUsedBackgroundCheck = isUsedBackgroundCheck;
	}

	/**
	 * Steps run in order: START status, dismiss an old dialog, register the screen-off receiver,
	 * then foreground check, online check and the shared interval check. Each refusal goes to the
	 * caller as a fail code of type APP_LIFECYCLE_BACK, DEVICE_NETWORK_ERROR, DEVICE_AD_INTERVAL
	 * or ERROR, and handler reaches the view only when checkAdCall answers 1.
	 */
	public void request(Handler handler){
		try{
			AdConfig.showVersion(context, "AdManPage call request", adData, isUsedBackgroundCheck);
			downloadStatus = AdResponseCode.Download.DOWNLOAD_START;

			if (context != null) {
				if(this.adData != null) {
					if(dialog != null){
						MzLog.d("전면 adActivity는 하나만 존재할 수 있으므로 adActivity finish");
						MzLog.devLog("전면 adActivity는 하나만 존재할 수 있으므로 adActivity finish");
						// Dismissing fires that dialog's dismiss listener, which destroys the view
						// it showed and restores orientation.
						dialog.dismiss();
					}

					registerScreenOff();
					
					if(!MZUtils.isAppIsInBackground(context, isUsedBackgroundCheck)){
						MzLog.d("AdManPage app foreground");

						if(MZUtils.isOnline(context)){
							// Handler() binds to the calling thread's looper, so request must be
							// called on a thread that has one, such as the main thread.
							new AdSharedManager().checkAdCall(context, adData, new Handler(){
								@Override
								public void handleMessage(Message msg){
									super.handleMessage(msg);

									// Only what == 1 lets the view load; any other value is
									// reported as DEVICE_AD_INTERVAL with this handler as the
									// source object.
									if(msg.what == 1){
										adManView.request(handler);
									}else{
										mAdFailCode(this, adData,AdResponseCode.Type.DEVICE_AD_INTERVAL, AdResponseCode.Status.DEVICE_AD_INTERVAL,"");
									}
								};
							});
						}else{
							MzLog.d("AdManPage app background");
							// Being offline is reported as a DEVICE_NETWORK_ERROR failure.
							mAdFailCode(this, adData,AdResponseCode.Type.DEVICE_NETWORK_ERROR, AdResponseCode.Status.DEVICE_NETWORK_ERROR,"");
						}

					}else{
						mAdFailCode(this, adData,AdResponseCode.Type.APP_LIFECYCLE_BACK, AdResponseCode.Status.APP_LIFECYCLE_BACK,"");
					}
				} else {
					mAdFailCode(this, null, AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR, "adData is null");
				}
			} else {
				mAdFailCode(this, adData, AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR, "Context is null");
			}
		}catch (Exception e) {
			// Any exception is reported as ERROR with the stack trace as payload, as well as being
			// logged.
			mAdFailCode(this, adData,AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR,Log.getStackTraceString(e));
			MzLog.e("AdManPage.request : "+Log.getStackTraceString(e));
		}
	}

	/**
	 * Public entry to destroy; exceptions are logged rather than thrown.
	 */
	public void onDestroy() {		
		try{
			MzLog.d("AdManPage onDestroy");
			MzLog.devLog("AdManPage onDestroy");
			destroy("onDestroy()");
		}catch (Exception e) {
			MzLog.e("AdManPage.onDestroy : "+Log.getStackTraceString(e));
		}
		
	}

	/**
	 * Leaves adListener set but adData null, so a later request fails with "adData is null" until
	 * setData is called again.
	 */
	private void destroy(String location) {
		try{
			MzLog.devLog("AdManPage destroy -> "+location);
			MzLog.d("AdManPage destroy -> "+location);
			if(this.adData != null) {
				MzLog.d("AdManPage id : "+this.adData.getId());
			}
			unRegisterScreenOff();
			if(adManView != null) {
				adManView.destroy("AdManPage->destroy()");
			}
			adManView = null;
			// Dismissing fires the dialog's dismiss listener, which also destroys its shown view
			// and restores orientation.
			if(dialog != null) dialog.dismiss();
			dialog = null;
			jsonDataString = "";
			downloadStatus = AdResponseCode.Download.DOWNLOAD_NONE;
			adData = null;
			isShow=false;
		}catch (Exception e) {
			MzLog.e("AdManPage.destroy : "+Log.getStackTraceString(e));
		}
		
	}
	/**
	 * The new thread only posts to the main handler, so the listener runs on the main thread after
	 * the current call returns. A null adData is sent with the id "mezzoInter".
	 */
	private void mAdFailCode(final Object obj, final AdData adData, final String type, final String status, final String jsonDataString){
		MzLog.d("onAdFailCode type "+type+" status "+status + " jsonDataString "+jsonDataString);
		if(eventHandler != null) {
			if (adListener != null) {
				// 이벤트 리스너 발동
				new Thread(new Runnable() {
					@Override
					public void run() {
						eventHandler.post(new Runnable() {
							@Override
							public void run() {
								if (adData != null) {
									adListener.onAdFailCode(obj, adData.getId(), type, status, jsonDataString);
								} else {
									adListener.onAdFailCode(obj, "mezzoInter", type, status, jsonDataString);
								}
							}
						});
					}
				}).start();
			} else {
				MzLog.d("MZWebview : adListener미적용");
				MzLog.devLog("AdManPage  adListener미적용");
			}
		} else {
			MzLog.d("MZWebview : eventHandler is null");
			MzLog.devLog("AdManPage  eventHandler is null");
		}
	}
	
	/**
	 * Same delivery as mAdFailCode: posted to the main thread, with "mezzoInter" as the id when
	 * adData is null.
	 */
	private void mAdSuccessCode(final Object obj, final AdData adData, final String type, final String status, final String jsonDataString){
		MzLog.d("onAdSuccessCode type "+type+" status "+status+ " jsonDataString "+jsonDataString);
		if(eventHandler != null) {
			if (adListener != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						eventHandler.post(new Runnable() {
							@Override
							public void run() {
								if (adData != null) {
									adListener.onAdSuccessCode(obj, adData.getId(), type, status, jsonDataString);
								} else {
									adListener.onAdSuccessCode(obj, "mezzoInter", type, status, jsonDataString);
								}
							}
						});
					}
				}).start();
			} else {
				MzLog.d("MZWebview : adListener미적용");
				MzLog.devLog("AdManPage  adListener미적용");
			}
		} else {
			MzLog.d("MZWebview : eventHandler is null");
			MzLog.devLog("AdManPage  eventHandler is null");
		}
	}

	/**
	 * Posted to the main thread; the id is passed through unchanged.
	 */
	private void mPermissionSetting(final Object obj, final String id){
		MzLog.d("AdManPage mPermissionSetting : id "+id);
		if(eventHandler != null) {
			if (adListener != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						eventHandler.post(new Runnable() {
							@Override
							public void run() {
								adListener.onPermissionSetting(obj, id);
							}
						});
					}
				}).start();
			} else {
				MzLog.d("MZWebview : adListener미적용");
				MzLog.devLog("AdManPage  adListener미적용");
			}
		} else {
			MzLog.d("MZWebview : eventHandler is null");
			MzLog.devLog("AdManPage  eventHandler is null");
		}
	}

	/**
	 * Same main-thread delivery; both the CLOSE and CLICK paths rely on adData being captured here
	 * before destroy runs.
	 */
	private void mAdEvent(final Object obj, final AdData adData, final String type, final String status, final String jsonDataString){
		MzLog.d("onAdEvent type "+type+" status "+status+ " jsonDataString "+jsonDataString);
		if(eventHandler != null) {
			if (adListener != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						eventHandler.post(new Runnable() {
							@Override
							public void run() {
								if (adData != null) {
									adListener.onAdEvent(obj, adData.getId(), type, status, jsonDataString);
								} else {
									adListener.onAdEvent(obj, "mezzoInter", type, status, jsonDataString);
								}
							}
						});
					}
				}).start();
			} else {
				MzLog.d("MZWebview : adListener미적용");
				MzLog.devLog("AdManPage  adListener미적용");
			}
		} else {
			MzLog.d("MZWebview : eventHandler is null");
			MzLog.devLog("AdManPage  eventHandler is null");
		}
	}

	/**
	 * The fifth argument reaches the caller in the listener's last slot.
	 */
	private void mAdErrorCode(final Object obj, final AdData adData, final String type, final String status, final String failingUrl){
		MzLog.d("mAdErrorCode type "+ type+" status "+status+ " failingUrl "+failingUrl);
		if(eventHandler != null) {
			if (adListener != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						eventHandler.post(new Runnable() {
							@Override
							public void run() {
								if (adData != null) {
									adListener.onAdErrorCode(obj, adData.getId(), type, status, failingUrl);
								} else {
									adListener.onAdErrorCode(obj, "mezzoInter", type, status, failingUrl);
								}
							}
						});
					}
				}).start();
			} else {
				MzLog.d("MZWebview : adListener미적용");
				MzLog.devLog("AdManPage  adListener미적용");
			}
		} else {
			MzLog.d("MZWebview : eventHandler is null");
			MzLog.devLog("AdManPage  eventHandler is null");
		}
	}

	
	/**
	 * Non-null exactly while registered; registerScreenOff and unRegisterScreenOff keep that true.
	 */
	private BroadcastReceiver screenOffReceiver = null;

	/**
	 * Registered once; a screen turning off is reported as "device_screen_off" with status 4000.
	 */
	private void registerScreenOff(){
		// Repeated requests reuse the existing registration instead of adding a second receiver.
		if(screenOffReceiver == null) {
			screenOffReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					// Reports screen-off through the current adData, as a fail code.
					mAdFailCode(AdManPage.this, adData, AdResponseCode.Type.DEVICE_SCREEN_OFF, AdResponseCode.Status.DEVICE_SCREEN_OFF, "");
				}
			};
			context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		}
	}
	
	private void unRegisterScreenOff(){
		if(screenOffReceiver != null) {
			try {
				// A failed unregister is only logged, and the field is cleared anyway so the next
				// request registers afresh.
				context.unregisterReceiver(screenOffReceiver);
			} catch (Exception e) {
				MzLog.e("AdManPage.unRegisterScreenOff : "+Log.getStackTraceString(e));
			}
			screenOffReceiver = null;
		}
	}
}
