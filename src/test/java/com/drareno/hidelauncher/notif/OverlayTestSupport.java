/*
 * Shared base and helpers for the overlay tests. Before each test it uses reflection to reset the
 * non-final statics of the listed overlay classes, skips Handler fields, and then reads the
 * status-bar height into bar. The static helpers read the window-manager shadow's list of views,
 * set the task list the activity-manager shadow reports, build touch events, and step the main
 * looper in time with the clock.
 */
package com.drareno.hidelauncher.notif;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drareno.hidelauncher.lock.LockGuard;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Base of the overlay tests. The overlays keep their state in statics, which outlive one test's application. */
public abstract class OverlayTestSupport {

    /**
     * Read when the test instance is built, so each test holds its own application.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Status-bar height in px, set in resetOverlays; tests use it as the unit for scroll offsets
     * and layout sizes.
     */
    protected int bar;

    @Before
    public void resetOverlays() throws Exception {
        // Any class whose statics hold overlay views or flags must be in this list, or a value set
        // in one test carries into the next.
        for (Class<?> cls : new Class<?>[] { StatusBarNotifier.class, StatusBarController.class, StatusBarBackgroundController.class,
                FullscreenDetector.class, StatusBarView.class, GuideOverlay.class, LockGuard.class,
                com.drareno.hidelauncher.GuideOverlay.class }) {
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Handler-typed fields are left alone here; StatusBarView.handler, which a test
                // replaces, is cleared by name below.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().getName().equals("android.os.Handler")) {
                    field.setAccessible(true);
                    // Booleans become false, ints 0 and every other type null; only boolean, int
                    // and reference statics fit this rule, since setting null on a long or another
                    // primitive throws.
                    field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? 0 : null);
                }
            }
        }
        StatusBarView.handler = null;
        bar = StatusBarNotifier.getStatusBarHeight(app);
    }

    /**
     * Returns the first window of the given class in the order windows were added, or null.
     */
    static <T extends View> T windowView(Class<T> type) {
        for (View view : windowViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Reports a single running task with top as its top activity, or no tasks when top is null.
     */
    static void setTopActivity(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(top == null ? Collections.emptyList() : Collections.singletonList(task));
    }

    /**
     * Both down time and event time are now and metaState is 0; x and y are used as given.
     */
    public static MotionEvent touch(int action, int x, int y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * The views currently added through the window manager, in the order they were added.
     */
    static List<View> windowViews() {
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Runs the main looper's tasks one by one up to millis from now, so chained animators keep real time. */
    public static void idleFor(long millis) {
        // Runs due tasks one at a time until the next is later than end or the queue reports none
        // as zero time; tasks posted by earlier ones are picked up if they fall due before end.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (Duration next = looper.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= end;
                next = looper.getNextScheduledTaskTime()) {
            looper.runOneTask();
        }
        // Then moves the clock the rest of the way, so each call ends exactly millis later; for
        // example, idleFor(100) with its last task at +40 then advances the remaining 60 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }
}
