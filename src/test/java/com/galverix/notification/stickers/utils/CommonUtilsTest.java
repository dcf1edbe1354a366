package com.galverix.notification.stickers.utils;

import android.content.Context;

import com.galverix.notification.stickers.provider.SharedPrefWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SharedPrefWrapper.cache.clear();
    }

    // matchesTags: plain tags match whole space-bounded words, any case, on any line of the text.
    @Test
    public void plainTagMatchesWholeWordOnAnyLine() {
        assertTrue(CommonUtils.matchesTags("yo;hi", "Hi there"));
        assertTrue(CommonUtils.matchesTags("HI", "say hi"));
        assertFalse(CommonUtils.matchesTags("hi", "this"));
        assertFalse(CommonUtils.matchesTags("hi", "hi,"));
        assertTrue(CommonUtils.matchesTags("hi", "first line\nhi"));
    }

    // matchesTags: an emoji tag matches anywhere, without word bounds.
    @Test
    public void emojiTagMatchesAnywhere() {
        assertTrue(CommonUtils.matchesTags("\uD83D\uDE02", "lol\uD83D\uDE02\uD83D\uDE02"));
        assertFalse(CommonUtils.matchesTags("\uD83D\uDE02", "lol \u2764"));
    }

    // findCardIdByTag: first active card with matching tags wins; inactive cards are skipped.
    @Test
    public void findCardIdByTagFirstActiveMatch() {
        card("A", true, "bye");
        card("B", false, "hi");
        card("C", true, "yo;hi");
        card("D", true, "hi");
        assertEquals("C", CommonUtils.findCardIdByTag(ctx, "hi all"));
        assertEquals("", CommonUtils.findCardIdByTag(ctx, "nothing here"));
    }

    // isAppAllowed: all apps by default; else only listed packages and the app itself.
    @Test
    public void isAppAllowedByModuleAppList() {
        assertTrue(CommonUtils.isAppAllowed(ctx, "com.x", "M"));
        SharedPrefWrapper.putBoolean(ctx, "M", "KEY_APPS_ALL", false);
        SharedPrefWrapper.putBoolean(ctx, "M", "com.y", true);
        assertFalse(CommonUtils.isAppAllowed(ctx, "com.x", "M"));
        assertTrue(CommonUtils.isAppAllowed(ctx, "com.y", "M"));
        assertTrue(CommonUtils.isAppAllowed(ctx, ctx.getPackageName(), "M"));
    }

    private void card(String module, boolean on, String tags) {
        SharedPrefWrapper.putBoolean(ctx, module, "CARD_STATE", on);
        SharedPrefWrapper.putString(ctx, module, "TAGS", tags);
    }
}
