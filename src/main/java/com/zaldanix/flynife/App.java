/*
 * Runs once per process start, before any screen opens. It initialises the app server client, the
 * news loader and the data report, in that order.
 */
package com.zaldanix.flynife;

import android.app.Application;

import com.dradaza.library.datareport.CpsDataReport;
import com.zaldanix.flynife.common.appserver.AppInfo;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.news2.NewsManager;

/**
 * Sets up the app server client, the news loader and the data report when the process starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppServerApi.getInstance().init(this);
        NewsManager.getInstance().init(this);
        // Passes AppInfo's app id, a null third argument and the fixed string "mbt".
        CpsDataReport.getInstance().init(this, AppInfo.getAppId(), null, "mbt");
    }
}
