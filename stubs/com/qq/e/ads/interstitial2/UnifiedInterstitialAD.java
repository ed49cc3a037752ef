// Stand-in for the GDT ad SDK's interstitial ad: no position id is judged; loadAD() delivers one
// ad and show() plays it through (opened, exposed, closed), each step posted to the main looper.
// After destroy() nothing more is reported.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnifiedInterstitialAD {
    private final String posId;
    private UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Log.d("UnifiedInterstitialAD", "loadAD " + posId);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADReceive();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoCached();
                }
            }
        });
    }

    public void show(Activity activity) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADOpened();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADExposure();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADClosed();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
