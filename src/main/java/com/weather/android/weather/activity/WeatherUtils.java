/*
 * Holds the process-wide state that the service, the screens and the receivers share: the location
 * list, one widget data object and the display options. It also has small helpers for connectivity
 * and for turning API texts into numbers and clock times.
 */
package com.weather.android.weather.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weather.android.weather.models.ItemWeatherLocation;
import com.weather.android.weather.models.ItemWeatherWidget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeatherUtils {
    /**
     * The saved locations, in tab order. WeatherWorker loads them from AppPreferences; the
     * service's thread, the screens and PredictReceiver all read this one list.
     */
    private static final List<ItemWeatherLocation> locations = new CopyOnWriteArrayList<>();
    /**
     * The one object the widget and lock-screen views are built from; WeatherWorker fills it from
     * the first tab's forecast.
     */
    private static final ItemWeatherWidget widgetData = new ItemWeatherWidget();

    /**
     * The display options, read from AppPreferences by load().
     */
    public static class DisplaySettings {
        /**
         * Read by WeatherWorker when it builds forecast texts; tests also set them directly.
         */
        public static boolean useCelsius = true;
        public static boolean use24Hour = true;

        public static void load() {
            AppPreferences preferences = AppPreferences.getInstance();
            useCelsius = preferences.getBoolean(WeatherConstants.TEMPERATURE_OPTION_EXTRA, true);
            use24Hour = preferences.getBoolean(WeatherConstants.TIME_FORMAT_OPTION_EXTRA, true);
        }
    }

    /**
     * Returns false both when there is no active network and when the active one is not connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static List<ItemWeatherLocation> getLocations() {
        return locations;
    }

    public static ItemWeatherWidget getWidgetData() {
        return widgetData;
    }

    /**
     * The temperature as a number, or -999 where the text is none (the API sends "" or "--").
     */
    public static int parseTemperature(String temperature) {
        try {
            return Integer.parseInt(temperature.trim());
        } catch (NumberFormatException e) {
            return -999;
        }
    }

    /**
     * "HH:mm" to the 12-hour clock: "21:05" gives "9:05 PM".
     */
    public static String formatTime(String time) {
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        // (hour + 11) % 12 + 1 maps 0 to 12, 12 to 12 and 21 to 9; an hour that is not a number
        // throws NumberFormatException.
        return ((hour + 11) % 12 + 1) + ":" + parts[1] + (hour < 12 ? " AM" : " PM");
    }
}
