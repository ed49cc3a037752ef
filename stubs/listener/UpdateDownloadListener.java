// Stand-in for the update prompt library's download listener: follows the APK download.
package listener;

public interface UpdateDownloadListener {
    /** The download started. */
    void onStart();

    /** progress is the percent downloaded, 0 to 100. */
    void onDownload(int progress);

    /** The download finished. */
    void onFinish();

    /** The download failed. */
    void onError(Throwable e);
}
