/*
 * Keeps each field of a WeatherInfo under its own preference key together with the save time, and
 * rebuilds the object from those keys on read.
 */
package com.drareno.hidelauncher.builtinwidget.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The last weather and its update time, kept in the app's preferences.
 */
public class WeatherCache {

	private final SharedPreferences prefs;

	public WeatherCache(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Null before the first save. */
	public WeatherInfo getWeather() {
		// The city key alone decides whether anything was saved.
		if (!prefs.contains("weather_city")) {
			return null;
		}
		return new WeatherInfo(prefs.getInt("weather_city_id", 0), prefs.getString("weather_city", ""),
				prefs.getInt("weather_kind", 0), prefs.getInt("weather_low", 0), prefs.getInt("weather_high", 0));
	}

	public long getLastUpdateTime() {
		// Milliseconds from System.currentTimeMillis at the last save; 0 before any save.
		return prefs.getLong("weather_update_time", 0);
	}

	/** Whether the weather was stored. */
	public boolean save(WeatherInfo info) {
		// commit writes synchronously and returns false when the write fails.
		return prefs.edit()
				.putInt("weather_city_id", info.cityId)
				.putString("weather_city", info.city)
				.putInt("weather_kind", info.kind)
				.putInt("weather_low", info.low)
				.putInt("weather_high", info.high)
				.putLong("weather_update_time", System.currentTimeMillis())
				.commit();
	}
}
