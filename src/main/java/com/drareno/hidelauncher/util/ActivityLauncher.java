package com.drareno.hidelauncher.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {

    /**
     * Starts target with the given options, in a new task when newTask is set. Returns whether it
     * started.
     */
    public static boolean launch(Context context, Intent target, Bundle options, boolean newTask) {
        Intent intent = new Intent(target);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent, options);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
