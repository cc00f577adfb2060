/*
 * Gathers small independent helpers: checking whether a package is installed, opening the dialer,
 * computing an age and a star sign from a birth date, handing an apk file to the system installer,
 * and testing whether external storage is mounted. The methods share no state.
 */
package com.ixrania.hangout.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Calendar;

/**
 * Small device and date helpers.
 */
public class XCommonUtil {

    public static boolean appIsInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the dialer with the number.
     */
    public static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Age in whole years on today's date; never below 0.
     */
    public static int getAge(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int m = now.get(Calendar.MONTH) + 1;
        // Calendar months are 0-based, hence the + 1. A year comes off while this year's birthday
        // is still ahead: born month 8 day 15 and checked on month 8 day 14, 24 years on, gives 24
        // - 1 = 23.
        if (m < month || (m == month && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
        return Math.max(age, 0);
    }

    /**
     * Thirteen entries, so a day in month 12 on or after its edge day moves on to index 12, which
     * repeats the first sign.
     */
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /**
     * First day of the next sign in each month.
     */
    private static final int[] EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    public static String getConstellation(int month, int day) {
        if (month < 1 || month > 12) return "";
        // Example: month 3, day 25: EDGE_DAYS[2] is 21 and 25 is not below it, so
        // CONSTELLATIONS[3] is returned. The day is not range-checked.
        return day < EDGE_DAYS[month - 1] ? CONSTELLATIONS[month - 1] : CONSTELLATIONS[month];
    }

    /**
     * Hands the apk to the package installer (a FileProvider "<package>.fileprovider" from API 24).
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
