/*
 * Hosts a bridged WebView that shows a bundled HTML page and serves the page's ad requests from
 * three ad SDKs, tried in a configurable order. onCreate starts loading an interstitial-style ad
 * and a reward ad from each SDK. Each SDK listener sets a per-format loaded flag, and each close
 * callback reloads. The page's showInterstitialAd and showRedPackage calls share one counter and
 * show an ad on every second call. showRewardVideoAd keeps the page's callback and answers it
 * later with "1" if a reward video reported completion before closing, or "0" otherwise.
 */
package com.zaldanix.flynife;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppInfo;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.dradaza.library.debug.DebugConfig;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HideWebviewActivity extends Activity {
    /**
     * Bridge-enabled WebView from the layout; initWebView registers the three page-callable
     * handlers on it.
     */
    private BridgeWebView webView;
    private String TAG = "HideWebviewActivity";
    private Context context;

    /**
     * Created in initTtAds; loadTtFullVideo and loadTtRewardVideo dereference it without a null
     * check, so they must run after it is set.
     */
    private TTAdNative adNative;
    /**
     * Latest TT full-screen ad handed over by the load listener; each successful load replaces it.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    private UnifiedInterstitialAD gdtInterstitialAd;
    private MTGInterstitialVideoHandler mtgInterstitialHandler;

    /**
     * Bound to the main looper in onCreate, so the delayed "1" reply runs on the UI thread.
     */
    Handler handler;
    private long clickCount = 0;        // 记录网页调用次数，每2次调用显示一次插屏广告。
    private boolean rewardCompleted = false;        // 标记激励视频是否播放完毕
    /**
     * Platform keys in show order; only "tt", "gdt" and "mtg" are acted on, and the show loops
     * skip any other entry. Both show methods read it again from AppConfig on every request.
     */
    private List<String> sdkPriority = new ArrayList<>(3);
    /**
     * Callback from the most recent showRewardVideoAd call; a newer call replaces it. It is
     * answered through notifyRewardNotGranted or onRewardVideoClose.
     */
    CallBackFunction jsCallback;

    /**
     * Each loaded flag is cleared by its load method before the request goes out and set only by
     * that SDK's success callback, so true means an ad is ready to show.
     */
    boolean ttFullVideoLoaded = false;
    boolean ttRewardLoaded = false;
    TTRewardVideoAd rewardVideoAd;

    boolean gdtInterstitialLoaded = false;
    boolean gdtRewardLoaded = false;
    RewardVideoAD gdtRewardVideoAd;

    boolean mtgInterstitialLoaded = false;
    boolean mtgRewardLoaded = false;
    MTGRewardVideoHandler mtgRewardHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getApplicationContext();
        handler = new Handler(context.getMainLooper());

        setContentView(R.layout.activity_hide_webview);

        sdkPriority = AppConfig.getAdPlatforms();
        // All three inits share one try, so an exception in an earlier one skips the later ones,
        // while the WebView setup below still runs.
        try {
            // init ad sdk
            initTtAds();
            initGdtAds();
            initMtgAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initWebView(context);

        // debug code
        if (DebugConfig.enabled) {
            Toast.makeText(context, AppInfo.channel + "|" + AppInfo.versionName, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.i(TAG, "onPause");
    }
    /**
     * Sets up the WebView for a local asset page and registers the three bridge handlers the page
     * calls by name.
     */
    private void initWebView(Context context) {
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setAllowFileAccess(true); //设置可以访问文件

        // These setters have their own try, so a failure here still lets the cache mode, scroll
        // bar settings and page load below run.
        try {
            settings.setAllowContentAccess(true);//设置可以访问内容
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        /* 仅从缓存加载 */
        settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        webView.setVerticalScrollbarOverlay(true); //指定垂直滚动条是否有叠加样式
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDefaultHandler(new DefaultHandler());

        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("file:///android_asset/normal/index.html");

        webView.registerHandler("showInterstitialAd", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = showInterstitialAd, data from web = " + data);
                // clickCount is shared with showRedPackage, so mixed calls count together: the
                // first call only raises it to 1, the second reaches 2, shows an ad and resets it
                // to 0.
                clickCount++;
                if (clickCount >= 2) {
                    showInterstitialAd();
                    clickCount = 0;
                }
                // The page gets this reply on every call, whether or not an ad was shown.
                function.onCallBack("showInterstitialAd exe, response data from Java");
            }
        });
        webView.registerHandler("showRedPackage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = showRedPackage, data from web = " + data);
                clickCount++;
                if (clickCount >= 2) {
                    showInterstitialAd();
                    clickCount = 0;
                }
                function.onCallBack("showRedPacket exe, response data from Java");
            }
        });
        webView.registerHandler("showRewardVideoAd", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = showRewardVideoAd, data from web = " + data);
                // No reply is sent here; the callback is kept and answered when the reward flow
                // ends.
                jsCallback = function;
                showRewardVideoAd();
            }
        });
    }
    /**
     * Shows the first ready interstitial in priority order, then starts a new load for each
     * platform whose flag is still false.
     */
    void showInterstitialAd() {
        sdkPriority = AppConfig.getAdPlatforms();
        // The default order tt, gdt, mtg is used only when the configured list is null or empty; a
        // non-empty list is used as it is.
        if (sdkPriority == null|| sdkPriority.size() == 0){
            //默认为TT,GDT,MTG
            if (sdkPriority == null)
                sdkPriority = new ArrayList<>(3);
            sdkPriority.add("tt");
            sdkPriority.add("gdt");
            sdkPriority.add("mtg");
        }

        // Example: with order [gdt, tt] and only TT loaded, index 0 fails its flag check and index
        // 1 shows TT and breaks. If no entry has a ready ad, nothing is shown.
        for (int i=0; i<sdkPriority.size(); i++) {
            if (sdkPriority.get(i).equals("tt") && ttFullVideoLoaded) {
                showTtFullVideo();
                Log.e(TAG, "Sdk Priority Show InterAD L" + i + "  : TT");
                break;
            } else if (sdkPriority.get(i).equals("gdt") && gdtInterstitialLoaded) {
                showGdtInterstitial();
                Log.e(TAG, "Sdk Priority Show InterAD L" + i + "  : GDT");
                break;
            } else if (sdkPriority.get(i).equals("mtg") && mtgInterstitialLoaded) {
                showMtgInterstitial();
                Log.e(TAG, "Sdk Priority Show InterAD L" + i + "  : MTG");
                break;
            }
        }

        // This runs after the loop, so the platform just shown is not reloaded here, because its
        // flag is still true; its own close callback reloads it.
        if (!ttFullVideoLoaded)
            loadTtFullVideo();
        if (!gdtInterstitialLoaded)
            loadGdtInterstitial();
        if (!mtgInterstitialLoaded)
            loadMtgInterstitial();
    }
    /**
     * Starts a reward video for the pending page callback in priority order, and replies "0" at
     * once when no platform is ready.
     */
    void showRewardVideoAd() {
        AnalyticsEvents.logEvent(context, AnalyticsEvents.gameAwardVideoImp);
        // Reset for every request so that a completion from an earlier video cannot count for this
        // one.
        rewardCompleted = false;

        sdkPriority = AppConfig.getAdPlatforms();
        if (sdkPriority == null|| sdkPriority.size() == 0){
            //默认为TT,GDT,MTG
            if (sdkPriority == null)
                sdkPriority = new ArrayList<>(3);
            sdkPriority.add("tt");
            sdkPriority.add("gdt");
            sdkPriority.add("mtg");
        }

        // Unlike the interstitial loop, a loaded GDT entry on 8.0 or 8.1 does not break, so the
        // platforms after it in the list are still tried.
        for (int i=0; i<sdkPriority.size(); i++) {
            if (sdkPriority.get(i).equals("tt") && ttRewardLoaded) {
                showTtRewardVideo();
                Log.e(TAG, "Sdk Priority ShowReward L" + i + "  : TT");
                break;
            } else if (sdkPriority.get(i).equals("gdt") && gdtRewardLoaded) {
                if (isGdtShowable()) {
                    showGdtReward();
                    Log.e(TAG, "Sdk Priority ShowReward L" + i + "  : GDT");
                    break;
                }
            } else if (sdkPriority.get(i).equals("mtg") && mtgRewardLoaded) {
                Log.e(TAG, "Sdk Priority ShowReward L" + i + "  : MTG");
                showMtgReward();
                break;
            }
        }

        if (!ttRewardLoaded)
            loadTtRewardVideo();
        if (!gdtRewardLoaded)
            loadGdtReward();
        if (!mtgRewardLoaded)
            loadMtgReward();

        // Sends "0" only when no platform reported a ready reward video when this call began, a
        // GDT one on 8.0 and 8.1 not counting. The load calls above cannot set these flags
        // synchronously.
        if (!ttRewardLoaded && !(gdtRewardLoaded && isGdtShowable()) && !mtgRewardLoaded)
            notifyRewardNotGranted();
    }

    /**
     * Called by each platform's video-complete callback; onRewardVideoClose reads the flag set
     * here to choose between "1" and "0".
     */
    void onRewardComplete() {
        Log.e(TAG, "onRewardVideoComplete");
        rewardCompleted = true;
    }

    /**
     * Replies "0" to the pending page callback and does nothing when there is none. It runs on a
     * TT skip, on an MTG handler that is not ready, when no platform is ready, and on close
     * without completion.
     */
    void notifyRewardNotGranted() {
        // 网页调用观看激励视频后，如果没播放完，返回失败。
        if (jsCallback != null)
            jsCallback.onCallBack("0");
    }

    /**
     * Shared close path for all three reward listeners; each listener first reloads its own
     * platform and then calls this.
     */
    void onRewardVideoClose() {
        Log.e(TAG, "onRewardVideoClose");
        // 网页调用观看激励视频后，如果没播放完，返回失败。
        // rewardCompleted为true表示广告播放完毕
        if (rewardCompleted) {
            // 返回时网页有问题，延时执行程序
            if (jsCallback != null) {
                // jsCallback is read when the Runnable runs, 500 ms after the close, not when the
                // Runnable is posted.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jsCallback.onCallBack("1");
                    }
                }, 500);
            }
        } else {
            notifyRewardNotGranted();
        }
    }

    // --------------------------------- TT Ad code start ------------------------------------------
    private void initTtAds() {
        // Must come before the two loads below, which dereference adNative.
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        TTAdSdk.getAdManager().requestPermissionIfNecessary(this);

        loadTtFullVideo();
        loadTtRewardVideo();
    }
    /**
     * Requests one TT full-screen video; the ad object and its interaction listener are stored
     * only when onFullScreenVideoAdLoad fires.
     */
    void loadTtFullVideo() {
        ttFullVideoLoaded = false;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_FULL_VIDEO_CODE_ID")            // 头条全屏视频ID
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.HORIZONTAL)
                .build();

        //请求全屏视频广告
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Full Video Ad error:" + message);
                ttFullVideoLoaded = false;
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.e(TAG, "TT FullVideoAd video cached");
            }
            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放广告
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The flag turns true as soon as the ad object arrives; onFullScreenVideoCached
                // only logs and does not affect it.
                ttFullVideoLoaded = true;
                Log.e(TAG, "TT FullVideoAd loaded");
                fullScreenVideoAd = ad;

                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.e(TAG, "TT FullVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e(TAG, "TT FullVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.e(TAG, "TT FullVideoAd close");
                        // Clears the flag and requests the next ad, so the closed ad is not
                        // offered again.
                        loadTtFullVideo();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.e(TAG, "TT FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "TT FullVideoAd skipped");
                    }
                });
            }
        });
    }
    /**
     * The ad is null only until the first successful load; before that the call does nothing.
     */
    void showTtFullVideo() {
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.showFullScreenVideoAd(this);
        }
    }

    /**
     * Follows the full-screen load pattern, but the ad's listener feeds the shared reward flow:
     * completion sets rewardCompleted, close reloads and then answers the page, and a skip replies
     * "0". The load analytics event is logged on every call, including reloads.
     */
    void loadTtRewardVideo() {
        AnalyticsEvents.logEvent(context, AnalyticsEvents.gameAwardVideoLoadTt);
        ttRewardLoaded = false;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_REWARD_VIDEO_CODE_ID")            // 头条激励视频ID
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")                       // 激励视频里展示的奖励名称
                .setRewardAmount(10)                        // 激励视频里展示的奖励数量
                .setUserID("user123")                       // 用户id
                .setOrientation(TTAdConstant.VERTICAL)    // 期望视频的播放方向
                .setMediaExtra("media_extra")               //用户透传的信息
                .build();

        //请求激励视频广告
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "TT Reward:" + message);
                ttRewardLoaded = false;
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "TT rewardVideoAd video cached");
            }
            //有广告时调用
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ttRewardLoaded = true;
                Log.e(TAG, "TT rewardVideoAd loaded");

                rewardVideoAd = ad;

                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.e(TAG, "TT rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e(TAG, "TT rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.e(TAG, "TT rewardVideoAd close");
                        // 重新加载视频广告
                        loadTtRewardVideo();
                        // 以下代码用于判断激励视频广告是否播放完毕，并给予播放完毕的游戏里奖励。
                        onRewardVideoClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.e(TAG, "TT rewardVideoAd complete");
                        onRewardComplete();
                    }

                    @Override
                    public void onVideoError() {
                    }

                    // Only logged; the reward decision rests on onVideoComplete, not on this
                    // verification result.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.e(TAG, "TT verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skip replies "0" right away rather than waiting for the close
                        // callback.
                        notifyRewardNotGranted();
                    }
                });
                // Every download callback is empty, so attaching this listener changes no state
                // here.
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {}

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }
        });
    }
    void showTtRewardVideo() {
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(this);
        }
    }

    // --------------------------------- TT Ad code end --------------------------------------------

    // --------------------------------- GDT Ad code start --------------------------------------------
    void initGdtAds(){
        // The reward ad is set up before the interstitial; each init builds its SDK object and
        // starts its first load immediately.
        initGdtReward();
        initGdtInterstitial();
    }
    /**
     * The GDT interstitial object is built once and reused; loadGdtInterstitial calls loadAD on
     * the same object again after each close.
     */
    void initGdtInterstitial() {
        gdtInterstitialAd = new UnifiedInterstitialAD(this, "YOUR_GDT_INTERSTITIAL_POS_ID", new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.e(TAG, "GDT onADReceive");
                // Only this callback marks the interstitial ready; onNoAD clears the flag.
                gdtInterstitialLoaded = true;
            }

            @Override
            public void onVideoCached() {
                Log.e(TAG, "GDT onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "GDT onNoAD:" + adError.getErrorCode() + " | " + adError.getErrorMsg());
                gdtInterstitialLoaded = false;
            }

            @Override
            public void onADOpened() {
                Log.e(TAG, "GDT onADOpened");
            }

            @Override
            public void onADExposure() {
                Log.e(TAG, "GDT onADExposure");
            }

            @Override
            public void onADClicked() {
                Log.e(TAG, "GDT onADClicked");
            }

            @Override
            public void onADLeftApplication() {
                Log.e(TAG, "GDT onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                loadGdtInterstitial();
                Log.e(TAG, "GDT onADClosed");
            }
        });
        loadGdtInterstitial();
    }
    /**
     * The null check covers calls made before initGdtInterstitial has run, or when it threw before
     * assigning the field.
     */
    void loadGdtInterstitial() {
        gdtInterstitialLoaded = false;
        if (gdtInterstitialAd != null) {
            gdtInterstitialAd.loadAD();
        }
    }
    void showGdtInterstitial() {
        if (gdtInterstitialAd != null) {
            gdtInterstitialAd.show(this);
        }
    }

    /**
     * Builds the GDT reward object with a listener tied to the shared reward flow, then starts its
     * first load. The load analytics event is logged once here; reloads through loadGdtReward do
     * not log it.
     */
    void initGdtReward() {
        AnalyticsEvents.logEvent(context, AnalyticsEvents.gameAwardVideoLoadGdt);

        gdtRewardVideoAd = new RewardVideoAD(this, "YOUR_GDT_REWARD_VIDEO_POS_ID", new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Log.e(TAG, "GDT Reward onADLoad");
                gdtRewardLoaded = true;
            }

            @Override
            public void onVideoCached() {
                Log.e(TAG, "GDT Reward onVideoCached");
            }

            @Override
            public void onADShow() {
                Log.e(TAG, "GDT Reward onADShow");
            }

            @Override
            public void onADExpose() {
                Log.e(TAG, "GDT Reward onADClosed");
            }

            @Override
            public void onReward() {
                Log.e(TAG, "GDT Reward onADClosed");
            }

            @Override
            public void onADClick() {
                Log.e(TAG, "GDT Reward onADClick");
            }

            @Override
            public void onVideoComplete() {
                Log.e(TAG, "GDT Reward onVideoComplete");
                // Sets rewardCompleted, so onRewardVideoClose in onADClose replies "1".
                onRewardComplete();
            }

            @Override
            public void onADClose() {
                Log.e(TAG, "GDT Reward onADClose");
                // The reload clears gdtRewardLoaded before the page is answered.
                loadGdtReward();
                onRewardVideoClose();
            }

            @Override
            public void onError(AdError adError) {
                Log.e(TAG, "GDT Reward onError");
                gdtRewardLoaded = false;
            }
        });
        loadGdtReward();
    }
    void loadGdtReward() {
        gdtRewardLoaded = false;
        if (gdtRewardVideoAd != null) {
            gdtRewardVideoAd.loadAD();
        }
    }
    /**
     * Repeats the Android version check, so even a direct call never shows a GDT reward video on
     * 8.0 or 8.1.
     */
    void showGdtReward() {
        if (isGdtShowable()) {
            gdtRewardVideoAd.showAD();
        }
    }

    /** A GDT reward video is never shown on Android 8.0 and 8.1. */
    private static boolean isGdtShowable() {
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.O &&
                Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1;
    }
    // --------------------------------- GDT Ad code end----------------------------------------------
    // --------------------------------- MTG Ad code start--------------------------------------------
    public void initMtgAds(){
        // Unlike TT and GDT, the MTG interstitial is only configured here and not loaded; its
        // first load comes from the reload step in showInterstitialAd.
        initMtgInterstitial();
        initMtgReward();
    }
    public void initMtgInterstitial(){
        // Built with the application context, while the MTG reward handler below is built with the
        // activity.
        mtgInterstitialHandler = new MTGInterstitialVideoHandler(context, "YOUR_MTG_INTERSTITIAL_UNIT_ID");
        InterstitialVideoListener listener = new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(String unitId) {
                Log.e(TAG, "MTG inter ad onLoadSuccess");
            }
            @Override
            public void onVideoLoadSuccess(String unitId) {
                Log.e(TAG, "MTG inter ad onVideoLoadSuccess");
                // Only onVideoLoadSuccess sets the flag; onLoadSuccess above just logs.
                mtgInterstitialLoaded = true;
            }
            @Override
            public void onVideoLoadFail(String errorMsg) {
                Log.e(TAG, "MTG inter ad onVideoLoadFail:" + errorMsg);
                mtgInterstitialLoaded = false;
            }
            @Override
            public void onAdShow() {}
            @Override
            public void onAdClose(boolean isCompleteView) {
                // Reloads on every close, whatever isCompleteView is; the interstitial has no
                // reward logic.
                loadMtgInterstitial();
            }
            @Override
            public void onShowFail(String errorMsg) {}
            @Override
            public void onVideoAdClicked(String unitId) {}
            @Override
            public void onVideoComplete(String unitId) {}
            @Override
            public void onEndcardShow(String unitId) {}
        };

        mtgInterstitialHandler.setInterstitialVideoListener(listener);
        // Sets playback options only; no load is issued, so mtgInterstitialLoaded stays false
        // until loadMtgInterstitial first runs.
        mtgInterstitialHandler.playVideoMute(1);
    }
    public void loadMtgInterstitial(){
        mtgInterstitialLoaded = false;
        if (mtgInterstitialHandler != null) {
            mtgInterstitialHandler.load();
        }
    }
    public void showMtgInterstitial(){
        if (mtgInterstitialHandler != null) {
            mtgInterstitialHandler.show();
        }
    }

    /**
     * Same structure as initGdtReward: a listener tied to the shared reward flow, then a first
     * load.
     */
    public void initMtgReward(){
        AnalyticsEvents.logEvent(context, AnalyticsEvents.gameAwardVideoLoadMtg);

        mtgRewardHandler = new MTGRewardVideoHandler(this, "YOUR_MTG_REWARD_VIDEO_UNIT_ID");
        RewardVideoListener listener = new RewardVideoListener() {
            @Override public void onLoadSuccess(String unitId) { Log.e(TAG, "MTG reward onLoadSuccess"); }
            @Override public void onVideoLoadSuccess(String unitId) {
                Log.e(TAG, "MTG reward onVideoLoadSuccess");
                mtgRewardLoaded = true;
            }
            @Override public void onVideoLoadFail(String errorMsg) {
                Log.e(TAG, "MTG reward onVideoLoadFail : " + errorMsg);
                mtgRewardLoaded = false;
            }
            @Override public void onAdShow() { Log.e(TAG, "MTG reward onAdShow"); }
            // The converted, rewardName and amount arguments are ignored; the reply depends only
            // on whether onVideoComplete ran first.
            @Override public void onAdClose(boolean converted, String rewardName, float amount) {
                Log.e(TAG, "MTG reward onAdClose");
                loadMtgReward();
                onRewardVideoClose();
            }
            @Override public void onShowFail(String errorMsg) { Log.e(TAG, "MTG reward onShowFail"); }
            @Override public void onVideoAdClicked(String unitId) { Log.e(TAG, "MTG reward onVideoAdClicked"); }
            @Override public void onVideoComplete(String unitId) {
                Log.e(TAG, "MTG reward onVideoComplete");
                onRewardComplete();
            }
            @Override public void onEndcardShow(String unitId) { Log.e(TAG, "MTG reward onEndcardShow");}
        };
        mtgRewardHandler.setRewardVideoListener(listener);
        loadMtgReward();
    }
    void loadMtgReward() {
        mtgRewardLoaded = false;
        if (mtgRewardHandler != null) {
            mtgRewardHandler.load();
        }
    }
    /**
     * Called only from showRewardVideoAd, and only when mtgRewardLoaded is true.
     */
    void showMtgReward() {
        // Also requires the SDK's own isReady. If it is false, nothing is shown and the page gets
        // "0".
        if (mtgRewardHandler != null && mtgRewardHandler.isReady()) {
            mtgRewardHandler.show("199887", "123");
        } else {
            notifyRewardNotGranted();
        }
    }
}
