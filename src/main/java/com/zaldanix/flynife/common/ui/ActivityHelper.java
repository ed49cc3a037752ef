/*
 * Applies a black status bar to an activity's window. Below Android 5.0 the call does nothing,
 * because setStatusBarColor does not exist there.
 */
package com.zaldanix.flynife.common.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/**
 * Window setup shared by the app's screens.
 */
public class ActivityHelper {

    /**
     * Gives the status bar a plain black colour (Android 5.0 and later).
     */
    public static void setupWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.BLACK);
        }
    }
}
