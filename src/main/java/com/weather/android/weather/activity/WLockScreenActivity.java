/*
 * Flags the window to appear over the keyguard, then uses the widget's RemoteViews as the whole
 * content, inflating them through apply with no parent.
 */
package com.weather.android.weather.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.weather.android.weather.receivers.WeatherAppWidgetProvider;

/**
 * Shown over the lock screen: the current weather of the first saved location, as the widget
 * shows it.
 */
public class WLockScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(WeatherAppWidgetProvider.buildWidgetViews(this).apply(this, null));
    }
}
