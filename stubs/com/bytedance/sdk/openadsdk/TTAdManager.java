// Stand-in for the TT ad SDK's ad manager: creates ad loaders bound to a context.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * The stand-in needs no permission, so there is nothing to ask for.
     */
    public void requestPermissionIfNecessary(Context context) {
        // Only logs, where the real SDK may ask the user for runtime permissions.
        Log.d("TTAdSdk", "requestPermissionIfNecessary: none needed");
    }
}
