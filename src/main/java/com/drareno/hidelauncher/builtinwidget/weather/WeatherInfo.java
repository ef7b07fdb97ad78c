/*
 * Turns the server's JSON answer into a city id, city name, weather kind and temperatures, and
 * maps the kind to an icon and a display text. The kind is kept as an index into three parallel
 * arrays.
 */
package com.drareno.hidelauncher.builtinwidget.weather;

import android.content.Context;

import com.drareno.YINGYONGhider.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One city's weather as the forecast server answers it:
 * {"cityId":…,"city":…,"weather":"sunny|cloudy|rain|snow","low":…,"high":…}.
 */
public class WeatherInfo implements Serializable {

	/**
	 * Index i in KINDS, ICONS and NAMES describes the same weather, so kind 2 is "rain" with its
	 * rain icon and text; the three arrays must keep the same length and order.
	 */
	private static final String[] KINDS = { "sunny", "cloudy", "rain", "snow" };
	private static final int[] ICONS = { R.drawable.weather_sunny, R.drawable.weather_cloudy, R.drawable.weather_rain, R.drawable.weather_snow };
	private static final int[] NAMES = { R.string.weather_sunny, R.string.weather_cloudy, R.string.weather_rain, R.string.weather_snow };

	public int cityId;
	public String city;
	int kind;
	int low;
	int high;

	WeatherInfo(int cityId, String city, int kind, int low, int high) {
		this.cityId = cityId;
		this.city = city;
		this.kind = kind;
		this.low = low;
		this.high = high;
	}

	public int getIconRes() {
		return ICONS[kind];
	}

	public String getWeatherText(Context context) {
		// Formats the weather_text resource with the kind's name, then the low and high
		// temperatures.
		return context.getString(R.string.weather_text, context.getString(NAMES[kind]), low, high);
	}

	/** The weather in the server's answer, or null when the answer is not weather. */
	public static WeatherInfo parse(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			String weather = obj.getString("weather");
			// A weather word not in KINDS ends the loop and the method returns null; a missing or
			// mistyped key throws JSONException, which is logged, and null is returned too.
			for (int kind = 0; kind < KINDS.length; kind++) {
				if (KINDS[kind].equals(weather)) {
					return new WeatherInfo(obj.getInt("cityId"), obj.getString("city"), kind, obj.getInt("low"), obj.getInt("high"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
