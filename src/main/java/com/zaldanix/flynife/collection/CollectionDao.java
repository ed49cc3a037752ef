/*
 * Stores saved news items as JSON text in the SQLite "collection" table set up by
 * CollectionDbHelper, keyed by a news id string. One shared instance comes from getInstance. Each
 * call gets its database handle from the helper to insert, list, look up, check or delete rows,
 * and cursors are closed in finally blocks. Nothing stops the same news id from being inserted
 * twice, so a caller wanting one row per id checks exists first.
 */
package com.zaldanix.flynife.collection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CollectionDao {
    private Context context;
    private CollectionDbHelper dbHelper;
    private volatile static CollectionDao instance;

    /**
     * Calling getWritableDatabase here opens the database at once, which runs onCreate on first
     * use, so the table exists before any query.
     */
    public CollectionDao(Context context) {
        this.context = context;
        this.dbHelper = new CollectionDbHelper(context);
        dbHelper.getWritableDatabase();
    }

    /**
     * Double-checked locking on the volatile field builds one instance; the context from the first
     * call is the one kept, and later contexts are ignored.
     */
    public static CollectionDao getInstance(Context context) {
        if (instance == null) {
            synchronized (CollectionDao.class) {
                if (instance == null) {
                    instance = new CollectionDao(context);
                }
            }
        }
        return instance;
    }

    public void insert(String newsId, String json) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("news_id", newsId);
            contentValues.put("news_json", json);
            db.insert(
                    "collection",
                    null,
                    contentValues
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite returns; an empty table
     * gives an empty list.
     */
    public List<String> queryAll() {
        List<String> newsJsons = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select news_json from collection", null);
        try {
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("news_json"));
                newsJsons.add(json);
            }
        } finally {
            cursor.close();
        }
        return newsJsons;
    }

    public String getJson(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select news_json from collection where news_id=?", new String[]{id});
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("news_json"));
        } finally {
            cursor.close();
        }
    }

    public boolean exists(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // COUNT(*) yields exactly one row even when nothing matches, so moveToFirst succeeds and
        // column 0 holds the match count.
        Cursor cursor = db.rawQuery("select COUNT(*) from collection where news_id=?", new String[]{id});
        try {
            cursor.moveToFirst();
            return cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void delete(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row with this news id, duplicates included.
        db.execSQL("delete from collection where news_id=?", new Object[]{id});
    }

}
