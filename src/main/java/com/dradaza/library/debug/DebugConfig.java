/*
 * A single static flag, off by default, gates debug logging; any code may change it while the app
 * runs.
 */
package com.dradaza.library.debug;

import android.util.Log;

/**
 * Debug switch. While enabled, log() writes to the debug log and debug details are shown.
 */
public class DebugConfig {
    public static boolean enabled = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
