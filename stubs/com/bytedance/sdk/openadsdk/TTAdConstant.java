// Stand-in for the TT ad SDK's constants: the video orientations the ad slots ask for, and the
// interaction type of an ad that downloads an app.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
