// Stand-in for the TT ad SDK's full-screen video ad: showing it plays it through (shown, video
// complete, closed), each step posted to the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        final FullScreenVideoAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        // The activity is ignored and nothing plays, while the real SDK opens a video player and
        // fires these as the video runs.
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
            }
        });
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                l.onVideoComplete();
            }
        });
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                l.onAdClose();
            }
        });
    }
}
