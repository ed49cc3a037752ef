// Stand-in for the TT ad SDK's constants: the video orientations the ad slots ask for.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
}
