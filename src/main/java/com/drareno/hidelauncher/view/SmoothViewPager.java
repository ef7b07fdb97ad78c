/*
 * A ViewPager whose page changes always animate for 400 ms with a decelerating curve. The
 * constructor uses reflection to replace ViewPager's private mScroller with FixedDurationScroller,
 * which ignores the requested duration. If the field can't be found or set, the error is printed
 * and the default scroller stays.
 */
package com.drareno.hidelauncher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager切换持续时间
 */

public class SmoothViewPager extends ViewPager {

    public SmoothViewPager(Context context) {
        super(context);

        installScroller();
    }

    private void installScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(getContext());
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty and without a super call, so the base class's handling of scroll changes does not run.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    public class FixedDurationScroller extends Scroller {

        public FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Every requested duration is replaced by 400 ms.
            super.startScroll(startX, startY, dx, dy, 400);
        }
    }
}
