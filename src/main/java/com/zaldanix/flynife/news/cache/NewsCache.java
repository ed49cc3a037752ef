/*
 * A process-wide counter that callers keep by pairing enterPage with leavePage. All three methods
 * lock the instance, so calls from several threads stay consistent.
 */
package com.zaldanix.flynife.news.cache;

/**
 * Counts the article pages that are open.
 */
public class NewsCache {
    private static final NewsCache instance = new NewsCache();
    private int pageCount = 0;

    private NewsCache() {
    }

    public static NewsCache getInstance() {
        return instance;
    }

    public synchronized void enterPage() {
        pageCount++;
    }

    /**
     * Never goes below 0.
     */
    public synchronized void leavePage() {
        // An extra leavePage at 0 is ignored, so the count stays exact only while calls are
        // paired.
        if (pageCount > 0) {
            pageCount--;
        }
    }

    public synchronized int getPageCount() {
        return pageCount;
    }
}
