/*
 * Tests that AppPreferences.init keeps a location written before a simulated restart only when
 * passed true, reading the default "none" after false, and that an IabException built from a code
 * and a message exposes both.
 */
package com.weather.android.weather;

import static org.junit.Assert.assertEquals;

import com.weather.android.weather.activity.AppPreferences;
import com.weather.android.weather.commongift.purchaseLib.IabException;

import org.junit.Test;

public class SettingsAndBillingTest extends WeatherTestBase {
    /**
     * Writes a location under a true init, wipes the singleton through newProcess, then inits
     * again with the given flag and reads the location back.
     */
    private String initAfterSaving(boolean shouldClear) throws Exception {
        AppPreferences.init(app, true);
        AppPreferences.getInstance().putString(AppPreferences.KEY_WEATHER_LOCATION, "Berlin_52.52_13.405");
        newProcess();
        AppPreferences.init(app, shouldClear);
        return AppPreferences.getInstance().getString(AppPreferences.KEY_WEATHER_LOCATION, "none");
    }

    @Test
    public void initKeepsTheSavedLocationOnlyWhenShouldClearIsTrue() throws Exception {
        assertEquals("Berlin_52.52_13.405", initAfterSaving(true));
        assertEquals("none", initAfterSaving(false));
    }

    @Test
    public void billingErrorCarriesItsResult() {
        IabException error = new IabException(7, "Item already owned");
        assertEquals(7, error.getResult().getResponse());
        assertEquals("Item already owned", error.getMessage());
    }
}
