/*
 * Base for the Robolectric tests. Before each test, and whenever a test calls newProcess to mimic
 * a restart, it points the JVM's HTTP proxy at ForecastServer, which is started once per JVM, and
 * resets static app state. Services built by createService are offered to bindService and
 * destroyed after the test. deliverStarts and waitUntil both idle the main looper, where
 * Robolectric runs posted work.
 */
package com.weather.android.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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

/** A fresh process, the forecast stand-in behind the JVM's proxy, and starts handed to the service. */
@RunWith(RobolectricTestRunner.class)
public abstract class WeatherTestBase {
    /**
     * Static so one server serves every test in the JVM; zero means it has not been started yet.
     */
    private static int serverPort;
    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<WeatherService>> services = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        synchronized (WeatherTestBase.class) {
            // Port 0 lets the system pick a free port, which is read back afterwards.
            if (serverPort == 0) serverPort = ForecastServer.start(0).getAddress().getPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + serverPort);
        // The private static instance is nulled by reflection, and instanceCreated is reset, so
        // the next init builds a new AppPreferences.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppPreferences.instanceCreated = false;
        WeatherUtils.getLocations().clear();
        // Back to Celsius and 24-hour, since the tests compare displayed text.
        WeatherUtils.DisplaySettings.useCelsius = true;
        WeatherUtils.DisplaySettings.use24Hour = true;
    }

    @After
    public void stopServices() {
        for (ServiceController<WeatherService> service : services) service.destroy();
    }

    protected WeatherService createService() {
        ServiceController<WeatherService> controller = Robolectric.buildService(WeatherService.class).create();
        services.add(controller);
        // Makes bindService connect to this instance's binder, so this must come before a test's
        // bind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeatherService.class), controller.get().onBind(null));
        return controller.get();
    }

    protected void deliverStarts(WeatherService service) {
        // Idling first lets posted work queue its startService calls before the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(start, 0, 1);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, String name, String latitude, String longitude) {
        ((TextView) activity.findViewById(R.id.et_name)).setText(name);
        ((TextView) activity.findViewById(R.id.et_latitude)).setText(latitude);
        ((TextView) activity.findViewById(R.id.et_longitude)).setText(longitude);
        activity.findViewById(R.id.btn_add).performClick();
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds, idling the main looper and sleeping 20 ms between checks; on
        // timeout it throws AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static JSONObject stubToday(double latitude, double longitude) throws Exception {
        // Calls ForecastServer.answer directly. Its pattern ignores the key and language, so for
        // the same coordinates and day this equals what the server sent; day 0 is returned.
        return new JSONObject(ForecastServer.answer("/api/k/forecast10day/lang:EN/q/" + latitude + "," + longitude + ".json"))
                .getJSONObject("forecast").getJSONObject("simpleforecast").getJSONArray("forecastday").getJSONObject(0);
    }
}
