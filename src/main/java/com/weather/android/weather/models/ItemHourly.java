/*
 * Holds one hour's forecast row, reusing the inherited gtime for the hour label and gtemp for the
 * temperature, so getHourly matches getGtime and getTemp matches getGtemp.
 */
package com.weather.android.weather.models;

public class ItemHourly extends ItemWeatherly {
    /**
     * Only these three fields get empty strings; the other inherited fields stay null.
     */
    public ItemHourly() {
        gtime = "";
        weather_icon = "";
        gtemp = "";
    }

    /**
     * hour is stored as gtime, which getHourly and setHourly read and write. temp goes into gtemp
     * unchanged.
     */
    public ItemHourly(String hour, String weather_icon, String temp){
        this.gtime = hour;
        this.weather_icon = weather_icon;
        this.gtemp = temp;

    }
    public String getHourly() {
        return gtime;
    }

    public void setHourly(String hour) {
        this.gtime = hour;
    }

    @Override
    public String getWeatherIcon() {
        return weather_icon;
    }

    @Override
    public void setWeatherIcon(String weather_icon) {
        this.weather_icon = weather_icon;
    }

    public String getTemp() {
        return gtemp;
    }

    public void setTemp(String temp) {
        this.gtemp = temp;
    }
}
