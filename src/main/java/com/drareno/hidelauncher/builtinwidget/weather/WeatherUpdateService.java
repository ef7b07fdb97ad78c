/*
 * Background service that fetches weather and keeps WeatherCache fresh. IntentService handles the
 * queued intents one at a time on a worker thread. An ACTION_UPDATE intent decides whether to
 * refresh from its threshold extra, its force flag and the cache age. A refresh finds the current
 * address from network location and reverse geocoding, and builds a forecast request from the
 * address or the cached city id. It then parses and saves the result and broadcasts ACTION_UPDATED
 * with state 1, 0 or -1. Every refresh attempt, whether it succeeds or fails, schedules another
 * ACTION_UPDATE 30 minutes later through AlarmManager.
 */
package com.drareno.hidelauncher.builtinwidget.weather;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.drareno.hidelauncher.debug.DebugLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WeatherUpdateService extends IntentService {

	public static final String ACTION_UPDATE = "com.drareno.YINGYONGhider.ACTION_UPDATE_WEATHER";
	public static final String ACTION_UPDATED = "com.drareno.YINGYONGhider.ACTION_WEATHER_UPDATED";
	public static final String KEY_FORCE_UPDATE = "force_update";
	public static final String KEY_INTERVAL_MILLS = "updated_interval_millis";
	public static final String KEY_WEATHER = "weather";
	public static final String KEY_UPDATE_STATE = "update_state";

	/**
	 * 1000 * 60 * 10 = 600,000 ms, i.e. 10 minutes.
	 */
	public static final int REFRESH_THRESHOLD_MILLS = 1000 * 60 * 10;
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, i.e. 30 minutes.
	 */
	public static final int WEATHER_UPDATE_INTERVAL_MILLS = 1000 * 60 * 30;

	private WeatherCache cache;

	public WeatherUpdateService() {
		this("WeatherUpdateService");
	}

	public WeatherUpdateService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The cache exists before any intent is handled, since onCreate runs first.
		cache = new WeatherCache(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (ACTION_UPDATE.equals(intent.getAction())) {
			// -1 means no threshold was given. Alarm intents from scheduleNextUpdate carry no
			// extras, so they fall to the force flag (false) and the shouldUpdate check.
			long interval = intent.getLongExtra(KEY_INTERVAL_MILLS, -1);
			// Example: a threshold of 600,000 with the last update 15 minutes ago gives 900,000 >
			// 600,000, so a forced refresh runs.
			if (interval >= 0 && System.currentTimeMillis() - cache.getLastUpdateTime() > interval) {
				refreshWeather(true);
			} else {
				refreshWeather(intent.getBooleanExtra(KEY_FORCE_UPDATE, false));
			}
		}
	}

	private void refreshWeather(boolean force) {
		// Not due and not forced: only state 0 is sent, and no next alarm is scheduled.
		if (!shouldUpdate() && !force) {
			Intent i = new Intent(ACTION_UPDATED);
			i.putExtra(KEY_UPDATE_STATE, 0);
			sendBroadcast(i);
		} else {

			// Set once a state 1 or -1 broadcast tells the result; else the -1 below does.
			boolean reported = false;
			try {
				Address addr = getCurrentAddress();

				WeatherInfo weather = cache.getWeather();
				String url;
				// URLEncoder.encode throws on null, which is why lookupAddress fills a missing
				// sub-locality with an empty string.
				if (addr != null) {
					url = String.format("http://forecast.example/q?r1=%s&r2=%s&r3=%s", URLEncoder.encode(addr.getAdminArea(), "utf-8"),
							URLEncoder.encode(addr.getLocality(), "utf-8"), URLEncoder.encode(addr.getSubLocality(), "utf-8"));
				} else {
					// Without an address, a positive cached city id selects the city request;
					// otherwise a request with no location is sent.
					if (weather != null && weather.cityId > 0) {
						url = String.format("http://forecast.example/q3?n=%d", weather.cityId);
					} else {
						url = "http://forecast.example/q2";
					}
				}
				HttpGet get = new HttpGet(url);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(get);
				// A non-200 status or content that parses to null leaves reported false, so the
				// failure broadcast below runs.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String content = EntityUtils.toString(response.getEntity(), "utf-8");
					weather = WeatherInfo.parse(content);
					if (weather != null) {
						DebugLog.log("weather updated");
						// State 1 is sent only after a successful save; the receiver redraws from
						// the cache, not from the extra.
						if (cache.save(weather)) {
							Intent intent = new Intent(ACTION_UPDATED);
							intent.putExtra(KEY_UPDATE_STATE, 1);
							intent.putExtra(KEY_WEATHER, weather);
							intent.setPackage(getPackageName());
							sendBroadcast(intent);
						} else {
							Intent intent = new Intent(ACTION_UPDATED);
							intent.putExtra(KEY_UPDATE_STATE, -1);
							intent.setPackage(getPackageName());
							sendBroadcast(intent);
						}
						reported = true;
					}
				}
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Covers HTTP errors, parse failures and any exception thrown above.
			if (!reported) {
				Intent i = new Intent(ACTION_UPDATED);
				i.putExtra(KEY_UPDATE_STATE, -1);
				sendBroadcast(i);
			}

			scheduleNextUpdate();
		}
	}

	/**
	 * Returns true once 30 minutes have passed, or when the day of month differs. For example, a
	 * last update at 23:50 checked at 00:10 is only 20 minutes old, but the date changed, so it
	 * updates.
	 */
	private boolean shouldUpdate() {

		long lastUpdateTime = cache.getLastUpdateTime();
		if (System.currentTimeMillis() - lastUpdateTime < WEATHER_UPDATE_INTERVAL_MILLS) {
			Calendar lastDate = Calendar.getInstance();
			lastDate.setTimeInMillis(lastUpdateTime);
			Calendar today = Calendar.getInstance();
			if (today.get(Calendar.DATE) == lastDate.get(Calendar.DATE)) {
				return false;
			}
		}
		return true;
	}

	private void scheduleNextUpdate() {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
		// the pending alarm instead of adding another. RTC alarms do not wake the device.
		PendingIntent pi = PendingIntent.getService(this, 0, new Intent(ACTION_UPDATE).setComponent(new ComponentName(this,
				getClass())), PendingIntent.FLAG_UPDATE_CURRENT);
		// 更新频率
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + WEATHER_UPDATE_INTERVAL_MILLS, pi);
	}
	
	
	private Address getCurrentAddress(){
		return lookupAddress();
	}

	/**
	 * Starts from the last known network location and returns null when there is none. The
	 * platform Geocoder's first result is accepted only when its admin area and locality are
	 * non-empty. Otherwise, or on IOException, the HTTP reverse geocoder is tried.
	 */
	private Address lookupAddress() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 由网络定位获取经纬度
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			return null;
		}
		if (Geocoder.isPresent()) {
			
			try {
				Geocoder geocoder = new Geocoder(this, Locale.CHINA);
				List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (list.size() > 0) {
					Address addr = list.get(0);
					if (TextUtils.isEmpty(addr.getAdminArea()) || TextUtils.isEmpty(addr.getLocality())) {
						
					} else {
						if (addr.getSubLocality() == null) {
							addr.setSubLocality("");
						}
						return addr;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Fall back to Baidu's reverse geocoder
		String url = String.format(Locale.US, "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location=%f,%f&output=json",
				location.getLatitude(), location.getLongitude());
		HttpGet get = new HttpGet(url);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String content = EntityUtils.toString(response.getEntity());
				// Strip the JSONP wrapper around the JSON body
				StringBuffer modifiedBuf = new StringBuffer(content);
				// Drops the trailing ")" and the fixed callback prefix, turning
				// "renderReverse&&renderReverse({...})" into "{...}".
				modifiedBuf.deleteCharAt(modifiedBuf.length() - 1);
				modifiedBuf.delete(0, "renderReverse&&renderReverse(".length());
				content = modifiedBuf.toString();

				JSONObject responseObj = new JSONObject(content);
				int status = responseObj.getInt("status");
				// Only status 0 is read as success. Missing keys make getString throw
				// JSONException, which is caught below and leads to a null return.
				if (status == 0) {
					JSONObject addressObj = responseObj.getJSONObject("result").getJSONObject("addressComponent");
					String province = addressObj.getString("province");
					String subLocality = addressObj.getString("district");
					if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(subLocality)) {
						Address addr = new Address(Locale.CHINA);
						addr.setAdminArea(province);
						addr.setLocality(addressObj.getString("city"));
						addr.setSubLocality(subLocality);
						return addr;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return of a found address.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
}
