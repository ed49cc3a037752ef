/*
 * Drives WithdrawActivity under Robolectric against the shared test server from ServerTestBase. It
 * checks the coin and cash figures the activity shows, which amount button it marks as selected,
 * and the message dialog each withdrawal outcome ends in. Every test starts from the state logIn
 * builds: user 1001 on the server with 25000 coins, one earlier cash entry and day limits, and a
 * session filled from the server's preferences and user info. Tests then launch the activity and
 * click through the small helpers, each of which idles the main looper. They wait on dialogs or
 * toasts that only arrive after network replies.
 */
package com.zaldanix.flynife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest extends ServerTestBase {

    /** User 1001 as seeded, logged in, with the server's preferences (config_ver "1"). */
    @Before
    public void logIn() throws Exception {
        // Edits to the record returned here change what the server answers, as the later reads of
        // gold_coin after a withdrawal show.
        JSONObject me = server.user("open-1001");
        me.put("gold_coin", 25000);
        // This seeded cash entry is what makes the first amount button count as an already used
        // newcomer withdrawal in refusalsBeforeSending.
        me.put("cash_log", new JSONArray("[{\"day\":\"2024-01-01\",\"money\":0.3,\"type\":1}]"));
        // Allows three withdrawals a day and at most 5 yuan in total;
        // serverRefusalsShowTheirMessages lowers these to trigger each refusal.
        server.state().put("limits", new JSONObject("{\"day_count\":3,\"day_money\":5}"));
        UserSession.loginState = 1;
        UserSession.setUserId(1001);
        UserSession.setOpenId("open-1001");
        // Only onResponse counts, so the wait below ends only once both calls have had a reply; a
        // failed call leaves the count short.
        AtomicInteger answers = new AtomicInteger();
        Callback counted = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                answers.incrementAndGet();
            }
        };
        AppServerApi.getInstance().getPreference(counted);
        AppServerApi.getInstance().getUserInfo(1001, counted);
        // The session must hold the preferences and user info before any test launches the
        // activity, because the figures it shows come from them.
        waitFor(() -> answers.get() == 2);
    }

    /**
     * setup() runs create, start and resume, so the returned activity has either laid out its
     * views or already redirected.
     */
    private static Activity launch() {
        return Robolectric.buildActivity(WithdrawActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper, so checks that
     * follow see the updated views or dialog.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The message of the result dialog on screen, or null. */
    private static String dialogText() {
        // Only the most recent dialog is looked at, and a dismissed one reads as null, which is
        // why tests dismiss each dialog before the next click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.text)).getText().toString() : null;
    }

    private static void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    /**
     * Returns the drawable resource the view's background was inflated from, which tells the
     * selected and unselected button styles apart.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void withoutLoginOrConfigGoesToSplash() {
        // With loginState -1 the activity must redirect at once: it starts SplashActivity,
        // finishes, and never inflates its layout, so the button lookup returns null.
        UserSession.loginState = -1;
        Activity activity = launch();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.withdraw_btn));
    }

    @Test
    public void choosingAnAmountShowsItsCoinsHint() {
        Activity activity = launch();
        // 25000 coins show as 2.5 yuan, so 10000 coins count as one yuan; the 1.5 is the cash part
        // of the balance that comes from the server.
        assertEquals("25000", text(activity, R.id.gold_num));
        assertEquals("约 2.5 + 1.5元", text(activity, R.id.balance_num));
        assertEquals("0.5元", text(activity, R.id.third_select_balance));

        // Choosing 0.5 yuan copies it into the amount field, marks only that button as selected,
        // and shows the coins it needs: 6000.
        click(activity, R.id.third_select_balance);
        assertEquals("0.5元", text(activity, R.id.withdraw_num));
        assertEquals("（金币数达到 6000 即可提现）", text(activity, R.id.check_money_coin_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_money_coin_text).getVisibility());
        assertEquals(R.drawable.withdraw_selected_background, background(activity, R.id.third_select_balance));
        assertEquals(R.drawable.withdraw_select_background, background(activity, R.id.fifth_select_balance));

        // 100 yuan is more than 2.5 + 1.5: no hint.
        click(activity, R.id.eighth_select_balance);
        // The amount text keeps one decimal place even for a whole number of yuan.
        assertEquals("100.0元", text(activity, R.id.withdraw_num));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.check_money_coin_text).getVisibility());
        assertEquals(R.drawable.withdraw_select_background, background(activity, R.id.third_select_balance));
    }

    @Test
    public void withdrawalIsBookedAndBalanceRefreshed() throws Exception {
        Activity activity = launch();
        click(activity, R.id.third_select_balance);
        // The activity books the withdrawal on the server, refreshes the user, and only then shows
        // the result dialog, so waitFor has to cover both round trips.
        click(activity, R.id.withdraw_btn);

        waitFor(() -> "提现成功！".equals(dialogText()));
        JSONObject me = server.user("open-1001");
        // 0.5 yuan cost 6000 coins: 25000 - 6000 = 19000, which matches the hint shown earlier.
        assertEquals(19000, me.getInt("gold_coin"));
        JSONObject booked = me.getJSONArray("cash_log").getJSONObject(1);
        assertEquals(0.5, booked.getDouble("money"), 0);
        assertEquals(1, booked.getInt("type"));
        assertEquals("19000", text(activity, R.id.gold_num));
        // Coins as yuan plus the cash, as onCreate shows them.
        assertEquals("约 1.9 + 1.5元", text(activity, R.id.balance_num));
        // After the reply, the button is enabled again and the loading overlay is gone, so a
        // second try is possible.
        assertTrue(activity.findViewById(R.id.withdraw_btn).isEnabled());
        assertFalse(overlayShown(activity));

        // The amount is now in the session's cash flow: a second try is refused before sending.
        click(activity, R.id.withdraw_btn);
        assertEquals("该项新人专享已提现过", dialogText());
    }

    @Test
    public void cutRepliesHideTheLoadingDialog() throws Exception {
        Activity activity = launch();
        click(activity, R.id.third_select_balance);
        // With the getCash reply cut, the activity must still show the failure dialog and take
        // down the loading overlay.
        server.cutNext("getCash");
        click(activity, R.id.withdraw_btn);
        waitFor(() -> "提现失败".equals(dialogText()));
        assertFalse(overlayShown(activity));
        dismissDialog();

        // Booked, but the refresh that follows is cut.
        click(activity, R.id.second_select_balance);
        server.cutNext("getUserInfo");
        click(activity, R.id.withdraw_btn);
        waitFor(() -> "提现成功！".equals(dialogText()));
        assertFalse(overlayShown(activity));
        // Three entries: the seeded one, the cut withdrawal that the server still booked, and this
        // one.
        assertEquals(3, server.user("open-1001").getJSONArray("cash_log").length());
        dismissDialog();

        // For an open id the server does not know, the server answers that the login has expired.
        UserSession.setOpenId("open-gone");
        click(activity, R.id.withdraw_btn);
        waitFor(() -> "登录状态已失效".equals(dialogText()));
        UserSession.setOpenId("open-1001");
        server.cutNext("login");
        // The dialog's confirm button logs in again; with that login reply cut, only a failure
        // toast follows, and the overlay must stay hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(overlayShown(activity));
    }

    @Test
    public void refusalsBeforeSending() {
        Activity activity = launch();
        // No amount has been chosen yet. This refusal and every one below is decided by the
        // activity itself, as the cash_log check at the end confirms.
        click(activity, R.id.withdraw_btn);
        assertEquals("未选择金额", dialogText());
        dismissDialog();

        click(activity, R.id.first_select_balance);
        click(activity, R.id.withdraw_btn);
        assertEquals("该项新人专享已提现过", dialogText());
        dismissDialog();

        click(activity, R.id.eighth_select_balance);
        click(activity, R.id.withdraw_btn);
        assertEquals("金额不满足提现要求", dialogText());
        dismissDialog();

        // 0.5 yuan of coins plus 1.5 cash cover 0.7, but 0.7 needs 10000 coins.
        UserSession.setGoldCoin(5000);
        click(activity, R.id.forth_select_balance);
        click(activity, R.id.withdraw_btn);
        assertEquals("金币达到10000才能提现", dialogText());
        dismissDialog();

        // An amount above 1 yuan already in the cash flow.
        UserSession.setMoney(20);
        UserSession.getCashFlow().add(10D);
        click(activity, R.id.sixth_select_balance);
        click(activity, R.id.withdraw_btn);
        assertEquals("提现失败，请稍后再试", dialogText());
        dismissDialog();

        // With config_ver "0", the activity refuses the withdrawal with the generic unknown-error
        // message.
        AppConfig.setConfigVer("0");
        click(activity, R.id.withdraw_btn);
        assertEquals("出现了未知异常，请稍后再试", dialogText());

        // Nothing reached the server; "去赚更多" closes the screen with result 1.
        assertEquals(1, server.user("open-1001").optJSONArray("cash_log").length());
        // Confirm on this dialog finishes the activity with result code 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void serverRefusalsShowTheirMessages() throws Exception {
        Activity activity = launch();
        click(activity, R.id.third_select_balance);
        JSONObject limits = server.state().getJSONObject("limits");

        // A day count of 0 makes the server refuse before booking anything.
        limits.put("day_count", 0);
        click(activity, R.id.withdraw_btn);
        waitFor(() -> "已达到今日提现次数限制".equals(dialogText()));
        dismissDialog();

        // A day total of 0.1 yuan is below the chosen 0.5, so the total limit refuses it.
        limits.put("day_count", 3).put("day_money", 0.1);
        click(activity, R.id.withdraw_btn);
        waitFor(() -> "已达到今日提现总额".equals(dialogText()));
        dismissDialog();

        // For open-1002, the server answers with the real-name refusal.
        UserSession.setOpenId("open-1002");
        click(activity, R.id.withdraw_btn);
        waitFor(() -> "微信未实名认证".equals(dialogText()));
        dismissDialog();

        UserSession.setOpenId("open-gone");
        click(activity, R.id.withdraw_btn);
        waitFor(() -> "登录状态已失效".equals(dialogText()));
        assertFalse(overlayShown(activity));
        assertTrue(activity.findViewById(R.id.withdraw_btn).isEnabled());
        // None of the refusals took coins from user 1001.
        assertEquals(25000, server.user("open-1001").getInt("gold_coin"));

        // "重新登录" logs in again.
        UserSession.setOpenId("open-1001");
        // Confirm logs in again with the restored open id; on success, a toast shows and the
        // dialog closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogText());
        assertFalse(overlayShown(activity));
    }

    @Test
    @Config(qualifiers = "w1000dp-h1600dp-mdpi")
    public void densityMakes360DpSpanTheWidth() {
        Activity activity = launch();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(1000, metrics.widthPixels);
        // Density becomes width / 360 so that 360 dp fill the screen: 1000 / 360 ≈ 2.778, and
        // densityDpi 444 is 2.778 × 160 = 444.4 with the fraction dropped.
        assertEquals(1000 / 360f, metrics.density, 1e-4);
        assertEquals(444, metrics.densityDpi);
    }
}
