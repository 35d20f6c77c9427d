/*
 * Checks the notification that a connectivity-change broadcast produces for the first saved
 * location, in both unit and clock modes, and the cases where no notification should appear; it
 * also checks the number and time helpers. Each broadcast completes synchronously: the async task
 * executor is replaced by direct execution before each test and restored after it. The main looper
 * is then idled, so the receiver's work has finished before the notification is read.
 */
package com.weather.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.weather.android.weather.activity.DateUtils;
import com.weather.android.weather.activity.WeatherConstants;
import com.weather.android.weather.activity.WeatherUtils;
import com.weather.android.weather.models.ItemWeatherLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ForecastNotificationTest extends WeatherTestBase {
    private NotificationManager notificationManager;

    @Before
    public void runTasksInPlace() {
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver's task runs in place, so each broadcast ends before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreTasks() {
        // Passing null puts back the default executor, so later tests are unaffected.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private View broadcast(ItemWeatherLocation location) {
        // Cancelling first and resetting the shared location list keep one call's notification or
        // locations from leaking into the next.
        notificationManager.cancelAll();
        WeatherUtils.getLocations().clear();
        if (location != null) WeatherUtils.getLocations().add(location);
        app.sendBroadcast(new Intent(WeatherConstants.CONNECTIVITY_CHANGE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification posted under 414 is read back, and its RemoteViews are inflated so its
        // texts can be checked like a normal view.
        Notification notification = shadowOf(notificationManager).getNotification(414);
        return notification == null ? null : notification.contentView.apply(app, null);
    }

    private static String now(String pattern, String zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date());
    }

    @Test
    public void notifiesTheFirstLocationsForecast() throws Exception {
        // One northern and one southern place, each in its own time zone; each pass replaces the
        // previous location.
        double[][] places = {{52.52, 13.405}, {-33.87, 151.21}};
        for (double[] place : places) {
            JSONObject day = stubToday(place[0], place[1]);
            String zone = day.getJSONObject("date").getString("tz_long");
            // The time is read before the broadcast and again at the check, so a minute that turns
            // over in between still passes.
            String before = now("HH:mm", zone);
            View view = broadcast(new ItemWeatherLocation("Place", place[0], place[1]));
            assertEquals(day.getJSONObject("low").getString("celsius") + "° - "
                    + day.getJSONObject("high").getString("celsius") + "°", text(view, R.id.tv_name_location));
            assertEquals(day.getString("conditions"), text(view, R.id.tv_weather_status));
            assertTrue(text(view, R.id.tv_time).equals(before) || text(view, R.id.tv_time).equals(now("HH:mm", zone)));
            // The expected drawable is ic_ plus the stub's icon name, and it must exist, or the
            // equality below would compare two zeros.
            int icon = app.getResources().getIdentifier("ic_" + day.getString("icon"), "drawable", app.getPackageName());
            assertTrue(icon != 0);
            assertEquals(icon, shadowOf(((ImageView) view.findViewById(R.id.iv_weather_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void fahrenheitAndTwelveHourClock() throws Exception {
        // Set directly rather than through preferences; the broadcast then builds Fahrenheit and
        // 12-hour texts.
        WeatherUtils.DisplaySettings.useCelsius = false;
        WeatherUtils.DisplaySettings.use24Hour = false;
        JSONObject day = stubToday(40.71, -74.0);
        View view = broadcast(new ItemWeatherLocation("New York", 40.71, -74.0));
        assertEquals(day.getJSONObject("low").getString("fahrenheit") + "° - "
                + day.getJSONObject("high").getString("fahrenheit") + "°", text(view, R.id.tv_name_location));
        // Only the shape is checked, such as 9:05 PM, since the exact minute depends on the clock.
        assertTrue(text(view, R.id.tv_time).matches("\\d{1,2}:\\d\\d [AP]M"));
    }

    @Test
    public void noNotificationWithoutLocationNetworkOrForecast() {
        // No saved location, a latitude of 123 that gets no forecast, and no active network each
        // leave no notification.
        assertNull(broadcast(null));
        assertNull(broadcast(new ItemWeatherLocation("Nowhere", 123, 13)));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(broadcast(new ItemWeatherLocation("Berlin", 52.52, 13.405)));
    }

    @Test
    public void temperatureAndTimeRules() {
        assertEquals(-999, WeatherUtils.parseTemperature("--"));
        assertEquals(-999, WeatherUtils.parseTemperature(""));
        assertEquals(-3, WeatherUtils.parseTemperature("-3"));
        assertEquals("9:05 PM", WeatherUtils.formatTime("21:05"));
        // (0 + 11) % 12 + 1 gives 12 with AM, and (12 + 11) % 12 + 1 gives 12 with PM.
        assertEquals("12:30 AM", WeatherUtils.formatTime("00:30"));
        assertEquals("12:00 PM", WeatherUtils.formatTime("12:00"));
        // Etc/GMT-2 is two hours ahead of UTC, so the result differs from UTC, and again either
        // minute around the call passes.
        String before = now("yyyy-MM-dd HH:mm", "Etc/GMT-2");
        String[] dateAndTime = DateUtils.splitTimeZone("Etc/GMT-2");
        String joined = dateAndTime[0] + " " + dateAndTime[1];
        assertTrue(joined.equals(before) || joined.equals(now("yyyy-MM-dd HH:mm", "Etc/GMT-2")));
    }
}
