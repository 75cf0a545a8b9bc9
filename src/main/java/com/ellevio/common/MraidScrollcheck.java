/*
 * Tracks how much of one view is on screen and reports it to a listener. request stores the view,
 * runs a first measurement and registers a scroll listener so that each scroll repeats it; destroy
 * removes that listener. A measurement compares the view's globally visible area with its full
 * size to get a percentage. The status string ("statusnone", "visible" or "hide") and the last
 * reported percent keep the callbacks from repeating while nothing changes. A listener must be set
 * before request, because measurements call it without a null check.
 */
package com.ellevio.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class MraidScrollcheck {

    //View 노출 체크 시작 변수
    private boolean isStart = false;
    private View checkView;
    /**
     * Threshold in percent for the visible callback; at 0 any measured share, even 0, counts as
     * visible.
     */
    private long impressionCheckPercent = 0L;

    private ViewTreeObserver viewTreeObserver;
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    public MraidScrollListener getMraidScrollListener() {
        return mraidScrollListener;
    }

    public void setMraidScrollListener(MraidScrollListener mraidScrollListener) {
        this.mraidScrollListener = mraidScrollListener;
    }

    private MraidScrollListener mraidScrollListener;

    /**
     * Last percent sent, or -1 after a hide, so the next visible measurement always reports its
     * percent.
     */
    private int oldPercent = -1;
    private String status = "statusnone";

    /**
     * Kept current by the host through onWindowFocusChanged; while it is false, every measurement
     * reports the view as hidden.
     */
    private boolean hasWindowFocus = true;
    private Context ctx;

    public interface MraidScrollListener {
        void visible(int percent);

        // percent : 0 ~ 100
        void percent(int percent);

        void hide();
    }


    public MraidScrollcheck(Context ctx) {
        this.ctx = ctx;
        MzLog.d("MraidScrollcheck init");
    }

    /**
     * View의 노출 수치를 요청한다.
     */
    public void request(View checkView) {
        MzLog.d("MraidScrollcheck request");
        this.checkView = checkView;
        check();

    }

    private void check() {

        hasWindowFocus = true;

        MzLog.d("MraidScrollcheck check");
        isStart = true;
        visibleCheck();
        // The null check keeps repeated request calls from adding a second scroll listener; stop
        // clears the observer, so a later request registers again.
        if (viewTreeObserver == null) {

            MzLog.d("MraidScrollcheck viewTreeObserver OnScrollChangedListener");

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


    private void stop() {

        MzLog.d("MraidScrollcheck stop");

        isStart = false;
        if (checkView != null) {

            // Uses the view's current observer rather than the stored one, since a view's observer
            // can change once it is attached to a window.
            viewTreeObserver = checkView.getViewTreeObserver();

            viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener);

            MzLog.d("MraidScrollcheck viewTreeObserver removeOnScrollChangedListener");

            onScrollChangedListener = null;
            viewTreeObserver = null;
        }


    }


    /**
     * 노출 체크를 종료한다.
     */
    public void destroy() {
        MzLog.d("MraidScrollcheck destroy");
        stop();
    }


    public void visibleCheck() {

        // Without a view there is nothing to measure, so tracking stops; stop then only clears
        // isStart.
        if (checkView != null) {
            getViewPercentCheck();
        } else {
            MzLog.e("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            stop();
        }

    }

    /**
     * Back to "statusnone", so the next measurement fires visible or hide again even when the
     * state is unchanged.
     */
    public void resetStatus() {
        status = "statusnone";
    }


    public void onWindowFocusChanged(boolean hasWindowFocus) {

        this.hasWindowFocus = hasWindowFocus;
    }


    public int getViewPercentCheck() {

        if (isStart) {

            // A background app or unfocused window reports hide and percent 0 on every call, not
            // just on change, and resets oldPercent.
            if (MZUtils.isAppIsInBackground(ctx, "1") || !hasWindowFocus) {
                MzLog.e("MraidScrollcheck ---> checkView no show");
                MzLog.e("MraidScrollcheck ---> HIDE");
                getMraidScrollListener().hide();
                getMraidScrollListener().percent(0);
                status = "hide";
                oldPercent = -1;
                return -1;
            }

            if (checkView != null) {

                if (checkView.getParent() != null) {

                    Rect scrollBounds = new Rect();
                    ((View) checkView.getParent()).getHitRect(scrollBounds);
                    // getLocalVisibleRect returns false when no part of the view is visible, which
                    // is handled as hidden.
                    if (checkView.getLocalVisibleRect(scrollBounds)) {

                        if (checkView.isShown()) {
                            Rect bounds = new Rect();
                            checkView.getGlobalVisibleRect(bounds);
                            double viewArea = bounds.width() * bounds.height();
                            double size = checkView.getWidth() * checkView.getHeight();
                            // Example: a 400x200 view (80000) with a 400x100 visible rect (40000)
                            // gives 100 * 40000 / 80000 = 50.
                            int per = (int) (100 * viewArea / size);
                            MzLog.e("MraidScrollcheck -> SHOW!!! [ VIEW : " + viewArea + " / TOTAL" + size + " ] / ( PER : " + per + "% )");
                            MzLog.e("MraidScrollcheck status---> " + status);
                            if (per >= impressionCheckPercent) {
                                if (!status.equals("visible")) {
                                    getMraidScrollListener().visible(per);
                                    status = "visible";
                                }
                            } else {
                                if (!status.equals("hide")) {
                                    getMraidScrollListener().hide();
                                    getMraidScrollListener().percent(0);
                                    status = "hide";
                                }
                            }

                            //percent

                            if (oldPercent != per) {
                                getMraidScrollListener().percent(per);
                            }
                            oldPercent = per;

                            return per;

                        } else {

                            MzLog.e("MraidScrollcheck ---> checkView no show");
                            if (!"hide".equals(status)) {
                                MzLog.e("MraidScrollcheck ---> HIDE");
                                getMraidScrollListener().hide();
                                getMraidScrollListener().percent(0);
                            }
                            status = "hide";
                            oldPercent = -1;
                            return -1;
                        }

                    } else {

                        if (!"hide".equals(status)) {
                            getMraidScrollListener().hide();
                            getMraidScrollListener().percent(0);
                        }
                        status = "hide";
                        oldPercent = -1;
                        return -1;
                    }
                } else {
                    // A detached view, a null view or a stopped tracker returns -1 without calling
                    // the listener or changing status.
                    MzLog.e("MraidScrollcheck ---> checkviewParent is null");
                }
            } else {
                MzLog.e("MraidScrollcheck ---> checkview is null");
            }
        } else {
            MzLog.e("MraidScrollcheck ---> isStart is false");
        }
        return -1;
    }
}
