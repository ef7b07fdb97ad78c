/*
 * Shows the manager's widget list in a ListView whose rows are built in code, and on a click
 * stores the clicked widget's id for the cell named in the starting intent, then finishes.
 * Launcher reads the same preference key when it resumes.
 */
package com.drareno.hidelauncher;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetInfo;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetManager;

import java.util.ArrayList;

/**
 * Lists the available built-in widgets; picking one stores it for the cell "widget_info_id".
 */
public class ChoseWidgetActivity extends Activity implements AdapterView.OnItemClickListener {

	/** Preference key prefix of a cell's chosen widget id, followed by the cell id. */
	public static final String KEY_CELL_WIDGET = "cell_widget_";

	private ArrayList<BuiltInWidgetInfo> widgets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgets = BuiltInWidgetManager.getInstance(this).getWidgets();

		ListView list = new ListView(this);
		// Resource 0 is never inflated, because getView builds each row itself and reuses
		// convertView when one is given.
		list.setAdapter(new ArrayAdapter<BuiltInWidgetInfo>(this, 0, widgets) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
				BuiltInWidgetInfo widget = getItem(position);
				view.setText(widget.getNameRes());
				// The preview picture is drawn above the name.
				view.setCompoundDrawablesWithIntrinsicBounds(0, widget.getPreviewRes(), 0, 0);
				view.setPadding(24, 24, 24, 24);
				return view;
			}
		});
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without the extra nothing is stored, yet the activity still finishes. For cell id 1 the
		// key is "cell_widget_1", the one Launcher reads; commit writes synchronously before
		// finish runs.
		if (getIntent().hasExtra("widget_info_id")) {
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt(KEY_CELL_WIDGET + getIntent().getIntExtra("widget_info_id", 0), widgets.get(position).widgetId)
					.commit();
		}
		finish();
	}
}
