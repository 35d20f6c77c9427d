/*
 * Performs all forecast work for WeatherService on one looper thread. Public methods only post
 * runnables, and the shared refresh step stores a location when asked, fetches today's forecast,
 * updates the home-screen widgets for tab 0 and reports the texts to the callback. Locations live
 * in the list from WeatherUtils and are kept in AppPreferences as one joined string, which is read
 * once in the constructor and rewritten after every save. Posted requests run in the order they
 * were made.
 */
package com.weather.android.weather.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weather.android.weather.R;
import com.weather.android.weather.models.ItemWeatherLocation;
import com.weather.android.weather.models.ItemWeatherWidget;
import com.weather.android.weather.receivers.PredictReceiver;
import com.weather.android.weather.receivers.WeatherAppWidgetProvider;
import com.weather.android.weather.service.WeatherService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * WeatherService's work, run on the looper it is given: every public method posts its work there
 * and reports to the callback, where there is one, on that thread.
 */
public class WeatherWorker extends Handler {
    private static final String TAG = "WeatherWorker";

    private final Context context;
    /**
     * Volatile because the activity swaps it from the main thread while the worker reads it;
     * readers copy it into a local once, so a null set in between cannot slip past their check.
     */
    private volatile WeatherService.LocationCallback callback;

    public WeatherWorker(Looper looper, Context context, WeatherService.LocationCallback callback) {
        super(looper);
        this.context = context;
        this.callback = callback;
        // These run on the constructing thread, not on the looper, so the list and the display
        // options are ready before any posted work runs.
        loadLocations();
        WeatherUtils.DisplaySettings.load();
    }

    public void setCallback(WeatherService.LocationCallback callback) {
        this.callback = callback;
    }

    public void selectTab(final int index) {
        post(() -> {
            WeatherService.WeatherCallback weatherCallback = weatherCallback();
            if (weatherCallback != null) weatherCallback.onTabSelected(index);
        });
    }

    public void refreshWeather() {
        post(() -> {
            List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
            for (int i = 0; i < locations.size(); i++) {
                // Locations are fetched one after another on this thread; a failure for one
                // location returns early for that location only.
                refresh(false, locations.get(i), i);
            }
        });
    }

    public void loadLocation(ItemWeatherLocation location, int tabIndex) {
        refreshLocation(true, location, tabIndex);
    }

    /**
     * Fetches the forecast of location. With save, location is also stored at tabIndex (appended
     * where tabIndex is the count or more) and saved.
     */
    public void refreshLocation(final boolean save, final ItemWeatherLocation location, final int tabIndex) {
        post(() -> refresh(save, location, tabIndex));
    }

    public void handleMainAppIntent(Intent intent) {
        // Both methods post, so the tab selection reaches the callback before any of the
        // forecasts.
        selectTab(intent.getIntExtra(WeatherConstants.TAB_INDEX_EXTRA, 0));
        refreshWeather();
    }

    public void refreshWidgets() {
        post(() -> {
            List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
            // Only the first location feeds the widgets, so only it is fetched.
            if (!locations.isEmpty()) refresh(false, locations.get(0), 0);
        });
    }

    public void quit() {
        // Quits without running pending messages, so requests still queued are dropped.
        getLooper().quit();
    }

    private WeatherService.WeatherCallback weatherCallback() {
        WeatherService.LocationCallback current = callback;
        // Only a callback that is also a WeatherCallback receives forecast and tab reports; a
        // plain LocationCallback gets only onLocationUpdated.
        return (current instanceof WeatherService.WeatherCallback) ? (WeatherService.WeatherCallback) current : null;
    }

    private void refresh(boolean save, ItemWeatherLocation location, int tabIndex) {
        List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
        if (save) {
            if (tabIndex < locations.size()) {
                locations.set(tabIndex, location);
            } else {
                // An index at or past the end appends, and the index reported is the real one:
                // with two saved locations, a tabIndex of 5 stores the location at 2 and reports
                // 2.
                tabIndex = locations.size();
                locations.add(location);
            }
            saveLocations();
            WeatherService.LocationCallback current = callback;
            // Reported before the network call, so the tabs update without waiting for the
            // forecast.
            if (current != null) current.onLocationUpdated(location);
        }
        HashMap<String, String> data = fetchForecast(location);
        // With no forecast, nothing is reported and the widget keeps its old data.
        if (data == null) return;
        if (tabIndex == 0) {
            ItemWeatherWidget widget = WeatherUtils.getWidgetData();
            widget.setName(data.get("name"));
            widget.setDate(data.get("date"));
            widget.setTime(data.get("time"));
            widget.setTemp(data.get("temp"));
            widget.setMaxTemp(data.get("max"));
            widget.setMinTemp(data.get("min"));
            widget.setWind(data.get("wind"));
            widget.setWeatherStatus(data.get("conditions"));
            widget.setWeatherIcon(data.get("icon"));
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, WeatherAppWidgetProvider.class));
            // Every instance of the widget gets the same freshly built views.
            manager.updateAppWidget(ids, WeatherAppWidgetProvider.buildWidgetViews(context));
        }
        WeatherService.WeatherCallback weatherCallback = weatherCallback();
        if (weatherCallback != null) weatherCallback.onForecastInfo(data, tabIndex);
    }

    /**
     * The texts a screen shows of the location's forecast for today, or null when there is none.
     */
    private HashMap<String, String> fetchForecast(ItemWeatherLocation location) {
        String url = context.getString(R.string.api_forecast10day, context.getString(R.string.api_key),
                PredictReceiver.getLanguage(context), "" + location.getLatitude(), "" + location.getLongtitude());
        try {
            // An empty body from a failed request also fails here as a JSONException, so every
            // failure ends in the catch; only the first forecast day is used.
            JSONObject day = new JSONObject(HttpUtils.fetchJson(url)).getJSONObject("forecast")
                    .getJSONObject("simpleforecast").getJSONArray("forecastday").getJSONObject(0);
            boolean celsius = WeatherUtils.DisplaySettings.useCelsius;
            String unit = celsius ? "celsius" : "fahrenheit";
            String max = day.getJSONObject("high").getString(unit);
            // A high that does not parse, such as an empty text, becomes --; the low is used as
            // sent.
            if (WeatherUtils.parseTemperature(max) == -999) max = "--";
            String min = day.getJSONObject("low").getString(unit);
            // The date and time are those now in the location's own zone, not the device's.
            String[] dateAndTime = DateUtils.splitTimeZone(day.getJSONObject("date").getString("tz_long"));
            JSONObject wind = day.getJSONObject("avewind");

            HashMap<String, String> data = new HashMap<>();
            data.put("name", location.getName());
            data.put("date", dateAndTime[0]);
            data.put("time", WeatherUtils.DisplaySettings.use24Hour ? dateAndTime[1] : WeatherUtils.formatTime(dateAndTime[1]));
            data.put("temp", max);
            data.put("max", max + "°");
            data.put("min", min + "°");
            // With a low of 3 and a high of 11 this reads 3° - 11°, while temp keeps the bare high
            // for the widget.
            data.put("temperature", min + "° - " + max + "°");
            // For example 20 km/h NW, or 12 mph NW in Fahrenheit mode.
            data.put("wind", (celsius ? wind.getString("kph") + " km/h " : wind.getString("mph") + " mph ") + wind.getString("dir"));
            data.put("conditions", day.getString("conditions"));
            data.put("icon", day.getString("icon_url"));
            return data;
        } catch (JSONException e) {
            Log.e(TAG, "No forecast for " + location.getName(), e);
            return null;
        }
    }

    private void loadLocations() {
        List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
        locations.clear();
        String saved = AppPreferences.getInstance().getString(AppPreferences.KEY_WEATHER_LOCATION, "");
        // An empty saved string splits into one empty entry, which has no underscores and is
        // skipped.
        for (String entry : saved.split(AppPreferences.SEPARATOR)) {
            // name_latitude_longitude: the name may hold "_" itself, so the coordinates are split
            // off from the end.
            int longitude = entry.lastIndexOf(AppPreferences.UNDERSCORE);
            int latitude = entry.lastIndexOf(AppPreferences.UNDERSCORE, longitude - 1);
            // For New_York_40.71_-74.0, the last two underscores give the name New_York. An entry
            // with fewer than two underscores, or one whose name would be empty (latitude 0), is
            // skipped.
            if (latitude > 0) {
                locations.add(new ItemWeatherLocation(entry.substring(0, latitude),
                        Double.parseDouble(entry.substring(latitude + 1, longitude)),
                        Double.parseDouble(entry.substring(longitude + 1))));
            }
        }
    }

    private void saveLocations() {
        StringBuilder saved = new StringBuilder();
        for (ItemWeatherLocation location : WeatherUtils.getLocations()) {
            // The separator goes only between entries, which matches the split in loadLocations.
            if (saved.length() > 0) saved.append(AppPreferences.SEPARATOR);
            saved.append(location.getName()).append(AppPreferences.UNDERSCORE).append(location.getLatitude())
                    .append(AppPreferences.UNDERSCORE).append(location.getLongtitude());
        }
        AppPreferences.getInstance().putString(AppPreferences.KEY_WEATHER_LOCATION, saved.toString());
    }
}
