/*
 * Runs the two screens end to end under Robolectric. The first test covers the launcher screen's
 * validation and how it adds a location through a created WeatherService. The second covers the
 * screen-off broadcast, which opens the lock-screen activity only when its preference is on.
 * Shared state such as the location list and the widget data is set or read directly through
 * WeatherUtils.
 */
package com.weather.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weather.android.weather.activity.AppPreferences;
import com.weather.android.weather.activity.MainActivity;
import com.weather.android.weather.activity.WLockScreenActivity;
import com.weather.android.weather.activity.WeatherConstants;
import com.weather.android.weather.activity.WeatherUtils;
import com.weather.android.weather.service.WeatherService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends WeatherTestBase {
    @Test
    public void launcherScreenAddsALocationAndShowsItsForecast() throws Exception {
        WeatherService service = createService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        deliverStarts(service);

        // An empty name is rejected with the invalid-location toast.
        type(activity, "", "52.52", "13.405");
        assertEquals(app.getString(R.string.invalid_location), ShadowToast.getTextOfLatestToast());
        // A latitude that does not parse is rejected too, so nothing is saved.
        type(activity, "Berlin", "north", "13.405");
        assertTrue(WeatherUtils.getLocations().isEmpty());

        type(activity, "Berlin", "52.52", "13.405");
        // The name appears only after the worker's forecast has come back on the UI thread.
        waitUntil(() -> text(screen, R.id.tv_name_location).equals("Berlin"));
        JSONObject day = stubToday(52.52, 13.405);
        assertEquals(day.getJSONObject("low").getString("celsius") + "° - " + day.getJSONObject("high")
                .getString("celsius") + "°", text(screen, R.id.tv_temperature));
        assertEquals(day.getString("conditions"), text(screen, R.id.tv_weather_status));
        // One saved location gives exactly one tab.
        assertEquals(1, ((RadioGroup) activity.findViewById(R.id.rg_tabs)).getChildCount());
    }

    @Test
    public void screenOffOpensTheLockScreenOnlyWithTheOption() {
        WeatherService service = createService();
        // Set directly because the lock screen builds its views from the shared widget data.
        WeatherUtils.getWidgetData().setName("Berlin");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        deliverStarts(service);
        // The option is off by default, so screen-off starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        AppPreferences.getInstance().putBoolean(WeatherConstants.LOCK_SCREEN_OPTION_EXTRA, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        deliverStarts(service);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WLockScreenActivity.class.getName(), started.getComponent().getClassName());
        Activity lockScreen = Robolectric.buildActivity(WLockScreenActivity.class, started).setup().get();
        assertEquals("Berlin", text(lockScreen.getWindow().getDecorView(), R.id.tv_name_location));
        // The window must carry FLAG_SHOW_WHEN_LOCKED to appear over the keyguard.
        assertTrue((lockScreen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }
}
