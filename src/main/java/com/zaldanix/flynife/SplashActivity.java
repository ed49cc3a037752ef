/*
 * Runs the launch screen, which either moves straight on or shows a splash ad first. On the very
 * first run, onCreate stores IS_FIRST_OPEN as false and calls openMainScreen. Otherwise it builds
 * a TTAdNative and calls requestSplashAd. These outcomes each end in openMainScreen: a load error,
 * a timeout, an ad with no view, a skip, the end of the countdown, and a click followed by a
 * return here. openMainScreen starts HideWebviewActivity from a background executor and posts
 * finish back to the main looper. The pendingNavigate flag carries the click over to onResume.
 */
package com.zaldanix.flynife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.zaldanix.flynife.common.ui.ActivityHelper;
import com.zaldanix.flynife.news.NewsFragmentHolder;
import com.zaldanix.flynife.prefs.PrefsUtil;
import com.dradaza.library.BackgroundExecutor;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set to the application context in onCreate. It is used for analytics and to reach the main
     * looper in openMainScreen.
     */
    private Context context;
    /**
     * Created only on non-first launches and null on the first run, so requestSplashAd may only be
     * called from the else branch.
     */
    private TTAdNative adNative;
    private FrameLayout splashContainer;
    //是否强制跳转到主页面
    private boolean pendingNavigate = false;
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActivityHelper.setupWindow(this);
        context = getApplicationContext();

        AnalyticsEvents.logEvent(context, AnalyticsEvents.splashPageOpen);
        splashContainer = findViewById(R.id.splash_container);
        // The default of true sends a fresh install, which has no stored value, down the first-run
        // branch. Saving false first means every later launch takes the ad path.
        boolean isFirst = PrefsUtil.load(context, "IS_FIRST_OPEN", true);
        if (isFirst) {
            PrefsUtil.save(context, "IS_FIRST_OPEN", false);
            openMainScreen();
        } else {
            adNative = TTAdSdk.getAdManager().createAdNative(this);
            requestSplashAd();
        }
        // Runs on both branches, while navigation or the ad request has only been started.
        NewsFragmentHolder.reset();
    }

    private void requestSplashAd() {
        // The 5000 passed as the last loadSplashAd argument is the load timeout in milliseconds
        // that governs when onTimeout fires. The slot asks for 1080 by 1920 pixel creatives and
        // allows deep links.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("887323192")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求广告，对请求回调的广告作渲染处理
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                // String.valueOf turns a null message into the text null, because Log.d rejects a
                // null message.
                Log.d("SplashActivity", String.valueOf(message));
                logAdStatus(message);
                openMainScreen();
            }

            @MainThread
            @Override
            public void onTimeout() {
                logAdStatus("开屏广告加载超时");
                openMainScreen();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("SplashActivity", "开屏广告请求成功");
                // A null ad returns here, before any view is added or listener attached.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // Falls back to the main screen when there is nothing to show or the activity is
                // already finishing. The interaction listener below is still attached in that
                // case.
                if (view == null || isFinishing() || splashContainer == null) {
                    openMainScreen();
                } else {
                    // Clears the container first, so the ad view is its only child.
                    splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splashContainer.addView(view);
                    AnalyticsEvents.logEvent(context, AnalyticsEvents.splashPageShow);
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("SplashActivity", "onAdClicked");
                        logAdStatus("开屏广告点击");
                        AnalyticsEvents.logEvent(context, AnalyticsEvents.splashPageClick);
                        // The ad may take the user away; coming back goes on to the main screen.
                        pendingNavigate = true;
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("SplashActivity", "onAdShow");
                        logAdStatus("开屏广告展示");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("SplashActivity", "onAdSkip");
                        logAdStatus("开屏广告跳过");
                        openMainScreen();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("SplashActivity", "onAdTimeOver");
                        logAdStatus("开屏广告倒计时结束");
                        openMainScreen();
                    }
                });
                // Only ads that lead to an app download get this listener. Its callbacks only log
                // and never navigate.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    //设置下载监听
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Lets progress callbacks log the downloading message only on the first
                        // call.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long received, long total, String fileName, String appName) {
                            if (!hasShow) {
                                logAdStatus("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long received, long total, String fileName, String appName) {
                            logAdStatus("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long received, long total, String fileName, String appName) {
                            logAdStatus("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long total, String fileName, String appName) {
                            logAdStatus("下载完成...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            logAdStatus("安装完成...");
                        }
                    });
                }
            }
        }, 5000);
    }

    private void openMainScreen() {
        // The start request runs on a background executor thread. finish is then posted to the
        // main looper, so the splash activity closes on the UI thread after the next screen has
        // been requested.
        BackgroundExecutor.getInstance().execute(() -> {
            PrefsUtil.load(SplashActivity.this, "OPEN_ID", "");
            Intent intent = new Intent(SplashActivity.this, HideWebviewActivity.class);
            startActivity(intent);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        });
    }

    /**
     * Ad status goes only to the error-level log under the SplashActivity tag; nothing is shown to
     * the user.
     */
    private void logAdStatus(String status) {
        Log.e("SplashActivity", status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can time each
        // visit to this screen.
        MobclickAgent.onResume(this);
        // The flag is set only by an ad click. So the first onResume after onCreate does not
        // navigate, but returning from the clicked ad's target does.
        if (pendingNavigate) {
            openMainScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
