/*
 * Serves generated forecast JSON over HTTP on the loopback address, always with status 200. answer
 * holds all the logic and is public, so tests can compute expected values without making a
 * request.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the forecast API, which can't be had here: a small HTTP server on this machine
 * that answers GET /api/KEY/forecast10day/lang:LANG/q/LAT,LON.json in that API's shape, with a
 * ten-day forecast computed from the coordinates and the date. Coordinates that aren't numbers in
 * range get the API's error answer. The app reaches it through the JVM's proxy settings
 * (http.proxyHost and http.proxyPort). Run alone: java stubs/ForecastServer.java PORT
 */
public class ForecastServer {
    private static final Pattern QUERY = Pattern.compile("/api/[^/]+/forecast10day/lang:[^/]+/q/([^/,]+),([^/]+)\\.json");
    private static final String[][] SKIES = {{"clear", "Clear"}, {"partlycloudy", "Partly Cloudy"},
            {"cloudy", "Cloudy"}, {"rain", "Rain"}, {"tstorms", "Thunderstorms"}};
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Forecast stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * The answer to a request for path: the forecast, or the API's error answer.
     */
    public static String answer(String path) {
        Matcher query = QUERY.matcher(path);
        double lat = Double.NaN, lon = Double.NaN;
        if (query.matches()) {
            try {
                lat = Double.parseDouble(query.group(1));
                lon = Double.parseDouble(query.group(2));
            } catch (NumberFormatException ignored) {
            }
        }
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            return "{\"response\":{\"version\":\"0.1\",\"error\":{\"type\":\"querynotfound\","
                    + "\"description\":\"No cities match your search query\"}}}";
        }
        // One hour for each 15 degrees east; the Etc zones count the other way round.
        int hours = (int) Math.round(lon / 15);
        String zone = "Etc/GMT" + (hours > 0 ? "-" + hours : hours < 0 ? "+" + -hours : "");
        LocalDate today = LocalDate.now(ZoneId.of(zone));
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            int dayOfYear = today.plusDays(i).getDayOfYear();
            // Warmest near the equator, and in the north in July, in the south in January.
            double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.0) * lat / 6;
            int high = (int) Math.round(30 - Math.abs(lat) / 2 + season) - i % 3;
            int low = high - 6 - i % 2 * 3;
            String[] sky = SKIES[Math.floorMod((int) Math.floor(lat * 7 + lon * 3) + dayOfYear, SKIES.length)];
            if (high <= 1 && sky[0].equals("rain")) sky = new String[]{"snow", "Snow"};
            int kph = 5 + Math.floorMod((int) (Math.abs(lat) + Math.abs(lon)) + dayOfYear, 30);
            days.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"date\":{\"tz_long\":\"%s\"},"
                            + "\"high\":{\"fahrenheit\":\"%d\",\"celsius\":\"%d\"},\"low\":{\"fahrenheit\":\"%d\",\"celsius\":\"%d\"},"
                            + "\"conditions\":\"%s\",\"icon\":\"%s\",\"icon_url\":\"http://icons.wxug.com/i/c/k/%s.gif\","
                            + "\"avewind\":{\"mph\":%d,\"kph\":%d,\"dir\":\"%s\"}}",
                    zone,
                    fahrenheit(high), high, fahrenheit(low), low, sky[1], sky[0], sky[0],
                    Math.round(kph / 1.609344), kph, DIRECTIONS[Math.floorMod(dayOfYear + (int) lon, 8)]));
        }
        return "{\"response\":{\"version\":\"0.1\"},\"forecast\":{\"simpleforecast\":{\"forecastday\":[" + days + "]}}}";
    }

    private static long fahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5.0 + 32);
    }
}
