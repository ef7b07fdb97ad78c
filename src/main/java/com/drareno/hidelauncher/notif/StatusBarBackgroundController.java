/*
 * Manages one overlay strip as tall as the status bar across the top of the screen, holding a
 * StatusBarBackgroundView. show calls init once, lazily, then adds the view unless it is already
 * attached. hide removes it and clears attached, so show and hide can be repeated in any order.
 * setViewVisible and setBackgroundColor do nothing until init has created the view, and after that
 * they change it whether or not it is attached.
 */
package com.drareno.hidelauncher.notif;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class StatusBarBackgroundController {
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams params;
    private static StatusBarBackgroundView view;
    private static boolean attached = false;

    public static void init(Context context){
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        params=new WindowManager.LayoutParams();
        params.type= WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format= PixelFormat.TRANSLUCENT;
        // FLAG_LAYOUT_IN_SCREEN lays the window out against the whole screen, so y = 0 places the
        // strip over the status bar area.
        params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity= Gravity.LEFT| Gravity.TOP;
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        // The strip's height matches the status bar height reported by StatusBarNotifier for this
        // context.
        params.height= StatusBarNotifier.getStatusBarHeight(context);
        params.x=0;
        params.y=0;
        view = new StatusBarBackgroundView(context);
    }

    public static void hide(Context context){
        try {
            if(attached){
                windowManager.removeView(view);
                attached=false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context){
        if(windowManager ==null){
            init(context);
        }
        try {
            if(!attached){
                windowManager.addView(view, params);
                attached=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setViewVisible(int visible) {
        if(view!=null) {
            // Only 1 makes the view visible. Any other value, such as the 0 that
            // FullscreenDetector passes, sets INVISIBLE, which keeps the view's layout space.
            if(visible==1)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.INVISIBLE);
        }
    }
    public static void setBackgroundColor(int color) {
        if(view!=null) {
            view.setBackgroundColor(color);
        }
    }
}
