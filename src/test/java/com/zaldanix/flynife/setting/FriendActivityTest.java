/*
 * Tests FriendActivity, the list of friends a user invited. It shows the count and each friend's
 * coins and cash, and enables a friend's withdraw button only over the server's coin threshold. A
 * withdraw click posts to the server and shows the answer in a result dialog. It books the cash
 * only on success and hides the loading overlay in every case. logIn fixes the server's users,
 * limits and the session before each test. launch waits for the list's adapter, and row forces a
 * layout so the holder at a position can be read.
 */
package com.zaldanix.flynife.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.flynife.R;
import com.zaldanix.flynife.ServerTestBase;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest extends ServerTestBase {

    /**
     * User 1001 logged in; friends 1002 (5000 coins) and 1003 (1000 coins), neither cashed, and
     * none other; the threshold is 4000.
     */
    @Before
    public void logIn() throws Exception {
        JSONArray users = server.state().getJSONArray("users");
        // Drops every user past the first three, so only the two friends named above appear in the
        // list.
        while (users.length() > 3) {
            users.remove(3);
        }
        server.state().getJSONObject("invite").put("threshold_coin", 4000);
        server.user("open-1001").put("cash_log", new JSONArray());
        server.user("open-1002").put("gold_coin", 5000).put("invite_cashed", 0);
        server.user("open-1003").put("invited_by", 1001).put("invite_cashed", 0);
        server.state().put("limits", new JSONObject("{\"day_count\":3,\"day_money\":5}"));
        UserSession.loginState = 1;
        AppConfig.preferenceState = 0;
        AppConfig.setConfigVer("1");
        UserSession.setUserId(1001);
        UserSession.setOpenId("open-1001");
    }

    private static Activity launch() throws Exception {
        Activity activity = Robolectric.buildActivity(FriendActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.friend_info_list);
        waitFor(() -> list.getAdapter());
        return activity;
    }

    /** The friend row at this position, laid out afresh. */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.friend_info_list);
        // An exact 1000 by 2000 measure followed by a layout binds the holders that fit. A
        // position outside them gives a null holder, and this call then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the row's withdraw button and waits for the result dialog's message. */
    private static String withdraw(Activity activity, int position) throws Exception {
        // Reset so that the dialog awaited is the one this click opens, not one left by an earlier
        // withdraw.
        ShadowDialog.reset();
        row(activity, position).findViewById(R.id.cash_btn).performClick();
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Null while no dialog is showing keeps the wait going; a dialog that was already
            // dismissed does not count.
            return dialog != null && dialog.isShowing()
                    ? ((TextView) dialog.findViewById(R.id.text)).getText().toString() : null;
        });
    }

    @Test
    public void friendsListedAndWithdrawalBooked() throws Exception {
        Activity activity = launch();
        // Two friends remain after logIn's trim: 1002 and 1003.
        assertEquals("2", ((TextView) activity.findViewById(R.id.invation_friend_number)).getText().toString());
        View first = row(activity, 0);
        assertEquals("小红", text(first, R.id.friend_name));
        assertEquals("5000", text(first, R.id.friend_coin_number));
        assertEquals("0.7", text(first, R.id.friend_cash_number));
        assertTrue(first.findViewById(R.id.cash_btn).isEnabled());
        // 1000 coins do not pass the 4000 threshold.
        assertEquals("小刚", text(row(activity, 1), R.id.friend_name));
        assertFalse(row(activity, 1).findViewById(R.id.cash_btn).isEnabled());

        // Success marks 1002 as cashed and books one log entry for 1001, of type 2, with the 0.7
        // shown on the row. The button then stays off.
        assertEquals("提现成功！", withdraw(activity, 0));
        assertEquals(1, server.user("open-1002").getInt("invite_cashed"));
        JSONObject booked = server.user("open-1001").getJSONArray("cash_log").getJSONObject(0);
        assertEquals(2, booked.getInt("type"));
        assertEquals(0.7, booked.getDouble("money"), 0);
        assertFalse(overlayShown(activity));
        assertFalse(row(activity, 0).findViewById(R.id.cash_btn).isEnabled());
    }

    @Test
    public void longListTurnsWithdrawOnForReusedRowsOverThreshold() throws Exception {
        // Friend 1002 (over), 1003 and 23 more under the 4000 threshold, then 15 over it.
        JSONArray users = server.state().getJSONArray("users");
        for (int i = 0; i < 38; i++) {
            // Each friend is a separate copy of 1003's JSON, so it keeps invited_by 1001; only the
            // id, the open id and the coins change.
            JSONObject friend = new JSONObject(server.user("open-1003").toString());
            users.put(friend.put("user_id", 2000 + i).put("open_id", "open-" + (2000 + i))
                    .put("gold_coin", i < 23 ? 1000 : 5000));
        }
        Activity activity = launch();
        RecyclerView list = activity.findViewById(R.id.friend_info_list);
        // Lays the list out once so scrollBy has children to move. The large offset then reaches
        // the end, where the last child is position 39.
        row(activity, 0);
        list.scrollBy(0, 100000);
        assertEquals(39, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Rows near the end reuse holders bound earlier to friends under the threshold. Each
            // must have its button turned back on, and any row below 25 must stay off.
            boolean over = list.getChildAdapterPosition(child) >= 25;
            assertEquals(over, child.findViewById(R.id.cash_btn).isEnabled());
        }
    }

    @Test
    public void thresholdTextShowsTheFetchedThresholdInRed() throws Exception {
        server.state().getJSONObject("invite").put("threshold_coin", 100000);
        Activity activity = launch();
        TextView threshold = activity.findViewById(R.id.threshold_coin_number);
        assertEquals("好友金币超过100000，即可立即提现", threshold.getText().toString());
        Spanned text = (Spanned) threshold.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        // Six characters come before 100000 in the text, so the red span starts at 6, and the
        // number's six digits end it at 12.
        assertEquals(6, text.getSpanStart(spans[0]));
        assertEquals(12, text.getSpanEnd(spans[0]));
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        Activity activity = launch();
        // An already cashed friend is refused with the failure text. The flag is then set back so
        // the next cases reach the other refusals.
        server.user("open-1002").put("invite_cashed", 1);
        assertEquals("提现失败", withdraw(activity, 0));
        server.user("open-1002").put("invite_cashed", 0);

        // Withdrawing with 1002's own open id brings the real-name refusal instead.
        UserSession.setOpenId("open-1002");
        assertEquals("微信未实名认证", withdraw(activity, 0));
        assertFalse(overlayShown(activity));

        // 10005: the relogin prompt, built on the main thread, with the overlay gone.
        UserSession.setOpenId("open-gone");
        assertEquals("登录状态已失效", withdraw(activity, 0));
        assertFalse(overlayShown(activity));
        // None of the refusals booked anything for 1001.
        assertEquals(0, server.user("open-1001").getJSONArray("cash_log").length());
    }

    @Test
    public void cutReplyShowsFailureAndClosesTheOverlay() throws Exception {
        Activity activity = launch();
        // With the next getCash reply cut, the activity still shows the failure text and closes
        // the overlay.
        server.cutNext("getCash");
        assertEquals("提现失败", withdraw(activity, 0));
        assertFalse(overlayShown(activity));
    }
}
