// Stand-in for the Leonids particle library, which no registry here serves: a small working
// particle system. One view added to the parent draws the live particles; a TimeAnimator on the
// main looper moves them by elapsed time and emits new ones at the given rate.
package com.plattysoft.leonids;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Offers only the members shown here; the Leonids class also has oneShot and further emit forms,
 * which code cannot call against this stub.
 */
public class ParticleSystem {

    private static class Particle {
        float x, y, vx, vy, scale, angle, rotationSpeed;
        long age;
    }

    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final ArrayList<Particle> particles = new ArrayList<Particle>();
    private final View field;
    private final TimeAnimator clock = new TimeAnimator();
    private float minScale = 1f, maxScale = 1f, minSpeed, maxSpeed, accelerationX, accelerationY;
    private float minRotationSpeed, maxRotationSpeed, emitterX, emitterY, pending;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;
    private int particlesPerSecond;

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable.mutate();
        this.timeToLive = timeToLive;
        this.field = new ParticleField(parent.getContext());
        clock.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                tick(deltaTime);
            }
        });
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    // Speed range in px/ms, random direction.
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.minSpeed = speedMin;
        this.maxSpeed = speedMax;
        return this;
    }

    // Acceleration in px/ms^2 towards angleDegrees (90 = down).
    public ParticleSystem setAcceleration(float acceleration, int angleDegrees) {
        double rad = Math.toRadians(angleDegrees);
        accelerationX = (float) (acceleration * Math.cos(rad));
        accelerationY = (float) (acceleration * Math.sin(rad));
        return this;
    }

    // Rotation speed range in degrees per second.
    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    // Fade out over the last fadeOutMillis of each particle's life.
    public ParticleSystem setFadeOut(long fadeOutMillis, Interpolator interpolator) {
        this.fadeOutMillis = fadeOutMillis;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    // Emit without end from the centre of the emitter view.
    public void emit(View emitter, int particlesPerSecond) {
        int[] from = new int[2], to = new int[2];
        emitter.getLocationInWindow(from);
        parent.getLocationInWindow(to);
        emitterX = from[0] - to[0] + emitter.getWidth() / 2f;
        emitterY = from[1] - to[1] + emitter.getHeight() / 2f;
        this.particlesPerSecond = particlesPerSecond;
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        clock.start();
    }

    // Move the emitter to (x, y) in parent coordinates.
    public void updateEmitPoint(int x, int y) {
        emitterX = x;
        emitterY = y;
    }

    // Stop everything and remove the drawing view.
    public void cancel() {
        clock.cancel();
        particles.clear();
        parent.removeView(field);
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void tick(long dt) {
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            p.age += dt;
            if (p.age >= timeToLive) {
                it.remove();
                continue;
            }
            p.vx += accelerationX * dt;
            p.vy += accelerationY * dt;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            p.angle += p.rotationSpeed * dt / 1000f;
        }
        pending += particlesPerSecond * dt / 1000f;
        while (pending >= 1f) {
            pending -= 1f;
            if (particles.size() < maxParticles) {
                Particle p = new Particle();
                double dir = random.nextDouble() * 2 * Math.PI;
                float speed = between(minSpeed, maxSpeed);
                p.x = emitterX;
                p.y = emitterY;
                p.vx = (float) (speed * Math.cos(dir));
                p.vy = (float) (speed * Math.sin(dir));
                p.scale = between(minScale, maxScale);
                p.rotationSpeed = between(minRotationSpeed, maxRotationSpeed);
                particles.add(p);
            }
        }
        field.invalidate();
    }

    private class ParticleField extends View {

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
            for (Particle p : particles) {
                int hw = (int) (w * p.scale / 2), hh = (int) (h * p.scale / 2);
                long left = timeToLive - p.age;
                float alpha = 1f;
                if (left < fadeOutMillis) {
                    alpha = 1f - fadeOutInterpolator.getInterpolation(1f - (float) left / fadeOutMillis);
                }
                canvas.save();
                canvas.rotate(p.angle, p.x, p.y);
                drawable.setBounds((int) p.x - hw, (int) p.y - hh, (int) p.x + hw, (int) p.y + hh);
                drawable.setAlpha((int) (255 * Math.max(0f, alpha)));
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
