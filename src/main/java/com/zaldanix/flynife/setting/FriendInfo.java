/*
 * Public String fields hold the friend's data, including numbers such as goldCoin and cash. Five
 * getters return userName, goldCoin, profileIcon, status and userId; the other fields are read
 * directly.
 */
package com.zaldanix.flynife.setting;

/**
 * One invited friend, as read by AppServerApi.getUserFriends.
 */
public class FriendInfo {
    public String userId;
    public String userName;
    public String openId;
    public String unionId;
    public String goldCoin;
    public String profileIcon;
    public String status;
    public String cash;
    public String isCash;

    public String getName() {
        return userName;
    }

    public String getCoin() {
        return goldCoin;
    }

    public String getIconUrl() {
        return profileIcon;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
