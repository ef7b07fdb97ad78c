/*
 * Adds or removes one translucent full-screen window through the window manager. The view and its
 * showing flag are static, so a hide from any caller removes what another caller showed.
 */
package com.drareno.hidelauncher.lock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * A light full-screen tint while it is showing; touches and focus pass to the screens beneath.
 */
public class LockGuard {

    public static boolean showing = false;
    private static View view;

    public static void show(Context context) {
        // The flag turns repeated calls into no-ops, so at most one tint window exists.
        if (!showing) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Built from the application context, so the window does not depend on the calling
            // activity.
            view = new View(context.getApplicationContext());
            view.setBackgroundColor(Color.parseColor("#33000000"));
            windowManager(context).addView(view, params);
            showing = true;
        }
    }

    public static void hide(Context context) {
        if (showing) {
            // Removes the same view that show added, then drops the reference; hide without an
            // earlier show does nothing.
            windowManager(context).removeView(view);
            view = null;
            showing = false;
        }
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
