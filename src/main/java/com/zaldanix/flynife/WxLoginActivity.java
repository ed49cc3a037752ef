/*
 * Runs the login screen. If a stored OPEN_ID and USER_ID are both present, it logs in directly.
 * Otherwise it shows the WeChat authorization button. The direct path shows a loading dialog and
 * calls requestLogin, which posts a Base64-wrapped JSON body to /api/v1/login. A zero errcode
 * passes the returned user_id to fetchUserInfo, which posts to /api/v1/getUserInfo and copies the
 * fields into UserSession. It then asks AppServerApi for preferences and opens MainActivity
 * however that call ends. Request failures, nonzero errcodes and JSON errors lead to
 * showLoginFailDialog, whose buttons either retry from requestLogin or close the screen.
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
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppInfo;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.view.ResultDialog;
import com.zaldanix.flynife.common.view.loading.LoadingDialog;
import com.zaldanix.flynife.prefs.PrefsUtil;
import com.zaldanix.flynife.setting.PolicyActivity;
import com.zaldanix.flynife.setting.UserAgreementActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

public class WxLoginActivity extends AppCompatActivity {
    private IWXAPI wxApi;
    /**
     * Used both to create the IWXAPI and to register the app with it.
     */
    private String appId;
    /**
     * The activity itself, used as the context for ResultDialog.
     */
    private Context context;
    /**
     * Read from OPEN_ID in onCreate; an empty string means no stored login.
     */
    private String openId;
    /**
     * -1 means no stored user. The value also goes into every common block, so a first-time
     * request sends -1.
     */
    private int userId;
    private RelativeLayout loginLayout, loadingLayout;
    /**
     * Created only on the direct-login path in onCreate.
     */
    private LoadingDialog loadingDialog;

    public WxLoginActivity() {
        this.appId = "YOUR_WX_APP_ID";
    }

    @Override
    protected void onCreate(Bundle state) {
        // Rescales display density before setContentView inflates any view, so the layout is
        // measured with the new values.
        adjustDensity(this, this.getApplication());
        super.onCreate(state);
        setContentView(R.layout.activity_wx_login);
        loadingLayout = findViewById(R.id.loading_layout);
        loginLayout = findViewById(R.id.login_layout);
        this.context = this;
        this.openId = PrefsUtil.load(this, "OPEN_ID", "");
        this.userId = PrefsUtil.load(this, "USER_ID", -1);

        TextView userAgreementTv = findViewById(R.id.user_agreement_tv);
        userAgreementTv.setOnClickListener(v -> {
            Intent intent = new Intent(WxLoginActivity.this, UserAgreementActivity.class);
            startActivity(intent);
        });

        TextView privacyTv = findViewById(R.id.privavcy_tv);
        privacyTv.setOnClickListener(v -> {
            Intent intent = new Intent(WxLoginActivity.this, PolicyActivity.class);
            startActivity(intent);
        });

        // Both stored values are needed; if either is missing, the user goes to WeChat
        // authorization. wxApi is created only in that else branch.
        if (!this.openId.equals("") && this.userId != -1) {
            //直接登陆
            loginLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setIcon(R.drawable.ad_loading);
            loadingDialog.setMessage("登录中...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            requestLogin();
        } else {
            //走微信授权登陆
            this.wxApi = WXAPIFactory.createWXAPI(this, this.appId, false);
            this.wxApi.registerApp(this.appId);
            loginLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    //获得焦点log
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // hasFocus is ignored, so the event is logged on every focus change, gained or lost, and
        // can fire several times per visit.
        AnalyticsEvents.logEvent(this, "login_page_open");
    }

    /**
     * Sets density so the screen width equals 420 dp. For example, on a 1080-pixel-wide screen
     * targetDensity is 1080 / 420 ≈ 2.571 and densityDpi is (int)(160 × 2.571) = 411.
     * scaledDensity gets the same value as density, so the user's font scale is not applied on
     * top.
     */
    private static void adjustDensity(Activity activity, Application application) {
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        float targetDensity = displayMetrics.widthPixels / 420.0f;
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        displayMetrics.scaledDensity = targetDensity;
        displayMetrics.density = targetDensity;
        displayMetrics.densityDpi = targetDensityDpi;


        // The activity's resources are rescaled as well, in case they hold their own metrics
        // object.
        displayMetrics = activity.getResources().getDisplayMetrics();
        displayMetrics.scaledDensity = targetDensity;
        displayMetrics.density = targetDensity;
        displayMetrics.densityDpi = targetDensityDpi;
    }

    /**
     * The real payload (open_id, app_id and the common block) is serialized, Base64-encoded and
     * sent as the single field text of the outer JSON object.
     */
    private void requestLogin() {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("open_id", this.openId);
            // parseInt makes app_id a JSON number rather than a string.
            data.put("app_id", Integer.parseInt("10088"));
            data.put("common", buildCommonParams());
            // NO_WRAP keeps the Base64 output on one line, so the JSON string contains no line
            // breaks.
            param.put("text", Base64.encodeToString(data.toString().getBytes(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call builds its own client. The callbacks run on an OkHttp worker thread, not the
        // UI thread, which is why showLoginFailDialog goes through runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, String.valueOf(param));
        Request request = new Request.Builder()
                .url(AppConfig.serverUrl + "/api/v1/login")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                showLoginFailDialog();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    int errorCode = result.getInt("errcode");
                    // Only errcode 0 counts as success. The user_id from the response, not the
                    // stored userId, is passed on to fetchUserInfo.
                    if (errorCode == 0) {
                        JSONObject jsonData = result.getJSONObject("data");
                        int userId = jsonData.getInt("user_id");
                        fetchUserInfo(userId);
                    } else {
                        showLoginFailDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoginFailDialog();
                }
            }
        });
    }

    /**
     * Both network chains call this from OkHttp threads, so all dialog work is posted to the UI
     * thread.
     */
    private void showLoginFailDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                loadingDialog.hide();
                String positive = "重新登录";
                String negative = "退出";

                final ResultDialog dialog = new ResultDialog(context, R.style.reward_dialog, positive, negative, R.drawable.result_fail, "登录失败");
                dialog.setListener(new ResultDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Retry shows the same loading dialog again and repeats the whole chain
                        // from requestLogin.
                        loadingDialog.show();
                        dialog.dismiss();
                        requestLogin();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void privacy(View v) {
    }

    public void userProtocol(View v) {
    }

    /**
     * Shows a toast and stops if the WeChat client is not installed. Otherwise it sends an
     * authorization request with the snsapi_userinfo scope.
     */
    public void login(View v) {
        AnalyticsEvents.logEvent(this, "login_click");

        if (!this.wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            this.wxApi.sendReq(req);
        }
    }


    /**
     * Uses the same Base64 envelope as requestLogin, with user_id in place of open_id and app_id.
     */
    private void fetchUserInfo(int userId) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", userId);
            data.put("common", buildCommonParams());
            param.put("text", Base64.encodeToString(data.toString().getBytes(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, String.valueOf(param));
        Request request = new Request.Builder()
                .url(AppConfig.serverUrl + "/api/v1/getUserInfo")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                AnalyticsEvents.logEvent(WxLoginActivity.this, "system_login_fail");
                showLoginFailDialog();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    int errorCode = result.getInt("errcode");
                    if (errorCode == 0) {
                        JSONObject jsonData = result.getJSONObject("data");

                        // Stores the user_id argument rather than any id from the response. Each
                        // getString, getInt or getDouble throws JSONException when its key is
                        // missing. That leads to showLoginFailDialog after the setters before it
                        // have already run.
                        UserSession.setUserId(userId);
                        UserSession.setOpenId(jsonData.getString("open_id"));
                        UserSession.setUnionId(jsonData.getString("union_id"));
                        UserSession.setUserName(jsonData.getString("user_name"));
                        UserSession.setProfileIcon(jsonData.getString("profile_icon"));
                        UserSession.setGoldCoin(jsonData.getInt("gold_coin"));
                        UserSession.setInviteCode(jsonData.getString("invite_code"));
                        // ratio is not read from the response; it is reset to 0 on every login.
                        UserSession.setRatio(0f);
                        UserSession.setMoney(jsonData.getDouble("money"));
                        UserSession.setStatus(jsonData.getInt("status"));
                        UserSession.setUserSex(jsonData.getInt("user_sex"));
                        // is_active counts as active only when it equals 1; any other number means
                        // inactive.
                        UserSession.setActive(jsonData.getInt("is_active") == 1);

                        // Copied element by element into a list of doubles; an empty array gives
                        // an empty list.
                        JSONArray cashFlowArray = jsonData.getJSONArray("cash_flow");
                        ArrayList<Double> cashFlow = new ArrayList<>();
                        for (int i = 0; i < cashFlowArray.length(); i++) {
                            cashFlow.add(cashFlowArray.getDouble(i));
                        }
                        UserSession.setCashFlow(cashFlow);
                        // Reached only after every field above has parsed without error.
                        UserSession.loginState = 1;
                        AnalyticsEvents.logEvent(WxLoginActivity.this, "system_login_success");
                        // MainActivity opens whether the preference request fails or succeeds, and
                        // its response is not inspected here. The callback runs off the UI thread
                        // and uses the application as the Intent's context.
                        AppServerApi.getInstance().getPreference(new Callback[]{new Callback() {
                            @Override
                            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                                startActivity(new Intent(getApplication(), MainActivity.class));
                                finish();
                            }

                            @Override
                            public void onResponse(@NotNull Call call, @NotNull Response response) {
                                startActivity(new Intent(getApplication(), MainActivity.class));
                                finish();
                            }
                        }});
                    } else {
                        showLoginFailDialog();
                        AnalyticsEvents.logEvent(WxLoginActivity.this, "system_login_fail");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoginFailDialog();
                }
            }
        });
    }

    /**
     * Builds the device and session block sent with both requests. time is in Unix seconds; for
     * example, 1700000000123 ms becomes 1700000000. open_id and user_id are the values read in
     * onCreate, not anything returned by the server.
     */
    private JSONObject buildCommonParams() {
        JSONObject common = new JSONObject();
        try {
            common.put("guid", AppInfo.generateUuid());
            common.put("open_id", this.openId);
            common.put("union_id", AppInfo.getUnionId());
            common.put("uuid", AppInfo.androidId);
            common.put("time", System.currentTimeMillis() / 1000);
            common.put("token", AppInfo.getSignKey());
            common.put("app_id", Integer.parseInt("10088"));
            common.put("pkg_name", AppInfo.packageName);
            common.put("app_name", AppInfo.appName);
            common.put("app_version", AppInfo.versionName);
            common.put("lang", AppInfo.language);
            common.put("osversion", AppInfo.sdkVersion);
            common.put("brand", AppInfo.brand);
            common.put("model", AppInfo.model);
            common.put("version", AppInfo.sessionKey);
            common.put("channel", AppInfo.channel);
            common.put("user_id", this.userId);
            common.put("platform", 1);//平台参数
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return common;
    }


    /**
     * Skips login: it logs login_visitor, opens HideWebviewActivity and finishes this screen, so
     * Back does not return to it.
     */
    public void visit(View view) {
        AnalyticsEvents.logEvent(this, "login_visitor");
        Intent intent = new Intent(this, HideWebviewActivity.class);
        startActivity(intent);
        finish();

    }
}
