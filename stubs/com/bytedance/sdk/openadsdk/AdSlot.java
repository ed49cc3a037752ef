// Stand-in for the TT ad SDK's ad request parameters and their builder. No value is judged; the
// reward name and amount are handed back by the reward video's verify callback and the express
// size by the banner's render callback.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId = "";
    boolean supportDeepLink;
    int adCount = 1;
    int imageWidth;
    int imageHeight;
    int expressWidth;
    int expressHeight;
    String rewardName = "";
    int rewardAmount;
    String userId = "";
    int orientation = TTAdConstant.VERTICAL;
    String mediaExtra = "";

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            slot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            // Sizes are rounded to whole numbers here, so the banner's render callback reports 320
            // for 320.4, while the real SDK keeps them as floats.
            slot.expressWidth = Math.round(width);
            slot.expressHeight = Math.round(height);
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            slot.mediaExtra = mediaExtra;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
