// Stand-in for the TT ad SDK's reward video ad: showing it plays it through (shown, video
// complete, reward verified with the slot's reward, closed), each step posted to the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final String rewardName;
    private final int rewardAmount;
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    TTRewardVideoAd(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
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
                // This always reports the reward as verified, echoing the slot's reward name and
                // amount, while the real SDK can report it as not verified.
                l.onRewardVerify(true, rewardAmount, rewardName);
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
