/*
 * Static helpers shared by the Robolectric tests, which run with a paused main looper.
 * resetStatics returns the SDK's static configuration to its starting values; tests then build an
 * activity, place a banner with requestBanner, and use loaded to wait until its WebView has loaded
 * the page. finishPage plays the end of the page load and returns the arguments of the
 * bridgeCallAdRequest call, bridge gives the BridgeCall a test can call as the page would, and
 * Listener records each AdListener callback with the thread it arrived on. waitFor advances the
 * main looper until a condition holds in real time, pageCalls advances it task by task up to a
 * point on the looper's clock.
 */
package com.ellevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ellevio.common.AES256Cipher;
import com.ellevio.common.BrowserUtl;
import com.ellevio.common.MzConfig;
import com.ellevio.common.api.Position;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.common.webview.BridgeCall;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.AdListener;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManView;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared setup for the SDK's Robolectric tests: the app's side (an activity and a listener) and the page's side. */
public final class TestSupport {

    /**
     * Page URLs that resetStatics installs; tests compare lastUrl against them.
     */
    public static final String JS_URL = "https://cdn.test/contents.html";
    public static final String JS_MOVIE_URL = "https://cdn.test/contents_movie.html";

    /** Puts the SDK's shared static state back as a fresh process has it. */
    public static void resetStatics() {
        MzConfig.adid = "";
        // Port 1 on the loopback address normally has no listener, so requests made without a test
        // server fail to connect.
        MzConfig.DOMAIN = "https://127.0.0.1:1";
        MzConfig.TESTURL = "http://127.0.0.1:1";
        MzConfig.JS_URL = JS_URL;
        MzConfig.JS_MOVIE_URL = JS_MOVIE_URL;
        // 3000 is the same value as MZWebview's field initializer.
        MZWebview.webloading_timeout = 3000;
        BrowserUtl.TEMP_BROWSERINFO = "";
        // The browser list is static, so it is cleared here or it would keep entries an earlier
        // test added.
        BrowserUtl.removeAll();
        ScheduleRequestPackage.Data.PKG_TARGET_USE = false;
        ScheduleRequestPackage.Data.PKG_TARGET_PERIOD = 1;
        Position.lat = 0.0;
        Position.lon = 0.0;
    }

    /** Runs the main looper until the condition holds, while the SDK's worker threads go on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Ten seconds of wall-clock time, not looper time, because the SDK's worker threads move
        // in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each pass runs whatever is due on the main looper, then sleeps 5 ms so worker
            // threads can post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AdData adData(String apiMode) {
        AdData adData = new AdData();
        // The id is "ad_" plus the mode, so mode "1" gives "ad_1"; the store URL carries a query
        // with non-ASCII characters.
        adData.major("ad_" + apiMode, apiMode, 100, 200, 300, "https://store.test/app?id=1&n=한글", "com.test.app", "Test App", 320, 50);
        return adData;
    }

    public static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting a FrameLayout as the content view gives content() a child at index 0 to return.
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    public static FrameLayout content(Activity activity) {
        // android.R.id.content is the frame that holds the view passed to setContentView; its
        // child 0 is the FrameLayout set in activity().
        return (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The WebView that an AdManView created, once it is there. */
    public static WebView webView(AdManView view) {
        // The AdManView has a child only once it has created its WebView, which is taken as child
        // 0.
        waitFor("the webview", () -> view.getChildCount() > 0);
        return (WebView) view.getChildAt(0);
    }

    /** Runs the main looper task by task for up to millis of its clock, recording each new URL the WebView loads. */
    public static List<String> pageCalls(WebView webView, long millis) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        List<String> calls = new ArrayList<>();
        String last = lastUrl(webView);
        // getNextScheduledTaskTime is zero when nothing is queued; the loop also stops at the
        // first task due after the deadline and leaves it queued.
        while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
            String url = lastUrl(webView);
            // Only changes are recorded, so the same URL loaded twice in a row appears once.
            if (url != null && !url.equals(last)) calls.add(last = url);
        }
        return calls;
    }

    public static String lastUrl(WebView webView) {
        // Robolectric's WebView shadow records each URL passed to loadUrl, javascript: calls
        // included, which is how the SDK's page calls become visible.
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static BridgeCall bridge(WebView webView) {
        // Returns the object MZWebview registered under the name "BridgeCall", or null if the
        // WebView has none.
        return (BridgeCall) shadowOf(webView).getJavascriptInterface("BridgeCall");
    }

    /** Banner as an app places it: setData, addBannerView, request. */
    public static AdManView requestBanner(Activity activity, AdData adData, AdListener listener) {
        AdManView view = new AdManView(activity);
        view.setData(adData, listener);
        view.addBannerView(content(activity));
        // new Handler() binds to the calling thread's looper, the main looper in these tests.
        view.request(new android.os.Handler());
        return view;
    }

    /** Waits until the WebView loads the given page. */
    public static WebView loaded(AdManView view, String page) {
        WebView webView = webView(view);
        // The wait ends only when the last loaded URL equals page exactly; a later javascript:
        // call replaces it, so this has to be called before finishing the page.
        waitFor(page, () -> page.equals(lastUrl(webView)));
        return webView;
    }

    /** Plays the page finishing its load; returns the arguments of the page call the SDK makes. */
    public static String[] finishPage(WebView webView) {
        String page = lastUrl(webView);
        // Calls the client's onPageFinished directly, as the WebView would; the SDK answers by
        // loading a javascript: URL through its handler.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        waitFor("the page call", () -> lastUrl(webView).startsWith("javascript:bridgeCallAdRequest("));
        String call = lastUrl(webView);
        // Strips the prefix and the trailing "')", then splits on "', '":
        // javascript:bridgeCallAdRequest('p', 's', 'id', '{}') gives [p, s, id, {}].
        return call.substring("javascript:bridgeCallAdRequest('".length(), call.length() - 2).split("', '");
    }

    public static String decrypt(String value) throws Exception {
        // Decodes with gzip on, the form ExampleRunner applies to the page call's first argument.
        return AES256Cipher.AES_Decode(value, true);
    }

    /** Records each callback as "kind type status json". */
    public static class Listener implements AdListener {
        public final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Kept in step with calls: entry i tells whether call i arrived on the main thread. Both
         * lists are copy-on-write because callbacks can arrive from other threads while the test
         * reads them.
         */
        public final List<Boolean> onMainThread = new CopyOnWriteArrayList<>();

        private void add(String call) {
            calls.add(call);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        }

        /**
         * Matches the whole recorded string; an empty json leaves a trailing space, as in the fail
         * recorded on a rendering timeout.
         */
        public boolean has(String call) {
            return calls.contains(call);
        }

        public void waitFor(String call) {
            TestSupport.waitFor(call, () -> has(call));
        }

        @Override
        public void onAdSuccessCode(Object v, String id, String type, String status, String json) {
            add("success " + type + " " + status + " " + json);
        }

        @Override
        public void onAdErrorCode(Object v, String id, String type, String status, String json) {
            add("error " + type + " " + status + " " + json);
        }

        @Override
        public void onAdFailCode(Object v, String id, String type, String status, String json) {
            add("fail " + type + " " + status + " " + json);
        }

        @Override
        public void onAdEvent(Object v, String id, String type, String status, String json) {
            add("event " + type + " " + status + " " + json);
        }

        @Override
        public void onPermissionSetting(Object v, String group) {
            add("permission " + group);
        }
    }

    /**
     * Only static helpers and the nested Listener, so no instance is ever made.
     */
    private TestSupport() {
    }
}
