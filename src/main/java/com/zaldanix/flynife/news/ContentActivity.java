/*
 * Displays one news article, chosen by the "news_id" extra, by loading a bundled HTML page that
 * pulls its data from Java through a JavaScript bridge named "NewsData". The bridge serves article
 * JSON from NewsContentStore, falling back to the copy saved in CollectionDao, and lets the page
 * open a related article as a new ContentActivity. NewsCache.enterPage runs on creation and
 * leavePage runs on both back paths, keeping a count of stacked article screens. The bridge uses
 * that count to stop offering suggestions once it exceeds 3. The toolbar shares the article id as
 * text and toggles whether the article is saved in the collection.
 */
package com.zaldanix.flynife.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldanix.flynife.R;
import com.zaldanix.flynife.collection.CollectionDao;
import com.zaldanix.flynife.common.ui.ActivityHelper;
import com.zaldanix.flynife.news.cache.NewsCache;
import com.zaldanix.flynife.news.data.NewsContentStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * This is the local asset page. Bridge calls answer only while the WebView's current page
     * starts with this URL.
     */
    private static final String CONTENT_PAGE = "file:///android_asset/content.html";

    private WebView webView;
    /**
     * onPageStarted writes this on the UI thread, and bridge methods read it on the WebView's own
     * background thread. It is volatile so those calls see the latest value.
     */
    private volatile String currentPageUrl;

    private TextView titleView;
    private ImageView backIcon;
    private ImageView shareIcon;
    private ImageView collectIcon;
    private String newsId;
    private Context context;
    private boolean collected = false;
    /**
     * This lets the anonymous client and the inner bridge class reach the activity, where this
     * would refer to the inner object.
     */
    private ContentActivity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        context = this;
        ActivityHelper.setupWindow(this);
        titleView = (TextView)findViewById(R.id.title);

        Intent intent = getIntent();
        if (intent != null) {
            // newsId stays null when the extra is absent, and every later lookup and the share
            // text then use null.
            newsId = intent.getStringExtra("news_id");
        }

        webView = (WebView)findViewById(R.id.webview);
        backIcon = (ImageView)findViewById(R.id.toolbar_back);
        collectIcon = (ImageView)findViewById(R.id.collect);
        shareIcon = (ImageView)findViewById(R.id.share);
        backIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(getCacheDir().getAbsolutePath());

        Log.i("thg", "size"+ NewsCache.getInstance().getPageCount());
        webView.setVerticalScrollBarEnabled(false);
        // The bridge is registered before the first loadUrl so the page's script finds the
        // NewsData object on that load.
        webView.addJavascriptInterface(new JsBridge(), "NewsData");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This runs for every navigation, including link loads inside the view. So
                // isContentPage turns false as soon as the view leaves the bundled page.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Ad click links are recognised by a fixed URL prefix and are never loaded in this
               // WebView.
               if (url.contains("http://cholapi.duunion.com/ola/click?")) {
                    // The lazy match stops at the first '&', so group() is, for example,
                    // "ad_action_type=2&". The key and '=' take 15 characters, so substring(15,16)
                    // yields "2". A missing parameter gives "", and an empty value such as
                    // "ad_action_type=&" gives "&". Both of those open AdActivity.
                    Pattern pattern = Pattern.compile("ad_action_type=(.*?)&");
                    Matcher matcher = pattern.matcher(url);
                    String type = matcher.find() ? matcher.group().substring(15,16) : "";
                    // Type "2" goes to an outside app via ACTION_VIEW. Any other type opens the
                    // same URL in AdActivity.
                    if (type.equals("2")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } else {
                        Intent intent = new Intent(self, AdActivity.class);
                        intent.putExtra("url", url);
                        self.startActivity(intent);
                        return true;
                    }
                }

                // Other links load in this same WebView, which fires onPageStarted and so updates
                // currentPageUrl.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(CONTENT_PAGE);

        // This is balanced by leavePage in onClick and onBackPressed; onDestroy does not call it.
        NewsCache.getInstance().enterPage();

        CollectionDao dao = CollectionDao.getInstance(this);
        dao.queryAll();
        // The icon shows whether this article id is already in the collection when the screen
        // opens.
        collected = CollectionDao.getInstance(this).exists(newsId);
        if (collected) {
            collectIcon.setImageResource(R.drawable.collection_on_icon);
        } else {
            collectIcon.setImageResource(R.drawable.collection_off_icon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                NewsCache.getInstance().leavePage();
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.share:
                try {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The shared text is the share_text string with the article id appended
                    // directly, with no separator.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + newsId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "分享到"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.collect:
                // The toggle keeps collected and the icon in step with the DAO. It removes the
                // article when it is saved, and otherwise saves the JSON that NewsContentStore
                // holds for it.
                if (collected) {
                    CollectionDao.getInstance(getBaseContext()).delete(newsId);
                    collected = false;
                    collectIcon.setImageResource(R.drawable.collection_off_icon);
                } else {
                    CollectionDao dao = CollectionDao.getInstance(getBaseContext());
                    dao.insert(newsId, NewsContentStore.getInstance().getNewsJson(newsId));
                    collected = true;
                    collectIcon.setImageResource(R.drawable.collection_on_icon);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        NewsCache.getInstance().leavePage();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy so the WebView is released with the activity.
        webView.removeAllViews();
        webView.destroy();
    }

    private boolean isContentPage() {
        String url = currentPageUrl;
        return url != null && url.startsWith(CONTENT_PAGE);
    }

    /**
     * Methods marked JavascriptInterface are callable from page script as NewsData methods. Each
     * one except print returns "" or does nothing unless isContentPage holds.
     */
    public final class JsBridge {
        @JavascriptInterface
        public String getNewsById(String newsId) {
            if (!isContentPage()) {
                return "";
            }
            return NewsContentStore.getInstance().getNewsJson(newsId);
        }

        @JavascriptInterface
        public String getInitData() {
            if (!isContentPage()) {
                return "";
            }
            // When NewsContentStore has no JSON for the id, the copy saved by CollectionDao is
            // returned instead. That copy may itself be absent.
            String content = NewsContentStore.getInstance().getNewsJson(newsId);
            if (TextUtils.isEmpty(content)) {
                CollectionDao dao = CollectionDao.getInstance(self);
                content = dao.getJson(newsId);
            }
            return content;
        }

        @JavascriptInterface
        public void setCurrentId(String newsId, String title) {
            if (!isContentPage()) {
                return;
            }
            // A related article opens as another ContentActivity on top. Its onCreate calls
            // enterPage again, which raises the page count that getSuggest checks.
            Intent intent = new Intent(self, ContentActivity.class);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("news_id", newsId);
            intent.putExtra("title", title);
            startActivity(intent);
        }

        @JavascriptInterface
        public String getSuggest() {
            if (!isContentPage()) {
                return "";
            }
            // Suggestions stop once the page count passes 3. From a count of 4 on, the page
            // receives an empty string.
            if (NewsCache.getInstance().getPageCount() > 3) {
                return "";
            }
            return NewsContentStore.getInstance().getSuggestJson(4, newsId);
        }

        @JavascriptInterface
        public void print(String content) {
            Log.i("thg", "re " + content);
        }
    }
}
