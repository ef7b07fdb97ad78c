/*
 * Robolectric tests of the weather widget's data path. A local forecast HTTP server on port 80 is
 * started once from cities.csv. Each test creates WeatherUpdateService and calls onHandleIntent on
 * the test thread, then reads the results from WeatherCache, from the broadcasts the application
 * sent and from the scheduled alarm. Every broadcast carries KEY_UPDATE_STATE, and the helpers
 * pick either the newest one or the first with state 1. The widget test drives the same service
 * from the intent the launcher started and checks the views after the main looper idles.
 */
package com.drareno.hidelauncher.builtinwidget.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.TextView;

import com.drareno.YINGYONGhider.Launcher;
import com.drareno.YINGYONGhider.R;
import com.drareno.hidelauncher.ChoseWidgetActivity;

import com.sun.net.httpserver.HttpServer;

import forecast.ForecastServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Static, so one server is shared by every test in the class; it starts before the first test
     * and stops after the last.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startForecastStandIn() throws Exception {
        // The city list is read from the root of the test resources, and the port is fixed at 80.
        server = ForecastServer.start(80, WeatherTest.class.getResourceAsStream("/cities.csv"));
    }

    @AfterClass
    public static void stopForecastStandIn() {
        // With a delay of 0, HttpServer.stop closes at once instead of waiting for exchanges still
        // in progress.
        server.stop(0);
    }

    /**
     * Each test gets its own application from Robolectric, which holds the broadcasts, preferences
     * and system-service shadows that the asserts read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A cached entry that tests vary by plain string replacement, for example "\"low\":4" to
     * "\"low\":-1", the city id to 999, or cloudy to snow.
     */
    private static final String SHANGHAI = "{\"cityId\":101020100,\"city\":\"Shanghai\",\"weather\":\"cloudy\",\"low\":4,\"high\":9}";

    /**
     * Builds the service through its create step, then calls onHandleIntent directly with
     * KEY_FORCE_UPDATE set, so the update runs synchronously on the test thread.
     */
    private void update() {
        WeatherUpdateService service = Robolectric.buildService(WeatherUpdateService.class).create().get();
        service.onHandleIntent(new Intent(WeatherUpdateService.ACTION_UPDATE).putExtra(WeatherUpdateService.KEY_FORCE_UPDATE, true));
    }

    /**
     * Reads the state from the newest broadcast and gives 0 when that extra is absent; with no
     * broadcasts, get(-1) throws IndexOutOfBoundsException.
     */
    private int lastState() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra(WeatherUpdateService.KEY_UPDATE_STATE, 0);
    }

    /**
     * Returns the first broadcast with state 1, which carries KEY_WEATHER in the first test, or
     * null when there is none.
     */
    private Intent updatedBroadcast() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getIntExtra(WeatherUpdateService.KEY_UPDATE_STATE, 0) == 1) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void updateLocatesThroughFallbackGeocoderAndSavesThatCitysWeather() {
        // Only a network-provider fix is set; for 23.2, 113.3 the test expects Guangzhou, id
        // 101280101, with its forecast saved.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(23.2);
        location.setLongitude(113.3);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        update();

        // A new WeatherCache on the same application reads back what the service stored.
        WeatherInfo saved = new WeatherCache(app).getWeather();
        assertEquals("Guangzhou", saved.city);
        assertEquals(101280101, saved.cityId);
        assertEquals("Rain 15~21°C", saved.getWeatherText(app));
        assertEquals(R.drawable.weather_rain, saved.getIconRes());
        Intent updated = updatedBroadcast();
        assertEquals("Guangzhou", ((WeatherInfo) updated.getSerializableExtra(WeatherUpdateService.KEY_WEATHER)).city);
        assertEquals(1, lastState());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void updateWithoutLocationUsesCachedCityIdElseFirstCity() {
        // With no location and an empty cache, Beijing is expected.
        update();
        assertEquals("Beijing", new WeatherCache(app).getWeather().city);

        WeatherCache cache = new WeatherCache(app);
        // The low is set to -1 before caching, so reading Cloudy 4~9°C afterwards shows the
        // forecast was fetched again by the cached id rather than read from the cache.
        cache.save(WeatherInfo.parse(SHANGHAI.replace("\"low\":4", "\"low\":-1")));
        update();
        WeatherInfo saved = cache.getWeather();
        assertEquals("Shanghai", saved.city);
        assertEquals("Cloudy 4~9°C", saved.getWeatherText(app));
    }

    @Test
    public void unknownCachedCitySavesNothing() {
        WeatherCache cache = new WeatherCache(app);
        // Id 999 is expected to match no city, so the update time stays the same, no state-1
        // broadcast is sent and the last state is -1.
        cache.save(WeatherInfo.parse(SHANGHAI.replace("101020100", "999")));
        long savedAt = cache.getLastUpdateTime();
        update();
        assertEquals(savedAt, cache.getLastUpdateTime());
        assertNull(updatedBroadcast());
        assertEquals(-1, lastState());
    }

    @Test
    public void recentUpdateIsNotRepeatedUnlessIntervalPassed() {
        // There is a fresh cache entry, no force flag, and an interval equal to
        // REFRESH_THRESHOLD_MILLS, so the service is expected to report state 0 without fetching.
        new WeatherCache(app).save(WeatherInfo.parse(SHANGHAI));
        WeatherUpdateService service = Robolectric.buildService(WeatherUpdateService.class).create().get();
        service.onHandleIntent(new Intent(WeatherUpdateService.ACTION_UPDATE)
                .putExtra(WeatherUpdateService.KEY_INTERVAL_MILLS, (long) WeatherUpdateService.REFRESH_THRESHOLD_MILLS));
        assertEquals(0, lastState());
        assertNull(updatedBroadcast());
    }

    @Test
    public void parseAcceptsOnlyWeather() {
        // Valid JSON with a known weather type parses; plain text, an unknown type such as hail,
        // and a record without low and high all give null.
        assertEquals(101020100, WeatherInfo.parse(SHANGHAI).cityId);
        assertNull(WeatherInfo.parse("unknown city"));
        assertNull(WeatherInfo.parse(SHANGHAI.replace("cloudy", "hail")));
        assertNull(WeatherInfo.parse("{\"cityId\":1,\"city\":\"X\",\"weather\":\"sunny\"}"));
    }

    @Test
    public void widgetShowsCacheRefreshesOnTapAndOpensClock() {
        // Snow with a low of -1 is cached so that a later Cloudy 4~9°C proves the tap fetched new
        // data.
        new WeatherCache(app).save(WeatherInfo.parse(SHANGHAI.replace("cloudy", "snow").replace("\"low\":4", "\"low\":-1")));
        // Cached an hour ago, so a tap refreshes it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(ChoseWidgetActivity.KEY_CELL_WIDGET + 1, 2002)
                .putLong("weather_update_time", System.currentTimeMillis() - 3600 * 1000).commit();
        // setupActivity takes the launcher through create, start and resume, and the widget is
        // taken as the drag layer's first child.
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        WeatherClockWidget widget = (WeatherClockWidget) launcher.getDragLayer().getChildAt(0);

        assertEquals("Shanghai", ((TextView) widget.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("Snow -1~9°C", ((TextView) widget.findViewById(R.id.tv_weather)).getText().toString());
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.weather_snow, shadowOf(widget.iconView.getDrawable()).getCreatedFromResId());
        // Auto update on attach
        assertEquals(0L, shadowOf(launcher).getNextStartedService().getLongExtra(WeatherUpdateService.KEY_INTERVAL_MILLS, -1));

        // The tap swaps the icon for the progress bar and starts the service with
        // REFRESH_THRESHOLD_MILLS as the interval; the auto-update intent was already taken above,
        // so the next started service is the tap's.
        widget.findViewById(R.id.layout_weather).performClick();
        assertEquals(View.VISIBLE, widget.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, widget.iconView.getVisibility());
        Intent refresh = shadowOf(launcher).getNextStartedService();
        assertEquals(WeatherUpdateService.REFRESH_THRESHOLD_MILLS, refresh.getLongExtra(WeatherUpdateService.KEY_INTERVAL_MILLS, -1));
        // The service runs by hand with the tap's intent, and idling the main looper then delivers
        // its result to the widget.
        WeatherUpdateService service = Robolectric.buildService(WeatherUpdateService.class, refresh).create().get();
        service.onHandleIntent(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cloudy 4~9°C", ((TextView) widget.findViewById(R.id.tv_weather)).getText().toString());
        assertEquals(R.drawable.weather_cloudy, shadowOf(widget.iconView.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, widget.iconView.getVisibility());
        assertEquals(View.INVISIBLE, widget.progressBar.getVisibility());

        // While no activity handles ACTION_SHOW_ALARMS, tapping the time starts nothing; once one
        // is registered, the same tap opens it.
        widget.findViewById(R.id.tv_time).performClick();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS));
        widget.findViewById(R.id.tv_time).performClick();
        assertEquals(clock, shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
