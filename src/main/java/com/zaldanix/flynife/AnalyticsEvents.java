/*
 * Holds the analytics event IDs as static strings, grouped by screen, plus one helper that reports
 * an ID. Callers pass a Context and either one of these fields or a literal ID, as the login
 * screen does. logEvent first writes the ID to the debug log under the tag DRC, then sends it
 * through MobclickAgent.onEvent. The fields are public, non-final statics. Assigning a new value
 * to one changes the ID that every later caller sends.
 */
package com.zaldanix.flynife;

import android.content.Context;

import com.dradaza.library.debug.DebugConfig;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsEvents {
    //--设置
    public static String setUpdateClick = "set_update_click";
    /**
     * The string value, not the field name, is what the analytics backend counts. Renaming a field
     * changes nothing that is sent, but editing a string splits that event's counts.
     */
    public static String setInputInvitecode = "set_input_invitecode";
    public static String setCopyInvitecode = "set_copy_invitecode";
    public static String setContactQq = "set_contact_qq";
    //--签到
    public static String signPageOpen = "sign_page_open";
    public static String signBtnClick = "sign_btn_click";
    public static String signAdImp = "sign_ad_imp";
    public static String signAdClick = "sign_ad_click";
    //--邀请好友
    public static String friendPageOpen = "friend_page_open";
    public static String friendInviteClick = "friend_invite_click";
    public static String friendInviteWithdrawSuc = "friend_invite_withdraw_suc";
    public static String friendInviteWithdrawFail = "friend_invite_withdraw_fail";
    //--更新
    public static String updatePageOpen = "update_page_open";
    public static String updateAppNo = "update_app_no";
    public static String updateAppYes = "update_app_yes";
    //--邀请
    public static String invitePageOpen = "invite_page_open";
    public static String inviteWechatShareClick = "invite_wechat_share_click";
    public static String inviteCodeShareClick = "invite_code_share_clik";
    public static String inviteUrlShareClick = "invite_url_share_clik";
    //--邀请码
    public static String invitecodePageOpen = "invitecode_page_open";
    public static String invitecodeSubmit = "invitecode_submit";
    //--反馈
    public static String feedbackOpen = "feedback_open";
    public static String feedbackSubmit = "feedback_submit";
    //--banner
    public static String setBannerImp = "set_banner_imp";
    public static String setBannerClick = "set_banner_click";
    //--激励广告
    public static String bannerRewardImp = "banner_reward_imp";
    //--tab
    public static String clickTabGame = "click_tab_game";
    public static String bannerRewardClick = "banner_reward_click";
    public static String clickTabOperate = "click_tab_operate";
    public static String clickTabShare = "click_tab_share";
    public static String clickTabSetting = "click_tab_setting";

    public static String openApp = "open_app";
    //--启动页
    public static String splashPageOpen = "splash_page_open";
    public static String splashPageShow = "splash_page_show";
    public static String splashPageClick = "splash_page_click";
    //游戏
    public static String gamePageOpen = "game_page_open";
    public static String gameAwardVideoLoadTt = "game_award_video_load_tt";
    public static String gameAwardVideoLoadGdt = "game_award_video_load_gdt";
    public static String gameAwardVideoLoadMtg = "game_award_video_load_mtg";
    public static String gameAwardVideoImp = "game_award_video_imp";
    public static String gameAwardVideoClick = "game_award_video_click";
    public static String gameInsertAdImp = "game_insert_ad_imp";
    public static String gameInsertAdClick = "game_insert_ad_click";
    public static String gameSignClick = "game_sign_click";
    public static String gameWithdrawClick = "game_withdraw_click";
    public static String passCoinYes = "pass_coin_yes";
    public static String passCoinNo = "pass_coin_no";
    //设置
    public static String setPageOpen = "set_page_open";
    public static String setSignBtnClick = "set_sign_btn_click";
    public static String setWithdrawBtnClick = "set_withdraw_btn_click";
    public static String setFriendBtnClick = "set_friend_btn_click";
    public static String setGameRuleClick = "set_game_rule_click";
    public static String setFeedbackClick = "set_feedback_click";

    /**
     * The ID is passed through unchanged, so the value sent is whatever the field holds at call
     * time. The debug line is written before the event is reported.
     */
    public static void logEvent(Context context, String eventId) {
        DebugConfig.log("DRC", "addCount:" + eventId);
        MobclickAgent.onEvent(context, eventId);
    }
}
