/*
 * Wraps FrameLayout touch dispatch so that, once the children have handled an event, an up or
 * cancel action calls the registered TouchCompleteListener and then drops it, so a listener fires
 * at most once and must be set again for a later gesture.
 */
package com.drareno.YINGYONGhider;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of the launcher: holds the widget cells and tells a listener when a touch ends.
 */
public class DragLayer extends FrameLayout {

	public interface TouchCompleteListener {
		void onTouchComplete();
	}

	private TouchCompleteListener touchCompleteListener;

	public DragLayer(Context context) {
		super(context);
	}

	public void setTouchCompleteListener(TouchCompleteListener listener) {
		touchCompleteListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		int action = ev.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchCompleteListener != null) {
			touchCompleteListener.onTouchComplete();
			// Cleared here, so a cancel followed by an up still reports only once.
			touchCompleteListener = null;
		}
		return handled;
	}
}
