/*
 * Builds the home-screen widget's RemoteViews from WeatherUtils.getWidgetData and pushes them to
 * every widget id on update. buildWidgetViews is static and needs only a Context, so the same
 * layout can be built outside an update. Its two tap targets open MainActivity or send
 * WIDGET_ACTION to WeatherService.
 */
package com.weather.android.weather.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.android.weather.R;
import com.weather.android.weather.activity.WeatherUtils;
import com.weather.android.weather.activity.MainActivity;
import com.weather.android.weather.models.ItemWeatherWidget;
import com.weather.android.weather.service.WeatherService;

public class WeatherAppWidgetProvider extends AppWidgetProvider {
	public static RemoteViews buildWidgetViews(Context context) {
		ItemWeatherWidget item = WeatherUtils.getWidgetData();
		String packageName = context.getPackageName();

		RemoteViews weatherlyView = new RemoteViews(packageName, R.layout.weather_appwidget);
		weatherlyView.setViewVisibility(R.id.tv_name_location, View.VISIBLE);
		weatherlyView.setTextViewText(R.id.tv_name_location, item.getName());
		weatherlyView.setTextViewText(R.id.tv_date, item.getDate());
		weatherlyView.setTextViewText(R.id.tv_time, item.getTime());
		weatherlyView.setTextViewText(R.id.tv_temp, item.getTemp());
		// The unit label follows the global useCelsius setting, not anything stored in the widget
		// data.
		weatherlyView.setTextViewText(R.id.tv_unit_temp, (WeatherUtils.DisplaySettings.useCelsius) ? "°C" : "°F");
		weatherlyView.setTextViewText(R.id.tv_max_temp, item.getMaxTemp());
		weatherlyView.setTextViewText(R.id.tv_min_temp, item.getMinTemp());
		weatherlyView.setTextViewText(R.id.tv_wind, item.getWind());
		weatherlyView.setTextViewText(R.id.tv_wea_status, item.getWeatherStatus());
		// The icon name comes from the URL's file name: ".../rain.gif" gives drawable "ic_rain". A
		// null URL, or one without a dot after its last slash, throws, and the catch keeps the
		// layout's default icon.
		try {
			if (!item.getWeatherIcon().isEmpty()) {
				String weatherUrl = item.getWeatherIcon();
				int resID = context.getResources().getIdentifier(
						"ic_" + weatherUrl.substring(weatherUrl.lastIndexOf("/") + 1, weatherUrl.lastIndexOf(".")), "drawable", context.getPackageName());
				weatherlyView.setImageViewResource(R.id.iv_weather_icon_weatherly, resID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Activity and service PendingIntents are separate kinds, so both can use request code 0;
		// FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and updates its extras.
		weatherlyView.setOnClickPendingIntent(R.id.iv_open_app_widget, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
		Intent i = new Intent(context, WeatherService.class);
		i.setAction(WeatherService.WIDGET_ACTION);
		weatherlyView.setOnClickPendingIntent(R.id.iv_sync_widget, PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
		return weatherlyView;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A fresh RemoteViews is built for each id, and every widget gets identical content.
		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, buildWidgetViews(context));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only delegates, so the base class still dispatches widget broadcasts to onUpdate.
		super.onReceive(context, intent);
	}
}
