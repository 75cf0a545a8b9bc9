package com.ellevio.common;

import static com.ellevio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.webkit.WebView;

import com.ellevio.TestSupport;
import com.ellevio.man.view.AdManView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MraidAndLandingTest {

    private Activity activity;
    /**
     * Records each callback as one string, so tests match exact text such as "event close close ".
     */
    private final TestSupport.Listener listener = new TestSupport.Listener();
    private AdManView view;
    private WebView webView;

    @Before
    public void setUp() {
        resetStatics();
        activity = activity();
        view = requestBanner(activity, adData("1"), listener);
        webView = loaded(view, JS_URL);
        finishPage(webView);
    }

    /**
     * Returns the client's decision; true means the client consumed the URL itself rather than
     * letting the web view load it.
     */
    private boolean navigate(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Registers the package with the shadow package manager so that BrowserUtl's installed-browser
     * check can find it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void mraidOpenCloseAndPlayVideo() {
        assertTrue(navigate("mraid://open?url=https%3A%2F%2Fland.test%2Fa"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://land.test/a", open.getDataString());

        navigate("mraid://playVideo?url=https%3A%2F%2Fcdn.test%2Fv.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://cdn.test/v.mp4", video.getDataString());
        assertEquals("video/*", video.getType());

        // createCalendarEvent must start nothing, so the queue stays empty.
        navigate("mraid://createCalendarEvent?x=1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        navigate("mraid://close");
        // close reaches the listener as an event whose third field is empty, which leaves the
        // trailing space.
        assertEquals("event close close ", listener.calls.get(listener.calls.size() - 1));
    }

    @Test
    public void mraidStorePictureSavesTheImage() throws Exception {
        // Seven bytes serve as the picture; the saved file is later compared with them by length
        // and content.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.jpg", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        navigate("mraid://storePicture?url=http%3A%2F%2F127.0.0.1%3A" + server.getAddress().getPort() + "%2Fp.jpg");
        File folder = new File(Environment.getExternalStorageDirectory(), "mezzo_dowload");
        // The download runs asynchronously, so the test waits for exactly one file of the full
        // length; checking the length keeps it from reading a half-written file.
        waitFor("the saved picture", () -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() == image.length);
        assertArrayEquals(image, Files.readAllBytes(folder.listFiles()[0].toPath()));
        assertTrue(folder.listFiles()[0].getName().endsWith(".jpg"));
        server.stop(0);
    }

    @Test
    public void mraidUnloadTearsTheViewDown() {
        // unload must set isUnload, destroy the web view and remove every child from the banner.
        navigate("mraid://unload");
        assertTrue(view.isUnload);
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void landingClickOpensTheFirstInstalledListedBrowser() {
        // Entries use the form package^activity; the first package is never installed, so it is
        // skipped.
        BrowserUtl.add("com.missing.browser^com.missing.browser.Main");
        BrowserUtl.add("com.listed.browser^com.listed.browser.Main");
        install("com.listed.browser");
        assertTrue(navigate("https://land.test/b"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://land.test/b", intent.getDataString());
        assertEquals("com.listed.browser", intent.getComponent().getPackageName());
        assertEquals("com.listed.browser.Main", intent.getComponent().getClassName());
        // The intent is started from the activity, so no NEW_TASK flag is added; the next test
        // shows the flag when only the application context is available.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void landingClickWithoutAnInstalledBrowserIsAPlainViewIntent() {
        BrowserUtl.add("com.missing.browser^com.missing.browser.Main");
        // No listed browser is installed, so the call falls back to a plain ACTION_VIEW with no
        // component; it adds NEW_TASK because the context is not an activity.
        BrowserUtl.callBrowser(RuntimeEnvironment.getApplication(), "https://land.test/c");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://land.test/c", intent.getDataString());
        assertNull(intent.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void pageLoadErrorIsReported() {
        // The WebView error code -2 reaches the listener as code 499, together with the failing
        // URL.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", "https://cdn.test/x.js");
        assertTrue(listener.has("error error 499 https://cdn.test/x.js"));
    }
}
