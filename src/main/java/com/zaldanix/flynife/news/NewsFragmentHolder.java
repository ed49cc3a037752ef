/*
 * Keeps one shared NewsFragment, created on the first getInstance call, and reset swaps in a fresh
 * one for later callers.
 */
package com.zaldanix.flynife.news;

public class NewsFragmentHolder {
    private static NewsFragment instance;
    public static void reset() {
        instance = new NewsFragment();
    }
    public static NewsFragment getInstance() {
        if (instance == null) {
            instance = new NewsFragment();
        }
        return instance;
    }
}
