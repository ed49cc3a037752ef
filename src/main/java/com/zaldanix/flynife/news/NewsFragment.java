/*
 * Hosts a bundled HTML page in a bridged WebView and answers its JavaScript requests with ads,
 * dialogs or the withdrawal screen. Interstitial and rewarded video ads from three networks,
 * tagged "tt", "gdt" and "mtg", are preloaded when the view is created, and each network keeps a
 * loaded flag that its SDK callbacks set. A show request walks a priority list from AppConfig,
 * shows the first tag whose ad is loaded, then reloads every network that isn't ready. When a
 * rewarded video completes, grantCoins reports a random coin amount to the server on a background
 * thread. handleRewardClose waits for that report, using grantPending and closePending, before
 * answering the page's saved callback with "1" or "0".
 */
package com.zaldanix.flynife.news;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.WithdrawActivity;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.ProfitInfo;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.view.ResultDialog;
import com.zaldanix.flynife.common.view.RewardDialog;
import com.zaldanix.flynife.common.view.loading.LoadingDialog;
import com.zaldanix.flynife.setting.RedPackageDialog;
import com.zaldanix.flynife.setting.SignInDialog;
import com.zaldanix.flynife.prefs.PrefsUtil;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.dradaza.library.BackgroundExecutor;
import com.dradaza.library.debug.DebugConfig;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zaldanix.flynife.AnalyticsEvents.gameAwardVideoClick;
import static com.zaldanix.flynife.AnalyticsEvents.gameAwardVideoImp;
import static com.zaldanix.flynife.AnalyticsEvents.gameAwardVideoLoadGdt;
import static com.zaldanix.flynife.AnalyticsEvents.gameAwardVideoLoadMtg;
import static com.zaldanix.flynife.AnalyticsEvents.gameAwardVideoLoadTt;
import static com.zaldanix.flynife.AnalyticsEvents.gameInsertAdClick;
import static com.zaldanix.flynife.AnalyticsEvents.gameInsertAdImp;
import static com.zaldanix.flynife.AnalyticsEvents.gamePageOpen;
import static com.zaldanix.flynife.AnalyticsEvents.gameSignClick;
import static com.zaldanix.flynife.AnalyticsEvents.gameWithdrawClick;
import static com.zaldanix.flynife.AnalyticsEvents.logEvent;
import static com.zaldanix.flynife.AnalyticsEvents.passCoinNo;
import static com.zaldanix.flynife.AnalyticsEvents.passCoinYes;

/**
 * Implements View.OnClickListener, but all real work arrives through the bridge handlers and the
 * ad SDK listeners registered below.
 */
public class NewsFragment extends Fragment implements View.OnClickListener {

    private String logTag = "NewsFragment";
    /**
     * Overwritten in onCreateView with getContext(). Every later dialog, toast, Handler and
     * logEvent call reads this field.
     */
    private Context context = getActivity();

    BridgeWebView webView;
    /**
     * Counts showInterstitialAd requests since the last show attempt; it goes back to 0 each time
     * it reaches 2.
     */
    private long clickCount = 0;
    /**
     * Bound to the main looper in onCreateView. The delayed show steps run through it, and so does
     * UI work started from the background coin request.
     */
    Handler handler;

    /**
     * Set by grantCoins to a value from 80 to 119. The same value is sent to the server, added to
     * the local balance and shown in the RewardDialog.
     */
    private int coinReward = 0;
    /**
     * Becomes true only when the server accepts the current grant. It is reset each time the
     * showPriorityReward runnable starts, so a previous success can't make a later close look
     * successful.
     */
    private boolean rewardGranted = false;
    /**
     * True from the start of grantCoins until its server request has finished and its outcome has
     * been posted. While it is true, a close event is deferred instead of being judged.
     */
    private boolean grantPending = false;
    /**
     * Records that an ad closed while grantPending was true. The last runnable posted by
     * grantCoins replays handleRewardClose once the outcome is known.
     */
    private boolean closePending = false;
    /**
     * Holds the callback of the most recent showRewardVideoAd request; each new request replaces
     * it. The reward flows started from the sign-in and red-packet dialogs also answer this stored
     * callback, if one exists.
     */
    CallBackFunction jsCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set first, because logEvent, the Handler, the LoadingDialog and all three SDK
        // initialisers below read it.
        context = getContext();
        logEvent(context,gamePageOpen);
        handler = new Handler(context.getMainLooper());
        loadingDialog = new LoadingDialog(context);
        // Ad loading starts before the layout is inflated, so loads are already running by the
        // time the page can ask for an ad.
        initAds();

        View view = inflater.inflate(R.layout.fragment_news, container, false);
        webView = (BridgeWebView) view.findViewById(R.id.webview);
        initWebView();
        return view;
    }

    /**
     * The priority list read here is read again on every show request, so changes in AppConfig
     * take effect without a reload. All three inits share one try block: an exception in the tt
     * init means gdt and mtg never start loading.
     */
    public void initAds(){
        priorityList = AppConfig.getAdPlatforms();
        try {
            initTtAds();
            initGdtAds();
            initMtgAds();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs when the fragment is hidden or shown in place, not through the normal pause and resume
     * path. pauseTimers and resumeTimers act on every WebView in the process, not just this one.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Log.i(logTag,"onPause");
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
            }
        } else {
            Log.i(logTag,"onResume");
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
            }
        }
    }

    /**
     * Only the gdt interstitial object is explicitly destroyed here; the other ad objects are left
     * as they are.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gdtInterstitialAd != null){
            gdtInterstitialAd.destroy();
        }
    }

    private void configureWebView(Context context) {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setAllowFileAccess(true);

        // These three setters share one try block so that a Throwable from any of them doesn't
        // abort the rest of the setup. Any setter after the one that throws is skipped.
        try {
            setting.setAllowContentAccess(true);
            setting.setAllowFileAccessFromFileURLs(true);
            setting.setAllowUniversalAccessFromFileURLs(true);
        }catch (Throwable t){
            t.printStackTrace();
        }
        // Resources come only from the WebView cache and are never fetched from the network.
        setting.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Answers bridge messages that arrive without a handler name.
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("file:///android_asset/index.html");

        // Replies to the page at once, whether or not an ad is actually shown.
        webView.registerHandler("showInterstitialAd", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                DebugConfig.log(logTag, "handler = showInterstitialAd, data from web = " + data);
                clickCount++;
                // every second request shows an interstitial
                if (clickCount >= 2){
                    // The counter is reset once a show is attempted, even when no network has an
                    // interstitial loaded. Example: requests 1 and 2 trigger an attempt with
                    // nothing ready, and request 3 counts as 1 again.
                    showPriorityInterstitial();
                    clickCount =0;
                }
                function.onCallBack("showInterstitialAd exe, response data from Java");
            }

        });

        // Replies right away, but the dialog only appears after the 1000 ms delay inside
        // showRedPacket.
        webView.registerHandler("showRedPackage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                DebugConfig.log(logTag, "handler = showRedPackage, data from web = " + data);
                showRedPacket();
                function.onCallBack("showRedPackage exe, response data from Java");
            }

        });

        // Sends no immediate reply. The stored callback is answered later: "1" after a successful
        // grant and close, or "0" when nothing is loaded, a TT video is skipped, or the grant
        // fails.
        webView.registerHandler("showRewardVideoAd", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                DebugConfig.log(logTag, "handler = showRewardVideoAd, data from web = " + data);
                jsCallback = function;
                showPriorityReward();

            }

        });

        // Never answers this request's callback. Confirming the dialog starts the reward flow,
        // whose result goes to jsCallback from an earlier showRewardVideoAd call, if there was
        // one.
        webView.registerHandler("showSign", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                DebugConfig.log(logTag, "handler = showSign, data from web = " + data);
                logEvent(NewsFragment.this.context,gameSignClick);
                SignInDialog dialog = new SignInDialog(NewsFragment.this.context, R.style.sgin_dialog, new SignInDialog.SignInListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean isOk) {
                        if (!isOk){
                            PrefsUtil.load(NewsFragment.this.context, "SGIN_SUCCESS", false);
                        }else {
                            showPriorityReward();
                        }
                        // The dialog is dismissed in both branches. The reward flow started on
                        // confirm runs its selection after its own 1000 ms delay.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Logs the withdraw event and opens WithdrawActivity; the page's callback is not answered.
        webView.registerHandler("showCash", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                DebugConfig.log(logTag, "handler = showCash, data from web = " + data);
                logEvent(NewsFragment.this.context,gameWithdrawClick);
                Intent intent = new Intent(NewsFragment.this.context, WithdrawActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    //===AD state===
    private TTAdNative ttAdNative;
    /**
     * Each network has one interstitial holder and one reward holder, plus a loaded flag. The TT
     * holders are replaced on every successful load; the gdt and mtg holders are created once and
     * reused for every reload.
     */
    private TTFullScreenVideoAd ttFullScreenVideoAd;
    private UnifiedInterstitialAD gdtInterstitialAd;
    private MTGInterstitialVideoHandler mtgInterstitialHandler;
    private LoadingDialog loadingDialog;
    TTRewardVideoAd ttRewardVideoAd;
    RewardVideoAD gdtRewardVideoAd;
    /**
     * An ordered list of platform tags in which the earliest entry is preferred. It is overwritten
     * from AppConfig on every show request; tags other than "tt", "gdt" and "mtg" are ignored.
     */
    private List<String> priorityList = new ArrayList(3);

    /**
     * A flag becomes true in its SDK's load-success callback. It goes back to false on a load
     * error and at the start of every reload, so it stays true through a show until the close
     * callback reloads.
     */
    boolean ttInterstitialLoaded = false;
    boolean ttRewardLoaded = false;
    boolean gdtInterstitialLoaded = false;
    boolean gdtRewardLoaded = false;
    //MTG
    boolean mtgInterstitialLoaded = false;
    boolean mtgRewardLoaded = false;
    MTGRewardVideoHandler mtgRewardHandler = null;

    /**
     * Logs the impression event immediately, before knowing whether any ad is loaded. The actual
     * choice happens 500 ms later on the main thread.
     */
    void showPriorityInterstitial(){
        logEvent(context,gameInsertAdImp);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                priorityList = AppConfig.getAdPlatforms();
                // A null or empty config falls back to the order tt, gdt, mtg. When the config
                // returns an empty list, the defaults are appended to that same list object.
                if (priorityList==null || priorityList.size()==0){
                    if (priorityList == null){
                        priorityList = new ArrayList<>(3);
                    }
                    priorityList.add("tt");
                    priorityList.add("gdt");
                    priorityList.add("mtg");
                }
                // Stops at the first tag whose ad is loaded. Example: with the list ["gdt","tt"],
                // gdt not loaded and tt loaded, index 0 is passed over and index 1 shows the TT
                // interstitial.
                for (int i=0;i<priorityList.size();i++){
                    if (priorityList.get(i).equals("tt") && ttInterstitialLoaded){
                        showTtInterstitial();
                        Log.e(logTag,"Sdk Priority Show InterAD L" + i + "  : TT");
                        break;
                    }
                    if (priorityList.get(i).equals("gdt") && gdtInterstitialLoaded){
                        showGdtInterstitial();
                        Log.e(logTag,"Sdk Priority Show InterAD L" + i + "  : GDT");
                        break;
                    }
                    if (priorityList.get(i).equals("mtg") && mtgInterstitialLoaded){
                        showMtgInterstitial();
                        Log.e(logTag,"Sdk Priority Show InterAD L" + i + "  : MTG");
                        break;
                    }
                }
                // Starts a reload for every network that isn't loaded. The network just shown
                // keeps its flag true until its own close callback reloads it.
                if (!ttInterstitialLoaded){
                    loadTtInterstitial();
                }
                if (!gdtInterstitialLoaded){
                    reloadGdtInterstitial();
                }
                if (!mtgInterstitialLoaded){
                    reloadMtgInterstitial();
                }
            }
        },500);

    }
    /**
     * Shows the red-packet dialog after 1000 ms. Confirming starts the rewarded video flow;
     * cancelling only logs an event.
     */
    void showRedPacket(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RedPackageDialog dialog = new RedPackageDialog(context, R.style.reward_dialog, new RedPackageDialog.RedPackageListener() {
                    @Override
                    public void onConfirm() {
                        logEvent(context,passCoinYes);
                        showPriorityReward();
                    }
                    @Override
                    public void onCancel() {
                        logEvent(context,passCoinNo);
                    }
                });
                dialog.show();
            }
        },1000);

    }
    /**
     * Uses the same priority walk as the interstitial path, with a 1000 ms delay. The reward
     * outcome is reported later by the network's close callback, not by this method.
     */
    void showPriorityReward(){
        logEvent(context,gameAwardVideoImp);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before anything is shown, so only a grant that happens during this ad
                // can count as success.
                rewardGranted = false;
                priorityList = AppConfig.getAdPlatforms();
                if (priorityList==null || priorityList.size()==0){
                    if (priorityList == null){
                        priorityList = new ArrayList<>(3);
                    }
                    priorityList.add("tt");
                    priorityList.add("gdt");
                    priorityList.add("mtg");
                }

                for (int i=0;i<priorityList.size();i++){
                    if (priorityList.get(i).equals("tt") && ttRewardLoaded){
                        showTtReward();
                        Log.e(logTag,"Sdk Priority ShowReward L" + i + "  : TT");
                        break;
                    }
                    // On Android 8.0 and 8.1 (O and O_MR1), gdt is never chosen even when loaded,
                    // and the loop moves on to the next tag. showGdtReward repeats the same check.
                    if (priorityList.get(i).equals("gdt") && gdtRewardLoaded && !(Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) ){
                        showGdtReward();
                        Log.e(logTag,"Sdk Priority ShowReward L" + i + "  : GDT");
                        break;
                    }
                    if (priorityList.get(i).equals("mtg") && mtgRewardLoaded ){
                        Log.e(logTag,"Sdk Priority ShowReward L" + i + "  : MTG");
                        showMtgReward();
                        break;
                    }
                }
                // Reloads run for every network that isn't ready, as on the interstitial path.
                if (!ttRewardLoaded){
                    loadTtReward();
                }
                if (!gdtRewardLoaded){
                    reloadGdtReward();
                }
                if (!mtgRewardLoaded){
                    reloadMtgReward();
                }
                // When no network has a rewarded ad loaded, the page is told "0" right away while
                // the reloads continue in the background.
                if (!ttRewardLoaded && !gdtRewardLoaded && !mtgRewardLoaded){
                    notifyRewardFailedCallback();
                }
            }
        },1000);


    }

    /**
     * Called from the video-complete callback of each network's rewarded ad. nextInt(40) gives 0
     * to 39, so the reward ranges from 80 (draw 0) to 119 (draw 39).
     */
    void grantCoins(){
        Log.e(logTag,"onRewardVideoComplete");
        coinReward = (new Random().nextInt(40)) + 80;
        DebugConfig.log(logTag, "coin rand:" + coinReward);
        // Set on the main thread before the background task starts, so a close callback that
        // arrives during the request is deferred instead of judged too early.
        grantPending = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProfitInfo profitInfo = new ProfitInfo();
                profitInfo.profitType = 4;
                profitInfo.source = 2;
                profitInfo.profit = coinReward;
                // setProfit blocks this background thread until it returns an error code. Only
                // code 0 adds the coins to the local balance and marks the reward as granted.
                int errCode = AppServerApi.getInstance().setProfit(context, profitInfo);
                if (errCode == 0) {
                    UserSession.setGoldCoin(UserSession.getGoldCoin() + coinReward);
                    rewardGranted = true;
                } else if (errCode == 10005) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showReloginDialog();
                        }
                    });
                }
                else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.wx_login_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Posted after the outcome runnables on the same main-looper handler, so it runs
                // after them. Example: if the ad closed while the request was in flight,
                // closePending is true, and handleRewardClose now runs again with grantPending
                // false and sees the final rewardGranted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        grantPending = false;
                        if (closePending) {
                            closePending = false;
                            handleRewardClose();
                        }
                    }
                });
            }
        });
    }

    /**
     * Offers a new login. Confirm shows the loading dialog and calls login asynchronously. The
     * OkHttp callbacks don't run on the main thread, so every dialog and toast change goes through
     * runOnUiThread. Only errcode 0 shows the success toast; other codes just close both dialogs.
     */
    private void showReloginDialog() {
        final ResultDialog dialog = new ResultDialog(context, R.style.reward_dialog,
                "重新登录", "取消", R.drawable.result_fail, "登录状态已失效");
        dialog.setListener(new ResultDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                loadingDialog.setMessage("登录中");
                loadingDialog.show();
                AppServerApi.getInstance().login(new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.hide();
                                dialog.dismiss();
                                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        try {
                            final JSONObject json = new JSONObject(response.body().string());
                            final int errorCode = json.getInt("errcode");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.hide();
                                    dialog.dismiss();
                                    if (errorCode == 0) {
                                        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Must run after webView has been assigned; it passes the fragment's context field through to
     * configureWebView.
     */
    public void initWebView(){
        configureWebView(context);
    }
    /**
     * Sends "0" to the page as the failure result. It does nothing if no showRewardVideoAd request
     * has stored a callback yet.
     */
    void notifyRewardFailedCallback(){
        if (jsCallback!=null){
            jsCallback.onCallBack("0");
        }
    }
    /**
     * Called by each network's rewarded close callback. If the coin request is still in flight, it
     * only sets closePending and returns; grantCoins calls it again once the request ends.
     */
    void handleRewardClose(){
        Log.e(logTag,"onRewardVideoClose");
        if (grantPending) {
            closePending = true;
            return;
        }
        if (rewardGranted) {
            // On success, the dialog shows the same coinReward that was sent to the server.
            RewardDialog dialog = new RewardDialog(getActivity(), R.style.reward_dialog, coinReward, true);
            dialog.setClickCallback(null);
            dialog.show();
            // The two nested delays add up to 3000 + 500 = 3500 ms after the dialog opens before
            // the page receives "1".
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (jsCallback!=null){
                                jsCallback.onCallBack("1");
                            }
                        }
                    }, 500);
                }
            }, 3000);
        } else {
            // On failure, a long error toast is shown and the page receives "0" right away.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.wx_login_error, Toast.LENGTH_LONG).show();
                }
            });
            notifyRewardFailedCallback();
        }
    }

    //===toutiao AdSdk===
    private void initTtAds(){
        // Creates the TT loader from the fragment's context and asks for permissions before
        // preloading both ad types, because both loads below use ttAdNative.
        ttAdNative = TTAdSdk.getAdManager().createAdNative(getContext());
        //申请部分权限
        TTAdSdk.getAdManager().requestPermissionIfNecessary(getContext());
        loadTtInterstitial();
        loadTtReward();
    }
    void loadTtInterstitial(){
        // Cleared before the request, so a show request that arrives during loading won't pick the
        // previous ad.
        ttInterstitialLoaded = false;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_FULL_VIDEO_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.HORIZONTAL)
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(logTag,"Full Video Ad error:" + message);
                ttInterstitialLoaded = false;
            }
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ttInterstitialLoaded = true;
                Log.e(logTag,"TT FullVideoAd loaded");
                ttFullScreenVideoAd = ad;
                // A new listener is attached to each loaded ad instance, because the holder is
                // replaced on every load.
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.e(logTag,"TT FullVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e(logTag,"TT FullVideoAd bar click");
                        logEvent(context,gameInsertAdClick);
                    }

                    @Override
                    public void onAdClose() {
                        Log.e(logTag,"TT FullVideoAd close");
                        // Closing starts the next load right away, and the flag stays false until
                        // that load succeeds.
                        loadTtInterstitial();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.e(logTag,"TT FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(logTag,"TT FullVideoAd skipped");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.e(logTag,"TT FullVideoAd video cached");
            }
        });
    }
    void showTtInterstitial(){
        if (ttFullScreenVideoAd != null){
            ttFullScreenVideoAd.showFullScreenVideoAd(getActivity());
        }
    }
    void loadTtReward(){
        // Logs a TT load event on every load, including each reload after a close or after a show
        // request that found nothing ready.
        logEvent(context,gameAwardVideoLoadTt);
        ttRewardLoaded = false;
        // The slot's reward name and amount are only passed to the SDK; the coins actually granted
        // come from grantCoins.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_REWARD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(10)  //奖励的数量
                //用来标识应用内唯一用户
                .setUserID("user123")
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediaExtra("media_extra") //用户透传的信息
                .build();
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(logTag,"TT Reward:" + message);
                ttRewardLoaded = false;
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(logTag,"TT rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ttRewardLoaded = true;
                Log.e(logTag,"TT rewardVideoAd loaded");

                ttRewardVideoAd = ad;
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.e(logTag,"TT rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e(logTag,"TT rewardVideoAd bar click");
                        logEvent(context,gameAwardVideoClick);
                    }

                    @Override
                    public void onAdClose() {
                        // Reloads first and then judges the close. handleRewardClose doesn't read
                        // the loaded flag, so this order doesn't affect the result.
                        Log.e(logTag,"TT rewardVideoAd close");
                        loadTtReward();
                        handleRewardClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        // Completion, not reward verification, starts the server grant.
                        Log.e(logTag,"TT rewardVideoAd complete");
                        grantCoins();
                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Only logged; rewardVerify plays no part in the grant decision.
                        Log.e(logTag,"TT verify:" + rewardVerify +" amount:" + rewardAmount +" name:" +rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skipped video tells the page "0", and the later close callback reaches
                        // handleRewardClose as well.
                        notifyRewardFailedCallback();
                    }
                });
                // Every download callback is empty; download progress is ignored.
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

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
                    public void onInstalled(String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }
                });
            }
        });


    }
    void showTtReward(){
        // Does nothing if no TT reward ad has loaded yet.
        if (ttRewardVideoAd != null){
            ttRewardVideoAd.showRewardVideoAd(getActivity());
        }
    }
    //===gdt AdSdk===
    void initGdtAds(){
        // The rewarded ad is set up before the interstitial; each creates its gdt object once and
        // then requests its first load.
        loadGdtReward();
        loadGdtInterstitial();
    }
    void loadGdtInterstitial(){
        // Created once and reused: every later reload calls loadAD on this same object.
        // onADReceive sets the flag, and onNoAD clears it.
        gdtInterstitialAd = new UnifiedInterstitialAD(getActivity(), "YOUR_GDT_INTERSTITIAL_POS_ID", new UnifiedInterstitialADListener() {

            @Override
            public void onADReceive() {
                Log.e(logTag,"GDT onADReceive");
                gdtInterstitialLoaded = true;
            }

            @Override
            public void onVideoCached() {
                Log.e(logTag,"GDT onVideoCached");

            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e(logTag,"GDT onNoAD:" + adError.getErrorCode() + " | " + adError.getErrorMsg());
                gdtInterstitialLoaded = false;
            }

            @Override
            public void onADOpened() {
                Log.e(logTag,"GDT onADOpened");
            }

            @Override
            public void onADExposure() {
                Log.e(logTag,"GDT onADExposure");

            }

            @Override
            public void onADClicked() {
                Log.e(logTag,"GDT onADClicked");
                logEvent(context,gameInsertAdClick);
            }

            @Override
            public void onADLeftApplication() {
                Log.e(logTag,"GDT onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                // Closing starts the next load on the same object, which clears the flag until
                // onADReceive fires again.
                reloadGdtInterstitial();
                Log.e(logTag,"GDT onADClosed");

            }

        });
        reloadGdtInterstitial();
    }
    void reloadGdtInterstitial(){
        // Cleared before loadAD so the flag never shows an ad that has already been displayed as
        // ready.
        gdtInterstitialLoaded = false;
        if (gdtInterstitialAd != null){
            gdtInterstitialAd.loadAD();
        }
    }
    void showGdtInterstitial(){
        if (gdtInterstitialAd != null){
            gdtInterstitialAd.show(getActivity());
        }
    }
    void loadGdtReward(){
        logEvent(context,gameAwardVideoLoadGdt);
        // Created once with a listener that grants coins on completion and reloads, then judges,
        // on close. onReward is only logged.
        gdtRewardVideoAd = new RewardVideoAD(getActivity(), "YOUR_GDT_REWARD_POS_ID", new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                Log.e(logTag,"GDT Reward onADLoad");
                gdtRewardLoaded = true;
            }

            @Override
            public void onVideoCached() {
                Log.e(logTag,"GDT Reward onVideoCached");
            }

            @Override
            public void onADShow() {
                Log.e(logTag,"GDT Reward onADShow");
            }

            @Override
            public void onADExpose() {
                Log.e(logTag,"GDT Reward onADClosed");
            }

            @Override
            public void onReward() {
                Log.e(logTag,"GDT Reward onADClosed");
            }

            @Override
            public void onADClick() {
                Log.e(logTag,"GDT Reward onADClick");
                logEvent(context,gameAwardVideoClick);
            }

            @Override
            public void onVideoComplete() {
                Log.e(logTag,"GDT Reward onVideoComplete");
                grantCoins();
            }

            @Override
            public void onADClose() {
                Log.e(logTag,"GDT Reward onADClose");
                reloadGdtReward();
                handleRewardClose();
            }

            @Override
            public void onError(AdError adError) {
                Log.e(logTag,"GDT Reward onError");
                gdtRewardLoaded = false;
            }
        });
        // This reload also covers the first load after the object is created.
        reloadGdtReward();
    }
    void reloadGdtReward(){
        gdtRewardLoaded = false;
        if (gdtRewardVideoAd != null){
            gdtRewardVideoAd.loadAD();
        }
    }
    void showGdtReward(){
        // On Android 8.0 and 8.1 this call does nothing, matching the selection check in
        // showPriorityReward.
        if (!(Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) ) {
            gdtRewardVideoAd.showAD();
        }
    }

    //===mtg AdSdk===
    public void initMtgAds(){
        // Preloads the mtg interstitial first, then the rewarded ad; both use handlers that are
        // created once.
        loadMtgInterstitial();
        loadMtgReward();
    }
    public void loadMtgInterstitial(){
        // Built with the context field, while the mtg reward handler below uses getActivity().
        mtgInterstitialHandler = new MTGInterstitialVideoHandler(context, "YOUR_MTG_INTERSTITIAL_UNIT_ID");
        mtgInterstitialHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(String unitId) {
                Log.e(logTag,"MTG inter ad onLoadSuccess");
            }

            @Override
            public void onVideoLoadSuccess(String unitId) {
                Log.e(logTag,"MTG inter ad onVideoLoadSuccess");
                // The flag is set only when the video itself is ready, not on onLoadSuccess.
                mtgInterstitialLoaded = true;
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                Log.e(logTag,"MTG inter ad onVideoLoadFail:" + errorMsg);
                mtgInterstitialLoaded = false;
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClose(boolean isCompleteView) {
                // Closing reloads whether or not the video was watched to the end.
                reloadMtgInterstitial();
            }

            @Override
            public void onShowFail(String errorMsg) {

            }

            @Override
            public void onVideoAdClicked(String unitId) {
                logEvent(context,gameInsertAdClick);
            }

            @Override
            public void onVideoComplete(String unitId) {

            }

            @Override
            public void onEndcardShow(String unitId) {

            }
        });
        // Set on the handler before the first load is requested.
        mtgInterstitialHandler.playVideoMute(1);
        reloadMtgInterstitial();
    }
    public void reloadMtgInterstitial(){
        // Cleared before load so the flag stays false until onVideoLoadSuccess fires.
        mtgInterstitialLoaded = false;
        if (mtgInterstitialHandler != null){
            mtgInterstitialHandler.load();
        }
    }
    public void showMtgInterstitial(){
        if (mtgInterstitialHandler != null ){
            mtgInterstitialHandler.show();
        }
    }
    public void loadMtgReward(){
        // The listener marks the ad ready on video load success, grants coins on completion, and
        // reloads and then judges on close, ignoring the close arguments.
        mtgRewardHandler = new MTGRewardVideoHandler(getActivity(), "YOUR_MTG_REWARD_UNIT_ID");

        mtgRewardHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String unitId) {
                Log.e(logTag,"MTG reward onVideoLoadSuccess");
                mtgRewardLoaded = true;
            }

            @Override
            public void onLoadSuccess(String unitId) {
                Log.e(logTag,"MTG reward onLoadSuccess");
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                Log.e(logTag,"MTG reward onVideoLoadFail : " + errorMsg);
                mtgRewardLoaded = false;
            }

            @Override
            public void onAdShow() {
                Log.e(logTag,"MTG reward onAdShow");
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                Log.e(logTag,"MTG reward onAdClose");
                reloadMtgReward();
                handleRewardClose();
            }

            @Override
            public void onShowFail(String errorMsg) {
                Log.e(logTag,"MTG reward onShowFail");
            }

            @Override
            public void onVideoAdClicked(String unitId) {
                Log.e(logTag,"MTG reward onVideoAdClicked");
                logEvent(context,gameAwardVideoClick);
            }

            @Override
            public void onVideoComplete(String unitId) {
                Log.e(logTag,"MTG reward onVideoComplete");
                grantCoins();
            }

            @Override
            public void onEndcardShow(String unitId) {
                Log.e(logTag,"MTG reward onEndcardShow");
            }
        });

        // This reload also covers the first load after the handler is created.
        reloadMtgReward();
    }
    void reloadMtgReward(){
        // Logs an mtg load event on every call, including each reload triggered by a show request
        // or a close.
        logEvent(context,gameAwardVideoLoadMtg);
        mtgRewardLoaded = false;
        if (mtgRewardHandler != null){
            mtgRewardHandler.load();
        }
    }
    void showMtgReward(){
        if (mtgRewardHandler!=null){
            // Checks isReady on the handler in addition to the loaded flag. If the handler isn't
            // ready, nothing is shown.
            if (mtgRewardHandler.isReady()) {
                mtgRewardHandler.show("YOUR_MTG_REWARD_ID","123");
            }

        }
    }
}
