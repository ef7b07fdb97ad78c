package com.drareno.hidelauncher.util;

public class DeviceFlags {

    /** Devices whose SystemUI below SDK 18 needs the white status bar picture. */
    public static boolean useWhiteStatusBarPic = false;
}
