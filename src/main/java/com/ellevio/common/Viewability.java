/*
 * Tracks how much of one view is on screen and reports it to a ViewAbleListener as
 * visible(percent), hide() and, after the view stays at or above a threshold long enough,
 * impression(). request() stops any earlier tracking, stores the view and calls check(), which
 * attaches a scroll listener and runs visibleCheck(); that waits initCheckTime on checkHandler
 * before the first measurement, then measures straight away on each scroll. getViewPercentCheck()
 * computes the visible percent and calls the listener only when status or percent differs from the
 * last report held in oldStatus and oldPercent. At or above impressionCheckPercent it starts a
 * timer on impCheckHandler, and any later drop or hide cancels that timer.
 */
package com.ellevio.common;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Viewability {

	private Runnable checkRunnable;

	private Handler checkHandler;

	/**
	 * Total milliseconds the view must stay at or above the threshold before impression();
	 * impressionCheck subtracts whatever initCheckTime has already been waited.
	 */
	private long impressionCheckTime = 1000;

	/**
	 * Threshold in percent, compared with >=, so exactly 50 starts the impression timer.
	 */
	private long impressionCheckPercent = 50;

	/**
	 * Delay before the first measurement; impressionCheck sets it to 0, after which visibleCheck
	 * measures synchronously on each call.
	 */
	private long initCheckTime = 1000;

	private long viewLoadingTime = 0;

	private boolean isImpression = false;

	/**
	 * Together with oldStatus this forms the key of the last report, such as "visible_60"; an
	 * identical new measurement fires no callback.
	 */
	private int oldPercent = -1;

	/**
	 * Setting it back to "none" makes the next visible measurement differ from the stored key, so
	 * it is reported even if the percent is unchanged.
	 */
	private String oldStatus = "none";

	/**
	 * Set by check() and cleared by stop(); while false, getViewPercentCheck measures nothing and
	 * returns -1.
	 */
	private boolean isStart = false;

	public void resetOldStatus(){
		oldStatus = "none";
	}

	public void setViewLoadingTime(long viewLoadingTime) {
		this.viewLoadingTime = viewLoadingTime;
	}

	private View checkView = null;

	/**
	 * When false, the next measurement reports hide() whatever the view's geometry; check() sets
	 * it back to true.
	 */
	private boolean hasWindowFocus = true;

	private Context ctx = null;

	public ViewAbleListener getViewAbleListener() {
		return viewAbleListener;
	}

	public void setViewAbleListener(ViewAbleListener viewAbleListener) {
		this.viewAbleListener = viewAbleListener;
	}

	private ViewAbleListener viewAbleListener;

	public void setImpressionCheckTime(long impressionCheckTime) {
		this.impressionCheckTime = impressionCheckTime;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so construct this on a thread that has
	 * one; the impression timer runs there.
	 */
	public Viewability(Context context){

		MzLog.d("va init");

		this.ctx = context;

		stop();

		checkView = null;

		impCheckHandler = new Handler();

	}

	/**
	 * Ends measuring and cancels any pending impression; oldStatus is left as "hide".
	 */
	public void destroy(){
		MzLog.d("va destroy");
		stop();
		impressionDestroy();
	}

	public void request(View checkView){
		MzLog.d("va request");
		// The scroll listener comes off the previous view before a new one is taken.
		stop();
		this.checkView = checkView;
		check();
	}


 	/**
 	 * Only stores the flag; it takes effect at the next measurement from a scroll or a timer.
 	 */
 	public void onWindowFocusChanged(boolean mHasWindowFocus) {
		hasWindowFocus = mHasWindowFocus;

	}
	private Runnable impCheckRunnable;
	private Handler impCheckHandler;

	private String getCurrentTime() {
		SimpleDateFormat sdfCurrent = new SimpleDateFormat("yyyy_MM-dd-HH-mm-ss");
		return sdfCurrent.format(new Date());
	}

	/**
	 * oldStatus becomes "hide" even when no timer was pending, so the following visible
	 * measurement always differs from the stored key and is reported.
	 */
	private void impressionDestroy() {

		if (impCheckRunnable != null) {

			MzLog.e("va IMPRESSION DESTROY");
			impCheckHandler.removeCallbacks(impCheckRunnable);
			impCheckRunnable = null;
		}
		oldStatus = "hide";
	}

	/**
	 * Cancels the pending measurement and drops checkHandler, so a visibleCheck before the next
	 * check() posts nothing.
	 */
	private void stop(){
		MzLog.d("va stop");

		isStart = false;

		if (checkHandler != null) {
			checkHandler.removeCallbacks(checkRunnable);
		}
		checkRunnable = null;
		checkHandler = null;

		MzLog.e("checkView : " + this.checkView);
		if(checkView != null ){
			// Fetched again from the view because a stored observer can stop being alive, and
			// removing a listener from a dead observer throws IllegalStateException.
			viewTreeObserver = checkView.getViewTreeObserver();
			viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener);
			MzLog.d("va viewTreeObserver removeOnScrollChangedListener");
			onScrollChangedListener = null;
			viewTreeObserver = null;
		}

	}

	/**
	 * Expects checkView to be set, as request() does; stop() has cleared viewTreeObserver, so the
	 * branch below attaches a fresh scroll listener.
	 */
	private void check(){

		MzLog.d("va check");

		hasWindowFocus = true;

		stop();

		isStart = true;

		checkHandler = new Handler();

		visibleCheck();

		if (viewTreeObserver == null) {
			MzLog.d("va viewTreeObserver OnScrollChangedListener");
			viewTreeObserver = checkView.getViewTreeObserver();
			onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					visibleCheck();
				}
			};

			viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener);
		}

	}

	private ViewTreeObserver viewTreeObserver;
	private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

	/**
	 * Cancels any pending timer before posting, so each reported change at or above the threshold
	 * restarts the countdown, e.g. 60% then 70% a second later restarts it.
	 */
	private void impressionCheck() {

		impressionDestroy();

		if (impCheckRunnable == null) {
			impCheckRunnable = new Runnable() {

				@Override
				public void run() {
					MzLog.e("va ------> IMP TRY CURRENT TIME " + getCurrentTime());

					if(getViewAbleListener() != null) {
						// Check IMP
						if (isImpression == true) {

							// Check BG
							if (MZUtils.isAppForeground(ctx, "1")) {
								MzLog.e("va -----------> IMP SHOUT CURRENT TIME " + getCurrentTime());
								getViewAbleListener().impression();
							} else {
								MzLog.e("va -----------> BACKROUND CURRENT TIME " + getCurrentTime());
							}

						} else {
							MzLog.e("va -----------> IMP FAIL CURRENT TIME " + getCurrentTime());
						}
					}

					// Cleared so a later impressionDestroy finds nothing to cancel.
					impCheckRunnable = null;
				}
			};

			MzLog.d("va berfore viewLoadingTime : " + viewLoadingTime);
			MzLog.d("va berfore viewLoadingTime impressionCheckTime: " + impressionCheckTime);

			// The initial delay already spent counts toward the impression time. With 3000 and
			// 1000, the timer waits 2000 and initCheckTime becomes 0, so later timers wait the full
			// 3000. With 500 and 1000, the timer waits 0.
			long delayTime;
			if(impressionCheckTime >= initCheckTime) {
				delayTime = impressionCheckTime - initCheckTime ;
				initCheckTime = 0;
			}else{
				delayTime = 0;
			}

			MzLog.d("va viewLoadingTime : " + viewLoadingTime);
			MzLog.d("va viewLoadingTime impressionCheckTime: " + delayTime);

			impCheckHandler.postDelayed(impCheckRunnable, delayTime);
		}
	}



	/**
	 * Until initCheckTime is 0, each call posts a delayed measurement instead of measuring now;
	 * with no view it stops tracking.
	 */
	public void visibleCheck() {
		if (checkView != null) {

			if(initCheckTime == 0){
				getViewPercentCheck();
			}else{
				if (checkHandler != null) {
					checkRunnable = new Runnable() {
						@Override
						public void run() {
							getViewPercentCheck();
						}
					};
					checkHandler.postDelayed(checkRunnable, initCheckTime);
				}
			}


		}else {
			MzLog.e("va visibleCheck if(checkView != null && checkView.getParent() != null){ else");
			stop();
		}
	}

	/**
	 * Returns the measured percent, or -1 when hidden or nothing was measured; the listener is
	 * dereferenced, so one must be set.
	 */
	public int getViewPercentCheck(){
		int percent = -1;

		if(isStart){

			// Unlike the branches below, this calls hide() even if the last report was already a
			// hide.
			if (MZUtils.isAppIsInBackground(ctx, "1") || hasWindowFocus == false) {
				MzLog.e("va ---> HIDE");
				getViewAbleListener().hide();
				isImpression = false;
				impressionDestroy();
				oldStatus = "hide";
				oldPercent = -1;
				percent = -1;
				return percent;
			}

			if(checkView != null){

				if(checkView.getParent() != null ) {

					Rect scrollBounds = new Rect();
					((View)checkView.getParent()).getHitRect(scrollBounds);

					// getLocalVisibleRect overwrites the parent's rectangle with the view's
					// visible part and returns false when none is visible, which counts as hidden.
					if(checkView.getLocalVisibleRect(scrollBounds) == true){

						if (checkView.isShown()) {

							Rect bounds = new Rect() ;
							checkView.getGlobalVisibleRect(bounds);

							// A 400x300 view showing 400x150 gives 60000 / 120000 = 50%, which
							// meets the default threshold; a zero-sized view gives 0/0, NaN, which
							// casts to 0.
							double viewArea = bounds.width() * bounds.height();
							double size = checkView.getWidth() * checkView.getHeight();
							percent = (int) (100 * viewArea / size);

							MzLog.e("va -> SHOW!!! [ VIEW : " + viewArea + " / TOTAL" + size + " ] / ( PER : " + percent + "% )");

							String oldkey = oldStatus + "_" + oldPercent;
							String key = "visible" + "_" + percent;

							MzLog.e("va status---> " + key);
							MzLog.e("va oldstatus---> " + oldkey);

							// Moving from "hide_-1" to "visible_60" is reported; a second
							// "visible_60" is not.
							if(!key.equals(oldkey)){

								getViewAbleListener().visible(percent);

								if (percent >= impressionCheckPercent) {

									isImpression = true;

									MzLog.e("va --> IMP CATCH CURRENT TIME " + getCurrentTime() + " ( PER : " + percent + "% )");

									impressionCheck();

								} else {

									// Dropping below the threshold cancels the countdown, so
									// impression() needs an unbroken stretch at or above it.
									if(isImpression)
										MzLog.e("va ---------------------------------------> IMPRESSION CANCEL! ");

									isImpression = false;
									impressionDestroy();

								}
							}
							oldStatus = "visible";
							oldPercent = percent;

						} else {
							MzLog.e("va ---> checkView no show");

							// hide() fires only on the change into hidden, not on every scroll
							// while hidden.
							if(!("hide".equals(oldStatus))){
								MzLog.e("va ---> HIDE");
								getViewAbleListener().hide();
							}
							isImpression = false;
							impressionDestroy();
							oldStatus = "hide";
							oldPercent = -1;
							percent = -1;
						}
					}else {

						if(!("hide".equals(oldStatus))){
							getViewAbleListener().hide();
						}

						isImpression = false;
						impressionDestroy();
						oldStatus = "hide";
						oldPercent = -1;
						percent = -1;
					}
				}else {
					// Without a parent nothing is reported and the previous status stays.
					MzLog.e("va ---> checkviewParent is null");
				}
			}else {
				MzLog.e("va ---> checkview is null");
			}

		}else{
			MzLog.e("va ---> isStart is false");
		}

		return percent;
	}

	public interface ViewAbleListener {

		public void visible(int percent);

		public void hide();

		public void impression();
	}

}
