/*
 * Metadata for the 1x1 placeholder widget registered as id 2001. Because isAvailable is false and
 * its name and preview resources are 0, getWidgets(true) leaves it out. It stays reachable by id
 * through getWidget.
 */
package com.drareno.hidelauncher.builtinwidget;

import android.content.Context;

public class PlaceHolderWidgetInfo extends BuiltInWidgetInfo {

	public PlaceHolderWidgetInfo(Context context, int widgetId) {
		super(context, widgetId);
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public int getDefaultSpanX() {
		return 1;
	}

	@Override
	public int getDefaultSpanY() {
		return 1;
	}

	@Override
	public Class<? extends BuiltInWidgetView> getViewClass() {
		return PlaceHolderWidget.class;
	}

	@Override
	public int getNameRes() {
		return 0;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	@Override
	public int getPreviewRes() {
		return 0;
	}
	
    /**
     * Span getters are pinned to 1 rather than read through the default-span methods.
     */
    @Override
    public int getSpanX() {
    	return 1;
    }

    @Override
    public int getSpanY() {
    	return 1;
    }

}
