/*
 * Tests WxLoginActivity against the stub server: login with stored credentials, a login the server
 * refuses, the panel shown without credentials, and replies cut off mid-call. reset puts the
 * static UserSession and AppConfig back to a logged-out state before each test. launch stores
 * OPEN_ID and USER_ID in prefs before building the activity, which is how stored credentials reach
 * it. next waits for the started activity because login answers come back from background calls.
 */
package com.zaldanix.flynife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.view.ResultDialog;
import com.zaldanix.flynife.prefs.PrefsUtil;
import com.zaldanix.flynife.setting.PolicyActivity;
import com.zaldanix.flynife.setting.UserAgreementActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

    @Before
    public void reset() {
        // -1 marks the logged-out state for loginState and preferenceState; the success test
        // checks that they become 1 and 0.
        UserSession.loginState = -1;
        UserSession.setOpenId("");
        UserSession.setUserName("未登录");
        UserSession.setGoldCoin(0);
        AppConfig.preferenceState = -1;
        AppConfig.setAdPlatforms(new ArrayList<>());
        AppConfig.setOperateUrls(new ArrayList<>());
    }

    private static WxLoginActivity launch(String openId, int userId) {
        Context app = RuntimeEnvironment.getApplication();
        // The prefs are written before setup, which runs the activity's lifecycle and so its
        // login.
        PrefsUtil.save(app, "OPEN_ID", openId);
        PrefsUtil.save(app, "USER_ID", userId);
        return Robolectric.buildActivity(WxLoginActivity.class).setup().get();
    }

    private static String next(Activity activity) throws Exception {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName();
    }

    @Test
    public void storedCredentialsLogInFillTheSessionAndConfigAndOpenMain() throws Exception {
        WxLoginActivity login = launch("open-1001", 1001);
        // The name, coins and ad platforms come from the server's record for open-1001; the
        // operate URL is compared against the server's own state, not a copy.
        assertEquals(MainActivity.class.getName(), next(login));
        assertEquals("小明", UserSession.getUserName());
        assertEquals(25000, UserSession.getGoldCoin());
        assertEquals(1, UserSession.loginState);
        assertEquals(0, AppConfig.preferenceState);
        assertEquals(Arrays.asList("tt", "gdt", "mtg"), AppConfig.getAdPlatforms());
        assertEquals(server.state().getJSONObject("preference").getJSONArray("operate_url").getString(0),
                AppConfig.getOperateUrls().get(0));
    }

    @Test
    public void aRefusedLoginShowsTheFailDialogWhoseRetryLogsInAgain() throws Exception {
        // At this point the server knows no user with open-7777, so login fails and a ResultDialog
        // appears.
        WxLoginActivity login = launch("open-7777", 1001);
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        assertEquals("登录失败", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Renaming the known user's open_id to open-7777 makes the retry succeed; finally renames
        // it back so that other tests still find open-1001.
        JSONObject user = server.user("open-1001");
        user.put("open_id", "open-7777");
        try {
            dialog.findViewById(R.id.confirm).performClick();
            assertEquals(MainActivity.class.getName(), next(login));
            assertEquals("open-7777", UserSession.getOpenId());
            assertEquals(1, UserSession.loginState);
        } finally {
            user.put("open_id", "open-1001");
        }
    }

    @Test
    public void withoutCredentialsThePanelOffersWechatVisitorAndTheTwoLinks() throws Exception {
        // Built without launch, so no credentials are saved and the login panel shows.
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());

        // No WeChat client is installed under Robolectric, so this button only shows a toast and
        // starts nothing.
        login.findViewById(R.id.login_wx_btn).performClick();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.user_agreement_tv).performClick();
        assertEquals(UserAgreementActivity.class.getName(), next(login));
        login.findViewById(R.id.privavcy_tv).performClick();
        assertEquals(PolicyActivity.class.getName(), next(login));

        // The visitor button goes straight to the game page and finishes the login screen, leaving
        // loginState at -1.
        login.findViewById(R.id.login_visit_btn).performClick();
        assertEquals(HideWebviewActivity.class.getName(), next(login));
        assertTrue(login.isFinishing());
        assertEquals(-1, UserSession.loginState);
    }

    @Test
    public void aCutLoginOrUserInfoReplyShowsTheFailDialog() throws Exception {
        // cutNext breaks off the server's next reply to the named call; here login fails, and
        // later the retry fails at the getUserInfo step.
        server.cutNext("login");
        WxLoginActivity login = launch("open-1001", 1001);
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        // The loading overlay must be gone once the fail dialog shows.
        assertFalse(overlayShown(login));

        server.cutNext("getUserInfo");
        dialog.findViewById(R.id.confirm).performClick();
        // Waits for a dialog other than the first, since the retry must open a new one.
        Dialog again = waitFor(() -> ShadowDialog.getLatestDialog() != dialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals("登录失败", ((TextView) again.findViewById(R.id.text)).getText().toString());
        assertTrue(again.isShowing());
        assertFalse(overlayShown(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
