/*
 * Drives WeatherService and the widget provider under Robolectric, with forecasts coming from
 * ForecastServer through the proxy that WeatherTestBase sets. Client binds, registers itself as
 * the service's callback and records what reaches it, and the tests poll those records with
 * waitUntil. createService must run before bind, since it registers the binder that bindService
 * returns. start hands the queued intent to onStartCommand.
 */
package com.weather.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import com.weather.android.weather.activity.AppPreferences;
import com.weather.android.weather.activity.MainActivity;
import com.weather.android.weather.activity.WeatherConstants;
import com.weather.android.weather.activity.WeatherUtils;
import com.weather.android.weather.models.ItemWeatherLocation;
import com.weather.android.weather.models.ItemWeatherWidget;
import com.weather.android.weather.receivers.WeatherAppWidgetProvider;
import com.weather.android.weather.service.WeatherService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeatherServiceTest extends WeatherTestBase {
    /**
     * Two locations joined by '#', each written as name_latitude_longitude; the tests expect
     * Berlin on tab 0 and Sydney on tab 1.
     */
    private static final String SAVED = "Berlin_52.52_13.405#Sydney_-33.87_151.21";

    /** A bound client: what reaches its callback. */
    static class Client implements WeatherService.WeatherCallback, ServiceConnection {
        /**
         * Thread-safe collections, since waitUntil reads them on the test thread while callbacks
         * add to them.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Keyed by tab index: a repeated tab replaces its entry, so the size counts distinct tabs.
         */
        final Map<Integer, HashMap<String, String>> forecasts = new ConcurrentHashMap<>();
        WeatherService service;

        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((WeatherService.LocalBinder) binder).getService();
            service.setLocationCallback(this);
        }
        public void onServiceDisconnected(ComponentName name) {}
        public void onLocationUpdated(ItemWeatherLocation location) { calls.add("location " + location.getName()); }
        public void onTabSelected(int index) { calls.add("tab " + index); }
        public void onForecastInfo(HashMap<String, String> data, int tabIndex) { forecasts.put(tabIndex, data); }
        /**
         * Callbacks that no test expects add "unexpected", so any such call breaks the exact lists
         * the tests compare.
         */
        public void onWeatherInfo(HashMap<String, String> data, int tabIndex) { calls.add("unexpected"); }
        public void onWeatherInfoList(List<HashMap<String, String>> list, int tabIndex) { calls.add("unexpected"); }
        public void onLocationInfo(HashMap<String, String> data, int tabIndex) { calls.add("unexpected"); }
        public void onLocationInfoList(List<HashMap<String, String>> list, int tabIndex) { calls.add("unexpected"); }
    }

    private Client bind() throws Exception {
        Client client = new Client();
        app.bindService(new Intent(app, WeatherService.class), client, Context.BIND_AUTO_CREATE);
        // The connection is delivered on the main looper, which waitUntil idles between polls.
        waitUntil(() -> client.service != null);
        return client;
    }

    private void start(WeatherService service, Intent intent) {
        app.startService(intent.setClass(app, WeatherService.class));
        // In Robolectric, startService only queues the intent; deliverStarts feeds every queued
        // intent to this service instance.
        deliverStarts(service);
    }

    private void savedLocations() {
        AppPreferences.init(app, true);
        AppPreferences.getInstance().putString(AppPreferences.KEY_WEATHER_LOCATION, SAVED);
    }

    @Test
    public void widgetUpdateShowsTheWidgetDataAndOpensTheApp() {
        // The widget data is shared static state, so filling it here decides what the provider
        // draws for the widgets created below.
        ItemWeatherWidget data = WeatherUtils.getWidgetData();
        data.setName("Oslo");
        data.setTemp("3");
        data.setMaxTemp("5°");
        data.setWeatherStatus("Rain");
        data.setWeatherIcon("http://icons/rain.gif");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Two widgets get the provider's update; each must show the data and open MainActivity.
        for (int id : widgets.createWidgets(WeatherAppWidgetProvider.class, R.layout.weather_appwidget, 2)) {
            View view = widgets.getViewFor(id);
            assertEquals(Arrays.asList("Oslo", "3", "°C", "5°", "Rain"), Arrays.asList(text(view, R.id.tv_name_location),
                    text(view, R.id.tv_temp), text(view, R.id.tv_unit_temp), text(view, R.id.tv_max_temp), text(view, R.id.tv_wea_status)));
            assertEquals(R.drawable.ic_rain, shadowOf(((ImageView) view.findViewById(R.id.iv_weather_icon_weatherly)).getDrawable()).getCreatedFromResId());
            view.findViewById(R.id.iv_open_app_widget).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void widgetSyncRefreshesEveryWidget() throws Exception {
        savedLocations();
        WeatherService service = createService();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = widgets.createWidgets(WeatherAppWidgetProvider.class, R.layout.weather_appwidget, 2);
        // Only the first widget's sync is clicked, which queues a service start that deliverStarts
        // hands over, yet every widget must refresh.
        widgets.getViewFor(ids[0]).findViewById(R.id.iv_sync_widget).performClick();
        deliverStarts(service);
        // The expected values come from ForecastServer.answer for Berlin, the first saved
        // location, as the service fetched it on the same day.
        JSONObject day = stubToday(52.52, 13.405);
        JSONObject wind = day.getJSONObject("avewind");
        for (int id : ids) {
            waitUntil(() -> text(widgets.getViewFor(id), R.id.tv_name_location).equals("Berlin"));
            View view = widgets.getViewFor(id);
            assertEquals(day.getJSONObject("high").getString("celsius"), text(view, R.id.tv_temp));
            assertEquals(day.getJSONObject("low").getString("celsius") + "°", text(view, R.id.tv_min_temp));
            // Wind reads as kph, then km/h, then direction, e.g. "12 km/h NE".
            assertEquals(wind.getString("kph") + " km/h " + wind.getString("dir"), text(view, R.id.tv_wind));
            assertEquals(day.getString("conditions"), text(view, R.id.tv_wea_status));
        }
    }

    @Test
    public void startedActionsReachTheBoundClient() throws Exception {
        savedLocations();
        WeatherService service = createService();
        Client client = bind();
        // A location-update request yields forecasts for both saved tabs and, as the final call
        // list shows, no tab or location callback.
        start(service, new Intent(WeatherService.REQUEST_LOC_UPDATE_ACTION));
        waitUntil(() -> client.forecasts.size() == 2);
        JSONObject sydney = stubToday(-33.87, 151.21);
        assertEquals("Sydney", client.forecasts.get(1).get("name"));
        // The temperature is "low° - high°" from the stub's first day, e.g. "18° - 24°".
        assertEquals(sydney.getJSONObject("low").getString("celsius") + "° - " + sydney.getJSONObject("high")
                .getString("celsius") + "°", client.forecasts.get(1).get("temperature"));

        // Cleared so the next wait counts only forecasts after MAIN_APP_ACTION, which selects tab
        // 1 and reloads both tabs.
        client.forecasts.clear();
        start(service, new Intent(WeatherService.MAIN_APP_ACTION).putExtra(WeatherConstants.TAB_INDEX_EXTRA, 1));
        waitUntil(() -> client.forecasts.size() == 2);
        // The lock-screen tab is passed under the literal key "tab_index". The unknown action
        // records nothing, and selectTab reports 5 although only two tabs exist.
        start(service, new Intent(WeatherService.LOCK_SCREEN_ACTION).putExtra("tab_index", 0));
        start(service, new Intent("com.service.weather.ACTION_UNKNOWN"));
        client.service.selectTab(5);
        waitUntil(() -> client.calls.contains("tab 5"));
        assertEquals(Arrays.asList("tab 1", "tab 0", "tab 5"), client.calls);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void boundCallsSaveLocationsForTheNextService() throws Exception {
        createService();
        Client client = bind();
        // Each loadLocation reports its location through onLocationUpdated; index 7 lies past the
        // list, and Berlin is later expected at position 1.
        client.service.loadLocation(new ItemWeatherLocation("Rio_de_Janeiro", -22.9, -43.2), 0);
        client.service.loadLocation(new ItemWeatherLocation("Berlin", 52.52, 13.405), 7);
        waitUntil(() -> client.forecasts.size() == 2);
        // The widget data is expected to follow the location on tab 0, not the later Berlin.
        assertEquals("Rio_de_Janeiro", WeatherUtils.getWidgetData().getName());
        // Oslo replaces Rio at tab 0, and refreshWeather then fetches it along with Berlin.
        client.service.loadLocation(new ItemWeatherLocation("Oslo", 59.9, 10.75), 0);
        client.forecasts.clear();
        client.service.refreshWeather();
        waitUntil(() -> client.forecasts.size() == 2);
        assertEquals("Oslo", client.forecasts.get(0).get("name"));
        client.forecasts.clear();
        // refreshLocation fetches one tab with no location callback, as the three recorded calls
        // show.
        client.service.refreshLocation(WeatherUtils.getLocations().get(1), 1);
        waitUntil(() -> client.forecasts.containsKey(1));
        assertEquals(Arrays.asList("location Rio_de_Janeiro", "location Berlin", "location Oslo"), client.calls);

        // newProcess drops the in-memory locations and the preferences singleton, so the new
        // service can know the locations only from storage.
        newProcess();
        createService();
        ItemWeatherLocation berlin = WeatherUtils.getLocations().get(1);
        assertEquals(Arrays.asList("Oslo", "Berlin", 52.52, 13.405), Arrays.asList(WeatherUtils.getLocations().get(0).getName(),
                berlin.getName(), berlin.getLatitude(), berlin.getLongtitude()));
    }
}
