package com.ellevio.example;

import static com.ellevio.TestSupport.*;

import android.webkit.WebView;

import com.ellevio.common.MzConfig;
import com.ellevio.common.webview.BridgeCall;
import com.ellevio.man.view.AdManPage;
import com.ellevio.man.view.AdManView;
import com.ellevio.stubs.StubAdServer;
import com.ellevio.stubs.StubAdidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Hosts ExampleActivity under Robolectric against the stand-in ad server (real mode, HTTPS) and
 * the stand-in advertising-ID service, and plays the ad page's part: no JavaScript runs here, so
 * it finishes the page load and calls the BridgeCall the WebView holds, as the page would. It
 * prints what happens; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer(true);
        server.initInfo = "{\"init_info\":{\"conf_period\":\"600000\",\"ab_interval\":\"10\",\"response_time\":\"3000\",\"bridge_ver\":\"1\"}}";
        MzConfig.DOMAIN = server.url();
        new StubAdidService("example-adid-0001").register();

        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        WebView banner = loaded(app.banner, MzConfig.JS_URL);
        String[] page = finishPage(banner);
        System.out.println("[page] loaded " + MzConfig.JS_URL + " with adid=" + page[2] + " options=" + page[3]);
        System.out.println("[page] base parameters: " + decrypt(page[0]));
        waitFor("the config", () -> !server.requests.isEmpty());
        System.out.println("[ad server] " + server.requests.get(0));
        playPage(bridge(banner), "banner", "{\"ad_type\":\"banner\",\"landing_url\":\"https://example.com/landing\"}");

        Field field = AdManPage.class.getDeclaredField("adManView");
        field.setAccessible(true);
        WebView inter = loaded((AdManView) field.get(app.interstitial), MzConfig.JS_URL);
        finishPage(inter);
        playPage(bridge(inter), "inter", "{\"ad_type\":\"inter\",\"bg_color\":\"#99000000\"}");
        System.out.println("[interstitial] dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        server.stop();
    }

    /** The page reports its ad and an impression event from its own thread, as JavaScript does. */
    private static void playPage(BridgeCall bridge, String type, String json) throws Exception {
        Thread page = new Thread(() -> {
            bridge.adSuccuss(type, "200", json);
            bridge.adEvent("imp", "imp", "{\"percent\":100}");
        });
        page.start();
        page.join();
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
    }
}
