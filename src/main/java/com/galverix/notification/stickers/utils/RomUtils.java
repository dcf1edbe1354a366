/*
 * Detects the device vendor from Build.MANUFACTURER substrings, and a vendor system skin from a
 * property read by running the getprop command. Each check is worked out again on every call; none
 * caches its answer.
 */
package com.galverix.notification.stickers.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public class RomUtils {

    /**
     * Returns the first line getprop prints, or null when the command fails or prints nothing.
     */
    public static String getSystemProperty(String propName) {
        // Stays null when the command prints no line, because readLine returns null at end of
        // stream.
        String line = null;
        BufferedReader input = null;
        try
        {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        }
        catch (Exception ex)
        {
            return null;
        }
        finally
        {
            // The finally block also closes the reader on the error path; closing an already
            // closed BufferedReader a second time has no effect.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception e) {}
            }
        }
        return line;
    }

    public static boolean isOppoDevice() {
        try {
            // OnePlus counts as Oppo here; any exception yields false.
            return Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("OPPO") || Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("ONEPLUS") || Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("ONE PLUS");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSamsung(Context context) {
        // Upper-casing with the default locale makes this match ignore case.
        return  Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("SAMSUNG");
    }

    public static boolean isMeizu() {
        // Case-sensitive, unlike the Oppo and Samsung checks.
        return  Build.MANUFACTURER.contains("Meizu");
    }

    public static boolean isHuawei() {
        // Matches only this exact capitalisation.
        return  Build.MANUFACTURER.contains("Huawei");
    }

    public static boolean isMiui() {
        // Null and empty both mean not MIUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }


}
