package com.zaldanix.flynife.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldanix.flynife.AnalyticsEvents;
import com.zaldanix.flynife.InviteActivity;
import com.zaldanix.flynife.SplashActivity;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.prefs.PrefsUtil;
import com.dradaza.library.BackgroundExecutor;

import java.util.List;

/**
 * Shows the friends the user has invited, how many there are, and the coin amount a friend needs
 * before a withdrawal becomes possible. The list comes from a background fetch; the labels and
 * buttons are set up straight away, and the threshold label again once the fetch has stored it.
 */
public class FriendActivity extends AppCompatActivity {
    RecyclerView friendList;
    TextView inviteCountText;
    ImageView closeButton;
    ImageView inviteButton;

    FriendAdapter friendAdapter;

    List<FriendInfo> friends;
    TextView thresholdCoinText;

    private Context appContext;
    private LinearLayoutManager layoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login state or a platform index, the user is sent back to SplashActivity and
        // the rest of onCreate is skipped.
        if (UserSession.loginState == -1 || AppConfig.preferenceState == -1) {
            startActivity(new Intent(this, SplashActivity.class));
            this.finish();
            return;
        }

        setContentView(R.layout.activity_friend);
        appContext = this.getApplicationContext();
        AnalyticsEvents.logEvent(appContext, AnalyticsEvents.friendPageOpen);

        // The friend list is fetched off the main thread. friends is assigned there and then read
        // only inside showFriends, which is posted to the main looper, so views are touched only
        // on the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                friends = AppServerApi.getInstance().getUserFriends(getApplicationContext());
                new Handler(appContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showFriends();
                    }
                });
            }
        });

        // Runs before the fetch finishes, so the close and invite buttons work while the list is
        // still loading.
        setupViews();
    }

    /**
     * Expects friends to be set by the fetch in onCreate. The count shown is the list size, e.g.
     * three invited friends show "3".
     */
    public void showFriends() {
        inviteCountText = findViewById(R.id.invation_friend_number);
        int inviteCount = friends.size();
        inviteCountText.setText(String.valueOf(inviteCount));

        friendList = findViewById(R.id.friend_info_list);
        friendAdapter = new FriendAdapter(this, friends);
        layoutManager = new LinearLayoutManager(this);

        friendList.setLayoutManager(layoutManager);
        friendList.setAdapter(friendAdapter);
        // The fetch has stored THRESHOLD_COIN by now, so the label is drawn again with it.
        setupViews();
    }

    public void setupViews() {
        closeButton = (ImageView) findViewById(R.id.friend_close_img);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        thresholdCoinText = (TextView) findViewById(R.id.threshold_coin_number);
        // A missing or "0" THRESHOLD_COIN is shown as 4000. Only this label substitutes the value;
        // FriendAdapter compares against the stored value as is.
        String thresholdCoin = PrefsUtil.load(appContext, "THRESHOLD_COIN", "0");
        if(thresholdCoin.equals("0")){
            thresholdCoin = "4000";
        }

        // The prefix is six characters, so the amount starts at index 6 and the span covers it.
        String contentPrefix = "好友金币超过";
        String contentSuffix = "，即可立即提现";
        String content = contentPrefix + thresholdCoin + contentSuffix;
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // highlight the coin amount in red
        style.setSpan(new ForegroundColorSpan(Color.RED), 6, 6 + thresholdCoin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        thresholdCoinText.setText(style);

        inviteButton = (ImageView) findViewById(R.id.invation_friend_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(appContext, AnalyticsEvents.friendInviteClick);

                Intent intent = new Intent(appContext, InviteActivity.class);
                startActivity(intent);
            }
        });
    }
}
