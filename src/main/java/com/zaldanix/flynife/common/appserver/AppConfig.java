/*
 * Holds process-wide app settings in static fields. Each starts with a built-in default and is
 * replaced whole through its setter. The getters hand out the live list or map, so a caller that
 * edits the returned collection changes the value every other reader sees. cashList and priceMap
 * go together: each amount in the default list is also a key in the default map.
 */
package com.zaldanix.flynife.common.appserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {

    /** The app server's base address; runs and tests point it at a local stand-in. */
    public static String serverUrl = "https://api.appserver.example";

    private static boolean operateOpen = false;
    private static String inviteApkUrl = "";
    private static List<String> operateUrls = new ArrayList<String>();

    public static String getInviteApkUrl() {
        return inviteApkUrl;
    }

    public static void setInviteApkUrl(String inviteApkUrl) {
        AppConfig.inviteApkUrl = inviteApkUrl;
    }

    public static boolean isOperateOpen() {
        return operateOpen;
    }

    public static void setOperateOpen(boolean operateOpen) {
        AppConfig.operateOpen = operateOpen;
    }

    public static List<String> getOperateUrls() {
        return operateUrls;
    }

    public static void setOperateUrls(List<String> operateUrls) {
        AppConfig.operateUrls = operateUrls;
    }


    /**
     * Default amounts in ascending order; each one is a key in priceMap.
     */
    private static List<Double> cashList = new ArrayList<Double>(Arrays.asList(0.3D, 0.4D, 0.5D, 0.7D, 1D, 10D, 50D, 100D));

    public static List<Double> getCashList() {
        return cashList;
    }

    public static void setCashList(List<Double> cashList) {
        AppConfig.cashList = cashList;
    }

    /**
     * Only a setter exists; nothing here reads this value back.
     */
    private static int inviteFriendMoney = 0;

    public static void setInviteFriendMoney(int inviteFriendMoney) {
        AppConfig.inviteFriendMoney = inviteFriendMoney;
    }


    private static int coinToMoney = 10000;

    public static int getCoinToMoney() {
        return coinToMoney;
    }

    public static void setCoinToMoney(int coinToMoney) {
        AppConfig.coinToMoney = coinToMoney;
    }


    /**
     * Keys are Double, so a lookup needs the same double value; passing an entry from cashList
     * such as 0.3D finds its paired value 1000. The inner braces are an instance initializer on an
     * anonymous HashMap subclass that fills it when the class loads.
     */
    private static Map<Double, Integer> priceMap = new HashMap<Double, Integer>() {
        {
            put(0.3D, 1000);
            put(0.4D, 4000);
            put(0.5D, 6000);
            put(0.7D, 10000);
            put(1D, 15000);
            put(10D, 200000);
            put(50D, 1000000);
            put(100D, 2000000);
        }
    };

    public static Map<Double, Integer> getPriceMap() {
        return priceMap;
    }

    public static void setPriceMap(Map<Double, Integer> priceMap) {
        AppConfig.priceMap = priceMap;
    }


    private static List<String> adPlatforms = new ArrayList<String>(Arrays.asList("tt", "gdt", "mtg"));

    public static List<String> getAdPlatforms() {
        return adPlatforms;
    }

    public static void setAdPlatforms(List<String> adPlatforms) {
        AppConfig.adPlatforms = adPlatforms;
    }


    private static String configVer = "0";

    public static String getConfigVer() {
        return configVer;
    }

    public static void setConfigVer(String configVer) {
        AppConfig.configVer = configVer;
    }

    /**
     * Public and mutable. It is -1 until getPreference succeeds, then 0.
     */
    public static int preferenceState = -1;
}
