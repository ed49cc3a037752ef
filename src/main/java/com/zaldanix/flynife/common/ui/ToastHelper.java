/*
 * Keeps one lazily created instance and replaces its context with the application context on every
 * getInstance call. Holding the helper therefore never keeps an activity in memory.
 */
package com.zaldanix.flynife.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows short toasts at the top of the screen. Call it on the main thread.
 */
public class ToastHelper {
    private static ToastHelper instance;
    private Context context;

    private ToastHelper() {
    }

    /**
     * The one helper, using the application context of the latest caller.
     */
    public static synchronized ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void showTopToast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // The offset of 100 is raw pixels below the top edge, not scaled by density, so the gap
        // looks smaller on denser screens.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }
}
