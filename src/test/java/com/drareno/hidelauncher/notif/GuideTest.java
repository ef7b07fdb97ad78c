/*
 * Robolectric tests of the setup guide. They cover the status-bar width screen with its draggable
 * cover and its save, the countdown on Save while the guide runs, the timed hint texts and Next
 * button of the notification guide, and the highlight overlay shown while the system chooser is on
 * top. They use the helpers from OverlayTestSupport: windowViews lists the windows the
 * window-manager shadow holds, idleFor steps the main looper together with the clock, touch builds
 * events, and setTopActivity sets the reported top task. The base class clears the overlay statics
 * before each test, so tests don't see each other's flags.
 */
package com.drareno.hidelauncher.notif;

import static com.drareno.hidelauncher.notif.OverlayTestSupport.idleFor;
import static com.drareno.hidelauncher.notif.OverlayTestSupport.setTopActivity;
import static com.drareno.hidelauncher.notif.OverlayTestSupport.touch;
import static com.drareno.hidelauncher.notif.OverlayTestSupport.windowView;
import static com.drareno.hidelauncher.notif.OverlayTestSupport.windowViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.drareno.YINGYONGhider.R;
import com.drareno.hidelauncher.lock.LockGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends OverlayTestSupport {

    /**
     * Finds the top-level window whose tree contains the id, so an overlay is found through one of
     * its views rather than by its class; gives null when no window has it.
     */
    private static View windowViewHolding(int id) {
        for (View view : windowViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /** Both texts the switcher holds: Robolectric's ViewAnimator shadow loses track of which one shows. */
    private static List<String> texts(TextSwitcher switcher) {
        // A TextSwitcher holds exactly two TextViews, so children 0 and 1 are both present.
        return Arrays.asList(((TextView) switcher.getChildAt(0)).getText().toString(), ((TextView) switcher.getChildAt(1)).getText().toString());
    }

    @Test
    public void widthScreenDragsCoverAndSaveStoresAndMovesLiveBar() {
        // Started first so that StatusBarNotifier.statusBar exists for the save to move.
        StatusBarController.start(app);
        ActivityController<StatusBarWidthSettingActivity> controller = Robolectric.buildActivity(StatusBarWidthSettingActivity.class).setup();
        // Idling lets the setting screen add its window before it is looked up.
        idleFor(100);
        StatusBarSettingView setting = windowView(StatusBarSettingView.class);
        // The setting view is expected to be three bar heights tall, and six notifications to be
        // posted while it is open.
        assertEquals(3 * bar, setting.getHeight());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(6, shadowOf(nm).size());

        // Touches on the bar itself are not taken; below it the nearer edge follows the finger
        setting.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, bar / 2));
        assertEquals(0, setting.getLeftMargin());
        // Traced: a touch down at x 5 followed by a move to 30 drags the left edge to 30; a touch
        // down at 315 followed by a move to 300 drags the right edge, so the width is 300 − 30 =
        // 270.
        setting.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 2 * bar));
        setting.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 2 * bar));
        setting.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 315, 2 * bar));
        setting.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 2 * bar));
        assertEquals(30, setting.getLeftMargin());
        assertEquals(270, setting.getStatusBarWidth());
        // The right edge never passes the left one
        setting.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 2 * bar));
        assertEquals(0, setting.getStatusBarWidth());
        // Moved back to x 300 so that the saved width is again 270.
        setting.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 2 * bar));

        // Save writes statusBarLeft and statusBarWidth, applies them to the live cover and
        // finishes the screen.
        controller.get().findViewById(R.id.save).performClick();
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(app).getInt("statusBarLeft", -1));
        assertEquals(270, PreferenceManager.getDefaultSharedPreferences(app).getInt("statusBarWidth", -1));
        FrameLayout.LayoutParams cover = (FrameLayout.LayoutParams) StatusBarNotifier.statusBar.messageContainer.getLayoutParams();
        assertEquals(30, cover.leftMargin);
        assertEquals(270, cover.width);
        assertTrue(controller.get().isFinishing());

        // Pausing the screen removes its window and cancels every notification it posted.
        controller.pause();
        assertNull(windowView(StatusBarSettingView.class));
        assertEquals(0, shadowOf(nm).size());
        // A new screen starts from the saved cover
        StatusBarSettingView reopened = new StatusBarSettingView(app);
        assertEquals(30, reopened.getLeftMargin());
        assertEquals(270, reopened.getStatusBarWidth());
    }

    @Test
    public void duringGuideSaveCountsDownThenOpensAccessibilityAndDialog() {
        // Showing the guide first makes the width screen open in guide mode, with Save disabled
        // during a 3 s countdown.
        GuideOverlay.show(app);
        StatusBarWidthSettingActivity screen = Robolectric.setupActivity(StatusBarWidthSettingActivity.class);
        TextView save = (TextView) screen.findViewById(R.id.save);
        assertFalse(save.isEnabled());
        assertEquals("Save(3s)", save.getText().toString());
        // 1050 ms passes the first one-second tick, so the label reads 2s; 2000 ms more reaches
        // the end and enables Save.
        idleFor(1050);
        assertEquals("Save(2s)", save.getText().toString());
        idleFor(2000);
        assertEquals("Save", save.getText().toString());
        assertTrue(save.isEnabled());

        save.performClick();
        // Newest first: the dialog was started after the settings, so it stays on top
        assertEquals(GuideSettingDialog.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The second call returns the earlier start, the accessibility settings.
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());

        GuideSettingDialog dialog = Robolectric.setupActivity(GuideSettingDialog.class);
        View content = dialog.findViewById(android.R.id.content);
        ((android.view.ViewGroup) ((android.view.ViewGroup) content).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void notificationGuideShowsTextsInTurnAndNextEndsItAgainAndAgain() {
        // Two rounds check that ending the guide with Next leaves nothing behind, so the guide can
        // be shown again.
        for (int round = 0; round < 2; round++) {
            GuideOverlay.show(app);
            idleFor(10);
            assertTrue(LockGuard.showing);
            // The guard passes touches and focus to the guide's screens beneath it
            int passThrough = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The guard is expected to be the first window, with both pass-through flags set.
            assertEquals(passThrough, ((WindowManager.LayoutParams) windowViews().get(0).getLayoutParams()).flags & passThrough);
            assertTrue(GuideOverlay.active);
            // The hint overlay is not added until animate is called.
            assertNull(windowViewHolding(R.id.next_step2));

            // Timeline traced from the asserts: hint 4_1 at 100 ms, 4_2 by 600 ms, 4_4 still
            // absent at 1400 ms but present at 1600 ms; Next's text colour is 0, fully
            // transparent, until 2100 ms and white after that.
            GuideOverlay.animate();
            idleFor(100);
            View overlay = windowViewHolding(R.id.next_step2);
            TextSwitcher hint = (TextSwitcher) overlay.findViewById(R.id.step_hint);
            TextView next = (TextView) overlay.findViewById(R.id.next_step2);
            assertTrue(texts(hint).contains(app.getString(R.string.guide_set_notification4_1)));
            idleFor(500);
            assertTrue(texts(hint).contains(app.getString(R.string.guide_set_notification4_2)));
            idleFor(800);
            assertFalse(texts(hint).contains(app.getString(R.string.guide_set_notification4_4)));
            idleFor(200);
            assertTrue(texts(hint).contains(app.getString(R.string.guide_set_notification4_4)));
            assertEquals(0, next.getCurrentTextColor());
            idleFor(500);
            assertEquals(Color.WHITE, next.getCurrentTextColor());

            // Next removes the overlay, hides the guard, clears the active flag and leaves no
            // window at all.
            next.performClick();
            assertNull(windowViewHolding(R.id.next_step2));
            assertFalse(LockGuard.showing);
            assertFalse(GuideOverlay.active);
            assertTrue(windowViews().isEmpty());
        }
    }

    @Test
    public void setDefaultGuideHighlightsWhileChooserIsOnTop() throws Exception {
        // Two plain views are laid out by hand at known bounds, 100×50 px and 40×40 px, as the
        // targets the overlay must outline.
        View recentApps = new View(app);
        recentApps.layout(10, 100, 110, 150);
        View sysRecentApps = new View(app);
        sysRecentApps.layout(200, 400, 240, 440);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ResolverActivity");
        setTopActivity(chooser);
        // watchResolver's result comes only after real waits, so each loop sleeps in real time as
        // well as idling the looper and gives up after 60 tries.
        Runnable watch = () -> com.drareno.hidelauncher.GuideOverlay.watchResolver(app, "Launcher", recentApps, null, sysRecentApps);
        watch.run();
        View overlay = null;
        for (int i = 0; i < 60 && overlay == null; i++) {
            Thread.sleep(50);
            idleFor(20);
            overlay = windowViewHolding(R.id.guide_step1_view);
        }
        assertEquals("First choose Launcher", ((TextView) overlay.findViewById(R.id.guide_step1_text)).getText().toString());
        assertEquals("Then tap Launcher", ((TextView) overlay.findViewById(R.id.guide_step2_text)).getText().toString());
        // The first highlight takes the view's size and screen position, with its top raised by
        // one status-bar height.
        FrameLayout.LayoutParams step1 = (FrameLayout.LayoutParams) overlay.findViewById(R.id.guide_step1_view).getLayoutParams();
        assertEquals(100, step1.width);
        assertEquals(50, step1.height);
        int[] location = new int[2];
        recentApps.getLocationOnScreen(location);
        assertEquals(location[0], step1.leftMargin);
        assertEquals(location[1] - bar, step1.topMargin);
        FrameLayout.LayoutParams step2 = (FrameLayout.LayoutParams) overlay.findViewById(R.id.guide_step2_view).getLayoutParams();
        assertEquals(40, step2.width);

        // With another app on top, the overlay is expected to be removed.
        ComponentName home = new ComponentName("com.example", "com.example.Home");
        setTopActivity(home);
        for (int i = 0; i < 60 && windowViewHolding(R.id.guide_step1_view) != null; i++) {
            Thread.sleep(50);
            idleFor(20);
        }
        assertNull(windowViewHolding(R.id.guide_step1_view));
        // Ends after 10 s without the chooser
        watch.run();
        // 10 s of looper time plus real sleeps pass with no chooser on top, so the watch has ended
        // and bringing the chooser back adds nothing.
        idleFor(10000);
        Thread.sleep(600);
        setTopActivity(chooser);
        Thread.sleep(600);
        idleFor(20);
        assertNull(windowViewHolding(R.id.guide_step1_view));
        // Watched twice: one add fails
        watch.run();
        // The two watches run 100 ms apart; nothing is asserted, so the test only checks that
        // bringing home to the top afterwards raises no error.
        Thread.sleep(100);
        watch.run();
        Thread.sleep(100);
        setTopActivity(home);
        Thread.sleep(600);
        idleFor(20);
    }
}
