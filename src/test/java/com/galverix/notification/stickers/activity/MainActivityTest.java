/*
 * Drives MainActivity under Robolectric through each user job: the seeded card list, the card edit
 * dialogs, a preview notification reaching NotificationService, the service switch, billing and
 * the drawer pages. Each test starts from a freshly set-up activity, presses views directly and
 * runs the paused main looper with idle. It then checks stored settings, visible texts, toasts and
 * started intents. Static state that outlives a test is reset after each one.
 */
package com.galverix.notification.stickers.activity;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.bean.CardEffect;
import com.galverix.notification.stickers.provider.ProviderUtils;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.service.NotificationService;
import com.galverix.notification.stickers.utils.Constants;
import com.galverix.notification.stickers.utils.LogUtils;
import com.galverix.notification.stickers.views.EffectStyleView;
import com.ramotion.foldingcell.FoldingCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.originqiu.library.EditTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test application, used for stored settings, system services, and the shadow's record of
     * started activities and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ListView list;
    /**
     * Product ids, in the order the fake billing service was asked for a buy intent.
     */
    private final List<String> bought = new ArrayList<>();

    /**
     * Fake billing service: it records each requested product id, then returns whatever the base
     * stub builds.
     */
    private class Billing extends IInAppBillingService.Stub {
        Billing() { super(app); }

        @Override
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            bought.add(sku);
            return super.getBuyIntent(v, pkg, sku, type, payload);
        }
    }

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // list is laid out and cell() has children.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during start-up before the list is read.
        idle(0);
        list = activity.findViewById(R.id.mainListView);
    }

    @After
    public void reset() {
        // Static fields keep their values from one test to the next in the same run, so each one a
        // test changes is put back here.
        MainActivity.billingService = null;
        LogUtils.bufferEnabled = false;
        SharedPrefWrapper.cache.clear();
    }

    private void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then. idle(0) runs
        // only what is due now, without letting timed animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private CardEffect card() {
        return (CardEffect) list.getAdapter().getItem(0);
    }

    private FoldingCell cell() {
        return (FoldingCell) list.getChildAt(0);
    }

    private String stored(String key) {
        // Settings are stored per card, with the card id as the module; returns null when the key
        // is absent.
        return SharedPrefWrapper.getString(app, card().getId(), key, null);
    }

    private AlertDialog click(View v) {
        v.performClick();
        idle(0);
        // If the click opened no dialog, this returns the last dialog shown earlier, not null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private void drawer(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    private String nextStarted() {
        // Each call takes the next recorded start off the queue, so starts are checked in the
        // order they happened.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Explicit intents give a short class name such as ".activity.GuidesActivity". Other
        // intents give the action, a space and the data string, which reads "null" when there is
        // no data.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getDataString();
    }

    // Job 1: first run seeds eight cards; a tap unfolds and folds a card, animated or not as set.
    @Test
    public void cardListSeedsAndFolds() {
        assertEquals(8, list.getAdapter().getCount());
        assertNotNull(((android.widget.ImageView) cell().findViewById(R.id.head_image_sum)).getDrawable());
        list.performItemClick(cell(), 0, 0);
        // Two seconds lets the unfold animation finish before the state is checked.
        idle(2000);
        assertTrue(cell().isUnfolded());
        // With animation off, the next tap folds the card at once, so no idle is needed before the
        // check.
        SharedPrefWrapper.putBoolean(app, "SYSTEM_PREF", "enable_animation", false);
        list.performItemClick(cell(), 0, 0);
        assertFalse(cell().isUnfolded());
    }

    // Job 2: the fab stores a template card and adds it to the list.
    @Test
    public void fabAddsCard() {
        activity.findViewById(R.id.fab).performClick();
        idle(1500);
        assertEquals(9, list.getAdapter().getCount());
        // Ten modules against nine cards means the store holds one module besides the cards.
        assertEquals(10, ProviderUtils.getAllModuleSettings(app).size());
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
    }

    // Jobs 3 and 4: the name dialog and the on/off switch are stored and shown on the card.
    @Test
    public void editNameAndToggleState() {
        AlertDialog dialog = click(cell().findViewById(R.id.txt_card_name));
        ((EditText) dialog.findViewById(R.id.txtPreviewText)).setText("party");
        ok(dialog);
        assertEquals("party", stored("CARD_NAME"));
        assertEquals("party", ((TextView) cell().findViewById(R.id.txt_card_name)).getText().toString());

        // One click turns the card off: the state is stored as the text "false" and the unfolded
        // switch mirrors it.
        cell().findViewById(R.id.switchSumForActionBar).performClick();
        assertEquals("false", stored("CARD_STATE"));
        assertFalse(((Switch) cell().findViewById(R.id.switchForActionBar)).isChecked());
    }

    // Job 5: a tag typed into the tags dialog is stored and shown on the card.
    @Test
    public void editTags() {
        AlertDialog dialog = click(cell().findViewById(R.id.lay_list_tags));
        EditTag box = dialog.findViewById(R.id.edit_tag_view);
        // The EditTag's last child is its text input, and IME_ACTION_DONE commits the typed word
        // as a tag.
        EditText input = (EditText) box.getChildAt(box.getChildCount() - 1);
        input.setText("party");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ok(dialog);
        // Tags are stored as one ';'-separated string, with the new tag appended after the
        // existing ones.
        assertTrue(stored("TAGS").endsWith(";party"));
        assertTrue(((EditTag) cell().findViewById(R.id.txt_sum_tag_view)).getTagList().contains("party"));
    }

    // Job 6: the picked style is stored, labelled and previewed, with its effect settings shown,
    // and a style view for the card checks it.
    @Test
    public void editStyle() {
        AlertDialog dialog = click(cell().findViewById(R.id.lay_effect_style));
        ((RadioButton) dialog.findViewById(R.id.radioEffectStyle).findViewWithTag("ROSE")).setChecked(true);
        ok(dialog);
        assertEquals("ROSE", stored("EFFECT_STYLE"));
        assertEquals("Rose petals", ((TextView) cell().findViewById(R.id.txt_effect_style)).getText().toString());
        assertEquals(View.VISIBLE, cell().findViewById(R.id.sum_effect).getVisibility());
        // A new view built only from the card id can show ROSE checked only by reading it back
        // from the store.
        View styles = new EffectStyleView(activity, card().getId());
        assertTrue(((RadioButton) styles.findViewWithTag("ROSE")).isChecked());
    }

    // Job 7: the apps dialog stores check-all and each tapped app, and the card says so.
    @Test
    public void editApps() throws InterruptedException {
        AlertDialog dialog = click(cell().findViewById(R.id.lay_list_apps));
        ((CheckBox) dialog.findViewById(R.id.chkCheckAll)).setChecked(false);
        ListView apps = dialog.findViewById(R.id.list_apps);
        // The app list fills off the main thread. This polls up to 200 times, 20 ms apart (about 4
        // s), running the looper each time, until the adapter is set.
        for (int i = 0; i < 200 && apps.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        // Lays the list out by hand so getChildAt(0) returns a row to click.
        apps.layout(0, 0, 400, 800);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        ok(dialog);
        assertEquals("false", stored("KEY_APPS_ALL"));
        // Each checked app is stored under its package name, and this app's own package is the
        // first row here.
        assertEquals("true", stored(app.getPackageName()));
        assertEquals(app.getString(R.string.custom_app), ((TextView) cell().findViewById(R.id.txt_sum_apps)).getText().toString());
    }

    // Jobs 8 to 10: quantity, speed (steps of 50dp) and duration dialogs store and show the value.
    @Test
    public void editQuantitySpeedDuration() {
        int[] labels = {R.id.label_effect_quantity, R.id.label_effect_speed, R.id.label_effect_duration};
        // Worked values: quantity progress 2 is stored as "3", speed progress 3 as "200" (four
        // 50dp steps), and duration progress 4 as "7".
        int[] progress = {2, 3, 4};
        for (int i = 0; i < 3; i++) {
            AlertDialog dialog = click(cell().findViewById(labels[i]));
            ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(progress[i]);
            ok(dialog);
        }
        assertEquals("3", stored("EFFECT_QUANTITY"));
        assertEquals("200", stored("EFFECT_SPEED"));
        assertEquals("7", stored("KEY_DURATION"));
        assertEquals("200dp", ((TextView) cell().findViewById(R.id.txt_sum_speed)).getText().toString());
        // The duration label keeps two trailing spaces, so the text is compared exactly.
        assertEquals("7s  ", ((TextView) cell().findViewById(R.id.txt_effect_duration)).getText().toString());
    }

    // Job 11: delete folds the card, then drops it from the list and the store.
    @Test
    public void deleteCard() {
        // Read first, because once this card is gone card() returns a different card.
        String id = card().getId();
        cell().findViewById(R.id.btn_delete).performClick();
        // Waits out the fold animation plus 100 ms, since removal follows the fold.
        idle(app.getResources().getInteger(R.integer.fold_duration) + 100);
        assertEquals(7, list.getAdapter().getCount());
        assertFalse(ProviderUtils.getAllModuleSettings(app).containsKey(id));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    // Job 12: the second fab posts the typed text, and the service matches it to a card.
    @Test
    public void testNotificationReachesService() {
        AlertDialog dialog = click(activity.findViewById(R.id.prev));
        ((EditText) dialog.findViewById(R.id.txtPreviewText)).setText("so funny lol");
        ok(dialog);
        // The preview is posted with notification id 1, which is read back from the shadow
        // NotificationManager.
        Notification posted = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("so funny lol", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationService service = Robolectric.buildService(NotificationService.class).create().bind().get();
        // Hands the notification to the service as the system would: posted by this app, id 1, for
        // the current user.
        service.onNotificationPosted(new StatusBarNotification(app.getPackageName(), null, 1, null, 0, 0, posted, Process.myUserHandle(), null, 0));
        idle(0);
        // Exactly one window view means the service showed one overlay for the match.
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());
        service.onDestroy();
    }

    // Job 13: the action-bar switch asks for the overlay permission, then opens the listener
    // settings and tells the service; help opens the guide.
    @Test
    public void serviceSwitchAndHelp() {
        Switch serviceSwitch = ((Toolbar) activity.findViewById(R.id.toolbar)).findViewById(R.id.switchForActionBar);
        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission, switching on only opens the overlay permission screen for
        // this package.
        serviceSwitch.setChecked(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:" + app.getPackageName(), nextStarted());
        // Switching off first is needed because a switch calls its listener only when its state
        // changes, so a second setChecked(true) would do nothing.
        serviceSwitch.setChecked(false);
        ShadowSettings.setCanDrawOverlays(true);
        serviceSwitch.setChecked(true);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS + " null", nextStarted());
        boolean told = false;
        // Scans every broadcast sent so far; any one that asks to switch the service on is enough
        // to pass.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "SWITCH_SERVICE".equals(sent.getStringExtra("CUSTOM_ACTION_KEY")) && sent.getBooleanExtra("SWITCH_SERVICE", false);
        }
        assertTrue(told);
        assertEquals("true", SharedPrefWrapper.getString(app, "SYSTEM_PREF", "SERVICE_STARTING", null));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.help, 0);
        assertEquals(".activity.GuidesActivity", nextStarted());
    }

    // Job 14: donate buys the checked product and remove-ads buys "no ads" through billing.
    @Test
    public void donateAndRemoveAdsGoToBilling() {
        MainActivity.billingService = new Billing();
        drawer(R.id.nav_donate);
        // Confirms the donate dialog, which buys the product checked by default, the first
        // donation id.
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        // Remove-ads asks billing directly, with no dialog to confirm.
        drawer(R.id.nav_remove_ads);
        assertEquals(Constants.extendedDonationProductIds[0], bought.get(0));
        assertEquals("com.galverix.notify.stickers.noads", bought.get(1));
    }

    // Job 14: feedback mails what was typed, with the log when asked.
    @Test
    public void feedbackMailsWithLog() {
        LogUtils.bufferEnabled = true;
        LogUtils.logBuffer = "service log line";
        drawer(R.id.nav_feedback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedback_content)).setText("hello");
        ((CheckBox) dialog.findViewById(R.id.attach_log)).setChecked(true);
        ok(dialog);
        // The started activity is a chooser, and the mail intent is carried in its EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.feedback_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("hello") && text.contains("service log line"));
        // reset() clears only bufferEnabled after each test, so the buffer text is cleared here.
        LogUtils.logBuffer = "";
    }

    // Job 14: three market pages, settings and guide open from the drawer.
    @Test
    public void drawerOpensPages() {
        int[] items = {R.id.nav_glance, R.id.nav_beatwave, R.id.nav_rounded, R.id.nav_settings, R.id.nav_guide};
        // Parallel to items. endsWith fits both the "action data" form of market links and short
        // class names.
        String[] pages = {"market://details?id=com.galverix.glance", "market://details?id=com.galverix.tonematrix",
                "market://details?id=com.galverix.rounded.corner", ".activity.SettingActivity", ".activity.GuidesActivity"};
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            assertTrue(nextStarted().endsWith(pages[i]));
        }
    }

    // Jobs 14 and 15: an owned donation counts as "no ads": the item is hidden; unpaid, it shows
    // and the interstitial that never loads is not shown.
    @Test
    public void ownedDonationHidesRemoveAds() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_remove_ads).isVisible());
        idle(8000);
        assertNull(ShadowDialog.getLatestDialog());

        Billing billing = new Billing();
        billing.own(Constants.extendedDonationProductIds[4]);
        // The billing service is set before setup, because purchases are read while the new
        // activity starts.
        MainActivity.billingService = billing;
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((NavigationView) second.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_remove_ads).isVisible());
    }
}
