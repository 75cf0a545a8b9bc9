/*
 * Keeps a stored list of package-targeted ad groups up to date and fetches it again after a set
 * period. After init supplies the context and ad data, pkgData parses the stored JSON into data on
 * a worker thread. schedule then uses the stored last-request time to either call request now on
 * the main thread or arm a one-shot timer for the time left. request fetches the list, checks each
 * ad's install-based target and filter lists with selectPkgTarget and isInstalled, stores the
 * passing group numbers per section and arms the timer again, so request and setTimer form a loop
 * that cancel stops. The fields data, isRunning and isSchedule are shared by the caller, worker
 * threads, the timer thread and the main thread.
 */
package com.ellevio.common.api.schedule;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdPackageSharedManager;
import com.ellevio.common.api.ApiManager;
import com.ellevio.common.network.Nt;
import com.ellevio.common.network.data.DataAD;
import com.ellevio.common.network.data.DataNTPkgAgList;
import com.ellevio.common.network.data.DataSection;
import com.ellevio.common.network.parser.ParserPkgAgList;
import com.ellevio.common.network.request.OnConnectionListener;
import com.ellevio.common.network.request.RequestNTCommon;
import com.ellevio.common.network.request.RequestPkgAgList;
import com.ellevio.man.data.AdData;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleRequestPackage{

    /**
     * Values of a DataAD's targeting fields; selectPkgTarget uses them to choose include or exclude
     * logic.
     */
    public static final class Style {
        public static final String Target = "1";
        public static final String Detarget = "0";
    }

    /**
     * Values of pkg_target and pkg_filter on a DataAD; only USED turns the matching install check
     * on, and any other value lets the ad pass that check.
     */
    public static final class UsedType {
        public static final String USED = "1";
        public static final String NOT_USED = "0";
    }

    /**
     * Number of API calls since schedule last reset it to zero; it is only logged.
     */
    private int count = 0;

    /**
     * Parsed package list, filled by pkgData from storage or by a successful request; schedule
     * treats null as never requested and calls at once.
     */
    public DataNTPkgAgList data;

    private Nt nt;
    /**
     * Bound to the main looper, so requests started from worker and timer threads run on the main
     * thread.
     */
    private Handler handler = null;
    private Context c = null;

    private AdData adData = null;

    /**
     * Set while a loop is active, so a second schedule call with scheduling on does not start
     * another; cancel clears it and setTimer sets it again.
     */
    private boolean isRunning = false;
    private boolean isStop = false;

    private Timer mTimer = null;
    private TimerTask mTask = null;

    /**
     * When false, setTimer arms nothing, so a request runs once with no follow-up.
     */
    private boolean isSchedule = true;

    public ScheduleRequestPackage() {
        handler = new Handler(Looper.getMainLooper());
    }

    public interface OnScheduleListener{
        void OnSchedule();
    }

    /**
     * Must run before pkgData, schedule or request, since all of them read c and adData for
     * storage and the API.
     */
    public void init(Context c, AdData data){
        this.c = c;
        this.adData = data;
    }

    /**
     * Reads the stored package JSON off the calling thread and parses it into data; an empty
     * stored value leaves data unchanged, and a parse failure is only logged.
     */
    public void pkgData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!"".equals(AdPackageSharedManager.getPkg(c, adData))) {
                        ParserPkgAgList parser = new ParserPkgAgList();
                        parser.stringToJsonParser(AdPackageSharedManager.getPkg(c, adData));
                        data = (DataNTPkgAgList) parser.getResult();
                    }
                }catch (Exception e){
                    MzLog.e("pkgData : "+ Log.getStackTraceString(e));
                }
            }
        }).start();

    }

    /**
     * Starts the refresh loop. With isSchedule false, isRunning is cleared first, so the check
     * below passes and one pass runs even while a loop is active.
     */
    public void schedule(boolean isSchedule, final OnScheduleListener onScheduleListener){
        this.isSchedule = isSchedule;

        if(isSchedule){
            MzLog.d("# use isSchedule  ");
        } else {
            MzLog.d("# don't use isSchedule  ");
            isRunning = false;
        }

        if (!isRunning) {
            isRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    count = 0;
                    isRunning = true;
                    if(data != null){
                        long beforeRequestTime = AdPackageSharedManager.getPkgRequestTime(c, adData);
                        long currentTime = Calendar.getInstance().getTimeInMillis();

                        // Example: with PKG_TARGET_PERIOD 1, confPeriod is 60,000 ms; if the last
                        // request was 45,000 ms ago, gap is -15,000, so no call is made and the
                        // timer is set for the 15,000 ms left.
                        long confGap = currentTime - beforeRequestTime;
                        long confPeriod = Data.PKG_TARGET_PERIOD*60*1000;

                        long gap = confGap - confPeriod;

                        MzLog.d("\n");
                        MzLog.d("####################Package###############################");
                        MzLog.d("# Package schedule Calendar.getInstance().getTimeInMillis() : "+Calendar.getInstance().getTimeInMillis());
                        MzLog.d("# Package schedule System.currentTimeMillis() : "+System.currentTimeMillis());

                        MzLog.d("# Package schedule beforeRequestTime : "+beforeRequestTime);
                        MzLog.d("# Package schedule currentTime : "+currentTime);
                        MzLog.d("# Package schedule confGap : "+confGap);
                        // Only the minutes part within an hour is logged, because the value is
                        // taken modulo 60.
                        MzLog.d("# Package schedule confGap(min) : "+((confGap / (1000 * 60)) % 60));
                        MzLog.d("# Package schedule confPeriod : "+confPeriod);
                        MzLog.d("# Package schedule gap"+gap);
                        MzLog.d("##########################################################");
                        MzLog.d("\n");

                        // A gap of zero or more means a full period has passed since the stored
                        // request time, so the request goes out now.
                        if(gap >= 0){
                            MzLog.d("Package : 시간이 지났으므로 우선 호출");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    request(onScheduleListener);
                                }
                            });
                        } else {
                            long remainingTime = confPeriod-confGap;
                            MzLog.d("Package : 호출 없이 다음 시간차이로 예약 : "+remainingTime);
                            MzLog.d("# Package schedule gap(min) : "+((remainingTime / (1000 * 60)) % 60));
                            // With scheduling off, setTimer arms nothing, so this branch makes no
                            // request at all.
                            setTimer(remainingTime, onScheduleListener);
                        }
                    } else {
                        // With no parsed data there is nothing cached to wait on, so the request
                        // is made at once.
                        MzLog.d("Package : 호출 된 이력이 없어 바로 호출");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                request(onScheduleListener);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Stops any pending timed request and marks the loop as not running, so a later schedule call
     * can start a new one; with no timer set it only clears the flag.
     */
    public void cancel(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
        }

        if(mTask != null){
            mTask.cancel();
        }
        isRunning = false;
        mTimer = null;
        mTask = null;
        MzLog.d("Package cancel");
    }

    /**
     * Performs one fetch of the package list and arms the next one; the thread below only logs
     * timings and does not affect the request.
     */
    public void request(final OnScheduleListener onScheduleListener){
        final long pkgPeriod = Data.PKG_TARGET_PERIOD*1000*60;

        new Thread(new Runnable() {
            @Override
            public void run() {
                long beforeRequestTime = AdPackageSharedManager.getPkgRequestTime(c, adData);
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long confGap = currentTime - beforeRequestTime;

                MzLog.d("\n");
                MzLog.d("####################Package###############################");
                MzLog.d("# Package request Calendar.getInstance().getTimeInMillis() : "+Calendar.getInstance().getTimeInMillis());
                MzLog.d("# Package request System.currentTimeMillis() : "+System.currentTimeMillis());

                MzLog.d("# Package request beforeRequestTime : "+beforeRequestTime);
                MzLog.d("# Package request currentTime : "+currentTime);
                MzLog.d("# Package request confGap : "+confGap);
                MzLog.d("# Package request confGap(min) : "+((confGap / (1000 * 60)) % 60));
                MzLog.d("##########################################################");
                MzLog.d("\n");
            }
        }).start();

        // When package targeting is off, no network call is made and only the next timed check is
        // armed.
        if(Data.PKG_TARGET_USE) {
            count++;
            MzLog.d("call Package api");
            ApiManager mApiManager = new ApiManager(c, adData);

            Message message = new Message();
            message.obj = adData;
            try {
                RequestPkgAgList request = new RequestPkgAgList(c, mApiManager.packageList(MzConfig.adid, true), message, adData);
                request.setConnectionListener(new OnConnectionListener() {
                    @Override
                    public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon request, Message message) {
                        // Each branch ends by arming the next request one period later, so the
                        // loop goes on after failures too; the branches differ only in which
                        // stored data they clear.
                        if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                            data = (DataNTPkgAgList) request.getResult();

                            int size = data.getListSection().size();
                            for (int i = 0; i < size; i++) {
                                DataSection section = (DataSection) data.getListSection().get(i);
                                String sectionNo = section.getSection_no();
                                String groupNo = "";

                                int sectionSize = section.getListAD().size();


                                for (int sub = 0; sub < sectionSize; sub++) {
                                    DataAD dataAd = (DataAD) section.getListAD().get(sub);

                                    // An ad passes when every enabled check passes; a check that
                                    // is not enabled counts as passed.
                                    boolean resultTarget = true;
                                    if (UsedType.USED.equals(dataAd.getPkg_target())) {
                                        resultTarget = selectPkgTarget(context, Style.Target, dataAd.getPkg_target_list(), dataAd.isAnd_yn());
                                    }

                                    boolean resultDetarget = true;
                                    if (UsedType.USED.equals(dataAd.getPkg_filter())) {
                                        resultDetarget = selectPkgTarget(context, Style.Detarget, dataAd.getPkg_filter_list(), dataAd.isAnd_yn());
                                    }

                                    // Each passing group number gets a trailing $, so groups 12
                                    // and 15 give 12$15$.
                                    if (resultTarget && resultDetarget) {
                                        groupNo = groupNo + dataAd.getAd_group_no() + "$";
                                    }

                                    MzLog.d("appTarget : " + groupNo);
                                }

                                groupNo = groupNo.trim();
                                // A length above one means at least one group and its $, and the
                                // last $ is dropped to store 12$15. With no passing ad, groupNo is
                                // empty, its length minus one is -1, and the section's entry is
                                // removed instead.
                                if (groupNo.length()-1 > 0) {
                                    AdPackageSharedManager.setGroupNo(c, adData, sectionNo, groupNo.substring(0, groupNo.length()-1), Calendar.getInstance().getTimeInMillis());
                                } else {
                                    AdPackageSharedManager.removeGroupNo(c, adData, sectionNo, groupNo, Calendar.getInstance().getTimeInMillis());
                                }
                            }

                            // The raw JSON and the time are stored so pkgData can rebuild data and
                            // schedule can measure the time since this request.
                            AdPackageSharedManager.setPkg(c, adData, data.getJson(), Calendar.getInstance().getTimeInMillis());
                            MzLog.d("Package api NETWORK_SUCCESS");

                            setTimer(pkgPeriod, onScheduleListener);
                        } else if (connection == RequestNTCommon.CONNECTION.NETWORK_DATA_NULL) {
                            AdPackageSharedManager.removePkg(c, adData, Calendar.getInstance().getTimeInMillis());
                            MzLog.d("Package api NETWORK_DATA_NULL");

                            setTimer(pkgPeriod, onScheduleListener);
                        } else if(connection == RequestNTCommon.CONNECTION.TIMEOUT){
                            MzLog.d("Package api NETWORK_DATA_NULL");
                            setTimer(pkgPeriod, onScheduleListener);
                        } else {
                            // Any other outcome clears all stored package data.
                            AdPackageSharedManager.removeAll(c);
                            MzLog.d("Package api " + connection);
                            setTimer(pkgPeriod, onScheduleListener);
                        }
                        // The listener is told of every answered request, after the stored data
                        // and the timer have been updated.
                        if(onScheduleListener != null) {
                            onScheduleListener.OnSchedule();
                        }
                    }

                    @Override
                    public void onInternetNotSupport(Context context, RequestNTCommon request, Message message) {
                        AdPackageSharedManager.removeAll(c);
                        MzLog.d("onInternetNotSupport ");

                        setTimer(pkgPeriod, onScheduleListener);
                        if(onScheduleListener != null) {
                            onScheduleListener.OnSchedule();
                        }
                    }
                });

                // new Handler() binds to the current thread's looper; requests started by schedule
                // or the timer arrive through the main-thread handler, so this is the main looper
                // in those cases.
                nt = new Nt(c, new Handler(), false, false);
                // Both callbacks are empty, so this request shows no progress UI.
                nt.setProgressbarListener(new Nt.OnProgressbarListener() {
                    @Override
                    public void show() {
                    }

                    @Override
                    public void hide() {
                    }

                });
                MzLog.e(">>>>>>>>>>>>>>>>package api go");
                nt.request(request);
            }catch (Exception e){
                MzLog.e("ScheduleRequestPackage 2request : "+Log.getStackTraceString(e));
            }
        } else {
            MzLog.d("don't call Package api ");
            // The listener is not passed on, so timed requests after this carry none and never
            // call OnSchedule.
            setTimer(pkgPeriod, null);
        }

        // These logs run as soon as the request is sent, before any answer arrives.
        MzLog.d("\n");
        MzLog.d("####################Package###############################");
        MzLog.d("# Package api CALL");
        MzLog.d("# Package call COUNT : "+count);
        MzLog.d("##########################################################");
        MzLog.d("\n");
    }


    /**
     * Replaces any pending timer with a one-shot timer that posts request to the main thread after
     * period milliseconds; when isSchedule is false nothing is armed.
     */
    private void setTimer(long period, final OnScheduleListener onScheduleListener){
        if(isSchedule) {
            cancel();
            // cancel() clears isRunning, but the schedule goes on with the new timer.
            isRunning = true;
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the request is handed back to
                    // the main thread through handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request(onScheduleListener);
                        }
                    });
                }
            };
            mTimer.schedule(mTask, period);
        }
    }

    /**
     * Checks a ^-separated package list against the device. In AND mode a target needs every
     * package installed, while a detarget passes as soon as one is missing. In OR mode a target
     * passes on the first installed package, while a detarget fails on it. Example for a^b with
     * only a installed: AND target false, AND detarget true, OR target true, OR detarget false.
     * Any target value other than Style.Target is handled as a detarget.
     */
    public boolean selectPkgTarget(Context c, String target, String appTarget, boolean isAnd) {
        String[] app = appTarget.split("\\^");
        MzLog.d("isAnd : "+isAnd);
        if(isAnd) {
            for (int i = 0; i < app.length; i++) {
                if (Style.Target.equals(target)) {
                    if (!isInstalled(c, app[i])) {
                        MzLog.d("Target and : " + app[i] + " don't have");
                        return false;
                    }
                } else {
                    if (!isInstalled(c, app[i])) {
                        MzLog.d("Detarget and : " + app[i] + " don't have");
                        return true;
                    }
                }
            }
            // Reached only when every package is installed: a target passes and a detarget fails.
            return Style.Target.equals(target);
        } else {
            for (int i = 0; i < app.length; i++) {
                if (Style.Target.equals(target)) {
                    if (isInstalled(c, app[i])) {
                        MzLog.d("Target or : " + app[i] + " have");
                        return true;
                    }
                } else {
                    if (isInstalled(c, app[i])) {
                        MzLog.d("Detarget or : " + app[i] + " have");
                        return false;
                    }
                }
            }
            // Reached only when no package is installed: a target fails and a detarget passes.
            return !Style.Target.equals(target);
        }
    }

    /**
     * Looks the package up with flags 0; any exception, such as an unknown name, is logged and
     * counted as not installed.
     */
    public boolean isInstalled(Context context, String packageName){
        PackageInfo pkgInfo = null;
        try{
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e){
            MzLog.e("ScheduleRequestPackage isInstalled : "+ Log.getStackTraceString(e));
        }
        if(pkgInfo != null){
            MzLog.d(" # device have "+ packageName);
            return true;
        } else {
            MzLog.d(" # device don't have "+packageName);
            return false;
        }
    }

    /**
     * Static settings shared by all instances. PKG_TARGET_USE gates the network call in request,
     * and PKG_TARGET_PERIOD is in minutes, so the default of 1 gives a 60,000 ms period.
     */
    public static class Data{
        public static boolean PKG_TARGET_USE = false;
        public static long PKG_TARGET_PERIOD = 1;
    }
}
