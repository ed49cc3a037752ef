/*
 * Eagerly created singleton whose init stores the context on its first call only and starts
 * NewsSpider with the single category 13; later init calls do nothing.
 */
package com.zaldanix.flynife.news2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻管理器
 */
public class NewsManager {
    private static NewsManager instance = new NewsManager();
    private Context appContext = null;
    private int pageIndex = 1;

    public static NewsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (appContext == null) {
            appContext = context;
            List<Integer> cateList = new ArrayList<>(1);
            cateList.add(13);
            NewsSpider.getInstance().init(appContext, cateList);
        }
    }
}
