/*
 * Asks the package manager for activities that handle the show-alarms action and wraps the first
 * result in an explicit intent, so a caller can start that clock app directly.
 */
package com.drareno.hidelauncher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;

import java.util.List;

public class ShortcutLookup {

    public static class ShortcutInfo {
        public Intent target;
    }

    /** The installed clock app, or null when there is none. */
    public static ShortcutInfo findClockApp(Context context) {
        List<ResolveInfo> clocks = context.getPackageManager().queryIntentActivities(new Intent(AlarmClock.ACTION_SHOW_ALARMS), 0);
        if (clocks.isEmpty()) {
            return null;
        }
        ActivityInfo activity = clocks.get(0).activityInfo;
        ShortcutInfo info = new ShortcutInfo();
        // Setting the component pins the intent to that one activity instead of letting the system
        // resolve the action again.
        info.target = new Intent(AlarmClock.ACTION_SHOW_ALARMS).setComponent(new ComponentName(activity.packageName, activity.name));
        return info;
    }
}
