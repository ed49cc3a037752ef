/*
 * Checks that NewsSpider answers a category page from its cache while the page's stored query time
 * is under ten hours old, and fetches it again once it reaches ten hours. The fresh page must
 * reach both the callback and NewsContentStore. The test first waits for the fetch of category 13,
 * page 1 that App start makes. It then rewrites the query time through NewsTimeStore to put the
 * page on either side of the limit.
 */
package com.zaldanix.flynife.news2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaldanix.flynife.ServerTestBase;
import com.zaldanix.flynife.news.data.NewsContentStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * NewsSpider sets up once per class load, with the first Application's context, so this class asks
 * for a sandbox of its own (the instrumented package named matches no class): App.onCreate's
 * NewsManager.init then runs here with this test's Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "isolated.newsfetch")
public class NewsFetchTest extends ServerTestBase {

    @Test
    public void fetchesCachesAndServesFreshCacheUntilTenHoursOld() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NewsContentStore store = NewsContentStore.getInstance();
        // App start fetched page 1 of category 13 from the server and handed it to the store.
        waitFor(() -> store.getNewsJson("2001").contains("春季田园花海"));
        waitFor(() -> NewsTimeStore.getQueryTime(app, 13, 1) > 0);

        // Just under 10 hours old: the cached page is served without the server.
        String serverUrl = NewsSpider.newsUrl;
        // Port 1 on the loopback address takes no connection here, so the assertion below can pass
        // only if getNews answers from the cache.
        NewsSpider.newsUrl = "http://127.0.0.1:1/adminmedia/getNewsByCate";
        // 35900 seconds is 9 h 58 min 20 s, which is 100 seconds under the 36000-second limit that
        // the second half reaches.
        NewsTimeStore.saveQueryTime(app, 13, 1, System.currentTimeMillis() / 1000 - 35900);
        AtomicReference<String> cached = new AtomicReference<>();
        NewsSpider.getInstance().getNews(13, 1, cached::set);
        // This is read with no wait, because on a cache hit the callback has already run by the
        // time getNews returns.
        assertTrue(cached.get().contains("春季田园花海"));

        // 10 hours old: fetched again, and the new page reaches the callback and the store.
        NewsSpider.newsUrl = serverUrl;
        // The server's first news item is renamed so that the fetched page can be told apart from
        // the cached one.
        JSONObject item = server.state().getJSONArray("news").getJSONObject(0);
        item.put("title", "花海夜场开放");
        NewsTimeStore.saveQueryTime(app, 13, 1, System.currentTimeMillis() / 1000 - 36000);
        AtomicReference<String> fetched = new AtomicReference<>();
        NewsSpider.getInstance().getNews(13, 1, fetched::set);
        assertTrue(waitFor(fetched::get).contains("花海夜场开放"));
        assertEquals("花海夜场开放", new JSONObject(store.getNewsJson("2001")).getString("title"));
    }
}
