/*
 * Saves and loads raw news page text as one file per category and page, under "newscache" in the
 * app's files directory. The constructor creates the directory if needed, so saves and loads can
 * follow right away. For category 13, page 2 the file is newscache/13_2.cache.
 */
package com.zaldanix.flynife.news2;

import android.content.Context;
import android.text.TextUtils;

import com.dradaza.library.file.FileUtils;
import com.dradaza.library.log.LogUtil;

import java.io.File;

public class NewsCache {

    private int categoryId;
    private Context context;
    private String cacheDir;

    public NewsCache(Context context, int categoryId) {
        this.context = context;
        this.categoryId = categoryId;
        initCacheDir(context);
    }

    public void saveCache(String data, int page) {
        // Empty or null data is not written, so any earlier file for this page stays.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (!FileUtils.writeString(cacheDir + File.separator + categoryId + "_" + page + ".cache", data)) {
            LogUtil.error("NewsCache", "save cache error");
        }
    }

    public String loadCache(int page) {
        // Zero or negative pages return an empty string without touching disk.
        if (page > 0) {
            return FileUtils.readString(cacheDir + File.separator + categoryId + "_" + page + ".cache");
        }
        return "";
    }

    protected void initCacheDir(Context context) {
        cacheDir = context.getFilesDir().getPath() + File.separator + "newscache";
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
