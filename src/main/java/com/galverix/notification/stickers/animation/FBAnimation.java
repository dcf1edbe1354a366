/*
 * Plays a Keyframes vector animation, loaded from the JSON asset named by assetName, inside an
 * ImageView. setImageView and setAssetName come first. prepare loads and builds the drawable and
 * attaches it invisibly. play reveals it and runs one loop, after which the end listener sends a
 * FINISH_EFFECT broadcast, and stop halts the drawable early.
 */
package com.galverix.notification.stickers.animation;

import android.view.View;
import android.widget.ImageView;

import com.facebook.keyframes.KeyframesDrawable;
import com.facebook.keyframes.KeyframesDrawableBuilder;
import com.facebook.keyframes.deserializers.KFImageDeserializer;
import com.facebook.keyframes.model.KFImage;
import com.galverix.notification.stickers.utils.CommonUtils;
import com.galverix.notification.stickers.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

public class FBAnimation extends BaseAnimation {
    private KFImage keyframesImage;
    private KeyframesDrawable keyframesDrawable;

    private ImageView imageView;
    // Keyframes holds its end listener weakly: this keeps it alive until the animation ends.
    private KeyframesDrawable.OnAnimationEnd animationEnd;

    /**
     * Stops and drops the current drawable so that a repeated prepare does not leave the old one
     * running. Failures are only logged.
     */
    private void releaseDrawable()
    {
        try {
            if (this.keyframesDrawable != null) {
                this.keyframesDrawable.stopAnimation();
                this.keyframesDrawable = null;
            }
        }
        catch(Exception ex)
        {
            LogUtils.logError(ex.getMessage());
        }
    }

    /**
     * Returns the deserialized image, or null when opening or parsing throws IOException. Other
     * throwables propagate. The stream is closed on each of these paths, and errors from close are
     * ignored.
     */
    private KFImage loadKeyframesImage() {
        InputStream inputStream = null;
        KFImage image = null;
        try {
            inputStream = context.getResources().getAssets().open(this.assetName + ".json");

            image = KFImageDeserializer.deserialize(inputStream);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
        return image;
    }

    @Override
    public void prepare() {
        try {
            releaseDrawable();

            this.keyframesImage = loadKeyframesImage();
            this.keyframesDrawable = new KeyframesDrawableBuilder().withImage(this.keyframesImage).withMaxFrameRate(60).withExperimentalFeatures().withParticleFeatureConfigs().build();
            this.keyframesDrawable.setAnimationListener(this.animationEnd = new KeyframesDrawable.OnAnimationEnd() {
                @Override
                public void onAnimationEnd() {
                    CommonUtils.sendCustomBroadcast(imageView.getContext(), "FINISH_EFFECT");
                }
            });

            // Alpha 0 attaches the drawable but keeps it invisible until play sets alpha to 255.
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            imageView.setImageDrawable(this.keyframesDrawable);
            imageView.setImageAlpha(0);
        }
        catch(Exception ex)
        {
            LogUtils.logError(ex.getMessage());
        }
    }

    public void setImageView(ImageView view) {
        this.imageView = view;
        this.context = imageView.getContext();
    }

    @Override
    public void play() {
        try {
            imageView.setImageAlpha(255);
            this.keyframesDrawable.startAnimation();
            // After starting, the drawable is told to stop at the end of the current loop, so it
            // runs once instead of repeating.
            this.keyframesDrawable.stopAnimationAtLoopEnd();
        }
        catch(Exception ex)
        {
            LogUtils.logError(ex.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            // If prepare never built a drawable, this call throws and the catch only logs it.
            this.keyframesDrawable.stopAnimation();
        }
        catch(Exception ex)
        {
            LogUtils.logError(ex.getMessage());
        }
    }
}
