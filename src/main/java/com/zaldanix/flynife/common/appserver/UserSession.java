/*
 * Keeps the signed-in user's profile in static fields shared across the whole app, so every caller
 * sees the same session. getUserInfo fills most of it from the server reply, while login,
 * getUserInfo and buildCommonParams read the open id and user id from here. The defaults mark a
 * signed-out state: user id -1, an empty open id, status -1, an empty cash flow and a placeholder
 * name.
 */
package com.zaldanix.flynife.common.appserver;

import java.util.ArrayList;

/**
 * 用户数据状态信息
 */

public class UserSession {

    public static int loginState = -1;

    private static int cashCount;
    private static float ratio;
    /**
     * -1 until set; getUserInfo stores the requested user id here after a successful reply.
     */
    private static int userId = -1;
    /**
     * While this is empty, login fails at once and getUserInfo sends nothing, so it must be set
     * before either is called.
     */
    private static String openId = "";
    private static String unionId = "";
    /**
     * Placeholder shown until getUserInfo replaces it with the server's user name.
     */
    private static String userName = "未登录";
    private static String profileIcon = "";
    private static int goldCoin;
    private static String inviteCode = "";
    private static double money;
    private static int status = -1;
    private static int userSex;
    private static double cashAmount;
    private static boolean loggedIn;

    private static boolean active;
    /**
     * Starts as an empty list, not null, so callers can iterate before any load.
     */
    private static ArrayList<Double> cashFlow = new ArrayList<>();

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        UserSession.active = active;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter the session's list.
     */
    public static ArrayList<Double> getCashFlow() {
        return cashFlow;
    }

    /**
     * Keeps the given list as it is; getUserInfo passes a newly built list on each load.
     */
    public static void setCashFlow(ArrayList<Double> cashFlow) {
        UserSession.cashFlow = cashFlow;
    }

    public static String getUnionId() {
        return unionId;
    }

    public static void setUnionId(String unionId) {
        UserSession.unionId = unionId;
    }

    public static double getMoney() {
        return money;
    }

    public static void setMoney(double money) {
        UserSession.money = money;
    }

    public static int getGoldCoin() {
        return goldCoin;
    }

    public static void setGoldCoin(int goldCoin) {
        UserSession.goldCoin = goldCoin;
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int status) {
        UserSession.status = status;
    }

    public static String getInviteCode() {
        return inviteCode;
    }

    public static void setInviteCode(String inviteCode) {
        UserSession.inviteCode = inviteCode;
    }

    public static void setRatio(float ratio) {
        UserSession.ratio = ratio;
    }

    public static int getUserId() {
        return userId;
    }

    public static void setUserId(int userId) {
        UserSession.userId = userId;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String openId) {
        UserSession.openId = openId;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        UserSession.userName = userName;
    }

    public static String getProfileIcon() {
        return profileIcon;
    }

    public static void setProfileIcon(String profileIcon) {
        UserSession.profileIcon = profileIcon;
    }

    public static void setUserSex(int userSex) {
        UserSession.userSex = userSex;
    }

    public static void setLoggedIn(boolean loggedIn) {
        UserSession.loggedIn = loggedIn;
    }

    public static void setCashCount(int cashCount) {
        UserSession.cashCount = cashCount;
    }
}
