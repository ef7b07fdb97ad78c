/*
 * Robolectric tests for the app's custom views. Each test builds a view from the application
 * context, or inside a Launcher activity when the view must sit in a window. It then advances the
 * clock with idleFor, sends synthetic touches or forces draws on a shared 400x400 canvas. Finally
 * it checks the view's fields, layout params or Robolectric shadows.
 */
package com.drareno.hidelauncher.view;

import static com.drareno.hidelauncher.notif.OverlayTestSupport.idleFor;
import static com.drareno.hidelauncher.notif.OverlayTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.drareno.YINGYONGhider.Launcher;
import com.drareno.YINGYONGhider.R;
import com.drareno.hidelauncher.notif.TelephoneStatusbarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A bitmap-backed canvas lets tests run draw passes by hand on views that are not in a window.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));

    /**
     * A detached view gets no layout pass of its own. Measuring with EXACTLY specs and laying it
     * out at the origin gives it exactly width by height before the test touches or draws it.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void callTimerCountsFromZeroAndHides() {
        TelephoneStatusbarView bar = new TelephoneStatusbarView(app);
        Chronometer chronometer = (Chronometer) bar.findViewById(R.id.chronometer);
        // The Chronometer constructor sets its base to the current clock. Advancing 5000 ms first
        // means the base check below only passes if startTimer resets the base to the new time.
        idleFor(5000);
        bar.startTimer();
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        // A base equal to the current clock means the displayed count starts at zero.
        assertEquals(SystemClock.elapsedRealtime(), chronometer.getBase());
        bar.stopTimer();
        assertEquals(View.INVISIBLE, chronometer.getVisibility());
        // The attribute-set constructor must also inflate a layout containing the chronometer.
        assertTrue(new TelephoneStatusbarView(app, Robolectric.buildAttributeSet().build()).findViewById(R.id.chronometer) != null);
    }

    @Test
    public void bubbleGrowsThenRipplesAndClicksOnlyAfterGrowing() {
        Bubble bubble = new Bubble(app, Robolectric.buildAttributeSet().build());
        ImageView dot = new ImageView(app);
        bubble.setImage(dot);
        layout(bubble, 400, 400);
        AtomicInteger clicks = new AtomicInteger();
        bubble.setOnClickListener(v -> clicks.incrementAndGet());
        // Before the ticker starts, the bubble does not consume a touch.
        assertFalse(bubble.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200)));

        bubble.startTicker();
        // After 600 ms and one draw, the grow phase must have ended.
        idleFor(600);
        bubble.draw(canvas);
        assertFalse(bubble.growing);
        idleFor(600);
        // The image ends at full scale once growing is over.
        assertEquals(1f, dot.getScaleX(), 0.01f);
        // During the ripple phase, progress stays at or below 50.
        assertTrue(bubble.progress <= 50);

        // Once grown, a down touch is consumed and switches the bubble to the clicked colour. The
        // matching up fires exactly one click and restores white.
        assertTrue(bubble.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200)));
        assertEquals(app.getResources().getColor(R.color.bubble_clicked), bubble.color);
        bubble.onTouchEvent(touch(MotionEvent.ACTION_UP, 200, 200));
        assertEquals(1, clicks.get());
        assertEquals(Color.WHITE, bubble.color);
        // Calling onDetachedFromWindow directly must stop the ticker, so progress stays frozen
        // across the next 100 ms.
        bubble.onDetachedFromWindow();
        long progress = bubble.progress;
        idleFor(100);
        assertEquals(progress, bubble.progress);
    }

    @Test
    public void bubbleBackgroundSpawnsAndFadesParticles() {
        // The background is added to a real activity's content, so it is attached to a window and
        // its animation runs.
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        BubbleBackground background = new BubbleBackground(launcher, Robolectric.buildAttributeSet().build());
        background.setBackgroundColor(Color.WHITE);
        launcher.addContentView(background, new FrameLayout.LayoutParams(320, 400));
        idleFor(1000);
        assertFalse(background.bubbles.isEmpty());
        ((ViewGroup) background.getParent()).removeView(background);
        int frame = background.frame;
        idleFor(100);
        assertEquals(frame, background.frame);

        // With running false, no new particles spawn. The 400 forced draws give every existing
        // particle time to fade out and be removed.
        background.running = false;
        for (int i = 0; i < 400; i++) {
            background.draw(canvas);
        }
        assertTrue(background.bubbles.isEmpty());
    }

    @Test
    public void switchAnimatesBetweenGreyAndBlue() {
        // The thumb width must come out as 25 both with a 30dp height attribute and with the
        // single-argument constructor.
        Switch toggle = new Switch(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_height, "30dp").build());
        layout(toggle, 200, 30);
        assertEquals(25, toggle.thumb.getLayoutParams().width);
        assertEquals(25, new Switch(app).thumb.getLayoutParams().width);

        // After 500 ms the animation has finished, with the thumb pinned right and the track and
        // thumb using the blue drawables. Turning it off reverses this to the left and grey.
        toggle.animateToOn();
        idleFor(500);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) toggle.thumb.getLayoutParams()).gravity);
        assertEquals(R.drawable.line_blue, shadowOf(toggle.track.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.oval_blue, shadowOf(toggle.thumb.getBackground()).getCreatedFromResId());

        toggle.animateToOff();
        idleFor(500);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) toggle.thumb.getLayoutParams()).gravity);
        assertEquals(R.drawable.line_grey, shadowOf(toggle.track.getBackground()).getCreatedFromResId());
    }

    @Test
    public void smoothViewPagerTakes400MillisPerPageChange() throws Exception {
        SmoothViewPager pager = new SmoothViewPager(app);
        // Three plain pages, each added to the container and returned as its own key, so
        // isViewFromObject can compare by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Pages are built once the pager is in a window
        Robolectric.setupActivity(Launcher.class).addContentView(pager, new FrameLayout.LayoutParams(320, 200));
        // Idling lets the attached pager build its pages before the page change.
        idleFor(100);
        pager.setCurrentItem(1, true);
        // ViewPager has no public accessor for its scroller, so the private field is read by
        // reflection.
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        Scroller scroller = (Scroller) field.get(pager);
        // The smooth scroll must still be running, with a fixed 400 ms duration for a one-page
        // move.
        assertFalse(scroller.isFinished());
        assertEquals(400, scroller.getDuration());
    }
}
