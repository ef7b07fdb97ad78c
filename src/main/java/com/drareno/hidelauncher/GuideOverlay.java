/*
 * Shows a full-screen, non-touchable overlay that points out two screen areas while the system app
 * chooser is on top. watchResolver starts a thread that polls the top task every 500 ms. When the
 * chooser first appears, the thread calls showGuide, which inflates the overlay if needed, sizes
 * and places its two highlight frames over the given anchor views, and posts message 0. The
 * handler adds the overlay on its own thread. On message 1, sent once the chooser is gone, the
 * handler removes the overlay and clears the shared static state, so the next showGuide inflates a
 * fresh view.
 */
package com.drareno.hidelauncher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drareno.YINGYONGhider.R;
import com.drareno.hidelauncher.notif.StatusBarNotifier;

import java.util.List;

public class GuideOverlay {

    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static View overlayView;

    /**
     * Must run before the handler or showGuide touch the overlay; showGuide calls it whenever
     * windowManager is null.
     */
    public static void initOverlay(Context ctx) {
        windowManager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // A system-alert window that neither takes focus nor receives touches, so input passes
        // through to the chooser underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        overlayView = LayoutInflater.from(ctx).
                inflate(R.layout.overlayer_set_default, null);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * initialises this class; views are added and removed there, not on the watch thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    try {
                        // The step texts are filled in just before adding the view, using the app
                        // name carried in msg.obj.
                        String appName = (String) msg.obj;
                        ((TextView)(overlayView.findViewById(R.id.guide_step1_text))).
                                setText(overlayView.getContext().getString(R.string.set_default_overlay_tips_first, overlayView.getContext().getString(R.string.application_name)));
                        ((TextView)(overlayView.findViewById(R.id.guide_step2_text))).
                                setText(overlayView.getContext().getString(R.string.set_default_overlay_tips_then, appName));
                        windowManager.addView(overlayView, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case 1: {
                    try {
                        // Fails where the add above failed, or where another watch removed it first
                        windowManager.removeView(overlayView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With windowManager cleared, the next showGuide re-inflates the layout, which
                    // resets the margins that showGuide adds to.
                    windowManager = null;
                    overlayView = null;
                }
                break;
            }
        }
    };

    public static void watchResolver(Context context, String appName, View recentAppsView, View sysCaptureView, View sysRecentAppsView) {
        Thread thread = new Thread(new Runnable() {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            boolean resolverShown = false;
            // The chooser comes up at once; without it for 10 s (a default is set), the watch ends
            long deadline = SystemClock.uptimeMillis() + 10000;
            @Override
            public void run() {
                while (true) {
                    // Asks for at most one task, the one on top.
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                    // Newer platforms may list no task that isn't this app's
                    String currentActivityName = runningTaskInfos.isEmpty() ? null : runningTaskInfos.get(0).topActivity.getClassName();
                    boolean isResolver = "com.android.internal.app.ResolverActivity".equals(currentActivityName);
                    // Shows the guide once, on the first poll that sees the chooser; later polls
                    // while it stays up do nothing.
                    if (isResolver && !resolverShown) {
                        resolverShown = true;
                        showGuide(context, appName, recentAppsView, sysCaptureView, sysRecentAppsView);
                    } else if (resolverShown && !isResolver) {
                        // Once the chooser has been seen, its leaving ends the watch and removes
                        // the overlay.
                        handler.sendEmptyMessage(1);
                        break;
                    } else if (!resolverShown && SystemClock.uptimeMillis() >= deadline) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        thread.start();

    }

    public static void showGuide(Context context, String appName, View anchorView, View sysCaptureView, View sysRecentAppsView) {
        if (windowManager == null) {
            initOverlay(context);
        }
        int[] location = new int[2];

        anchorView.getLocationOnScreen(location);

        View shadowLayout = overlayView.findViewById(R.id.guide_step1_view);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) shadowLayout.getLayoutParams();

        // Turns the anchor's screen box into frame params, keeping the layout's own margins as
        // insets. Example: an anchor at x 40, 200 wide, with a left margin of 8 gives a width of
        // 192 and a left margin of 48. Top positions are shifted up by the status bar height.
        lp.width = anchorView.getWidth() - lp.leftMargin;
        lp.height = anchorView.getHeight() - lp.topMargin + (lp.height - lp.bottomMargin);
        lp.leftMargin += location[0];
        lp.topMargin += location[1] - StatusBarNotifier.getStatusBarHeight(context);

        // Prefers sysCaptureView and falls back to sysRecentAppsView; one of the two must be
        // non-null.
        View step2Anchor = (sysCaptureView != null) ? sysCaptureView : sysRecentAppsView;
        step2Anchor.getLocationOnScreen(location);
        shadowLayout = overlayView.findViewById(R.id.guide_step2_view);
        lp = (FrameLayout.LayoutParams) shadowLayout.getLayoutParams();
        // Unlike step 1, width and height are added to the layout's existing values.
        lp.width += step2Anchor.getWidth() - lp.leftMargin;
        lp.height += step2Anchor.getHeight() - lp.topMargin - lp.bottomMargin;
        lp.leftMargin += location[0];
        lp.topMargin += location[1] - StatusBarNotifier.getStatusBarHeight(context);

        // The overlay is added on the handler's thread, not on the calling thread.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = appName;
        handler.sendMessage(msg);

    }

}
