// Stand-in for the update prompt library: update() shows the prompt (title, content, an update
// and a cancel button) on the main thread. The update button calls the update-click listener and
// then downloads apkUrl with OkHttp into the app's cache folder, reporting start, percent,
// finish or error on the download listener on the main thread; the cancel button calls the
// cancel listener.
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import listener.OnBtnClickListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Chained setters fill one shared instance, and update() copies every field at the moment it is
 * called, so setters called afterwards change only later prompts. Because update() reads the
 * static context set by init(), init() must be called first. The update button's listener can stop
 * the download by returning true; otherwise download() streams the file in the background and
 * writeBody() sends progress back to the main thread.
 */
public class UpdateAppUtils {
    private static final String TAG = "UpdateAppUtils";
    private static final String DEFAULT_FILE_NAME = "update.apk";
    private static final UpdateAppUtils instance = new UpdateAppUtils();
    private static final OkHttpClient client = new OkHttpClient();

    /** The screen the prompt is shown over; its cache folder receives the APK. */
    private static Context context;

    private String apkUrl;
    private String updateTitle;
    private String updateContent;
    /**
     * This stub stores uiConfig and updateConfig but never reads them, so they have no effect
     * here, unlike the library, which uses them to style the prompt and to control how the update
     * runs.
     */
    private UiConfig uiConfig;
    private UpdateConfig updateConfig;
    private UpdateDownloadListener downloadListener;
    private OnBtnClickListener updateBtnClickListener;
    private OnBtnClickListener cancelBtnClickListener;

    public static void init(Context context) {
        UpdateAppUtils.context = context;
    }

    public static UpdateAppUtils getInstance() {
        return instance;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    public UpdateAppUtils setUpdateBtnClickListener(OnBtnClickListener listener) {
        this.updateBtnClickListener = listener;
        return this;
    }

    public UpdateAppUtils setCancelBtnClickListener(OnBtnClickListener listener) {
        this.cancelBtnClickListener = listener;
        return this;
    }

    /**
     * Shows the prompt as configured now; may be called from any thread.
     */
    public void update() {
        final Context ctx = context;
        final String url = apkUrl;
        final String title = updateTitle;
        final String content = updateContent;
        final UpdateDownloadListener onDownload = downloadListener;
        final OnBtnClickListener onUpdate = updateBtnClickListener;
        final OnBtnClickListener onCancel = cancelBtnClickListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ctx)
                        .setTitle(title)
                        .setMessage(content)
                        .setCancelable(false)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (onUpdate != null && onUpdate.onClick()) {
                                    return;
                                }
                                download(ctx, url, onDownload);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (onCancel != null) {
                                    onCancel.onClick();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    private static void download(Context ctx, String url, final UpdateDownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            final Throwable error = new IllegalArgumentException("bad apk url: " + url);
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
            return;
        }
        String fileName = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            fileName = DEFAULT_FILE_NAME;
        }
        final File file = new File(ctx.getCacheDir(), fileName);
        Log.i(TAG, "download " + url + " to " + file);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    writeBody(response.body(), file, main, listener);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish();
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Writes the body to the file, posting the percent each time it grows (when the length is
     * known).
     */
    private static void writeBody(ResponseBody body, File file, Handler main, final UpdateDownloadListener listener) throws IOException {
        long total = body.contentLength();
        long written = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                if (total > 0) {
                    final int percent = (int) (written * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownload(percent);
                            }
                        });
                    }
                }
            }
        }
    }
}
