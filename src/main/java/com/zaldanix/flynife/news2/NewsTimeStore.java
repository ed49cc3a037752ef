/*
 * Records, per category and page, when news was last fetched, in the private "news" preferences
 * under keys like QueryNewsTime:13:2. getQueryTime returns 0 for a page never saved. saveQueryTime
 * uses commit, so the write finishes before it returns.
 */
package com.zaldanix.flynife.news2;

import android.content.Context;
import android.content.SharedPreferences;

public class NewsTimeStore {

    public static long getQueryTime(Context context, int categoryId, int page) {
        SharedPreferences prefs = context.getSharedPreferences("news", Context.MODE_PRIVATE);
        return prefs.getLong("QueryNewsTime:" + categoryId + ":" + page, 0);
    }

    public static void saveQueryTime(Context context, int categoryId, int page, Long stamp) {
        SharedPreferences prefs = context.getSharedPreferences("news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("QueryNewsTime:" + categoryId + ":" + page, stamp);
        editor.commit();
    }

}
