/*
 * Listens for posted notifications and matches their title or text against stored tags to find a
 * card id. For a matching card it adds a full-screen overlay window and plays that card's
 * animation in it. The overlay, the animation and the flags for screen-off and for the glance view
 * are static, and the inner receiver updates them from screen and custom broadcasts. A posted
 * notification goes straight to showEffect on the main handler, while screen-on, glance-hidden and
 * SHOW_EFFECT events go through showEffectDelayed, which looks again at the active notifications.
 * The SERVICE_STARTING preference is set on create and bind and cleared on unbind and destroy, and
 * showEffect removes the overlay whenever it is false.
 */
package com.galverix.notification.stickers.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.animation.BaseAnimation;
import com.galverix.notification.stickers.animation.FBAnimation;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.utils.CommonUtils;
import com.galverix.notification.stickers.utils.Constants;
import com.galverix.notification.stickers.utils.LogUtils;
import com.galverix.notification.stickers.views.OverlayEffectView;

import java.util.HashMap;

public class NotificationService extends NotificationListenerService {
    /**
     * Set on create, on bind and on each posted notification, and cleared on unbind and destroy.
     */
    public static NotificationService instance;
    /**
     * At most one overlay at a time; null means none is attached, and showEffect only builds and
     * plays a new effect while this is null.
     */
    private static OverlayEffectView overlayView;

    /**
     * Created once and kept until removeOverlay; while it is non-null, showEffect reuses it and
     * only updates its asset name, view and card id.
     */
    private static BaseAnimation animation;
    /**
     * True while the screen is off; it blocks delayed effects that are not forced.
     */
    private static boolean screenOff = false;
    /**
     * True while the glance view is showing; showEffectDelayed schedules nothing during that time.
     */
    private static boolean glanceViewShown = false;
    private WindowManager windowManager;

    private NotificationReceiver receiver = new NotificationReceiver();

    /**
     * Main-looper handler: view work from the listener callbacks is posted here, and
     * onNotificationRemoved clears all of its pending callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * If show is false or the service flag is off, the overlay is detached and dropped. Otherwise
     * a new overlay is built only when none exists, and the animation is connected to it and
     * played. If an overlay already exists, nothing new is played. Any exception removes the
     * overlay, and every call ends by saving the log buffer.
     */
    private void showEffect(final boolean show, final String cardId, final boolean waked){
        try {
            // SERVICE_STARTING counts as true when it has never been written.
            if (!show || !SharedPrefWrapper.getBoolean(getApplicationContext(), "SYSTEM_PREF", "SERVICE_STARTING", true)) {
                try {
                    LogUtils.logDebug("remove view by not need show");
                    overlayView.setVisibility(View.GONE);
                    windowManager.removeView(overlayView);
                    overlayView = null;
                } catch (Exception ignored) {
                }
            }
            else {
                if (overlayView == null) {
                    initOverlayView(waked);
                    // initOverlayView leaves overlayView null when it fails, so setup stops here.
                    if (overlayView == null) return;

                    // The effect style is read from the card id's own preference group, defaulting
                    // to HAHA_POP, and Constants maps it to an animation class name.
                    String effectStyle = SharedPrefWrapper.getString(getApplicationContext(), cardId, "EFFECT_STYLE", "HAHA_POP");
                    String className = Constants.animationClassNames.get(effectStyle);
                    if(animation == null) {
                        animation = (BaseAnimation) CommonUtils.createInstance(className);
                    }

                    // If no animation instance exists, the overlay stays attached but GONE.
                    if (animation == null) return;
                    animation.setAssetName(effectStyle);
                    animation.setView(overlayView);
                    animation.setCardId(cardId);

                    // Only the FBAnimation subtype draws into the overlay's sample image view, so
                    // it gets that view before prepare.
                    if (animation instanceof FBAnimation) {
                        ImageView imageView = (ImageView) overlayView.findViewById(R.id.sample_image_view);
                        ((FBAnimation)animation).setImageView(imageView);
                    }
                    animation.prepare();
                    // A new overlay starts out GONE, so right after init this check passes and the
                    // animation plays once.
                    if (overlayView.getVisibility() != View.VISIBLE) {

                        overlayView.setVisibility(View.VISIBLE);
                        animation.play();

                        LogUtils.logDebug("Start 09");
                    }
                }
            }
        } catch (Exception e) {
            // Cleans up a half-built overlay so the next call starts again from a null overlay.
            if(overlayView != null) {
                overlayView.setVisibility(View.GONE);
                try {
                    windowManager.removeView(overlayView);
                } catch (Exception ignored) {
                }
                overlayView = null;
            }
            LogUtils.logError("Start 10 " + e.getMessage());
        }

        // Runs after both branches and after errors, so the log stored in SYSTEM_PREF includes
        // this call.
        SharedPrefWrapper.putString(getApplicationContext(), "SYSTEM_PREF", "KEY_LOG", LogUtils.logBuffer);
    }

    /**
     * The force flag bypasses only the screenOff check; the glance, service-flag and card-id
     * checks always apply. The card id comes from the currently active notifications, so nothing
     * is scheduled when none of them match. screenOff is checked again when the runnable runs,
     * because the screen may turn off during the delay.
     */
    private void showEffectDelayed(final boolean force, final boolean waked, long delay) {
        if (screenOff && !force)
            return;
        if (glanceViewShown)
            return;
        if(!SharedPrefWrapper.getBoolean(getApplicationContext(), "SYSTEM_PREF", "SERVICE_STARTING", true)) return;
        final String cardId = getActiveCardId();
        if (cardId == null || cardId.equalsIgnoreCase(""))
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(screenOff && !force) {
                    LogUtils.logDebug("dont show effect because screen off");
                    return;
                }
                showEffect(true, cardId, waked);
            }
        }, delay);
    }

    /**
     * Uses removeViewImmediate so the window is gone before this returns. It also stops and drops
     * the animation, so the next showEffect creates a new one. Nothing happens for an overlay or
     * animation that is already null.
     */
    private void removeOverlay() {
        if (overlayView != null) {
            LogUtils.logDebug("remove overlayView....");
            try{
                overlayView.setVisibility(View.GONE);
                windowManager.removeViewImmediate(overlayView);
            }
            catch (Exception ignored) {}
            overlayView = null;
        }
        try {
            LogUtils.logDebug("remove animation....");
            if(animation != null) {
                animation.stop();
                animation = null;
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Always removes the overlay. Turning on also refreshes the window manager, registers the
     * receiver again and resets screenOff to false. Turning off leaves the receiver registered, so
     * a later SWITCH_SERVICE on message can still arrive.
     */
    private void setServiceEnabled(boolean on) {
        try {
            removeOverlay();

            if (on) {
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                unregisterEffectReceiver();
                registerEffectReceiver();
                screenOff = false;
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }


    /**
     * Unregisters first so repeated calls never register the receiver twice; the exception thrown
     * when it was not yet registered is ignored. The filter covers custom commands, screen on and
     * off, and the glance view being hidden or shown.
     */
    private void registerEffectReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galverix.notification.stickers.custom");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("com.galverix.glance.VIEW_GONE");
        filter.addAction("com.galverix.glance.VIEW_SHOW_UP");
        registerReceiver(receiver, filter);
    }

    /**
     * Creates the overlay hidden and adds it as a system overlay window sized to the display. On
     * any failure overlayView is left null, and showEffect checks for that.
     */
    private void initOverlayView(boolean waked) {
        try {
            overlayView = new OverlayEffectView(getApplicationContext());
            overlayView.setVisibility(View.GONE);
            // From KITKAT on, immersive-sticky fullscreen is used; older versions use low-profile
            // fullscreen layout flags.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                overlayView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                overlayView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

            LogUtils.logDebug("initOverlayView...");

            // the second set of window flags additionally turns the screen on
            int flags = 17303296;
            // The screen-on flags are used only when the caller does not come from a wake and
            // wake_phone_from_notification is on (it defaults to true).
            if(!waked && SharedPrefWrapper.getBoolean(getApplicationContext(), "SYSTEM_PREF", "wake_phone_from_notification", true))
                flags = 19400448;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, flags, PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.START;

            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics realMetrics;
            int height = 0;
            int width = 0;
            Display display = wm.getDefaultDisplay();

            // With a navigation bar, getRealMetrics includes the bar's area so the overlay covers
            // the whole physical screen; otherwise the usable-area metrics are used.
            if(CommonUtils.hasNavigationBar(getApplicationContext())) {
                realMetrics = new DisplayMetrics();
                display.getRealMetrics(realMetrics);
                height = realMetrics.heightPixels;
                width = realMetrics.widthPixels;
            }
            else {

                realMetrics = new DisplayMetrics();
                display.getMetrics(realMetrics);
                height = realMetrics.heightPixels;
                width = realMetrics.widthPixels;
            }

            params.height = height;
            params.width = width;

            wm.addView(overlayView, params);
            overlayView.forceLayout();
            overlayView.requestLayout();

        } catch (Exception e) {
            overlayView = null;
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Logs and carries on if the receiver was not registered, so it can be called before or after
     * register.
     */
    private void unregisterEffectReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtils.logError("stopListener: " + e.getMessage());
        }
    }

    /**
     * Returns the card id of the first active notification that yields one, in the order
     * getActiveNotifications returns them. It returns null when none matches or the lookup throws.
     */
    public String getActiveCardId() {
        try {
            StatusBarNotification[] notifications = getActiveNotifications();
            if (notifications != null) {
                LogUtils.logDebug("got: " + notifications.length + "---------------------");
                for (StatusBarNotification sbn : notifications) {
                    String cardId = getCardId(sbn);
                    if (cardId != null && !cardId.equalsIgnoreCase(""))
                        return cardId;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
        return null;
    }

    /**
     * Tries the title, then the text, then the big text against the stored tags, and keeps the
     * first non-empty match. That match is returned only if the card allows the posting package;
     * otherwise null is returned, and later texts are not tried.
     */
    public String getCardId(StatusBarNotification statusBarNotification) {
        String cardId = null;
        try {
            String packageName = statusBarNotification.getPackageName();
            String title = statusBarNotification.getNotification().extras.get("android.title") == null ? "" : statusBarNotification.getNotification().extras.get("android.title").toString();
            // The text falls back to android.subText when android.text is missing, and to an empty
            // string when both are missing.
            String sum = statusBarNotification.getNotification().extras.get("android.text") == null ? (statusBarNotification.getNotification().extras.get("android.subText") == null ? "" : statusBarNotification.getNotification().extras.get("android.subText").toString()) : statusBarNotification.getNotification().extras.get("android.text").toString();
            String bigText = statusBarNotification.getNotification().extras.get("android.bigText") == null ? "" : statusBarNotification.getNotification().extras.get("android.bigText").toString();
            // For two specific messaging packages, inbox-style text lines replace the summary,
            // each followed by a newline; for example, lines "a" and "b" give "a\nb\n".
            if (statusBarNotification.getPackageName().equals("com.whatsapp")) {
                CharSequence[] textLines = (CharSequence[]) statusBarNotification.getNotification().extras.get("android.textLines");
                if (textLines != null) {
                    sum = "";
                    for (int i = 0; i < textLines.length; i++) {
                        sum += textLines[i] + "\n";
                    }
                }
            }
            if(statusBarNotification.getPackageName().equals("com.facebook.orca")) {
                CharSequence[] textLines = (CharSequence[]) statusBarNotification.getNotification().extras.get("android.textLines");
                if (textLines != null) {
                    sum = "";
                    for (int i = 0; i < textLines.length; i++) {
                        sum += textLines[i] + "\n";
                    }
                }
            }

            LogUtils.logDebug("title: " + title);
            LogUtils.logDebug("sum: " + sum);
            LogUtils.logDebug("bigtext: " + bigText);

            cardId = CommonUtils.findCardIdByTag(getApplicationContext(), title);
            if (cardId == null || cardId.equalsIgnoreCase(""))
                cardId = CommonUtils.findCardIdByTag(getApplicationContext(), sum);
            if (cardId == null || cardId.equalsIgnoreCase(""))
                cardId = CommonUtils.findCardIdByTag(getApplicationContext(), bigText);
            if (cardId != null && !cardId.equalsIgnoreCase("") && CommonUtils.isAppAllowed(getApplicationContext(), packageName, cardId))
                return cardId;
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
        return null;
    }

    /**
     * Binding marks the service as running and publishes the instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        SharedPrefWrapper.putBoolean(getApplicationContext(), "SYSTEM_PREF", "SERVICE_STARTING", true);
        instance = this;
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            instance = this;
            LogUtils.logDebug("start notify listener");
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // Above KITKAT the screen counts as off only if every display reports STATE_OFF; on
            // older versions PowerManager.isScreenOn decides.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                DisplayManager dm = (DisplayManager) getBaseContext().getSystemService(Context.DISPLAY_SERVICE);
                screenOff = true;
                for (Display display : dm.getDisplays()) {
                    if (display.getState() != Display.STATE_OFF) {
                        screenOff = false;
                        break;
                    }
                }
            } else {
                PowerManager pm = (PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE);
                screenOff = !pm.isScreenOn();
            }

            registerEffectReceiver();
            SharedPrefWrapper.putBoolean(getApplicationContext(), "SYSTEM_PREF", "SERVICE_STARTING", true);
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Unregisters the receiver before removing the overlay, then clears the service flag so
     * showEffect and showEffectDelayed treat the service as stopped.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterEffectReceiver();
            removeOverlay();
            instance = null;
            SharedPrefWrapper.putBoolean(getApplicationContext(), "SYSTEM_PREF", "SERVICE_STARTING", false);
            super.onDestroy();
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * The card id is matched on the listener callback, then showEffect is posted to the main
     * handler so overlay creation and view calls all run on the main looper. Unlike the delayed
     * path, this skips the screenOff and glance checks.
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification statusBarNotification) {
        try {
            instance = this;
            LogUtils.logDebug("Start 00: receive notify");
            final String cardId = getCardId(statusBarNotification);
            LogUtils.logDebug("cardID: " + cardId);
            if (cardId != null && !cardId.equalsIgnoreCase("")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showEffect(true, cardId, false);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }

    /**
     * Removing any notification cancels every pending effect runnable, including delayed screen-on
     * and glance ones; a visible overlay is left in place.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }


    /**
     * Mirrors onDestroy, so an unbound service neither draws nor receives broadcasts.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        unregisterEffectReceiver();
        removeOverlay();
        SharedPrefWrapper.putBoolean(getApplicationContext(), "SYSTEM_PREF", "SERVICE_STARTING", false);
        return super.onUnbind(intent);
    }

    class NotificationReceiver extends BroadcastReceiver {
        public NotificationReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                LogUtils.logDebug("receive event: " + action);

                if ("com.galverix.notification.stickers.custom".equalsIgnoreCase(action)) {
                    // The command name comes from the CUSTOM_ACTION_KEY extra; a missing extra
                    // becomes an empty string, which matches no command.
                    String customAction = intent.getExtras().get("CUSTOM_ACTION_KEY") == null ? "" : intent.getExtras().get("CUSTOM_ACTION_KEY").toString();
                    LogUtils.logDebug("receive action name: " + customAction);
                    // FINISH_EFFECT is compared with case; the other commands ignore case.
                    if (customAction.equals("FINISH_EFFECT")) {
                        removeOverlay();
                    } else if (customAction.equalsIgnoreCase("CLEAR_CACHE")) {
                        // Replaces the preference wrapper's shared cache with an empty map.
                        SharedPrefWrapper.cache = new HashMap<>();
                    } else if (customAction.equalsIgnoreCase("SHOW_EFFECT")) {
                        showEffectDelayed(true, false, 0);
                    }
                    else if (customAction.equalsIgnoreCase("SWITCH_SERVICE")) {
                        boolean on = intent.getExtras().getBoolean("SWITCH_SERVICE");
                        setServiceEnabled(on);
                    }

                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // Turning the screen off hides the effect and blocks unforced delayed shows
                    // until the screen comes on again.
                    screenOff = true;
                    removeOverlay();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    screenOff = false;
                    // Turning the screen on shows the effect again after 100 ms, for the first
                    // matching active notification.
                    showEffectDelayed(true, false, 100);
                } else if ("com.galverix.glance.VIEW_GONE".equalsIgnoreCase(action)) {
                    glanceViewShown = false;
                    // When the glance view goes away, an unforced show after 500 ms passes waked
                    // as true, so the window does not use the screen-on flags.
                    showEffectDelayed(false, true, 500);
                } else if ("com.galverix.glance.VIEW_SHOW_UP".equalsIgnoreCase(action)) {
                    glanceViewShown = true;
                    // While the glance view is up, the overlay is removed, and showEffectDelayed
                    // stays blocked by glanceViewShown.
                    removeOverlay();
                }
            } catch (Exception e) {
                LogUtils.logError("Receiver onReceive exception: " + e.getMessage());
            }
        }
    }
}
