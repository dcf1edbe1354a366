/*
 * Checks that ListStylesView, built from the application context, fills its RecyclerView with one
 * tile per entry of R.array.effect_style_values. After laying the view out, it compares the first
 * and last tiles with their expected preview resources.
 */
package com.galverix.notification.stickers.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galverix.notification.stickers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListStylesViewTest {
    // ListStylesView: one tile per effect style, each showing the style's preview drawable.
    @Test
    public void oneTilePerStyleWithPreview() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ListStylesView view = new ListStylesView(ctx);
        RecyclerView rv = view.findViewById(R.id.recyclerView);
        // The adapter may not be set right after construction, so the test polls up to 200 rounds
        // of a 10 ms sleep and a looper idle, about 2 seconds.
        for (int i = 0; i < 200 && rv.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String[] styles = ctx.getResources().getStringArray(R.array.effect_style_values);
        assertEquals(12, styles.length);
        assertEquals(styles.length, rv.getAdapter().getItemCount());
        // Layout makes the RecyclerView create its children; at 800x1600 all 12 tiles are expected
        // to fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1600);
        assertEquals(12, rv.getChildCount());
        assertEquals(R.drawable.haha_pop, previewOf(rv.getChildAt(0)));
        assertEquals(R.drawable.star, previewOf(rv.getChildAt(11)));
    }

    private static int previewOf(View tile) {
        Drawable d = ((ImageView) tile).getDrawable();
        assertNotNull(d);
        // Tiles are compared by the resource each drawable was loaded from; the cast expects the
        // tile itself to be an ImageView.
        return shadowOf(d).getCreatedFromResId();
    }
}
