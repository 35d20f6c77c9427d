/*
 * Drives the launcher screen: it binds to WeatherService, registers itself as the callback, then
 * starts the service with MAIN_APP_ACTION and the selected tab. Tabs are radio buttons rebuilt
 * from the shared location list in WeatherUtils. The service reports on its own thread, so every
 * callback moves onto the UI thread before it touches views or state. Forecast texts are cached
 * per tab index, and showForecast redraws whichever tab is selected.
 */
package com.weather.android.weather.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weather.android.weather.R;
import com.weather.android.weather.models.ItemWeatherLocation;
import com.weather.android.weather.service.WeatherService;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements WeatherService.WeatherCallback, ServiceConnection {
    private WeatherService service;
    private RadioGroup tabs;
    /**
     * Index into WeatherUtils.getLocations() of the tab on show; it stays 0 while no location
     * exists yet.
     */
    private int selectedTab = 0;
    /**
     * The forecast texts of each tab, as onForecastInfo reported them.
     */
    private final HashMap<Integer, HashMap<String, String>> forecasts = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPreferences.init(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.iv_sync).setVisibility(View.GONE);

        tabs = findViewById(R.id.rg_tabs);
        // Each tab's id is its index plus one.
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            // A checkedId of -1 comes from clearCheck in showTabs and is ignored, so rebuilding
            // the tabs selects nothing in the service.
            if (service != null && checkedId > 0) service.selectTab(checkedId - 1);
        });
        findViewById(R.id.btn_add).setOnClickListener(view -> addLocation());
        findViewById(R.id.btn_refresh).setOnClickListener(view -> {
            List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
            // The bound is checked because selectedTab can point past the list, for example right
            // after addLocation and before the worker has stored the new location.
            if (service != null && selectedTab < locations.size()) {
                service.refreshLocation(locations.get(selectedTab), selectedTab);
            }
        });
        // Each checkbox mirrors one stored boolean; these defaults must match the ones in
        // DisplaySettings.load, which uses true for both display options, or the box would
        // disagree with what the worker uses.
        bindOption(R.id.cb_lock_screen, WeatherConstants.LOCK_SCREEN_OPTION_EXTRA, false);
        bindOption(R.id.cb_celsius, WeatherConstants.TEMPERATURE_OPTION_EXTRA, true);
        bindOption(R.id.cb_24_hour, WeatherConstants.TIME_FORMAT_OPTION_EXTRA, true);

        bindService(new Intent(this, WeatherService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Cleared before unbinding so the worker stops reporting to an activity that is going
        // away.
        if (service != null) service.setLocationCallback(null);
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((WeatherService.LocalBinder) binder).getService();
        service.setLocationCallback(this);
        showTabs();
        // Started once the callback is in place, so that what MAIN_APP_ACTION reports reaches it.
        startService(new Intent(this, WeatherService.class).setAction(WeatherService.MAIN_APP_ACTION)
                .putExtra(WeatherConstants.TAB_INDEX_EXTRA, selectedTab));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    private void bindOption(int viewId, final String key, boolean defaultValue) {
        CheckBox option = findViewById(viewId);
        option.setChecked(AppPreferences.getInstance().getBoolean(key, defaultValue));
        option.setOnCheckedChangeListener((view, checked) -> {
            AppPreferences.getInstance().putBoolean(key, checked);
            // Reloaded right after the write so the next forecast the worker builds uses the new
            // unit or clock; texts already on screen keep their old format.
            WeatherUtils.DisplaySettings.load();
        });
    }

    private String fieldText(int viewId) {
        return ((EditText) findViewById(viewId)).getText().toString().trim();
    }

    private void addLocation() {
        String name = fieldText(R.id.et_name);
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(fieldText(R.id.et_latitude));
            longitude = Double.parseDouble(fieldText(R.id.et_longitude));
        } catch (NumberFormatException e) {
            // Both are set to NaN so that one check below covers any unparsable field; typing NaN
            // itself also parses to NaN and is rejected the same way.
            latitude = longitude = Double.NaN;
        }
        if (name.isEmpty() || Double.isNaN(latitude) || Double.isNaN(longitude)) {
            Toast.makeText(this, R.string.invalid_location, Toast.LENGTH_SHORT).show();
        } else if (service != null) {
            // The new location will be appended at the current count, so with two saved locations
            // it becomes tab 2. Its tab is checked when the list is rebuilt, and its texts appear
            // once its forecast arrives.
            selectedTab = WeatherUtils.getLocations().size();
            service.loadLocation(new ItemWeatherLocation(name, latitude, longitude), selectedTab);
        }
    }

    private void showTabs() {
        // clearCheck reports -1 to the listener, which ignores it.
        tabs.clearCheck();
        tabs.removeAllViews();
        List<ItemWeatherLocation> locations = WeatherUtils.getLocations();
        for (int i = 0; i < locations.size(); i++) {
            RadioButton tab = new RadioButton(this);
            // Ids start at 1 so that no tab uses -1, the id RadioGroup reports for no selection.
            tab.setId(i + 1);
            tab.setText(locations.get(i).getName());
            tabs.addView(tab);
        }
        showForecast();
    }

    private void showForecast() {
        // Checking an id that is already checked fires no listener, so the selectTab round trip
        // through the service ends after one pass.
        tabs.check(selectedTab + 1);
        HashMap<String, String> data = forecasts.get(selectedTab);
        // A tab with no forecast yet shows empty texts, since setText(null) clears a TextView.
        if (data == null) data = new HashMap<>();
        ((TextView) findViewById(R.id.tv_name_location)).setText(data.get("name"));
        ((TextView) findViewById(R.id.tv_temperature)).setText(data.get("temperature"));
        ((TextView) findViewById(R.id.tv_weather_status)).setText(data.get("conditions"));
        ((TextView) findViewById(R.id.tv_time)).setText(data.get("time"));
        // For an icon of a/b/clear.gif the drawable looked up is ic_clear; a null icon or an
        // unknown name gives 0, and then no image is shown.
        String icon = data.get("icon");
        // The drawable is named as the notification's and the widget's: "ic_" and the icon's file name.
        ((ImageView) findViewById(R.id.iv_weather_icon)).setImageResource(icon == null ? 0 : getResources().getIdentifier(
                "ic_" + icon.substring(icon.lastIndexOf("/") + 1, icon.lastIndexOf(".")), "drawable", getPackageName()));
    }

    @Override
    public void onLocationUpdated(ItemWeatherLocation location) {
        // A saved location changes the tab list, so the buttons are rebuilt from WeatherUtils, and
        // that also re-shows the selected tab.
        runOnUiThread(this::showTabs);
    }

    @Override
    public void onTabSelected(final int index) {
        runOnUiThread(() -> {
            selectedTab = index;
            showForecast();
        });
    }

    @Override
    public void onForecastInfo(final HashMap<String, String> data, final int tabIndex) {
        runOnUiThread(() -> {
            // Stored by index even for tabs that are not on show, so switching to one later shows
            // its texts without a new fetch.
            forecasts.put(tabIndex, data);
            showForecast();
        });
    }

    @Override
    public void onWeatherInfo(HashMap<String, String> data, int tabIndex) {
    }

    @Override
    public void onWeatherInfoList(List<HashMap<String, String>> list, int tabIndex) {
    }

    @Override
    public void onLocationInfo(HashMap<String, String> data, int tabIndex) {
    }

    @Override
    public void onLocationInfoList(List<HashMap<String, String>> list, int tabIndex) {
    }
}
