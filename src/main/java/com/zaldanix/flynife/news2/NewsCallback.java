package com.zaldanix.flynife.news2;

/**
 * Receives one news page's raw text, on the thread that loaded it, possibly a background one.
 */
public interface NewsCallback {
    void onNewsLoaded(String data);
}
