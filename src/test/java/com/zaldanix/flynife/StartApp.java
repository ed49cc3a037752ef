/*
 * Walks the app through first launch, login with stored credentials and the setting tab against
 * the stub server, printing what each screen reached instead of asserting. Each step passes the
 * intent started by the previous activity into the next buildActivity, so the chain follows the
 * app's own navigation.
 */
package com.zaldanix.flynife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldanix.flynife.prefs.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, against the server stand-in. Not a test: run it by name
 * with {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in at " + server.url());
        // First launch: the splash screen goes straight on to the game page.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        System.out.println("First launch reaches " + next.getComponent().getClassName());
        // Built from the intent the splash screen started, so the game page gets that same intent.
        Activity game = Robolectric.buildActivity(HideWebviewActivity.class, next).setup().get();
        WebView webView = game.findViewById(R.id.webview);
        System.out.println("Page loaded: " + shadowOf(webView).getLastLoadedUrl());

        // Login with a stored user the stand-in knows.
        Context app = RuntimeEnvironment.getApplication();
        // open-1001 with id 1001 is a user the server knows, so login reaches the main screen.
        PrefsUtil.save(app, "OPEN_ID", "open-1001");
        PrefsUtil.save(app, "USER_ID", 1001);
        Activity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        Intent main = waitFor(() -> shadowOf(login).getNextStartedActivity());
        System.out.println("Login reaches " + main.getComponent().getClassName());
        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        mainActivity.findViewById(R.id.main_tab_setting).performClick();
        // idle runs the tab's fragment transaction, so the setting views exist before they are
        // read.
        idle();
        TextView name = mainActivity.findViewById(R.id.setting_user_name);
        TextView coins = mainActivity.findViewById(R.id.my_coin_number);
        System.out.println("Setting tab: user " + name.getText() + ", coins " + coins.getText());
    }
}
