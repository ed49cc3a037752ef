/*
 * Shows a coin reward popup with a banner ad slot and two image buttons. onCreate inflates the
 * layout, writes the coin count and wires both buttons to onClick. It then starts a banner request
 * through the TTAdSdk ad manager. When ads arrive, the first one gets an interaction listener and
 * is rendered, and a successful render puts its view into bannerContainer. Each button click
 * dismisses the dialog and then reports the matching ClickItem to the optional ClickCallback.
 */
package com.zaldanix.flynife.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zaldanix.flynife.AnalyticsEvents;
import com.zaldanix.flynife.R;

import java.util.List;

/**
 * 金币奖励弹窗，附带横幅广告
 */
public class RewardDialog extends Dialog implements View.OnClickListener {
  private Context context;
  private TextView coinText;
  private int coinCount = 0;
  private ImageView bannerButton;
  private ImageView closeButton;
  private boolean rewardEnabled = false;

  private TTNativeExpressAd expressAd;
  private TTAdNative adNative;
  private FrameLayout bannerContainer;

  public RewardDialog(@NonNull Context context, int themeResId, int coin, boolean enableReward) {
    super(context, themeResId);
    this.context = context;
    this.coinCount = coin;
    this.rewardEnabled = enableReward;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_reward_dialog);

    adNative = TTAdSdk.getAdManager().createAdNative(getContext());
    TTAdSdk.getAdManager().requestPermissionIfNecessary(context);

    closeButton = (ImageView)findViewById(R.id.reward_close);
    bannerContainer = (FrameLayout)findViewById(R.id.rward_banner_container);
    bannerButton = (ImageView)findViewById(R.id.banner_btn);

    coinText = (TextView)findViewById(R.id.reward_coin_number);
    coinText.setText(coinCount + "金币");

    closeButton.setOnClickListener(this);
    bannerButton.setOnClickListener(this);

    loadAd("945200142", 300, 200);
  }

  private void loadAd(final String codeId, int expressViewWidth, int expressViewHeight) {
    // Clears any earlier banner so a reload never leaves two ads in the container.
    bannerContainer.removeAllViews();

    // Requests a single ad with deep links allowed; the width and height become the accepted
    // express view size, 300 by 200 as passed from onCreate.
    final AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(codeId)
        .setSupportDeepLink(true)
        .setAdCount(1)
        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
        .build();

    adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        // A failed request shows the error code and message as a toast and leaves the container
        // empty.
        Toast.makeText(context, "load error : " + code + ", " + message, Toast.LENGTH_SHORT).show();
        bannerContainer.removeAllViews();
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list is ignored, leaving the container as loadAd cleared it.
        if (ads == null || ads.size() == 0) {
          return;
        }

        expressAd = ads.get(0);
        // 30*1000 = 30000 is the slide interval handed to the ad.
        expressAd.setSlideIntervalTime(30*1000);

        bindExpressListener(expressAd);
        expressAd.render();
      }
    });
  }

  private void bindExpressListener(TTNativeExpressAd ad) {
    // Clicks and impressions are only logged as analytics events; onRenderSuccess is the one
    // callback that changes the screen.
    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
      @Override
      public void onAdClicked(View view, int type) {
        AnalyticsEvents.logEvent(context, AnalyticsEvents.bannerRewardClick);
      }

      @Override
      public void onAdShow(View view, int type) {
        AnalyticsEvents.logEvent(context, AnalyticsEvents.bannerRewardImp);
      }

      @Override
      public void onRenderFail(View view, String msg, int code) {
      }

      @Override
      public void onRenderSuccess(View view, float width, float height) {
        // The rendered view replaces whatever the container holds, so only the latest ad is shown.
        bannerContainer.removeAllViews();
        bannerContainer.addView(view);
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
        case R.id.banner_btn:
          // dismiss() runs before the callback, so whatever the callback opens appears with this
          // dialog already closing.
          dismiss();
          if (clickCallback != null) {
            clickCallback.onItemClick(ClickItem.VIDEO);
          }
          break;
        case R.id.reward_close:
          dismiss();
          if (clickCallback != null) {
            clickCallback.onItemClick(ClickItem.CLOSE);
          }
          break;
        default:
          break;
    }
  }

  /**
   * Optional; when it is null, a button click only dismisses the dialog.
   */
  private ClickCallback clickCallback;

  public void setClickCallback(ClickCallback callback) {
    this.clickCallback = callback;
  }

  @Override
  public void show() {
    try {
      super.show();
    } catch (Exception e) {

    }
  }

  public enum ClickItem {
    CLOSE, VIDEO, NORMAL
  }

  public interface ClickCallback {
    void onItemClick(ClickItem item);
  }
}
