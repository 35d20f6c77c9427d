/*
 * On each broadcast, when a connection is available, fetches the ten-day forecast for the first
 * saved location on a thread-pool AsyncTask, parses the first day into an ItemNotifier, and posts
 * a custom-layout notification. The ItemNotifier is shared across the task's stages: it is created
 * in onPreExecute, filled by parseForecast on the worker thread, and read in onPostExecute, which
 * AsyncTask runs in that order.
 */
package com.weather.android.weather.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.android.weather.R;
import com.weather.android.weather.activity.DateUtils;
import com.weather.android.weather.activity.HttpUtils;
import com.weather.android.weather.activity.WeatherUtils;
import com.weather.android.weather.models.ItemNotifier;
import com.weather.android.weather.models.ItemWeatherLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictReceiver extends BroadcastReceiver {
	public PredictReceiver() {
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Without a connection no task is started and no notification is posted.
		if (WeatherUtils.isConnected(context)) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				private ItemNotifier itemNotifier;

				@Override
				protected Void doInBackground(Void... params) {
					return loadForecast(params);
				}

				@Override
				protected void onPreExecute() {
					itemNotifier = new ItemNotifier();
				}

				@Override
				protected void onPostExecute(Void result) {
					notifyIfReady(result);
				}

				protected Void loadForecast(Void... params) {
					// Only the location at index 0 is used; with no saved locations nothing is
					// fetched and the notifier stays empty.
					if (WeatherUtils.getLocations().size() > 0) {
						ItemWeatherLocation item = WeatherUtils.getLocations().get(0);
						String api_key = context.getResources().getString(
								R.string.api_key);
						String lang = getLanguage(context);
						// Format arguments go in the order key, language, latitude, longitude,
						// with the coordinates turned into strings by concatenation.
						String weatherLink = context
								.getResources()
								.getString(R.string.api_forecast10day, api_key,
										lang, "" + item.getLatitude(),
										"" + item.getLongtitude());
						String jsonResponse = HttpUtils.fetchJson(weatherLink);
						parseForecast(jsonResponse);

					}
					return null;
				}

				protected void notifyIfReady(Void result) {
					// The status is set after temperature and icon URL in parseForecastDay, so a
					// parse failure before it leaves the status empty and skips the notification;
					// a failure after it still posts, with the time view hidden.
					if (WeatherUtils.getLocations().size() > 0
							&& itemNotifier != null
							&& !itemNotifier.getWeatherStatus().isEmpty())
						showNotification();
				}

				private void showNotification() {
					NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
							context);
					notifyBuilder.setSmallIcon(R.mipmap.ic_launcher);
					android.app.Notification notification = notifyBuilder
							.build();

					RemoteViews contentViews = new RemoteViews(context
							.getPackageName(), R.layout.notification);

					if (itemNotifier != null) {
						// The temperature range is written into the tv_name_location view, and
						// tv_temperature is hidden below.
						setTextOrHide(contentViews, R.id.tv_name_location, itemNotifier.getTemperature());
						setTextOrHide(contentViews, R.id.tv_weather_status, itemNotifier.getWeatherStatus());
						setTextOrHide(contentViews, R.id.tv_time, itemNotifier
								.getTime());
						contentViews.setViewVisibility(R.id.tv_temperature, View.GONE);
						if (!itemNotifier.getWeatherUrl().isEmpty()) {
							try {
								String weatherUrl = itemNotifier
										.getWeatherUrl();
								// The drawable name comes from the URL's file name without
								// extension: ".../clear.gif" gives "ic_clear". A URL without a dot
								// after its last slash makes substring throw, and the catch leaves
								// the layout's own icon in place.
								int resID = context
										.getResources()
										.getIdentifier(
												"ic_"
														+ weatherUrl.substring(
																weatherUrl
																		.lastIndexOf("/") + 1,
																weatherUrl
																		.lastIndexOf(".")),
												"drawable",
												context.getPackageName());
								contentViews.setImageViewResource(R.id.iv_weather_icon, resID);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						contentViews.setViewVisibility(R.id.iv_sync, View.GONE);
					}

					notification.contentView = contentViews;

					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// A fixed id makes each new forecast notification replace the previous one
					// instead of stacking.
					notificationManager.notify(
							414,
							notification);
				}

				private void setTextOrHide(RemoteViews contentView, int viewId, String s) {
					// Null or empty text hides the view instead of leaving a blank line.
					boolean visible = s != null && !s.isEmpty();
					if (visible) {
						contentView.setTextViewText(viewId, s);
					} else {
						contentView.setViewVisibility(viewId, View.GONE);
					}
				}

				private void parseForecast(String json) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						// A missing "forecast" key throws here and is caught, leaving the notifier
						// unfilled.
						JSONObject object = jsonObject.getJSONObject("forecast");
						parseForecastDay(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				private void parseForecastDay(JSONObject object) {
					try {
						// Only the first entry of forecastday is read.
						object = object.getJSONObject("simpleforecast")
								.getJSONArray("forecastday").getJSONObject(0);
						JSONObject time = object.getJSONObject("date");

						JSONObject highObject = object.getJSONObject("high");
						String maxCelsius = highObject.getString("celsius");
						String maxFahrenheit = highObject
								.getString("fahrenheit");

						// A -999 result from parseTemperature marks an unusable high, and both
						// high values become "--"; the low values get no such check.
						if (WeatherUtils.parseTemperature(maxCelsius) == -999) {
							maxCelsius = "--";
							maxFahrenheit = "--";
						}
						Log.e("max cel/fer", maxCelsius + ":" + maxFahrenheit
								+ "::");
						// With useCelsius true, low "12" and high "20" end up as "12° - 20°" at
						// the setTemperature call.
						String maxTemp = ((WeatherUtils.DisplaySettings.useCelsius) ? maxCelsius
								: maxFahrenheit)
								+ "°";
						JSONObject lowObject = object.getJSONObject("low");
						String lowCelsius = lowObject.getString("celsius");
						String lowFahrenheit = lowObject.getString("fahrenheit");
						String minTemp = (WeatherUtils.DisplaySettings.useCelsius) ? lowCelsius
								: lowFahrenheit;
						minTemp += "°";
						itemNotifier.setTemperature(minTemp + " - " + maxTemp);
						itemNotifier.setWeatherUrl(object.getString("icon_url"));
						itemNotifier.setWeatherStatus(object.getString("conditions"));
						String[] dateAndTime = DateUtils.splitTimeZone(time.getString("tz_long"));
						// Index 1 of the splitTimeZone result is the time part; it is used raw in
						// 24-hour mode and passed through formatTime otherwise.
						itemNotifier.setTime(WeatherUtils.DisplaySettings.use24Hour ? dateAndTime[1] : WeatherUtils.formatTime(dateAndTime[1]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Always returns "EN"; the context is not read.
	 */
	public static String getLanguage(Context context) {
		return "EN";
	}
}
