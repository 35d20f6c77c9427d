/*
 * Carries what one weather notification shows: location name, temperature text, time, status text
 * and an icon given as either a bitmap or a URL. PredictReceiver creates an empty instance, fills
 * it through the setters while parsing a forecast, then reads it to build the notification layout.
 */
package com.weather.android.weather.models;

import android.graphics.Bitmap;

public class ItemNotifier {
    /**
     * String fields start as empty strings, so isEmpty checks on a fresh instance do not throw
     * unless a constructor or setter has passed null.
     */
    private String nameLocation = "";
    private String temperature = "";
    private String time = "";
    /**
     * Unlike the string fields, this starts null and stays null unless the bitmap constructor or
     * setWeatherIcon sets it.
     */
    private Bitmap weatherIcon;
    private String weatherStatus = "";
    private String weatherUrl = "";

    public ItemNotifier() {

    }

    /**
     * Sets the icon as a bitmap and leaves weatherUrl empty.
     */
    public ItemNotifier(String nameLocation, String temperature, String time, Bitmap weatherIcon, String weatherStatus) {
        this.nameLocation = nameLocation;
        this.temperature = temperature;
        this.time = time;
        this.weatherIcon = weatherIcon;
        this.weatherStatus = weatherStatus;
    }
    /**
     * Sets the icon as a URL and leaves the bitmap null; only the URL form is read by
     * PredictReceiver.
     */
    public ItemNotifier(String nameLocation, String temperature, String time, String weatherUrl, String weatherStatus) {
        this.nameLocation = nameLocation;
        this.temperature = temperature;
        this.time = time;
        this.weatherUrl = weatherUrl;
        this.weatherStatus = weatherStatus;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeatherIcon(Bitmap weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public void setWeatherStatus(String weatherStatus) {
        this.weatherStatus = weatherStatus;
    }

    public void setNameLocation(String nameLocation) {
        this.nameLocation = nameLocation;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNameLocation() {
        return nameLocation;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTime() {
        return time;
    }

    public Bitmap getWeatherIcon() {
        return weatherIcon;
    }

    public String getWeatherStatus() {
        return weatherStatus;
    }

    public String getWeatherUrl() {
        return weatherUrl;
    }

    public void setWeatherUrl(String weatherUrl) {
        this.weatherUrl = weatherUrl;
    }
}
