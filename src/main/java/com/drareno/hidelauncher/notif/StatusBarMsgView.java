package com.drareno.hidelauncher.notif;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One message row of the status bar, one bar high. Each line of messageText is one bar high too,
 * so the notifier shows the next line by scrolling the text one bar further.
 */
public class StatusBarMsgView extends FrameLayout {

    public TextView messageText;

    public StatusBarMsgView(Context context, CharSequence text) {
        super(context);
        int barHeight = StatusBarNotifier.getStatusBarHeight(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight * 0.6f);
        messageText.setIncludeFontPadding(false);
        messageText.setLineSpacing(barHeight - messageText.getLineHeight(), 1.0f);
        messageText.setText(text);
        applyTextColor();
        addView(messageText, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
    }

    void applyTextColor() {
        int color = StatusBarNotifier.getTextColor(getContext());
        // 0 means SystemUI gave no colour; the default text colour stays.
        if (color != 0) {
            messageText.setTextColor(color);
        }
    }
}
