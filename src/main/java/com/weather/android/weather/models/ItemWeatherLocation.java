/*
 * A value with no setters, so the name and coordinates stay as constructed; WeatherWorker saves
 * them to preferences as name, latitude and longtitude joined by AppPreferences.UNDERSCORE.
 */
package com.weather.android.weather.models;

/**
 * A saved location: its name and coordinates.
 */
public class ItemWeatherLocation {
    private String name;
    private double latitude;
    private double longtitude;

    public ItemWeatherLocation(String name, double latitude, double longtitude) {
        this.name = name;
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }
}
