/*
 * Robolectric tests of the status-bar overlays. They cover starting and stopping the overlays from
 * the launcher, the queue of pushed and marquee messages in the bar's message container, the
 * notifier's static controls, the slide-in notice, the fullscreen detector, and
 * TopActivityListenerService's reports of the top app. The bar is reached through
 * StatusBarNotifier.statusBar and its messageContainer, and time is driven with idleFor so that
 * scroll offsets, in multiples of the bar height, fall at known moments. Reports are caught by a
 * main-looper Handler placed in StatusBarView.handler, which the base class clears before each
 * test.
 */
package com.drareno.hidelauncher.notif;

import static com.drareno.hidelauncher.notif.OverlayTestSupport.idleFor;
import static com.drareno.hidelauncher.notif.OverlayTestSupport.setTopActivity;
import static com.drareno.hidelauncher.notif.OverlayTestSupport.windowView;
import static com.drareno.hidelauncher.notif.OverlayTestSupport.windowViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drareno.YINGYONGhider.Launcher;
import com.drareno.hidelauncher.AppPrefs;
import com.drareno.hidelauncher.lock.LockGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest extends OverlayTestSupport {

    /**
     * Sets a single task whose top activity lies in package pkg.
     */
    private static void setTopApp(String pkg) {
        setTopActivity(new ComponentName(pkg, pkg + ".Main"));
    }

    /**
     * The live bar's container; the child counts below show one idle row plus one row for each
     * queued message.
     */
    private ViewGroup container() {
        return StatusBarNotifier.statusBar.messageContainer;
    }

    @Test
    public void launcherStartsOverlaysWhenEnabledAndStopRemovesThem() {
        // Enabled before the launcher starts, so its setup starts the overlays and the
        // top-activity service.
        AppPrefs.setStatusBarEnabled(true);
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        idleFor(10);
        assertTrue(windowViews().contains(StatusBarNotifier.statusBar));
        assertTrue(windowView(StatusBarBackgroundView.class) != null);
        // The fullscreen detector's 1 px window
        assertTrue(windowViews().stream().anyMatch(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY));
        assertEquals(TopActivityListenerService.class.getName(), shadowOf(launcher).getNextStartedService().getComponent().getClassName());

        // stop removes both the bar window and the background window.
        StatusBarController.stop(app);
        assertFalse(windowViews().contains(StatusBarNotifier.statusBar));
        assertTrue(windowView(StatusBarBackgroundView.class) == null);
    }

    @Test
    public void pushedMessagesShowInTurnScrollLineByLineThenReset() {
        StatusBarController.start(app);
        idleFor(10);
        // A three-line message: each line scrolls up by one bar height, so its offsets run 0, bar,
        // 2 × bar.
        StatusBarMsgView first = new StatusBarMsgView(app, "one\ntwo\nthree");
        StatusBarNotifier.push(app, first);
        idleFor(100);
        StatusBarNotifier.push(app, new StatusBarMsgView(app, "next"));
        // The idle row plus the two queued messages.
        assertEquals(3, container().getChildCount());

        // Timeline from the asserts: by 360 ms the container has slid one bar to the first
        // message; its text scrolls one line by about 4.5 s and a second by about 8.5 s; by about
        // 12.2 s the first row is dropped and the next one shows; by about 15.9 s the bar is back
        // at the idle row.
        idleFor(250);
        assertEquals(bar, container().getScrollY());
        assertEquals(0, first.messageText.getScrollY());
        idleFor(4100);
        assertEquals(bar, first.messageText.getScrollY());
        idleFor(4000);
        assertEquals(2 * bar, first.messageText.getScrollY());
        // Slide to the next message
        idleFor(3700);
        assertEquals(2, container().getChildCount());
        assertEquals(bar, container().getScrollY());
        // Its one line holds, then the bar resets and is idle again
        idleFor(3700);
        assertEquals(1, container().getChildCount());
        assertEquals(0, container().getScrollY());
        // After the reset, a new push slides in again within 400 ms.
        StatusBarNotifier.push(app, new StatusBarMsgView(app, "again"));
        idleFor(400);
        assertEquals(bar, container().getScrollY());
    }

    @Test
    public void marqueeHoldsForItsCycles() {
        StatusBarController.start(app);
        idleFor(10);
        // From the asserts: pushed at 10 ms and again at 1010 ms, the marquee row still shows at
        // about 6 s and is gone, with the bar reset, by about 7 s.
        StatusBarNotifier.pushMarquee(app, new StatusBarMsgView(app, "marquee"), 37);
        idleFor(1000);
        // A further call adds a cycle, no row
        StatusBarNotifier.pushMarquee(app, new StatusBarMsgView(app, "marquee"), 30);
        assertEquals(2, container().getChildCount());
        idleFor(5000);
        assertEquals(bar, container().getScrollY());
        assertEquals(2, container().getChildCount());
        idleFor(1000);
        assertEquals(1, container().getChildCount());
        assertEquals(0, container().getScrollY());
    }

    @Test
    public void expandCollapseScrollClearColourVisibilityAndStyle() {
        StatusBarController.start(app);
        idleFor(10);
        // Expanded, the bar fills the screen and takes focus, and a push is dropped, so the count
        // stays at the idle row alone.
        StatusBarNotifier.expandAll();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) StatusBarNotifier.statusBar.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
        assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        StatusBarNotifier.push(app, new StatusBarMsgView(app, "dropped"));
        assertEquals(1, container().getChildCount());

        // Collapsed back to bar height and not focusable, the bar queues pushes again.
        StatusBarNotifier.collapseAll();
        lp = (WindowManager.LayoutParams) StatusBarNotifier.statusBar.getLayoutParams();
        assertEquals(bar, lp.height);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        StatusBarNotifier.push(app, new StatusBarMsgView(app, "kept"));
        assertEquals(2, container().getChildCount());

        // scrollToAll sets the cover's left margin and width, the same values the width screen's
        // save applies.
        StatusBarNotifier.scrollToAll(40, 100);
        FrameLayout.LayoutParams cover = (FrameLayout.LayoutParams) container().getLayoutParams();
        assertEquals(40, cover.leftMargin);
        assertEquals(100, cover.width);

        // clearAll drops the queued rows and keeps the idle row.
        StatusBarNotifier.clearAll();
        assertEquals(1, container().getChildCount());

        StatusBarNotifier.setBackground(Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) container().getBackground()).getColor());

        // 0 hides the container and 1 shows it.
        StatusBarNotifier.setVisible(0);
        assertEquals(View.INVISIBLE, container().getVisibility());
        StatusBarNotifier.setVisible(1);
        assertEquals(View.VISIBLE, container().getVisibility());

        // With SystemUI present but lacking its own values: black background, white text
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        shadowOf(app.getPackageManager()).installPackage(systemUi);
        StatusBarMsgView row = new StatusBarMsgView(app, "styled");
        StatusBarNotifier.push(app, row);
        // resetAll applies the style both to the container and to rows already queued, so the row
        // pushed before it also turns white.
        StatusBarNotifier.resetAll();
        assertEquals(Color.BLACK, ((ColorDrawable) container().getBackground()).getColor());
        assertEquals(Color.WHITE, row.messageText.getCurrentTextColor());
    }

    @Test
    public void noticeSlidesInAndOutAndTapSendsIntentAndClearsMessages() throws Exception {
        StatusBarController.start(app);
        idleFor(10);
        StatusBarNotifier.push(app, new StatusBarMsgView(app, "queued"));
        TextView notice = new TextView(app);
        Intent target = new Intent(app, Launcher.class);
        // The notice slides in and reaches translationY 0 by 400 ms; a tap sends the
        // PendingIntent, here starting the launcher, and clears the queued message.
        StatusBarNotifier.showNotice(app, notice, "title", PendingIntent.getActivity(app, 0, target, 0));
        idleFor(400);
        assertTrue(windowViews().contains(notice.getParent()));
        assertEquals(0f, notice.getTranslationY(), 0.01f);

        notice.performClick();
        idleFor(100);
        assertEquals(Launcher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, container().getChildCount());

        // The notice leaves by itself, and its window is gone about 5.6 s after it was shown.
        idleFor(5100);
        assertFalse(windowViews().contains(notice.getParent()));

        TextView settingsNotice = new TextView(app);
        // Without a PendingIntent, a tap opens the system settings.
        StatusBarNotifier.showNotice(app, settingsNotice, "title", null);
        settingsNotice.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void fullscreenAppHidesBothOverlaysUntilItLeaves() {
        StatusBarController.start(app);
        // The detector is added last, so it is the last window in the list.
        FullscreenDetector.show(app);
        idleFor(100);
        // A 1 px window as tall as the screen: a fullscreen app is on top
        View detector = windowViews().get(windowViews().size() - 1);
        // Its width of 1 px identifies it; while it is as tall as the screen, both overlays are
        // hidden.
        assertEquals(1, detector.getWidth());
        assertEquals(View.INVISIBLE, container().getVisibility());
        assertEquals(View.INVISIBLE, windowView(StatusBarBackgroundView.class).getVisibility());

        // The system bar is back, so the window is shorter
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) detector.getLayoutParams();
        lp.height = detector.getHeight() - bar;
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(detector, lp);
        // Once the shorter layout is applied, the detector reports not fullscreen and both
        // overlays show again.
        idleFor(100);
        assertEquals(View.VISIBLE, container().getVisibility());
        assertEquals(View.VISIBLE, windowView(StatusBarBackgroundView.class).getVisibility());
        assertFalse(FullscreenDetector.fullscreen);
    }

    @Test
    public void trackingReportsNewAppOnceHoldsWhileLockedAndRestartsWhenRemoved() throws Exception {
        AppPrefs.setStatusBarEnabled(true);
        // Cleared so that the first poll counts the game as a new app.
        TopActivityListenerService.lastPackageName = "";
        List<String> reported = new ArrayList<>();
        // Records each report as what:title; the test expects what 3 with the package name as the
        // title.
        StatusBarView.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reported.add(msg.what + ":" + ((NotificationInfo) msg.obj).getTitle());
            }
        };
        setTopApp("com.example.game");
        // startCommand begins polling in the background, so the loop waits in real time and idles
        // the looper, up to 40 × 50 ms, for the first report.
        TopActivityListenerService service = Robolectric.buildService(TopActivityListenerService.class).create().startCommand(0, 1).get();
        for (int i = 0; i < 40 && reported.isEmpty(); i++) {
            Thread.sleep(50);
            idleFor(20);
        }
        assertEquals(Arrays.asList("3:com.example.game"), reported);

        // Swiped away while enabled: an alarm brings the service back
        service.onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(TopActivityListenerService.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        // Swiped away while disabled: polling stops, and the rest is driven by hand
        AppPrefs.setStatusBarEnabled(false);
        // Removed while disabled, the service stops polling, so the polls below are run by hand on
        // the test thread.
        service.onTaskRemoved(null);
        AppPrefs.setStatusBarEnabled(true);
        // TopActivityTask is an inner class, so it is created on this service instance.
        TimerTask poll = service.new TopActivityTask();

        // The same app as before, so nothing new is reported.
        poll.run();
        // While the guard shows, the switch to mail is not reported.
        LockGuard.show(app);
        setTopApp("com.example.mail");
        poll.run();
        idleFor(100);
        assertEquals(1, reported.size());
        LockGuard.hide(app);
        // The game is reported again each time it returns after another app, or after the
        // launcher's own package, has been on top: three reports in all.
        setTopApp("com.example.game");
        poll.run();
        setTopApp(app.getPackageName());
        poll.run();
        setTopApp("com.example.game");
        poll.run();
        idleFor(100);
        assertEquals(Arrays.asList("3:com.example.game", "3:com.example.game", "3:com.example.game"), reported);
        // A poll with an empty task list must complete without throwing.
        setTopActivity(null);
        poll.run();
    }
}
