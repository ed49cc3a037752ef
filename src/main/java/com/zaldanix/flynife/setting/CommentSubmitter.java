/*
 * Builds a two-field JSON body and posts it to the server's comment path in a single call.
 */
package com.zaldanix.flynife.setting;

import android.content.Context;

import com.zaldanix.flynife.common.appserver.AppConfig;
import com.zaldanix.flynife.http.HttpUtils;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Sends a feedback comment to the app server's comment endpoint. The request runs on the calling
 * thread, so call it off the main thread; the reply is not read.
 */
public class CommentSubmitter {

    public static void submitComment(Context context, String content, String contact) {
        // JSONObject.quote adds the surrounding quotes and escapes the text, so quotes or newlines
        // in the input keep the body valid JSON. For example, He said "hi" becomes "He said
        // \"hi\"".
        String body = String.format(Locale.getDefault(), "{\"content\":%s,\"contact\":%s}",
                JSONObject.quote(content), JSONObject.quote(contact));
        HttpUtils.post(context, AppConfig.serverUrl + "/api/v1/comment", body);
    }
}
