/*
 * Fixes the reward when the dialog is constructed, so it stays the same for the dialog's whole
 * life. onCreate shows the reward and logs the open event. Prefs are written only when the sign-in
 * button is tapped. Neither button dismisses the dialog itself. The listener must be non-null.
 */
package com.zaldanix.flynife.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.flynife.AnalyticsEvents;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.prefs.PrefsUtil;

import java.util.Random;

/**
 * The daily sign-in prompt. It shows a coin reward picked at random; the sign-in button stores
 * that reward as the String pref SGIN_COINS, sets SGIN_SUCCESS to true and reports true. The
 * close button reports false. The listener closes the dialog.
 */
public class SignInDialog extends Dialog {
    /**
     * The reward is drawn uniformly, so each of these four values is equally likely.
     */
    private static final int[] REWARDS = {50, 80, 100, 120};

    private SignInListener listener;
    private int coins;

    public SignInDialog(@NonNull Context context, int themeResId, SignInListener listener) {
        super(context, themeResId);
        this.listener = listener;
        // nextInt(4) returns 0 to 3; for example, 2 picks 100 coins.
        this.coins = REWARDS[new Random().nextInt(REWARDS.length)];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_in);
        // Logged each time onCreate runs, which is on the first show of each dialog instance.
        AnalyticsEvents.logEvent(getContext(), AnalyticsEvents.signPageOpen);

        ((TextView) findViewById(R.id.dialog_sign_in_coins)).setText(coins + "金币");

        findViewById(R.id.dialog_sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(getContext(), AnalyticsEvents.signBtnClick);
                // The reward is saved as text, such as "120", and SGIN_SUCCESS as a boolean. Both
                // are written before the listener runs, so the listener can already read them.
                PrefsUtil.save(getContext(), "SGIN_COINS", String.valueOf(coins));
                PrefsUtil.save(getContext(), "SGIN_SUCCESS", true);
                listener.onClick(SignInDialog.this, true);
            }
        });
        findViewById(R.id.dialog_sign_in_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing writes nothing to prefs, so a closed prompt leaves any earlier sign-in
                // values as they were.
                listener.onClick(SignInDialog.this, false);
            }
        });
    }

    public interface SignInListener {
        void onClick(Dialog dialog, boolean isOk);
    }
}
