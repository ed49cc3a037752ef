/*
 * Loads news pages per category. A page is served from its file cache while fresh and otherwise
 * fetched on a background thread. init runs once: it builds a NewsCache per category and requests
 * the page after the one saved under PAGE_NUM. Each loaded page goes to NewsContentStore, and each
 * fetch records its time in NewsTimeStore, which isCacheTimeout reads to judge freshness. When a
 * caller passes a callback, the page after next is preloaded with no callback, so prefetching
 * stops after one step.
 */
package com.zaldanix.flynife.news2;

import android.content.Context;
import android.text.TextUtils;

import com.zaldanix.flynife.news.data.NewsContentStore;
import com.zaldanix.flynife.prefs.PrefsUtil;
import com.dradaza.library.BackgroundExecutor;
import com.dradaza.library.log.LogUtil;
import com.dradaza.library.net.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsSpider {
    private static NewsSpider instance = new NewsSpider();
    private Context context = null;
    private Map<Integer, NewsCache> caches;
    /**
     * In seconds, compared with the second-based query times; 36000 seconds is ten hours.
     */
    private int cacheTimeout = 36000; // 缓存过期时间
    private int pageLimit = 20;
    /** The news server's address; runs and tests point it at a local stand-in. */
    public static String newsUrl = "http://news.example/adminmedia/getNewsByCate";

    private NewsSpider() {
    }

    public static NewsSpider getInstance() {
        return instance;
    }

    public void init(Context context, List<Integer> cateList) {
        if (this.context == null) {
            this.context = context;
            this.caches = new HashMap<>(10);
            for (Integer cateId : cateList) {
                this.caches.put(cateId, new NewsCache(this.context, cateId));
                // PAGE_NUM defaults to 0, so the first request is page 1; that request passes no
                // callback, so it only fills the cache and the content store.
                int pageNum = PrefsUtil.load(this.context, "PAGE_NUM", 0);

                getNews(cateId, pageNum + 1, null);
            }
        }
    }

    /**
     * init must have run with cateId in its list, since the cache lookup below needs that entry.
     */
    public void getNews(final int cateId, final int page, final NewsCallback callback) {
        LogUtil.debug("NewsSpider", "getNews page:" + page + " cateId:" + cateId);

        String newsData = this.caches.get(cateId).loadCache(page);
        if (!isCacheTimeout(cateId, page) && !TextUtils.isEmpty(newsData)) {
            LogUtil.debug("NewsSpider", "getNews has cache");
            NewsContentStore.getInstance().putPage(newsData);
            if (callback != null) {
                callback.onNewsLoaded(newsData);
                // Example: a call for page 3 with a callback also preloads page 5, and that
                // preload passes null, so it does not chain further. On a cache hit the callback
                // runs on the caller's thread.
                getNews(cateId, page + 2, null);
            }
        } else {
            LogUtil.debug("NewsSpider", "getNews no cache");
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // queryRawData returns "" rather than null, so on failure saveCache skips
                    // writing and putPage and the callback receive an empty string.
                    String newsData = queryRawData(page, pageLimit, cateId);
                    caches.get(cateId).saveCache(newsData, page);
                    NewsContentStore.getInstance().putPage(newsData);
                    // Stored in seconds to match isCacheTimeout; this step runs whatever the fetch
                    // returned.
                    NewsTimeStore.saveQueryTime(context, cateId, page, System.currentTimeMillis() / 1000);
                    if (callback != null) {
                        callback.onNewsLoaded(newsData);
                        getNews(cateId, page + 2, null);
                    }
                }
            });
        }
    }

    private String queryRawData(int page, int limit, int cateId) {
        String data = null;
        LogUtil.debug("NewsSpider", "query raw data page:" + page + " limit:" + limit + " cate_id:" + cateId);
        String url = String.format("%s?page=%d&limit=%d&cate_id=%d", newsUrl, page, limit, cateId);
        // Tries the request up to two times, stopping at the first non-empty reply.
        for (int i = 0; i < 2; i++) {
            data = NetUtils.get(context, url);
            if (!TextUtils.isEmpty(data)) {
                break;
            }
        }
        LogUtil.debug("NewsSpider", "query raw page:" + page + " limit:" + limit + " cate_id:" + cateId + " data:" + data);
        if (!TextUtils.isEmpty(data)) {
            return data;
        }
        return "";
    }


    /**
     * A page never fetched has query time 0, so the gap is the full current epoch seconds and the
     * page counts as timed out. Example: fetched at 1000 and checked at 37000, the gap is 36000,
     * which is not below cacheTimeout, so the page is stale.
     */
    private boolean isCacheTimeout(int cateId, int page) {
        long gap = System.currentTimeMillis() / 1000 - NewsTimeStore.getQueryTime(context, cateId, page);
        if (gap >= cacheTimeout) {
            LogUtil.debug("NewsSpider", "isCacheTimeout true Gap:" + gap + " cateId:" + cateId + " page:" + page);
            return true;
        }
        LogUtil.debug("NewsSpider", "isCacheTimeout false Gap:" + gap + " cateId:" + cateId + " page:" + page);
        return false;
    }
}
