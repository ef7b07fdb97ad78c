package com.drareno.hidelauncher.util;

import android.content.Context;

import com.drareno.hidelauncher.notif.StatusBarNotifier;

public class DeviceFlags {

    /** Devices whose SystemUI below SDK 18 needs the white status bar picture. */
    public static boolean useWhiteStatusBarPic = false;

    public static int getStatusBarHeight(Context context) {
        return StatusBarNotifier.getStatusBarHeight(context);
    }
}
