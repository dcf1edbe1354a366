/*
 * Builds the picker's list of style previews from the effect_style_values string array. It makes
 * one Image per entry, in array order, and each call returns a new list read through the stored
 * context.
 */
package com.galverix.notification.stickers.image;

import android.content.Context;

import com.galverix.notification.stickers.R;

import java.util.ArrayList;
import java.util.List;

public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * One image per effect style, in the order of effect_style_values.
     */
    public List<Image> loadImages() {
        List<Image> images = new ArrayList<>();
        for (String style : context.getResources().getStringArray(R.array.effect_style_values)) {
            images.add(new Image(style));
        }
        return images;
    }
}
