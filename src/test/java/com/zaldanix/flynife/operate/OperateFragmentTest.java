/*
 * Drives MainActivity's operate tab against the test server. When AppConfig already holds operate
 * URLs, the tab's web view loads the first one. Otherwise the tab asks for the preferences and
 * loads the first URL they bring, or hides the web view and shows the network-fail image when they
 * bring none. setUp gives the server's preference two URLs so the fetch path has something to
 * find, and each test sets AppConfig's list itself before building the activity. The web view
 * client is also driven directly to tell a failed subresource from a failed page.
 */
package com.zaldanix.flynife.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.zaldanix.flynife.MainActivity;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.ServerTestBase;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.news.NewsFragmentHolder;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The operate tab: the first operate URL, or the preferences and then the fail image. */
@RunWith(RobolectricTestRunner.class)
public class OperateFragmentTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        NewsFragmentHolder.reset();
        server.state().getJSONObject("preference").put("operate_url",
                new JSONArray(Arrays.asList("https://operate.example/page/1", "https://operate.example/page/2")));
    }

    /**
     * Builds a fresh MainActivity, switches to the operate tab and lets queued main-thread work
     * run, so the fragment has made its load or its fetch before the test looks.
     */
    private static Activity openOperateTab() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_operate).performClick();
        idle();
        return activity;
    }

    @Test
    public void loadsFirstOperateUrl() {
        AppConfig.setOperateUrls(new ArrayList<>(Arrays.asList("https://given.example/a", "https://given.example/b")));
        Activity activity = openOperateTab();
        WebView webView = operateView(activity).findViewById(R.id.webview);
        assertEquals("https://given.example/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void withoutUrlFetchesPreferencesThenShowsFailImageIfStillNone() throws Exception {
        AppConfig.setOperateUrls(new ArrayList<String>());
        Activity activity = openOperateTab();
        WebView webView = operateView(activity).findViewById(R.id.webview);
        assertEquals("https://operate.example/page/1", waitFor(() -> shadowOf(webView).getLastLoadedUrl()));

        // The second pass also empties the server's list, so the tab still has no URL after its
        // fetch.
        server.state().getJSONObject("preference").put("operate_url", new JSONArray());
        AppConfig.setOperateUrls(new ArrayList<String>());
        Activity second = openOperateTab();
        View view = operateView(second);
        View fail = view.findViewById(R.id.network_fail);
        waitFor(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.webview).getVisibility());
        assertNull(shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadedUrl());

        // Refresh with still no URL keeps the fail image.
        view.findViewById(R.id.refresh_btn).performClick();
        assertEquals(View.VISIBLE, fail.getVisibility());
    }

    @Test
    public void leftBeforePreferencesArriveDoesNothing() throws Exception {
        AppConfig.setOperateUrls(new ArrayList<String>());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The block clicks the tab, which asks for the preferences, and then destroys the
        // activity. heldThenEnded gives back what was thrown, so an empty list means the late
        // reply was handled without error after the fragment was gone.
        assertEquals(Collections.emptyList(), heldThenEnded(() -> {
            main.get().findViewById(R.id.main_tab_operate).performClick();
            idle();
            main.pause().stop().destroy();
        }));
        // The reply still reached AppConfig and filled the operate URL list, though no fragment
        // was left to load it.
        assertTrue(AppConfig.getOperateUrls().size() > 0);
    }

    @Test
    public void failedResourceKeepsPageAndFailedPageShowsFailImage() {
        AppConfig.setOperateUrls(new ArrayList<>(Arrays.asList("https://given.example/a")));
        View view = operateView(openOperateTab());
        WebView webView = view.findViewById(R.id.webview);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "unreachable"; }
        };
        // A request that is not for the main frame leaves the page shown; only a failed main-frame
        // request hides the web view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), error);
        assertEquals(View.VISIBLE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), error);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.network_fail).getVisibility());
    }

    /**
     * Builds the request as a dynamic proxy. getUrl answers the fixed URL, and every other method
     * answers the boxed mainFrame, which is what isForMainFrame needs. Any non-boolean getter the
     * client called would fail its cast.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl")
                        ? Uri.parse("https://given.example/a") : (Object) mainFrame);
    }

    /** The operate fragment's view: the game tab's page has the same web view id. */
    private static View operateView(Activity activity) {
        // Returns the view of the first OperateFragment found. If none is attached, the test fails
        // with an AssertionError rather than going on with a null.
        for (android.support.v4.app.Fragment f
                : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof OperateFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no operate fragment");
    }
}
