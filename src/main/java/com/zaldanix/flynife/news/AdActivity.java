/*
 * Shows one web page, given in the "url" extra, in a WebView with a toolbar and a progress bar.
 * The toolbar text follows the page title, and the progress bar tracks loading. The WebViewClient
 * keeps ordinary web navigation inside the view. It sends .apk links and non-web schemes to other
 * apps through ACTION_VIEW intents. The WebChromeClient feeds progress and title into the toolbar
 * views. The back key and the toolbar icon both close the screen with the same slide-out animation
 * pair.
 */
package com.zaldanix.flynife.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldanix.flynife.R;
import com.zaldanix.flynife.common.ui.ActivityHelper;

public class AdActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private ImageView backIcon;
    private TextView titleView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This entry animation pair is the mirror of the pair used on both exit paths below.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        ActivityHelper.setupWindow(this);

        webView = (WebView) findViewById(R.id.ad_web);
        backIcon = (ImageView)findViewById(R.id.toolbar_icon);
        backIcon.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.toolbar_text);
        progressBar = (ProgressBar)findViewById(R.id.web_progress);
        // These are the same WebView settings the article screen uses, with database storage kept
        // under the app cache directory.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(getCacheDir().getAbsolutePath());

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Web URLs ending in .apk leave the WebView for an app that can view them.
                    // Every other web URL is loaded in place. Returning true tells the WebView not
                    // to load the URL a second time itself.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (url.endsWith(".apk")) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        } else {
                            view.loadUrl(url);
                            return true;
                        }
                    }
                    // Otherwise allow the OS to handle it
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e){
                    return true;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Once loading reaches 100 the bar is hidden with INVISIBLE, so the space it takes
                // in the layout is kept.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles longer than 15 characters are cut to their first 14 plus "...". A
                // 20-character title shows as 17 characters, while one of exactly 15 is shown
                // whole.
                if (title.length() > 15) {
                    titleView.setText(title.substring(0, 14) + "...");
                } else {
                    titleView.setText(title);
                }

            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reaches loadUrl as null.
            String url = intent.getStringExtra("url");
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called after super so the slide-out pair replaces the default exit animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_icon) {
            finish();
            // This comes after finish so the slide-out pair replaces the default exit animation,
            // as on the back-key path.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }
}
