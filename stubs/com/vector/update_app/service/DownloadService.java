// Stand-in for the update library's download service; only its callback type is used: the
// course of an APK download as UpdateAppManager.download reports it.
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {

    public interface DownloadCallback {
        void onStart();

        /** progress is the share downloaded (0 to 1) of totalSize bytes. */
        void onProgress(float progress, long totalSize);

        /** The download's size, given once it is known. */
        void setMax(long totalSize);

        /** The downloaded file. The stand-in installs nothing, whatever the answer. */
        boolean onFinish(File file);

        void onError(String msg);

        /** Asked before installing while the app is in front; the stand-in installs nothing, so
         *  it never asks. */
        boolean onInstallAppAndAppOnForeground(File file);
    }
}
