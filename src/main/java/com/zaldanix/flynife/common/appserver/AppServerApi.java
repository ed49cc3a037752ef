/*
 * Wraps the app's calls to its own HTTP server and turns each reply into return values, saved
 * preferences or static state in UserSession and AppConfig. setProfit, inviteUser, getAppUpdate,
 * sendFeedback and getUserFriends build their body with encodeBody, post it through HttpUtils and
 * read the reply synchronously. login, getUserInfo and getPreference build the same kind of body
 * with buildCommonParams, enqueue an OkHttp call, and report back through OkHttp callbacks. Every
 * request wraps a JSON object with a common block of device and session fields as Base64 inside
 * {"text": ...}. When setProfit or inviteUser get errcode 10005, they start a login and do not
 * wait for it.
 */
package com.zaldanix.flynife.common.appserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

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

import com.zaldanix.flynife.AppFlags;
import com.zaldanix.flynife.http.HttpUtils;
import com.zaldanix.flynife.prefs.PrefsUtil;
import com.zaldanix.flynife.setting.DialogInfo;
import com.zaldanix.flynife.setting.FriendInfo;
import com.dradaza.library.debug.DebugConfig;

/**
 * 服务器API
 */

public class AppServerApi {

    private static final String TAG = "AppServerApi";

    // 单例模式
    private static AppServerApi instance = new AppServerApi();
    private static final Executor executor = Executors.newCachedThreadPool();

    /**
     * Returns the eagerly created singleton; the constructor is private, so no other instance can
     * be made.
     */
    public static AppServerApi getInstance() {
        return instance;
    }

    private AppServerApi() {
    }

    /**
     * Forwards the Context to AppInfo.init; every request body reads AppInfo's fields, so call
     * this before any request.
     */
    public void init(Context context) {
        AppInfo.init(context);
    }

    /**
     * 上报收益记录
     *
     * @param context Context
     * @param info    ProfitInfo
     */
    public int setProfit(Context context, ProfitInfo info) {
        // A null info sends nothing and returns -1.
        if (info != null) {
            // The text starts with a comma because encodeBody appends it right after the common
            // object, inside the outer braces; e.g. source 3, profit 1.5 and profitType 2 give
            // ,"source":3,"profit":1.5,"profit_type":2.
            String text = String.format(Locale.getDefault(), ",\"source\":%s,\"profit\":%s,\"profit_type\":%s",
                    info.source, info.profit + "", info.profitType + "");
            // encodeBody returns null if building the body throws, and the isEmpty check then
            // skips the request and returns -1.
            String json = encodeBody(context, text);

            if (!TextUtils.isEmpty(json)) {
                String url = AppConfig.serverUrl + "/api/v1/setProfit";
                // An empty or null reply falls through to -1.
                String reply = HttpUtils.post(context, url, json);
                if (!TextUtils.isEmpty(reply)) {
                    DebugConfig.log(TAG, "setProfit:" + reply);
                    // Stays -1 unless the reply has an errcode; only 0 and 10005 are returned as
                    // they are, and any other code ends as -1.
                    int errCode = -1;
                    try {
                        JSONObject object = new JSONObject(reply);
                        if (object != null) {
                            errCode = object.optInt("errcode", -1);
                            String errMsg = object.optString("err_msg", "failed");

                            // Logged at error level for every parsed reply, success included.
                            Log.e(TAG, "error code:" + errCode + " error msg:" + errMsg);
                            if (errCode == 0) {
                                return 0;
                            } else if (errCode == 10005) {
                                // 客户端需去重新登录
                                login(new Callback() {
                                    @Override
                                    public void onFailure(@NotNull Call call, @NotNull IOException e) {

                                    }

                                    @Override
                                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                                        // Closes the reply so OkHttp can release its connection;
                                        // the login result itself is not used.
                                        response.close();
                                    }
                                });
                                // Returns at once while the login runs in the background; this
                                // profit record is not resent after the login.
                                return 10005;
                            }
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON is swallowed here and the method returns
                        // -1.
                        e.printStackTrace();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 写入邀请好友码
     *
     * @param context Context
     * @param code    邀请码
     */
    public Boolean inviteUser(Context context, String code) {
        int errCode;
        // JSONObject.quote escapes the code and wraps it in double quotes, so it stays a JSON
        // string inside the body.
        String text = String.format(Locale.getDefault(), ",\"invite_code\":%s", JSONObject.quote(code));
        String json = encodeBody(context, text);
        if (!TextUtils.isEmpty(json)) {
            String url = AppConfig.serverUrl + "/api/v1/invite";
            String reply = HttpUtils.post(context, url, json);
            if (!TextUtils.isEmpty(reply)) {
                try {
                    JSONObject object = new JSONObject(reply);
                    if (object != null) {
                        errCode = object.optInt("errcode", -1);
                        if (errCode == 0) {
                            // Only errcode 0 counts as success; the reply's data is not read.
                            return true;
                        } else if (errCode == 10005) {
                            // 客户端需去重新登录
                            login(new Callback() {
                                @Override
                                public void onFailure(@NotNull Call call, @NotNull IOException e) {

                                }

                                @Override
                                public void onResponse(@NotNull Call call, @NotNull Response response) {
                                    // Closes the login reply so its connection is released.
                                    response.close();
                                }
                            });
                            // On code 10005 a login is started but its result is not awaited, and
                            // the call still reports false.
                            return false;
                        } else {
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON also ends as false.
                    e.printStackTrace();
                }
            }
        }
        // Every path returns true or false, never null, although the return type is the boxed
        // Boolean.
        return false;
    }


    /**
     * 获取apk更新信息
     *
     * @param context Context
     */
    public DialogInfo getAppUpdate(Context context) {
        // The returned object is never null. On any failure its fields keep their DialogInfo
        // defaults.
        DialogInfo info = new DialogInfo();
        // The outer try catches anything thrown while posting, so the caller gets the
        // default-filled info rather than an exception.
        try {

            // Empty text sends only the common block, i.e. {"common":{...}} before encoding.
            String json = encodeBody(context, "");
            if (!TextUtils.isEmpty(json)) {
                String url = AppConfig.serverUrl + "/api/v1/getAppUpdate";
                String reply = HttpUtils.post(context, url, json);
                if (!TextUtils.isEmpty(reply)) {
                    DebugConfig.log(TAG, "switch:" + reply);

                    try {
                        JSONObject object = new JSONObject(reply);
                        if (object != null) {
                            // getJSONObject and getString throw on a missing key; fields set
                            // before the throw keep their values, so info can come back partly
                            // filled.
                            JSONObject dataObj = object.getJSONObject("data");

                            info.isUpdate = dataObj.getString("is_update");
                            info.latestVersion = dataObj.getString("latest_app_version");
                            info.apkUrl = dataObj.getString("latest_app_url");
                            // The download URL is also stored through PrefsUtil under DOWNLOAD_URL
                            // before md5 is read, so it is saved even when md5 is missing.
                            PrefsUtil.save(context, "DOWNLOAD_URL",
                                    dataObj.getString("latest_app_url"));
                            info.md5 = dataObj.getString("md5");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                DebugConfig.log(TAG, "switch: null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 上传用户反馈信息
     *
     * @param context Context
     * @param text    反馈内容
     * @param mobile  联系方式
     */
    public void sendFeedback(Context context, String text, String mobile) {
        int errCode;
        // quote escapes quotes and control characters in the user's text and contact, so both stay
        // valid JSON strings.
        String content = JSONObject.quote(text);
        String phoneNumber = JSONObject.quote(mobile);
        String body = String.format(Locale.getDefault(), ",\"content\":%s,\"contact\":%s", content, phoneNumber);
        String json = encodeBody(context, body);
        String url = AppConfig.serverUrl + "/api/v1/feedback";
        String reply = HttpUtils.post(context, url, json);
        // The outcome is only logged; nothing is returned, so callers cannot tell whether the
        // feedback was accepted.
        if (!TextUtils.isEmpty(reply)) {
            DebugConfig.log(TAG, "switch:" + reply);
            try {
                JSONObject object = new JSONObject(reply);
                if (object != null) {
                    errCode = object.optInt("errcode", -1);
                    String errMsg = object.optString("err_msg", "failed");
                    DebugConfig.log(TAG, "error code:" + errCode + " error msg:" + errMsg);

                    if (errCode == 0) {
                        // Success needs data with an integer status, otherwise the lookup throws
                        // and is caught below.
                        JSONObject dataObj = object.getJSONObject("data");

                        if (body != null) {
                            int status = dataObj.getInt("status");

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugConfig.log(TAG, "switch: null");
        }
    }

    /**
     * 好友邀请信息
     *
     * @param context Context
     */
    public List<FriendInfo> getUserFriends(Context context) {
        // Returns an empty list, never null, when the request fails, the reply cannot be read or
        // errcode is non-zero.
        List<FriendInfo> infoList = new ArrayList<>();
        String json = encodeBody(context, "");
        String url = AppConfig.serverUrl + "/api/v1/getUserFriend";
        String reply = HttpUtils.post(context, url, json);
        if (!TextUtils.isEmpty(reply)) {
            try {
                JSONObject object = new JSONObject(reply);
                int errCode = object.optInt("errcode", -1);
                String errMsg = object.optString("err_msg", "failed");
                if (errCode == 0) {
                    JSONObject dataObj = object.getJSONObject("data");
                    if (dataObj != null) {
                        // threshold_coin and invite_cash are saved through PrefsUtil before the
                        // friend list is read, so they are kept even if the list fails to parse.
                        PrefsUtil.save(context, "THRESHOLD_COIN", dataObj.getString("threshold_coin"));
                        PrefsUtil.save(context, "INVITE_CASH", dataObj.getString("invite_cash"));

                        JSONArray array = dataObj.getJSONArray("friend_list");
                        if (array != null) {
                            FriendInfo info = null;
                            // A missing field in any friend throws and ends the loop; entries
                            // added before it stay in the list, e.g. with three friends and a bad
                            // second one, only the first is returned.
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject friendObj = array.getJSONObject(i);
                                if (friendObj != null) {
                                    info = new FriendInfo();
                                    info.userId = friendObj.getString("user_id");
                                    info.userName = friendObj.getString("user_name");
                                    info.openId = friendObj.getString("open_id");
                                    info.unionId = friendObj.getString("union_id");
                                    info.goldCoin = friendObj.getString("gold_coin");
                                    info.profileIcon = friendObj.getString("profile_icon");
                                    info.status = friendObj.getString("status");
                                    info.cash = friendObj.getString("cash");
                                    info.isCash = friendObj.getString("is_cash");
                                }
                                infoList.add(info);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infoList;
    }


    /**
     * APP登录
     *
     * @param callback 登录结果回调
     */
    public void login(Callback callback) {
        // With no open id no request is sent, and the callback fails at once on the calling thread
        // with a null call and exception.
        if (UserSession.getOpenId().equals("")) {
            callback.onFailure(null, null);
            return;
        }
        String url = AppConfig.serverUrl + "/api/v1/login";

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is {"text": Base64 of the JSON}, the same envelope encodeBody builds, but here
        // the JSON comes from JSONObject and buildCommonParams.
        JSONObject params = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("open_id", UserSession.getOpenId());
            jsonObject.put("app_id", "00000");
            jsonObject.put("common", buildCommonParams());
            // NO_WRAP keeps the Base64 on one line, so it fits in one JSON string value with no
            // escaping.
            String encoded = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
            params.put("text", encoded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call creates its own OkHttpClient; no client is shared between requests.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(JSON, String.valueOf(params));
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = client.newCall(request);
        // enqueue returns at once; both outcomes are passed on to the caller's callback on
        // OkHttp's callback thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The response is handed over unread, so the caller's onResponse must read or
                // close it, as the login callers in this class do.
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * Builds the same common fields as encodeBody's format string, plus version from
     * AppInfo.sessionKey, but takes open_id and user_id from UserSession and sends app_id as the
     * fixed string used by login.
     */
    private JSONObject buildCommonParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("guid", AppInfo.generateUuid());
            params.put("open_id", UserSession.getOpenId());
            params.put("union_id", AppInfo.getUnionId());
            params.put("uuid", AppInfo.androidId);
            // Unix time in whole seconds; e.g. 12345 ms becomes 12.
            params.put("time", System.currentTimeMillis() / 1000);
            params.put("token", AppInfo.getSignKey());
            params.put("app_id", "00000");
            params.put("pkg_name", AppInfo.packageName);
            params.put("app_name", AppInfo.appName);
            params.put("app_version", AppInfo.versionName);
            params.put("lang", AppInfo.language);
            params.put("osversion", AppInfo.sdkVersion);
            params.put("brand", AppInfo.brand);
            params.put("model", AppInfo.model);
            params.put("version", AppInfo.sessionKey);
            params.put("channel", AppInfo.channel);
            params.put("user_id", UserSession.getUserId());
            params.put("platform", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 获取用户信息数据
     *
     * @param userId    用户ID
     * @param callbacks 成功时回调第一个
     */
    public void getUserInfo(int userId, Callback... callbacks) {
        // Without an open id nothing is sent and no callback runs.
        if (UserSession.getOpenId().equals("")) {
            return;
        }
        String url = AppConfig.serverUrl + "/api/v1/getUserInfo";

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject params = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // The requested user id goes next to the common block, which carries the session's
            // current user id.
            jsonObject.put("user_id", userId);
            jsonObject.put("common", buildCommonParams());
            String encoded = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
            params.put("text", encoded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(JSON, String.valueOf(params));
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // Network failures are dropped here; no callback is told.
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {
                    // The body is read here, so callbacks[0] gets a response whose body has
                    // already been consumed and must not read it again.
                    String body = response.body().string();
                    JSONObject object = new JSONObject(body);
                    // getInt throws if errcode is missing; a non-zero code changes nothing and
                    // calls no callback.
                    int errCode = object.getInt("errcode");
                    if (errCode == 0) {
                        JSONObject dataObj = object.getJSONObject("data");

                        // 设置属性参数
                        UserSession.setUserId(userId);
                        // The UserSession fields are set one after another; a missing key throws,
                        // leaving the earlier ones updated, the later ones unchanged and
                        // userInfoLoaded untouched.
                        UserSession.setOpenId(dataObj.getString("open_id"));
                        UserSession.setUnionId(dataObj.getString("union_id"));
                        UserSession.setUserName(dataObj.getString("user_name"));
                        UserSession.setProfileIcon(dataObj.getString("profile_icon"));
                        UserSession.setGoldCoin(dataObj.getInt("gold_coin"));
                        UserSession.setInviteCode(dataObj.getString("invite_code"));
                        // Ratio is reset to 0 on every load rather than read from the reply.
                        UserSession.setRatio(0F);
                        UserSession.setMoney(dataObj.getDouble("money"));
                        UserSession.setStatus(dataObj.getInt("status"));
                        UserSession.setUserSex(dataObj.getInt("user_sex"));
                        UserSession.setActive(dataObj.getInt("is_active") == 1);

                        // cash_flow is copied into a new list, which then replaces UserSession's
                        // list as a whole.
                        JSONArray cashFlowArr = dataObj.getJSONArray("cash_flow");
                        ArrayList<Double> cashFlowList = new ArrayList<>();
                        for (int i = 0; i < cashFlowArr.length(); i++) {
                            Double item = cashFlowArr.getDouble(i);
                            cashFlowList.add(item);
                        }
                        UserSession.setCashFlow(cashFlowList);

                        // Set only after every field parsed, so true means the whole record was
                        // applied.
                        AppFlags.userInfoLoaded = true;
                        // With no callbacks the varargs array is empty, so the length check skips
                        // the call.
                        if (callbacks != null && callbacks.length > 0) {
                            callbacks[0].onResponse(call, response);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取用户设置信息
     *
     * @param callbacks 结果回调，只使用第一个
     */
    public void getPreference(Callback... callbacks) {
        // Only callbacks[0] is used. Its onResponse runs after every setting is stored. Its
        // onFailure runs on a network error, a non-zero errcode or a reply it cannot read, and in
        // the errcode case the exception is null.
        String url = AppConfig.serverUrl + "/api/v1/getPreference";

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject params = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // app_id is sent here as a number, while login sends the same text as a string.
            jsonObject.put("app_id", Integer.parseInt("00000"));
            jsonObject.put("common", buildCommonParams());
            String encoded = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
            params.put("text", encoded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(JSON, String.valueOf(params));
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                if (callbacks != null && callbacks.length > 0) {
                    callbacks[0].onFailure(call, e);
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {
                    String body = response.body().string();
                    JSONObject resp = new JSONObject(body);
                    int errCode = resp.getInt("errcode");
                    if (errCode == 0) {
                        JSONObject dataObj = resp.getJSONObject("data");
                        // These three values are stored before the arrays are read, so they stay
                        // set even if a later key is missing.
                        AppConfig.setInviteApkUrl(dataObj.getString("invite_apk_url"));

                        AppConfig.setCoinToMoney(dataObj.getInt("coin_to_money"));

                        AppConfig.setInviteFriendMoney(dataObj.getInt("invite_friend_money"));
                        // All arrays are fetched before any list is filled, so a missing array
                        // stores nothing further.
                        JSONArray cashArr = dataObj.getJSONArray("cash_list");
                        JSONArray operateUrlArr = dataObj.getJSONArray("operate_url");
                        JSONObject priceObj = dataObj.getJSONObject("check_cash_coin");

                        JSONArray adSortArr = dataObj.getJSONArray("ad_sort");

                        List<Double> cashList = new ArrayList<>();
                        List<String> operateUrlList = new ArrayList<>();
                        List<String> adPlatformList = new ArrayList<>();
                        Map<Double, Integer> priceMap = new HashMap<>();

                        for (int i = 0; i < operateUrlArr.length(); i++) {
                            String item = operateUrlArr.getString(i);
                            operateUrlList.add(item);
                        }
                        for (int i = 0; i < adSortArr.length(); i++) {
                            String item = adSortArr.getString(i);
                            adPlatformList.add(item);
                        }
                        // Each cash amount is also the key into check_cash_coin; e.g. cash_list
                        // ["1.0"] with check_cash_coin {"1.0":100} gives cashList [1.0] and
                        // priceMap {1.0=100}, and the key must match the array text exactly.
                        for (int i = 0; i < cashArr.length(); i++) {
                            String item = cashArr.getString(i);
                            cashList.add(Double.parseDouble(item));
                            priceMap.put(Double.parseDouble(item), priceObj.getInt(item));
                        }
                        // These setters run only after every list has parsed.
                        AppConfig.setOperateUrls(operateUrlList);
                        AppConfig.setCashList(cashList);
                        AppConfig.setPriceMap(priceMap);
                        AppConfig.setAdPlatforms(adPlatformList);
                        AppConfig.preferenceState = 0;
                        // config_ver and open_operate are read last, so if either is missing the
                        // lists and preferenceState are already stored but callbacks[0] still gets
                        // onFailure.
                        AppConfig.setConfigVer(dataObj.getString("config_ver"));
                        AppConfig.setOperateOpen(dataObj.getInt("open_operate") == 1);

                        if (callbacks != null && callbacks.length > 0) {
                            callbacks[0].onResponse(call, response);
                        }
                    } else {
                        if (callbacks != null && callbacks.length > 0) {
                            callbacks[0].onFailure(call, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callbacks != null && callbacks.length > 0) {
                        // The JSONException is wrapped in an IOException to fit Callback's
                        // onFailure signature.
                        callbacks[0].onFailure(call, new IOException(e));
                    }
                }
            }
        });
    }

    /**
     * Formats the common block as text, appends the caller's text right after it inside the outer
     * braces, then wraps it as {"text":"<Base64>"}; text must be empty or start with a comma, e.g.
     * ,"a":1 gives {"common":{...},"a":1}, and any exception gives null.
     */
    private String encodeBody(Context context, String text) {
        try {
            String body = String.format(Locale.getDefault(),
                    "{\"common\":{\"user_id\":%s,\"platform\":1,\"guid\":\"%s\",\"open_id\":\"%s\","
                            + "\"union_id\":\"%s\",\"uuid\":\"%s\",\"time\":%s,\"token\":\"%s\",\"app_id\":%s,"
                            + "\"pkg_name\":\"%s\",\"app_name\":\"%s\",\"app_version\":\"%s\",\"lang\":\"%s\","
                            + "\"osversion\":\"%s\",\"brand\":\"%s\",\"model\":\"%s\",\"channel\":\"%s\"}%s}",
                    AppInfo.getUserIdText(), AppInfo.generateUuid(), AppInfo.getOpenId(),
                    AppInfo.getUnionId(), AppInfo.androidId, (System.currentTimeMillis() / 1000) + "",
                    AppInfo.getSignKey(), AppInfo.getAppId(), AppInfo.packageName,
                    AppInfo.appName, AppInfo.versionName, AppInfo.language, AppInfo.sdkVersion,
                    AppInfo.brand, AppInfo.model, AppInfo.channel, text);

            // NO_WRAP keeps the output on one line, and Base64 characters need no escaping inside
            // the JSON string.
            String encoded = Base64.encodeToString(body.getBytes(), Base64.NO_WRAP);
            return "{\"text\":\"" + encoded + "\"}";
        } catch (Exception e) {
            return null;
        }
    }
}
