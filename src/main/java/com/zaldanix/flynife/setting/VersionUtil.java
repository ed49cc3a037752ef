/*
 * Looks up the running app's own versionCode through PackageManager by its package name; a
 * NameNotFoundException is printed and turned into 0.
 */
package com.zaldanix.flynife.setting;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * The installed package's versionCode, or 0 if the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
