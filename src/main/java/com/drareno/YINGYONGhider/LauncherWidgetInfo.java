package com.drareno.YINGYONGhider;

import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetInfo;

/**
 * One widget cell of the launcher: its id and the built-in widget it holds.
 */
public class LauncherWidgetInfo {

	private final int id;
	final BuiltInWidgetInfo widget;

	public LauncherWidgetInfo(int id, BuiltInWidgetInfo widget) {
		this.id = id;
		this.widget = widget;
	}

	public int getId() {
		return id;
	}

	public int getSpanX() {
		return widget.getSpanX();
	}

	public int getSpanY() {
		return widget.getSpanY();
	}
}
