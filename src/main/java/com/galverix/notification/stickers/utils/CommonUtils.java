/*
 * Static helpers with no shared state for unit conversion, reflective creation, broadcasts,
 * tag-view reset, display and service checks, and notification text matching. findCardIdByTag
 * walks the active card modules and tests each card's TAGS preference with matchesTags, which uses
 * containsIgnoreCase for both plain and emoji tags. Preferences are read through
 * SharedPrefWrapper, named by module or card id.
 */
package com.galverix.notification.stickers.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.galverix.notification.stickers.provider.ProviderUtils;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.service.NotificationService;
import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.originqiu.library.EditTag;

public class CommonUtils {

    /**
     * Scales by the display's physical horizontal dpi over the 160 dpi baseline and rounds: xdpi
     * 320 and dp 10 give 20 pixels.
     */
    public static int dpToPixels(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.xdpi/DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    /**
     * Uses the class's accessible no-argument constructor; a missing, abstract or inaccessible
     * class prints a stack trace and yields null, so callers must check.
     */
    public static Object createInstance(String className) {
        Object instance = null;
        try {
            instance = Class.forName(className).newInstance();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        return instance;
    }

    public static void sendCustomBroadcast(Context context, String actionToExecute) {
        // Receivers listen for this action and read the requested action from the
        // CUSTOM_ACTION_KEY extra.
        Intent intent = new Intent("com.galverix.notification.stickers.custom");
        intent.putExtra("CUSTOM_ACTION_KEY", actionToExecute);
        context.sendBroadcast(intent);
    }

    /**
     * Removes every current tag, retries removal up to ten more times while any remain, logs if
     * more than one retry was needed, then shows tagList.
     */
    public static void resetTagList(List<String> tagList, EditTag tagView) {
        int tries = 0;
        String[] currentTags = new String[tagView.getTagList().size()];

        for(int i=0; i<tagView.getTagList().size(); i++) {
            currentTags[i] = tagView.getTagList().get(i);
        }
        tagView.removeTag(currentTags);
        while (tries < 10 && tagView.getTagList().size() > 0) {
            for(int t=0; t<tagView.getTagList().size(); t++) {
                currentTags[t] = tagView.getTagList().get(t);
            }
            tagView.removeTag(currentTags);
            tries ++;
        }
        if(tries > 1) {
            LogUtils.logDebug("tag after remove 2: " + tries + "---->" + tagView.getTagList().toString());
        }
        tagView.setTagList(tagList);
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = true;
        // From API 17, any gap between the full screen size (getRealMetrics) and the app-usable
        // size (getMetrics) counts as a bar, e.g. real height 1920 versus usable 1776.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            hasNavigationBar = (realWidth - displayWidth)>0 || (realHeight - displayHeight)>0;
        } else {
            // Older devices are assumed to have a bar only when they have neither a permanent menu
            // key nor a back key.
            boolean hasMenu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasNavigationBar = !hasMenu && !hasBack;
        }
        return hasNavigationBar;
    }

	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		// NotificationService's state comes from the SERVICE_STARTING flag in SYSTEM_PREF (false
		// when unset); other services are matched by class name against the running-service list.
		if(!serviceClass.getName().equals(NotificationService.class.getName())) {
    		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
    	} else {
    		return SharedPrefWrapper.getBoolean(context, "SYSTEM_PREF", "SERVICE_STARTING", false);
    	}
	}

    public static boolean isAppAllowed(Context context, String packageName, String moduleName) {
        // Passes if the module's KEY_APPS_ALL flag is set (true when unset), or the package's own
        // flag in that module is true, or it is this app's package.
        return SharedPrefWrapper.getBoolean(context, moduleName, "KEY_APPS_ALL", true)
                || SharedPrefWrapper.getBoolean(context, moduleName, packageName, false)
                || packageName.equalsIgnoreCase(context.getPackageName());
    }

    public static boolean isSystemApp(ApplicationInfo appInfo) {
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
    
	/**
	 * Returns true on the first trimmed ';'-separated tag found in any line of the text, else
	 * false.
	 */
	public static boolean matchesTags(String tags, String notificationText) {
		boolean matched = false;
    	ArrayList<String> tagListLocal = new ArrayList<>(Arrays.asList(tags.split(";")));
    	
    	for(int nn = 0; nn < notificationText.split(System.getProperty("line.separator")).length; nn++) {
    		String line = notificationText.split(System.getProperty("line.separator"))[nn];
    		for (int n = 0; n < tagListLocal.size(); n++) {
    			
    			String unicode = EmojiParser.parseToHtmlDecimal(tagListLocal.get(n).trim());
                // If EmojiParser.parseToHtmlDecimal of the tag starts with "&#", it is searched for anywhere in
                // EmojiParser.parseToHtmlDecimal of the line, without word bounds.
                if (!unicode.startsWith("&#")) {
                    // Space padding limits plain tags to whole space-separated words,
                    // case-insensitively: tag "hi" matches "Say HI now" but not "this".
                    matched = containsIgnoreCase(" " + line + " ", " " + tagListLocal.get(n).trim() + " ");
    				if(matched) {
    				    LogUtils.logDebug("match:  " + tagListLocal.get(n).trim() + " ");
    					return true;
    				}
                } else {
                	matched = containsIgnoreCase(EmojiParser.parseToHtmlDecimal(line), unicode);
                	if(matched) {
                		LogUtils.logDebug("match emoji: " + tagListLocal.get(n).trim());
                		return true;
                	}

                }
            }
    	}
        return matched;
    }

    public static final Drawable getCompatDrawable(Context con, int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(con, drawableId);
        } else {
            return con.getResources().getDrawable(drawableId);
        }
    }
    
    /**
     * Returns the first active card, in ProviderUtils order, whose TAGS match, or "". A card with
     * blank tags ends the search with "", even before a later match: cards A ("hi"), B (blank), C
     * ("yo") and text "yo" give "".
     */
    public static String findCardIdByTag(Context context, String notificationText) {
    	ArrayList<String> cardIds = ProviderUtils.getActiveCardModules(context);
    	String cardId = "";
    	for(int i = 0; i < cardIds.size(); i ++) {
    		cardId = cardIds.get(i);
            String tags = SharedPrefWrapper.getString(context, cardId, "TAGS", "");
            if(tags == null || tags.trim().equalsIgnoreCase("")) {
            	cardId = "";
            	// stop
            	break;
            }
            if(matchesTags(tags, notificationText)) {
            	break;
            } else {
            	cardId = "";
            }
    	}
    	return cardId;
    }
    
    public static boolean isEffectEnabled(String effectId) {
    	// An id absent from Constants.effectEnabled returns null, and unboxing it throws
    	// NullPointerException.
    	return Constants.effectEnabled.get(effectId);
    }

    public static boolean containsIgnoreCase(String src, String what) {
        // Null on either side gives false; an empty search string gives true.
        if (src == null || what == null) return false;

        final int length = what.length();
        if (length == 0)
            return true;

        // Checks offsets from the last one where what still fits down to zero, ignoring case; a
        // what longer than src skips the loop. E.g. "Hello" and "LO" match at offset 3.
        for (int i = src.length() - length; i >= 0; i--) {
            if (src.regionMatches(true, i, what, 0, length) || src.startsWith(what))
                return true;
        }
        return false;
    }

    public static void openMarketPage(Context context, String packageName) {
       try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // NEW_TASK allows starting from a non-Activity context; failures, e.g. no app handling
            // market URIs, are logged, not thrown.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }
}
