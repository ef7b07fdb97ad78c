package com.drareno.hidelauncher.notif;

import android.content.Context;
import android.view.View;

/**
 * Full-width strip behind the status bar, filled with SystemUI's status bar background.
 */
public class StatusBarBackgroundView extends View {

    public StatusBarBackgroundView(Context context) {
        super(context);
        setBackground(StatusBarNotifier.getBackgroundDrawable(context));
    }
}
