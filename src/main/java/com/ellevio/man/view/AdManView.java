/*
 * Hosts a web-based ad inside a RelativeLayout and drives it from configuration to display to
 * teardown. A caller supplies ad settings and a listener through setData, then calls request.
 * request checks the context, app foreground state, device settings and network, and asks
 * AdSharedManager whether an ad call is allowed. It then creates the MZWebview on the main thread,
 * fetches the advertising id, starts the two schedule objects and hands the built request
 * parameters to the web view. Failures and events reach the listener through mAdFailCode and
 * mAdEvent, which post to a main-looper handler, and destroy releases every tracker, receiver,
 * schedule and the web view.
 */
package com.ellevio.man.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ellevio.common.MZDisplayUtil;
import com.ellevio.common.MZUtils;
import com.ellevio.common.MraidScrollcheck;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.Viewability;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.common.api.ApiManager;
import com.ellevio.common.api.Position;
import com.ellevio.common.api.schedule.ScheduleRequestInitInfo;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.AdConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.AdResponseCode;
import com.ellevio.man.adid.AdidClient;
import com.ellevio.man.adid.AdidListener;
import com.ellevio.man.adid.GetAdidTask;
import com.ellevio.man.data.AdData;

/**
 * Each instance serves one ad slot; setData must run before request, and addBannerView places the
 * view into a parent.
 */
public class AdManView extends RelativeLayout {

    /**
     * Set only by the runnable posted in createWebView and cleared in destroy; every use checks it
     * for null because creation happens later, on the main thread.
     */
    private MZWebview mzWebview = null;
    private AdListener adListener;

    /**
     * Holds the constructor's context; when the constructor gets null it stays null, and setData
     * and request stop early.
     */
    private Context c = null;
    private AdData adData;
    private ApiManager apiManager = null;

    /**
     * Both schedule objects are replaced on each allowed ad call after the previous ones are
     * cancelled, and are cancelled again in destroy.
     */
    private ScheduleRequestInitInfo scheduleRequestInitInfo;
    private ScheduleRequestPackage scheduleRequestPackage;

    /**
     * Exists only when adData's location flag is "1"; its GPS use is stopped before it is replaced
     * and on destroy.
     */
    private Position position;

    /**
     * Passed to both schedule calls; request sets it to false in each branch.
     */
    private boolean isSchedule = false;
    /**
     * Lets addBannerView attach the view only once; destroy resets it.
     */
    private boolean isBannerInit = false;

    public boolean isUnload = false;

    public AdManView(Context context) {
        this(context, null);
    }

    public AdManView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdManView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);

        if (c != null) this.c = c;
        else Log.e(MzLog.TAG, "AdManView Context is null");

        // Background checking starts enabled; callers can pass "0" to isUsedBackgroundCheck, which
        // takes effect only for interstitial, ending and movie modes.
        isUsedBackgroundCheck = "1";

        // Listener callbacks from mAdFailCode and mAdEvent, and the web view creation in
        // createWebView, go through this handler, so they run on the main thread whatever thread
        // triggers them.
        eventHandler = new Handler(Looper.getMainLooper());
    }

    private static WebView tempWebview;
    /**
     * Starts a thread whose only work is to post onto the main looper, so the WebView constructor
     * itself runs on the main thread, as Android requires for WebView; the result is kept in a
     * static field shared by all instances.
     */
    public static void init(final Context context, Handler handler){
        MzLog.d("webview");
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tempWebview = new WebView(context);
                    }
                });
            }
        }).start();
    }

    /**
     * The data and listener are stored first, so they are kept even when the context is null and
     * the method returns early.
     */
    public void setData(AdData adData, AdListener adListener) {
        try {
            this.adData = adData;
            this.adListener = adListener;

            if (c == null) {
                Log.e(MzLog.TAG, "Context is null");
                return;
            }

            // Sizing runs only for interstitials not placed in a layout ("0"); every other case
            // keeps whatever area adData already carries.
            if ("0".equals(adData.getIsInLayout())) {
                int ad_width;
                int ad_height;
                float de_width = MZDisplayUtil.getScreenWidthInDPs(c);
                float de_height = MZDisplayUtil.getScreenHeightInDPs(c);

                MzLog.d(adData.toString());
                MzLog.d("device width : " + de_width);
                MzLog.d("device height : " + de_height);

                if(AdConfig.API_INTER.equals(adData.getApiMode())){

                    MzLog.d("전면광고는 내부적으로 다시 계산한다. ");

                    // Interstitial area keeps a 1:1.5 width-to-height ratio
                    if("1".equals(adData.isPopup())){

                        // Popup case: width comes from MZUtils.nearSize with base 160 and the
                        // device width, and height is 1.5 times that, so a result of 320 gives a
                        // 320 by 480 area; when that height exceeds the screen, height is rebuilt
                        // from base 240 and the screen height, and width becomes height / 1.5.
                        int nearDeviceWidth = MZUtils.nearSize(160, de_width);

                        ad_width = nearDeviceWidth;
                        ad_height = (int)(nearDeviceWidth * 1.5);

                        if( ad_height > de_height ){
                            int nearDeviceheight = MZUtils.nearSize(240, de_height);

                            ad_height = nearDeviceheight;
                            ad_width = (int)((double)nearDeviceheight / 1.5);
                        }

                    }else{

                        // Full-screen case: on a 360 by 640 dp screen the ratio is about 1.78, so
                        // width stays 360 and height 640; on a 640 by 360 landscape screen the
                        // ratio is 0.5625, so width becomes 360 / 1.5 = 240 and height 360.
                        if((de_height / de_width) < 1.5) ad_width = (int)(de_height / 1.5);
                        else ad_width = (int)de_width;

                        ad_height = (int)de_height;
                    }


                    MzLog.d("inter width : " + ad_width);
                    MzLog.d("inter height : " + ad_height);

                    // Written back into the same adData object that ApiManager receives below, so
                    // the manager is built after the area is set.
                    adData.setAdAreaWidth(ad_width);
                    adData.setAdAreaHeight(ad_height);
                }
            }


            MzLog.d(adData.toString());

            // ApiManager is created only here; requestAD and sendWebParam use it, which is why
            // setData must precede request.
            apiManager = new ApiManager(c, adData);


        } catch (Exception e) {
            // Any exception is only logged; if it is thrown before the ApiManager line, apiManager
            // keeps its earlier value.
            MzLog.e("adSharedManager.checkAdCall : " + Log.getStackTraceString(e));
        }
    }

    /**
     * "1" turns on the foreground check done through MZUtils.isAppIsInBackground; the setter below
     * accepts any string.
     */
    private String isUsedBackgroundCheck = "1";

    public void isUsedBackgroundCheck(String isUsed) {
        isUsedBackgroundCheck = isUsed;
    }

    /**
     * Every failure path ends in mAdFailCode with its own type and status, while the success path
     * continues asynchronously through checkAdCall, the advertising id task and requestAD.
     */
    public void request(Handler handler) {
        MzLog.e("AdManView request");

        // Resets the MRAID visibility state so the first visible or hidden report for the new ad
        // is forwarded to the web view.
        mraidViewable = -1;

        try {
            if (c != null) {
                if (adData != null) {

                    String mIsUsedBackgroundCheck = "1";

                    // Banner mode always uses the background check and only logs when "0" was
                    // asked; interstitial, ending and movie modes use the setter's value; any
                    // other mode keeps "1".
                    if (AdConfig.API_BANNER.equals(adData.getApiMode())) {

                        mIsUsedBackgroundCheck = "1";
                        if ("0".equals(isUsedBackgroundCheck)) {
                            Log.v(MzLog.TAG, "API_BANNER cannot disable background check.");
                        }
                    }else if(AdConfig.API_INTER.equals(adData.getApiMode())){

                        mIsUsedBackgroundCheck = isUsedBackgroundCheck;

                    }else if(AdConfig.API_ENDING.equals(adData.getApiMode())){

                        mIsUsedBackgroundCheck = isUsedBackgroundCheck;

                    }else if(AdConfig.API_MOVIE.equals(adData.getApiMode())){

                        mIsUsedBackgroundCheck = isUsedBackgroundCheck;

                    }

                    if (adData != null) {
                        // Version logging here, and the screen-off receiver below, are skipped
                        // only for interstitials not placed in a layout.
                        if (!AdConfig.API_INTER.equals(adData.getApiMode())){
                            AdConfig.showVersion(c, "AdManView call request", adData, mIsUsedBackgroundCheck);
                        }else if(AdConfig.API_INTER.equals(adData.getApiMode()) && "1".equals(adData.getIsInLayout())){
                            AdConfig.showVersion(c, "AdManView call request", adData, mIsUsedBackgroundCheck);
                        }
                    }

                    PowerManager powerManager = (PowerManager) c.getSystemService(Context.POWER_SERVICE);

                    // A background result skips the rest and reports APP_LIFECYCLE_BACK instead of
                    // loading an ad.
                    boolean isBackground = MZUtils.isAppIsInBackground(c, mIsUsedBackgroundCheck);


                    MzLog.e("AdManView 화면 켜짐상태");

                    if (!isBackground) {
                        MzLog.e("AdManView app foreground");

                        // When adData.passCheck returns false the request stops with
                        // DEVICE_SETTING_ERROR.
                        if (adData.passCheck()) {

                            if (AdConfig.API_BANNER.equals(adData.getApiMode())) {

                                isSchedule = false;
                            } else {
                                isSchedule = false;
                            }
                            if (!AdConfig.API_INTER.equals(adData.getApiMode())){
                                // registerScreenOff skips when a receiver already exists, so
                                // repeated requests register it at most once.
                                registerScreenOff();
                            }else if(AdConfig.API_INTER.equals(adData.getApiMode()) && "1".equals(adData.getIsInLayout())){
                                registerScreenOff();
                            }


                            MzLog.d("isonline : " + MZUtils.isOnline(c));

                            // An offline device gets DEVICE_NETWORK_ERROR without any call to
                            // AdSharedManager.
                            if (MZUtils.isOnline(c)) {
                                try {
                                    AdSharedManager adSharedManager = new AdSharedManager();
                                    // The no-argument Handler constructor binds to the calling
                                    // thread's looper, so request must be called from a thread
                                    // that has one, normally the main thread.
                                    adSharedManager.checkAdCall(c, adData, new Handler() {

                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);

                                            // Only what == 1 counts as permission to load; any
                                            // other value is reported as DEVICE_AD_INTERVAL.
                                            boolean isSuccess = msg.what == 1;

                                            MzLog.d("isSuccess :::::::::::::::    " + msg.what);

                                            if (isSuccess) {
                                                // Creation is posted to the main looper, so
                                                // mzWebview is set when that runnable runs, not when
                                                // this call returns.
                                                createWebView();

                                                // The id callback carries the flow on; a null info
                                                // leaves MzConfig.adid at its previous value, which
                                                // is static and so shared by every instance.
                                                GetAdidTask task = new GetAdidTask(c, new AdidListener() {
                                                    @Override
                                                    public void onAdid(AdidClient.AdInfo info) {

                                                        if (info != null) {
                                                            MzConfig.adid = info.getId();
                                                        }

                                                        // Earlier schedules and GPS use are stopped before
                                                        // new ones are made, so repeated requests do not
                                                        // leave old timers or location updates running.
                                                        if (scheduleRequestInitInfo != null) scheduleRequestInitInfo.cancel();
                                                        if (scheduleRequestPackage != null) scheduleRequestPackage.cancel();
                                                        if (position != null) position.stopUsingGPS();

                                                        if ("1".equals(adData.isLocation())) {
                                                            position = new Position();
                                                        }

                                                        // Each schedule object is initialised and its data
                                                        // loaded before schedule is called on it.
                                                        scheduleRequestInitInfo = new ScheduleRequestInitInfo();
                                                        scheduleRequestPackage = new ScheduleRequestPackage();

                                                        scheduleRequestInitInfo.init(c, adData);
                                                        scheduleRequestInitInfo.initInfoData();

                                                        scheduleRequestPackage.init(c, adData);
                                                        scheduleRequestPackage.pkgData();

                                                        // The static PKG_TARGET_USE flag changes only when
                                                        // the config holds a non-empty value: "1" sets true
                                                        // and anything else false, while null or empty keeps
                                                        // the previous value, which other instances also
                                                        // see.
                                                        if (scheduleRequestInitInfo.data != null) {
                                                            MzLog.d("Conf isn't null, request banner");
                                                            if (scheduleRequestInitInfo.data.getPkg_target_use() != null && !"".equals(scheduleRequestInitInfo.data.getPkg_target_use())) {
                                                                if ("1".equals(scheduleRequestInitInfo.data.getPkg_target_use())) {
                                                                    ScheduleRequestPackage.Data.PKG_TARGET_USE = true;
                                                                } else {
                                                                    ScheduleRequestPackage.Data.PKG_TARGET_USE = false;
                                                                }
                                                            }

                                                        }

                                                        scheduleRequestInitInfo.schedule(isSchedule, new ScheduleRequestInitInfo.OnScheduleListener() {
                                                            @Override
                                                            public void OnSchedule() {
                                                                MzLog.d("Conf schedule OnSchedule" + ScheduleRequestPackage.Data.PKG_TARGET_USE);
                                                            }
                                                        });

                                                        // Each time the package schedule fires, sendWebParam
                                                        // rebuilds the parameters and pushes them into the
                                                        // current web view.
                                                        scheduleRequestPackage.schedule(isSchedule, new ScheduleRequestPackage.OnScheduleListener() {
                                                            @Override
                                                            public void OnSchedule() {
                                                                MzLog.d("Package schedule OnSchedule");
                                                                sendWebParam();
                                                            }
                                                        });

                                                        // If the posted creation has not produced a web view
                                                        // by the time the id arrives, the request ends with
                                                        // an ERROR failure instead of loading.
                                                        if (mzWebview != null) {
                                                            requestAD();

                                                        } else {
                                                            mAdFailCode(AdManView.this, adData, AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR, "webview is null");
                                                            MzLog.e("adSharedManager.checkAdCall : webview is null");
                                                        }
                                                    }
                                                });
                                                task.request();

                                            } else {
                                                mAdFailCode(AdManView.this, adData, AdResponseCode.Type.DEVICE_AD_INTERVAL, AdResponseCode.Status.DEVICE_AD_INTERVAL, "");
                                            }

                                        }
                                    });
                                } catch (Exception e) {

                                    // Catches only exceptions thrown while calling checkAdCall;
                                    // exceptions inside the later callbacks do not reach this
                                    // block.
                                    this.mAdFailCode(this, adData, AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
                                    MzLog.e("adSharedManager.checkAdCall : " + Log.getStackTraceString(e));

                                }
                            } else {

                                mAdFailCode(this, adData, AdResponseCode.Type.DEVICE_NETWORK_ERROR, AdResponseCode.Status.DEVICE_NETWORK_ERROR, "");
                            }

                        } else {

                            mAdFailCode(this, adData, AdResponseCode.Type.DEVICE_SETTING_ERROR, AdResponseCode.Status.DEVICE_SETTING_ERROR, "");
                        }
                    } else {
                        MzLog.d("AdManView app background");
                        mAdFailCode(this, adData, AdResponseCode.Type.APP_LIFECYCLE_BACK, AdResponseCode.Status.APP_LIFECYCLE_BACK, "");
                    }

                } else {
                    // With no adData the failure carries null, so mAdFailCode reports it under its
                    // fixed fallback id.
                    this.mAdFailCode(this, null, AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR, "adData is null");
                }
            } else {
                this.mAdFailCode(this, adData, AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR, "Context is null");
            }


        } catch(Exception e){
            // Any other exception in the checks above is reported as ERROR with its stack trace as
            // the data string.
            this.mAdFailCode(this, adData, AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
            MzLog.e("adSharedManager.checkAdCall : " + Log.getStackTraceString(e));
        }
    }

    /**
     * The field initializer runs before the constructor body, which then replaces null with the
     * main-looper handler.
     */
    private Handler eventHandler = null;
    /**
     * Logs, then starts a worker thread that only posts back to eventHandler, so onAdFailCode runs
     * on the main thread after the current call returns; a null adData sends a fixed fallback id,
     * and a missing listener or handler means only log lines are written.
     */
    private void mAdFailCode(final Object obj, final AdData adData,  final String type,final String status,final String jsonDataString) {
        MzLog.w("AdManView mAdFailCode : type " + type);
        MzLog.w("AdManView mAdFailCode : status " + status);
        MzLog.w("AdManView mAdFailCode : jsonDataString " + jsonDataString);

        if (eventHandler != null) {
            if (adListener != null) {
                Thread workerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(adData != null) adListener.onAdFailCode(obj, adData.getId(), type, status, jsonDataString);
                                else adListener.onAdFailCode(obj, "mezzobanner", type, status, jsonDataString);
                            }
                        });

                    }
                });
                workerThread.start();
            } else { MzLog.w("AdManView : adListener미적용");  MzLog.devLog("AdManView : adListener미적용"); }
        } else { MzLog.w("AdManView : eventHandler is null");  MzLog.devLog("AdManView : eventHandler is null"); }

    }

    /**
     * Mirrors mAdFailCode with the same threading and fallback id, but calls onAdEvent on the
     * listener.
     */
    private void mAdEvent(final Object obj, final AdData adData, final String type,final String status,final String jsonDataString){
        MzLog.d("onAdEvent type " +type + " status " + status + " jsonDataString " +jsonDataString);

        if(eventHandler != null) {
            if (adListener != null) {
                Thread workerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(adData != null) adListener.onAdEvent(obj, adData.getId(),type, status, jsonDataString);
                                else adListener.onAdEvent(obj, "mezzobanner",type, status, jsonDataString);
                            }
                        });
                    }
                });
                workerThread.start();
            } else {
                MzLog.d("AdManView : adListener미적용");
                MzLog.devLog("AdManView  adListener미적용");
            }
        } else {
            MzLog.d("AdManView : eventHandler is null");
            MzLog.devLog("AdManView  eventHandler is null");
        }

    }

    /**
     * The last built request strings; rebuilt in requestAD and in each sendWebParam call.
     */
    private String param = "";
    private String sspParam = "";

    /**
     * Needs apiManager from setData and a non-null mzWebview; any exception is only logged, so no
     * failure code reaches the listener from here.
     */
    private void requestAD(){
        try {
            // position was created in the id callback under the same "1" flag, just before this
            // runs; the permission callback forwards to the listener's onPermissionSetting with
            // this view and the ad id.
            if ("1".equals(adData.isLocation())) {
                position.request(c, new Position.LocationChange() {
                    @Override
                    public void onPermissionSetting() {
                        MzLog.devLog("AdManView onPermissionSetting");
                        adListener.onPermissionSetting(AdManView.this, adData.getId());
                    }
                });
            }

            // Two parameter sets are built from the same advertising id, one for the base API and
            // one for SSP, and both are passed to the web view together.
            param = apiManager.banner(MzConfig.adid, AdConfig.API_BASE, true);
            sspParam = apiManager.banner(MzConfig.adid, AdConfig.API_SSP, true);
            mzWebview.request(param, sspParam, adData, MzConfig.adid, eventHandler);

        }catch (Exception e){
            MzLog.e("AdManview requestAD: " +Log.getStackTraceString(e));
        }
    }

    /**
     * Detaches the view from any current parent first, because Android rejects adding a view that
     * already has one; after that it attaches only once until destroy resets isBannerInit.
     */
    public void addBannerView(ViewGroup viewGroup) {
        if (!isBannerInit) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }

            MzLog.devLog("AdManView addBannerView call");
            MzLog.d("AdManView addBannerView call");
            viewGroup.addView(this);
            isBannerInit = true;
        }
    }


    /**
     * Runs on the main thread through eventHandler and adds the web view area as a child of this
     * layout; a construction or setup error is reported to the listener as an ERROR failure.
     */
    private void createWebView() {

        MzLog.d("createWebView");

        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mzWebview = new MZWebview(c, adData);
                    mzWebview.setting(AdManView.this, adListener);
                    addView(mzWebview.getWebviewArea());
                } catch (Exception e) {

                    mAdFailCode(AdManView.this, adData, AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
                    MzLog.e("createWebView : " + Log.getStackTraceString(e));
                }
            }
        });
    }


    /**
     * Acts only in banner mode with a live web view; in other modes the package schedule's calls
     * do nothing here.
     */
    public void sendWebParam() {
        if (AdConfig.API_BANNER.equals(adData.getApiMode()) && mzWebview!=null) {
            try {
                param = apiManager.banner(MzConfig.adid, AdConfig.API_BASE, true);
                sspParam = apiManager.banner(MzConfig.adid, AdConfig.API_SSP, true);
                mzWebview.setData(param, sspParam);
            } catch (Exception e) {
                MzLog.e("sendWebParam : " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Logs version details, then runs the same teardown used on detachment.
     */
    public void onDestroy()  {

        AdConfig.showVersion(c, "AdManView call onDestroy", adData, isUsedBackgroundCheck);

        destroy("onDestroy()");
    }


    /**
     * Each release step checks for null and the fields are cleared afterwards, so a second call,
     * as when onDestroy is followed by detachment, finds nothing left to release; adListener and
     * adData are kept, so events can still be sent.
     */
    public void destroy(String flag) {

        MzLog.devLog("AdManView destroy -> " + flag);
        MzLog.d("AdManView destroy -> " + flag);

        mraidViewable = -1;

        destroyViewability();
        destroyMraidScroll();
        unRegisterScreenOff();
        if(scheduleRequestInitInfo != null) scheduleRequestInitInfo.cancel();
        if(scheduleRequestPackage != null) scheduleRequestPackage.cancel();
        if(position != null) position.stopUsingGPS();
        // The web view is destroyed before removeAllViews drops it from the layout and the field
        // is cleared.
        if(mzWebview!=null) mzWebview.onDestroy();

        scheduleRequestInitInfo = null;
        scheduleRequestPackage = null;
        position = null;
        // Resetting this lets addBannerView attach the view again later.
        isBannerInit = false;
        this.removeAllViews();

        mzWebview = null;
    }

    private Viewability viewability;
    private MraidScrollcheck mraidScrollcheck;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        MzLog.e("onWindowFocusChanged hasWindowFocus : " + hasWindowFocus);
        // Each tracker's old status is reset before it gets the new focus state and recomputes
        // visibility, so regaining focus can report visible again.
        if(viewability != null) {
            viewability.resetOldStatus();
            viewability.onWindowFocusChanged(hasWindowFocus);
            viewability.getViewPercentCheck();
        }

        if(mraidScrollcheck != null){
            mraidScrollcheck.resetStatus();
            mraidScrollcheck.onWindowFocusChanged(hasWindowFocus);
            mraidScrollcheck.getViewPercentCheck();
        }
    }

    public void onResume(){

        // Resumes the web view and runs both visibility checks again, so visibility is measured
        // afresh after resuming.
        if(mzWebview!=null) mzWebview.onResume();
        if(viewability != null){
            viewability.getViewPercentCheck();
        }
        if(mraidScrollcheck!=null){
            mraidScrollcheck.getViewPercentCheck();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        MzLog.devLog("banner : onDetachedFromWindow");
        MzLog.d("banner : onDetachedFromWindow");
        // Tears everything down first, then sends a "destroy" event; it still arrives because
        // destroy keeps adListener and adData.
        destroy("onDetachedFromWindow()");
        mAdEvent(this, adData, "destroy", "destroy","");
        super.onDetachedFromWindow();
    }

    public void onPause() {
        MzLog.devLog("AdManView onPause");
        MzLog.d("AdManView onPause");

        // Only the web view is paused; the trackers keep their state until onResume checks again.
        if(mzWebview!=null) mzWebview.onPause();
    }

    private boolean isMraid = false;


    /**
     * Replaces any previous Viewability tracker, and a time of 0 or less creates none; the MRAID
     * scroll tracker is set up afterwards in every case and only runs when isMraid is true.
     */
    public void checkViewability(int viewability_time, final boolean isMraid) {
        destroyViewability();
        MzLog.d("AdManView : va viewability_time : " + viewability_time);
        this.isMraid = isMraid;
        if(viewability_time > 0){
            viewability = new Viewability(c);
            viewability.setImpressionCheckTime(viewability_time);
            viewability.setViewAbleListener(new Viewability.ViewAbleListener() {
                @Override
                public void impression() {
                    MzLog.d("AdManView : va impression");
                    // The tracker is destroyed before the bridge call, so each checkViewability
                    // produces at most one impression call.
                    destroyViewability();
                    if(mzWebview != null){
                       mzWebview.bridgeViewabilityCall();
                    }
                }
                @Override
                public void visible(int percent) {
                    MzLog.d("AdManView : va visible");

                    if(mzWebview != null){
                        // Visible and hidden reports reach the web view only for MRAID ads and
                        // only on a change: repeated visible reports keep mraidViewable at 1 and
                        // call bridgeMraidSetViewable(true) once.
                        if(isMraid) {
                            if(mraidViewable != 1) {
                                mraidViewable = 1;
                                mzWebview.bridgeMraidSetViewable(true);
                            }
                        }
                    }else MzLog.e("viewability : visible mzWebview is null");
                }
                @Override
                public void hide() {
                    MzLog.d("AdManView : va hide");
                    if(mzWebview != null){
                        if(isMraid){
                            if(mraidViewable != 0){
                                mraidViewable = 0;
                                mzWebview.bridgeMraidSetViewable(false);
                            }
                        }
                    }else MzLog.e("viewability : hide mzWebview is null");
                }
            });
            reqeustViewability();
        }
        checkMraidScroll(isMraid);
    }

    /**
     * -1 means no state has been sent, 1 visible, 0 hidden; both trackers share it, so the web
     * view hears only real changes, whichever tracker reports them.
     */
    private int mraidViewable = -1;

    /**
     * Replaces any earlier scroll tracker; for MRAID ads it forwards visible and hidden changes
     * through the shared mraidViewable state, and for other ads it only logs.
     */
    public void checkMraidScroll(boolean isMraid) {
        destroyMraidScroll();
        if(isMraid){
            mraidScrollcheck = new MraidScrollcheck(c);
            mraidScrollcheck.setMraidScrollListener(new MraidScrollcheck.MraidScrollListener() {
                @Override
                public void visible(int percent) {
                    MzLog.d("AdManView : mraidScrollcheck visible");
                    if(mzWebview != null){
                        if(mraidViewable != 1) {
                            mraidViewable = 1;
                            mzWebview.bridgeMraidSetViewable(true);
                        }
                    }else MzLog.e("MraidScrollListener : visible mzWebview is null");
                }

                @Override
                public void hide() {
                    MzLog.d("AdManView : mraidScrollcheck hide");
                    if(mzWebview != null){
                        if(mraidViewable != 0){
                            mraidViewable = 0;
                            mzWebview.bridgeMraidSetViewable(false);
                        }
                    }else MzLog.e("MraidScrollListener : hide mzWebview is null");
                }

                @Override
                public void percent(int percent) {
                    if(mzWebview != null){
                        // Percent reports are not deduplicated; each one reaches
                        // bridgeExposureEvent.
                        mzWebview.bridgeExposureEvent(percent);
                    }else MzLog.e("MraidScrollListener : percent mzWebview is null");
                }
            });
            // Tracking is measured against this view.
            mraidScrollcheck.request(this);
        }else{
            MzLog.e("MraidScrollListener : isMraid is " + isMraid);
        }
    }

    /**
     * Starts the Viewability tracker on this view and asks the scroll tracker for an immediate
     * visibility check; either tracker may be absent.
     */
    public void reqeustViewability() {

        MzLog.d("AdManView : reqeustViewability");

        if(viewability != null){
            MzLog.d("AdManView : Viewability reqeustViewability");
            viewability.request(this);
        }

        if(mraidScrollcheck != null){
            mraidScrollcheck.visibleCheck();
        }
    }

    /**
     * Destroys and clears the tracker so later focus and resume hooks skip it.
     */
    public void destroyViewability() {
        MzLog.e("destroyViewability");
        if(viewability != null){
            viewability.destroy();
            viewability = null;
        }
    }

    /**
     * Destroys and clears the scroll tracker so later focus and resume hooks skip it.
     */
    public void destroyMraidScroll() {
        MzLog.e("destroyMraidScroll");
        if(mraidScrollcheck != null){
            mraidScrollcheck.destroy();
            mraidScrollcheck = null;
        }
    }

    /**
     * Non-null exactly while a receiver is registered with c.
     */
    private BroadcastReceiver screenOffReceiver = null;

    /**
     * Registered once, until destroy unregisters it; a screen turning off is reported as
     * "device_screen_off" with status 4000.
     */
    private void registerScreenOff() {
        if (screenOffReceiver == null) {
            screenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mAdFailCode(AdManView.this, adData, AdResponseCode.Type.DEVICE_SCREEN_OFF, AdResponseCode.Status.DEVICE_SCREEN_OFF, "");
                }
            };
            // Registered on c, so it has to be unregistered through the same context, which
            // unRegisterScreenOff does.
            c.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }



    /**
     * An unregister error is only logged and the field is cleared anyway, so the next
     * registerScreenOff creates and registers a fresh receiver.
     */
    private void unRegisterScreenOff() {
        if (screenOffReceiver != null) {
            try {
                c.unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
                MzLog.e("unRegisterScreenOff : " + Log.getStackTraceString(e));
            }
            screenOffReceiver = null;
        }
    }
}
