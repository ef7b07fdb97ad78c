/*
 * Paints soft circles that fade in and out behind the layout's children. While running is true, a
 * ticker created on attach adds a particle at frame 25 and when frame passes 50 (two particles per
 * 51 ticks), and it invalidates on every tick. On a particle's first draw, onDraw gives it a
 * random position in the top two thirds, one of two colors, a peak alpha and a radius. On later
 * draws it steps the alpha up then down, grows the radius every fourth frame, and drops the
 * particle once its alpha reaches 0.
 */
package com.drareno.hidelauncher.view;

import android.animation.TimeAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 背景动画
 */
public class BubbleBackground extends LinearLayout {

    int colorA = Color.parseColor("#faeccc");
    int colorB = Color.parseColor("#eadaec");

    /**
     * Particles are added by the ticker and removed in onDraw.
     */
    List<Particle> bubbles = new LinkedList<Particle>();
    Random random = new Random();
    Paint paint = new Paint();

    int frame;

    public boolean running = true;

    TimeAnimator ticker;

    public BubbleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_NONE, null);
    }

    public BubbleBackground(Context context) {
        super(context, null);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Removal waits for this separate list, because removing from bubbles inside the for-each
        // would throw ConcurrentModificationException.
        List<Particle> discard = new ArrayList<Particle>();
        for (Particle p : bubbles) {
            if (p.alive) {
                // Alpha rises to just past maxAlpha (50 to 149), then falls, and the particle is
                // dropped at 0.
                if (p.fadingOut) {
                    p.alpha--;
                } else {
                    p.alpha++;
                }

                if (p.alpha > p.maxAlpha)
                    p.fadingOut = true;

                if (p.alpha <= 0) {
                    discard.add(p);
                }
                // With a peak of 100, alpha takes about 101 draws up and 101 down, so the radius
                // grows by about 50 before the particle is dropped.
                p.radius = p.radius + (frame % 4 == 0 ? 1 : 0);
            } else {
                // Set up on its first draw, where the canvas size is known; it is drawn at alpha 0
                // on that frame.
                p.x = random.nextInt(canvas.getWidth());
                p.y = random.nextInt((canvas.getHeight() / 3) * 2);
                p.particleColor = random.nextInt(2) == 0 ? colorA : colorB;
                p.maxAlpha = random.nextInt(100) + 50;
                p.radius = random.nextInt(100) + 20;
                p.alive = true;
            }
            paint.setColor(p.particleColor);
            paint.setAlpha(p.alpha);
            canvas.drawCircle(p.x, p.y, p.radius, paint);
        }

        for (Particle p : discard)
            bubbles.remove(p);
    }

    @SuppressLint("NewApi")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ticker = new TimeAnimator();
        ticker.setTimeListener(new TimeAnimator.TimeListener() {

            @Override
            public void onTimeUpdate(TimeAnimator animator, long totalTime, long deltaTime) {

                // Setting running to false freezes spawning and redraws but keeps the ticker
                // alive.
                if (running) {
                    frame++;

                    if (frame > 50) {
                        frame = 0;
                        bubbles.add(new Particle());
                    } else if (frame == 25) {
                        bubbles.add(new Particle());
                    }
                    invalidate();
                }
            }
        });

        ticker.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Attaching again starts a new ticker
        ticker.cancel();
    }

    /**
     * alive stays false until onDraw first sets up the particle.
     */
    class Particle {
        int radius;
        int particleColor;
        int x;
        int y;
        int alpha;
        int maxAlpha;
        boolean fadingOut = false;
        boolean alive;
    }
}
