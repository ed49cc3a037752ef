/*
 * Drives the game tab of MainActivity, whose NewsFragment answers handler calls from its
 * BridgeWebView page. showRewardVideoAd plays a rewarded ad, has the server grant coins and
 * answers "1" or "0"; showRedPackage opens a red packet dialog that leads to the same ad; showSign
 * opens the sign-in dialog; showCash starts WithdrawActivity. callHandlerFromPage plays the page's
 * call, and each answer lands in the answers list. The grant runs off the main thread, so the
 * tests mix stepping the main looper, for ad callbacks and dialogs, with real-time waits for the
 * server reply; the private fields coinReward, rewardGranted and grantPending mark the stages.
 */
package com.zaldanix.flynife.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zaldanix.flynife.MainActivity;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.ServerTestBase;
import com.zaldanix.flynife.WithdrawActivity;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.view.ResultDialog;
import com.zaldanix.flynife.common.view.RewardDialog;
import com.zaldanix.flynife.setting.RedPackageDialog;
import com.zaldanix.flynife.setting.SignInDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game tab: the page's reward, red packet, sign-in and cash requests. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest extends ServerTestBase {
    private MainActivity activity;
    private NewsFragment news;
    private BridgeWebView page;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        UserSession.setUserId(1001);
        UserSession.setOpenId("open-1001");
        // The session's coins are set to match the server's, so the gain can be checked in both
        // places.
        UserSession.setGoldCoin(server.user("open-1001").getInt("gold_coin"));
        // Three ad platforms are configured so the fragment has ads to pick from.
        AppConfig.setAdPlatforms(new ArrayList<>(Arrays.asList("tt", "gdt", "mtg")));
        NewsFragmentHolder.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment and web view exist only after the game tab is chosen and the looper is
        // idled.
        activity.findViewById(R.id.main_tab_game).performClick();
        idle();
        news = (NewsFragment) activity.getNewsFragment();
        page = activity.findViewById(R.id.webview);
    }

    /**
     * Lets the picked ad play up to its video's end, gives the grant time to reach the server and
     * the session, then lets the ad close, as a viewer closes it after the video, and the grant
     * hand its result to the main thread.
     */
    private void playReward() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // coinReward is set when the video completes, so it is zeroed first to detect a fresh
        // completion.
        ReflectionHelpers.setField(news, "coinReward", 0);
        // Runs main-looper tasks one at a time, at most 50, so the ad stops right at the end of
        // its video instead of also running its close.
        for (int i = 0; (int) ReflectionHelpers.getField(news, "coinReward") == 0; i++) {
            assertTrue("no video completed", i < 50);
            looper.runOneTask();
        }
        long end = System.currentTimeMillis() + 10000;
        // The grant is answered off the main thread, so this polls real time for up to 10 s
        // without running the main looper.
        while (!(Boolean) ReflectionHelpers.getField(news, "rewardGranted")) {
            assertTrue("no grant within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The ad's close and the grant's result are then let through, and grantPending turning
        // false marks both as handled.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(news, "grantPending"));
    }

    @Test
    public void playedRewardCreditsCoinsShowsRewardDialogAndAnswersOne() throws Exception {
        int before = server.user("open-1001").getInt("gold_coin");
        page.callHandlerFromPage("showRewardVideoAd", "", answers::add);
        playReward();

        int gained = server.user("open-1001").getInt("gold_coin") - before;
        // The test accepts any grant from 80 to 119 coins.
        assertTrue("gained " + gained, gained >= 80 && gained < 120);
        assertEquals(before + gained, UserSession.getGoldCoin());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog && dialog.isShowing());
        assertEquals(gained + "金币",
                ((TextView) dialog.findViewById(R.id.reward_coin_number)).getText().toString());
        // The page is not answered while the reward dialog first shows; it gets "1" only after
        // four more seconds of looper time.
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList("1"), answers);
    }

    @Test
    public void adClosedBeforeGrantAnswersWaitsForItThenShowsReward() throws Exception {
        int before = server.user("open-1001").getInt("gold_coin");
        // While the server object's monitor is held, two seconds of looper time let the ad play
        // and close before the grant is answered, so the page must not be answered yet.
        synchronized (server) {
            page.callHandlerFromPage("showRewardVideoAd", "", answers::add);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(answers.isEmpty());
        }
        // Once the monitor is released, the grant completes and the reward dialog follows.
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        assertTrue(server.user("open-1001").getInt("gold_coin") > before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList("1"), answers);
    }

    @Test
    public void refusedGrantShowsReloginDialogOnMainThreadAndAnswersZero() throws Exception {
        // The server refuses a grant for an open id it does not know.
        UserSession.setOpenId("open-unknown");
        int coins = UserSession.getGoldCoin();
        page.callHandlerFromPage("showRewardVideoAd", "", answers::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        assertEquals("登录状态已失效", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // After the refusal, the coins stay unchanged, the page gets "0", a dialog shows the
        // login-expired message, and the login error toast appears.
        assertEquals(coins, UserSession.getGoldCoin());
        assertEquals(Arrays.asList("0"), answers);
        assertEquals(activity.getString(R.string.wx_login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redPacketOpenPlaysReward() throws Exception {
        int before = server.user("open-1001").getInt("gold_coin");
        page.callHandlerFromPage("showRedPackage", "", answers::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog packet = ShadowDialog.getLatestDialog();
        assertTrue(packet instanceof RedPackageDialog && packet.isShowing());

        // Opening the packet closes its dialog and starts the same rewarded ad flow.
        packet.findViewById(R.id.dialog_red_package_open).performClick();
        assertFalse(packet.isShowing());
        playReward();
        assertTrue(server.user("open-1001").getInt("gold_coin") > before);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardDialog);
    }

    @Test
    public void signOpensSignInDialogAndCashOpensWithdraw() {
        // Unlike the ad, both of these handlers act at once, with no looper idling needed before
        // the checks.
        page.callHandlerFromPage("showSign", "", answers::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignInDialog && dialog.isShowing());

        page.callHandlerFromPage("showCash", "", answers::add);
        assertEquals(WithdrawActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
