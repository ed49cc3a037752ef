// Stand-in for the TT ad SDK's ad loader: no code id is judged, and every load answers with one
// ad through its listener, posted to the main looper (never synchronously).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private static final String TAG = "TTAdNative";
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /**
     * The ad is handed over on the next turn of the main looper, well inside any timeout.
     */
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        // The timeout is ignored, and onError and onTimeout are never called, while the real SDK
        // fetches the ad over the network and reports failures and timeouts through them.
        Log.d(TAG, "loadSplashAd " + adSlot.codeId);
        final TTSplashAd ad = new TTSplashAd(context);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(ad);
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        Log.d(TAG, "loadFullScreenVideoAd " + adSlot.codeId);
        final TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(ad);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        Log.d(TAG, "loadRewardVideoAd " + adSlot.codeId);
        final TTRewardVideoAd ad = new TTRewardVideoAd(adSlot.rewardName, adSlot.rewardAmount);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(ad);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadBannerExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
        Log.d(TAG, "loadBannerExpressAd " + adSlot.codeId);
        // There is always one ad, whatever the slot's adCount, where the real SDK may return up to
        // that many.
        final List<TTNativeExpressAd> ads = new ArrayList<>(1);
        ads.add(new TTNativeExpressAd(context, adSlot.expressWidth, adSlot.expressHeight));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
