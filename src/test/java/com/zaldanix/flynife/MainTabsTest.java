/*
 * Tests MainActivity's bottom tabs: which fragment each tab shows, the analytics event each logs,
 * and how back behaves on the operate tab. It also checks that an invite refresh answered after
 * its fragment is removed throws nothing. reset clears the events and the news holder and makes
 * PAGE the only operate URL. visible keeps only the fragments currently visible.
 */
package com.zaldanix.flynife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.news.NewsFragment;
import com.zaldanix.flynife.news.NewsFragmentHolder;
import com.zaldanix.flynife.operate.OperateFragment;
import com.zaldanix.flynife.setting.InviteFragment;
import com.zaldanix.flynife.setting.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends ServerTestBase {

    private static final String PAGE = "https://operate.example/a";

    @Before
    public void reset() {
        MobclickAgent.events.clear();
        NewsFragmentHolder.reset();
        AppConfig.setOperateUrls(new ArrayList<>(Arrays.asList(PAGE)));
    }

    @Test
    public void eachTabShowsOnlyItsFragmentLogsItsEventAndBackGoesBackOnTheOperateTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.main_tab_operate, R.id.main_tab_share, R.id.main_tab_setting, R.id.main_tab_game};
        Class<?>[] fragments = {OperateFragment.class, InviteFragment.class, SettingFragment.class, NewsFragment.class};
        String[] events = {AnalyticsEvents.clickTabOperate, AnalyticsEvents.clickTabShare,
                AnalyticsEvents.clickTabSetting, AnalyticsEvents.clickTabGame};
        // For each tab in turn exactly one fragment is visible, of the class at the same index,
        // and the only click_tab event is the one at that index.
        for (int i = 0; i < tabs.length; i++) {
            MobclickAgent.events.clear();
            main.findViewById(tabs[i]).performClick();
            idle();
            List<Fragment> visible = visible(main);
            assertEquals(1, visible.size());
            assertTrue(fragments[i].isInstance(visible.get(0)));
            // Events are filtered by the click_tab prefix, so other events logged during the
            // switch do not count.
            assertEquals(Arrays.asList(events[i]), MobclickAgent.events.stream()
                    .filter(e -> e.startsWith("click_tab")).collect(Collectors.toList()));
        }

        main.findViewById(R.id.main_tab_operate).performClick();
        idle();
        // The operate fragment's WebView has loaded PAGE, the only operate URL.
        WebView web = visible(main).get(0).getView().findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // With two history entries the page can go back, so back calls goBack once and the
        // activity stays open.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory(PAGE + "/next");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());

        // Away from the operate tab, back leaves the screen even when the page could go back.
        shadowOf(web).pushEntryToHistory(PAGE + "/next");
        main.findViewById(R.id.main_tab_setting).performClick();
        idle();
        main.onBackPressed();
        // The goBack count stays at 1, so back went to the activity and not to the hidden page.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(main.isFinishing());
    }

    /** Finds 9 and 19: the invite tab's refresh answered after the tab has gone does nothing. */
    @Test
    public void inviteRefreshAnsweredAfterTheTabIsRemovedDoesNothing() throws Exception {
        // As in the invite refresh test, configVer 0 and userInfoLoaded false make a repeat
        // showing of the share tab ask the server again.
        AppConfig.setConfigVer("0");
        AppFlags.userInfoLoaded = false;
        UserSession.setUserId(1001);
        UserSession.setOpenId("open-1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Share and then game are shown first, so the next share click is a repeat showing.
        main.findViewById(R.id.main_tab_share).performClick();
        main.findViewById(R.id.main_tab_game).performClick();
        idle();
        // While the server holds its reply, the tab is shown and its fragment removed with
        // commitNow. Once the reply arrives no thread may throw, so the list must be empty.
        assertEquals(Collections.emptyList(), heldThenEnded(() -> {
            main.findViewById(R.id.main_tab_share).performClick();
            idle();
            main.getSupportFragmentManager().beginTransaction().remove(visible(main).get(0)).commitNow();
        }));
    }

    private static List<Fragment> visible(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).collect(Collectors.toList());
    }
}
