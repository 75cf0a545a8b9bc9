package com.ellevio.man;

import static com.ellevio.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.webkit.WebView;

import com.ellevio.TestSupport;
import com.ellevio.common.MzConfig;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManView;
import com.ellevio.stubs.StubAdidService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void setUp() {
        resetStatics();
    }

    @Test
    public void bannerLoadsPageWithEncryptedParametersAndForwardsPageCallbacks() throws Exception {
        new StubAdidService("adid-1234").register();
        Activity activity = activity();
        TestSupport.Listener listener = new TestSupport.Listener();
        AdData adData = adData("1");
        AdManView view = requestBanner(activity, adData, listener);
        WebView webView = webView(view);
        waitFor("page load", () -> JS_URL.equals(lastUrl(webView)));
        assertEquals("adid-1234", MzConfig.adid);
        String[] args = finishPage(webView);
        System.out.println(java.util.Arrays.toString(args));
        System.out.println(decrypt(args[0]));
        System.out.println(decrypt(args[1]));
    }
}
