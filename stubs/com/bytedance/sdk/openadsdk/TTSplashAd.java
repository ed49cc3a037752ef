// Stand-in for the TT ad SDK's splash ad: a plain view, and once its interaction listener is set
// it reports shown and then the end of its countdown, each posted to the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {
    /** A plain ad that opens nothing and downloads nothing. */
    private static final int INTERACTION_TYPE_PLAIN = 2;

    private final TextView splashView;
    private TTAppDownloadListener downloadListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        splashView = new TextView(context);
        splashView.setText("AD");
        splashView.setGravity(Gravity.CENTER);
        splashView.setBackgroundColor(Color.LTGRAY);
    }

    public View getSplashView() {
        return splashView;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_PLAIN;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        // Setting the listener alone fires show and time-over at once, with no countdown, while
        // the real SDK fires them as its view is shown and counts down.
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(splashView, INTERACTION_TYPE_PLAIN);
            }
        });
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdTimeOver();
            }
        });
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }
}
