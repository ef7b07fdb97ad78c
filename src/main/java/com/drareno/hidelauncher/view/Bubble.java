/*
 * Draws a circle that grows to a quarter of the view width, then pulses around a fixed disc and
 * reacts to touch. A ticker from startTicker raises progress each frame, twice per frame while
 * growing. onDraw draws the growing circle until progress reaches 50, then turns growing off and
 * scales the image from setImage up to full size. After that it draws a fading outer ring around a
 * solid disc, with progress wrapping from 50 back to 0. Touches are handled only after growth, and
 * detaching cancels the ticker.
 */
package com.drareno.hidelauncher.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drareno.YINGYONGhider.R;

/**
 * 圆泡动画
 */

public class Bubble extends RelativeLayout {

    ImageView dot;

    Paint paint = new Paint();
    int color = Color.WHITE;
    boolean growing = true;
    long progress = 0;
    boolean pressed;
    TimeAnimator ticker;

    /**
     * Unlike the two-argument constructor, this one does not turn on anti-aliasing for the paint.
     */
    public Bubble(Context context) {
        super(context, null);
    }

    public Bubble(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While growing, touches return false and go to the parent.
        if (!growing) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (dot != null) {
                        dot.setColorFilter(Color.WHITE);
                    }
                    // Pressing tints the image white and fills the disc with bubble_clicked;
                    // release or cancel restores both.
                    color = getResources().getColor(R.color.bubble_clicked);
                    pressed = true;
                    break;

                case MotionEvent.ACTION_UP:
                    performClick();
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (dot != null) {
                        dot.setColorFilter(getResources().getColor(R.color.bubble_clicked_go));
                    }
                    color = Color.WHITE;
                    pressed = false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (growing) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(255);
            canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
            // Radius is (width / 4) * progress / 50 in integer math. For a 200 px width, progress
            // 20 gives 50 * 20 / 50 = 20 px and progress 50 gives 50 px, reached after about 25
            // frames at two steps per frame.
            canvas.drawCircle(0, 0, (canvas.getWidth() / 4) * progress / 50, paint);
            canvas.translate(-canvas.getWidth() / 2, -canvas.getHeight() / 2);

            if (progress >= 50) {
                growing = false;

                AnimatorSet dotAnimator = new AnimatorSet();
                dotAnimator.playTogether(ObjectAnimator.ofFloat(dot, "scaleX", 1.0f), ObjectAnimator.ofFloat(dot, "scaleY", 1.0f));
                dotAnimator.setDuration(500);
                dotAnimator.start();
            }
        } else {
            paint.setColor(Color.WHITE);
            // Ring alpha is 100 - 2 * progress and its radius is width / 4 + progress: progress 0
            // gives alpha 100 at the disc edge, and 50 gives alpha 0 at 50 px out. Pressing holds
            // the ring at progress 10 (alpha 80, 10 px out).
            paint.setAlpha((int) (100 - (pressed ? 10 : progress) * 2));
            canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawCircle(0, 0, (canvas.getWidth() / 4) + (pressed ? 10 : progress), paint);

            paint.setColor(color);
            paint.setAlpha(255);
            canvas.drawCircle(0, 0, canvas.getWidth() / 4, paint);

            canvas.translate(-canvas.getWidth() / 2, -canvas.getHeight() / 2);
        }
    }

    public void startTicker() {
        ticker = new TimeAnimator();
        ticker.setTimeListener(new TimeAnimator.TimeListener() {

            @Override
            public void onTimeUpdate(TimeAnimator animator, long totalTime, long deltaTime) {
                progress++;
                if (growing) {
                    progress++;
                } else {
                    // After growth, progress climbs to 50; the next step makes it 51 and it resets
                    // to 0, so drawn values stay within 0 to 50.
                    if (progress > 50)
                        progress = 0;
                }
                invalidate();
            }
        });
        ticker.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a ticker that a detach stopped
        if (ticker != null) {
            ticker.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame updates while the view is off-window.
        if (ticker != null) {
            ticker.cancel();
        }
    }

    public void setImage(ImageView image) {
        dot = image;
        // Scale 0 keeps the image hidden until the growth phase ends and animates it to 1.
        dot.setScaleX(0.0f);
        dot.setScaleY(0.0f);
    }
}
