package com.zaldanix.flynife.setting;

/**
 * Four text fields filled by AppServerApi.getAppUpdate. They stay null until a reply sets them.
 */
public class DialogInfo {
    public String title;
    public String message;
    public String positiveButton;
    public String negativeButton;
}
