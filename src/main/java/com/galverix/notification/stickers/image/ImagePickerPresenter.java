/*
 * Loads the style previews on a new background thread and hands them to the attached view on the
 * main thread, showing a loading state in between. Each loadImages call makes a fresh token. A
 * result is delivered only if its token is still pending, so a newer load or release() drops older
 * results. Calls are expected on the main thread, which is where the token is read.
 */
package com.galverix.notification.stickers.image;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class ImagePickerPresenter {
    private final ImageLoader imageLoader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImagePickerView view;
    // Marks the load whose result is still wanted; read and written on the main thread only.
    private Object pendingLoad;

    public ImagePickerPresenter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void attachView(ImagePickerView view) {
        this.view = view;
    }

    /**
     * Cancels a pending load; the attached view stays.
     */
    public void release() {
        pendingLoad = null;
    }

    public void loadImages() {
        if (view == null) {
            return;
        }
        view.showLoading(true);
        final Object load = new Object();
        pendingLoad = load;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Image> images = imageLoader.loadImages();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view can be null here only if attachView(null) was called after the
                        // load began.
                        if (pendingLoad != load || view == null) {
                            return;
                        }
                        pendingLoad = null;
                        view.showLoading(false);
                        view.showImages(images);
                    }
                });
            }
        }).start();
    }
}
