/*
 * Checks AdActivity, the web page opened for an ad link. It loads the address passed in the "url"
 * extra, shows the page title in its toolbar cut to fit, and decides for each link whether the web
 * view follows it or the system gets it. The tests call the shadow web view's client callbacks
 * directly, as the web engine would.
 */
package com.zaldanix.flynife.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaldanix.flynife.R;
import com.zaldanix.flynife.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest extends ServerTestBase {

    private static final String AD = "http://cholapi.duunion.com/ola/click?ad_action_type=1&id=7";

    /** Opened as an article opens an ad link. */
    private AdActivity open() {
        // The activity takes its address only from the "url" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("url", AD);
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    @Test
    public void loadsItsUrlCutsLongTitleAndHandsApkToSystem() {
        AdActivity activity = open();
        WebView web = activity.findViewById(R.id.ad_web);
        assertEquals(AD, shadowOf(web).getLastLoadedUrl());

        TextView title = activity.findViewById(R.id.toolbar_text);
        // A 15-character title is shown whole; at 16 characters it becomes the first 14 plus
        // "...".
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "一二三四五六七八九十一二三四五");
        assertEquals("一二三四五六七八九十一二三四五", title.getText().toString());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "一二三四五六七八九十一二三四五六");
        assertEquals("一二三四五六七八九十一二三四...", title.getText().toString());

        String apk = "https://dl.example.com/game.apk";
        // An APK link is consumed and handed to the system as an ACTION_VIEW intent, while the
        // page stays on the ad address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apk));
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(Uri.parse(apk), system.getData());
        assertEquals(AD, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void keepsWebLinksInPageAndSendsOtherSchemesToSystem() {
        AdActivity activity = open();
        WebView web = activity.findViewById(R.id.ad_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https link is also consumed, but it loads in this web view and no activity is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example.com/item"));
        assertEquals("https://shop.example.com/item", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link with another scheme goes to the system with its URI unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=game"));
        assertEquals(Uri.parse("market://details?id=game"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
