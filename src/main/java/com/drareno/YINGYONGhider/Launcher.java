/*
 * Builds the home screen in code: onCreate sets a DragLayer as the content view and, when the
 * status bar setting is on, starts the status bar controller, the fullscreen detector and the
 * top-activity service with the application context. Each onResume reads the widget id stored for
 * cell 1 and puts that widget's view into the layer, sized in whole grid cells, in place of any
 * earlier view.
 */
package com.drareno.YINGYONGhider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.drareno.hidelauncher.AppPrefs;
import com.drareno.hidelauncher.ChoseWidgetActivity;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetInfo;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetManager;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetView;
import com.drareno.hidelauncher.notif.FullscreenDetector;
import com.drareno.hidelauncher.notif.StatusBarController;
import com.drareno.hidelauncher.notif.TopActivityListenerService;

/**
 * Home screen: a DragLayer holding the widget cell, and the start of the overlay status bar.
 */
public class Launcher extends Activity {

	static final int WIDGET_CELL_ID = 1;
	/**
	 * Id used when no widget is stored for the cell; the manager maps it to the placeholder
	 * widget.
	 */
	private static final int PLACEHOLDER_WIDGET_ID = 2001;
	private static final int GRID_COLUMNS = 4;

	private DragLayer dragLayer;
	private BuiltInWidgetView cellView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dragLayer = new DragLayer(this);
		setContentView(dragLayer);

		if (AppPrefs.isStatusBarEnabled()) {
			Context app = getApplicationContext();
			StatusBarController.start(app);
			FullscreenDetector.show(app);
			startService(new Intent(this, TopActivityListenerService.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding on every resume lets a choice stored by ChoseWidgetActivity appear when the user
		// comes back.
		bindWidget();
	}

	/** Shows the widget chosen for the cell, or the placeholder while none is chosen. */
	private void bindWidget() {
		int widgetId = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt(ChoseWidgetActivity.KEY_CELL_WIDGET + WIDGET_CELL_ID, PLACEHOLDER_WIDGET_ID);
		// The view already shows this widget id, so nothing is rebuilt.
		if (cellView != null && ((LauncherWidgetInfo) cellView.getTag()).widget.widgetId == widgetId) {
			return;
		}
		BuiltInWidgetInfo widget = BuiltInWidgetManager.getInstance(this).getWidget(widgetId);
		LauncherWidgetInfo info = new LauncherWidgetInfo(WIDGET_CELL_ID, widget);
		BuiltInWidgetView view = widget.createView(this);
		view.setTag(info);
		// Each cell is a quarter of the screen width; on a 1080-px-wide screen a widget spanning 1
		// by 2 gets 270 by 540 px.
		int cellSize = getResources().getDisplayMetrics().widthPixels / GRID_COLUMNS;
		// Removing the old view first keeps the cell as the layer's only child.
		dragLayer.removeView(cellView);
		dragLayer.addView(view, new FrameLayout.LayoutParams(info.getSpanX() * cellSize, info.getSpanY() * cellSize));
		cellView = view;
	}

	public DragLayer getDragLayer() {
		return dragLayer;
	}
}
