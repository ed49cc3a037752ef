/*
 * Gathers device facts from the Android framework and turns report text into the bytes that are
 * posted. The facts are storage root, locale, screen size, RAM, operator code, CPU ABI, device id
 * and connectivity. Each is read fresh on every call. The methods share no state and may be called
 * in any order. Most of them need a Context to reach a system service or the app's resources.
 */
package com.dradaza.library.datareport;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Device details and helpers for CpsDataReport.
 */
public class DeviceInfoUtils {

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getCountry(Context context) {
        return currentLocale(context).getCountry();
    }

    public static String getLanguage(Context context) {
        return currentLocale(context).getLanguage();
    }

    private static Locale currentLocale(Context context) {
        // getCountry and getLanguage both read this one locale, so they always describe the same
        // locale. The country is "" when the locale has none.
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Width*height in pixels.
     */
    public static String getScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 by 2340 portrait display gives "1080*2340". The values follow the
        // current orientation, so rotating the device swaps them.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * Total RAM in bytes.
     */
    public static String getRamInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is a long, so the result is the plain decimal byte count with no unit, for
        // example "3899052032".
        return String.valueOf(memoryInfo.totalMem);
    }

    /**
     * MCC+MNC of the current network operator, "" when there is none.
     */
    public static String getMccmmc(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getNetworkOperator();
        // A null operator is mapped to "", so callers never receive null from this method.
        return operator == null ? "" : operator;
    }

    /**
     * The device's primary ABI.
     */
    public static String getCpuInfo() {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI. The older
        // CPU_ABI field is read only when the array is missing or empty.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }

    /**
     * "" when the app may not read it (no READ_PHONE_STATE, or Android 10 and later).
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The report body as posted: the UTF-8 bytes of the JSON text.
     */
    public static byte[] encode(String text) {
        // The charset is fixed to UTF-8 rather than the platform default, so non-ASCII text
        // encodes the same way on every device.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
