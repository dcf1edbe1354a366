/*
 * Told which tile was tapped, with its view and adapter position.
 */
package com.galverix.notification.stickers.image;

import android.view.View;

public interface OnImageClickListener {
    void onImageClick(View view, int position);
}
