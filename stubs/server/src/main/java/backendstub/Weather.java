// Backend stand-in: current weather of a city from data/cities.json — the temperature follows the
// city's local clock between its daily low and high; the sky is the city's entry for the day.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

final class Weather {
    private Weather() {
    }

    static JsonObject current(JsonObject city, String units, long now) {
        ZonedDateTime local = Instant.ofEpochMilli(now).atZone(ZoneOffset.ofTotalSeconds(city.get("utcOffsetMinutes").getAsInt() * 60));
        double hour = local.getHour() + local.getMinute() / 60.0;
        double min = city.get("tempMin").getAsDouble();
        double max = city.get("tempMax").getAsDouble();
        // coolest near 03:00, warmest near 15:00 local time
        double celsius = min + (max - min) * (0.5 - 0.5 * Math.cos(2 * Math.PI * (hour - 3) / 24));
        double temp;
        if ("imperial".equalsIgnoreCase(units)) temp = celsius * 9 / 5 + 32;
        else if ("metric".equalsIgnoreCase(units)) temp = celsius;
        else temp = celsius + 273.15;
        temp = Math.round(temp * 100) / 100.0;

        JsonArray skies = city.getAsJsonArray("sky");
        JsonObject sky = skies.get(local.getDayOfYear() % skies.size()).getAsJsonObject().deepCopy();
        boolean day = hour >= 6 && hour < 18;
        sky.addProperty("icon", sky.get("icon").getAsString() + (day ? "d" : "n"));

        // OpenWeatherMap also sends fields such as wind, clouds, sys and main.humidity; this
        // object carries none of them.
        JsonObject o = new JsonObject();
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", city.get("lon").getAsDouble());
        coord.addProperty("lat", city.get("lat").getAsDouble());
        o.add("coord", coord);
        JsonArray weather = new JsonArray();
        weather.add(sky);
        o.add("weather", weather);
        JsonObject main = new JsonObject();
        main.addProperty("temp", temp);
        main.addProperty("temp_min", convert(min, units));
        main.addProperty("temp_max", convert(max, units));
        o.add("main", main);
        o.addProperty("dt", now / 1000);
        o.addProperty("timezone", city.get("utcOffsetMinutes").getAsInt() * 60);
        o.addProperty("name", title(city.getAsJsonObject("name").get("en").getAsString()));
        o.addProperty("cod", "200");
        return o;
    }

    private static double convert(double c, String units) {
        if ("imperial".equalsIgnoreCase(units)) return Math.round((c * 9 / 5 + 32) * 100) / 100.0;
        if ("metric".equalsIgnoreCase(units)) return c;
        return Math.round((c + 273.15) * 100) / 100.0;
    }

    static String title(String s) {
        return s.isEmpty() ? s : s.charAt(0) + s.substring(1).toLowerCase();
    }
}
