/*
 * Describes one kind of built-in widget: subclasses supply its name and preview resources, size,
 * availability and the view class, and createView builds that view by reflection. The component
 * name pairs the context's package with the concrete subclass name, so each widget kind gets its
 * own component.
 */
package com.drareno.hidelauncher.builtinwidget;

import android.content.ComponentName;
import android.content.Context;

public abstract class BuiltInWidgetInfo {

	public ComponentName componentName;
	public int widgetId;

	public BuiltInWidgetInfo(Context context, int widgetId) {
		componentName = new ComponentName(context, getClass().getName());
		this.widgetId = widgetId;
	}

	/**
	 * Calls the public constructor that takes only a Context on the class from getViewClass. If
	 * that constructor is missing or throws, the stack trace is printed and null is returned, so
	 * callers must check the result.
	 */
	public BuiltInWidgetView createView(Context context) {
		BuiltInWidgetView ret = null;
		try {
			ret = getViewClass().getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public abstract int getNameRes();
	
	public abstract int getPreviewRes();
	
	public abstract boolean isResizable();
	
	public abstract int getPriority();
	
	public abstract int getDefaultSpanX();
	
	public abstract int getDefaultSpanY();

	/**
	 * Falls back to the default span; subclasses override this to report a size other than the
	 * default.
	 */
	public int getSpanX() {
		return getDefaultSpanX();
	}

	public int getSpanY() {
		return getDefaultSpanY();
	}

	public abstract boolean isAvailable();

	public abstract Class<? extends BuiltInWidgetView> getViewClass();
}
