/*
 * Tests the invite screen and the share tab of MainActivity against the stub server. setUp puts a
 * logged-in session with a known invite code and link into the static UserSession and AppConfig,
 * so every test starts from the same state. One helper checks the shown text, the clipboard and
 * the toasts after each button, and it serves both the activity and the tab. The last test checks
 * that showing the tab again replaces stale local values with the server's.
 */
package com.zaldanix.flynife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.news.NewsFragmentHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The invite screen and the share tab: code and link shown, copied and shared. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends ServerTestBase {
    private static final String LINK = "https://download.example/invite.apk";

    @Before
    public void setUp() {
        // loginState 1 and preferenceState 0 are the values under which InviteActivity stays open;
        // the redirect test shows that -1 in either one sends it to SplashActivity.
        UserSession.loginState = 1;
        AppConfig.preferenceState = 0;
        UserSession.setUserId(1001);
        UserSession.setOpenId("open-1001");
        UserSession.setInviteCode("INV1001");
        AppConfig.setInviteApkUrl(LINK);
        // Static holder state outlives each test's activity, so it is reset here.
        NewsFragmentHolder.reset();
    }

    private static String clip(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; with nothing copied getPrimaryClip gives null
        // and this throws, so each call must follow a copy click.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Code and link shown; each copy button puts its text on the clipboard; share needs WeChat. */
    private static void assertShownCopiedShared(Activity activity) {
        assertEquals("INV1001", ((TextView) activity.findViewById(R.id.invite_code_tv)).getText().toString());
        assertEquals(LINK, ((TextView) activity.findViewById(R.id.invite_link_tv)).getText().toString());
        activity.findViewById(R.id.invite_code_copy).performClick();
        assertEquals("INV1001", clip(activity));
        // Each toast is checked right after its click, because only the latest toast is read.
        assertEquals("INV1001 已复制", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.invite_link_copy).performClick();
        assertEquals(LINK, clip(activity));
        assertEquals(LINK + " 已复制", ShadowToast.getTextOfLatestToast());
        // No WeChat client is installed under Robolectric, so the share button can only show the
        // not-installed toast.
        activity.findViewById(R.id.invite_share_weixin).performClick();
        assertEquals("您需要安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteActivityShowsCopiesAndShares() {
        assertShownCopiedShared(Robolectric.buildActivity(InviteActivity.class).setup().get());
    }

    @Test
    public void inviteActivityWithoutLoginOrPlatformGoesToSplash() {
        // Each case builds a fresh activity, which starts SplashActivity and finishes itself
        // instead of showing the screen.
        UserSession.loginState = -1;
        Activity noLogin = Robolectric.buildActivity(InviteActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(noLogin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noLogin.isFinishing());

        // Logged in again but with preferenceState -1, that condition alone must also send it to
        // the splash screen.
        UserSession.loginState = 1;
        AppConfig.preferenceState = -1;
        Activity noPlatform = Robolectric.buildActivity(InviteActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(noPlatform).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noPlatform.isFinishing());
    }

    @Test
    public void shareTabShowsCopiesAndShares() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_share).performClick();
        // idle lets the fragment transaction queued by the tab click run before its views are
        // looked up.
        idle();
        assertShownCopiedShared(activity);
    }

    @Test
    public void shareTabShownAgainRefreshesCodeAndLinkFromServer() throws Exception {
        // Starts from stale local values, with configVer 0 and userInfoLoaded false; the first
        // showing displays OLD, and only showing the tab again brings the server's INV1001 and
        // link.
        UserSession.setInviteCode("OLD");
        AppConfig.setInviteApkUrl("old-link");
        AppConfig.setConfigVer("0");
        AppFlags.userInfoLoaded = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_share).performClick();
        idle();
        TextView code = activity.findViewById(R.id.invite_code_tv);
        TextView link = activity.findViewById(R.id.invite_link_tv);
        assertEquals("OLD", code.getText().toString());

        // Leaving for the game tab and coming back triggers the refresh; the reply arrives from a
        // background call, so waitFor polls both views until both match.
        activity.findViewById(R.id.main_tab_game).performClick();
        activity.findViewById(R.id.main_tab_share).performClick();
        waitFor(() -> "INV1001".equals(code.getText().toString()) && LINK.equals(link.getText().toString()));
        // The copy buttons must use the refreshed values, not those shown when the fragment first
        // appeared.
        activity.findViewById(R.id.invite_code_copy).performClick();
        assertEquals("INV1001", clip(activity));
        activity.findViewById(R.id.invite_link_copy).performClick();
        assertEquals(LINK, clip(activity));
    }
}
