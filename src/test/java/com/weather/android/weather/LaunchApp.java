/*
 * Starts MainActivity through Robolectric with the launch intent and types each location into the
 * screen's fields. It waits for each name to appear, then writes the visible view tree to standard
 * output.
 */
package com.weather.android.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.android.weather.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: MainActivity from the launcher intent, with the forecast stand-in, adding
 * the locations in -Dlocations ("name,latitude,longitude;..."), then printing what the screen shows.
 */
public class LaunchApp extends WeatherTestBase {
    @Test
    public void launch() throws Exception {
        createService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // Without -Dlocations, Berlin and Sydney are added; each entry is split on commas into
        // name, latitude and longitude.
        for (String location : System.getProperty("locations", "Berlin,52.52,13.405;Sydney,-33.87,151.21").split(";")) {
            String[] fields = location.split(",");
            type(activity, fields[0], fields[1], fields[2]);
            // Waiting for the name keeps the entries in order: the next one is typed only after
            // the previous forecast is shown.
            waitUntil(() -> text(screen, R.id.tv_name_location).equals(fields[0]));
        }
        print(screen, "");
    }

    private void print(View view, String indent) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // CompoundButton is a TextView, so checkboxes and tab buttons print here, with [x] or
            // [ ] before their text.
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + state + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int icon = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // Images are printed as the entry name of the resource they were created from, for
            // example ic_clear.
            System.out.println(indent + "ImageView: " + app.getResources().getResourceEntryName(icon));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
