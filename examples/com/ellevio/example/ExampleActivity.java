/*
 * Builds a bare FrameLayout screen and drives two ads through the SDK: a banner that is
 * configured, attached to that layout and requested, and an interstitial that is configured as a
 * popup and requested without being attached. Each ad gets its own PrintingListener, so every
 * callback is printed to standard output tagged with that ad's label. The activity forwards its
 * pause to the banner and its destroy to both ads, each time before calling the superclass.
 */
package com.ellevio.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.ellevio.man.AdConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManPage;
import com.ellevio.man.view.AdManView;

/**
 * An app's use of the SDK: a banner placed in the layout and an interstitial, each printing what
 * its listener receives.
 */
public class ExampleActivity extends Activity {

    /**
     * Read directly by ExampleRunner, which reaches the banner's WebView through it after the
     * activity is set up.
     */
    public AdManView banner;
    public AdManPage interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);

        AdData bannerData = new AdData();
        // The interstitial below differs only in its id, API mode, third number (3004 against
        // 3003) and final pair (320, 480 against 320, 50).
        bannerData.major("example_banner", AdConfig.API_BANNER, 1001, 2002, 3003,
                "https://play.google.com/store/apps/details?id=com.example.app", "com.example.app", "Example App", 320, 50);
        banner = new AdManView(this);
        // setData comes first so the view holds its data and listener before it is placed and
        // requested, the same order TestSupport.requestBanner uses.
        banner.setData(bannerData, new PrintingListener("banner"));
        banner.addBannerView(content);
        // A Handler built here in onCreate binds to the main looper, so whatever the SDK posts
        // through it runs on the main thread.
        banner.request(new Handler());

        AdData interData = new AdData();
        interData.major("example_inter", AdConfig.API_INTER, 1001, 2002, 3004,
                "https://play.google.com/store/apps/details?id=com.example.app", "com.example.app", "Example App", 320, 480);
        // The interstitial is requested without addBannerView; ExampleRunner later checks that a
        // dialog is showing for it.
        interData.setPopup("1");
        interstitial = new AdManPage(this);
        interstitial.setData(interData, new PrintingListener("interstitial"));
        interstitial.request(new Handler());
    }

    @Override
    protected void onPause() {
        // Pauses only the banner; the interstitial receives no pause here.
        banner.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both ads are destroyed before super.onDestroy, while the activity still exists.
        banner.onDestroy();
        interstitial.onDestroy();
        super.onDestroy();
    }

    /**
     * Static, so it holds no reference to the activity; each ad gets its own instance, told apart
     * by its label.
     */
    private static class PrintingListener implements AdListener {
        private final String ad;

        PrintingListener(String ad) {
            this.ad = ad;
        }

        /**
         * Every callback except onPermissionSetting comes here; the view argument is dropped and
         * one line is printed, prefixed with the label in brackets.
         */
        private void print(String callback, String id, String type, String status, String json) {
            System.out.println("[" + ad + "] " + callback + " id=" + id + " type=" + type + " status=" + status + " json=" + json);
        }

        @Override
        public void onAdSuccessCode(Object view, String id, String type, String status, String json) {
            print("onAdSuccessCode", id, type, status, json);
        }

        @Override
        public void onAdErrorCode(Object view, String id, String type, String status, String json) {
            print("onAdErrorCode", id, type, status, json);
        }

        @Override
        public void onAdFailCode(Object view, String id, String type, String status, String json) {
            print("onAdFailCode", id, type, status, json);
        }

        @Override
        public void onAdEvent(Object view, String id, String type, String status, String json) {
            print("onAdEvent", id, type, status, json);
        }

        @Override
        public void onPermissionSetting(Object view, String id) {
            // Has no type, status or json, so it prints its own line instead of going through
            // print.
            System.out.println("[" + ad + "] onPermissionSetting id=" + id);
        }
    }
}
