/*
 * Checks under Robolectric that taps on the Settings screen are stored and that the Guides screen
 * shows entries only for a known manufacturer. Each test builds the activity, idles the main
 * looper so the preference fragment is attached, then reads the fragment or the stored values.
 * reset() empties SharedPrefWrapper.cache after each test so cached values do not reach the next
 * one.
 */
package com.galverix.notification.stickers.activity;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @After
    public void reset() {
        SharedPrefWrapper.cache.clear();
    }

    private PreferenceFragment prefs(Activity activity, int id) {
        // Idling first runs posted work such as pending fragment transactions, so findFragmentById
        // can find the fragment; the cast assumes it is a PreferenceFragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(id);
    }

    // Job 16: each switch tapped in Settings is copied into SYSTEM_PREF.
    @Test
    public void settingsSwitchesAreStored() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView list = prefs(activity, R.id.settings_fragment).getView().findViewById(android.R.id.list);
        // Laying the list out creates its child rows; without it getChildAt would give null and
        // there would be no row to tap.
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        // Both defaults are true, so reading false shows that each tap flipped its switch and
        // stored the new value.
        assertFalse(SharedPrefWrapper.getBoolean(activity, "SYSTEM_PREF", "enable_animation", true));
        assertFalse(SharedPrefWrapper.getBoolean(activity, "SYSTEM_PREF", "wake_phone_from_notification", true));
    }

    // Job 17: the guide of the device's vendor is shown; a device of no known vendor gets none.
    @Test
    public void guidesFollowTheVendor() {
        ShadowBuild.setManufacturer("samsung");
        GuidesActivity samsung = Robolectric.buildActivity(GuidesActivity.class).setup().get();
        PreferenceFragment guide = prefs(samsung, R.id.guides_fragment);
        assertEquals(samsung.getString(R.string.samsung), guide.findPreference("guide").getTitle().toString());
        assertEquals(samsung.getString(R.string.samsung_sum), guide.findPreference("miui_1").getSummary().toString());

        ShadowBuild.setManufacturer("Acme");
        PreferenceFragment none = prefs(Robolectric.buildActivity(GuidesActivity.class).setup().get(), R.id.guides_fragment);
        // An unknown manufacturer is expected to get no entry at all, so findPreference must
        // return null rather than an empty entry.
        assertNull(none.findPreference("guide"));
        assertNull(none.findPreference("miui_1"));
    }
}
