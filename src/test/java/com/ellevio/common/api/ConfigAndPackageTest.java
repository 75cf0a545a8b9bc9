/*
 * Exercises the init_info config schedule and the package-targeting schedule against a local
 * StubAdServer. It also checks how ApiManager builds and AES256Cipher encrypts request queries.
 * setUp resets statics, turns logging on and points MzConfig.DOMAIN at the stub, which serves a
 * config with bridge_ver 7. Tests run ScheduleRequestInitInfo or ScheduleRequestPackage and wait
 * for the completion callback. They then check the stub's recorded requests, the shared-preference
 * caches and the statics each answer was applied to.
 */
package com.ellevio.common.api;

import static com.ellevio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.common.AES256Cipher;
import com.ellevio.common.BrowserUtl;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.schedule.ScheduleRequestInitInfo;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.common.network.Nt;
import com.ellevio.common.network.request.OnConnectionListener;
import com.ellevio.common.network.request.RequestNTCommon;
import com.ellevio.common.network.request.RequestSimple;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.data.AdData;
import com.ellevio.stubs.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndPackageTest {

    /**
     * Every value is a string and %s is bridge_ver, so a test can change the version and see a
     * refresh. Tests check that response_time lands in MZWebview.webloading_timeout, sdk_isLog 0
     * turns MzLog.ISLOG off, and the browser list lands in BrowserUtl.TEMP_BROWSERINFO.
     */
    private static final String INIT_INFO = "{\"init_info\":{\"conf_period\":\"0\",\"ab_interval\":\"30\","
            + "\"response_time\":\"2500\",\"sdk_url\":\"https://cdn.test/v2.html\",\"sdk_movie_url\":\"https://cdn.test/v2_movie.html\","
            + "\"sdk_isLog\":\"0\",\"bridge_ver\":\"%s\",\"browser_for_landing\":\"com.b^com.b.Main;com.c^com.c.Main\","
            + "\"pkg_target_use\":\"1\",\"pkg_target_period\":\"5\"}}";

    /**
     * The package tests install com.has.a and com.has.b, and the asserted survivors 11$12$15 trace
     * as follows. Group 11 needs both listed packages with and_yn 1 and has them. Group 12 needs
     * any one with and_yn 0 and has com.has.a. Group 13 lacks com.not.x. Group 14 is filtered out
     * because com.has.b is present. Group 15 is filtered only when both are present, and com.not.x
     * is missing. In section 301, group 21 targets only the missing package.
     */
    private static final String PKG_INFO = "{\"pkginfo\":{\"section_count\":\"2\",\"section\":["
            + "{\"section_no\":\"300\",\"ad\":["
            + "{\"ad_group_no\":\"11\",\"pkg_target\":\"1\",\"pkg_target_list\":\"com.has.a^com.has.b\",\"and_yn\":1},"
            + "{\"ad_group_no\":\"12\",\"pkg_target\":\"1\",\"pkg_target_list\":\"com.has.a^com.not.x\",\"and_yn\":0},"
            + "{\"ad_group_no\":\"13\",\"pkg_target\":\"1\",\"pkg_target_list\":\"com.has.a^com.not.x\",\"and_yn\":1},"
            + "{\"ad_group_no\":\"14\",\"pkg_filter\":\"1\",\"pkg_filter_list\":\"com.has.b^com.not.x\",\"and_yn\":0},"
            + "{\"ad_group_no\":\"15\",\"pkg_filter\":\"1\",\"pkg_filter_list\":\"com.has.b^com.not.x\",\"and_yn\":1}]},"
            + "{\"section_no\":\"301\",\"ad\":[{\"ad_group_no\":\"21\",\"pkg_target\":\"1\",\"pkg_target_list\":\"com.not.x\"}]}]}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AdData adData = adData("1");
    private StubAdServer server;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        // Logging starts on so the test can see the config's sdk_isLog value switch it off.
        MzLog.ISLOG = true;
        server = new StubAdServer(true);
        MzConfig.DOMAIN = server.url();
        server.initInfo = String.format(INIT_INFO, "7");
    }

    @After
    public void tearDown() {
        // These flags and the stub outlive the test, so they are reset and stopped here.
        server.stop();
        MzLog.ISLOG = false;
        MzLog.ISJAVALOG = false;
    }

    /** Starts the config as AdManView does (cached copy first, then the schedule) and waits for its answer. */
    private ScheduleRequestInitInfo fetchConfig(AdData adData) {
        ScheduleRequestInitInfo schedule = new ScheduleRequestInitInfo();
        schedule.init(context, adData);
        // Applies any cached config before the network answer arrives, in the same order AdManView
        // uses.
        schedule.initInfoData();
        AtomicInteger done = new AtomicInteger();
        // The callback runs once per answer, so waiting for a count of exactly 1 ties each call to
        // one fetch.
        schedule.schedule(false, done::incrementAndGet);
        waitFor("the config answer", () -> done.get() == 1);
        return schedule;
    }

    private void fetchPackages() {
        ScheduleRequestPackage schedule = new ScheduleRequestPackage();
        schedule.init(context, adData);
        AtomicInteger done = new AtomicInteger();
        schedule.schedule(false, done::incrementAndGet);
        waitFor("the package answer", () -> done.get() == 1);
    }

    @Test
    public void realModeConfigIsFetchedByHttpsPostCachedAndApplied() {
        ScheduleRequestInitInfo schedule = fetchConfig(adData);
        // In real mode the config goes out as a POST carrying only the OS index and the response
        // format.
        assertEquals(Arrays.asList("POST /init_info.mezzo/ d_os_index=3&i_response_format=json"), server.requests);
        assertEquals(server.initInfo, AdInitInfoSharedManager.getInitInfo(context));
        assertEquals("7", schedule.data.getBridge_ver());
        assertFalse(MzLog.ISLOG);
        assertEquals(2500, MZWebview.webloading_timeout);
        assertEquals("com.b^com.b.Main;com.c^com.c.Main", BrowserUtl.TEMP_BROWSERINFO);
        assertTrue(ScheduleRequestPackage.Data.PKG_TARGET_USE);
        assertEquals(5, ScheduleRequestPackage.Data.PKG_TARGET_PERIOD);
        assertEquals("https://cdn.test/v2.html", MzConfig.JS_URL);
        assertEquals("https://cdn.test/v2_movie.html", MzConfig.JS_MOVIE_URL);
        // The first answer marks the cache for refresh. A second identical answer clears the mark,
        // and changing bridge_ver from 7 to 8 sets it again.
        assertEquals(AdInitInfoSharedManager.REFRESH, AdInitInfoSharedManager.isRefresh(context));

        fetchConfig(adData);
        assertEquals(AdInitInfoSharedManager.REFRESH_NONE, AdInitInfoSharedManager.isRefresh(context));
        server.initInfo = String.format(INIT_INFO, "8");
        fetchConfig(adData);
        assertEquals(AdInitInfoSharedManager.REFRESH, AdInitInfoSharedManager.isRefresh(context));
    }

    @Test
    public void devModeConfigIsFetchedByHttpGetFromTheTestUrl() throws Exception {
        // A second stub serves the same config at MzConfig.TESTURL. In dev request mode the
        // schedule sends a GET there and adds d_adid, and the main stub records nothing.
        StubAdServer dev = new StubAdServer(false);
        dev.initInfo = server.initInfo;
        MzConfig.TESTURL = dev.url();
        adData.setRequestmode("dev");
        MzConfig.adid = "adid-9";
        fetchConfig(adData);
        assertEquals(Arrays.asList("GET /init_info.mezzo/ d_adid=adid-9&d_os_index=3&i_response_format=json"), dev.requests);
        assertEquals(dev.initInfo, AdInitInfoSharedManager.getInitInfo(context));
        assertTrue(server.requests.isEmpty());
        dev.stop();
    }

    @Test
    public void configFailuresLeaveTheCachedCopy() {
        fetchConfig(adData);
        // The fetch is tried with a 500 status, then with JSON that has no init_info, then with
        // text that is not JSON. All three reach the server, which makes four requests in all, yet
        // the cache keeps the first bridge_ver 7 answer.
        server.failStatus = 500;
        fetchConfig(adData);
        server.failStatus = 0;
        server.initInfo = "{\"other\":{}}";
        fetchConfig(adData);
        server.initInfo = "not json";
        fetchConfig(adData);
        assertEquals(4, server.requests.size());
        assertEquals(String.format(INIT_INFO, "7"), AdInitInfoSharedManager.getInitInfo(context));
    }

    @Test
    public void offlineRequestIsReportedAndItsProgressBarHidesOnTheMainThread() {
        // No active network makes the device look offline before any request is sent.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AtomicInteger offline = new AtomicInteger();
        RequestSimple request = new RequestSimple(context, server.url() + "/init_info.mezzo/", null, adData);
        request.setConnectionListener(new OnConnectionListener() {
            public void onConnection(Context c, RequestNTCommon.CONNECTION connection, RequestNTCommon r, Message msg) {
                // Any connection result fails the test; offline requests may end only in
                // onInternetNotSupport.
                throw new AssertionError(connection);
            }
            public void onInternetNotSupport(Context c, RequestNTCommon r, Message msg) {
                offline.incrementAndGet();
            }
        });
        List<Boolean> hides = new CopyOnWriteArrayList<>();
        Nt nt = new Nt(context, new Handler(), true, false);
        nt.setProgressbarListener(new Nt.OnProgressbarListener() {
            public void show() {
            }
            public void hide() {
                // Records whether each hide ran on the main looper, so a hide from a worker thread
                // shows up as false.
                hides.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        nt.request(request);
        waitFor("the main thread's hide", () -> hides.contains(true));
        // Exactly one hide, run on the main thread; one offline report; and nothing reached the
        // server.
        assertEquals(Arrays.asList(true), hides);
        assertEquals(1, offline.get());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void packageTargetingKeepsMatchingAdGroupsAndTheNextQueryCarriesThem() throws Exception {
        for (String name : new String[]{"com.has.a", "com.has.b"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        // Seeds group 99 for section 301, which the fetch must overwrite with an empty list
        // because group 21 does not match.
        AdPackageSharedManager.setGroupNo(context, adData, "301", "99", 0);
        // The stub keys package answers by publisher_media, here publisher 100 and media 200.
        server.pkgInfo.put("100_200", PKG_INFO);
        // Targeting is switched on directly because no config is fetched in this test.
        ScheduleRequestPackage.Data.PKG_TARGET_USE = true;
        fetchPackages();
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("POST /pkg_ag_list.mezzo/ a_publisher=100&a_media=200&"));
        assertEquals("11$12$15", AdPackageSharedManager.getAdgroup(context, adData));
        AdData section301 = adData("1");
        // Re-targets the ad data to section 301 under the same publisher and media, to read that
        // section's stored groups.
        section301.major("s", "1", 100, 200, 301, "s", "a", "n", 320, 50);
        assertEquals("", AdPackageSharedManager.getAdgroup(context, section301));
        assertEquals(PKG_INFO, AdPackageSharedManager.getPkg(context, adData));

        // Queries are built and decoded with the same gzip flag. Only the base query carries the
        // targeting flag and the group list; the ssp query carries neither.
        String base = AES256Cipher.AES_Decode(new ApiManager(context, adData).banner("", "base", true), true);
        assertTrue(base, base.contains("&i_pkg_ag_flag=1&i_pkg_ag_list=11$12$15&"));
        String ssp = AES256Cipher.AES_Decode(new ApiManager(context, adData).banner("", "ssp", true), true);
        assertFalse(ssp.contains("i_pkg_ag"));

        // An empty answer clears the stored package JSON but keeps the group list, while a 500
        // failure clears the group list.
        server.pkgInfo.put("100_200", "{}");
        fetchPackages();
        assertEquals("", AdPackageSharedManager.getPkg(context, adData));
        assertEquals("11$12$15", AdPackageSharedManager.getAdgroup(context, adData));
        server.failStatus = 500;
        fetchPackages();
        assertEquals("", AdPackageSharedManager.getAdgroup(context, adData));
    }

    @Test
    public void packageListIsNotFetchedWhenTargetingIsOff() {
        ScheduleRequestPackage schedule = new ScheduleRequestPackage();
        schedule.init(context, adData);
        // Targeting stays off here, so request sends nothing, and the base query reports flag 0
        // with no list.
        schedule.request(null);
        assertTrue(server.requests.isEmpty());
        String base = decryptQuiet(adData);
        assertTrue(base.contains("&i_pkg_ag_flag=0&"));
        assertFalse(base.contains("i_pkg_ag_list"));
    }

    /**
     * Builds and decodes the base query without gzip and turns the checked exception into a test
     * failure.
     */
    private String decryptQuiet(AdData adData) {
        try {
            return AES256Cipher.AES_Decode(new ApiManager(context, adData).banner("", "base", false), false);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void requestParametersAreBuiltInOrderAndEncrypted() throws Exception {
        AdData adData = adData("2");
        adData.setAdAreaWidth(720);
        adData.setAdAreaHeight(400);
        adData.setKeyword("kw");
        adData.setExternal("x=1&y=2");
        adData.isPermission("0", "0");
        String base = AES256Cipher.AES_Decode(new ApiManager(context, adData).banner("id-1", "base", true), true);
        // The query starts with publisher, media, section, adid, app name and app id in that
        // order, and the space in the app name is form-encoded as "+".
        assertTrue(base, base.startsWith("a_publisher=100&a_media=200&a_section=300&d_adid=id-1&d_app_name=Test+App&d_app_id=com.test.app&"));
        assertTrue(base, base.contains("&i_banner_w=720&i_banner_h=400&i_inter_multi=N&d_os_index=3&keyword=kw&"));
        assertTrue(base, base.contains("&i_video_w=1024&i_video_h=400&d_screen=1&"));
        assertFalse(base.contains("d_network"));
        // The external string goes at the very end without encoding, after the percent-encoded
        // store URL.
        assertTrue(base, base.endsWith("&i_app_storeurl=https%3A%2F%2Fstore.test%2Fapp%3Fid%3D1%26n%3D%C7%D1%B1%DB&x=1&y=2"));

        ApiManager apiManager = new ApiManager(context, adData);
        // An EXTERNAL parameter is spliced in as its raw value with no key, so a=1, then x=1&y=2,
        // then b=2.
        assertEquals("a=1&x=1&y=2&b=2", apiManager.makeUrl(new ArrayList<>(Arrays.asList(
                new ParamData("a", "1"), new ParamData(Key.EXTERNAL, "x=1&y=2"), new ParamData("b", "2")))));
        adData.setRequestmode("dev");
        MzConfig.TESTURL = "http://127.0.0.1:8";
        // In dev mode the package list URL points at TESTURL and carries the encrypted query in
        // m_i, followed by e_version=2.
        String url = apiManager.packageList("", true);
        assertTrue(url, url.startsWith("http://127.0.0.1:8/pkg_ag_list.mezzo/?m_i="));
        assertTrue(url.endsWith("&e_version=2"));
        // Takes the text after the four characters "m_i=" and before "&e_version".
        String m_i = url.substring(url.indexOf("m_i=") + 4, url.indexOf("&e_version"));
        assertEquals("a_publisher=100&a_media=200&d_os_index=3&i_response_format=json", AES256Cipher.AES_Decode(m_i, true));
    }

    @Test
    public void cipherRoundTripsAndRejectsTheWrongForm() throws Exception {
        // The query mixes ASCII, Korean text and 300 'z' characters, made by replacing the NUL
        // characters of a fresh char array, so both compression and multi-byte text are exercised.
        String query = "a=1&b=한글 text&c=" + new String(new char[300]).replace('\0', 'z');
        for (boolean gzip : new boolean[]{true, false}) {
            String encoded = AES256Cipher.AES_Encode(query, gzip);
            // Both forms use only URL-safe characters: letters, digits, '_', '=' and '-'.
            assertTrue(encoded, encoded.matches("[A-Za-z0-9_=-]+"));
            assertEquals(query, AES256Cipher.AES_Decode(encoded, gzip));
        }
        assertNotEquals(AES256Cipher.AES_Encode(query, true), AES256Cipher.AES_Encode(query, false));
        // Decoding with the wrong gzip flag throws, and so does decoding a Base64 string that was
        // never encrypted.
        assertThrows(Exception.class, () -> AES256Cipher.AES_Decode(AES256Cipher.AES_Encode(query, false), true));
        assertThrows(Exception.class, () -> AES256Cipher.AES_Decode("bm90LWNpcGhlcg==", false));
    }
}
