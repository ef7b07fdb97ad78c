/*
 * Hands out widget info objects by numeric id from a fixed static registry. Each object is built
 * by reflection on first request and then kept in a per-instance cache. getInstance returns one
 * process-wide manager and replaces its stored context on every call; widgets created afterwards
 * receive that context. getWidgets walks the registry in ascending key order, which SparseArray
 * keeps sorted, and can filter out widgets that are unavailable or lack display resources.
 */
package com.drareno.hidelauncher.builtinwidget;

import android.content.Context;
import android.util.SparseArray;

import com.drareno.hidelauncher.builtinwidget.weather.WeatherWidgetInfo;

import java.util.ArrayList;

public class BuiltInWidgetManager {

	private static BuiltInWidgetManager instance = null;

	/**
	 * Maps each widget id to its info class. Every class listed here needs a public (Context, int)
	 * constructor, or getWidget yields null for that id.
	 */
	final static SparseArray<Class<? extends BuiltInWidgetInfo>> widgetClasses = new SparseArray<Class<? extends BuiltInWidgetInfo>>();

	static {
		widgetClasses.put(2001, PlaceHolderWidgetInfo.class);
		widgetClasses.put(2002, WeatherWidgetInfo.class);
	}

	Context context;
	SparseArray<BuiltInWidgetInfo> widgetCache = new SparseArray<>();

	public static BuiltInWidgetManager getInstance(Context context) {
		if (instance == null) {
			instance = new BuiltInWidgetManager();
		}
		instance.context = context;
		return instance;
	}

	private BuiltInWidgetManager() {
	}

	/**
	 * A null is stored as well when the id is unknown or construction fails. SparseArray.get
	 * returns null for it just as for a missing key, so the next call tries construction again.
	 */
	public BuiltInWidgetInfo getWidget(int widgetId) {

		BuiltInWidgetInfo ret = widgetCache.get(widgetId);
		if (ret == null) {
			Class<? extends BuiltInWidgetInfo> cls = widgetClasses.get(widgetId);
			if (cls != null) {
				try {
					ret = cls.getConstructor(Context.class, int.class).newInstance(context, widgetId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			widgetCache.put(widgetId, ret);
		}
		return ret;
	}

	public ArrayList<BuiltInWidgetInfo> getWidgets() {
		return getWidgets(true);
	}

	/**
	 * Only widgets that are available and have a positive name and preview resource pass the
	 * filter. For example, the placeholder (2001) reports false and 0, so it is dropped, while the
	 * weather widget (2002) is kept.
	 */
	public ArrayList<BuiltInWidgetInfo> getWidgets(boolean avaliableOnly) {

		int widgetsCount = widgetClasses.size();
		ArrayList<BuiltInWidgetInfo> ret = new ArrayList<>();

		for (int i = 0; i < widgetsCount; i++) {
			BuiltInWidgetInfo widgetInfo = getWidget(widgetClasses.keyAt(i));

			if (avaliableOnly && !(widgetInfo.isAvailable() &&
					widgetInfo.getNameRes() > 0 &&
					widgetInfo.getPreviewRes() > 0)) {
				continue;
			}
			ret.add(widgetInfo);
		}
		return ret;
	}

}
