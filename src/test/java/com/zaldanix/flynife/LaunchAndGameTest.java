/*
 * Tests the splash screen's launch path and the ad handling of HideWebviewActivity, the game page.
 * Before each test, reset clears the recorded analytics events and sets the ad platform order. The
 * ad test reaches the activity's private ad objects by reflection and wraps their listeners in
 * proxies that note each show. It then calls the page's bridge handlers and checks which platform
 * showed and what the page got back.
 */
package com.zaldanix.flynife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.umeng.analytics.MobclickAgent;
import com.zaldanix.flynife.common.appserver.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndGameTest extends ServerTestBase {

    @Before
    public void reset() {
        MobclickAgent.events.clear();
        AppConfig.setAdPlatforms(new ArrayList<>(Arrays.asList("tt", "gdt", "mtg")));
    }

    @Test
    public void firstLaunchGoesOnAtOnceAndLaterLaunchesShowTheSplashAdFirst() throws Exception {
        // The first SplashActivity of the run skips the splash ad: it starts HideWebviewActivity
        // with its container empty and logs no splashPageShow event.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitFor(() -> shadowOf(first).getNextStartedActivity());
        assertEquals(HideWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, ((FrameLayout) first.findViewById(R.id.splash_container)).getChildCount());
        assertFalse(MobclickAgent.events.contains(AnalyticsEvents.splashPageShow));

        // A second launch in the same test adds one view to the splash container and logs
        // splashPageShow before it goes on.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, ((FrameLayout) later.findViewById(R.id.splash_container)).getChildCount());
        assertTrue(MobclickAgent.events.contains(AnalyticsEvents.splashPageShow));
        next = waitFor(() -> shadowOf(later).getNextStartedActivity());
        assertEquals(HideWebviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void everySecondCallShowsTheFirstReadyInterstitialAndRewardVideosAnswerThePage() throws Exception {
        // mtg comes first here to show that the first platform in order is passed over while its
        // ad is not yet loaded.
        AppConfig.setAdPlatforms(new ArrayList<>(Arrays.asList("mtg", "gdt", "tt")));
        HideWebviewActivity game = Robolectric.buildActivity(HideWebviewActivity.class).setup().get();
        idle();
        List<String> shown = new ArrayList<>();
        // The listeners are wrapped before any call, so every later show of the three ads is
        // recorded in order in shown.
        recordShows(game, "fullScreenVideoAd", "tt", shown);
        recordShows(game, "gdtInterstitialAd", "gdt", shown);
        recordShows(game, "mtgInterstitialHandler", "mtg", shown);
        BridgeWebView web = game.findViewById(R.id.webview);
        List<String> answers = new ArrayList<>();
        String[] calls = {"showInterstitialAd", "showRedPackage", "showRedPackage", "showInterstitialAd"};
        // Traced: call 1 shows nothing; call 2 shows gdt, the first ready ad, while mtg starts
        // loading; call 3 shows nothing; call 4 shows mtg, now loaded. Calls alternate across both
        // handler names.
        List<List<String>> expected = Arrays.asList(Arrays.<String>asList(), Arrays.asList("gdt"),
                Arrays.asList("gdt"), Arrays.asList("gdt", "mtg"));
        // mtg comes first but its interstitial only starts loading on the first show attempt.
        for (int i = 0; i < calls.length; i++) {
            // The answer callback collects what each handler sends back to the page; idle lets
            // main-looper work finish before shown is compared.
            web.callHandlerFromPage(calls[i], "", answers::add);
            idle();
            assertEquals(calls[i] + " #" + (i + 1), expected.get(i), shown);
        }
        // With tt first again, call 5 shows nothing and call 6 shows tt; answers holds 6 entries,
        // one for every call so far.
        AppConfig.setAdPlatforms(new ArrayList<>(Arrays.asList("tt", "gdt", "mtg")));
        web.callHandlerFromPage("showRedPackage", "", answers::add);
        web.callHandlerFromPage("showInterstitialAd", "", answers::add);
        idle();
        assertEquals(Arrays.asList("gdt", "mtg", "tt"), shown);
        assertEquals(6, answers.size());

        List<String> reward = new ArrayList<>();
        // The reward answer is held back: nothing arrives until the main looper's clock moves on
        // by 1 s, and with a reward ad loaded the page then gets 1.
        web.callHandlerFromPage("showRewardVideoAd", "", reward::add);
        assertEquals(Arrays.asList(), reward);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("1"), reward);
        // Marking all three reward ads as not loaded makes the same call answer 0 after the same 1
        // s.
        game.ttRewardLoaded = game.gdtRewardLoaded = game.mtgRewardLoaded = false;
        web.callHandlerFromPage("showRewardVideoAd", "", reward::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("1", "0"), reward);
    }

    /** Wraps the listener of the activity's ad object so each show of that ad is noted. */
    private static void recordShows(HideWebviewActivity game, String adField, String name, List<String> shown)
            throws Exception {
        // Reads the private ad field by name; a missing field, or an ad without a listener field,
        // throws and fails the test.
        Field field = HideWebviewActivity.class.getDeclaredField(adField);
        field.setAccessible(true);
        Object ad = field.get(game);
        Field listenerField = ad.getClass().getDeclaredField("listener");
        listenerField.setAccessible(true);
        Object listener = listenerField.get(ad);
        Class<?> type = listenerField.getType();
        // The proxy implements the listener field's declared type, which Proxy requires to be an
        // interface. It notes onAdShow and onADOpened and forwards every call to the original
        // listener, so the activity still reacts.
        listenerField.set(ad, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getName().equals("onAdShow") || m.getName().equals("onADOpened")) {
                shown.add(name);
            }
            return m.invoke(listener, args);
        }));
    }
}
