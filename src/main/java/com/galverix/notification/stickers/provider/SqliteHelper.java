/*
 * Inserts a row into an SQLite table when no row matches a WHERE clause, and otherwise updates the
 * matching rows, reporting which path was taken.
 */
package com.galverix.notification.stickers.provider;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class SqliteHelper {
    /*
    Return value:
    -1 : Fail
    0 : Update - success
    1 : Insert - success
    */
    public static int upsert(SQLiteDatabase db,String tableName,String whereSql,String[] whereArgs,ContentValues cv, String[] removeValues)
    {
        if(db==null)
        {
            return -1;
        }

        // A count of zero leads to insert, which returns 1, or -1 if db.insert fails.
        long c = DatabaseUtils.queryNumEntries(db, tableName, whereSql, whereArgs);
        if (c == 0) {

            long resultInsert = db.insert(tableName, null, cv);
            return resultInsert != -1 ? 1: -1;
        }
        else {

            // Listed columns are removed from the caller's cv before the update; for example,
            // removing KEY from {KEY, MODULE, VALUE} updates only MODULE and VALUE. Every matching
            // row is updated, and 0 is returned whatever the update affected.
            if(null != removeValues) {
                for (String removeValue : removeValues) {
                    cv.remove(removeValue);
                }
            }

            db.update(tableName, cv, whereSql, whereArgs);
            return 0;
        }
    }
}
