/*
 * Static logging front end over android.util.Log. Each method first passes its raw message to
 * appendLog, which, only while bufferEnabled is true, adds a timestamped line to the shared
 * logBuffer string; the message then goes to logcat when DEBUG is set or the "Notification effect"
 * tag is loggable at that level. Every method swallows its own exceptions, so logging never throws
 * to the caller.
 */
package com.galverix.notification.stickers.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

    /**
     * True only on eng and userdebug builds; on user builds output depends on Log.isLoggable.
     */
    public static final boolean DEBUG = "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    /**
     * Timestamped lines, one per buffered message, each ending in a newline.
     */
    public static String logBuffer = "";
    public static boolean bufferEnabled = false;

    @SuppressLint("SimpleDateFormat")
    public static void appendLog(String log) {
    	try {
            if(bufferEnabled) {
                Date now = new Date();
                // Timestamp in hours, minutes, seconds and milliseconds, e.g. 14:03:07:215; the
                // buffered line is also echoed to logcat under a separate tag.
                String s = new SimpleDateFormat("HH:mm:ss:SSS").format(now);
                logBuffer += s + ": " + log + "\n";
                Log.d("Notification effect/ACME", log);
            }
        } catch (Exception ex) {
    	}
    }
    
    public static void logException(String message, Exception ex) {
    	try {
            // Only this method passes the exception to logcat, so its stack trace is printed; the
            // buffer gets the message alone.
            appendLog(message);
            // Only log this as an error if we're really loud
        	if (DEBUG || Log.isLoggable("Notification effect", Log.ERROR)) {
        		Log.e("Notification effect", message, ex);
        	}
        } catch (Exception e) {
    	}
    }

    public static void logInfoWithTag(String tag, String msg, Object... params) {
    	try {
            appendLog(msg);
            if (DEBUG || Log.isLoggable("Notification effect", Log.INFO)) {
	            // String.format runs only when params are given, so a message containing % with no
	            // params is logged as is; a bad format string throws and is swallowed, dropping
	            // the line.
	            if (params == null || params.length == 0) {
	                Log.i("Notification effect/" + tag, msg);
	            } else {
	                msg = String.format(msg, params);
	                Log.i("Notification effect/" + tag, msg);
	            }
            }
        } catch (Exception e) {
    	}
    }
    
    public static void logDebug(String message, Object... params) {
    	try {
            // The buffer always stores the unformatted template, before any params are applied.
            appendLog(message);
            String msg = "";
            if (DEBUG || Log.isLoggable("Notification effect", Log.DEBUG)) {
	            if (params == null || params.length == 0) {
	                msg = message;
	            } else {
	                msg = String.format(message, params);
	            }
                Log.d("Notification effect", msg);
            }
        } catch (Exception e) {
    	}
    }

    public static void logWarningWithTag(String tag, String msg, Object... params) {
    	try {
            appendLog(msg);
            if (DEBUG || Log.isLoggable("Notification effect", Log.WARN)) {
	            if (params != null && params.length != 0) {
	                msg = String.format(msg, params);
	            }
                Log.w("Notification effect/" + tag, msg);
            }
        } catch (Exception e) {
    	}
    }
    
    public static void logWarning(String message, Object... params) {
    	try {
            appendLog(message);
            String msg = "";
            if (DEBUG || Log.isLoggable("Notification effect", Log.WARN)) {
	            if (params == null || params.length == 0) {
	                msg = message;
	            } else {
	                msg = String.format(message, params);
	            }
                Log.w("Notification effect", msg);
            }
        } catch (Exception e) {
    	}
    }

   /**
     * Log an error message to logcat when error logging is enabled.
     *
     * @param message The message to be logged
     * @param params The message parameters
     */
    public static void logError(String message, Object... params) {
    	try {
            appendLog(message);
            String msg = "";
            if (DEBUG || Log.isLoggable("Notification effect", Log.ERROR)) {
	            if (params == null || params.length == 0) {
	                msg = message;
	            } else {
	                msg = String.format(message, params);
	            }
                Log.e("Notification effect", msg);
            }
        } catch (Exception e) {
    	}
    }
}
