/*
 * Workspace widget that shows the time and the cached weather (icon, text, city) and drives
 * WeatherUpdateService. Tapping the weather area shows a progress bar and asks the service to
 * refresh; tapping the time opens a clock app found by ShortcutLookup. While attached, an inner
 * receiver listens for the service's ACTION_UPDATED broadcasts. It then restores the icon, hides
 * the progress bar and redraws from WeatherCache. Attaching requests an update at once when the
 * auto-update preference is set.
 */
package com.drareno.hidelauncher.builtinwidget.weather;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drareno.YINGYONGhider.R;
import com.drareno.hidelauncher.AppPrefs;
import com.drareno.hidelauncher.builtinwidget.BuiltInWidgetView;
import com.drareno.hidelauncher.util.ActivityLauncher;
import com.drareno.hidelauncher.util.ShortcutLookup;


public class WeatherClockWidget extends BuiltInWidgetView {

	TextView weatherView;
	TextView cityView;
	ImageView iconView;

	WeatherInfo weatherInfo;

	WeatherReceiver receiver = null;
	WeatherCache weatherCache;

	ProgressBar progressBar;

	public WeatherClockWidget(Context context) {
		super(context);

		weatherCache = new WeatherCache(context);
		// Child views can be found here because the base constructor has already inflated and
		// added the getView layout.
		findViewById(R.id.tv_time).setOnClickListener(this);
		findViewById(R.id.layout_weather).setOnClickListener(this);

		progressBar = findViewById(R.id.progressBar);
		iconView = findViewById(R.id.iv_weather_icon);
		weatherView = findViewById(R.id.tv_weather);
		cityView = findViewById(R.id.tv_city);

		showWeather(null);
	}

	/**
	 * A null argument falls back to the cache. If both are null, nothing is redrawn and
	 * weatherInfo keeps its earlier value, so the layout's defaults remain on first show.
	 */
	private void showWeather(WeatherInfo info) {

		if (info == null) {
			info = weatherCache.getWeather();
		}

		if (info != null) {
			weatherInfo = info;
			this.iconView.setImageResource(weatherInfo.getIconRes());
			this.weatherView.setText(weatherInfo.getWeatherText(getContext()));
			this.cityView.setText(weatherInfo.city);
		}
	}

	@Override
	protected View getView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.widget_weather_clock, this, false);
	}

	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.layout_weather:
			// A visible progress bar marks a request in flight, so repeated taps do not queue more
			// service requests.
			if (!progressBar.isShown()) {
				iconView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				// With the 10-minute threshold, a cache older than 600,000 ms is refreshed at
				// once. A newer one goes through the service's normal check, which within the same
				// half hour and day replies with state 0.
				requestUpdate(WeatherUpdateService.REFRESH_THRESHOLD_MILLS);
			}
			break;

		case R.id.tv_time:
			// When no clock app is found, the tap does nothing.
			ShortcutLookup.ShortcutInfo shortcutInfo = ShortcutLookup.findClockApp(getContext());
			if (shortcutInfo != null) {
				Bundle opts = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight()).toBundle();
				}
				ActivityLauncher.launch(getContext(), shortcutInfo.target, opts, false);
			}
			break;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The receiver registers itself in its constructor and is unregistered on detach.
		receiver = new WeatherReceiver(this);
		if (AppPrefs.isWeatherAutoUpdate()) {
			// A threshold of 0 refreshes whenever any time at all has passed since the last
			// update.
			requestUpdate(0);
		}
	}

	/**
	 * Uses an explicit component so the intent reaches this app's service; the threshold travels
	 * as a long extra.
	 */
	private void requestUpdate(long thresholdMills) {

		Intent intent = new Intent(WeatherUpdateService.ACTION_UPDATE);
		intent.setComponent(new ComponentName(getContext(), WeatherUpdateService.class));
		intent.putExtra(WeatherUpdateService.KEY_INTERVAL_MILLS, thresholdMills);
		getContext().startService(intent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
		}
	}

	/**
	 * Registers itself, through the widget's context, for ACTION_UPDATED in its constructor and
	 * updates the widget's views on each broadcast.
	 */
	static class WeatherReceiver extends BroadcastReceiver {

		WeatherClockWidget widget;

		public WeatherReceiver(WeatherClockWidget widget) {

			this.widget = widget;

			widget.getContext().registerReceiver(this, new IntentFilter(WeatherUpdateService.ACTION_UPDATED));
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// States: 1 means the weather was saved, 0 means no update was due, -1 means the
			// attempt failed; a missing extra reads as 0.
			int state = intent.getIntExtra(WeatherUpdateService.KEY_UPDATE_STATE, 0);
			if (state > 0) {
				// The update service saves the weather to the cache before reporting success.
				widget.showWeather(null);
				widget.iconView.setVisibility(View.VISIBLE);
				widget.progressBar.setVisibility(View.INVISIBLE);
			} else {
				// On state 0 the spinner stays visible for one more second before the icon
				// returns.
				if (state == 0) {
					widget.postDelayed(new Runnable() {
						@Override
						public void run() {
							widget.iconView.setVisibility(View.VISIBLE);
							widget.progressBar.setVisibility(View.INVISIBLE);
						}
					}, 1000);
				} else {
					widget.iconView.setVisibility(View.VISIBLE);
					widget.progressBar.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
