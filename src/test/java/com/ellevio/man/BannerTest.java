/*
 * Drives AdManView banners end to end inside a Robolectric activity. It covers the request, the
 * page load at JS_URL or JS_MOVIE_URL and the encrypted parameters handed to the finished page. It
 * also covers bridge callbacks from the page's thread, lifecycle, viewability, timeouts, location,
 * screen-off and cache refresh. Each test resets statics and uses TestSupport helpers to request a
 * banner, load its web view, finish the page and read the arguments the page received; encrypted
 * arguments are compared after decrypt. Outcomes are checked through the listener's recorded
 * strings, the page's JavaScript calls and the main looper's shadow clock.
 */
package com.ellevio.man;

import static com.ellevio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ellevio.TestSupport;
import com.ellevio.common.MzConfig;
import com.ellevio.common.Viewability;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.common.api.ApiManager;
import com.ellevio.common.api.Position;
import com.ellevio.common.webview.BridgeCall;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManView;
import com.ellevio.stubs.StubAdServer;
import com.ellevio.stubs.StubAdidService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private Activity activity;
    private final TestSupport.Listener listener = new TestSupport.Listener();

    @Before
    public void setUp() {
        resetStatics();
        activity = activity();
    }

    /** The query without its per-request unique key. */
    private static String withoutRequestId(String query) {
        // For example, "a=1&i_request_id=x7&b=2" becomes "a=1&b=2"; only the key differs between
        // two otherwise identical builds.
        return query.replaceAll("&i_request_id=[^&]*", "");
    }

    @Test
    public void bannerLoadsPageWithItsParametersAndForwardsPageCallbacks() throws Exception {
        StubAdServer server = new StubAdServer(true);
        MzConfig.DOMAIN = server.url();
        // Registers an advertising-id service that answers adid-1234, which must reach
        // MzConfig.adid and the page arguments.
        new StubAdidService("adid-1234").register();
        AdData adData = adData("1");
        AdManView view = requestBanner(activity, adData, listener);
        WebView webView = loaded(view, JS_URL);
        assertSame(view, webView.getParent());
        assertEquals("adid-1234", MzConfig.adid);

        // The page receives four arguments: [0] is the encrypted base query, [1] the encrypted ssp
        // query, [2] the ad id and [3] the options JSON.
        String[] args = finishPage(webView);
        ApiManager apiManager = new ApiManager(activity, adData);
        // Rebuilding the queries with the same ad data must give the page's text once the
        // per-request key is removed from both.
        assertEquals(withoutRequestId(decrypt(apiManager.banner("adid-1234", "base", true))), withoutRequestId(decrypt(args[0])));
        assertEquals(withoutRequestId(decrypt(apiManager.banner("adid-1234", "ssp", true))), withoutRequestId(decrypt(args[1])));
        assertTrue(decrypt(args[0]).contains("&d_adid=adid-1234&"));
        assertEquals("adid-1234", args[2]);
        JSONObject options = new JSONObject(args[3]);
        // The options carry 17 keys; only the element mode and the close-button setting are
        // checked by value.
        assertEquals(17, options.length());
        assertEquals("OVERLAY", options.getString("elementMode"));
        assertEquals("-1", options.getString("isCloseShow"));
        // Requesting a banner also starts a config POST in the background.
        waitFor("the config request", () -> server.requests.stream().anyMatch(r -> r.startsWith("POST /init_info.mezzo/")));

        // The page calls the bridge from its own thread, as JavaScript does.
        BridgeCall bridge = bridge(webView);
        Thread page = new Thread(() -> {
            bridge.adSuccuss("banner", "200", "{\"a\":1}");
            bridge.adFail("noad", "404", "none");
            bridge.adEvent("click", "click", "{}");
            bridge.adMraid("expand", "mraid", "{}");
            // The log call adds no listener entry, which is why the expected list below has four
            // items.
            bridge.adLog("log", "0", "page log");
        });
        page.start();
        page.join();
        // The callbacks cross to the main thread asynchronously, so the test waits for the last
        // one before comparing the full order.
        listener.waitFor("event expand mraid {}");
        assertEquals(Arrays.asList("success banner 200 {\"a\":1}", "fail noad 404 none", "event click click {}", "event expand mraid {}"), listener.calls);
        // Every forwarded callback must run on the main thread, even though the bridge was called
        // from another one.
        assertFalse(listener.onMainThread.contains(false));

        view.onPause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        view.onResume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        // Detaching the view from the layout counts as destroy: the listener sees the event, the
        // web view is destroyed and the banner is emptied.
        content(activity).removeView(view);
        listener.waitFor("event destroy destroy ");
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(0, view.getChildCount());
        server.stop();
    }

    @Test
    public void requestRefusals() {
        AdManView nullData = new AdManView(activity);
        nullData.setData(null, listener);
        // Each refusal below is reported to the listener with its own type and code.
        nullData.request(new android.os.Handler());
        listener.waitFor("fail error 499 adData is null");

        AdData incomplete = adData("1");
        // A publisher of -1 makes the ad data incomplete, which is reported as
        // device_setting_error 2000.
        incomplete.major("ad", "1", -1, 200, 300, "s", "a", "n", 320, 50);
        requestBanner(activity, incomplete, listener);
        listener.waitFor("fail device_setting_error 2000 ");

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        requestBanner(activity, adData("1"), listener);
        listener.waitFor("fail devicenetworkerror 1000 ");

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes listed, the app counts as in the background, which gives
        // app_lifecycle_back 5000.
        shadowOf(am).setProcesses(Collections.emptyList());
        requestBanner(activity, adData("1"), listener);
        listener.waitFor("fail app_lifecycle_back 5000 ");
        // Exactly one failure per case, four in all.
        assertEquals(4, listener.calls.size());
    }

    @Test
    public void secondRequestInsideTheIntervalIsRefused() {
        // Caches a config whose ab_interval of 60 puts the next allowed call at least 60000 ms
        // after the first request.
        AdInitInfoSharedManager.setInitInfo(activity, "{\"init_info\":{\"ab_interval\":\"60\",\"conf_period\":\"600000\"}}", System.currentTimeMillis());
        AdData adData = adData("1");
        long before = System.currentTimeMillis();
        loaded(requestBanner(activity, adData, listener), JS_URL);
        waitFor("the next call time", () -> new AdSharedManager().getAdCallNextTime(activity, adData) >= before + 60000);

        // This request falls inside that window, so it is refused with device_ad_interval 3000.
        requestBanner(activity, adData("1"), listener);
        listener.waitFor("fail device_ad_interval 3000 ");
    }

    @Test
    public void withoutAdvertisingIdServiceThePageStillLoads() throws Exception {
        long start = System.currentTimeMillis();
        WebView webView = loaded(requestBanner(activity, adData("1"), listener), JS_URL);
        // Without the id service the page still loads in under 5000 ms, with an empty adid and no
        // d_adid key.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals("", MzConfig.adid);
        String[] args = finishPage(webView);
        assertFalse(decrypt(args[0]).contains("d_adid"));
        assertEquals("", args[2]);
    }

    @Test
    public void movieAdLoadsTheMoviePageWithVideoParametersAndOptions() throws Exception {
        AdData adData = adData("4");
        // These movie settings come back in the options checked below, such as autoPlay 0 and
        // autoReplay 1.
        adData.movie("0", "1", "1", "0", "0", "1", "0");
        adData.setvCode("v9");
        adData.setvCategory("c3");
        WebView webView = loaded(requestBanner(activity, adData, listener), JS_MOVIE_URL);
        String[] args = finishPage(webView);
        String base = decrypt(args[0]);
        String ssp = decrypt(args[1]);
        // The base query carries the 470x320 video size and JSON format, while the ssp query
        // carries 320x50 and XML.
        assertTrue(base, base.contains("&i_video_w=470&i_video_h=320&m_vcode=v9&i_video_category=c3&"));
        assertTrue(base, base.contains("&i_response_format=json&"));
        assertTrue(ssp, ssp.contains("&i_video_w=320&i_video_h=50&"));
        assertTrue(ssp, ssp.contains("&i_response_format=xml&"));
        JSONObject options = new JSONObject(args[3]);
        assertEquals("0", options.getString("autoPlay"));
        assertEquals("1", options.getString("autoReplay"));
        assertEquals("1", options.getString("clickBtnShow"));

        // With argument "3" the banner loads JS_URL and its base query uses the 320x50 video size.
        WebView ending = loaded(requestBanner(activity, adData("3"), listener), JS_URL);
        assertTrue(decrypt(finishPage(ending)[0]).contains("&i_video_w=320&i_video_h=50&"));
    }

    @Test
    public void pageBridgeForegroundCheckAndFreshParameters() throws Exception {
        AdManView view = requestBanner(activity, adData("1"), listener);
        WebView webView = loaded(view, JS_URL);
        finishPage(webView);
        BridgeCall bridge = bridge(webView);

        bridge.adForegroundCheck("fg", "0", "{}");
        // Runs the main-thread work the bridge posted, so the page's reply is already loaded.
        idle();
        assertEquals("javascript:bridgeCallForegroundReturn('bridgeCallForegroundReturn')", lastUrl(webView));

        // Pushes freshly built queries to the page through bridgeCallSetDate.
        view.sendWebParam();
        idle();
        String call = lastUrl(webView);
        assertTrue(call, call.startsWith("javascript:bridgeCallSetDate('"));
        // Strips the call prefix and the trailing "')" and then splits on "', '", so
        // "...SetDate('A', 'B')" gives A and B.
        String[] args = call.substring("javascript:bridgeCallSetDate('".length(), call.length() - 2).split("', '");
        assertTrue(decrypt(args[0]).startsWith("a_publisher=100&a_media=200&a_section=300&"));
        assertTrue(decrypt(args[1]).startsWith("a_publisher=100&"));

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Once the app is in the background, the same check from the page's thread becomes a
        // listener event that carries the page's JSON.
        shadowOf(am).setProcesses(Collections.emptyList());
        Thread page = new Thread(() -> bridge.adForegroundCheck("fg", "0", "{\"b\":2}"));
        page.start();
        page.join();
        listener.waitFor("event app_lifecycle_back 5000 {\"b\":2}");
        assertFalse(listener.onMainThread.contains(false));
    }

    @Test
    public void viewabilityReachesThePage() {
        AdManView view = requestBanner(activity, adData("1"), listener);
        WebView webView = loaded(view, JS_URL);
        finishPage(webView);

        view.checkViewability(1000, true);
        // While the view is fully visible, the page gets viewable true and exposure 100, then the
        // viewability call.
        List<String> calls = pageCalls(webView, 2000);
        assertEquals(Arrays.asList("javascript:bridgeMraidSetViewable('true')", "javascript:bridgeExposureEvent('100')",
                "javascript:bridgeViewabilityCall()"), calls);

        // Losing focus at once sends viewable false and exposure 0, and regaining focus sends true
        // and 100 again.
        view.onWindowFocusChanged(false);
        assertEquals(Arrays.asList("javascript:bridgeMraidSetViewable('false')", "javascript:bridgeExposureEvent('0')"), pageCalls(webView, 0));
        view.onWindowFocusChanged(true);
        assertEquals(Arrays.asList("javascript:bridgeMraidSetViewable('true')", "javascript:bridgeExposureEvent('100')"), pageCalls(webView, 0));
    }

    @Test
    public void impressionNeedsTheFullTimeOnEachViewingAndComesOncePerViewing() {
        List<String> events = new ArrayList<>();
        Viewability viewability = new Viewability(activity);
        // Impression needs 2000 ms of continuous viewing, so idling 2100 ms is enough.
        viewability.setImpressionCheckTime(2000);
        viewability.setViewAbleListener(new Viewability.ViewAbleListener() {
            public void visible(int percent) { events.add("visible " + percent); }
            public void hide() { events.add("hide"); }
            public void impression() { events.add("impression"); }
        });
        View view = new View(activity);
        content(activity).addView(view, new FrameLayout.LayoutParams(320, 50));
        viewability.request(view);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(Arrays.asList("visible 100", "impression"), events);

        viewability.visibleCheck(); // a scroll at the same percent is not a new viewing
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, events.size());

        viewability.resetOldStatus(); // as on a window focus change
        viewability.visibleCheck();
        // The new viewing restarts the timer: 1900 ms gives no impression, and 200 ms more, 2100
        // ms in all, gives it.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(Arrays.asList("visible 100", "impression", "visible 100"), events);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("impression", events.get(3));
    }

    @Test
    public void impressionWaitsForTheForeground() {
        AdManView view = requestBanner(activity, adData("1"), listener);
        WebView webView = loaded(view, JS_URL);
        finishPage(webView);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.emptyList());
        // With the app in the background, no viewability call reaches the page even after 3000 ms.
        view.checkViewability(1000, false);
        assertEquals(Collections.emptyList(), pageCalls(webView, 3000));
    }

    @Test
    public void pageThatDoesNotFinishInTimeIsARenderingTimeout() {
        // Sets the timeout to 1500 ms: at 1400 ms no failure is reported, and at 1600 ms the 408
        // failure appears.
        MZWebview.webloading_timeout = 1500;
        AdManView view = requestBanner(activity, adData("1"), listener);
        loaded(view, JS_URL);
        view.onPause(); // a pause does not cancel the timeout
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(listener.has("fail devicerenderingtimeout 408 "));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(listener.has("fail devicerenderingtimeout 408 "));
    }

    @Test
    public void finishedPageCancelsTheRenderingTimeout() {
        WebView webView = loaded(requestBanner(activity, adData("1"), listener), JS_URL);
        finishPage(webView);
        // Finishing the page cancels the timeout, so even 5000 ms later there is no failure.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(listener.has("fail devicerenderingtimeout 408 "));
    }

    @Test
    public void locationGoesOutWithPermissionAndAsksForItWithout() throws Exception {
        AdData adData = adData("1");
        // The location is requested, but without the granted permission the listener is asked for
        // it first.
        adData.isPermission("1", "1");
        loaded(requestBanner(activity, adData, listener), JS_URL);
        listener.waitFor("permission ad_1");

        // After the permission is granted and a network fix exists, the query carries the GPS flag
        // with latitude 37.5 and longitude 127.25.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.25);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        AdData located = adData("1");
        located.isPermission("1", "1");
        String base = decrypt(finishPage(loaded(requestBanner(activity, located, listener), JS_URL))[0]);
        assertTrue(base, base.contains("&u_gps_flag=1&d_geo_lat=37.5&d_geo_lon=127.25&"));

        // GPS alone: each call reads its latest fix.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Position position = new Position();
        for (double latitude : new double[]{10.5, 11.5}) {
            Location gps = new Location(LocationManager.GPS_PROVIDER);
            gps.setLatitude(latitude);
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
            // Each request returns the newest fix, 10.5 and then 11.5, rather than an earlier one.
            assertEquals(latitude, position.request(activity, null).getLatitude(), 0);
        }
    }

    @Test
    public void screenOffIsReportedUntilDestroy() {
        AdManView view = requestBanner(activity, adData("1"), listener);
        loaded(view, JS_URL);
        // A screen-off broadcast fails the banner with device_screen_off 4000.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        listener.waitFor("fail device_screen_off 4000 ");

        // After onDestroy, a second broadcast must produce no calls within 500 ms.
        view.onDestroy();
        listener.calls.clear();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Collections.emptyList(), listener.calls);
    }

    @Test
    public void changedBridgeVersionClearsTheCacheOnce() throws Exception {
        File cached = new File(activity.getCacheDir(), "page.js");
        assertTrue(cached.createNewFile());
        // The REFRESH mark makes the first load clear the web view cache, delete files in the
        // cache directory and reset the mark to REFRESH_NONE.
        AdInitInfoSharedManager.setRefresh(activity, AdInitInfoSharedManager.REFRESH);
        WebView first = loaded(requestBanner(activity, adData("1"), listener), JS_URL);
        assertTrue(shadowOf(first).wasClearCacheCalled());
        assertFalse(cached.exists());
        assertEquals(AdInitInfoSharedManager.REFRESH_NONE, AdInitInfoSharedManager.isRefresh(activity));

        WebView second = loaded(requestBanner(activity, adData("2"), listener), JS_URL);
        // The mark has been reset, so the next banner leaves the cache alone.
        assertFalse(shadowOf(second).wasClearCacheCalled());
    }
}
