/*
 * Shows the user's invite code and invite link, copies either one to the clipboard, and shares
 * both as text through the app named by WEIXIN_PACKAGE_NAME. onCreateView fills the labels from
 * UserSession and AppConfig and keeps the shown text in inviteCode and inviteLink, which the copy
 * buttons read. When the fragment is shown again, onHiddenChanged refreshes both: the link by
 * fetching preferences while the config version is "0", and the code by logging in and loading
 * user info while AppFlags reports user info not loaded. Failed requests leave the labels as they
 * were.
 */
package com.zaldanix.flynife.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldanix.flynife.AnalyticsEvents;
import com.zaldanix.flynife.AppFlags;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.UserSession;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class InviteFragment extends Fragment {
    TextView inviteCodeText;
    TextView inviteLinkText;
    ImageView shareWeixinButton;
    ImageView copyCodeButton;
    ImageView copyLinkButton;

    String inviteCode;
    String shareText;
    String inviteLink;

    /**
     * The hosting activity, set in onCreateView; the click handlers and share methods use it for
     * system services, toasts and startActivity.
     */
    Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        context = getActivity();

        inviteCodeText = (TextView) view.findViewById(R.id.invite_code_tv);
        inviteLinkText = (TextView) view.findViewById(R.id.invite_link_tv);
        inviteCode = UserSession.getInviteCode();
        inviteCodeText.setText(inviteCode);

        inviteLinkText.setText(AppConfig.getInviteApkUrl());
        // The link is read back from the label, so the copy button copies exactly what is shown.
        inviteLink = inviteLinkText.getText().toString();

        copyCodeButton = (ImageView) view.findViewById(R.id.invite_code_copy);
        copyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(context, AnalyticsEvents.inviteCodeShareClick);

                // Each copy button replaces the clipboard's primary clip with plain text labelled
                // "text" and echoes the copied value in a toast.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", inviteCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, inviteCode + " 已复制", Toast.LENGTH_SHORT).show();
            }
        });

        shareWeixinButton = (ImageView) view.findViewById(R.id.invite_share_weixin);
        shareWeixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(context, AnalyticsEvents.inviteWechatShareClick);

                shareToWeixin();
            }
        });

        copyLinkButton = (ImageView) view.findViewById(R.id.invite_link_copy);
        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(context, AnalyticsEvents.inviteUrlShareClick);

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", inviteLink);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, inviteLink + " 已复制", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    public void shareToWeixin() {
        final PackageManager pm = context.getPackageManager();
        // The code and the link go on separate lines, each after its own label.
        shareText = "我的邀请码：" + UserSession.getInviteCode() + "\n链接" + AppConfig.getInviteApkUrl();
        if (TextUtils.isEmpty(shareText)) {
            return;
        } else {
            shareTextToWeixin(context, shareText);
        }
    }


    /**
     * Scans the installed package list and returns true on the first exact name match; a null list
     * or no match gives false.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (pkgName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    public void shareTextToWeixin(Context context, String shareText) {
        String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
        String WEIXIN_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
        if(isAppInstalled(context, WEIXIN_PACKAGE_NAME)){
            Intent intent = new Intent();
            // Naming the component sends the intent straight to that app's share screen instead of
            // showing a chooser.
            ComponentName componentName = new ComponentName(WEIXIN_PACKAGE_NAME, WEIXIN_ACTIVITY_NAME);
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            // The same text also goes under the extra key Kdescription, or "" when it is empty.
            intent.putExtra("Kdescription", TextUtils.isEmpty(shareText) ? "" : shareText);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from any Context, not only an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            context.startActivity(intent);
        }else{
            Toast.makeText(context, "您需要安装微信客户端", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshInviteLink();
            refreshInviteCode();
        }
    }

    private void refreshInviteLink() {
        // Only a config version of "0" triggers a fetch; on a response the label is set again from
        // AppConfig.getInviteApkUrl on the UI thread.
        if (AppConfig.getConfigVer().equals("0")) {
            AppServerApi.getInstance().getPreference(
                    new Callback() {
                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) {
                            // The response can arrive after the fragment is detached; getActivity
                            // is then null and the update is dropped.
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    inviteLinkText.setText(AppConfig.getInviteApkUrl());
                                    inviteLink = inviteLinkText.getText().toString();
                                }
                            });
                        }
                    }
            );
        }
    }

    private void refreshInviteCode() {
        boolean userInfoLoaded = AppFlags.userInfoLoaded;
        if (!userInfoLoaded) {
            AppServerApi.getInstance().login(
                new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                        // The login body isn't read, so closing it releases the connection before
                        // the second request.
                        response.close();
                        // User info is requested only after login answers, using the user id as it
                        // stands at that point.
                        AppServerApi.getInstance().getUserInfo(
                                UserSession.getUserId(),
                                new Callback() {
                                    @Override
                                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                                    }

                                    @Override
                                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                                        FragmentActivity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // inviteCode is read back from the label, so the
                                                // copy button copies the refreshed code.
                                                inviteCodeText.setText(UserSession.getInviteCode());
                                                inviteCode = inviteCodeText.getText().toString();
                                            }
                                        });
                                    }
                                }
                        );
                    }
                }
            );
        }
    }
}
