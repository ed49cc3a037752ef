/*
 * Loads a fixed local HTML page from the APK's assets into a WebView in onCreate. Tapping the
 * toolbar icon closes the screen.
 */
package com.zaldanix.flynife.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zaldanix.flynife.R;

/**
 * Shows the privacy page bundled in the app's assets, with a back button that closes the screen.
 * It shares its layout with UserAgreementActivity.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        WebView webView = (WebView) findViewById(R.id.user_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The WebView uses this encoding only when the page does not declare its own charset.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/privacy.html");

        ImageView backButton = (ImageView) findViewById(R.id.toolbar_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
