/*
 * Posts one reusable runnable for the system long-press timeout when a press starts and removes it
 * when the press is cancelled. The flag tells the caller whether the long click already ran for
 * the current press.
 */
package com.drareno.YINGYONGhider;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Performs a view's long click once a press has lasted the system long-press timeout.
 */
public class LongPressHelper {

	private final View view;
	private boolean hasPerformedLongPress;
	private Runnable pendingCheckForLongPress;

	public LongPressHelper(View view) {
		this.view = view;
	}

	public void postCheckForLongPress() {
		hasPerformedLongPress = false;
		if (pendingCheckForLongPress == null) {
			pendingCheckForLongPress = new Runnable() {
				@Override
				public void run() {
					// Does nothing if the view was detached or the long click already ran; the
					// flag is set only when performLongClick reports the click was handled.
					if (view.getParent() != null && !hasPerformedLongPress && view.performLongClick()) {
						view.setPressed(false);
						hasPerformedLongPress = true;
					}
				}
			};
		}
		view.postDelayed(pendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
	}

	public void cancelLongPress() {
		hasPerformedLongPress = false;
		if (pendingCheckForLongPress != null) {
			view.removeCallbacks(pendingCheckForLongPress);
		}
	}

	public boolean hasPerformedLongPress() {
		return hasPerformedLongPress;
	}
}
