/*
 * Checks the rate prompt that MainActivity shows. Each launch() builds a fresh MainActivity, idles
 * the main looper and returns the dialog of the fragment tagged "rmmDialog", or null when no such
 * fragment was added. Counters in SYSTEM_PREF carry over between launches within a test, and put()
 * moves them on directly. tearDown clears MainActivity.billingService and SharedPrefWrapper.cache.
 */
package com.galverix.notification.stickers.rate;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.galverix.notification.stickers.activity.MainActivity;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateMeMaybeTest {
    @After
    public void tearDown() {
        MainActivity.billingService = null;
        SharedPrefWrapper.cache.clear();
    }

    private static AlertDialog launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RateMeMaybeFragment f = (RateMeMaybeFragment) a.getSupportFragmentManager().findFragmentByTag("rmmDialog");
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private static AlertDialog launchUntilPrompt(int launches) {
        // Every launch before the given one must show nothing; the assertion message names the
        // failing launch.
        for (int i = 1; i < launches; i++) assertNull("launch " + i, launch());
        AlertDialog d = launch();
        assertNotNull("launch " + launches, d);
        return d;
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Rate prompt: shows on the 5th launch with the launch count, then "never" stops it for good.
    @Test
    public void promptOnFifthLaunchThenNever() {
        AlertDialog d = launchUntilPrompt(5);
        assertEquals("You have opened this app 5 times. Would you rate it?",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertNull(launch());
    }

    // Rate prompt: after "later" it waits for 15 more launches and 10 days (stored counters moved on).
    @Test
    public void laterWaitsFifteenLaunchesAndTenDays() {
        // A stored total of 4 makes the next launch the fifth, so launchUntilPrompt(1) expects the
        // prompt at once.
        put("RMM_TOTAL_LAUNCH_COUNT", "4");
        click(launchUntilPrompt(1), AlertDialog.BUTTON_NEUTRAL);
        put("RMM_LAST_PROMPT_TIME", String.valueOf(System.currentTimeMillis() - Duration.ofDays(10).toMillis()));
        // With ten days already passed and 13 launches stored, launch 14 must stay silent and
        // launch 15 must prompt.
        put("RMM_LAUNCHES_SINCE_LAST_PROMPT", "13");
        click(launchUntilPrompt(2), AlertDialog.BUTTON_NEUTRAL);
        // The second "later" has just set the prompt time to now, so with 14 launches stored the
        // 15th stays silent: both the launch count and the time must be reached.
        put("RMM_LAUNCHES_SINCE_LAST_PROMPT", "14");
        assertNull(launch());
    }

    private static void put(String key, String value) {
        SharedPrefWrapper.putString(RuntimeEnvironment.getApplication(), "SYSTEM_PREF", key, value);
    }
}
