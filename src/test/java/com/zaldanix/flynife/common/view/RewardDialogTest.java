/*
 * Checks RewardDialog inside a plain Activity. The dialog shows the coin amount, fills its banner
 * container with one ad view and reports the banner impression to analytics, and each button hands
 * its ClickItem to the callback and closes the dialog. Two dialogs share one callback list so that
 * the order of their clicks can be checked.
 */
package com.zaldanix.flynife.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zaldanix.flynife.AnalyticsEvents;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogTest extends ServerTestBase {

    @Test
    public void showsCoinsAndBannerAndReportsCloseAndVideo() {
        // The recorded events are static and shared across tests, so they are cleared before the
        // impression is looked for.
        MobclickAgent.events.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RewardDialog.ClickItem> clicks = new ArrayList<>();

        RewardDialog dialog = new RewardDialog(activity, R.style.reward_dialog, 300, true);
        dialog.setClickCallback(clicks::add);
        dialog.show();
        // The banner is added through the main looper, so the looper is idled before the container
        // is counted.
        idle();
        assertEquals("300金币", ((TextView) dialog.findViewById(R.id.reward_coin_number)).getText().toString());
        FrameLayout banner = dialog.findViewById(R.id.rward_banner_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(MobclickAgent.events.contains(AnalyticsEvents.bannerRewardImp));

        dialog.findViewById(R.id.reward_close).performClick();
        assertFalse(dialog.isShowing());

        RewardDialog again = new RewardDialog(activity, R.style.reward_dialog, 50, true);
        again.setClickCallback(clicks::add);
        again.show();
        again.findViewById(R.id.banner_btn).performClick();
        assertFalse(again.isShowing());
        // One entry per dialog: CLOSE from the first dialog's close button, then VIDEO from the
        // second dialog's banner button.
        assertEquals(2, clicks.size());
        assertEquals(RewardDialog.ClickItem.CLOSE, clicks.get(0));
        assertEquals(RewardDialog.ClickItem.VIDEO, clicks.get(1));
    }
}
