/*
 * Runs as an Android service that both started intents and bound in-process clients use to drive a
 * WeatherWorker on a background HandlerThread. onCreate initializes preferences, builds the worker
 * on that thread's looper and registers a screen on/off receiver. onStartCommand then routes each
 * intent by its action to the worker or to the lock-screen activity. Bound clients reach the
 * public methods through LocalBinder, and those methods forward to the same worker. onDestroy
 * unregisters the receiver and quits the worker.
 */
package com.weather.android.weather.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;

import com.weather.android.weather.activity.AppPreferences;
import com.weather.android.weather.activity.WeatherWorker;
import com.weather.android.weather.activity.WLockScreenActivity;
import com.weather.android.weather.models.ItemWeatherLocation;
import com.weather.android.weather.receivers.ScreenReceiver;

import java.util.HashMap;
import java.util.List;

public class WeatherService extends Service {
    /**
     * These action strings are matched against the intent's action in the onStartCommand switch.
     */
    public static final String MAIN_APP_ACTION = "com.service.weather.ACTION_WEATHER_MAIN_APP";
    public static final String NOTIFICATION_ACTION = "com.service.weather.ACTION_WEATHER_NOTIFICATION";
    public static final String LOCK_SCREEN_ACTION = "com.service.weather.ACTION_WEATHER_LOCK_SCREEN";
    public static final String WIDGET_ACTION = "com.service.weather.ACTION_WEATHER_WIDGET";

    public static final String REQUEST_LOC_UPDATE_ACTION = "com.location.ACTION_REQUEST_LOC_UPDATE";
    public static final String REQUEST_LOC_REMOVE_ACTION = "com.location.ACTION_REQUEST_LOC_REMOVE";

    /**
     * Created with the service instance, and onBind hands this same binder to every client.
     */
    private final IBinder binder = new LocalBinder(this);
    private WeatherWorker weatherWorker;
    /**
     * Stays null until setLocationCallback runs, so the worker built in onCreate receives null as
     * its initial callback.
     */
    private LocationCallback locationCallback = null;
    private ScreenReceiver screenReceiver;


    /**
     * An in-process client casts the IBinder from onBind to this type and calls getService to call
     * the service's methods directly.
     */
    public class LocalBinder extends Binder {
        final WeatherService service;

        public LocalBinder(WeatherService service) {
            this.service = service;
        }

        public WeatherService getService() {
            return service;
        }
    }

    public interface LocationCallback {
        void onLocationUpdated(ItemWeatherLocation location);
    }

    /**
     * Each of these methods forwards to weatherWorker, which is assigned only in onCreate, so they
     * need the service to be created first.
     */
    public void selectTab(int index) {
        weatherWorker.selectTab(index);
    }

    public void refreshWeather() {
        weatherWorker.refreshWeather();
    }

    public void loadLocation(ItemWeatherLocation location, int tabIndex) {
        weatherWorker.loadLocation(location, tabIndex);
    }

    public void refreshLocation(ItemWeatherLocation location, int tabIndex) {
        // Forwards with false as the worker's first argument, unlike loadLocation, which goes
        // through a separate worker method.
        weatherWorker.refreshLocation(false, location, tabIndex);
    }

    /**
     * A bound client hands its callback here; the worker reports to it from then on.
     */
    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
        weatherWorker.setCallback(locationCallback);
    }

    /**
     * Extends LocationCallback, so one listener receives both location updates and the per-tab
     * data maps, each keyed by tabIndex.
     */
    public interface WeatherCallback extends LocationCallback {
        void onTabSelected(int index);

        void onWeatherInfo(HashMap<String, String> data, int tabIndex);

        void onWeatherInfoList(List<HashMap<String, String>> list, int tabIndex);

        void onLocationInfo(HashMap<String, String> data, int tabIndex);

        void onLocationInfoList(List<HashMap<String, String>> list, int tabIndex);

        void onForecastInfo(HashMap<String, String> data, int tabIndex);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppPreferences.init(this, true);

        // The worker is given this thread's looper.
        HandlerThread handlerThread = new HandlerThread("WeatherServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
        // Must start before getLooper, which returns null for an unstarted thread and otherwise
        // waits until the looper exists.
        handlerThread.start();

        weatherWorker = new WeatherWorker(handlerThread.getLooper(), this, locationCallback);

        // Paired with unregisterScreenReceiver in onDestroy, so the receiver lives exactly as long
        // as the service.
        registerScreenReceiver();
    }

    private void registerScreenReceiver() {
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system calls with a null intent when it restarts a sticky service, so that case
        // falls through to the return.
        if ((intent != null) && (intent.getAction() != null)) {

            // An unrecognized action matches no case below, so that intent is ignored.
            switch (intent.getAction()) {
                case MAIN_APP_ACTION:
                    weatherWorker.handleMainAppIntent(intent);
                    break;
                case LOCK_SCREEN_ACTION:
                    handleLockScreenAction(intent);
                    break;
                case NOTIFICATION_ACTION:
                    break;
                case REQUEST_LOC_UPDATE_ACTION:
                    weatherWorker.refreshWeather();
                    break;
                case REQUEST_LOC_REMOVE_ACTION:
                    break;
                case WIDGET_ACTION:
                    handleWidgetAction(intent);
                    break;
            }
        }

        // Asks the system to recreate the service after it is killed, which produces the
        // null-intent call handled above.
        return START_STICKY;
    }

    private void handleWidgetAction(Intent intent) {
        //refresh and update the widget
        weatherWorker.refreshWidgets();
    }

    private void handleLockScreenAction(Intent intent) {
        // A missing extra yields -1. Only 0 refreshes in place; for example, -1 or 2 opens the
        // lock-screen activity instead.
        int position = intent.getIntExtra("tab_index", -1);

        if (position == 0) {
            weatherWorker.refreshWeather();
            selectTab(position);
        } else {
            Intent lockScreenIntent = new Intent(this, WLockScreenActivity.class);
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP brings
            // an existing instance in the task to the front.
            lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(lockScreenIntent);
        }
    }

    @Override
    public void onDestroy() {
        unregisterScreenReceiver();

        // The receiver is removed before the worker's looper thread is stopped, and
        // super.onDestroy runs last.
        if (weatherWorker != null) weatherWorker.quit();

        super.onDestroy();
    }
}
