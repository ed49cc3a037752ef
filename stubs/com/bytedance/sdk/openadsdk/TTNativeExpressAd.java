// Stand-in for the TT ad SDK's express (banner) ad: render() reports success with a plain view,
// then reports it shown, each posted to the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {
    /** A plain ad that opens nothing and downloads nothing. */
    private static final int INTERACTION_TYPE_PLAIN = 2;

    private final Context context;
    private final int width;
    private final int height;
    private int slideIntervalTime;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /**
     * A single banner has nothing to slide to; the interval is only kept.
     */
    public void setSlideIntervalTime(int intervalMs) {
        slideIntervalTime = intervalMs;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        final ExpressAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        // The view is a plain gray "AD" TextView and rendering never fails, while the real SDK
        // builds the ad's own view and may call onRenderFail.
        final TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                l.onRenderSuccess(view, width, height);
            }
        });
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                l.onAdShow(view, INTERACTION_TYPE_PLAIN);
            }
        });
    }
}
