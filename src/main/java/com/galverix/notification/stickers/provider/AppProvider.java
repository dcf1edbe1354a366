/*
 * Serves one SQLite settings table through a ContentProvider, with MODULE, KEY and VALUE text
 * columns plus an autoincrement ID. No method reads the request Uri, so every call reaches the
 * same table. query, update and delete pass the caller's selection straight through, while insert
 * matches an existing row on MODULE and KEY.
 */
package com.galverix.notification.stickers.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class AppProvider extends ContentProvider {
    private static final String TABLE = "SETTINGS";
    /**
     * Clients address the provider with this Uri. Its path is never checked, so any other path
     * reaches the same table.
     */
    public static final Uri contentUri = Uri.parse("content://com.galverix.notification.stickers.provider/" + TABLE);
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The builder wraps the selection in parentheses, which "...) GROUP BY (..." selections rely on.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        return builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // One row per MODULE and KEY: a later insert replaces the stored value.
        String[] whereArgs = new String[]{values.getAsString("MODULE"), values.getAsString("KEY")};
        SqliteHelper.upsert(dbHelper.getWritableDatabase(), TABLE, "MODULE = ? AND KEY = ?", whereArgs, values, null);
        // Returns the Uri it was given, not one that names the written row.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row in the table.
        return dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 of settings.db; the table is created by onCreate below the first time the
            // database is opened.
            super(context, "settings.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, MODULE TEXT, KEY TEXT, VALUE TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
