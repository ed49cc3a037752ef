// Stand-in for the analytics SDK's agent: events, resumes and pauses are kept in memory and
// written to the Android log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** The event ids passed to onEvent, oldest first. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    /** "resume:<screen>" and "pause:<screen>" for each onResume and onPause, oldest first. */
    public static final List<String> sessions = new CopyOnWriteArrayList<>();

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onResume(Context context) {
        String entry = "resume:" + context.getClass().getSimpleName();
        sessions.add(entry);
        Log.i(TAG, entry);
    }

    public static void onPause(Context context) {
        String entry = "pause:" + context.getClass().getSimpleName();
        sessions.add(entry);
        Log.i(TAG, entry);
    }
}
