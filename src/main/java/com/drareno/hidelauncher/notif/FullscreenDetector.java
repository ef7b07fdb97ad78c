/*
 * Keeps the static flag fullscreen in step with whether the status bar is hidden, using an
 * invisible system overlay one pixel wide and as tall as the window may grow. show calls init
 * lazily, and init builds the window parameters, the view and its listeners; show then adds the
 * view to the window manager once. Each layout pass compares the view's height with the display's
 * height or width. On a match it hides the StatusBarNotifier and StatusBarBackgroundController
 * overlays with 0, and on leaving fullscreen it shows them again with 1. The attach listener can
 * only set the flag, never clear it.
 */
package com.drareno.hidelauncher.notif;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class FullscreenDetector{
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static boolean attached = false;
    public static boolean fullscreen = false;
    private static View view;
    public static void init(Context context){
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams=new WindowManager.LayoutParams();
        layoutParams.type= WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        layoutParams.format= PixelFormat.TRANSLUCENT;
        layoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity= Gravity.LEFT|Gravity.TOP;
        layoutParams.width= 1;
        layoutParams.height=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x=0;
        layoutParams.y=0;
        Point size = new Point();
        // The display size is read once, here. Comparing against both dimensions lets either
        // orientation count: on a 1080x1920 display, a view height of 1920 or 1080 both mean
        // fullscreen.
        windowManager.getDefaultDisplay().getSize(size);
        final int screenHeight = size.y;
        final int screenWidth = size.x;
        // A 1px wide full-height view: it spans the whole screen only when the status bar is hidden
        view = new View(context);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewHeight = view.getHeight();
                Log.i("fullscreen",viewHeight+","+screenHeight);
                if (viewHeight == screenHeight || viewHeight == screenWidth) {
                    fullscreen = true;
                    StatusBarNotifier.setVisible(0);
                    StatusBarBackgroundController.setViewVisible(0);
                    Log.i("fullscreen",fullscreen+"");
                } else {
                    // Only the change out of fullscreen shows the overlays again, so repeated
                    // non-fullscreen layouts don't call them each time.
                    if (fullscreen) {
                        fullscreen = false;
                        StatusBarNotifier.setVisible(1);
                        StatusBarBackgroundController.setViewVisible(1);
                    }
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                int viewHeight = v.getHeight();
                // Sets the flag from the height at attach time; a smaller height leaves it as it
                // was.
                if (viewHeight == screenHeight || viewHeight == screenWidth) {
                    fullscreen = true;
                }
                Log.i("fullscreen",fullscreen+"");
            }
        });
    }

    public static void show(Context context){
        if(windowManager ==null){
            init(context);
        }
        try {
            // attached stops the same view from being added twice; nothing in this class removes
            // the view or clears the flag.
            if (!attached){
                windowManager.addView(view, layoutParams);
                attached=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
