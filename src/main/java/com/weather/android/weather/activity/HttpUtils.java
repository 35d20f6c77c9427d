/*
 * Performs a blocking GET with 15-second connect and read timeouts, copies the whole body into
 * memory and decodes it as UTF-8. Any IOException is logged and becomes an empty string, which
 * callers such as WeatherWorker then fail to parse as JSON.
 */
package com.weather.android.weather.activity;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * The body of the answer to a GET of url, or "" when the request fails.
     */
    public static String fetchJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Stops once read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("HttpUtils", "GET " + url + " failed", e);
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
