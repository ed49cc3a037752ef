/*
 * Lists invited friends in a RecyclerView and lets the user withdraw cash for a friend whose row
 * qualifies. Each row shows the friend's name, coin count, icon and the stored INVITE_CASH amount,
 * and its button state comes from the friend's status and coin count compared with the stored
 * THRESHOLD_COIN. Tapping an enabled button calls withdrawCash, which shows the shared
 * loadingDialog, posts a Base64-wrapped JSON request and hands the reply to the UI thread, where
 * showWithdrawResult or showReloginDialog closes that dialog. The context must be a
 * FriendActivity, because every network callback casts it to reach runOnUiThread.
 */
package com.zaldanix.flynife.setting;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaldanix.flynife.AnalyticsEvents;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppInfo;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.view.ResultDialog;
import com.zaldanix.flynife.common.view.loading.LoadingDialog;
import com.zaldanix.flynife.prefs.PrefsUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Inflates rows and, cast to FriendActivity, runs callback results on the UI thread.
     */
    private Context context;
    /**
     * The list the activity passed in; onBindViewHolder reads it, and a successful withdrawal
     * writes a friend's status into it.
     */
    private List<FriendInfo> friends;
    /**
     * Created by withdrawCash; the success path, showWithdrawResult and showReloginDialog hide or
     * reuse it, so they rely on withdrawCash having run first.
     */
    private LoadingDialog loadingDialog;

    public FriendAdapter(Context context, List<FriendInfo> friends) {
        this.context = context;
        this.friends = friends;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and false takes layout params from the RecyclerView but leaves
        // attaching the row to it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.friend_item, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendViewHolder) {
            FriendViewHolder viewHolder = (FriendViewHolder) holder;
            viewHolder.nameView.setText(friends.get(position).getName());
            // INVITE_CASH is the same for every row; when nothing is stored the row shows "0".
            String inviteCash = PrefsUtil.load(this.context, "INVITE_CASH", "0");
            viewHolder.coinView.setText(String.valueOf(friends.get(position).getCoin()));
            viewHolder.cashView.setText(String.valueOf(inviteCash));

            Glide.with(context).load(friends.get(position).getIconUrl())
                    .error(R.drawable.setting_user_icon)
                    .into(viewHolder.icon);
            String friendStatus = friends.get(position).getStatus();
            // The threshold is parsed from the stored string on every bind; when nothing is stored
            // it is 0, so a friend with status "-1" and any positive coin count qualifies.
            int thresholdCoin = Integer.parseInt(PrefsUtil.load(this.context, "THRESHOLD_COIN", "0"));
            int friendCoin = Integer.valueOf(friends.get(position).getCoin());

            // Status "1" disables the button with bg3; status "-1" enables it only when coins are
            // strictly above the threshold, so with a threshold of 4000 a friend at 4500 gets an
            // active button and one at exactly 4000 does not; every other case is disabled with
            // bg2.
            if (friendStatus.equals("1")) {
                viewHolder.cashButton.setEnabled(false);
                viewHolder.cashButton.setBackgroundResource(R.drawable.friend_cash_btn_bg3);
            } else if (friendStatus.equals("-1") && (friendCoin > thresholdCoin)) {
                // Rows are reused, so a row that another branch turned off is turned on again.
                viewHolder.cashButton.setEnabled(true);
                viewHolder.cashButton.setBackgroundResource(R.drawable.friend_cash_btn_bg1);

                viewHolder.cashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // withdrawCash uses this position to pick the friend's user id and, on
                        // success, to update that friend's status.
                        withdrawCash(position);
                    }
                });

            } else {
                viewHolder.cashButton.setEnabled(false);
                viewHolder.cashButton.setBackgroundResource(R.drawable.friend_cash_btn_bg2);
            }
        }
    }


    @Override
    public int getItemCount() {
        return friends.size();
    }


    /**
     * Must run on the UI thread, because it builds and shows the loading dialog before the request
     * is queued.
     */
    private void withdrawCash(int position){
        loadingDialog = new LoadingDialog(this.context);
        loadingDialog.setIcon(R.drawable.ad_loading);
        loadingDialog.setMessage("提现操作中...");
        loadingDialog.setCancelable(false);
        // Not cancelable, so the dialog stays up until a result path hides it.
        loadingDialog.show();

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestJson = new JSONObject();
        JSONObject payload = new JSONObject();

        try {
            payload.put("user_id", UserSession.getUserId());
            payload.put("user_name", UserSession.getUserName());
            payload.put("cash_type", 2);
            payload.put("cash_channel", 1);
            payload.put("status", UserSession.getStatus());
            payload.put("open_id", UserSession.getOpenId());
            payload.put("config_ver", AppConfig.getConfigVer());
            // The friend's user id is parsed to an int, so a non-numeric id throws
            // NumberFormatException before any request goes out.
            payload.put("invite_user_id", Integer.parseInt(friends.get(position).getUserId()));
            payload.put("money", 0.7);
            payload.put("desc", "邀请好友提现");
            payload.put("ip_info", "");
            // buildCommonJson adds the device, app and session fields as a nested object.
            payload.put("common", buildCommonJson());
            // Sent here as an int, while buildCommonJson sends the same value as a string.
            payload.put("app_id", Integer.parseInt("10088"));

            // the request payload is sent Base64-encoded in the "text" field
            requestJson.put("text", Base64.encodeToString(payload.toString().getBytes(), Base64.NO_WRAP));
        } catch (JSONException e) {
            // On a JSONException only the stack trace is printed; the request below is still sent
            // with whatever requestJson holds.
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        // String.valueOf calls toString, giving the JSON text, a single "text" field holding the
        // encoded payload.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, String.valueOf(requestJson));
        Request request = new Request.Builder().url(AppConfig.serverUrl + "/api/v1/getCash").post(body).build();
        // enqueue runs the call off the main thread and calls back on an OkHttp worker thread, so
        // every UI change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure shows the generic failure dialog.
                showWithdrawResult("提现失败");
            }

            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // The body can be read only once; it is parsed straight into a JSONObject, and
                    // non-JSON text lands in the JSONException branch below.
                    JSONObject retObj = new JSONObject(response.body().string());
                    // errcode 0 means success; a missing errcode field throws JSONException and
                    // ends in the failure dialog.
                    if (retObj.getInt("errcode") == 0){
                        AnalyticsEvents.logEvent(context, AnalyticsEvents.friendInviteWithdrawSuc);

                        ((FriendActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Setting status to "1" and rebinding the row makes
                                // onBindViewHolder take its first branch, so the button turns
                                // disabled with bg3.
                                friends.get(position).status = "1";
                                FriendAdapter.this.notifyItemChanged(position);

                                loadingDialog.hide();
                                final ResultDialog dialog = new ResultDialog(context,
                                        R.style.reward_dialog, "确定", "返回", R.drawable.result_succ, "提现成功！");
                                dialog.setListener(new ResultDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                    }
                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        });

                    }else if(retObj.getInt("errcode") == 10005){
                        // Code 10005 closes the loading dialog and offers a fresh login instead of
                        // a result dialog.
                        AnalyticsEvents.logEvent(context, AnalyticsEvents.friendInviteWithdrawFail);
                        ((FriendActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.hide();
                                showReloginDialog();
                            }
                        });
                    }else{
                        String errInfo = "提现失败";
                        // Three codes get their own message; any other code keeps the generic
                        // failure text.
                        switch (retObj.getInt("errcode")) {
                            case 10024:
                                errInfo = "微信未实名认证";
                                break;
                            case 10025:
                                errInfo = "已达到今日提现次数限制";
                                break;
                            case 10023:
                                errInfo = "已达到今日提现总额";
                                break;
                        }
                        showWithdrawResult(errInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showWithdrawResult("提现失败");
                }
            }
        });
    }


    /**
     * Hides the loading dialog and shows a failure-styled ResultDialog with the given text; both
     * its buttons only dismiss it. It posts to the UI thread itself, so network callbacks can call
     * it directly.
     */
    private void showWithdrawResult(final String errInfo){
        ((FriendActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                final ResultDialog dialog = new ResultDialog(context,
                        R.style.reward_dialog, "确定", "返回", R.drawable.result_fail, errInfo);
                dialog.setListener(new ResultDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }



    /**
     * Called on the UI thread after errcode 10005. Confirm reuses the loading dialog with a new
     * message while AppServerApi logs in again; cancel only closes the dialog.
     */
    private void showReloginDialog(){
        final ResultDialog dialog = new ResultDialog(context,
                R.style.reward_dialog, "重新登录", "取消", R.drawable.result_fail, "登录状态已失效");
        dialog.setListener(new ResultDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                loadingDialog.setMessage("登录中");
                loadingDialog.show();
                AppServerApi.getInstance().login(new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        ((FriendActivity)context).runOnUiThread(new Runnable() {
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
                            JSONObject retObj = new JSONObject(response.body().string());
                            // Both dialogs close whatever the login result; only errcode 0 adds a
                            // success toast.
                            int loginRet = retObj.getInt("errcode");
                            ((FriendActivity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.hide();
                                    dialog.dismiss();
                                    if (loginRet == 0){
                                        Toast.makeText(context,"登录成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that isn't valid JSON is handled like a network failure, so
                            // the user sees the failure toast.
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
     * Builds the nested "common" object from AppInfo and UserSession fields. "time" is whole
     * seconds: the millisecond count divided by 1000 with the remainder dropped. A JSONException
     * stops filling at that key and the object is returned as filled so far.
     */
    private JSONObject buildCommonJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("guid", AppInfo.generateUuid());
            json.put("open_id", UserSession.getOpenId());
            json.put("union_id", AppInfo.getUnionId());
            json.put("uuid", AppInfo.androidId);
            json.put("time", System.currentTimeMillis() / 1000);
            json.put("token", AppInfo.getSignKey());
            json.put("app_id", "10088");
            json.put("pkg_name", AppInfo.packageName);
            json.put("app_name", AppInfo.appName);
            json.put("app_version", AppInfo.versionName);
            json.put("lang", AppInfo.language);
            json.put("osversion", AppInfo.sdkVersion);
            json.put("brand", AppInfo.brand);
            json.put("model", AppInfo.model);
            json.put("version", AppInfo.sessionKey);
            json.put("channel", AppInfo.channel);
            json.put("user_id", UserSession.getUserId());
            json.put("platform", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Holds a row's views, looked up once when the row is inflated so each rebind skips the layout
     * search.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView coinView;
        TextView cashView;
        Button cashButton;
        RelativeLayout clickLayout;

        public FriendViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.friend_icon);
            nameView = view.findViewById(R.id.friend_name);
            coinView = view.findViewById(R.id.friend_coin_number);
            cashView = view.findViewById(R.id.friend_cash_number);
            cashButton = view.findViewById(R.id.cash_btn);
            clickLayout = view.findViewById(R.id.friend_click);
        }
    }
}
