/*
 * Keeps a process-wide list of preferred browser entries and opens URLs with the first one whose
 * package is installed. Entries are only appended by add and only dropped by removeAll, so a
 * caller reloading the list has to clear it first; callBrowser reads the list on each call.
 * TEMP_BROWSERINFO is only stored here, never read by this class.
 */
package com.ellevio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Opens landing URLs. The list holds "package^activity" entries; the first whose package is
 * installed opens the URL, else a plain ACTION_VIEW intent does.
 */
public class BrowserUtl {

    /**
     * browser_for_landing of the config: entries separated by ";".
     */
    public static String TEMP_BROWSERINFO = "";

    /**
     * Static and shared by every caller; list order is preference order, and duplicates are kept.
     */
    private static ArrayList<String> browserList = new ArrayList<>();

    public static void add(String browser) {
        browserList.add(browser);
    }

    public static void removeAll() {
        browserList.clear();
    }

    public static void callBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        for (String browser : browserList) {
            // An entry that does not split into at least two parts is skipped; the first part is
            // the package checked for installation, the second the activity class.
            String[] info = browser.split(MzConfig.STORE_BROWSER_DETAIL_SEPARATOR);
            if (info.length > 1 && isInstalled(context, info[0])) {
                intent.setClassName(info[0], info[1]);
                break;
            }
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Failures such as no activity handling the URL are logged and swallowed, so the caller
        // never sees an exception.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            MzLog.e("BrowserUtl callBrowser : " + Log.getStackTraceString(e));
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is how "not
            // installed" is detected.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
