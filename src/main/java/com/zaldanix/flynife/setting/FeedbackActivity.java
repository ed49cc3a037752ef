/*
 * Collects a feedback text and an optional email and sends them in the background. onCreate first
 * checks UserSession.loginState and AppConfig.preferenceState and hands off to SplashActivity when
 * either is -1. Otherwise it builds the views and attaches a text watcher, which updates an n/300
 * counter and turns the send button on from 10 characters. submit passes the text and email to
 * sendFeedback, which queues two background sends, shows a thank-you toast and closes the page
 * without waiting.
 */
package com.zaldanix.flynife.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldanix.flynife.AnalyticsEvents;
import com.zaldanix.flynife.SplashActivity;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.ui.ActivityHelper;
import com.zaldanix.flynife.common.ui.ToastHelper;
import com.dradaza.library.BackgroundExecutor;

public class FeedbackActivity extends AppCompatActivity {

    private ImageView backButton;
    private EditText contentEdit;
    private EditText emailEdit;
    private TextView countView;
    private TextView sendButton;
    private Context context;
    private int textLength = 0;
    private Boolean warned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either state at -1 sends the user to the splash screen. The return comes before
        // setContentView, so no view fields are set and nothing below may run.
        if (UserSession.loginState == -1 || AppConfig.preferenceState == -1) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_feedback);

        initViews();

        // Holds the application context, which the analytics events, the over-300 toast and the
        // server send all use.
        context = getApplicationContext();

        contentEdit.addTextChangedListener(textWatcher);

        AnalyticsEvents.logEvent(context, AnalyticsEvents.feedbackOpen);

        // The button starts unclickable, matching an empty text below the 10-character minimum;
        // the watcher changes it as text is typed.
        sendButton.setClickable(false);
    }

    public void initViews() {
        ActivityHelper.setupWindow(this);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.feedback_title_bar);
        backButton = (ImageView) findViewById(R.id.feedback_back);
        contentEdit = (EditText) findViewById(R.id.feedback_text);
        emailEdit = (EditText) findViewById(R.id.feedback_email);
        countView = (TextView) findViewById(R.id.font_count);
        sendButton = (TextView) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // A tap anywhere on the title bar closes the page with the same slide-out animation as
        // back.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

    }

    public void submit() {
        AnalyticsEvents.logEvent(context, AnalyticsEvents.feedbackSubmit);
        String email = "";
        // An empty email field is sent as an empty string.
        if (!TextUtils.isEmpty(emailEdit.getText())) {
            email = emailEdit.getText().toString();
        }
        sendFeedback(contentEdit.getText().toString(), email);
    }

    public void sendFeedback(final String content, final String email) {
        // Starts two independent background tasks: one submits through CommentSubmitter, the other
        // through the app server. Neither is awaited, so the success toast and finish happen at
        // once, whatever the sends return.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentSubmitter.submitComment(getApplicationContext(), content, email);
            }
        });
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppServerApi.getInstance().sendFeedback(context, content, email);
            }
        });

        ToastHelper.getInstance(FeedbackActivity.this).showTopToast("发送成功，感谢你的反馈");
        finish();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit with the whole text, so s.length() is the full count, not the
            // size of the change.
            FeedbackActivity.this.textLength = s.length();
            FeedbackActivity.this.countView.setText(FeedbackActivity.this.textLength + "/300");
            // The counter shows n/300. Reaching exactly 299 characters arms the warning. The toast
            // then shows when the length passes 300, which disarms it until 299 is reached again.
            if (FeedbackActivity.this.textLength == 299) {
                FeedbackActivity.this.warned = true;
            }
            if (FeedbackActivity.this.textLength > 300 && FeedbackActivity.this.warned) {
                Toast.makeText(FeedbackActivity.this.context, "输入字数超过300", Toast.LENGTH_SHORT).show();
                FeedbackActivity.this.warned = false;
            }

            // Ten characters is the minimum: 9 leaves the button off and 10 turns it on. Lengths
            // over 300 still enable it.
            if (FeedbackActivity.this.textLength < 10) {
                FeedbackActivity.this.updateSendButton(false);
            } else {
                FeedbackActivity.this.updateSendButton(true);
            }
        }
    };

    /**
     * Sets both the background and clickability, so the button's look matches whether a tap will
     * call submit.
     */
    public void updateSendButton(boolean activate) {
        if (activate) {
            this.sendButton.setBackgroundResource(R.drawable.feedback_btn_bg);
            this.sendButton.setClickable(true);
        } else {
            this.sendButton.setBackgroundResource(R.drawable.feedback_send_default);
            this.sendButton.setClickable(false);
        }
    }

    public void closePage() {
        finish();
        // The transition is set right after finish so the page slides out to the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back uses the same slide animation as closing from the title bar.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
