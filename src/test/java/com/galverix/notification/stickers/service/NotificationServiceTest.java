/*
 * Checks when NotificationService attaches an OverlayEffectView to the window manager, feeding it
 * StatusBarNotification objects and broadcasts. Choreographer frames are paused and the main
 * looper moves only by the fixed steps of idle(), so delayed work and animations run when a test
 * lets them. overlay() is the single probe every test asserts on. tearDown destroys the service
 * and resets the static instance, the settings cache and the effect list so no state reaches the
 * next test.
 */
package com.galverix.notification.stickers.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.keyframes.KeyframesDrawable;
import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.bean.CardEffect;
import com.galverix.notification.stickers.bean.CardEffectUtils;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.utils.CommonUtils;
import com.galverix.notification.stickers.views.OverlayEffectView;
import com.github.jinatonic.confetti.ConfettiView;
import com.plattysoft.leonids.ParticleSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private static final String APP = "com.other.chat";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationService> controller;
    private NotificationService service;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildService(NotificationService.class).create().bind();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ShadowChoreographer.setPaused(false);
        NotificationService.instance = null;
        SharedPrefWrapper.cache = new HashMap<>();
        CardEffectUtils.effects = new ArrayList<>();
    }

    private Notification note(String text) {
        return new Notification.Builder(ctx).setContentTitle("Ann").setContentText(text).build();
    }

    private StatusBarNotification sbn(String pkg, Notification n) {
        // Uses the package as both package and op-package, notification id 1, no tag, uid 1000,
        // pid 1, the current user, no override group key and a post time of 0.
        return new StatusBarNotification(pkg, pkg, 1, null, 1000, 1, n, Process.myUserHandle(), null, 0L);
    }

    private void post(String pkg, Notification n) {
        service.onNotificationPosted(sbn(pkg, n));
        // The 20 ms idle lets work the service posted to the main looper run before the test looks
        // for the overlay.
        idle(20);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void broadcast(Intent intent) {
        ctx.sendBroadcast(intent);
        idle(20);
    }

    private void switchService(boolean on) {
        broadcast(new Intent("com.galverix.notification.stickers.custom")
                .putExtra("CUSTOM_ACTION_KEY", "SWITCH_SERVICE").putExtra("SWITCH_SERVICE", on));
    }

    private OverlayEffectView overlay() {
        // Scans the views held by Robolectric's window manager, so null means no OverlayEffectView
        // is attached at all, not merely that one is hidden.
        ShadowWindowManagerImpl wm = Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) if (v instanceof OverlayEffectView) return (OverlayEffectView) v;
        return null;
    }

    private String cardId(String name) {
        for (CardEffect e : CardEffectUtils.loadEffects(ctx)) if (name.equals(e.getName())) return e.getId();
        return null;
    }

    // job 18: a word tag plays the style's Keyframes animation; its end sends FINISH_EFFECT, even after a GC
    @Test
    public void wordTagPlaysKeyframesUntilFinishEffect() {
        CardEffectUtils.loadEffects(ctx);
        post(APP, note("that was lol"));
        OverlayEffectView o = overlay();
        assertNotNull(o);
        assertEquals(View.VISIBLE, o.getVisibility());
        ImageView image = o.findViewById(R.id.sample_image_view);
        assertTrue(image.getDrawable() instanceof KeyframesDrawable);
        assertEquals(255, image.getImageAlpha());
        System.gc();
        // The 1500 ms idle must cover the whole animation; the overlay being gone is the sign that
        // the end of the animation was handled.
        idle(1500);
        assertNull(overlay());
    }

    // issue 5: an emoji tag alone picks the card
    @Test
    public void emojiTagPicksCard() {
        String haha = cardId("haha emotions");
        // getCardId is asserted before posting, so a failure tells matching apart from display.
        assertEquals(haha, service.getCardId(sbn(APP, note("\uD83D\uDE02"))));
        post(APP, note("\uD83D\uDE02"));
        assertNotNull(overlay());
    }

    // rules: no match opens nothing; a style with no animation leaves no overlay; a card opens
    // only for the apps it allows
    @Test
    public void noMatchAndDisallowedAppOpenNothing() {
        CardEffectUtils.loadEffects(ctx);
        post(APP, note("nothing here"));
        assertNull(overlay());
        CardEffectUtils.createEffect(ctx, "SPARKLE", "sparkle", 5, 50, 3, "sparkle");
        post(APP, note("a sparkle"));
        assertNull(overlay());
        String id = CardEffectUtils.createEffect(ctx, "STAR", "zebra", 5, 50, 3, "zebra").getId();
        // With KEY_APPS_ALL false under the new card's id, the matching zebra text must open
        // nothing until APP itself is set true under that id.
        SharedPrefWrapper.putBoolean(ctx, id, "KEY_APPS_ALL", false);
        post(APP, note("a zebra"));
        assertNull(overlay());
        SharedPrefWrapper.putBoolean(ctx, id, APP, true);
        assertEquals(id, service.getCardId(sbn(APP, note("a zebra"))));
        post(APP, note("a zebra"));
        assertNotNull(overlay());
    }

    // job 18: screen off removes the overlay, screen on replays for an active matching notification
    @Test
    public void screenOffRemovesScreenOnReplays() {
        CardEffectUtils.loadEffects(ctx);
        post(APP, note("lol"));
        assertNotNull(overlay());
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(overlay());
        // The replay reads the service's active notifications, filled here through the shadow with
        // id 2; the 200 ms idle gives it time to attach the overlay.
        shadowOf(service).addActiveNotification(APP, 2, note("lol"));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(200);
        assertNotNull(overlay());
    }

    // job 13/18: SWITCH_SERVICE off removes the overlay, SERVICE_STARTING false shows nothing, on plays again
    @Test
    public void switchServiceOffAndOn() {
        CardEffectUtils.loadEffects(ctx);
        post(APP, note("lol"));
        assertNotNull(overlay());
        // SERVICE_STARTING is set false before the off switch, so the post after it must open
        // nothing; it is set true again before switching back on.
        SharedPrefWrapper.putBoolean(ctx, "SYSTEM_PREF", "SERVICE_STARTING", false);
        switchService(false);
        assertNull(overlay());
        post(APP, note("lol"));
        assertNull(overlay());
        SharedPrefWrapper.putBoolean(ctx, "SYSTEM_PREF", "SERVICE_STARTING", true);
        switchService(true);
        post(APP, note("lol"));
        assertNotNull(overlay());
    }

    // job 18: ROSE draws confetti and FIREWORK draws particles on the overlay until its duration ends
    @Test
    public void roseAndFireworkDrawOnOverlay() throws InterruptedException {
        CardEffectUtils.createEffect(ctx, "ROSE", "rose", 5, 50, 3, "rose");
        CardEffectUtils.createEffect(ctx, "FIREWORK", "boom", 5, 200, 1, "boom");
        post(APP, note("a rose"));
        // The extra 150 ms lets the rose effect add its ConfettiView, expected as the overlay's
        // last child.
        idle(150);
        ViewGroup o = overlay();
        assertTrue(o.getChildAt(o.getChildCount() - 1) instanceof ConfettiView);
        CommonUtils.sendCustomBroadcast(ctx, "FINISH_EFFECT");
        idle(20);
        assertNull(overlay());
        post(APP, note("boom"));
        o = overlay();
        // The particle view is a private inner class of ParticleSystem, so its enclosing class is
        // compared instead of its own.
        assertEquals(ParticleSystem.class, o.getChildAt(o.getChildCount() - 1).getClass().getEnclosingClass());
        // Real sleeps are added to looper idling here; the loop stops once the overlay is gone or
        // after 100 rounds, 5 seconds of sleeping, and the assertion then fails if it is still
        // there.
        for (int i = 0; i < 100 && overlay() != null; i++) {
            Thread.sleep(50);
            idle(20);
        }
        assertNull(overlay());
    }

    // glance: its view showing up removes the overlay and holds effects back, its going replays;
    // SHOW_EFFECT plays for an active matching notification
    @Test
    public void glanceAndShowEffectBroadcasts() {
        CardEffectUtils.loadEffects(ctx);
        shadowOf(service).addActiveNotification(APP, 2, note("lol"));
        broadcast(new Intent("com.galverix.notification.stickers.custom").putExtra("CUSTOM_ACTION_KEY", "SHOW_EFFECT"));
        assertNotNull(overlay());
        broadcast(new Intent("com.galverix.glance.VIEW_SHOW_UP"));
        assertNull(overlay());
        // A screen-on that replays in screenOffRemovesScreenOnReplays must open nothing while the
        // glance view is shown; only VIEW_GONE plus a 600 ms idle brings the overlay back.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(200);
        assertNull(overlay());
        broadcast(new Intent("com.galverix.glance.VIEW_GONE"));
        idle(600);
        assertNotNull(overlay());
    }

    // messengers: for com.whatsapp a tag only in the text lines matches, for other apps it does not
    @Test
    public void whatsappTextLinesAreRead() {
        CardEffectUtils.loadEffects(ctx);
        // The content text holds no tag and "lol" is only in the InboxStyle lines, so an overlay
        // appears only where those lines are read.
        Notification n = new Notification.Builder(ctx).setContentTitle("Ann").setContentText("2 messages")
                .setStyle(new Notification.InboxStyle().addLine("hi").addLine("lol")).build();
        post(APP, n);
        assertNull(overlay());
        post("com.whatsapp", n);
        assertNotNull(overlay());
    }
}
