/*
 * Receives the presenter's loading state and the loaded previews.
 */
package com.galverix.notification.stickers.image;

import java.util.List;

public interface ImagePickerView {
    void showLoading(boolean isLoading);

    void showImages(List<Image> images);
}
