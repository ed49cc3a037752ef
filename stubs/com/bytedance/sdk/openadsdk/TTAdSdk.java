// Stand-in for the TT ad SDK entry point: hands out the one ad manager.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }
}
