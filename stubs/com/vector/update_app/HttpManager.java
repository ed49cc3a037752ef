// Stand-in for the update library's HTTP interface: the app supplies the GET, POST and download
// it makes (setting/UpdateAppHttpUtil).
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callback);

    void asyncPost(String url, Map<String, String> params, Callback callback);

    void download(String url, String path, String fileName, FileCallback callback);

    /**
     * The outcome of a GET or POST.
     */
    interface Callback {
        /** The response body. */
        void onResponse(String result);

        /** The error text. */
        void onError(String error);
    }

    /**
     * The course of a download.
     */
    interface FileCallback {
        /** Started. */
        void onBefore();

        /** progress is the share downloaded (0 to 1) of total bytes. */
        void onProgress(float progress, long total);

        /** Failed, with the error text. */
        void onError(String error);

        /** Finished, with the downloaded file. */
        void onResponse(File file);
    }
}
