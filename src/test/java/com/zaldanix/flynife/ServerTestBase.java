/*
 * Base for the Robolectric tests: starts one StubServer per test class, points AppConfig,
 * NewsSpider and CpsDataReport at it, and stops it after the class. Its helpers run the main
 * looper and poll for results from background threads (waitFor is built on idle), and detect the
 * loading overlay. Another helper runs a step while the server is locked, so its replies wait, and
 * collects what the app's network threads throw.
 */
package com.zaldanix.flynife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.dradaza.library.datareport.CpsDataReport;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.news2.NewsSpider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * Starts the server stand-in before Robolectric creates the Application (whose onCreate already
 * fetches news and reports), and points the app's three server settings at it.
 */
public abstract class ServerTestBase {

    /**
     * Static so that the class-level start and stop methods and the subclasses' static helpers
     * share the one running server.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        // A subclass that hides startServer must call this one, as CpsDataReportTest does, or the
        // URLs keep their defaults.
        server = StubServer.start();
        AppConfig.serverUrl = server.url();
        NewsSpider.newsUrl = server.url() + "/adminmedia/getNewsByCate";
        CpsDataReport.reportUrl = server.url() + "/cgi-bin-py/ad_sdk.cgi";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until nothing is queued. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper and gives background threads time until the condition gives a value
     * other than null or false, for at most 10 seconds.
     */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        // Each round idles the main looper, checks, then sleeps 50 ms, so a condition is checked
        // at most about 200 times before the 10 s limit fails it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            T value = condition.call();
            // A Boolean condition passes only on true, any other only on a non-null value, so one
            // helper can both await a flag and return a found object.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("nothing happened within 10 s");
            }
            Thread.sleep(50);
        }
    }

    /** Whether LoadingDialog's overlay is in the activity's window manager. */
    protected static boolean overlayShown(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Matched by class-name suffix, because the overlay is a nested class of LoadingDialog
            // and is not referenced here.
            if (view.getClass().getName().endsWith("LoadingDialog$OverlayView")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the step while the stand-in holds its answers, waits until the app's calls have ended and gives what their threads threw. */
    protected static List<Throwable> heldThenEnded(Runnable step) throws Exception {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Replaced only for this call and restored in finally, so exceptions thrown on threads
        // outside this call go to the old handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            // Holding server's monitor keeps its replies waiting while step runs; requests made
            // inside step are answered only after the block ends.
            synchronized (server) {
                step.run();
            }
            String busy = "OkHttp " + server.url();
            // Done once no thread is named after a call to the server and the OkHttp Dispatcher
            // thread is not running; only then have all late callbacks had their chance to throw.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith(busy)
                    || t.getName().equals("OkHttp Dispatcher") && t.getState() == Thread.State.RUNNABLE));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }
}
