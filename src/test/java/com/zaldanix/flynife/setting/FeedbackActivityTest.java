/*
 * Tests FeedbackActivity. The send button becomes clickable at 10 typed characters, and a counter
 * shows the length out of 300. An over-limit toast appears once each time the text rises past 300.
 * A send posts the text and contact both as feedback and as a comment, then closes the screen.
 * open logs in user 1001 and empties the server's feedback and comment arrays, so each test's
 * posts are the only entries there.
 */
package com.zaldanix.flynife.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends ServerTestBase {

    /** Sent as typed (ASCII: HttpUtils.post garbles other characters on the comment path). */
    private static final String TEXT = "游戏很好玩，希望多出关卡";

    private Activity activity;
    private EditText content;

    @Before
    public void open() throws Exception {
        // These are the session values the activity's requests carry; the open id is checked later
        // against the feedback entry the server stored.
        UserSession.loginState = 1;
        AppConfig.preferenceState = 0;
        UserSession.setUserId(1001);
        UserSession.setOpenId("open-1001");
        // put returns the state object itself, so the chain resets both arrays on it.
        server.state().put("feedback", new JSONArray()).put("comment", new JSONArray());
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        content = activity.findViewById(R.id.feedback_text);
    }

    /**
     * Builds a string of n 'a' characters, used to hit exact lengths around the 300 limit.
     */
    private static String repeat(int n) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) {
            text.append('a');
        }
        return text.toString();
    }

    @Test
    public void feedbackAndCommentReachTheServer() throws Exception {
        TextView send = activity.findViewById(R.id.send_btn);
        assertFalse(send.isClickable());
        // Ten characters make the counter read 10/300 and make send clickable; nine turn it off
        // again, so 10 is the minimum.
        content.setText("0123456789");
        assertEquals("10/300", ((TextView) activity.findViewById(R.id.font_count)).getText().toString());
        assertTrue(send.isClickable());
        content.setText("012345678");
        assertFalse(send.isClickable());

        content.setText(TEXT);
        ((EditText) activity.findViewById(R.id.feedback_email)).setText("me@mail.example");
        send.performClick();
        assertEquals("发送成功，感谢你的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The posts may land after the toast, so the test waits for each array's first entry
        // before reading it.
        JSONObject feedback = waitFor(() -> server.state().getJSONArray("feedback").optJSONObject(0));
        assertEquals(TEXT, feedback.getString("content"));
        assertEquals("me@mail.example", feedback.getString("contact"));
        assertEquals("open-1001", feedback.getString("open_id"));
        JSONObject comment = waitFor(() -> server.state().getJSONArray("comment").optJSONObject(0));
        assertEquals(TEXT, comment.getString("content"));
        assertEquals("me@mail.example", comment.getString("contact"));
    }

    @Test
    public void overLimitToastShowsWhenTheTextPasses300() {
        content.setText(repeat(299));
        content.setText(repeat(300));
        // Neither 299 nor 300 is over the limit, so no toast has been shown yet.
        assertNull(ShadowToast.getLatestToast());
        content.setText(repeat(301));
        assertEquals("输入字数超过300", ShadowToast.getTextOfLatestToast());
        // Shown once until the text is back at 299.
        content.setText(repeat(302));
        assertEquals(1, ShadowToast.shownToastCount());
        content.setText(repeat(299));
        content.setText(repeat(301));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
