/*
 * Holds the current progress dialog in a static field. show replaces any earlier dialog,
 * updateProgress moves its bar, and dismiss closes it and clears the field. updateProgress and
 * dismiss do nothing when no dialog is held.
 */
package com.zaldanix.flynife.setting;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One download progress dialog at a time, shown from 0 to 100 percent.
 */
public class ProgressDialogHelper {
    private static ProgressDialog progressDialog;

    public static void show(Activity activity, String message, boolean cancelable) {
        // Closing the previous dialog first keeps two progress dialogs from stacking on screen.
        dismiss();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void updateProgress(int percent) {
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
        }
    }

    public static void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
