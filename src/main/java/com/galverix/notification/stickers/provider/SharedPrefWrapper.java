package com.galverix.notification.stickers.provider;

import android.content.Context;

import com.galverix.notification.stickers.utils.CommonUtils;

import java.util.HashMap;

public class SharedPrefWrapper {
    //Cache Map
    public static HashMap<String, Object> cache = new HashMap<>();

    /**
     * Get int preference value
     * @param context The application context
     * @param module The module
     * @param key The key
     * @param defaultVal The default value
     * @return int
     */
    public static int getInt(Context context, String module, String key, int defaultVal){
        try {
            // The default is passed through as text, so a missing row parses back to the same
            // number. A stored "12" gives 12 and is cached; a stored "abc" returns the caller's
            // default and leaves the cache as it was.
            defaultVal = Integer.parseInt(ProviderUtils.getSetting(context, key, String.valueOf(defaultVal), module));
            cache.put(key, defaultVal);
            return defaultVal;
        }catch(Exception ignored){
            return defaultVal;
        }
    }

    /**
     * Get boolean preference value
     * @param context The application context
     * @param module The module
     * @param key The key
     * @param defaultVal The default value
     * @return Boolean
     */
    public static Boolean getBoolean(Context context, String module, String key, boolean defaultVal){
        // Only the exact string "true" counts, so a stored "TRUE" or "1" reads as false.
        boolean isEnable = ProviderUtils.getSetting(context, key, String.valueOf(defaultVal), module).equals("true");
        cache.put(key, isEnable);
        return isEnable;
    }

    /**
     * Get string preference value
     * @param context The application context
     * @param module The module
     * @param key The key
     * @param defaultVal The default value
     * @return String
     */
    public static String getString(Context context, String module, String key, String defaultVal){
        String string = ProviderUtils.getSetting(context, key, defaultVal, module);
        // If nothing is stored and defaultVal is null, null is cached.
        cache.put(key, string);
        return string;
    }

    /**
     * Remove preference setting
     * @param context The application context
     * @param module The module
     * @param key The key
     */
    public static void removeSetting(Context context, String module, String key){
        try {
            ProviderUtils.deleteSetting(context, key, module);
        }catch(Exception ignored){ }
    }

    /**
     * Save int setting
     * @param context The application context
     * @param module The module
     * @param key The key
     * @param data The value
     */
    public static void putInt(Context context, String module, String key, int data){
        // The int is stored as decimal text, for example 5 becomes "5", which getInt parses back.
        ProviderUtils.saveSetting(context, key, data + "", module);
        //Clear cache
        cache.remove(key);
        cache.put(key, data);

        //Clear cache
        CommonUtils.sendCustomBroadcast(context, "CLEAR_CACHE");
    }

    /**
     * Save string setting
     * @param context The application context
     * @param module The module
     * @param key The key
     * @param data The value
     */
    public static void putString(Context context, String module, String key, String data){
        ProviderUtils.saveSetting(context, key, data, module);
        //Clear cache
        cache.remove(key);
        cache.put(key, data);

        //Clear cache
        CommonUtils.sendCustomBroadcast(context, "CLEAR_CACHE");
    }

    /**
     * Save boolean setting
     * @param context The application context
     * @param module The module
     * @param key The key
     * @param data The value
     */
    public static void putBoolean(Context context, String module, String key, boolean data){
        ProviderUtils.saveSetting(context, key, String.valueOf(data), module);
        //Clear cache
        cache.remove(key);
        cache.put(key, data);

        //Clear cache
        CommonUtils.sendCustomBroadcast(context, "CLEAR_CACHE");
    }
}
