/*
 * Rains falling petal bitmaps over the host view using the confetti library. prepare reads the
 * card's stored duration, size, speed and quantity and builds a ConfettiManager that calls back
 * into this object for every piece. play starts the manager 100 ms later on the main thread, and
 * stop terminates it. When the animation ends, a FINISH_EFFECT broadcast is sent. setView and
 * setCardId must come before prepare, because prepare reads context, view and cardId.
 */
package com.galverix.notification.stickers.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.utils.CommonUtils;
import com.galverix.notification.stickers.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own ConfettoGenerator, so the manager calls generateConfetto each time it emits a
 * piece.
 */
public class ConfettiAnimation extends BaseAnimation implements ConfettoGenerator {
    private ConfettiManager confettiSystem = null;

    private int confettiSize = 0;
    private int velocity = 0;
    private int speed = 0;
    private int confettiQuantity = 0;

    private int bitmapCount;
    private List<Bitmap> bitmaps;

    @Override
    public Confetto generateConfetto(Random random) {
        // Picks one of the decoded petals uniformly. The index runs from 0 to bitmapCount - 1, so
        // bitmapCount has to match the list size.
        Bitmap bitmap = this.bitmaps.get(random.nextInt(this.bitmapCount));
        return new BitmapConfetto(bitmap);
    }

    @Override
    public void prepare() {
        Display display = null;
        try {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            int displayHeight = realMetrics.heightPixels;
            int displayWidth = realMetrics.widthPixels;

            Resources res = this.context.getResources();
            this.confettiSize = res.getDimensionPixelSize(R.dimen.big_confetti_size);
            this.velocity = res.getDimensionPixelOffset(R.dimen.default_velocity_normal);
            this.speed = res.getDimensionPixelOffset(R.dimen.default_velocity_normal);

            this.bitmaps = new ArrayList<>();
            this.bitmaps.add(BitmapFactory.decodeResource(res, R.drawable.pinkpetal1));
            this.bitmaps.add(BitmapFactory.decodeResource(res, R.drawable.pinkpetal2));
            this.bitmaps.add(BitmapFactory.decodeResource(res, R.drawable.redpetal1));
            this.bitmaps.add(BitmapFactory.decodeResource(res, R.drawable.redpetal2));
            this.bitmapCount = 4;

            display.getRealMetrics(realMetrics);

            LogUtils.logDebug("Start 03");

            LogUtils.logDebug("Start 03: " + this.confettiSize);
            // These per-card values are the ones CardEffectUtils writes under the card id, and the
            // defaults passed here (3, 1, 50, 5) match its defaults. They replace the size and
            // speed read from dimension resources above.
            int duration = SharedPrefWrapper.getInt(this.context, this.cardId, "KEY_DURATION", 3);
            this.confettiSize = SharedPrefWrapper.getInt(context, this.cardId, "KEY_SIZE", 1);
            this.confettiSize = CommonUtils.dpToPixels(this.context, this.confettiSize);

            this.speed = SharedPrefWrapper.getInt(this.context, this.cardId, "EFFECT_SPEED", 50);
            this.speed = CommonUtils.dpToPixels(this.context, this.speed);

            this.confettiQuantity = SharedPrefWrapper.getInt(this.context, this.cardId, "EFFECT_QUANTITY", 5);
            LogUtils.logDebug("Start 04: " + this.confettiSize);
            // The source is a horizontal line from x = 0 to the full screen width at y =
            // -confettiSize, one piece above the top edge, so pieces start just out of view. For
            // example, a converted size of 3 px puts the line at y = -3.
            ConfettiSource initialSource = new ConfettiSource(0, -1 * this.confettiSize, displayWidth, -1 * this.confettiSize);
            // Horizontal velocity averages 0 with a spread of velocity, vertical velocity averages
            // velocity with a spread of speed, and rotation averages 180 with a spread of 90. No
            // pieces exist at the start. They are emitted at confettiQuantity per second for
            // duration * 1000 ms, so the defaults give 5 per second for 3000 ms, about 15 pieces.
            this.confettiSystem = new ConfettiManager(this.context, this, initialSource, (ViewGroup) this.view)
                    .setVelocityX(0f, velocity)
                    .setVelocityY(velocity , speed)
                    .setRotationalVelocity(180f, 90f)
                    .setNumInitialCount(0)
                    .setEmissionDuration(duration * 1000)
                    .setEmissionRate(confettiQuantity)
                    .setConfettiAnimationListener(new ConfettiManager.ConfettiAnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(ConfettiManager confettiManager) {
                            // Uses the outer context field to tell the rest of the app that the
                            // effect has finished.
                            CommonUtils.sendCustomBroadcast(context, "FINISH_EFFECT");
                        }
                    });
        }
        catch(Exception ex)
        {
            // A failure leaves confettiSystem unchanged, which for a fresh object means null, so
            // play then does nothing.
            LogUtils.logError(ex.getMessage());
        }
    }

    @Override
    public void play() {
        try {
            // Runs 100 ms later on the main looper. The bound uses the view's measured size at
            // that moment, which is 0 x 0 if the view has not been measured yet.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (confettiSystem != null) {
                            confettiSystem.setBound(new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()));
                            confettiSystem.animate();
                        }
                    }
                    catch(Exception ex)
                    {
                        LogUtils.logException(ex.getMessage(), ex);
                    }
                }
            }, 100);
        }
        catch(Exception ex)
        {
            LogUtils.logError(ex.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            if (this.confettiSystem != null) {
                // Clearing the reference makes a later play a no-op until prepare builds a new
                // manager.
                this.confettiSystem.terminate();
                this.confettiSystem = null;
            }
        }
        catch(Exception ex)
        {
            LogUtils.logError(ex.getMessage());
        }
    }
}
