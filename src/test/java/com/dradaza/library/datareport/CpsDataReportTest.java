/*
 * Checks CpsDataReport end to end against the stub server: the uu report sent by App's init, the
 * report delay on states, and offline saving to files with a later resend. A @BeforeClass method
 * hides the base's so that a log switch file exists while the base's setup loads CpsDataReport,
 * which turns logging on. The test runs the report thread's looper by hand to get past the delay,
 * but waits in real time for the offline pass. find reads the reports the server kept, and logged
 * reads the captured log.
 */
package com.dradaza.library.datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zaldanix.flynife.ServerTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.time.Duration;

/**
 * CpsDataReport is set up once per class load, so this class asks for a sandbox of its own (the
 * instrumented package named matches no class): its static block and App's init run here afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "isolated.cpsdatareport")
public class CpsDataReportTest extends ServerTestBase {

    /** Shadows the base's: the log switch file must exist before the base loads CpsDataReport. */
    @BeforeClass
    public static void startServer() {
        File logSwitch = new File(DeviceInfoUtils.getStoragePath(), "55555555");
        try {
            // mkdirs lets createNewFile work when the storage directory is missing; an IOException
            // fails the whole class.
            logSwitch.getParentFile().mkdirs();
            logSwitch.createNewFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Setting CpsDataReport.reportUrl inside the base method is what loads CpsDataReport, so
        // the file must exist before this call and can go once it returns.
        ServerTestBase.startServer();
        logSwitch.delete();
    }

    @Test
    public void sendsUuOnInitAndStatesAfterTheDelayAndKeepsThemOffline() throws Exception {
        long start = System.currentTimeMillis();
        // App.onCreate's init sent the uu report; the log switch file turned on logging, and did not
        // send the reports to the debug server.
        JSONObject uu = waitFor(() -> find("uu", "T10000"));
        assertEquals("uu", uu.getJSONObject("T10000").getString("v"));
        assertTrue(logged("will report"));

        // A state waits for the report delay (10 s on the report thread's clock).
        Looper reportLooper = null;
        // Picks the looper whose thread is the CpsDataReport instance itself, so its delayed
        // messages can be run on a shadow clock instead of waited out.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread() == CpsDataReport.getInstance()) {
                reportLooper = looper;
            }
        }
        CpsDataReport.reportState(501, "state-a", "");
        // idle runs only what is due now; the 300 ms real sleep gives any send that slipped
        // through time to reach the server, so the null check shows the state is held back, not
        // merely slow.
        shadowOf(reportLooper).idle();
        Thread.sleep(300);
        assertNull(find("act", "T501"));
        // Moving this looper's clock on by the 10 s delay releases the state, which then reaches
        // the server over real network I/O, hence waitFor.
        shadowOf(reportLooper).idleFor(Duration.ofSeconds(10));
        assertEquals("state-a", waitFor(() -> find("act", "T501")).getJSONObject("T501").getString("v"));

        // Without a network the report is saved to a file; init's offline pass, 15 s after App
        // start (just before this test), sends it once the network is back and deletes the file.
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network info is how the shadow ConnectivityManager reports being offline;
        // the earlier info was kept in online to restore later.
        network.setActiveNetworkInfo(null);
        CpsDataReport.reportState(502, "state-b", "");
        shadowOf(reportLooper).idle();
        shadowOf(reportLooper).idleFor(Duration.ofSeconds(10));
        // Saved reports are files in the app's files dir whose names start with L-mbt; exactly one
        // must appear for state 502, and none once it has been sent.
        FilenameFilter saved = (dir, name) -> name.startsWith("L-mbt");
        assertEquals(1, app.getFilesDir().list(saved).length);
        assertNull(find("act", "T502"));
        network.setActiveNetworkInfo(online);
        // Sleeps until 15 s past start, never a negative amount: if 9 s have elapsed it sleeps 6
        // s, and waitFor then allows up to 10 s more for the resend.
        Thread.sleep(Math.max(0, start + 15000 - System.currentTimeMillis()));
        assertEquals("state-b", waitFor(() -> find("act", "T502")).getJSONObject("T502").getString("v"));
        assertEquals(0, app.getFilesDir().list(saved).length);
    }

    /** The report of kind ty (uu or act) the server kept with item key, or null. */
    private static JSONObject find(String ty, String key) throws Exception {
        // Holds the server's monitor while scanning, so the read does not overlap other code that
        // synchronizes on server.
        synchronized (server) {
            JSONArray reports = server.state().getJSONArray("report");
            for (int i = 0; i < reports.length(); i++) {
                JSONObject r = reports.getJSONObject(i);
                // A report matches when its ty equals the kind and its inner report object has the
                // item key, for example ty act with key T501; the first match wins.
                if (ty.equals(r.getString("ty")) && r.getJSONObject("report").has(key)) {
                    return r.getJSONObject("report");
                }
            }
            return null;
        }
    }

    private static boolean logged(String text) {
        // Only messages under the CpsDataReport tag are searched, and they match by prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CpsDataReport")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
