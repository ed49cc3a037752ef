// Stand-in for the OkHttp wrapper library's built call: execute() sends the request through
// OkHttp and hands the outcome to the callback on the main looper. The callback turns the
// response into its result on OkHttp's thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final OkHttpClient client = new OkHttpClient();
    private static final int ID = 0;

    private final Request request;
    private final Exception buildError;

    /**
     * request is null when the builder could not make one; buildError then says why.
     */
    public RequestCall(Request request, Exception buildError) {
        this.request = request;
        this.buildError = buildError;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (request == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, buildError, ID);
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, ID);
            }
        });
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, ID);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, ID);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
