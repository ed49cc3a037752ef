/*
 * Builds the profile and settings screen: it shows the coin and cash balance, user name, avatar
 * and invite code read from UserSession, and connects taps to feedback, friends, about,
 * withdrawal, clipboard copies and update checks. Confirming the sign-in dialog starts a rewarded
 * video. playSignRewardVideo uses a loaded TTRewardVideoAd first and falls back to RewardVideoAD.
 * Finishing either video calls grantSignCoins, which posts the profit to the server on a
 * background thread. The granting and closed flags let the TTRewardVideoAd close callback wait for
 * that background result before onRewardVideoClose runs. Network and background results return to
 * the UI thread through mainHandler, which checks getActivity() before touching views, and showing
 * the fragment again reloads user data through syncUserInfo and refreshUserViews.
 */
package com.zaldanix.flynife.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zaldanix.flynife.AnalyticsEvents;
import com.zaldanix.flynife.AppFlags;
import com.zaldanix.flynife.MainActivity;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.WithdrawActivity;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.ProfitInfo;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.ui.ToastHelper;
import com.zaldanix.flynife.common.view.InviteCodeDialog;
import com.zaldanix.flynife.common.view.ResultDialog;
import com.zaldanix.flynife.common.view.RewardDialog;
import com.zaldanix.flynife.common.view.loading.LoadingDialog;
import com.zaldanix.flynife.prefs.PrefsUtil;
import com.dradaza.library.BackgroundExecutor;
import com.dradaza.library.debug.DebugConfig;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import listener.OnBtnClickListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateAppUtils;

public class SettingFragment extends Fragment {
    public String responseJson;
    /**
     * Download URL filled by parseVersionInfo and read by downloadApk; showUpdateDialog uses
     * updateInfo.apkUrl instead.
     */
    public String apkUrl;

    /**
     * Kept as the raw JSON string and turned into a number with Integer.parseInt only when
     * compared against the installed version.
     */
    public String serverVersionCode;

    public String errNo;

    public String errMsg;

    /**
     * Set to the hosting activity at the start of onCreateView, so it is null before the view is
     * created.
     */
    public Context context;

    /**
     * Read when the copy button is tapped, not when it is bound, so refreshUserViews changes what
     * gets copied.
     */
    public String inviteCode;
    private ImageView cashIcon;
    private Button cashButton;
    public int goldCoin;

    /**
     * Main-looper handler that every background task and OkHttp callback here uses to get back to
     * the UI thread before touching views or showing toasts and dialogs.
     */
    public Handler mainHandler;

    TextView coinText;

    TextView cashText;
    /**
     * Set to true only after a successful grant; the sign-in dialog's cancel branch re-reads the
     * coin balance only when this and the SGIN_SUCCESS preference are both true.
     */
    Boolean refreshCoinOnClose = false;
    /**
     * Written on the BackgroundExecutor thread inside grantSignCoins as the new local coin total.
     */
    int coinTotal;

    /**
     * Result of the synchronous getAppUpdate call; showUpdateDialog reads its apkUrl.
     */
    DialogInfo updateInfo;

    RelativeLayout noticeLayout;
    ImageView headImage;
    TextView userNameText;
    private FrameLayout bannerContainer;
    private TTAdNative adNative;
    private TTNativeExpressAd bannerAd;
    TextView userCodeText;

    /**
     * Latest ad from loadTtRewardVideo; each successful load replaces it and attaches fresh
     * listeners.
     */
    TTRewardVideoAd ttRewardAd;
    boolean loading = false;
    /**
     * True only between onRewardVideoAdLoad and the next loadTtRewardVideo call or load error, so
     * playSignRewardVideo never shows an ad while a reload is pending.
     */
    boolean ttRewardLoaded = false;
    /**
     * One instance built in createGdtRewardVideo and reused; loadGdtRewardVideo calls loadAD on it
     * again after each close.
     */
    RewardVideoAD gdtRewardAd;
    boolean showing = false;

    /**
     * Set by onADLoad and cleared by loadGdtRewardVideo and onError, mirroring ttRewardLoaded for
     * the fallback ad.
     */
    boolean gdtRewardLoaded = false;

    boolean rewarded = false;

    /**
     * Records that the TTRewardVideoAd closed while a grant was still in flight; the final
     * main-thread post in grantSignCoins consumes it and runs onRewardVideoClose.
     */
    boolean closed = false;

    /**
     * Dispatches on msg.what: 0 and 2 show toasts, and 1 carries version JSON in msg.obj. That
     * JSON is parsed into the fields and its vercode is compared with the installed version code
     * to choose between an up-to-date toast and an update dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    SettingFragment.this.parseVersionInfo(msg.obj.toString());
                    DebugConfig.log("SettingFragment", "vercode: " + SettingFragment.this.serverVersionCode);
                    DebugConfig.log("SettingFragment", "apk_url: " + SettingFragment.this.apkUrl);
                    int versionCode = VersionUtil.getVersionCode(getContext());
                    DebugConfig.log("SettingFragment", "nowVersion: " + versionCode);
                    // Example: installed 12 and server "13" gives 12 >= 13 false, so the update
                    // dialog opens. Installed 13 and server "13" shows the up-to-date toast. A
                    // null or non-numeric vercode makes Integer.parseInt throw
                    // NumberFormatException.
                    if (versionCode >= Integer.parseInt(SettingFragment.this.serverVersionCode)) {
                        ToastHelper.getInstance(getContext()).showTopToast("已经是最新版本");
                    } else {
                        // Confirm starts downloadApk without dismissing this dialog; only the
                        // cancel branch dismisses it.
                        CommonDialog updateDialog = new CommonDialog(getContext(), R.style.dialog, getResources().getString(R.string.update_content), new CommonDialog.ResultListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    SettingFragment.this.downloadApk();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        updateDialog.setCancelText("");
                        updateDialog.setOkText("");
                        updateDialog.show();
                    }
                    break;
                case 2:
                    Toast.makeText(getContext(), "获取的CODE码不为200！", Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    /**
     * Reset at the start of playSignRewardVideo and set only when the server accepts the profit;
     * onRewardVideoClose uses it to pick the reward dialog or the error toast.
     */
    private boolean rewardGranted = false;
    /**
     * True from the start of grantSignCoins until the main-thread post that follows the server
     * call, covering the window in which a close event must be deferred.
     */
    private boolean granting = false;

    private SignInDialog signInDialog;
    /**
     * Shown while the re-login request from showLoginExpiredDialog is pending.
     */
    private LoadingDialog loadingDialog;

    /**
     * Reads the cached session values into the views and attaches every tap handler; no network
     * request is made here except the ad loads and the update check triggered by a tap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: the loading dialog, analytics and ad setup below all use context.
        context = getActivity();

        AnalyticsEvents.logEvent(context, AnalyticsEvents.setPageOpen);
        mainHandler = new Handler(Looper.getMainLooper());
        loadingDialog = new LoadingDialog(context);
        // initTtAd creates adNative, so it has to run before loadBannerAd, which calls
        // adNative.loadBannerExpressAd.
        initTtAd();
        initGdtRewardVideo();
        UpdateAppUtils.init(context);
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        bannerContainer = view.findViewById(R.id.banner_container);
        // Asks for a 300 by 200 express banner; the ad view is added to bannerContainer only once
        // rendering succeeds.
        loadBannerAd("", 300, 200);

        view.findViewById(R.id.setting_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setFeedbackClick);
                Intent intent = new Intent();
                intent.setClass(getContext(), FeedbackActivity.class);
                startActivity(intent);
                setPageTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        cashIcon = view.findViewById(R.id.cash_icon);
        cashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setWithdrawBtnClick);
                onCashClick();
            }
        });
        cashButton = view.findViewById(R.id.setting_cash_btn);
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setWithdrawBtnClick);
                onCashClick();
            }
        });
        // userCodeText and the code view below are found by the same id, so both branches write
        // the same TextView.
        userCodeText = (TextView) view.findViewById(R.id.setting_user_code);
        inviteCode = UserSession.getInviteCode();
        if (!TextUtils.isEmpty(inviteCode)) {
            userCodeText.setText(inviteCode);
        }
        view.findViewById(R.id.setting_copy_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setCopyInvitecode);

                // Copies the current inviteCode field to the clipboard and echoes it in a toast.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", inviteCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, inviteCode + "", Toast.LENGTH_SHORT).show();
            }
        });

        view.findViewById(R.id.setting_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setFriendBtnClick);
                Intent intent = new Intent();
                intent.setClass(getContext(), FriendActivity.class);
                startActivity(intent);
                setPageTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        coinText = (TextView) view.findViewById(R.id.my_coin_number);
        goldCoin = UserSession.getGoldCoin();
        // String.valueOf on an int always produces digits, so the balance text is always written.
        String goldcoin = String.valueOf(goldCoin);
        if (!TextUtils.isEmpty(goldcoin)) {
            coinText.setText(goldcoin);
        }
        cashText = (TextView) view.findViewById(R.id.my_cash_number);
        String money = String.valueOf(UserSession.getMoney());
        if (!TextUtils.isEmpty(money)) {
            cashText.setText(money);
        }
        view.findViewById(R.id.setting_sgin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setSignBtnClick);
                // A new SignInDialog is built on every tap. Confirming starts the rewarded video;
                // any other choice refreshes the coin text only after a successful grant. The
                // dialog is dismissed in both cases.
                signInDialog = new SignInDialog(context, R.style.sgin_dialog, new SignInDialog.SignInListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean ok) {
                        if (ok) {
                            playSignRewardVideo();
                        } else {
                            // Re-reads the coin total from UserSession because grantSignCoins
                            // updates the session but not coinText.
                            if (PrefsUtil.load(context, "SGIN_SUCCESS", false) && refreshCoinOnClose) {
                                int coins = UserSession.getGoldCoin();
                                coinText.setText(String.valueOf(coins));
                            }
                        }
                        dialog.dismiss();
                    }
                });
                signInDialog.show();
            }
        });
        headImage = (ImageView) view.findViewById(R.id.seting_user_head);
        String profileIcon = UserSession.getProfileIcon();
        if (!TextUtils.isEmpty(profileIcon)) {
            // Glide loads the avatar URL into headImage only when UserSession holds one.
            Glide.with(context).load(profileIcon).into(headImage);
        }
        userNameText = (TextView) view.findViewById(R.id.setting_user_name);
        String userName = UserSession.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        }
        TextView code = (TextView) view.findViewById(R.id.setting_user_code);
        String invitecode = UserSession.getInviteCode();
        if (!TextUtils.isEmpty(invitecode)) {
            code.setText(invitecode);
        }
        noticeLayout = (RelativeLayout) view.findViewById(R.id.setting_notice);
        // The notice is made visible only for inactive users at creation time. Nothing here hides
        // it again, so the tap handler checks isActive once more before opening InviteCodeDialog.
        if (!UserSession.isActive()) {
            noticeLayout.setVisibility(View.VISIBLE);
            noticeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setInputInvitecode);
                    if (UserSession.isActive()) {
                        Toast.makeText(getActivity(), "你已绑定过邀请码了", Toast.LENGTH_SHORT).show();
                    } else {
                        InviteCodeDialog inviteCodeDialog = new InviteCodeDialog(context);
                        inviteCodeDialog.show();
                    }

                }
            });
        }

        view.findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setGameRuleClick);
                Intent intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
                setPageTransition(R.anim.slide_from_right, R.anim.slide_from_left);
            }
        });
        // Copies whatever text the contact view shows at tap time rather than a stored value.
        final RelativeLayout contactLayout = (RelativeLayout) view.findViewById(R.id.setting_contact);
        final TextView contactQQ = (TextView) view.findViewById(R.id.setting_contact_qq);
        contactLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setContactQq);
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                String qqNumber = String.valueOf(contactQQ.getText());
                ClipData clip = ClipData.newPlainText("text", qqNumber);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, qqNumber + "", Toast.LENGTH_SHORT).show();
            }
        });
        ImageView updateButton = (ImageView) view.findViewById(R.id.setting_update);
        VersionUtil.getVersionCode(getContext());
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(SettingFragment.this.context, AnalyticsEvents.setUpdateClick);
                // getAppUpdate is called synchronously, so it runs on BackgroundExecutor. A
                // non-empty apkUrl opens the update UI; otherwise the up-to-date toast is posted
                // to the main thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo = AppServerApi.getInstance().getAppUpdate(context);
                        if (!TextUtils.isEmpty(updateInfo.apkUrl)) {
                            showUpdateDialog();
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        return view;
    }

    /**
     * Fills apkUrl, serverVersionCode, errNo and errMsg from the "data" object. The first try only
     * reports whether the text parses at all. In the second try a missing key throws
     * JSONException, so fields assigned before it keep their new values and later ones keep their
     * old values.
     */
    public void parseVersionInfo(String versionJson) {
        try {
            new JSONObject(versionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject root = new JSONObject(versionJson);
            JSONObject data = root.getJSONObject("data");
            apkUrl = data.getString("apk_url");
            serverVersionCode = data.getString("vercode");
            data.getString("");
            errNo = data.getString("errno");
            errMsg = data.getString("errmsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures UpdateAppUtils with updateInfo.apkUrl, a Wi-Fi check and the PLENTIFUL UI type.
     * The download listener methods do nothing, and the update and cancel buttons only log
     * analytics events before update() shows the UI.
     */
    public void showUpdateDialog() {
        AnalyticsEvents.logEvent(context, AnalyticsEvents.updatePageOpen);
        String apkUrl = updateInfo.apkUrl;
        UpdateConfig updateConfig = new UpdateConfig();
        updateConfig.setCheckWifi(true);
        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("PLENTIFUL");
        UpdateAppUtils
                .getInstance()
                .apkUrl(apkUrl)
                .updateTitle("")
                .updateContent("发现新版本，立即更新")
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onDownload(int progress) {

                    }

                    @Override
                    public void onError(@NotNull Throwable throwable) {

                    }

                    @Override
                    public void onFinish() {

                    }
                }).setUpdateBtnClickListener(new OnBtnClickListener() {
            @Override
            public boolean onClick() {
                AnalyticsEvents.logEvent(context, AnalyticsEvents.updateAppYes);
                return false;
            }
        })
                .setCancelBtnClickListener(new OnBtnClickListener() {
                    @Override
                    public boolean onClick() {
                        AnalyticsEvents.logEvent(context, AnalyticsEvents.updateAppNo);
                        return false;
                    }
                }).update();
    }

    /**
     * When the config version is not "0", WithdrawActivity opens at once with request code 1.
     * Otherwise a preference request is sent first, and both cash controls are disabled until it
     * answers so repeated taps send no more requests.
     */
    private void onCashClick() {
        if (!AppConfig.getConfigVer().equals("0")) {
            startActivityForResult(new Intent(getContext(), WithdrawActivity.class), 1);
            setPageTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            cashButton.setEnabled(false);
            cashIcon.setEnabled(false);
            AppServerApi.getInstance().getPreference(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the UI work if the fragment was detached while the request was
                            // running; the cash controls then stay disabled.
                            if (getActivity() == null) {
                                return;
                            }
                            // The retry dialog's confirm button calls onCashClick again, which
                            // disables the controls once more before the next request.
                            showRetryDialog("");

                            cashButton.setEnabled(true);
                            cashIcon.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            // Opens WithdrawActivity for any response without reading its body.
                            Intent intent = new Intent(getContext(), WithdrawActivity.class);
                            startActivityForResult(intent, 1);
                            setPageTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                            cashButton.setEnabled(true);
                            cashIcon.setEnabled(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * A result code of 1 from any request switches the host to the news fragment and checks tab 0;
     * the cast assumes the host is MainActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity.getNewsFragment() != null) {
                activity.switchFragment(activity.getNewsFragment());
                activity.setCheckedTab(0);
            }
        }
    }

    private void setPageTransition(int in, int out) {
    }

    /**
     * Confirm dismisses the dialog and re-runs onCashClick; cancel only dismisses it.
     */
    private void showRetryDialog(String msg) {
        final ResultDialog resultDialog = new ResultDialog(context, R.style.reward_dialog, "", "", R.drawable.result_fail, msg);
        resultDialog.setListener(new ResultDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                resultDialog.dismiss();
                onCashClick();
            }

            @Override
            public void onCancel() {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * Downloads the APK at the apkUrl field through UpdateAppManager into a cache directory and
     * shows progress with ProgressDialogHelper, which onFinish and onError dismiss.
     */
    public void downloadApk() {

        UpdateAppBean updateAppBean = new UpdateAppBean();
        updateAppBean.setApkFileUrl(apkUrl);
        String targetPath = "";
        // Uses internal cache only when external storage is both unmounted and removable; in every
        // other case external cache is tried first.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.isExternalStorageRemovable()) {
            targetPath = getActivity().getCacheDir().getAbsolutePath();
        } else {
            try {
                // getExternalCacheDir can return null; the NullPointerException is caught,
                // targetPath stays empty, and the public Downloads directory is used instead.
                targetPath = getActivity().getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(targetPath)) {
                targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        }
        updateAppBean.setTargetPath(targetPath);
        updateAppBean.setHttpManager(new UpdateAppHttpUtil());
        UpdateAppManager.download(
                getActivity(),
                updateAppBean,
                new DownloadService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        ProgressDialogHelper.show(getActivity(), "", false);
                        Log.d("CpsDataReport", "onStart() called");
                    }

                    @Override
                    public void onProgress(float progress, long totalSize) {
                        // progress arrives as a fraction, so 0.456 becomes Math.round(45.6) = 46
                        // percent.
                        ProgressDialogHelper.updateProgress(Math.round(progress * 100));
                        Log.d(
                                "CpsDataReport",
                                "onProgress() called with: progress = [" + progress + "], totalSize = [" + totalSize + "]");
                    }

                    @Override
                    public void setMax(long totalSize) {
                        Log.d(
                                "CpsDataReport",
                                "setMax() called with: totalSize = [" + totalSize + "]");
                    }

                    @Override
                    public boolean onFinish(File file) {
                        ProgressDialogHelper.dismiss();
                        Log.d("CpsDataReport", "onFinish() called with: file = [" + file.getAbsolutePath() + "]");
                        return true;
                    }

                    @Override
                    public void onError(String msg) {
                        ProgressDialogHelper.dismiss();
                        Log.e("CpsDataReport", "onError() called with: msg = [" + msg + "]");
                    }

                    @Override
                    public boolean onInstallAppAndAppOnForeground(File file) {
                        Log.d("CpsDataReport", "onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                        return false;
                    }
                });

    }

    /**
     * Resets rewardGranted before any ad plays. A loaded TT ad is shown; otherwise a TT reload
     * starts and the GDT ad is shown if loaded, else loaded. When neither is ready, nothing plays
     * on this tap and the user has to confirm again after a load finishes.
     */
    void playSignRewardVideo() {
        Random random = new Random();
        random.nextInt();
        rewardGranted = false;
        if (ttRewardLoaded) {
            showTtRewardVideo();
        } else {
            loadTtRewardVideo();
            if (gdtRewardLoaded) {
                showGdtRewardVideo();
            } else {
                loadGdtRewardVideo();
            }
        }
    }


    /**
     * Called when either ad's video completes. It reads the SGIN_COINS preference, default "0", on
     * the calling thread and sends it as profit on BackgroundExecutor. The local balance changes
     * only on error code 0, and a final main-thread post clears granting and runs any deferred
     * close.
     */
    void grantSignCoins() {
        final String signCoins = PrefsUtil.load(context, "SGIN_COINS", "0");
        granting = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProfitInfo info = new ProfitInfo();
                {
                    info.source = 3;
                    info.profitType = 2;
                    // A non-numeric SGIN_COINS value makes Integer.valueOf throw
                    // NumberFormatException on the background thread, before any server call.
                    info.profit = Integer.valueOf(signCoins);
                }
                int errCode = AppServerApi.getInstance().setProfit(context, info);
                if (errCode == 0) {
                    // Example: a session balance of 120 with SGIN_COINS "30" stores 150 in
                    // UserSession. coinText is not touched here and changes only through the
                    // sign-in dialog's cancel branch or refreshUserViews.
                    coinTotal = UserSession.getGoldCoin();
                    int coins = Integer.valueOf(signCoins);
                    coinTotal = coinTotal + coins;
                    UserSession.setGoldCoin(coinTotal);
                    rewardGranted = true;
                    refreshCoinOnClose = true;
                } else if (errCode == 10005) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoginExpiredDialog();
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.wx_login_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        granting = false;
                        // Runs the close handling that onAdClose deferred while granting was true,
                        // and only while the fragment is still attached.
                        if (closed && getActivity() != null) {
                            closed = false;
                            onRewardVideoClose();
                        }
                    }
                });
            }
        });
        // Logged as soon as the task is queued, before the server has answered.
        Log.d("TAG", "视频播放成功");
    }

    /**
     * Confirm shows loadingDialog and calls login; both callbacks hide it and dismiss this dialog
     * on the main thread when the fragment is still attached. Cancel only dismisses it.
     */
    private void showLoginExpiredDialog() {
        final ResultDialog resultDialog = new ResultDialog(context, R.style.reward_dialog, "", "", R.drawable.result_fail, "登录状态已失效");
        resultDialog.setListener(new ResultDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                loadingDialog.setMessage("");
                loadingDialog.show();
                AppServerApi.getInstance().login(new Callback() {

                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                loadingDialog.hide();
                                resultDialog.dismiss();
                                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        try {
                            // Reads the whole response body and takes its integer errcode; only
                            // errcode 0 shows the follow-up toast.
                            JSONObject rootObject = new JSONObject(response.body().string());
                            final int errCode = rootObject.getInt("errcode");
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    loadingDialog.hide();
                                    resultDialog.dismiss();
                                    if (errCode == 0) {
                                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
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
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * With a granted reward, shows RewardDialog with the SGIN_COINS amount. Otherwise it posts the
     * wx_login_error toast, which also covers a video closed before it completed.
     */
    void onRewardVideoClose() {
        Log.e("CpsDataReport", "onRewardVideoClose");
        if (rewardGranted) {
            String coin = PrefsUtil.load(context, "SGIN_COINS", "0");
            int coins = Integer.valueOf(coin);
            RewardDialog dialog = new RewardDialog(getActivity(), R.style.reward_dialog, coins, true);
            dialog.setClickCallback(null);
            dialog.show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.wx_login_error, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Creates the adNative used for both the banner and the TT reward video and starts the first
     * reward video load.
     */
    private void initTtAd() {
        adNative = TTAdSdk.getAdManager().createAdNative(getContext());
        TTAdSdk.getAdManager().requestPermissionIfNecessary(getContext());
        loadTtRewardVideo();
    }

    void loadTtRewardVideo() {
        // Cleared before the request so a previous ad is not reused while the new one loads.
        ttRewardLoaded = false;
        AdSlot adSlot = new AdSlot.Builder().setCodeId("")//广告位id
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("") //奖励的名称
                .setRewardAmount(10)  //奖励的数量
                .setUserID("user123")//用户id
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediaExtra("media_extra") //用户透传的信息
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                ttRewardLoaded = false;
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ttRewardLoaded = true;
                ttRewardAd = ad;
                ttRewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        AnalyticsEvents.logEvent(context, AnalyticsEvents.signAdImp);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AnalyticsEvents.logEvent(context, AnalyticsEvents.signAdClick);
                    }

                    // Each close starts the next load. If grantSignCoins is still waiting on the
                    // server, closed is set so its final post handles the close; otherwise the
                    // close is handled now, while rewardGranted may still be false.
                    @Override
                    public void onAdClose() {
                        Log.e("CpsDataReport", "rewardVideoAd close");
                        loadTtRewardVideo();
                        if (granting) {
                            closed = true;
                        } else {
                            onRewardVideoClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // Completion, not onRewardVerify, triggers the server grant;
                        // onRewardVerify only logs its arguments.
                        grantSignCoins();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.e("CpsDataReport", "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                    }

                    @Override
                    public void onVideoError() {

                    }
                    @Override
                    public void onSkippedVideo() {

                    }
                });
                ttRewardAd.setDownloadListener(new TTAppDownloadListener() {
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
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }


        });
    }

    /**
     * Shows the current ad, if any, and at once starts loading the next one, which clears
     * ttRewardLoaded so a later tap waits for the fresh ad.
     */
    void showTtRewardVideo() {
        if (ttRewardAd != null) {
            ttRewardAd.showRewardVideoAd(getActivity());
        }

        loadTtRewardVideo();
    }

    void initGdtRewardVideo() {
        createGdtRewardVideo();
    }

    /**
     * Builds the GDT reward video and starts its first load. Completion calls grantSignCoins, and
     * onADClose only reloads: it neither sets closed nor calls onRewardVideoClose.
     */
    void createGdtRewardVideo() {
        gdtRewardAd = new RewardVideoAD(getActivity(), "", new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Log.e("CpsDataReport", "");
                gdtRewardLoaded = true;
            }

            @Override
            public void onVideoCached() {
                Log.e("CpsDataReport", "GDT Reward onVideoCached");
            }

            @Override
            public void onADShow() {
                AnalyticsEvents.logEvent(context, AnalyticsEvents.signAdImp);
                Log.e("CpsDataReport", "");
            }

            @Override
            public void onADExpose() {
                Log.e("CpsDataReport", "GDT Reward onADClosed");
            }

            @Override
            public void onReward() {
                Log.e("CpsDataReport", "GDT Reward onADClosed");
            }

            @Override
            public void onADClick() {
                AnalyticsEvents.logEvent(context, AnalyticsEvents.signAdClick);
                Log.e("CpsDataReport", "GDT Reward onADClick");
            }

            @Override
            public void onVideoComplete() {
                Log.e("CpsDataReport", "GDT Reward onVideoComplete");
                grantSignCoins();
            }

            @Override
            public void onADClose() {
                Log.e("CpsDataReport", "GDT Reward onADClose");
                loadGdtRewardVideo();
            }

            @Override
            public void onError(AdError adError) {
                Log.e("CpsDataReport", "GDT Reward onError");
                gdtRewardLoaded = false;
            }
        });
        loadGdtRewardVideo();
    }

    void loadGdtRewardVideo() {
        gdtRewardLoaded = false;
        // The null check covers calls made before createGdtRewardVideo has assigned the instance.
        if (gdtRewardAd != null) {
            gdtRewardAd.loadAD();
        }
    }

    void showGdtRewardVideo() {
        Log.e("CpsDataReport", "123" + Build.VERSION.SDK_INT);
        // Does not show the ad on API 26 or 27 (O and O_MR1), so on those versions a tap on the
        // GDT path plays nothing.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            gdtRewardAd.showAD();
        }
    }

    /**
     * Clears the container, then requests one express banner of the given size. The first returned
     * ad gets a 30 second slide interval, its listener is bound before render() is called, and an
     * empty or null list is ignored.
     */
    private void loadBannerAd(String adId, int imgAcceptedWidth, int imgAcceptedHeight) {
        // 创建广告请求参数AdSlot
        bannerContainer.removeAllViews();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(imgAcceptedWidth, imgAcceptedHeight)
                .build();
        // 请求banner广告，回调结果在listener中
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                bannerAd = ads.get(0);
                bannerAd.setSlideIntervalTime(30 * 1000);
                bindBannerAd(bannerAd);
                bannerAd.render();
            }
        });
    }

    /**
     * The rendered view replaces everything in bannerContainer on success; render failures leave
     * the container as it is.
     */
    private void bindBannerAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdShow(View view, int type) {
                AnalyticsEvents.logEvent(context, AnalyticsEvents.setBannerImp);
            }

            @Override
            public void onAdClicked(View view, int type) {
                AnalyticsEvents.logEvent(context, AnalyticsEvents.setBannerClick);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
    }

    /**
     * Does nothing once AppFlags.userInfoLoaded is set. Otherwise it logs in, closes that response
     * unread, requests user info for the session user id and then redraws the views on the main
     * thread; failures of either call are ignored.
     */
    private void syncUserInfo() {
        if (AppFlags.userInfoLoaded) {
            return;
        }
        AppServerApi.getInstance().login(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                response.close();
                AppServerApi.getInstance().getUserInfo(
                        UserSession.getUserId(),
                        new Callback() {
                            @Override
                            public void onFailure(@NotNull Call call, @NotNull IOException e) {

                            }

                            @Override
                            public void onResponse(@NotNull Call call, @NotNull Response response) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        refreshUserViews();
                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    /**
     * Re-reads the balance, cash, name, avatar and invite code from UserSession into the views. It
     * also updates the goldCoin and inviteCode fields, so later clipboard copies use the new code.
     */
    private void refreshUserViews() {
        goldCoin = UserSession.getGoldCoin();
        String goldcoin = String.valueOf(goldCoin);
        if (!TextUtils.isEmpty(goldcoin)) {
            coinText.setText(goldcoin);
        }

        String money = String.valueOf(UserSession.getMoney());
        if (!TextUtils.isEmpty(money)) {
            cashText.setText(money);
        }

        String userName = UserSession.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        }

        String profileIcon = UserSession.getProfileIcon();
        if (!TextUtils.isEmpty(profileIcon)) {
            Glide.with(context).load(profileIcon).into(headImage);
        }

        inviteCode = UserSession.getInviteCode();
        if (!TextUtils.isEmpty(inviteCode)) {
            userCodeText.setText(inviteCode);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, the cached session values are drawn at once, and syncUserInfo
        // redraws them again when its callbacks finish.
        if (!hidden) {
            syncUserInfo();
            refreshUserViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
