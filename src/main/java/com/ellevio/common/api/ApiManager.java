/*
 * Builds the parameter strings that ad, package-list and config requests send, and turns them into
 * encrypted values or request URLs. Each public request method first calls one makeOrigin method.
 * That method replaces the shared paramList with a fresh list of key-value pairs taken from
 * AdData, ParamInfo and fixed settings, then passes it to makeUrl to form a query string. makeAES
 * then encodes that string with AES256Cipher, optionally gzip-compressed. banner returns only the
 * encoded value. packageList and config wrap it in a full URL whose host depends on whether
 * AdData's request mode is the development mode.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.util.Log;

import com.ellevio.common.AES256Cipher;
import com.ellevio.common.MZUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.man.AdConfig;
import com.ellevio.man.data.AdData;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ApiManager {

    private Context context = null;
    /**
     * Reassigned, not cleared, by each makeOrigin method, so after a call it holds only the
     * parameters of the most recent request.
     */
    private ArrayList<ParamData> paramList = new ArrayList<>();
    private AdData adData = null;

    public ApiManager(Context context, AdData data) {
        this.context = context;
        this.adData = data;
    }

    /**
     * Returns the encrypted parameter string alone, with no host or m_i name around it.
     * requestFrom only steers the SSP-specific branches in makeOriginAd, and exceptions from
     * encryption reach the caller.
     */
    public String banner(String adid, String requestFrom, boolean isCompress_gzip) throws Exception {
        String origin = makeOriginAd(adid, requestFrom);
        return makeAES(origin, isCompress_gzip);
    }

    public String packageList(String adid, boolean isCompress_gzip) throws Exception {
        String origin = makeOriginPackageList(adid);
        StringBuilder url = new StringBuilder();
        // Development request mode switches the host to TESTURL; any other mode, including a null
        // one, uses DOMAIN.
        if (AdConfig.DEV_MODE.equals(adData.getRequestmode())) {
            url.append(MzConfig.TESTURL);
        } else {
            url.append(MzConfig.DOMAIN);
        }

        // Result shape is host + URLPKGLIST + "/?m_i=<encrypted>&e_version=2", with the encrypted
        // value appended exactly as makeAES returned it.
        url.append(MzConfig.URLPKGLIST).append("/?" + Key.M_I + "=" + makeAES(origin, isCompress_gzip) + "&" + Key.E_VERSION + "=2");

        return url.toString();
    }

    public String config(String adid, boolean isCompress_gzip) throws Exception {
        String origin = makeOriginConfig(adid);
        StringBuilder url = new StringBuilder();
        if (AdConfig.DEV_MODE.equals(adData.getRequestmode())) {
            url.append(MzConfig.TESTURL);
        } else {
            url.append(MzConfig.DOMAIN);
        }

        url.append(MzConfig.URLPKGCONF).append("/?" + Key.M_I + "=" + makeAES(origin, isCompress_gzip) + "&" + Key.E_VERSION + "=2");

        return url.toString();
    }

    /**
     * Config requests carry only the optional ad id, the OS code and the response format; an ad id
     * rejected by checkNullString is left out rather than sent empty.
     */
    private String makeOriginConfig(String adid) {
        paramList = new ArrayList<>();

        if (!MZUtils.checkNullString(adid)) paramList.add(new ParamData(Key.D_ADID, adid));

        paramList.add(new ParamData(Key.D_OS_INDEX, MzConfig.OS_CODE));
        paramList.add(new ParamData(Key.I_RESPONSE_FORMAT, MzConfig.RESPONSE_FORMAT));

        return makeUrl(paramList);
    }

    /**
     * Same parameters as the config request, with publisher and media from AdData placed first.
     */
    private String makeOriginPackageList(String adid) throws Exception {
        paramList = new ArrayList<>();

        paramList.add(new ParamData(Key.A_PUBLISHER, String.valueOf(adData.getPublisher())));
        paramList.add(new ParamData(Key.A_MEDIA, String.valueOf(adData.getMedia())));

        if (!MZUtils.checkNullString(adid)) paramList.add(new ParamData(Key.D_ADID, adid));

        paramList.add(new ParamData(Key.D_OS_INDEX, MzConfig.OS_CODE));
        paramList.add(new ParamData(Key.I_RESPONSE_FORMAT, MzConfig.RESPONSE_FORMAT));

        return makeUrl(paramList);
    }

    /**
     * List order here becomes the order in the final query string, since makeUrl walks the list
     * front to back. One ParamInfo is created per call and queried for every device value.
     */
    private String makeOriginAd(String adid, String requestFrom) {
        paramList = new ArrayList<>();
        ParamInfo paramInfo = new ParamInfo(context, adData);

        paramList.add(new ParamData(Key.A_PUBLISHER, String.valueOf(adData.getPublisher())));
        paramList.add(new ParamData(Key.A_MEDIA, String.valueOf(adData.getMedia())));
        paramList.add(new ParamData(Key.A_SECTION, String.valueOf(adData.getSection())));

        if (!MZUtils.checkNullString(adid)) paramList.add(new ParamData(Key.D_ADID, adid));

        // Both branches yield an encoded name, because the fallback label from
        // ParamInfo.getAppName is already passed through getEncode there.
        if (MZUtils.checkNullString(adData.getAppName())) {
            paramList.add(new ParamData(Key.D_APP_NAME, paramInfo.getAppName()));
        } else {
            paramList.add(new ParamData(Key.D_APP_NAME, MZUtils.getEncode(adData.getAppName())));
        }

        if (MZUtils.checkNullString(adData.getAppId())) {
            paramList.add(new ParamData(Key.D_APP_ID, paramInfo.getAppId()));
        } else {
            paramList.add(new ParamData(Key.D_APP_ID, MZUtils.getEncode(adData.getAppId())));
        }

        paramList.add(new ParamData(Key.D_APP_VER, paramInfo.getVersionName()));
        paramList.add(new ParamData(Key.I_BANNER_W, String.valueOf(adData.getAdAreaWidth())));
        paramList.add(new ParamData(Key.I_BANNER_H, String.valueOf(adData.getAdAreaHeight())));
        paramList.add(new ParamData(Key.I_INTER_MULTI, "N"));
        paramList.add(new ParamData(Key.D_OS_INDEX, MzConfig.OS_CODE));

        // Optional user targeting values are sent only when present; keyword, email and account
        // are encoded, while age and gender go in as given.
        if (!MZUtils.checkNullString(adData.getKeyword())) paramList.add(new ParamData(Key.KEYWORD, MZUtils.getEncode(adData.getKeyword())));
        if (!MZUtils.checkNullString(adData.getUserAge())) paramList.add(new ParamData(Key.U_AGE, adData.getUserAge()));
        if (!MZUtils.checkNullString(adData.getUserEmail())) paramList.add(new ParamData(Key.M2_ML_EMAIL, MZUtils.getEncode(adData.getUserEmail())));
        if (!MZUtils.checkNullString(adData.getAccount())) paramList.add(new ParamData(Key.U_ML_ID, MZUtils.getEncode(adData.getAccount())));
        if (!MZUtils.checkNullString(adData.getUserGender())) paramList.add(new ParamData(Key.U_GENDER, adData.getUserGender()));

        paramList.add(new ParamData(Key.U_AGE_LEVEL, String.valueOf(adData.getUserAgeLevel())));
        paramList.add(new ParamData(Key.I_REQUEST_ID, MZUtils.getUUIDKey()));

        // I_VIDEO_W takes the longer display side and I_VIDEO_H the shorter one, so 1080x2340 and
        // 2340x1080 both send 2340 and 1080.
        if (AdConfig.API_MOVIE.equals(adData.getApiMode())) {
            // Non-SSP movie requests describe the full device screen and add vCode and vCategory
            // only when non-empty; SSP movie requests send the ad area size instead.
            if (!AdConfig.API_SSP.equals(requestFrom)) {
                if (paramInfo.getDeviceSize()[0] > paramInfo.getDeviceSize()[1]) {
                    paramList.add(new ParamData(Key.I_VIDEO_W, String.valueOf(paramInfo.getDeviceSize()[0])));
                } else {
                    paramList.add(new ParamData(Key.I_VIDEO_W, String.valueOf(paramInfo.getDeviceSize()[1])));
                }
                paramList.add(new ParamData(Key.I_VIDEO_H, String.valueOf(Math.min(paramInfo.getDeviceSize()[0], paramInfo.getDeviceSize()[1]))));

                if (adData.getvCode() != null && !"".equals(adData.getvCode())) {
                    paramList.add(new ParamData(Key.M_VCODE, adData.getvCode()));
                }

                if (adData.getvCategory() != null && !"".equals(adData.getvCategory())) {
                    paramList.add(new ParamData(Key.I_VIDEO_CATEGORY, adData.getvCategory()));
                }
            } else {
                paramList.add(new ParamData(Key.I_VIDEO_W, String.valueOf(adData.getAdAreaWidth())));
                paramList.add(new ParamData(Key.I_VIDEO_H, String.valueOf(adData.getAdAreaHeight())));
            }
        } else if (AdConfig.API_INTER.equals(adData.getApiMode())) {
            // Interstitial requests keep the ad area size below a width of 640 and otherwise send
            // a fixed width of 1024 with the area's own height. An area of 720x1280 sends 1024 and
            // 1280, while 480x320 sends 480 and 320.
            if (adData.getAdAreaWidth() < 640) {
                paramList.add(new ParamData(Key.I_VIDEO_W, String.valueOf(adData.getAdAreaWidth())));
                paramList.add(new ParamData(Key.I_VIDEO_H, String.valueOf(adData.getAdAreaHeight())));
            } else {
                paramList.add(new ParamData(Key.I_VIDEO_W, "1024"));
                paramList.add(new ParamData(Key.I_VIDEO_H, String.valueOf(adData.getAdAreaHeight())));
            }
        } else if (AdConfig.API_ENDING.equals(adData.getApiMode())) {
            // Ending requests use the same 640 threshold and 1024 width; API modes other than
            // movie, interstitial and ending send no video size at all.
            if (adData.getAdAreaWidth() < 640) {
                paramList.add(new ParamData(Key.I_VIDEO_W, String.valueOf(adData.getAdAreaWidth())));
                paramList.add(new ParamData(Key.I_VIDEO_H, String.valueOf(adData.getAdAreaHeight())));
            } else {
                paramList.add(new ParamData(Key.I_VIDEO_W, "1024"));
                paramList.add(new ParamData(Key.I_VIDEO_H, String.valueOf(adData.getAdAreaHeight())));
            }
        }

        paramList.add(new ParamData(Key.D_SCREEN, paramInfo.getScreen()));
        paramList.add(new ParamData(Key.D_MAKER, paramInfo.getDeviceMaker()));
        paramList.add(new ParamData(Key.D_MODEL, paramInfo.getDeviceModel()));
        paramList.add(new ParamData(Key.D_CARRIER, paramInfo.getCarrier()));
        paramList.add(new ParamData(Key.D_OS, paramInfo.getOS()));
        paramList.add(new ParamData(Key.D_OSV, paramInfo.getOSVersion()));
        paramList.add(new ParamData(Key.D_W, String.valueOf(paramInfo.getDeviceSize()[0])));
        paramList.add(new ParamData(Key.D_H, String.valueOf(paramInfo.getDeviceSize()[1])));
        paramList.add(new ParamData(Key.D_DENSITY, String.valueOf(paramInfo.getDensityDpi())));
        paramList.add(new ParamData(Key.D_ORIENTATION, paramInfo.getOrientations()));
        paramList.add(new ParamData(Key.D_LANGUAGE, paramInfo.getLanguage()));

        // Phone-state values are read only when AdData allows it. A failure is logged and building
        // goes on; entries added before the failing call stay in the list, and getNetworkInfo runs
        // twice, once per array slot.
        try {
            if ("1".equals(adData.isReadPhone())) {
                paramList.add(new ParamData(Key.D_NETWORK_INDEX, paramInfo.getNetworkInfo()[0]));
                paramList.add(new ParamData(Key.D_NETWORK, paramInfo.getNetworkInfo()[1]));
                paramList.add(new ParamData(Key.D_MCC, paramInfo.getTeleInfo(ParamInfo.T_MCC)));
                paramList.add(new ParamData(Key.D_MNC, paramInfo.getTeleInfo(ParamInfo.T_MNC)));
            }
        } catch (Exception e) {
            MzLog.e("apimanager.makeOriginAd : " + Log.getStackTraceString(e));
        }

        paramList.add(new ParamData(Key.D_SDK_V, paramInfo.getSDKVersion()));
        paramList.add(new ParamData(Key.D_SDK_DATE, AdConfig.SDK_RELEASEDATE));
        paramList.add(new ParamData(Key.D_SDK_MINSDK, AdConfig.SDK_MINSDK));
        paramList.add(new ParamData(Key.D_SDK_TARGETSDK, AdConfig.SDK_TARTGETSDK));
        paramList.add(new ParamData(Key.U_GPS_FLAG, paramInfo.getGpsFlag()));

        // Coordinates are added only when location use is on, and each one is checked on its own.
        if ("1".equals(adData.isLocation())) {
            if (!MZUtils.checkNullString(paramInfo.getGeolat())) paramList.add(new ParamData(Key.D_GEO_LAT, paramInfo.getGeolat()));
            if (!MZUtils.checkNullString(paramInfo.getGeolon())) paramList.add(new ParamData(Key.D_GEO_LON, paramInfo.getGeolon()));
        }

        paramList.add(new ParamData(Key.D_USED_TYPE, paramInfo.getUsedType()));
        paramList.add(new ParamData(Key.I_RICH_FLAG, "0"));

        // api 모드 4의 ssp 요청은 xml로, 나머지는 json으로 응답받는다
        if (AdConfig.API_MOVIE.equals(adData.getApiMode()) && AdConfig.API_SSP.equals(requestFrom)) {
            paramList.add(new ParamData(Key.I_RESPONSE_FORMAT, MzConfig.RESPONSE_SSP_MOVIE_FORMAT));
        } else {
            paramList.add(new ParamData(Key.I_RESPONSE_FORMAT, MzConfig.RESPONSE_FORMAT));
        }

        paramList.add(new ParamData(Key.I_NATIVE_ASSET, adData.isNativeAssetModule()));

        // SSP requests carry neither package targeting parameter. For the rest, the static
        // PKG_TARGET_USE setting picks between flag 1 with the ad group list from
        // AdPackageSharedManager and flag 0 alone.
        if (!AdConfig.API_SSP.equals(requestFrom)) {
            if (ScheduleRequestPackage.Data.PKG_TARGET_USE) {
                paramList.add(new ParamData(Key.I_PKG_AG_FLAG, "1"));
                paramList.add(new ParamData(Key.I_PKG_AG_LIST, AdPackageSharedManager.getAdgroup(context, adData)));
            } else {
                paramList.add(new ParamData(Key.I_PKG_AG_FLAG, "0")); // 타겟광고 off
            }
        }

        // The store URL is encoded as EUC-KR; if encoding throws, the error is logged and the key
        // is still sent with an empty value.
        if (!"".equals(adData.getStoreUrl())) {
            String storeUrlEncode = "";
            try {
                storeUrlEncode = URLEncoder.encode(adData.getStoreUrl(), "EUC-KR");
            } catch (Exception e) {
                MzLog.e("makeOriginAd2 : " + Log.getStackTraceString(e));
            }
            paramList.add(new ParamData(Key.D_APP_STOREURL, storeUrlEncode));
        }

        // 외부채널에서 직접 전달하는 param
        if (!MZUtils.checkNullString(adData.getExternal())) {
            // makeUrl writes this value verbatim, without a key, so it can carry several
            // name=value pairs of its own.
            paramList.add(new ParamData(Key.EXTERNAL, adData.getExternal()));
        }

        return makeUrl(paramList);
    }

    /**
     * Logs the unencrypted URL, then the encoded and round-trip decoded forms at debug level, and
     * returns only the encoded string. The logged path is the same fixed ad path for every caller,
     * including package-list and config origins. Exceptions from either cipher call propagate.
     */
    public String makeAES(String origin, boolean isCompress_gzip) throws Exception {
        if (AdConfig.DEV_MODE.equals(adData.getRequestmode())) {
            MzLog.d("## 암호화 적용 전(full url) : " + MzConfig.TESTURL + "/get_ad.mezzo/?" + origin + "&" + Key.E_VERSION + "=2\n\n");
        } else {
            MzLog.d("## 암호화 적용 전(full url) :" + MzConfig.DOMAIN + "/get_ad.mezzo/?" + origin + "&" + Key.E_VERSION + "=2\n\n");
        }

        String m_i = AES256Cipher.AES_Encode(origin, isCompress_gzip);
        MzLog.d(">>>암호화 :" + m_i + "\n\n");
        MzLog.d(">>>복호화 :" + AES256Cipher.AES_Decode(m_i, isCompress_gzip) + "\n\n");

        return m_i;
    }

    /**
     * Joins entries with "&" in list order, writing key=value for each except EXTERNAL, whose
     * value is written alone; no encoding happens here. Example: [(a_publisher, 12), (external,
     * x=1&y=2), (d_adid, abc)] gives "a_publisher=12&x=1&y=2&d_adid=abc", and an empty list gives
     * "".
     */
    public String makeUrl(ArrayList<ParamData> param) {
        int size = param.size();
        ParamData paramData;
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < size; i++) {
            paramData = param.get(i);
            if (i > 0) builder.append("&");

            if (Key.EXTERNAL.equals(paramData.getKey())) {
                builder.append(paramData.getValue());
            } else {
                builder.append(paramData.getKey() + "=" + paramData.getValue());
            }
        }

        return builder.toString();
    }
}
