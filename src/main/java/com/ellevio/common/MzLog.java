/*
 * Wraps android.util.Log behind static switches. ISLOG gates the level methods, toast and getTime.
 * ISJAVALOG adds a second gate for script messages. ISUPDATELOG also keeps an in-memory HTML
 * transcript in LOG, numbered by LOGLINE. All state is static and shared by every caller, and
 * DESTROY empties the transcript.
 */
package com.ellevio.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MzLog {

    /**
     * All three switches start off, so nothing is logged and no transcript is kept until a caller
     * sets them.
     */
    public static boolean ISLOG = false;
    public static boolean ISJAVALOG = false;
    public static boolean ISUPDATELOG = false;

    public static final String TAG = "MZ_";
    private static final String JAVATAG = "MZ_";

    public static int LOGLINE = 0;
    public static String LOG = "";

    public MzLog() {}

    private static final boolean ISFILEPOSITION = false;



    public static final void e(String msg) {
        if (MzLog.ISLOG) {
            Log.e(TAG, msg);
            UPDATE(msg, "e");
        }
    }

    public static final void d(String msg) {
        if (MzLog.ISLOG) {
            Log.d(TAG, msg);
            UPDATE(msg, "d");
        }
    }


    public static final void i(String msg) {
        if (MzLog.ISLOG) {
            Log.i(TAG, msg);
            UPDATE(msg, "i");
        }
    }

    public static final void v(String msg) {
        if (MzLog.ISLOG) {
            Log.v(TAG, msg);
            UPDATE(msg, "v");
        }
    }


    public static final void w(String msg) {
        if (MzLog.ISLOG) {
            Log.w(TAG, msg);
            UPDATE(msg, "w");
        }
    }


    /**
     * Unlike the other methods, this writes only while ISLOG is false, and it never adds to the
     * transcript.
     */
    public static final void devLog(String msg) {
        if (!MzLog.ISLOG) {
            Log.v(TAG, msg);
        }
    }

    public static final void javascriptLog(String msg) {
        if (MzLog.ISLOG && ISJAVALOG) {
            Log.d(TAG, "MANJS LOG : " + msg);
            UPDATE(msg, "javascriptLog");
        }
    }



    /**
     * Appends one HTML line per message, numbering lines from 1 and coloring the text by level; an
     * unknown type keeps the default color. For example, the first error adds "1. " in white
     * followed by the message in the error color. LOG only grows until DESTROY.
     */
    private static void UPDATE(String str, String type) {

        if (ISUPDATELOG) {


            String color = "E57733";

            if ("e".equals(type)) {
                color = "CD0000";
            } else if ("d".equals(type)) {
                color = "EF8B47";
            } else if ("i".equals(type)) {
                color = "aaaaaa";
            } else if ("v".equals(type)) {
                color = "dcdcdc";
            } else if ("w".equals(type)) {
                color = "E17878";
            } else if ("devLog".equals(type)) {
                color = "DA70D6";
            } else if ("javascriptLog".equals(type)) {
                color = "46D2D2";
            }
            LOGLINE++;
            LOG += "<font color='#FFFFFF'>" + LOGLINE + ". </font><font color='#" + color + "'>" + str + "</font><br>";
        }
    }


    public static void DESTROY() {
        LOGLINE = 0;
        LOG = "";

    }


    private static String buildLogInfo() {
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        return "[ " + stack[4].getFileName() + " / " + stack[4].getMethodName() + " / " + stack[4].getLineNumber() + " ] ";
    }


    public static final void toast(Context ctx, String msg) {
        if (MzLog.ISLOG) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns "" while ISLOG is off, otherwise the current local time as "yyyy/MM/dd HH:mm:ss".
     */
    public static final String getTime() {
        String getTime = "";
        if (MzLog.ISLOG) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            Date today = new Date(System.currentTimeMillis());
            getTime = sdf.format(today);
        }
        return getTime;
    }
    /**
     * String flag values: "1" for used and "0" for not used.
     */
    public final static class ServerLogStyle {

        public static final String USED = "1";
        public static final String NOT_USED = "0";

    }

}
