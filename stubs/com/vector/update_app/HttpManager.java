// Stand-in for the update library's HTTP interface: the app supplies the GET, POST and download
// it makes (setting/UpdateAppHttpUtil). The nested callback names are kept as the app writes them.
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, a_2 callback);

    void asyncPost(String url, Map<String, String> params, a_2 callback);

    void download(String url, String path, String fileName, b_2 callback);

    /**
     * The outcome of a GET or POST.
     */
    interface a_2 {
        /** The response body. */
        void a(String result);

        /** The error text. */
        void b(String error);
    }

    /**
     * The course of a download.
     */
    interface b_2 {
        /** Started. */
        void a();

        /** progress is the share downloaded (0 to 1) of total bytes. */
        void a(float progress, long total);

        /** Failed, with the error text. */
        void a(String error);

        /** Finished, with the downloaded file. */
        void a(File file);
    }
}
