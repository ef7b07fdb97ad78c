package com.drareno.hidelauncher.notif;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The status bar overlay. messageContainer is placed over the stored cover area; its first row is
 * a blank cover one bar high and the queued StatusBarMsgViews follow, one bar high each, so the
 * notifier shows a message by scrolling the container by bar heights.
 */
public class StatusBarView extends FrameLayout {

    /** Message 3 (a NotificationInfo) means the user has moved on: queued messages are dropped. */
    public static Handler handler;

    public LinearLayout messageContainer;

    public StatusBarView(Context context) {
        super(context);
        messageContainer = new LinearLayout(context);
        messageContainer.setOrientation(LinearLayout.VERTICAL);
        messageContainer.addView(new View(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                StatusBarNotifier.getStatusBarHeight(context)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        LayoutParams lp = new LayoutParams(prefs.getInt("statusBarWidth", LayoutParams.MATCH_PARENT), LayoutParams.MATCH_PARENT);
        lp.leftMargin = prefs.getInt("statusBarLeft", 0);
        addView(messageContainer, lp);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    clearMessages();
                }
            }
        };
    }

    /** Moves the cover to start at left and span width. */
    public void scrollContent(int left, int width) {
        LayoutParams lp = (LayoutParams) messageContainer.getLayoutParams();
        lp.leftMargin = left;
        lp.width = width;
        messageContainer.setLayoutParams(lp);
    }

    /** Removes every message row, keeping the cover. */
    public void clearMessages() {
        if (messageContainer.getChildCount() > 1) {
            messageContainer.removeViews(1, messageContainer.getChildCount() - 1);
        }
    }

    public void refreshStyle() {
        messageContainer.setBackground(StatusBarNotifier.getBackgroundDrawable(getContext()));
        for (int i = 1; i < messageContainer.getChildCount(); i++) {
            ((StatusBarMsgView) messageContainer.getChildAt(i)).applyTextColor();
        }
    }

    public void setBackground4Vivo(int color) {
        messageContainer.setBackgroundColor(color);
    }
}
