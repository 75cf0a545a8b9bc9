/*
 * Collects device, app, network and location values for ad requests, each getter reading Android
 * system services or Build fields at the moment it is called. Many getters catch their own
 * exceptions and return a placeholder such as "-", "" or "0", so one failed lookup does not stop
 * request building. Others, such as getOrientations and getDeviceSize, let exceptions through.
 * Location values depend on AdData's location flag together with the static Position coordinates.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.man.AdConfig;
import com.ellevio.man.data.AdData;

import java.util.Locale;

public class ParamInfo {
    /**
     * Selectors for getTeleInfo; getNetworkInfo also uses T_NETWORKTYPE itself.
     */
    public static final int T_MCC = 0;
    public static final int T_MNC = 1;
    public static final int T_NETWORKTYPE = 2;
    public static final String GPS_USED = "1";
    public static final String GPS_NOT_USED = "0";
    private AdData adData = null;
    private Context context = null;

    public ParamInfo(Context context, AdData data) {
        this.context = context;
        this.adData = data;
    }

    /**
     * Reads the label of the running app's own package, falling back to "" on failure; the trimmed
     * result is passed through getEncode either way.
     */
    public String getAppName() {
        String name = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES));
        } catch (Exception e) {
            MzLog.e("getAppName : " + Log.getStackTraceString(e));
            name = "";
        }

        name = MZUtils.getEncode(name.trim());

        return name;
    }

    /**
     * If the PackageInfo lookup throws, the context's package name is encoded instead, so an
     * encoded name is still returned.
     */
    public String getAppId() {
        String packageName = null;
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            packageName = MZUtils.getEncode(packageName);
        } catch (Exception e) {
            MzLog.e("getAppId : " + Log.getStackTraceString(e));
            packageName = MZUtils.getEncode(context.getPackageName());
        }
        return packageName;
    }

    /**
     * Returns TelephonyManager's network type as a decimal string, or "0" when the service call
     * throws. getNetworkInfo uses it as the index for a mobile connection.
     */
    public String getNetworkClass() {
        int networkClass = 0;
        TelephonyManager manager = null;
        try {
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkClass = manager.getNetworkType();
        } catch (Exception e) {
            MzLog.e("getNetworkClass : " + Log.getStackTraceString(e));
        }
        return String.valueOf(networkClass);
    }

    /**
     * Returns "-" when the package lookup throws.
     */
    public String getVersionName() {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = "-";
            MzLog.e("getVersionName : " + Log.getStackTraceString(e));
        }
        return versionName;
    }

    public String getPackageName() {
        String packageName = null;
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            packageName = "-";
            MzLog.e("getPackageName : " + Log.getStackTraceString(e));
        }
        return packageName;
    }

    public String getCarrier() {
        String carrier = "-";
        String networkOperator = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The operator name is read once inside the condition, stripped of spaces and
            // upper-cased with the default locale, so "ab cd" becomes "ABCD". A missing service or
            // a null or empty name leaves "-".
            if (manager != null && (networkOperator = manager.getNetworkOperatorName()) != null && networkOperator.length() > 0) {
                carrier = networkOperator.replaceAll(" ", "").toUpperCase(Locale.getDefault());
            }
        } catch (Exception e) {
            MzLog.e("paramInfo getCarrier : " + Log.getStackTraceString(e));
            carrier = "-";
        }

        return carrier;
    }

    public String getOrientations() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Goes by display rotation, not screen shape: 90 and 270 degrees give "2", while 0 and 180
        // give "1".
        int rotation = windowManager.getDefaultDisplay().getOrientation();

        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return "2";
        } else {
            return "1";
        }
    }

    /**
     * MCC, MNC, NETWORKTYPE 가져오기
     *
     * @param flag (0 : MCC, 1 : MNC, 2 : Networktype (API 24 초과))
     */
    public String getTeleInfo(int flag) {
        String result = "-";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperator();
            // The operator string is MCC followed by MNC, so "12345" yields MCC "123" and MNC
            // "45". An empty operator, an unknown flag, or T_NETWORKTYPE at API level 24 or lower
            // all leave "-".
            if (!TextUtils.isEmpty(networkOperator)) {
                if (flag == T_MCC) {
                    result = networkOperator.substring(0, 3);
                } else if (flag == T_MNC) {
                    result = networkOperator.substring(3);
                } else if (flag == T_NETWORKTYPE && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    result = String.valueOf(manager.getDataNetworkType());
                }
            }
        } catch (Exception e) {
            MzLog.e("paramInfo getTeleInfo : " + Log.getStackTraceString(e));
            result = "-";
        }

        return result;
    }

    public long[] getDeviceSize() {
        // Returns {width, height} in pixels as the default display reports them, or {0, 0} when
        // there is no display. The order follows the current rotation, which is why ApiManager
        // picks the larger side for video width.
        long[] size = new long[2];

        Display deviceDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (deviceDisplay != null) {
            size[0] = deviceDisplay.getWidth(); // width
            size[1] = deviceDisplay.getHeight(); // height
        } else {
            size[0] = 0;
            size[1] = 0;
        }

        return size;
    }

    /**
     * Slot 0 is the connection index: "-" by default, "2" for a connected or connecting wifi link,
     * and replaced by getNetworkClass when mobile data is also up, so mobile wins when both are
     * active. Slot 1 is the getTeleInfo network type. When that is "-", slot 1 falls back to the
     * wifi type name, then to the mobile subtype name, and the first fallback to apply wins.
     */
    public String[] getNetworkInfo() {
        String[] netType_index = new String[2];
        netType_index[0] = "-";

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String teleNetworkType;
        if (connectivityManager != null) {
            teleNetworkType = getTeleInfo(T_NETWORKTYPE);

            NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                netType_index[0] = "2"; // wifi : 2
                if ("-".equals(teleNetworkType)) {
                    teleNetworkType = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getTypeName();
                }
            }

            // Only the mobile lookup is guarded, so its failure keeps whatever the wifi step set.
            try {
                NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    netType_index[0] = getNetworkClass();
                    if ("-".equals(teleNetworkType)) {
                        teleNetworkType = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtypeName();
                    }
                }
            } catch (Exception e) {
                MzLog.e("paramInfo getNetworkInfo : " + Log.getStackTraceString(e));
            }
        } else {
            teleNetworkType = "-";
        }

        netType_index[1] = teleNetworkType;
        return netType_index;
    }

    /**
     * Spaces are stripped from manufacturer and model so each is sent as a single token.
     */
    public String getDeviceMaker() {
        return Build.MANUFACTURER.replaceAll(" ", "");
    }

    public String getDeviceModel() {
        return Build.MODEL.replaceAll(" ", "");
    }

    public String getLanguage() {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public String getOsversion() {
        return Build.VERSION.RELEASE;
    }

    public int getDensityDpi() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Passes the static Position latitude only when location is enabled and the value is above
     * zero, otherwise "0.0"; longitude below follows the same rule.
     */
    public String getGeolat() {
        return "1".equals(adData.isLocation()) && Position.lat > 0 ? String.valueOf(Position.lat) : "0.0";
    }

    public String getGeolon() {
        return "1".equals(adData.isLocation()) && Position.lon > 0 ? String.valueOf(Position.lon) : "0.0";
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getGpsFlag() {
        String result = "";
        if ("1".equals(adData.isLocation())) {
            result = GPS_USED;
        } else {
            result = GPS_NOT_USED;
        }

        return result;
    }

    public String getOS() {
        return "Android";
    }

    public String getScreen() {
        return "1";
    }

    public String getSDKVersion() {
        return AdConfig.SDK_VERSION;
    }

    public String getUsedType() {
        return "and_sdk";
    }
}
