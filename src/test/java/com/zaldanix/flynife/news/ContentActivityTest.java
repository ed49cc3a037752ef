/*
 * Checks ContentActivity, which shows one news article in a web view. The view loads a local HTML
 * asset, and page script reads the article, other articles and suggestions through the "NewsData"
 * JavaScript bridge. Articles come from NewsContentStore, filled in setUp with page 1 from the
 * test server, or from a collected copy in CollectionDao when the store lacks them. NewsCache
 * counts open article pages, which caps suggestions, so setUp closes every page left from earlier
 * tests and deletes the rows these tests insert. The tests call the web view client callbacks and
 * bridge methods directly, as the page would.
 */
package com.zaldanix.flynife.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dradaza.library.net.NetUtils;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.ServerTestBase;
import com.zaldanix.flynife.collection.CollectionDao;
import com.zaldanix.flynife.news.cache.NewsCache;
import com.zaldanix.flynife.news.data.NewsContentStore;
import com.zaldanix.flynife.news2.NewsSpider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest extends ServerTestBase {

    private Application app;
    private CollectionDao dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The store gets the server's page 1 as NewsSpider hands it over.
        NewsContentStore.getInstance().putPage(NetUtils.get(app, NewsSpider.newsUrl + "?page=1&limit=20&cate_id=13"));
        // Pages opened by earlier tests stay counted, so the count is brought back to zero.
        while (NewsCache.getInstance().getPageCount() > 0) {
            NewsCache.getInstance().leavePage();
        }
        dao = CollectionDao.getInstance(app);
        // Removes collected rows for the two ids these tests use, so the collection checks start
        // empty.
        dao.delete("2001");
        dao.delete("9001");
    }

    /** Opens an article as the news list does, with its page started in the web view. */
    private ContentActivity open(String newsId) {
        Intent intent = new Intent(app, ContentActivity.class).putExtra("news_id", newsId).putExtra("title", "本地日报");
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        WebView view = web(activity);
        // Firing onPageStarted with the loaded address tells the activity that its own content
        // page is showing; the bridge answers only then.
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        return activity;
    }

    private static WebView web(ContentActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static ContentActivity.JsBridge bridge(ContentActivity activity) {
        return (ContentActivity.JsBridge) shadowOf(web(activity)).getJavascriptInterface("NewsData");
    }

    @Test
    public void showsArticleFromStoreOrSavedCopyOnlyOnContentPage() throws Exception {
        ContentActivity article = open("2001");
        // The article itself is never loaded as an address; the asset page fetches it through the
        // bridge.
        assertEquals("file:///android_asset/content.html", shadowOf(web(article)).getLastLoadedUrl());
        assertEquals("春季田园花海迎来游客高峰", new JSONObject(bridge(article).getInitData()).getString("title"));
        // getNewsById answers for any article in the store, not only the open one.
        assertEquals("2002", new JSONObject(bridge(article).getNewsById("2002")).getString("news_id"));

        // Not in the store: the saved copy is shown.
        dao.insert("9001", "{\"news_id\":\"9001\",\"title\":\"收藏的旧文章\"}");
        ContentActivity saved = open("9001");
        assertEquals("收藏的旧文章", new JSONObject(bridge(saved).getInitData()).getString("title"));

        // Once another page is loaded in the view, the bridge answers nothing.
        shadowOf(web(saved)).getWebViewClient().onPageStarted(web(saved), "https://other.example/", null);
        // Once a foreign page has started, every bridge call returns an empty string instead of
        // data.
        assertEquals("", bridge(saved).getInitData());
        assertEquals("", bridge(saved).getSuggest());
    }

    @Test
    public void collectsUncollectsAndShares() {
        ContentActivity article = open("2001");
        article.findViewById(R.id.collect).performClick();
        assertTrue(dao.exists("2001"));
        // The collected JSON is the article exactly as the store holds it.
        assertEquals(NewsContentStore.getInstance().getNewsJson("2001"), dao.getJson("2001"));
        // Reopened, it shows as collected: a tap removes it.
        ContentActivity again = open("2001");
        again.findViewById(R.id.collect).performClick();
        assertFalse(dao.exists("2001"));

        // Sharing wraps an ACTION_SEND, carrying the share text followed by the news id, in a
        // chooser.
        again.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_text) + "2001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void suggestsOtherArticlesUpToThreeOpenPages() throws Exception {
        ContentActivity first = open("2001");
        JSONArray suggest = new JSONArray(bridge(first).getSuggest());
        // There are four suggestions, and the first is 2002.
        assertEquals(4, suggest.length());
        assertEquals("2002", suggest.getJSONObject(0).getString("news_id"));

        // A suggestion opens the next page; past three open pages none are offered.
        bridge(first).setCurrentId("2002", "城市新开三条公交线路");
        assertEquals("2002", shadowOf(first).getNextStartedActivity().getStringExtra("news_id"));
        // The open pages are now 2001, 2002 and 2003, and the third still gets suggestions.
        open("2002");
        ContentActivity third = open("2003");
        assertEquals(4, new JSONArray(bridge(third).getSuggest()).length());
        // A fourth open page gets an empty answer instead of a list.
        ContentActivity fourth = open("2005");
        assertEquals("", bridge(fourth).getSuggest());
        // Back from a page counts it closed again.
        fourth.onBackPressed();
        assertEquals(4, new JSONArray(bridge(third).getSuggest()).length());
    }

    @Test
    public void routesAdLinks() {
        ContentActivity article = open("2001");
        WebView view = web(article);
        String ad = "http://cholapi.duunion.com/ola/click?ad_action_type=1&id=7";
        // An ad click link with ad_action_type=1 opens AdActivity with the link as its "url"
        // extra.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ad));
        Intent page = shadowOf(article).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ad, page.getStringExtra("url"));

        // Action type 2 goes to the system; any other link loads in the view.
        String download = "http://cholapi.duunion.com/ola/click?ad_action_type=2&id=8";
        // ad_action_type=2 hands the link to the system as ACTION_VIEW.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, download));
        Intent system = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(Uri.parse(download), system.getData());
        // Any other link loads in the article's own view and starts nothing.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/a");
        assertEquals("https://other.example/a", shadowOf(view).getLastLoadedUrl());
        assertEquals(null, shadowOf(article).getNextStartedActivity());

        // Without the action type, or with nothing after it, the ad opens in the ad page.
        for (String bare : new String[] {"http://cholapi.duunion.com/ola/click?id=9",
                "http://cholapi.duunion.com/ola/click?id=9&ad_action_type=2"}) {
            // Both links end up in AdActivity rather than going to the system.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, bare));
            assertEquals(bare, shadowOf(article).getNextStartedActivity().getStringExtra("url"));
        }
    }
}
