/*
 * Runs the cash withdrawal screen: it reads the static UserSession and AppConfig state, labels
 * eight amount buttons from the config cash list and keeps one amount selected. A tap on an amount
 * updates the selection, the gold-target hint and the amount text. The withdraw button runs local
 * checks, then posts a Base64-wrapped JSON request with OkHttp. Network callbacks run off the main
 * thread and switch to it with runOnUiThread. A successful withdrawal triggers a user-info refresh
 * that rewrites UserSession before the success dialog and balances appear. The loading dialog
 * created at submit time is reused by the relogin and refresh paths, and a reward video ad is
 * requested once the views are set up.
 */
package com.zaldanix.flynife;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppInfo;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.view.ResultDialog;
import com.zaldanix.flynife.common.view.loading.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdraw screen. It offers eight fixed amounts taken from the AppConfig cash list and shows the
 * gold and cash balance. It posts a withdrawal, then refreshes the user session from the server.
 * It also preloads a reward video ad.
 */
public class WithdrawActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The eight amount views map in order to indices 0 to 7 of AppConfig.getCashList(), both when
     * onCreate labels them and when onClick reads the amount back.
     */
    private TextView firstAmountText;
    private TextView secondAmountText;
    private TextView thirdAmountText;
    private TextView fourthAmountText;
    private TextView fifthAmountText;
    private TextView sixthAmountText;
    private TextView seventhAmountText;
    private TextView eighthAmountText;
    private TextView withdrawButton;

    /**
     * Holds whichever amount view currently has the selected background, so the next tap can reset
     * that view before it highlights the new one.
     */
    private TextView selectedAmountView;
    private LinearLayout coinTargetLayout;
    private TextView withdrawNumText;
    private TextView balanceText;
    private TextView goldText;
    private TextView coinHintText;

    /**
     * Created in submitWithdraw and reused by the relogin dialog and by the success path in
     * fetchUserInfo, so those paths depend on a withdrawal having been submitted first.
     */
    private LoadingDialog loadingDialog;

    /**
     * Amount in yuan last picked in onClick. It is the key into the price map and the cash flow,
     * and the money value sent to the server. It stays 0 until an amount is tapped.
     */
    private double selectedAmount = 0;
    private float selectedWeight = 0f;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value of -1 in either static state sends the user to the splash activity. The return
        // comes before any view or AppConfig list is touched.
        if (UserSession.loginState == -1 || AppConfig.preferenceState == -1) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        // Runs before setContentView so the layout is inflated with the rewritten density.
        adjustDensity(this, getApplication());

        setContentView(R.layout.activity_withdraw);
        context = this;

        firstAmountText = findViewById(R.id.first_select_balance);
        secondAmountText = findViewById(R.id.second_select_balance);
        thirdAmountText = findViewById(R.id.third_select_balance);
        fourthAmountText = findViewById(R.id.forth_select_balance);
        fifthAmountText = findViewById(R.id.fifth_select_balance);
        sixthAmountText = findViewById(R.id.sixth_select_balance);
        seventhAmountText = findViewById(R.id.seventh_select_balance);
        eighthAmountText = findViewById(R.id.eighth_select_balance);
        coinHintText = findViewById(R.id.check_money_coin_text);
        coinTargetLayout = findViewById(R.id.check_money_coin_tar);
        balanceText = findViewById(R.id.balance_num);
        goldText = findViewById(R.id.gold_num);

        goldText.setText(String.valueOf(UserSession.getGoldCoin()));

        // Gold is converted to yuan by dividing by AppConfig.getCoinToMoney(). For example,
        // 25000 gold with a divisor of 10000 gives 2.5, shown next to the cash money.
        double coinTransfer = (double) UserSession.getGoldCoin() / AppConfig.getCoinToMoney();

        // Shows the approximate gold value and the cash money side by side rather than as a single
        // sum.
        balanceText.setText("约 " + coinTransfer + " + " + UserSession.getMoney() + "元");
        withdrawButton = findViewById(R.id.withdraw_btn);
        withdrawNumText = findViewById(R.id.withdraw_num);

        firstAmountText.setOnClickListener(this);
        secondAmountText.setOnClickListener(this);
        thirdAmountText.setOnClickListener(this);
        fourthAmountText.setOnClickListener(this);
        fifthAmountText.setOnClickListener(this);
        sixthAmountText.setOnClickListener(this);
        seventhAmountText.setOnClickListener(this);
        eighthAmountText.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);

        // Needs at least eight cash list amounts; fewer makes get() throw here.
        firstAmountText.setText(AppConfig.getCashList().get(0) + "元");
        secondAmountText.setText(AppConfig.getCashList().get(1) + "元");
        thirdAmountText.setText(AppConfig.getCashList().get(2) + "元");
        fourthAmountText.setText(AppConfig.getCashList().get(3) + "元");
        fifthAmountText.setText(AppConfig.getCashList().get(4) + "元");
        sixthAmountText.setText(AppConfig.getCashList().get(5) + "元");
        seventhAmountText.setText(AppConfig.getCashList().get(6) + "元");
        eighthAmountText.setText(AppConfig.getCashList().get(7) + "元");
        // Gives onClick a view to reset on the first tap; selectedAmount itself is still 0 at this
        // point.
        selectedAmountView = fifthAmountText;
        initAdSdk();
    }

    /**
     * Rewrites the density so the screen width always comes out as 360 dp. For a 1080 px wide
     * screen, density becomes 1080 / 360 = 3.0 and densityDpi becomes 3.0 × 160 = 480.
     * scaledDensity gets the same value, so the user's font scale is not applied to sp sizes.
     */
    private static void adjustDensity(Activity activity, Application application) {
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        int designWidthDp = 360;
        float targetDensity = displayMetrics.widthPixels / (float) designWidthDp;
        int targetDensityDpi = (int)(targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        displayMetrics.scaledDensity = targetDensity;
        displayMetrics.density = targetDensity;
        displayMetrics.densityDpi = targetDensityDpi;
        // The activity's Resources hold their own DisplayMetrics, so the same three values are
        // written there as well.
        displayMetrics = activity.getResources().getDisplayMetrics();
        displayMetrics.scaledDensity = targetDensity;
        displayMetrics.density = targetDensity;
        displayMetrics.densityDpi = targetDensityDpi;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.first_select_balance:
                selectedAmount = AppConfig.getCashList().get(0);
                selectedAmountView.setBackgroundResource(R.drawable.withdraw_select_background);
                // Update current button
                selectedAmountView = firstAmountText;
                firstAmountText.setBackgroundResource(R.drawable.withdraw_selected_background);
                break;
            case R.id.second_select_balance:
                selectedAmount = AppConfig.getCashList().get(1);
                selectedAmountView.setBackgroundResource(R.drawable.withdraw_select_background);
                selectedAmountView = secondAmountText;
                secondAmountText.setBackgroundResource(R.drawable.withdraw_selected_background);
                break;
            case R.id.third_select_balance:
                selectedAmount = AppConfig.getCashList().get(2);
                selectedAmountView.setBackgroundResource(R.drawable.withdraw_select_background);
                selectedAmountView = thirdAmountText;
                thirdAmountText.setBackgroundResource(R.drawable.withdraw_selected_background);
                break;
            case R.id.forth_select_balance:
                selectedAmount = AppConfig.getCashList().get(3);
                selectedAmountView.setBackgroundResource(R.drawable.withdraw_select_background);
                selectedAmountView = fourthAmountText;
                fourthAmountText.setBackgroundResource(R.drawable.withdraw_selected_background);
                break;
            case R.id.fifth_select_balance:
                selectedAmount = AppConfig.getCashList().get(4);
                selectedAmountView.setBackgroundResource(R.drawable.withdraw_select_background);
                selectedAmountView = fifthAmountText;
                fifthAmountText.setBackgroundResource(R.drawable.withdraw_selected_background);
                break;
            case R.id.sixth_select_balance:
                selectedAmount = AppConfig.getCashList().get(5);
                selectedAmountView.setBackgroundResource(R.drawable.withdraw_select_background);
                selectedAmountView = sixthAmountText;
                sixthAmountText.setBackgroundResource(R.drawable.withdraw_selected_background);
                break;
            case R.id.seventh_select_balance:
                selectedAmount = AppConfig.getCashList().get(6);
                selectedAmountView.setBackgroundResource(R.drawable.withdraw_select_background);
                selectedAmountView = seventhAmountText;
                seventhAmountText.setBackgroundResource(R.drawable.withdraw_selected_background);
                break;
            case R.id.eighth_select_balance:
                selectedAmount = AppConfig.getCashList().get(7);
                selectedAmountView.setBackgroundResource(R.drawable.withdraw_select_background);
                selectedAmountView = eighthAmountText;
                eighthAmountText.setBackgroundResource(R.drawable.withdraw_selected_background);
                break;
            case R.id.withdraw_btn:
                submitWithdraw();
                break;
            default:
                break;
        }

        // Same conversion as in onCreate: gold divided by the coin-to-money divisor.
        double balance = (double) UserSession.getGoldCoin() / AppConfig.getCoinToMoney();

        int price;
        // An amount with no price map entry shows a gold target of 0 in the hint.
        if (AppConfig.getPriceMap().get(selectedAmount) == null) {
            price = 0;
        } else {
            price = AppConfig.getPriceMap().get(selectedAmount);
        }

        // The hint appears only when gold value plus cash covers the selection. For example, 25000
        // gold at a divisor of 10000 gives 2.5, and adding 0.5 cash covers a 3.0 selection, so the
        // price map's gold target is shown.
        if ((balance + UserSession.getMoney()) >= selectedAmount) {
            coinHintText.setText("（金币数达到 " + price + " 即可提现）");
            coinHintText.setVisibility(View.VISIBLE);
        } else {
            coinHintText.setVisibility(View.INVISIBLE);
        }

        // Before any amount is tapped this shows 0.0元, because selectedAmount starts at 0.
        withdrawNumText.setText(selectedAmount + "元");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from other screens.
        AnalyticsEvents.logEvent(this, "withdraw_page_open");
    }

    /**
     * The checks run in order: config version, total balance, cash flow history, then gold target.
     * The first one that fails shows a dialog and returns with no request sent. Only after all of
     * them pass is the button disabled and the request posted.
     */
    private void submitWithdraw() {
        // A config version of "0" stops the withdrawal with a generic error before the balance is
        // looked at.
        if (AppConfig.getConfigVer().equals("0")) {
            showMessageDialog("出现了未知异常，请稍后再试");
            return;
        }

        double balance = (double) UserSession.getGoldCoin() / AppConfig.getCoinToMoney();
        if ((balance + UserSession.getMoney()) < selectedAmount) {
            showMessageDialog("金额不满足提现要求");
            return;
        }

        // The cash flow holds amounts already withdrawn, as rebuilt by fetchUserInfo. A repeated
        // amount of 1.0 or less gets the new-user message, and a larger repeat gets the generic
        // failure text.
        if (UserSession.getCashFlow().contains(selectedAmount)) {
            if (selectedAmount <= 1.0) {
                showMessageDialog("该项新人专享已提现过");
            } else {
                showMessageDialog("提现失败，请稍后再试");
            }
            return;
        }

        int price;
        // A missing price becomes Integer.MAX_VALUE, so the gold check below rejects any gold
        // count under that value. That same value picks the no-amount notice, which covers the
        // untouched amount 0 when it has no map entry.
        if (AppConfig.getPriceMap().get(selectedAmount) == null) {
            price = Integer.MAX_VALUE;
        } else {
            price = AppConfig.getPriceMap().get(selectedAmount);
        }
        if (UserSession.getGoldCoin() < price) {
            String noticeText = "未选择金额";
            if (price != Integer.MAX_VALUE) {
                noticeText = "金币达到" + price + "才能提现";
            }
            showMessageDialog(noticeText);
            return;
        }

        // Disabled so a second tap cannot send another request while this one runs; each callback
        // path enables it again.
        withdrawButton.setEnabled(false);

        // Show loading dialog.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setIcon(R.drawable.ad_loading);
        loadingDialog.setMessage("提现操作中...");
        // Not cancelable, so the user cannot leave the screen mid-request this way.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The fields go into jsonTextObj, whose string form is Base64-encoded without line breaks
        // and sent as the single text field of jsonObj.
        JSONObject jsonTextObj = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonTextObj.put("user_id", UserSession.getUserId());
            jsonTextObj.put("user_name", UserSession.getUserName());
            jsonTextObj.put("cash_type", 1);
            jsonTextObj.put("cash_channel", 1);
            jsonTextObj.put("status", UserSession.getStatus());
            jsonTextObj.put("open_id", UserSession.getOpenId());
            jsonTextObj.put("config_ver", AppConfig.getConfigVer());
            jsonTextObj.put("money", selectedAmount);
            jsonTextObj.put("desc", "金币提现");
            jsonTextObj.put("ip_info", "");
            // The common block is built again on each submit, so its guid and time change per
            // request.
            jsonTextObj.put("common", buildCommonParams());
            // The top level sends app_id as an int, while buildCommonParams puts the same digits
            // in as a string.
            jsonTextObj.put("app_id", Integer.parseInt("10088"));

            // getBytes() uses the platform default charset, which is UTF-8 on Android, so the
            // Chinese desc text is sent as UTF-8.
            byte[] data = jsonTextObj.toString().getBytes();
            String base64Str = Base64.encodeToString(data, Base64.NO_WRAP);
            jsonObj.put("text", base64Str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, String.valueOf(jsonObj));
        Request request = new Request.Builder()
                .url(AppConfig.serverUrl + "/api/v1/getCash")
                .post(body)
                .build();

        // OkHttp calls these methods on a background thread, so every view or dialog change is
        // posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                AnalyticsEvents.logEvent(WithdrawActivity.this, "withdraw_fail");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        withdrawButton.setEnabled(true);
                        showWithdrawFailure("");
                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {

                    // Enabled first, before the body is parsed, so every answer path leaves the
                    // button usable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            withdrawButton.setEnabled(true);
                        }
                    });

                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // getInt throws JSONException when errcode is absent, which sends the flow to
                    // the catch below.
                    int errCode = jsonObject.getInt("errcode");
                    if (errCode == 0) {
                        AnalyticsEvents.logEvent(WithdrawActivity.this, "withdraw_suc");
                        // The event name has the amount appended, so a 0.3 withdrawal logs
                        // withdraw_num_suc0.3.
                        AnalyticsEvents.logEvent(WithdrawActivity.this, "withdraw_num_suc" + selectedAmount);
                        // On success the loading dialog stays up until fetchUserInfo has its answer
                        // and shows the success dialog.
                        fetchUserInfo(UserSession.getUserId());
                    } else if (errCode == 10005) {
                        // Code 10005 opens the relogin dialog instead of a failure dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showReloginDialog();
                                loadingDialog.hide();
                            }
                        });
                        AnalyticsEvents.logEvent(WithdrawActivity.this, "withdraw_fail");
                    } else {
                        // Copied into a final local so the UI runnable can capture it.
                        final int errorCode = jsonObject.getInt("errcode");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = "提现失败";
                                // Only 10023, 10024 and 10025 get their own text; any other code
                                // keeps the generic failure text.
                                switch (errorCode) {
                                    case 10023: {
                                        message = "已达到今日提现总额";
                                        break;
                                    }
                                    case 10024: {
                                        message = "微信未实名认证";
                                        break;
                                    }
                                    case 10025: {
                                        message = "已达到今日提现次数限制";
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                loadingDialog.hide();
                                showWithdrawFailure(message);
                            }
                        });
                        AnalyticsEvents.logEvent(WithdrawActivity.this, "withdraw_fail");
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    // A reply that cannot be read fails the same way as no reply.
                    onFailure(call, new IOException(exception));
                }
            }
        });
    }

    /**
     * Shown when the server answers 10005. Confirming reuses the withdraw loading dialog and calls
     * AppServerApi login. Both outcomes hide the loading dialog and dismiss this dialog on the UI
     * thread. A toast appears only on success (errcode 0) or on failure; any other errcode closes
     * the dialog without a message.
     */
    private void showReloginDialog() {
        final ResultDialog dialog = new ResultDialog(context, R.style.reward_dialog, "重新登录", "取消", R.drawable.result_fail, "登录状态已失效");
        dialog.setListener(new ResultDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Relogin
                loadingDialog.setMessage("登录中");
                loadingDialog.show();
                AppServerApi.getInstance().login(new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.hide();
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            final int errcode = jsonObject.getInt("errcode");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.hide();
                                    dialog.dismiss();
                                    if (errcode == 0) {
                                        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A login reply that cannot be read is handled like a network failure,
                            // so it shows the failure toast.
                            onFailure(call, new IOException(e));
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
     * The confirm listener sets result code 1 and closes the screen. Cancel only dismisses the
     * dialog and leaves the user on this screen.
     */
    private void showMessageDialog(String message) {
        final ResultDialog dialog = new ResultDialog(context, R.style.reward_dialog, "去赚更多", "确定", R.drawable.result_fail, message, "玩游戏看视频，就能得金币");
        dialog.setListener(new ResultDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                setResult(1);
                finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A null or empty message falls back to the default failure text; any other text, such as the
     * limit messages for 10023 to 10025, is shown as given.
     */
    private void showWithdrawFailure(String message) {
        String displayMsg = "提现失败";
        if (message != null && !message.equals("")) {
            displayMsg = message;
        }
        final ResultDialog dialog = new ResultDialog(context, R.style.reward_dialog, "去赚更多", "确定", R.drawable.result_fail, displayMsg, "玩游戏看视频，就能得金币");
        dialog.setListener(new ResultDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                setResult(1);
                finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Reloads the user from the server after a successful withdrawal and overwrites the session
     * fields. It then shows the success dialog and updates the balance views. The session is
     * updated only when errcode is 0; the withdrawal has gone through, so the success dialog shows
     * whatever the answer, with the session's last values.
     */
    private void fetchUserInfo(final int userId) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonTextObj = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonTextObj.put("user_id", userId);
            jsonTextObj.put("common", buildCommonParams());

            byte[] data = jsonTextObj.toString().getBytes();
            String base64Str = Base64.encodeToString(data, Base64.NO_WRAP);
            jsonObj.put("text", base64Str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, String.valueOf(jsonObj));
        Request request = new Request.Builder()
                .url(AppConfig.serverUrl + "/api/v1/getUserInfo")
                .post(body)
                .build();

        // Shared by the failure path and the response path, so the success dialog appears either
        // way. It reads UserSession when it runs, so the views show refreshed values only if the
        // response path updated the session first.
        final Runnable showSuccess = new Runnable() {
            @Override
            public void run() {
                final ResultDialog dialog = new ResultDialog(context, R.style.reward_dialog, "去赚更多", "确定", R.drawable.result_succ, "提现成功！", "玩游戏看视频，就能得金币");
                dialog.setListener(new ResultDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        setResult(1);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                loadingDialog.hide();
                dialog.show();
                // Display last balance.
                goldText.setText(String.valueOf(UserSession.getGoldCoin()));
                double coinTransfer = (double) UserSession.getGoldCoin() / AppConfig.getCoinToMoney();
                balanceText.setText("约 " + coinTransfer + " + " + UserSession.getMoney() + "元");
            }
        };

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A failed refresh still reports success, because the withdrawal itself went
                // through; the balances shown are the values from before the refresh.
                runOnUiThread(showSuccess);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int errCode = jsonObject.getInt("errcode");
                    if (errCode == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // Fields are set one at a time, so a JSONException on a later key leaves
                        // the earlier fields updated and the rest unchanged.
                        UserSession.setUserId(userId);
                        UserSession.setOpenId(jsonData.getString("open_id"));
                        UserSession.setUnionId(jsonData.getString("union_id"));
                        UserSession.setUserName(jsonData.getString("user_name"));
                        UserSession.setProfileIcon(jsonData.getString("profile_icon"));
                        UserSession.setGoldCoin(jsonData.getInt("gold_coin"));
                        UserSession.setInviteCode(jsonData.getString("invite_code"));
                        // Ratio is reset to 0 rather than read from the response.
                        UserSession.setRatio(0f);
                        UserSession.setMoney(jsonData.getDouble("money"));
                        UserSession.setStatus(jsonData.getInt("status"));
                        UserSession.setUserSex(jsonData.getInt("user_sex"));

                        // Rebuilding the cash flow here lets submitWithdraw refuse the same amount
                        // on a later try, provided the server lists it.
                        JSONArray cashFlowArray = jsonData.getJSONArray("cash_flow");
                        ArrayList<Double> cashFlow = new ArrayList<Double>();
                        for (int i = 0; i < cashFlowArray.length(); i++) {
                            cashFlow.add(cashFlowArray.getDouble(i));
                        }
                        UserSession.setCashFlow(cashFlow);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch, so a reply that fails to parse still reaches the success
                // dialog.
                runOnUiThread(showSuccess);
            }
        });
    }

    /**
     * Builds the device, app and session fields that both request bodies embed under the common
     * key. A failed put is only logged, and the object is returned as far as it was filled.
     */
    private JSONObject buildCommonParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            // generateUuid is called on every build, so each request carries its own guid value.
            jsonObject.put("guid", AppInfo.generateUuid());
            jsonObject.put("open_id", UserSession.getOpenId());
            jsonObject.put("union_id", AppInfo.getUnionId());
            jsonObject.put("uuid", AppInfo.androidId);
            // Seconds, by integer division of milliseconds; for example, 12345678 ms becomes
            // 12345.
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            jsonObject.put("token", AppInfo.getSignKey());
            jsonObject.put("app_id", "10088");
            jsonObject.put("pkg_name", AppInfo.packageName);
            jsonObject.put("app_name", AppInfo.appName);
            jsonObject.put("app_version", AppInfo.versionName);
            jsonObject.put("lang", AppInfo.language);
            jsonObject.put("osversion", AppInfo.sdkVersion);
            jsonObject.put("brand", AppInfo.brand);
            jsonObject.put("model", AppInfo.model);
            jsonObject.put("version", AppInfo.sessionKey);
            jsonObject.put("channel", AppInfo.channel);

            jsonObject.put("user_id", UserSession.getUserId());
            jsonObject.put("platform", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Closes the screen without setting a result.
     */
    public void back(View view) {
        finish();
    }

    /**
     * AD
     */
    private TTAdNative adNative;
    /**
     * Assigned by the load callback and stays null until an ad has loaded.
     */
    TTRewardVideoAd rewardVideoAd;

    private String tag = "WithdrawActivity";

    boolean rewardVideoShowing = false;

    /**
     * True only between a successful load and the next error or the next call to loadRewardVideo.
     */
    boolean rewardVideoLoaded = false;

    /**
     * Requests a reward video for the ad slot. adNative must already exist, which initAdSdk
     * ensures by creating it before the first call. The callbacks store the ad, set the loaded
     * flag, log and record analytics; loading does not display the ad.
     */
    void loadRewardVideo() {
        AnalyticsEvents.logEvent(context, AnalyticsEvents.gameAwardVideoLoadTt);
        rewardVideoLoaded = false;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_AD_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(10)   //奖励的数量
                .setUserID("user123")//用户id
                .setOrientation(TTAdConstant.VERTICAL) //设置期望视频播放的方向
                .setMediaExtra("media_extra") //用户透传的信息
                .build();

        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(tag, "TT Reward:" + message);
                rewardVideoLoaded = false;
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(tag, "TT rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                rewardVideoLoaded = true;

                Log.e(tag, "TT rewardVideoAd loaded");
                // The parameter shadows the field, so the qualified name is needed to store the ad
                // on the activity.
                WithdrawActivity.this.rewardVideoAd = rewardVideoAd;
                WithdrawActivity.this.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.e(tag, "TT rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e(tag, "TT rewardVideoAd bar click");
                        AnalyticsEvents.logEvent(context, AnalyticsEvents.gameAwardVideoClick);
                    }

                    @Override
                    public void onAdClose() {
                        Log.e(tag, "TT rewardVideoAd close");
                        // Close and skip events are forwarded to onRewardAdClosed and
                        // onVideoSkipped, so any handling for them belongs in those methods.
                        onRewardAdClosed();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.e(tag, "TT rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.e(tag, "TT verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        onVideoSkipped();
                    }
                });
                WithdrawActivity.this.rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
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
     * Called last in onCreate. It creates the native ad loader, asks the SDK to request its
     * permissions if needed, and then starts the first load.
     */
    private void initAdSdk() {
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
        loadRewardVideo();
    }

    void onRewardAdClosed() {
    }

    void onVideoSkipped() {
    }
}
