/*
 * All fields are public Strings, so even isUpdate holds text rather than a boolean.
 */
package com.zaldanix.flynife.setting;

/**
 * Four text fields filled by AppServerApi.getAppUpdate. They stay null until a reply sets them.
 */
public class DialogInfo {
    public String isUpdate;
    public String latestVersion;
    public String apkUrl;
    public String md5;
}
