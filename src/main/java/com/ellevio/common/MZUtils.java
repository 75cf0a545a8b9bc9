/*
 * Static Android helpers used by the ad code: a connectivity check, random key and URL-encoding
 * helpers, a recursive cache wipe, a foreground test built from screen state plus process or task
 * inspection, and calendar event insertion that can go on to insert a reminder. The methods keep
 * no shared state. Each takes a Context where it needs system services or a content resolver.
 * Logging goes through MzLog, so nothing is logged unless its flag is on.
 */
package com.ellevio.common;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class MZUtils {

    /**
     * Returns true when an active network exists and is connected or still connecting, so a link
     * that is only being set up already counts as online; no active network gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // 네트워크에 연결되어 있으면 true 리턴
            MzLog.d("isOnline true");
            return true;
        }
        MzLog.w("isOnline false");
        return false;
    }

    /**
     * UUID Key를 생성한다
     */
    public static String getUUIDKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * Application Cache Clear
     */
    public static void clearApplicationCache(Context ctx, File dir) {
        // A null dir means the walk starts from the app's cache directory; recursive calls pass
        // each subdirectory instead.
        if (dir == null) {
            dir = ctx.getCacheDir();
        }
        if (dir == null) {
            return;
        }

        // Subdirectories are walked into, but only plain files are deleted, so the directory tree
        // itself remains. listFiles gives null for a path that is not a readable directory, and
        // the exception on file.length is swallowed like any delete error.
        File[] file = dir.listFiles();
        try {
            for (int idx = 0; idx < file.length; idx++) {
                if (file[idx].isDirectory()) {
                    clearApplicationCache(ctx, file[idx]);
                } else {
                    file[idx].delete();
                }
            }
        } catch (Exception e) {
            // 삭제 중 오류는 무시한다
        }
    }


    /**
     * null과 space string 체크를 한다
     */
    public static boolean checkNullString(String str) {

        // True for null, "" and whitespace-only input such as "   "; any visible character gives
        // false.
        if (str == null || str.length() <= 0 || str.trim().length() <= 0) {
            // string의 길이가 0이면 = "" -> true 리턴
            return true;
        } else {
            // string에 값이 있으면 false 리턴
            return false;
        }

    }

    /**
     * 문자열의 앞뒤 공백을 제거한 뒤 UTF-8로 URL 인코딩한다.
     * 실패하면 빈 문자열을 리턴한다.
     *
     * @param original_str 원래 문자열
     */
    public static String getEncode(String original_str) {
        try {
            // Example: " a b " is trimmed to "a b" and encoded as "a+b". A null argument throws
            // inside the try and yields "".
            return URLEncoder.encode(original_str.trim(), "UTF-8").trim();
        } catch (Exception e) {
            MzLog.e("getEncode : " + Log.getStackTraceString(e));
        }
        return "";
    }


    /**
     * Returns the largest multiple of size that does not exceed maxSize, or 0 when size alone is
     * larger. Example: size 30 and maxSize 100 step through 30, 60 and 90, then stop because 120 >
     * 100, giving 90. The loop needs a positive size to end.
     */
    public static int nearSize(int size, float maxSize) {

        int result = 0;

        for (int i = 1; (size * i) <= maxSize; i++) {
            MzLog.d("maxSize : " + maxSize);
            MzLog.d("start : " + i);
            MzLog.d("result : " + size * i);
            result = size * i;
        }

        return result;
    }

    /**
     * Apps is In Background
     */
    public static boolean isAppIsInBackground(Context ctx, String Flag) {
        // Flag "1" turns the check on; any other value, including null, reports the app as not in
        // background. With the check on, the result stays true unless a match is found, and an
        // exception also leaves it true.
        boolean isInBackground = true;
        if ("1".equals(Flag)) {
            try {
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                // From API 21 the process list is scanned for a foreground-importance process
                // whose package list contains this app's package; earlier releases compare the
                // package of the top activity in the most recent task.
                if (Build.VERSION.SDK_INT > 20) {
                    List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                    if (runningProcesses != null && runningProcesses.size() > 0) {
                        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                for (String activeProcess : processInfo.pkgList) {
                                    if (activeProcess.equals(ctx.getPackageName())) {
                                        isInBackground = false;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    if (taskInfo != null && taskInfo.size() > 0) {
                        ComponentName componentInfo = taskInfo.get(0).topActivity;
                        if (componentInfo.getPackageName().equals(ctx.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            } catch (Exception e) {
                if (MzLog.ISLOG) e.printStackTrace();
            }
        } else {
            isInBackground = false;
        }
        return isInBackground;
    }

    /**
     * Apps is In Foreground
     */
    public static boolean isAppForeground(Context ctx, String Flag) {

        boolean isAppForeground = false;

        // Foreground means the screen is on and isAppIsInBackground reports false for the same
        // Flag, so a screen-off device gives false without inspecting processes.
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (isScreenOn) {
            MzLog.d("화면 켜짐 상태 : 정상");
            boolean isBackground = isAppIsInBackground(ctx, Flag);
            if (isBackground) {
                MzLog.d("백그라운드 상태 : 비정상");
            } else {
                isAppForeground = true;
                MzLog.d("포그라운드 상태 : 정상");
            }
        } else {
            MzLog.d("화면 꺼짐 상태 : 비정상");
        }

        return isAppForeground;
    }


    public static void insertCalendarEvent(Context context, String startDate, String endDate, String title, String description, String remindMinutes) {

        try {

            // Each date string parses to the milliseconds of that day's midnight in the default
            // time zone; an unparsable string throws, and the catch ends the call before anything
            // is inserted.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // 일정시작 길이 millisecond
            long calDate = sdf.parse(startDate).getTime();

            // 일정마감 길이 millisecond
            long calDate2 = sdf.parse(endDate).getTime();

            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();

            // Start and end are set only when positive, so a day at or before the epoch leaves
            // that column out.
            if (calDate > 0) {
                values.put(CalendarContract.Events.DTSTART, calDate);
            }

            if (calDate2 > 0) {
                values.put(CalendarContract.Events.DTEND, calDate2);
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String datetime = dateFormat.format(new Date(System.currentTimeMillis()));

            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());

            System.out.println(Calendar.getInstance().getTimeZone().getID());

            // Without WRITE_CALENDAR the method returns silently, with no event and no reminder.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                return;

            }

            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

            // get the event ID that is the last element in the Uri

            long eventID = Long.parseLong(uri.getLastPathSegment());

            // An empty remindMinutes skips the reminder; a null or non-numeric value makes
            // parseInt throw after the event already exists, so the event stays without a
            // reminder.
            if (!"".equals(remindMinutes)) {

                setReminder(context, cr, eventID, Integer.parseInt(remindMinutes));

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Adds one alert reminder timeBefore minutes ahead of the event, then reads the event's
     * reminders back and prints the first row's minutes. The permission is checked again, so a
     * direct call without WRITE_CALENDAR also returns without inserting.
     */
    public static void setReminder(Context context, ContentResolver cr, long eventID, int timeBefore) {

        try {

            ContentValues values = new ContentValues();

            values.put(CalendarContract.Reminders.MINUTES, timeBefore);

            values.put(CalendarContract.Reminders.EVENT_ID, eventID);

            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                return;

            }

            Uri uri = cr.insert(CalendarContract.Reminders.CONTENT_URI, values);

            Cursor c = CalendarContract.Reminders.query(cr, eventID, new String[]{CalendarContract.Reminders.MINUTES});

            if (c.moveToFirst()) {

                System.out.println("calendar" + c.getInt(c.getColumnIndex(CalendarContract.Reminders.MINUTES)));

            }

            c.close();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }
}
