/*
 * Shows the user's invite code and download link, and lets the user copy either one or send both
 * as text through the share screen of the com.tencent.mm package. onCreate redirects to
 * SplashActivity and finishes when the session or preference state is -1; otherwise it sets up the
 * page and fills both views in initViews. onClick dispatches by view id. The share path builds the
 * text, checks that com.tencent.mm is installed and starts its share activity with an explicit
 * intent.
 */
package com.zaldanix.flynife;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.common.appserver.UserSession;

import java.util.List;

/**
 * inviteCode and inviteLink are filled in initViews and read by the click handlers, so they are
 * set only when onCreate got past the state check.
 */
public class InviteActivity extends AppCompatActivity implements View.OnClickListener{
    String inviteCode;
    String inviteLink;
    Context context;
    TextView inviteCodeView;
    TextView inviteLinkView;
    String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 in either field sends the user to SplashActivity.
        if (UserSession.loginState == -1 || AppConfig.preferenceState == -1) {
            Intent startIntent = new Intent(this, SplashActivity.class);
            startActivity(startIntent);
            finish();
            // The return keeps the layout and views from being set up on an activity that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_invite);
        RelativeLayout inviteLayout = findViewById(R.id.invite_re);
        inviteLayout.setBackgroundResource(R.drawable.invite_bg);
        // The application context stored here is used for analytics, toasts, the clipboard and the
        // share intent.
        context = getApplicationContext();
        AnalyticsEvents.logEvent(context, AnalyticsEvents.invitePageOpen);
        initViews();
    }
    public void initViews() {
        inviteCodeView = findViewById(R.id.invite_code_tv);
        inviteLinkView = findViewById(R.id.invite_link_tv);

        inviteCode = UserSession.getInviteCode();
        inviteCodeView.setText(inviteCode);
        inviteLinkView.setText(AppConfig.getInviteApkUrl());
        // The link text is whatever was just put in the view, which is AppConfig.getInviteApkUrl().
        inviteLink = inviteLinkView.getText().toString();
    }
    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.invite_title_bar:
                finish();
                break;
            case R.id.invite_share_weixin:
                AnalyticsEvents.logEvent(context, AnalyticsEvents.inviteWechatShareClick);
                shareInvite();
                break;
            case R.id.invite_code_copy:
                AnalyticsEvents.logEvent(context, AnalyticsEvents.inviteCodeShareClick);
                // Both copy branches put plain text under the label "text" and then toast the
                // copied value.
                ClipboardManager codeClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData codeClip = ClipData.newPlainText("text", inviteCode);
                codeClipboard.setPrimaryClip(codeClip);
                Toast.makeText(context, inviteCode+" 已复制", Toast.LENGTH_SHORT).show();
                break;
            case R.id.invite_link_copy:
                AnalyticsEvents.logEvent(context, AnalyticsEvents.inviteUrlShareClick);
                ClipboardManager linkClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData linkClip = ClipData.newPlainText("text", inviteLink);
                linkClipboard.setPrimaryClip(linkClip);
                Toast.makeText(context, inviteLink+" 已复制", Toast.LENGTH_SHORT).show();
                break;
        }
    }
    public void shareInvite(){
        context.getPackageManager();

        // Example: code ABC and link L give "我的邀请码：ABC" on the first line and "链接L" on the second,
        // with no separator after the label.
        shareText = "我的邀请码："+inviteCode+ "\n" +"链接"+inviteLink;

        if (TextUtils.isEmpty(shareText)){
            return;
        }
        shareToWeChat(context, shareText);
    }
    /**
     * packageName is compared by exact match against each installed package name. A null package
     * list counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName)  {
        // Flag 0 asks for no extra package details; only packageName is compared.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i=0; i<packageInfoList.size(); i++) {
                if (packageName.equals(packageInfoList.get(i).packageName))
                    return true;
            }
        }
        return false;
    }
    /***
     * 微信分享文本
     *
     * @param context     上下文
     * @param description 分享的文本
     */
    public void shareToWeChat(final Context context,String description) {
        // The explicit component targets one share activity of com.tencent.mm, so no chooser
        // appears; without the package, only a toast is shown.
        if (isAppInstalled(context, "com.tencent.mm")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, description);
            // The same text goes both into EXTRA_TEXT and under the Kdescription key, with an
            // empty string for empty input.
            intent.putExtra("Kdescription", TextUtils.isEmpty(description) ? "" : description);
            // NEW_TASK is required because shareInvite passes the application context, not an
            // activity, to startActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "您需要安装微信客户端", Toast.LENGTH_LONG).show();
        }
    }

}
