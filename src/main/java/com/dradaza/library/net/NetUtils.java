/*
 * Fetches a URL's body as text through one shared OkHttp client, so connections and threads are
 * pooled across calls.
 */
package com.dradaza.library.net;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronous HTTP GET, so call it off the main thread. Returns the body, or null on a
     * failure or a non-2xx answer.
     */
    public static String get(Context context, String url) {
        Request request = new Request.Builder().url(url).get().build();
        // try-with-resources closes the response on every path, which releases its connection back
        // to the client.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // string() reads the whole body into memory. It decodes with the response's charset,
            // or UTF-8 when none is given.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
