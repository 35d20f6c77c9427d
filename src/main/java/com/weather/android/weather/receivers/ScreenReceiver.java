/*
 * Reacts to screen-off broadcasts by starting WeatherService with LOCK_SCREEN_ACTION, but only
 * when the lock-screen preference is on. Screen-on broadcasts and any other action do nothing.
 */
package com.weather.android.weather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.android.weather.activity.AppPreferences;
import com.weather.android.weather.activity.WeatherConstants;
import com.weather.android.weather.service.WeatherService;

public class ScreenReceiver extends BroadcastReceiver {
	private static final String TAG = "ScreenReceiver";
    private WeatherService weatherService = null;

    public ScreenReceiver() {
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// With the default false, the service is never started until that preference has been
			// stored as true.
			if(AppPreferences.getInstance().getBoolean(WeatherConstants.LOCK_SCREEN_OPTION_EXTRA, false)){
				Intent i = new Intent(context, WeatherService.class);
				i.setAction(WeatherService.LOCK_SCREEN_ACTION);
				context.startService(i);
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
		}
	}
}
