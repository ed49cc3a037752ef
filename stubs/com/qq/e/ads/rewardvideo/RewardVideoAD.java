// Stand-in for the GDT ad SDK's reward video ad: no position id is judged; loadAD() delivers one
// ad and showAD() plays it through (shown, exposed, video complete, reward, closed), each step
// posted to the main looper.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Log.d("RewardVideoAD", "loadAD " + posId);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoad();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onADExpose();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReward();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onADClose();
            }
        });
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
