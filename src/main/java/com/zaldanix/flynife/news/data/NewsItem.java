/*
 * A mutable row model. All data fields are set in the constructor and read through getters, while
 * selected starts false and is the only value that changes after construction.
 */
package com.zaldanix.flynife.news.data;

/**
 * One news entry as a list row. viewType picks the row layout.
 */
public class NewsItem {
    private String newsId;
    private String title;
    private String source;
    private String time;
    private String[] images;
    private String content;
    private int viewType;
    private boolean selected = false;

    public NewsItem(String newsId, String title, String source, String time, String[] images, String content, int viewType) {
        this.newsId = newsId;
        this.title = title;
        this.source = source;
        this.time = time;
        // The array is stored as given, not copied, so later changes the caller makes to it show
        // up through getImages.
        this.images = images;
        this.content = content;
        this.viewType = viewType;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public String[] getImages() {
        return images;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
