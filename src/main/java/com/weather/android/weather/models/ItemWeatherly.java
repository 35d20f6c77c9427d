/*
 * Base type for the hourly and daily forecast rows, holding every weather reading as a plain
 * string. The fields are protected so ItemDaily and ItemHourly assign them directly in their
 * constructors, and both subclasses reuse gtime and gtemp under their own accessor names.
 */
package com.weather.android.weather.models;

public class ItemWeatherly {
    /**
     * Time label shared by subclasses: ItemDaily stores the day here, ItemHourly the hour.
     */
    protected String gtime;
    protected String weather_icon;
    protected String cloud_cover;
    protected String humidity;
    protected String dew_point;
    protected String precipitation;
    protected String pressure;
    protected String wind_chill;
    protected String wind_direct;
    protected String wind_speed;
    /**
     * Display temperature: ItemHourly stores the raw value, ItemDaily a built "min° ~ max°" range.
     */
    protected String gtemp;

    public String getGtemp() {
        return gtemp;
    }

    public void setGtemp(String gtemp) {
        this.gtemp = gtemp;
    }

    public String getGtime() {
        return gtime;
    }

    public void setGtime(String gtime) {
        this.gtime = gtime;
    }

    /**
     * Both subclasses override this and the setter with the same field access, so behaviour is
     * unchanged either way.
     */
    public String getWeatherIcon() {
        return weather_icon;
    }

    public void setWeatherIcon(String weather_icon) {
        this.weather_icon = weather_icon;
    }

    public String getCloudCover() {
        return cloud_cover;
    }

    public void setCloudCover(String cloud_cover) {
        this.cloud_cover = cloud_cover;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getDewPoint() {
        return dew_point;
    }

    public void setDewPoint(String dew_point) {
        this.dew_point = dew_point;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(String precipitation) {
        this.precipitation = precipitation;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getWindChill() {
        return wind_chill;
    }

    public void setWindChill(String wind_chill) {
        this.wind_chill = wind_chill;
    }

    public String getWindDirect() {
        return wind_direct;
    }

    public void setWindDirect(String wind_direct) {
        this.wind_direct = wind_direct;
    }

    public String getWindSpeed() {
        return wind_speed;
    }

    public void setWindSpeed(String wind_speed) {
        this.wind_speed = wind_speed;
    }
}
