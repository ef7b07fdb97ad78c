/*
 * Stand-in for com.a.a.g, the frame ticker of an outside animation library that no registry
 * serves. a(listener) sets the per-frame listener, a() starts ticking, b() stops it; Android's
 * TimeAnimator does the work.
 */
package com.a.a;

import android.animation.TimeAnimator;

public class g {

    public interface a_2 {
        void a(g animator, long totalTime, long deltaTime);
    }

    private final TimeAnimator animator = new TimeAnimator();

    public void a(final a_2 listener) {
        animator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                listener.a(g.this, totalTime, deltaTime);
            }
        });
    }

    public void a() {
        animator.start();
    }

    public void b() {
        animator.cancel();
    }
}
