/*
 * Collects the items from each page text given to putPage into one map keyed by news_id. It serves
 * single items as JSON text and picks suggestion lists from the stored items. The store is a
 * process-wide singleton, and no method removes an item, so items stay until the process ends.
 * Every method locks the instance, so a page can be added on a loader thread while other threads
 * read items.
 */
package com.zaldanix.flynife.news.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the news items of every page NewsSpider loads, by news_id, in the order first seen.
 * An item is a JSON object with news_id, title, source, update_time, content and images [{url}].
 */
public class NewsContentStore {
    private static final NewsContentStore instance = new NewsContentStore();
    /**
     * In a LinkedHashMap, put on an existing key keeps the key's place. A re-sent item is
     * therefore replaced without moving in the suggestion order.
     */
    private final Map<String, JSONObject> items = new LinkedHashMap<>();

    private NewsContentStore() {
    }

    public static NewsContentStore getInstance() {
        return instance;
    }

    /**
     * Takes the raw text of one news page: either a JSON array of items or an object whose
     * "data" is that array. An item seen before is replaced in place. Text that is not such a
     * page is ignored.
     */
    public synchronized void putPage(String pageJson) {
        if (TextUtils.isEmpty(pageJson)) {
            return;
        }
        try {
            // nextValue parses only the first JSON value in the text. A bare string or number
            // leaves array null, and the call returns below.
            Object page = new JSONTokener(pageJson).nextValue();
            JSONArray array = null;
            if (page instanceof JSONArray) {
                array = (JSONArray) page;
            } else if (page instanceof JSONObject) {
                // optJSONArray gives null when "data" is missing or is not an array, which ends
                // the call below.
                array = ((JSONObject) page).optJSONArray("data");
            }
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // optString returns "" for a missing key, so items without a non-empty news_id are
                // skipped. Example: [{"news_id":"7"},{"title":"x"},{"news_id":"7"}] stores one
                // item, and the third entry replaces the first.
                if (item != null && !TextUtils.isEmpty(item.optString("news_id"))) {
                    items.put(item.optString("news_id"), item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The item's JSON object text, or "" when the id is unknown.
     */
    public synchronized String getNewsJson(String newsId) {
        // A null id is answered with "" without touching the map.
        JSONObject item = newsId == null ? null : items.get(newsId);
        // toString gives compact JSON text with no whitespace.
        return item == null ? "" : item.toString();
    }

    /**
     * A JSON array of up to count items other than newsId, in the order they were first seen.
     */
    public synchronized String getSuggestJson(int count, String newsId) {
        JSONArray suggest = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : items.entrySet()) {
            // The size check runs before each add, so a count of 0 or less returns "[]", and the
            // scan stops once count items are taken. Example: stored ids a, b and c, with count 2
            // and newsId a, give [b, c].
            if (suggest.length() >= count) {
                break;
            }
            // A null newsId matches no key, so in that case no item is excluded.
            if (!entry.getKey().equals(newsId)) {
                suggest.put(entry.getValue());
            }
        }
        return suggest.toString();
    }
}
