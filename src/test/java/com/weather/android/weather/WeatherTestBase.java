package com.weather.android.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.weather.android.weather.activity.AppPreferences;
import com.weather.android.weather.activity.WeatherUtils;
import com.weather.android.weather.service.WeatherService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ForecastServer;

/**
 * What Android does around the app under Robolectric: a fresh process's static state, the forecast
 * stand-in reached through the JVM's proxy settings, and started or bound services delivered to
 * the running WeatherService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WeatherTestBase {
    private static int serverPort;
    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<WeatherService>> services = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        synchronized (WeatherTestBase.class) {
            if (serverPort == 0) serverPort = ForecastServer.start(0).getAddress().getPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + serverPort);
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppPreferences.instanceCreated = false;
        WeatherUtils.getLocations().clear();
        WeatherUtils.DisplaySettings.useCelsius = true;
        WeatherUtils.DisplaySettings.use24Hour = true;
    }

    @After
    public void stopServices() {
        for (ServiceController<WeatherService> service : services) service.destroy();
    }

    /** Creates WeatherService as Android does for the first start or bind. */
    protected WeatherService createService() {
        ServiceController<WeatherService> controller = Robolectric.buildService(WeatherService.class).create();
        services.add(controller);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeatherService.class), controller.get().onBind(null));
        return controller.get();
    }

    /** Runs the main looper and hands each startService intent sent so far to the service. */
    protected void deliverStarts(WeatherService service) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(start, 0, 1);
        }
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Today's forecast that the stand-in gives for these coordinates. */
    protected static JSONObject stubToday(double latitude, double longitude) throws Exception {
        return new JSONObject(ForecastServer.answer("/api/k/forecast10day/lang:EN/q/" + latitude + "," + longitude + ".json"))
                .getJSONObject("forecast").getJSONObject("simpleforecast").getJSONArray("forecastday").getJSONObject(0);
    }
}
