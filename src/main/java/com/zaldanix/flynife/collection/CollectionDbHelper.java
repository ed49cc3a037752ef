/*
 * Creates and opens the "NEWS" SQLite database, which holds one "collection" table with an
 * autoincrement id, a news id and the news JSON; CollectionDao queries it by those same column
 * names. The table SQL uses "if not exists", so running it again leaves an existing table and its
 * rows as they are.
 */
package com.zaldanix.flynife.collection;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CollectionDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DB_NAME = "NEWS";
    public static String ID_COLUMN = "id";
    public static String NEWS_ID_COLUMN = "news_id";
    public static String NEWS_JSON_COLUMN = "news_json";

    public CollectionDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }
    public String getCreateTableSql() {
        Log.d("llq","创建db");
       return "create table if not exists collection (" + ID_COLUMN
                + " integer primary key autoincrement, " + NEWS_ID_COLUMN + " text, "
                + NEWS_JSON_COLUMN + " text );";
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSql = getCreateTableSql();
        try {
            // A failure here is only logged, so the helper still opens but the table may be
            // absent.
            db.execSQL(createSql);
        } catch (SQLException e) {
            Log.e("DatabaseHelper", "onCreate collectionerror" + e.toString());
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning onCreate here adds the table if it is missing and keeps it otherwise.
        if (oldVersion <= 1) {
            onCreate(db);
        }
    }
}
