/*
 * Gathers device and app facts into public static fields once per process and exposes a few user
 * and signing values through static getters. init keeps the first context and calls loadInfo;
 * later calls do nothing, so the fields reflect the first initialization. loadInfo must not run
 * before init has set appContext.
 */
package com.zaldanix.flynife.common.appserver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

public class AppInfo {
    public static String appId;
    public static String sessionKey;
    public static String packageName;
    public static String androidId;
    public static String imei;
    public static String versionName;
    public static String appName;
    public static String model;
    public static String brand;
    public static String channel;
    public static String language;
    public static String sdkVersion;
    static Context appContext;

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context;
            AppInfo.loadInfo();
        }
    }

    /**
     * The outer try covers the system values and the inner try covers the package lookups. A
     * failure in the inner part leaves packageName, language, brand, model and androidId set,
     * while appName and versionName may stay null.
     */
    public static void loadInfo() {
        try {
            // get system info
            packageName = appContext.getPackageName();
            appId = "YOUR_APP_ID";
            language = Locale.getDefault().getLanguage();
            sdkVersion = "" + Build.VERSION.SDK_INT;
            brand = android.os.Build.BRAND;
            model = android.os.Build.MODEL;
            androidId = Settings.System.getString(appContext.getContentResolver(), Settings.System.ANDROID_ID);
            // Default channel, kept unless the manifest meta-data supplies a non-empty one.
            channel = "org";
            // get app info
            try {
                PackageManager packageManager = appContext.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                // labelRes is the string resource id of the app label from the manifest, resolved
                // to text on the next line.
                int labelRes = packageInfo.applicationInfo.labelRes;
                appName = appContext.getResources().getString(labelRes);
                versionName = packageInfo.versionName;

                ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

                // 获取在 <application> 节点里设置的 <meta-data> 的数据
                String metaChannel = info.metaData.getString("UMENG_CHANNEL");

                if (!TextUtils.isEmpty(metaChannel)) {
                    channel = metaChannel;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the user id as a string.
     */
    public static String getUserIdText() {
        // Prepending "" turns whatever UserSession returns into its string form.
        return "" + UserSession.getUserId();
    }

    /**
     * Makes a new random UUID on every call.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getOpenId() {
        return UserSession.getOpenId();
    }

    public static String getUnionId() {
        return UserSession.getUnionId();
    }

    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    public static String getSignKey() {
        return "YOUR_SIGN_KEY";
    }
}
