/*
 * Shows a pink-star particle effect whose emitter jumps to random screen positions for the card's
 * stored duration. prepare builds the particle system on the host view. play starts emitting at
 * the overlay's anchor, then a background Timer repeatedly posts a new random emit point to the
 * main thread. Once the duration has passed, the timer cancels itself and broadcasts
 * FINISH_EFFECT. stop cancels both the timer and the particles.
 */
package com.galverix.notification.stickers.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import com.plattysoft.leonids.ParticleSystem;
import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.utils.CommonUtils;
import com.galverix.notification.stickers.utils.LogUtils;
import com.galverix.notification.stickers.views.OverlayEffectView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LeonidsAnimation extends BaseAnimation {

    private ParticleSystem particleSystem = null;
    private Timer timer = null;

    @Override
    public void prepare() {
        try {
            Drawable draw = this.context.getResources().getDrawable(R.drawable.star_pink);
            // At most 50 particles are alive at once, each living 1000 ms, scaled between 0.7 and
            // 1.3 and fading out over the last 200 ms.
            this.particleSystem = new ParticleSystem((ViewGroup) this.view, 50, draw, 1000L)
                    .setScaleRange(0.7f, 1.3f)
                    .setSpeedRange(0.1f, 0.25f)
                    .setAcceleration(0.0001f, 90)
                    .setRotationSpeedRange(90f, 180f)
                    .setFadeOut(200L, new AccelerateInterpolator());
        }
        catch(Exception ex)
        {
            LogUtils.logError(ex.getMessage());
        }
    }

    @Override
    public void play() {
        try {

            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            int height = realMetrics.heightPixels;
            int width = realMetrics.widthPixels;

            int quantity = SharedPrefWrapper.getInt(this.context, this.cardId, "EFFECT_QUANTITY", 5);
            int speed = SharedPrefWrapper.getInt(this.context, this.cardId, "EFFECT_SPEED", 50);

            if (this.particleSystem != null) {
                // The emission rate is quantity * 100 per second, so the default of 5 gives 500.
                // The host view must be an OverlayEffectView.
                this.particleSystem.emit(((OverlayEffectView) this.view).getAnchor(), quantity * 100);
            }

            timer = new Timer();
            // Both the first delay and the period are 100000 / speed ms, so a higher speed moves
            // the emitter more often. A stored speed of 0 throws on that division; the outer catch
            // logs it and the task is never scheduled.
            timer.schedule(new TimerTask() {
                long startTime = System.currentTimeMillis();
                // Field initializers run when the task is created, so startTime marks the
                // scheduling moment and the duration is read once.
                int durationSeconds = SharedPrefWrapper.getInt(context, cardId, "KEY_DURATION", 3);

                final Handler handler = new Handler(Looper.getMainLooper());
                final Random random = new Random();

                @Override
                public void run() {
                    long checkTime = System.currentTimeMillis();
                    // With speed 50 and duration 3, the task runs every 2000 ms. It moves the
                    // emitter at 2000 ms, then at about 4000 ms finds more than 3000 ms elapsed,
                    // cancels and broadcasts.
                    if (checkTime - startTime > durationSeconds * 1000) {
                        timer.cancel();
                        CommonUtils.sendCustomBroadcast(context, "FINISH_EFFECT");
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                           try {
                                if (particleSystem != null) {
                                    // Positions keep a 50 px margin: x runs from 50 to width - 51
                                    // and y from 50 to height - 51. A dimension of 100 px or less
                                    // makes nextInt throw, which is logged.
                                    particleSystem.updateEmitPoint(random.nextInt(width - 100) + 50, random.nextInt(height - 100) + 50);
                                }
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                                LogUtils.logError("leonids exception: " + ex.getMessage());
                            }
                        }
                    });
                }
            }, 100000 / speed, 100000 / speed);
        }
        catch(Exception ex)
        {
            LogUtils.logError(ex.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (this.particleSystem != null) {
                this.particleSystem.cancel();
                this.particleSystem = null;
            }
        }
        catch(Exception ex)
        {
            LogUtils.logError(ex.getMessage());
        }
    }
}
