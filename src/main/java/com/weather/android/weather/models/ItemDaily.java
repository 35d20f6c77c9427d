/*
 * Holds one day's forecast row: the day label goes into the inherited gtime field, and the
 * two-argument temperature range is kept both as separate max/min strings and as a combined
 * display string in gtemp.
 */
package com.weather.android.weather.models;

public class ItemDaily extends ItemWeatherly {
    private String temp_max;
    private String temp_min;
    /**
     * Empty strings stand in for missing values here, but gtemp and the other inherited fields
     * stay null.
     */
    public ItemDaily() {
        gtime = "";
        weather_icon = "";
        temp_max = "";
        temp_min = "";
    }

    public ItemDaily(String day, String weather_icon, String temp_max, String temp_min){
        this.gtime = day;
        this.weather_icon = weather_icon;
        this.temp_max = temp_max;
        this.temp_min = temp_min;
        // For example min "12" and max "20" give "12° ~ 20°"; setTempMax and setTempMin later do
        // not rebuild this string.
        this.gtemp = temp_min+"° ~ "+temp_max+"°";
    }
    public String getDay() {
        return gtime;
    }

    public void setDay(String day) {
        this.gtime = day;
    }

    @Override
    public String getWeatherIcon() {
        return weather_icon;
    }

    @Override
    public void setWeatherIcon(String weather_icon) {
        this.weather_icon = weather_icon;
    }

    public String getTempMax() {
        return temp_max;
    }

    public void setTempMax(String temp) {
        this.temp_max = temp;
    }


    public String getTempMin() {
        return temp_min;
    }

    public void setTempMin(String temp) {
        this.temp_min = temp;
    }
}
