/*
 * Reads the stored cover position, draws it, and lets touches in the strip below the bar move one
 * of its edges. getLeftMargin and getStatusBarWidth give the result in pixels, and StatusBarView
 * reads the same two preference keys.
 */
package com.drareno.hidelauncher.notif;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay of StatusBarWidthSettingActivity, three bars tall: the cover, one bar high, over the
 * stored area, and below the bar a strip where a finger drags the cover's nearer edge.
 */
public class StatusBarSettingView extends View {

    private final int barHeight;
    private int coverLeft;
    private int coverRight;
    private boolean draggingLeft;
    private final Paint paint = new Paint();

    public StatusBarSettingView(Context context) {
        super(context);
        barHeight = StatusBarNotifier.getStatusBarHeight(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        coverLeft = prefs.getInt("statusBarLeft", 0);
        int width = prefs.getInt("statusBarWidth", -1);
        // A width of -1, the default, means the full screen width: on a 1080-px screen with left 0
        // the cover spans 0 to 1080.
        coverRight = coverLeft + (width < 0 ? context.getResources().getDisplayMetrics().widthPixels : width);
        paint.setColor(Color.parseColor("#1976D2"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAlpha(255);
        canvas.drawRect(coverLeft, 0, coverRight, barHeight, paint);
        // The same colour at alpha 80 of 255 marks the drag strip under the cover.
        paint.setAlpha(80);
        canvas.drawRect(coverLeft, barHeight, coverRight, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch in the bar row is not consumed, so only the strip below it moves an edge.
        if (event.getY() < barHeight) {
            return false;
        }
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the nearer edge, and a tie goes to the right edge. With the cover at 0 to
                // 1080, a press at x 300 is 300 from the left and 780 from the right, so the left
                // edge is dragged. Falling through moves that edge to the press point at once.
                draggingLeft = Math.abs(x - coverLeft) < Math.abs(x - coverRight);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    // The left edge stays between 0 and the right edge; the right edge never moves
                    // below the left one.
                    coverLeft = Math.max(0, Math.min(x, coverRight));
                } else {
                    coverRight = Math.max(x, coverLeft);
                }
                invalidate();
        }
        return true;
    }

    public int getLeftMargin() {
        return coverLeft;
    }

    public int getStatusBarWidth() {
        return coverRight - coverLeft;
    }
}
