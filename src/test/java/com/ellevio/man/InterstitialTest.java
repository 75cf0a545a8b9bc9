/*
 * Robolectric tests for interstitial ads. An AdManPage is requested, its inner WebView is reached
 * by reflection and driven through the JS bridge calls adSuccuss, adFail and adEvent, and the
 * tests check the dialog, layout sizes, background colours, download status and listener calls
 * that follow. The later tests start AdActivity with an intent bundle holding AdData and
 * AdActivityData, then check its layout, the intents its background clicks start, and that it
 * finishes on close. Each test gets a fresh activity and waits on the shared listener for calls
 * written as text.
 */
package com.ellevio.man;

import static com.ellevio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ellevio.TestSupport;
import com.ellevio.common.BrowserUtl;
import com.ellevio.man.activity.AdActivity;
import com.ellevio.man.data.AdActivityData;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManPage;
import com.ellevio.man.view.AdManView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private Activity activity;
    /**
     * requestPage hands this same listener to every page, so calls from all pages in one test
     * collect here; the screen-off test clears calls to check that nothing arrives afterwards.
     */
    private final TestSupport.Listener listener = new TestSupport.Listener();

    @Before
    public void setUp() {
        // Runs before activity() so each test starts from reset statics and a new activity.
        resetStatics();
        activity = activity();
    }

    /** The page's WebView inside an AdManPage, once its request loads it. */
    private static WebView pageWebView(AdManPage page) throws Exception {
        // adManView is a private field of AdManPage; renaming it makes getDeclaredField throw
        // NoSuchFieldException here.
        Field field = AdManPage.class.getDeclaredField("adManView");
        field.setAccessible(true);
        // The view must have loaded JS_URL, and finishPage is applied, before the bridge is called
        // on the returned WebView.
        WebView webView = loaded((AdManView) field.get(page), JS_URL);
        finishPage(webView);
        return webView;
    }

    private AdManPage requestPage(AdData adData) {
        AdManPage page = new AdManPage(activity);
        page.setData(adData, listener);
        // Download status is a string code: "-1" before a request or after close, "0" while
        // requesting, "1" when loaded but waiting for drawAd, and "2" after a failure.
        assertEquals("-1", page.getDownloadStatus());
        page.request(new Handler());
        assertEquals("0", page.getDownloadStatus());
        return page;
    }

    /**
     * Throws ClassCastException if the background is not a ColorDrawable.
     */
    private static int color(android.graphics.drawable.Drawable drawable) {
        return ((ColorDrawable) drawable).getColor();
    }

    @Test
    public void popupDialogShowsOnSuccessAndCloseTearsItDown() throws Exception {
        AdData adData = adData("2");
        // With popup "1" the ad view takes a fixed 160 by 240 size rather than the full screen.
        adData.setPopup("1");
        AdManPage page = requestPage(adData);
        WebView webView = pageWebView(page);
        bridge(webView).adSuccuss("inter", "200", "{\"bg_color\":\"#ff0000\"}");
        listener.waitFor("success inter 200 {\"bg_color\":\"#ff0000\"}");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup.LayoutParams params = ((AdManView) webView.getParent()).getLayoutParams();
        assertEquals(160, params.width);
        assertEquals(240, params.height);
        // bg_color "#ff0000" from the success JSON becomes the opaque colour 0xFFFF0000 on the
        // dialog window.
        assertEquals(0xFFFF0000, color(dialog.getWindow().getDecorView().getBackground()));

        // A close event dismisses the dialog, resets the status to "-1" and destroys the WebView.
        bridge(webView).adEvent("close", "close", "");
        listener.waitFor("event close close ");
        assertFalse(dialog.isShowing());
        assertEquals("-1", page.getDownloadStatus());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void fullScreenDialogAndClickTearDown() throws Exception {
        AdManPage page = requestPage(adData("2"));
        WebView webView = pageWebView(page);
        bridge(webView).adSuccuss("inter", "200", "{}");
        listener.waitFor("success inter 200 {}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without popup the ad view is MATCH_PARENT wide and the window background is fully
        // transparent (0).
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((AdManView) webView.getParent()).getLayoutParams().width);
        assertEquals(0, color(dialog.getWindow().getDecorView().getBackground()));
        bridge(webView).adEvent("click", "click", "{}");
        // Lets queued main-thread work run before the dismissal is checked.
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void apiModuleOneWaitsForDrawAd() throws Exception {
        AdData adData = adData("2");
        // apiModule "1" holds the dialog back, so success only sets status "1" until drawAd is
        // called.
        adData.setApiModule("1", "0");
        AdManPage page = requestPage(adData);
        WebView webView = pageWebView(page);
        bridge(webView).adSuccuss("inter", "200", "{\"bg_color\":\"nope\"}");
        listener.waitFor("success inter 200 {\"bg_color\":\"nope\"}");
        assertEquals("1", page.getDownloadStatus());
        assertNull(ShadowDialog.getLatestDialog());
        page.drawAd(); // a malformed color does not stop the dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedPageReachesTheListener() throws Exception {
        AdManPage page = requestPage(adData("2"));
        bridge(pageWebView(page)).adFail("noad", "404", "{}");
        listener.waitFor("fail noad 404 ");
        assertEquals("2", page.getDownloadStatus());

        // A null AdData still reaches the listener, as error 499 with the message "adData is
        // null".
        requestPage(null);
        listener.waitFor("fail error 499 adData is null");
    }

    @Test
    public void screenOffIsReportedUntilDestroy() throws Exception {
        AdManPage page = requestPage(adData("2"));
        pageWebView(page);
        // One screen-off broadcast gives exactly one fail call with code 4000.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        listener.waitFor("fail device_screen_off 4000 ");
        assertEquals(1, listener.calls.size());

        page.onDestroy();
        listener.calls.clear();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the looper for 500 ms without any call shows that onDestroy stopped the
        // screen-off reporting.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Collections.emptyList(), listener.calls);
    }

    /**
     * AdActivity reads both Parcelables from a Bundle stored under the extra "bundle", with the
     * keys "addata" and "adActivityData".
     */
    private static ActivityController<AdActivity> startAdActivity(AdData adData, AdActivityData adActivityData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("addata", adData);
        bundle.putParcelable("adActivityData", adActivityData);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    private static RelativeLayout root(Activity activity) {
        // The activity's root layout is the first child of the content frame; child 0 is the
        // clickable background and child 1 is the popup.
        return (RelativeLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void adActivityShowsTheAdInItsCentreAndFinishesOnClose() {
        // Width and height of 0 give a 313 by 470 popup centred in the parent, and "#112233"
        // becomes 0xFF112233.
        ActivityController<AdActivity> controller = startAdActivity(adData("2"), new AdActivityData(0, 0, "#112233", "https://land.test/bg", "3"));
        AdActivity adActivity = controller.get();
        RelativeLayout root = root(adActivity);
        assertEquals(0xFF112233, color(root.getBackground()));
        RelativeLayout popup = (RelativeLayout) root.getChildAt(1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popup.getLayoutParams();
        assertEquals(313, params.width);
        assertEquals(470, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        WebView webView = loaded((AdManView) popup.getChildAt(0), JS_URL);

        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        // Once a Chrome package is installed, a click-type "3" background click opens the landing
        // URL through Chrome's Main activity.
        shadowOf(adActivity.getPackageManager()).installPackage(chrome);
        root.getChildAt(0).performClick();
        Intent click = shadowOf(adActivity).getNextStartedActivity();
        assertEquals("https://land.test/bg", click.getDataString());
        assertEquals("com.google.android.apps.chrome.Main", click.getComponent().getClassName());

        // Entries are package^activity separated by ';'; the entry for the installed Chrome
        // package names com.chrome.Other, so that activity is used.
        BrowserUtl.TEMP_BROWSERINFO = "com.other^com.other.Main;com.android.chrome^com.chrome.Other";
        root.performClick();
        assertEquals("com.chrome.Other", shadowOf(adActivity).getNextStartedActivity().getComponent().getClassName());

        bridge(webView).adEvent("close", "close", "");
        idle();
        assertTrue(adActivity.isFinishing());
        // Destroying the activity also destroys the ad WebView.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void adActivityPopupTakesTheGivenSizeAndOtherClickTypesUseNoList() {
        AdData adData = adData("2");
        adData.setPopup("1");
        // The popup background colour keeps its own alpha: "#44000000" becomes 0x44000000 on the
        // background view.
        adData.setPopupBackgroundColor("#44000000");
        RelativeLayout root = root(startAdActivity(adData, new AdActivityData(300, 450, "", "", "3")).get());
        assertEquals(0x44000000, color(root.getChildAt(0).getBackground()));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getChildAt(1).getLayoutParams();
        // Non-zero sizes from AdActivityData are used as given.
        assertEquals(300, params.width);
        assertEquals(450, params.height);

        ActivityController<AdActivity> other = startAdActivity(adData("2"), new AdActivityData(0, 0, "", "https://land.test/x", "1"));
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(other.get().getPackageManager()).installPackage(chrome);
        root(other.get()).performClick();
        // With click type "1" the intent carries no component even though Chrome is installed.
        assertNull(shadowOf(other.get()).getNextStartedActivity().getComponent());
    }
}
