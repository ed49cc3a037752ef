/*
 * Tests MainActivity's setting tab against the test server. It covers the user's fields and their
 * refresh, copying and binding the invite code, and daily sign-in with its rewarded ad. It also
 * covers the update check and the buttons that open the withdraw, friend, feedback and about
 * screens. setUp fills UserSession from server user 1001 the way the login does and clears the
 * recorded analytics events. It also sets the server's latest app version to 2.0.0, which the
 * update check treats as newer. Several answers arrive late, so the tests wait on the session, the
 * dialogs or the started intent instead of reading them at once.
 */
package com.zaldanix.flynife.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaldanix.flynife.AppFlags;
import com.zaldanix.flynife.MainActivity;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.ServerTestBase;
import com.zaldanix.flynife.WithdrawActivity;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.view.InviteCodeDialog;
import com.zaldanix.flynife.common.view.ResultDialog;
import com.zaldanix.flynife.common.view.RewardDialog;
import com.zaldanix.flynife.news.NewsFragmentHolder;
import com.zaldanix.flynife.prefs.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The setting tab: the user's fields, sign-in, invite code, update check and its screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends ServerTestBase {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        session("open-1001");
        AppFlags.userInfoLoaded = false;
        AppConfig.setConfigVer("1");
        MobclickAgent.events.clear();
        NewsFragmentHolder.reset();
        server.state().getJSONObject("app").put("latest_app_version", "2.0.0");
    }

    /** Fills the session from the server's user, as the login does. */
    private static void session(String openId) throws Exception {
        // Each getter throws JSONException when the server's user lacks the field, so a missing
        // field fails the test in setup rather than leaving a half-filled session.
        JSONObject user = server.user(openId);
        UserSession.setUserId(user.getInt("user_id"));
        UserSession.setOpenId(openId);
        UserSession.setUnionId(user.getString("union_id"));
        UserSession.setUserName(user.getString("user_name"));
        UserSession.setGoldCoin(user.getInt("gold_coin"));
        UserSession.setInviteCode(user.getString("invite_code"));
        UserSession.setMoney(user.getDouble("money"));
        UserSession.setActive(user.getInt("is_active") == 1);
    }

    private View openSettingTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_setting).performClick();
        idle();
        // Gives the root of the window that holds the user name field; the tests look up the tab's
        // other views from it.
        return activity.findViewById(R.id.setting_user_name).getRootView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String started() {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next start
        // only once, and null means nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsUserFieldsCopiesCodeAndRefreshesWhenShownAgain() throws Exception {
        View root = openSettingTab();
        assertEquals("小明", text(root, R.id.setting_user_name));
        assertEquals("INV1001", text(root, R.id.setting_user_code));
        assertEquals(String.valueOf(UserSession.getGoldCoin()), text(root, R.id.my_coin_number));
        assertEquals("1.5", text(root, R.id.my_cash_number));
        assertEquals(View.GONE, root.findViewById(R.id.setting_notice).getVisibility());

        root.findViewById(R.id.setting_copy_img).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INV1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The server's coins change behind the tab. Leaving for the game tab and coming back makes
        // the tab show the new 31234.
        server.user("open-1001").put("gold_coin", 31234);
        activity.findViewById(R.id.main_tab_game).performClick();
        activity.findViewById(R.id.main_tab_setting).performClick();
        waitFor(() -> "31234".equals(text(root, R.id.my_coin_number)));
    }

    @Test
    public void signInPlaysRewardAndCreditsSignCoins() throws Exception {
        int before = server.user("open-1001").getInt("gold_coin");
        View root = openSettingTab();
        root.findViewById(R.id.setting_sgin).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign instanceof SignInDialog && sign.isShowing());
        sign.findViewById(R.id.dialog_sign_in_btn).performClick();
        assertFalse(sign.isShowing());
        // The sign-in stores the coin amount it will grant under SGIN_COINS; the value is read
        // back here to check the credit later.
        int coins = Integer.parseInt(PrefsUtil.load(activity, "SGIN_COINS", "0"));
        assertTrue(coins >= 50);

        // The ad plays up to its video's end; its close comes once the grant has been answered.
        SettingFragment fragment = null;
        // Keeps the last SettingFragment found, whose rewardGranted flag is polled below.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof SettingFragment ? (SettingFragment) f : fragment;
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time until the ad's impression event is logged, and
        // gives up after 50 tasks. One more task then lets the ad play to its end.
        for (int i = 0; !MobclickAgent.events.contains("sign_ad_imp"); i++) {
            assertTrue("no ad shown", i < 50);
            looper.runOneTask();
        }
        looper.runOneTask();
        // The grant's answer is not driven by the looper steps above, so the flag is polled in
        // real time before the test waits for the reward dialog.
        waitUntilGranted(fragment);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog);

        // The server and the session both rose by the stored amount; with 50 coins stored, both
        // read before plus 50.
        assertEquals(before + coins, server.user("open-1001").getInt("gold_coin"));
        assertEquals(before + coins, UserSession.getGoldCoin());
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof RewardDialog && reward.isShowing());
        assertEquals(coins + "金币", text(reward.getWindow().getDecorView(), R.id.reward_coin_number));
    }

    private static void waitUntilGranted(SettingFragment fragment) throws Exception {
        // Checks the flag every 20 ms by reflection and fails after 10 seconds. The field must
        // exist and hold a Boolean, or the cast throws.
        long end = System.currentTimeMillis() + 10000;
        while (!(Boolean) ReflectionHelpers.getField(fragment, "rewardGranted")) {
            assertTrue("no grant within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A refused sign-in profit is posted once; the dialog shows on the main thread. */
    @Test
    public void refusedSignInPostsProfitOnceAndShowsExpiredDialog() throws Exception {
        Map<String, Integer> posts = new ConcurrentHashMap<>();
        HttpServer proxy = countingProxy(posts);
        // Requests go through the counting proxy for this test only. The finally block points the
        // app back at the server and stops the proxy, so later tests are unaffected.
        AppConfig.serverUrl = "http://127.0.0.1:" + proxy.getAddress().getPort();
        try {
            // The server does not know this open id, so the profit post is refused with the
            // expired-login answer.
            UserSession.setOpenId("open-unknown");
            View root = openSettingTab();
            root.findViewById(R.id.setting_sgin).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sign_in_btn).performClick();
            Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog
                    ? ShadowDialog.getLatestDialog() : null);
            assertTrue(dialog.isShowing());
            assertEquals("登录状态已失效", text(dialog.getWindow().getDecorView(), R.id.text));
            // Exactly one post reached setProfit, so the refusal was shown and not retried.
            assertEquals(Integer.valueOf(1), posts.get("/api/v1/setProfit"));
        } finally {
            AppConfig.serverUrl = server.url();
            proxy.stop(0);
        }
    }

    /** Passes the app's requests on to the server stand-in, counting them by path. */
    private static HttpServer countingProxy(Map<String, Integer> posts) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress then gives for the app's
        // server URL.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // Counts by path alone, so query strings do not split the counts; the forward below
            // keeps the full URI.
            posts.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            HttpURLConnection to = (HttpURLConnection) new URL(server.url() + exchange.getRequestURI()).openConnection();
            to.setRequestMethod(exchange.getRequestMethod());
            to.setDoOutput(true);
            // The request body is copied whatever the method. The server's status and body are
            // passed back, with the body's length as the fixed response length.
            to.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            byte[] answer = to.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(to.getResponseCode(), answer.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        proxy.start();
        return proxy;
    }

    @Test
    public void bindingInviteCodeShowsSuccessThenFailure() throws Exception {
        // Clearing invited_by leaves user 1003 with no inviter, so the notice to bind a code is
        // shown.
        server.user("open-1003").put("invited_by", 0);
        session("open-1003");
        View root = openSettingTab();
        View notice = root.findViewById(R.id.setting_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());

        // Binding 1001's code succeeds: the session turns active and the server records 1001 as
        // the inviter. A second tap after that only toasts.
        assertEquals("绑定成功", bind(notice, "INV1001"));
        assertTrue(UserSession.isActive());
        assertEquals(1001, server.user("open-1003").getInt("invited_by"));
        notice.performClick();
        assertEquals("你已绑定过邀请码了", ShadowToast.getTextOfLatestToast());

        // The session is set back to inactive so the notice opens the dialog again. The wrong code
        // is then refused, and the recorded inviter stays 1001.
        UserSession.setActive(false);
        assertEquals("请检查邀请码是否正确", bind(notice, "INV1002"));
        assertEquals(1001, server.user("open-1003").getInt("invited_by"));
    }

    /** Opens the invite code dialog, sends the code and gives the result dialog's text. */
    private static String bind(View notice, String code) throws Exception {
        notice.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof InviteCodeDialog);
        ((EditText) input.findViewById(R.id.invite_code_input)).setText(code);
        input.findViewById(R.id.send).performClick();
        Dialog result = waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(result.isShowing());
        String text = text(result.getWindow().getDecorView(), R.id.text);
        // Dismissed so the next bind starts clear; that bind's notice tap makes a fresh
        // InviteCodeDialog the latest dialog before its result arrives.
        result.dismiss();
        return text;
    }

    @Test
    public void updateCheckShowsPromptOrLatestVersion() throws Exception {
        View root = openSettingTab();
        root.findViewById(R.id.setting_update).performClick();
        AlertDialog prompt = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(prompt.isShowing());
        assertEquals("发现新版本，立即更新", shadowOf(prompt).getMessage().toString());
        prompt.dismiss();

        // With 1.0 on the server the app counts as current and only toasts. The latest alert is
        // still the dismissed prompt, so no new one was opened.
        server.state().getJSONObject("app").put("latest_app_version", "1.0");
        root.findViewById(R.id.setting_update).performClick();
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cashFriendsFeedbackAndAboutOpenTheirScreens() {
        View root = openSettingTab();
        root.findViewById(R.id.setting_cash_btn).performClick();
        assertEquals(WithdrawActivity.class.getName(), started());
        root.findViewById(R.id.setting_friend).performClick();
        assertEquals(FriendActivity.class.getName(), started());
        root.findViewById(R.id.setting_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started());
        root.findViewById(R.id.setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), started());
    }

    @Test
    public void cashWithConfigZeroOpensWithdrawAfterPreferences() throws Exception {
        // Config version 0 makes the cash click fetch the preferences first. Nothing starts at
        // once and the icon stays disabled until version 1 arrives. WithdrawActivity then opens
        // and both cash controls are enabled again.
        AppConfig.setConfigVer("0");
        View root = openSettingTab();
        View cash = root.findViewById(R.id.cash_icon);
        cash.performClick();
        assertNull(started());
        assertFalse(cash.isEnabled());
        assertEquals(WithdrawActivity.class.getName(), waitFor(this::started));
        assertEquals("1", AppConfig.getConfigVer());
        assertTrue(cash.isEnabled() && root.findViewById(R.id.setting_cash_btn).isEnabled());
    }

    /** Answers that come after the tab has gone (refresh, withdraw check, login again) do nothing. */
    @Test
    public void answersAfterTheTabIsRemovedDoNothing() throws Exception {
        AppConfig.setConfigVer("0");
        View root = openSettingTab();
        SettingFragment fragment = (SettingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        // Switching tabs, tapping the cash icon and confirming the expired-login dialog each start
        // a request. commitNow then removes the fragment at once, before any of their answers is
        // handled.
        List<Throwable> thrown = heldThenEnded(() -> {
            activity.findViewById(R.id.main_tab_game).performClick();
            activity.findViewById(R.id.main_tab_setting).performClick();
            idle();
            root.findViewById(R.id.cash_icon).performClick();
            // Called by reflection to open the expired-login dialog directly, without needing a
            // refused request.
            ReflectionHelpers.callInstanceMethod(fragment, "showLoginExpiredDialog");
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        });
        // heldThenEnded hands back what was thrown, so an empty list means no late answer failed.
        assertEquals(Collections.emptyList(), thrown);
        assertNull(started());
    }
}
