package com.drareno.hidelauncher.notif;

import android.content.Context;

/**
 * Starts and stops the status bar and background overlays together. enabled guards both methods,
 * so repeated start or stop calls do nothing; start sets the flag before showing, and stop clears
 * it after hiding.
 */
public class StatusBarController {
    public static boolean enabled;
    public static void start(Context context){
        if (!enabled) {
            enabled = true;
            StatusBarNotifier.show(context);
            StatusBarBackgroundController.show(context);
        }
    }
    public static void stop(Context context){
        if (enabled) {
            StatusBarNotifier.hide();
            StatusBarBackgroundController.hide(context);
            enabled = false;
        }
    }
}
