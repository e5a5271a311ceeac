// Backend stand-in: the flight schedule. Each entry of data/flights.json repeats every day at its
// UTC minute of the day, so the feed has flights whenever it runs; the status follows the clock
// (check in, boarding, departed ... / expected, landed, bags ...) unless a test or admin set one.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Flights {
    static final long MINUTE = 60_000L;
    static final long DAY = 1440 * MINUTE;
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.US);

    final String airport;
    final Map<String, JsonObject> cities = new LinkedHashMap<>();
    private final Map<String, JsonObject> airlines = new HashMap<>();
    private final Map<String, JsonObject> templates = new LinkedHashMap<>();
    private final JsonObject statusNames;
    /** Statuses set through the admin hook, by flight id; they win over the clock. */
    private final Map<String, String> overrides = new ConcurrentHashMap<>();
    /** Last status seen by tick(), by flight id. */
    private final Map<String, String> lastSeen = new ConcurrentHashMap<>();

    Flights(DataFiles files, String airport) {
        this.airport = airport;
        for (JsonElement e : files.read("cities.json").getAsJsonArray()) {
            cities.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : files.read("airlines.json").getAsJsonArray()) {
            airlines.put(e.getAsJsonObject().get("iata").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : files.read("flights.json").getAsJsonArray()) {
            templates.put(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject());
        }
        statusNames = files.read("statuses.json").getAsJsonObject();
    }

    /** One flight on one day. */
    final class Leg {
        final JsonObject t;
        final LocalDate day;
        final String id;
        final long scheduled;
        final long estimated;

        Leg(JsonObject t, LocalDate day) {
            this.t = t;
            this.day = day;
            this.id = t.get("key").getAsString() + "-" + DAY_ID.format(day);
            this.scheduled = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                    + t.get("minuteOfDayUtc").getAsLong() * MINUTE;
            this.estimated = scheduled + t.get("delayMinutes").getAsLong() * MINUTE;
        }

        boolean departure() {
            String n = t.get("nature").getAsString();
            return n.equalsIgnoreCase("ID") || n.equalsIgnoreCase("DD");
        }

        String flightName() {
            return t.get("airline").getAsString() + " " + t.get("number").getAsString();
        }

        String status(long now) {
            String o = overrides.get(id);
            return o != null ? o : clockStatus(now);
        }

        String clockStatus(long now) {
            String fixed = t.has("fixedStatus") ? t.get("fixedStatus").getAsString() : null;
            if ("Cancelled".equalsIgnoreCase(fixed)) return "Cancelled";
            boolean late = "Delayed".equalsIgnoreCase(fixed) || t.get("delayMinutes").getAsLong() > 0;
            long e = estimated;
            if (departure()) {
                if (now < e - 180 * MINUTE) return late ? "Delayed" : "Scheduled";
                if (now < e - 45 * MINUTE) return "Check in";
                if (now < e - 20 * MINUTE) return "Boarding";
                if (now < e - 10 * MINUTE) return "Final call";
                if (now < e) return "Gate closed";
                return "Departed";
            }
            if (now < e - 60 * MINUTE) return late ? "Delayed" : "Scheduled";
            if (now < e) return "Expected";
            if (now < e + 20 * MINUTE) return "Landed";
            if (now < e + 45 * MINUTE) return "Bags arriving";
            return "Bags delivered";
        }

        JsonObject toJson(long now) {
            JsonObject a = airlines.get(t.get("airline").getAsString());
            JsonObject city = cities.get(t.get("city").getAsString());
            JsonObject home = cities.get(airport);
            boolean dep = departure();
            JsonObject from = dep ? home : city;
            JsonObject to = dep ? city : home;
            long duration = t.get("durationMinutes").getAsLong() * MINUTE;
            long schedArr = dep ? scheduled + duration : scheduled;
            long estArr = dep ? estimated + duration : estimated;
            String status = status(now);
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("flightName", flightName());
            f.addProperty("airlineCode", t.get("airline").getAsString());
            f.addProperty("scheduleDate", ISO.format(Instant.ofEpochMilli(scheduled)));
            f.addProperty("prefixIATA", t.get("airline").getAsString());
            f.addProperty("status", status);
            f.addProperty("estimatedDate", ISO.format(Instant.ofEpochMilli(estimated)));
            f.addProperty("via1", "");
            f.addProperty("via2", "");
            f.addProperty("origin", from.get("code").getAsString());
            f.addProperty("destination", to.get("code").getAsString());
            f.addProperty("originmap", en(from.getAsJsonObject("name")));
            f.addProperty("destinationmap", en(to.getAsJsonObject("name")));
            f.addProperty("scheduleTime", Long.toString(scheduled));
            f.addProperty("estimatedTime", Long.toString(estimated));
            f.addProperty("airlineName", en(a.getAsJsonObject("name")));
            f.addProperty("ICAO_code", a.get("icao").getAsString());
            f.addProperty("airLineImage", "");
            f.addProperty("gates", t.get("gate").getAsString());
            f.addProperty("terminal", t.get("terminal").getAsString());
            f.addProperty("duration", (duration / 3_600_000L) + "h " + (duration / MINUTE % 60) + "m");
            f.addProperty("nature", t.get("nature").getAsString());
            f.addProperty("qualifier", "J");
            f.addProperty("scheduledArrivalDate", ISO.format(Instant.ofEpochMilli(schedArr)));
            f.addProperty("estimatedArrivalDate", ISO.format(Instant.ofEpochMilli(estArr)));
            f.addProperty("scheduledArrivalTime", Long.toString(schedArr));
            f.addProperty("estimatedArrivalTime", Long.toString(estArr));
            f.addProperty("flight_number_master", flightName());
            f.addProperty("airline_code_master", t.get("airline").getAsString());
            f.addProperty("airline_name_master", en(a.getAsJsonObject("name")));
            f.addProperty("airline_code_icao_master", a.get("icao").getAsString());
            f.addProperty("originmap_multilingual", Json.multilingual(from.getAsJsonObject("name")).toString());
            f.addProperty("destinationmap_multilingual", Json.multilingual(to.getAsJsonObject("name")).toString());
            f.addProperty("airline_name_master_multilingual", Json.multilingual(a.getAsJsonObject("name")).toString());
            JsonObject sm = statusMultilingual(status);
            if (sm != null) f.addProperty("status_multilingual", sm.toString());
            f.addProperty("carousel", t.get("carousel").getAsString());
            return f;
        }
    }

    private static String en(JsonObject names) {
        return names.get("en").getAsString();
    }

    private JsonObject statusMultilingual(String status) {
        for (Map.Entry<String, JsonElement> e : statusNames.entrySet()) {
            if (e.getKey().equalsIgnoreCase(status)) {
                JsonObject names = e.getValue().getAsJsonObject().deepCopy();
                names.addProperty("en", e.getKey());
                return Json.multilingual(names);
            }
        }
        return null;
    }

    /** Flights whose scheduled time lies in [start, end], in estimated-time order. */
    List<Leg> between(long start, long end) {
        List<Leg> out = new ArrayList<>();
        if (end < start) return out;
        long firstDay = Math.floorDiv(start, DAY);
        long lastDay = Math.min(Math.floorDiv(end, DAY), firstDay + 31);
        for (long d = firstDay; d <= lastDay; d++) {
            LocalDate day = LocalDate.ofEpochDay(d);
            for (JsonObject t : templates.values()) {
                Leg leg = new Leg(t, day);
                if (leg.scheduled >= start && leg.scheduled <= end) out.add(leg);
            }
        }
        out.sort(Comparator.comparingLong((Leg l) -> l.estimated).thenComparing(l -> l.id));
        return out;
    }

    Leg byId(String id) {
        if (id == null) return null;
        int dash = id.lastIndexOf('-');
        if (dash < 0) return null;
        JsonObject t = templates.get(id.substring(0, dash));
        if (t == null) return null;
        try {
            return new Leg(t, LocalDate.parse(id.substring(dash + 1), DAY_ID));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String normalizeNumber(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    /** The flight with this number whose schedule is nearest to the given time, within a day. */
    Leg byNumber(String number, long around) {
        String want = normalizeNumber(number);
        Leg best = null;
        for (Leg l : between(around - DAY, around + DAY)) {
            if (!normalizeNumber(l.flightName()).equals(want)) continue;
            if (best == null || Math.abs(l.scheduled - around) < Math.abs(best.scheduled - around)) best = l;
        }
        return best;
    }

    /** Flight names of the schedule, e.g. "G9 401". */
    List<String> flightNames() {
        List<String> out = new ArrayList<>();
        for (JsonObject t : templates.values()) out.add(t.get("airline").getAsString() + " " + t.get("number").getAsString());
        return out;
    }

    /** Sets a status by hand; returns {previousFlight, updatedFlight} or null for an unknown id. */
    JsonObject setStatus(String id, String status, long now) {
        Leg leg = byId(id);
        if (leg == null) return null;
        JsonObject previous = leg.toJson(now);
        if (status == null || status.isBlank()) overrides.remove(id);
        else overrides.put(id, status.trim());
        JsonObject updated = leg.toJson(now);
        lastSeen.put(id, updated.get("status").getAsString());
        JsonObject change = new JsonObject();
        change.add("previousFlight", previous);
        change.add("updatedFlight", updated);
        return change;
    }

    /** Status changes the clock made since the last call ({previousFlight, updatedFlight} each). */
    JsonArray tick(long now) {
        JsonArray changes = new JsonArray();
        for (Leg leg : between(now - DAY, now + DAY)) {
            String status = leg.status(now);
            String before = lastSeen.put(leg.id, status);
            if (before != null && !before.equals(status)) {
                JsonObject previous = leg.toJson(now);
                previous.addProperty("status", before);
                JsonObject sm = statusMultilingual(before);
                if (sm != null) previous.addProperty("status_multilingual", sm.toString());
                else previous.remove("status_multilingual");
                JsonObject change = new JsonObject();
                change.add("previousFlight", previous);
                change.add("updatedFlight", leg.toJson(now));
                changes.add(change);
            }
        }
        return changes;
    }

    /** City entry by code or by a name in any of its languages. */
    JsonObject city(String q) {
        if (q == null) return null;
        String s = q.trim();
        int comma = s.indexOf(',');
        if (comma > 0) s = s.substring(0, comma).trim();
        for (JsonObject c : cities.values()) {
            if (c.get("code").getAsString().equalsIgnoreCase(s)) return c;
            for (Map.Entry<String, JsonElement> n : c.getAsJsonObject("name").entrySet()) {
                if (n.getValue().getAsString().equalsIgnoreCase(s)) return c;
            }
        }
        return null;
    }
}
