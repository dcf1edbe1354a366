/*
 * Reads and writes key/value settings kept per module through the content provider at
 * AppProvider.contentUri, where each row carries MODULE, KEY and VALUE columns. Each reader builds
 * a query, walks the cursor from before the first row with moveToNext until isLast, and closes the
 * cursor in finally. getAllModuleSettings first lists module names and then calls
 * getModuleSettings once for each name, so it issues one more query per module. For the collection
 * readers, a null cursor gives null and an empty cursor gives an empty collection; getSetting
 * instead falls back to its default.
 */
package com.galverix.notification.stickers.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galverix.notification.stickers.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ProviderUtils {
    /**
     * Get module settings
     *
     * @param context The application context
     * @param module The module
     *
     * @return HashMap of String, String
     */
    public static HashMap<String, String> getModuleSettings(Context context, String module) {
        Cursor cursor = null;
        HashMap<String, String> data = new HashMap<>();
        String[] query = new String[]{"ID", "KEY", "VALUE"};
        String where = "MODULE = ?";
        String[] selectionArgs = new String[]{module};

        try {
            cursor = context.getContentResolver().query(AppProvider.contentUri,
                    query,
                    where,
                    selectionArgs,
                    null,
                    null);

            // A null cursor makes the method return null, which callers can tell apart from the
            // empty map returned when the module has no rows.
            if (null != cursor) {
                if (cursor.getCount() < 1) {
                    return data;
                }

                // The cursor starts before the first row, so each pass moves first and then reads,
                // and isLast ends the loop once the final row is stored.
                while (!cursor.isAfterLast()) {
                    try {
                        cursor.moveToNext();
                        String value = cursor.getString(cursor.getColumnIndex("VALUE"));
                        // If a key appears in more than one row of the module, the VALUE of the
                        // row read last is kept, because HashMap.put overwrites.
                        data.put(cursor.getString(cursor.getColumnIndex("KEY")), value);

                        if (cursor.isLast()) {
                            break;
                        }

                    } catch (Exception e) {
                        LogUtils.logError("Error when fetch setting: " + e.getMessage());
                        // A failure on one row stops reading and returns only the entries
                        // collected so far.
                        return data;
                    }
                }
            } else {
                data = null;
            }
        } catch (Exception e) {
            // If the query itself throws, the empty map created above is returned.
            LogUtils.logError("Error when get all setting: " + e.getMessage());
        }finally{
            if (null != cursor) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Get all settings
     * @param context The application context
     * @return LinkedHashMap
     */
    public static LinkedHashMap<String, HashMap<String, String>> getAllModuleSettings(Context context) {
        Cursor cursor = null;
        LinkedHashMap<String, HashMap<String, String>> data = new LinkedHashMap<>();
        String query = "DISTINCT MODULE";
        // The selection string passed on reads "MODULE IS NOT NULL) GROUP BY (MODULE": it closes a
        // parenthesis and appends a GROUP BY clause.
        String where = "MODULE IS NOT NULL";
        String group = "MODULE";
        String[] selectionArgs = new String[]{};

        try {
            // The projection is the single string "DISTINCT MODULE", and "MODULE" goes in the
            // sort-order position of ContentResolver.query.
            cursor = context.getContentResolver().query(AppProvider.contentUri,
                    query.split(","),
                    where + ") GROUP BY (" + group,
                    selectionArgs,
                    group,
                    null);

            if (null != cursor) {
                if (cursor.getCount() < 1) {
                    return data;
                }

                while (!cursor.isAfterLast()) {
                    try {
                        cursor.moveToNext();

                        String module = cursor.getString(cursor.getColumnIndex("MODULE"));
                        // Each module name triggers its own query. A module whose query gets a
                        // null cursor maps to null, and LinkedHashMap keeps the modules in the
                        // order the cursor returns them.
                        data.put(module, getModuleSettings(context, module));
                        if (cursor.isLast()) {
                            break;
                        }

                    } catch (Exception e) {
                        LogUtils.logError("Error when fetch setting: " + e.getMessage());
                        return data;
                    }
                }
            } else {
                data = null;
            }
        } catch (Exception e) {
            LogUtils.logError("Error when get all setting: " + e.getMessage());
        }finally{
            if (null != cursor) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Get active card modules
     * @param context
     * @return list active modules
     */
    public static ArrayList<String> getActiveCardModules(Context context) {
        Cursor cursor = null;
        ArrayList<String> data = new ArrayList<>();

        String query = "DISTINCT MODULE";
        // Only rows with KEY CARD_STATE and VALUE 'true' match. The trailing ") GROUP BY (" joins
        // with group to give "... VALUE = 'true') GROUP BY (MODULE".
        String where = "MODULE IS NOT NULL AND KEY = 'CARD_STATE' AND VALUE = 'true') GROUP BY (";

        String group = "MODULE";
        String[] selectionArgs = new String[]{};

        try {
            cursor = context.getContentResolver().query(AppProvider.contentUri,
                    query.split(","),
                    where + group,
                    selectionArgs,
                    group,
                    null);

            if (null != cursor) {
                if (cursor.getCount() < 1) {
                    return data;
                }

                while (!cursor.isAfterLast()) {
                    try {
                        cursor.moveToNext();
                        String module = cursor.getString(cursor.getColumnIndex("MODULE"));
                        // Names are appended in cursor order, one list entry for each returned
                        // row.
                        data.add(module);
                        if (cursor.isLast()) {
                            break;
                        }

                    } catch (Exception e) {
                        LogUtils.logError("Error when fetch setting: " + e.getMessage());
                        return data;
                    }
                }
            } else {
                data = null;
            }
        } catch (Exception e) {
            LogUtils.logError("Error when get active card  : " + e.getMessage());
        }finally{
            if (null != cursor) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Delete a setting by its key and module
     *
     * @param context The application context
     * @param key The key
     * @param module The module
     */
    public static void deleteSetting(Context context, String key, String module) {
        try {
            String where = "MODULE = ? AND KEY = ?";

            String[] selectionArgs = new String[]{module, key};

            // Removes every row that matches both module and key. Any exception from the resolver
            // is swallowed, so callers get no sign of failure.
            context.getContentResolver().delete(AppProvider.contentUri, where,
                    selectionArgs);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Write a setting to database
     *
     * @param context The application context
     * @param key The key
     * @param value The value
     * @param module The module
     */
    public static void saveSetting(Context context, String key, String value, String module) {
        // The debug log is skipped for the key KEY_LOG in any letter case. A null key throws here
        // before anything is written.
        if(!key.equalsIgnoreCase("KEY_LOG")){
            LogUtils.logDebug("setPreference: " + module + " - " + "key: " + key +" - " + "value: " + value);
        }

        ContentValues mNewValues = new ContentValues();
        mNewValues.put("KEY", key);
        mNewValues.put("MODULE", module);
        mNewValues.put("VALUE", value);
        // Whether this adds a row or replaces an existing one for the same module and key is
        // decided by the provider's insert.
        context.getContentResolver().insert(AppProvider.contentUri, mNewValues);
    }

    /**
     * Read a setting from database
     *
     * @param context The application context
     * @param key The key
     * @param defaultVal The value returned when no non-empty value is stored
     * @param module The module
     *
     * @return the stored value, or defaultVal
     */
    public static String getSetting(Context context, String key, String defaultVal, String module) {
        // Starting from the fallback means defaultVal is returned for a null or empty cursor, for
        // an exception, and for rows whose VALUE is null or empty.
        String data = defaultVal;
        Cursor cursor = null;
        String[] query = new String[]{"ID", "KEY", "VALUE"};
        String where = "MODULE = ? AND KEY = ?";

        try {
            String[] selectionArgs = new String[]{module, key};
            cursor = context.getContentResolver().query(AppProvider.contentUri,
                    query,
                    where,
                    selectionArgs,
                    null,
                    null);

            if (null != cursor) {
                if (cursor.getCount() < 1) {
                    return data;
                }

                while(!cursor.isAfterLast()) {
                    cursor.moveToNext();
                    String value = cursor.getString(cursor.getColumnIndex("VALUE"));
                    // Rows are scanned in cursor order and the first non-null, non-empty VALUE
                    // wins; for example, rows "" then "5" give "5".
                    if(value != null && !value.equals("")) {
                        data = value;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("Error when get setting: " + key + "-module: " + module + "= " + e.getMessage());
        } finally {

            if (null != cursor) {
                cursor.close();
            }
        }

        return data;
    }
}
