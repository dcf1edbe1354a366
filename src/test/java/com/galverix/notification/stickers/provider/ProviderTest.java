/*
 * Checks the settings store behind SharedPrefWrapper and the ProviderUtils queries over it, using
 * the application context. Values are written through SharedPrefWrapper and read back through it,
 * through a ContentResolver query on AppProvider.contentUri, or through ProviderUtils. tearDown
 * clears SharedPrefWrapper.cache so cached values from one test do not carry into the next.
 */
package com.galverix.notification.stickers.provider;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SharedPrefWrapper.cache.clear();
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Pairs alternating arguments as key then value: map("k1", "a1", "k3", "a3") gives {k1=a1,
        // k3=a3}. An odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    // Settings store: a value is read back, an overwrite keeps one row, a delete gives the default.
    @Test
    public void writeOverwriteDelete() {
        SharedPrefWrapper.putString(ctx, "M", "K", "a");
        assertEquals("a", SharedPrefWrapper.getString(ctx, "M", "K", "d"));
        // The int is written under the same module and key as the string before it, so the query
        // below must find exactly one M/K row, not two.
        SharedPrefWrapper.putInt(ctx, "M", "K", 7);
        assertEquals(7, SharedPrefWrapper.getInt(ctx, "M", "K", 0));
        Cursor c = ctx.getContentResolver().query(AppProvider.contentUri, null, "MODULE = ? AND KEY = ?", new String[]{"M", "K"}, null);
        assertEquals(1, c.getCount());
        c.close();
        SharedPrefWrapper.removeSetting(ctx, "M", "K");
        assertEquals("d", SharedPrefWrapper.getString(ctx, "M", "K", "d"));
    }

    // getAllModuleSettings: one entry per module (GROUP BY selection), each with all its keys.
    @Test
    public void allModuleSettingsGroupedByModule() {
        // Modules are written B first with their keys interleaved, so the expected A, B order of
        // the LinkedHashMap cannot come from insertion order.
        SharedPrefWrapper.putString(ctx, "B", "k1", "b1");
        SharedPrefWrapper.putString(ctx, "A", "k1", "a1");
        SharedPrefWrapper.putString(ctx, "B", "k2", "b2");
        SharedPrefWrapper.putString(ctx, "A", "k3", "a3");
        LinkedHashMap<String, HashMap<String, String>> all = ProviderUtils.getAllModuleSettings(ctx);
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(all.keySet().toArray()));
        assertEquals(map("k1", "a1", "k3", "a3"), all.get("A"));
        assertEquals(map("k1", "b1", "k2", "b2"), all.get("B"));
    }

    // getActiveCardModules: only modules whose CARD_STATE is "true", each once.
    @Test
    public void activeCardModulesOnlyTrueState() {
        SharedPrefWrapper.putBoolean(ctx, "C1", "CARD_STATE", true);
        SharedPrefWrapper.putString(ctx, "C1", "TAGS", "x");
        SharedPrefWrapper.putBoolean(ctx, "C2", "CARD_STATE", false);
        // C3 holds "true" under TAGS, not CARD_STATE, and C2's state is false, so only C1 and C4
        // qualify; C1 has two rows but must appear once.
        SharedPrefWrapper.putString(ctx, "C3", "TAGS", "true");
        SharedPrefWrapper.putBoolean(ctx, "C4", "CARD_STATE", true);
        assertEquals(Arrays.asList("C1", "C4"), ProviderUtils.getActiveCardModules(ctx));
    }
}
