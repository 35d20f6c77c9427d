/*
 * A mutable set of display texts behind the one shared instance from WeatherUtils.getWidgetData.
 * WeatherWorker overwrites every field from the first tab's forecast, and the widget and
 * lock-screen views are built from it. The setters store whatever they receive, including null
 * when a forecast key is missing.
 */
package com.weather.android.weather.models;

/**
 * The data every home-screen widget shows. Each text is empty until a forecast fills it.
 */
public class ItemWeatherWidget {
    private String name = "";
    private String date = "";
    private String time = "";
    /**
     * The bare high, without the degree sign that maxTemp and minTemp carry.
     */
    private String temp = "";
    private String maxTemp = "";
    private String minTemp = "";
    /**
     * Speed with its unit, then the direction, for example 20 km/h NW.
     */
    private String wind = "";
    private String weatherStatus = "";
    /**
     * The icon URL as the forecast gives it, not a drawable name.
     */
    private String weatherIcon = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getWeatherStatus() {
        return weatherStatus;
    }

    public void setWeatherStatus(String weatherStatus) {
        this.weatherStatus = weatherStatus;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }
}
