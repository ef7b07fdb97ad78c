/*
 * Base frame for built-in widget views on the launcher workspace. It wraps the subclass's getView
 * content, sends that content's clicks to onClick, and adds long-press detection through
 * LongPressHelper. A touch down posts a long-press check and registers this view with the drag
 * layer. Up, cancel or the drag layer's touch-complete callback cancel the pending check. Once a
 * long press has fired, the next intercepted event is taken from the child.
 */
package com.drareno.hidelauncher.builtinwidget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.drareno.YINGYONGhider.DragLayer;
import com.drareno.YINGYONGhider.Launcher;
import com.drareno.YINGYONGhider.LauncherWidgetInfo;
import com.drareno.YINGYONGhider.LongPressHelper;
import com.drareno.YINGYONGhider.R;

public abstract class BuiltInWidgetView extends FrameLayout implements View.OnClickListener, DragLayer.TouchCompleteListener {

	private LongPressHelper longPressHelper = new LongPressHelper(this);
	private DragLayer dragLayer;

	/**
	 * The context is cast to Launcher, so these views can only be built inside it. getView runs
	 * here, before the subclass constructor body, so a subclass's getView must not depend on its
	 * own fields.
	 */
	public BuiltInWidgetView(Context context) {
		super(context);

		dragLayer = ((Launcher) context).getDragLayer();
		View view = getView();
		view.setOnClickListener(this);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		// The same edge-margin dimension pads all four sides.
		int pad = getResources().getDimensionPixelOffset(R.dimen.dynamic_grid_edge_margin);
		setPadding(pad, pad, pad, pad);
	}

	protected abstract View getView();

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// After a long press the rest of the gesture is stolen from the child, so the content does
		// not also register a click, and the helper is reset.
		if (longPressHelper.hasPerformedLongPress()) {
			longPressHelper.cancelLongPress();
			return true;
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			longPressHelper.postCheckForLongPress();
			dragLayer.setTouchCompleteListener(this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			longPressHelper.cancelLongPress();
			break;
		}

		// Returning false lets the child keep receiving the events, so normal taps still reach
		// onClick.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			longPressHelper.cancelLongPress();
			break;
		}

		return false;
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();

		longPressHelper.cancelLongPress();
	}

	/**
	 * The drag layer calls this when the touch sequence it was told about finishes; any long-press
	 * check still pending is dropped.
	 */
	@Override
	public void onTouchComplete() {
		longPressHelper.cancelLongPress();
	}
	
    /** Get workspace span x size based widget info.*/
    public int getSpanX() {
        // The tag must hold a LauncherWidgetInfo; a null tag throws NullPointerException and any
        // other type throws ClassCastException.
        return ((LauncherWidgetInfo) getTag()).getSpanX();
    }

    /** Get workspace span y size based widget info.*/
    public int getSpanY() {
        return ((LauncherWidgetInfo) getTag()).getSpanY();
    }

}
