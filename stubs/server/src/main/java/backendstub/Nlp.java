// Backend stand-in: the NLP chat endpoint. It reads the query against the server's own data — place
// names and keywords (POIS), flight numbers (FNUM), cities (GPE) and day words or dates (DATE) — and
// answers with the list of chat models ChatFragment walks (text, then the entities, then quick replies).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Nlp {
    private static final Pattern FLIGHT_NO = Pattern.compile("(?i)\\b([a-z0-9]{2})\\s?-?\\s?(\\d{1,4})\\b");
    private static final Pattern ISO_DATE = Pattern.compile("\\b(\\d{4})-(\\d{2})-(\\d{2})\\b");
    private static final Pattern DMY_DATE = Pattern.compile("\\b(\\d{1,2})/(\\d{1,2})/(\\d{4})\\b");
    private static final String[] PIN_WORDS = {"pin", "save", "track", "remind", "follow"};
    private static final String[] FLIGHT_WORDS = {"flight", "flights", "arrival", "arrivals", "arriving", "departure",
            "departures", "departing", "plane", "from", "to"};
    private static final String[] GREETINGS = {"hi", "hello", "hey", "salam", "marhaba", "good morning", "good evening"};
    private static final String[] THANKS = {"thanks", "thank you", "shukran"};

    /** Searchable names: text in any language -> the English name the app searches with. */
    private final List<String[]> poiNames = new ArrayList<>();
    private final List<String[]> poiKeywords = new ArrayList<>();
    private final Flights flights;

    Nlp(List<JsonObject> pois, Flights flights) {
        this.flights = flights;
        Set<String> keywords = new LinkedHashSet<>();
        for (JsonObject p : pois) {
            String en = Json.str(p, "name", "");
            poiNames.add(new String[]{en.toLowerCase(Locale.ROOT), en});
            JsonObject ml = p.getAsJsonObject("poi_multilingual");
            if (ml != null) {
                for (Map.Entry<String, JsonElement> e : ml.entrySet()) {
                    String n = Json.str(e.getValue().getAsJsonObject(), "name", "");
                    if (!n.isEmpty()) poiNames.add(new String[]{n.toLowerCase(Locale.ROOT), en});
                }
            }
            if (p.has("keywords")) {
                for (JsonElement k : p.getAsJsonArray("keywords")) keywords.add(k.getAsString());
            }
        }
        for (String k : keywords) poiKeywords.add(new String[]{k.toLowerCase(Locale.ROOT), k});
        // longest first, so "baggage belt 2" wins over "baggage"
        poiNames.sort(Comparator.comparingInt((String[] a) -> -a[0].length()));
        poiKeywords.sort(Comparator.comparingInt((String[] a) -> -a[0].length()));
    }

    private static boolean hasWord(String text, String phrase) {
        return Pattern.compile("(?iu)(^|[^\\p{L}\\p{N}])" + Pattern.quote(phrase) + "($|[^\\p{L}\\p{N}])").matcher(text).find();
    }

    private static boolean anyWord(String text, String[] words) {
        for (String w : words) if (hasWord(text, w)) return true;
        return false;
    }

    JsonArray answer(String query, long now) {
        String q = query == null ? "" : query.trim();
        String lower = q.toLowerCase(Locale.ROOT);

        // FNUM: flight numbers of the schedule
        List<String> fnum = new ArrayList<>();
        Matcher m = FLIGHT_NO.matcher(q);
        while (m.find()) {
            String candidate = Flights.normalizeNumber(m.group(1) + m.group(2));
            for (String name : flights.flightNames()) {
                if (Flights.normalizeNumber(name).equals(candidate) && !fnum.contains(name)) fnum.add(name);
            }
        }
        // GPE: cities, in any of their languages
        List<String> gpe = new ArrayList<>();
        for (JsonObject c : flights.cities.values()) {
            if (c.get("code").getAsString().equals(flights.airport)) continue;
            for (Map.Entry<String, JsonElement> n : c.getAsJsonObject("name").entrySet()) {
                if (hasWord(lower, n.getValue().getAsString().toLowerCase(Locale.ROOT))) {
                    String en = Weather.title(c.getAsJsonObject("name").get("en").getAsString());
                    if (!gpe.contains(en)) gpe.add(en);
                    break;
                }
            }
        }
        // POIS: a place name, else a place keyword
        List<String> poisFound = new ArrayList<>();
        for (String[] n : poiNames) {
            if (hasWord(lower, n[0]) && !poisFound.contains(n[1])) {
                poisFound.add(n[1]);
                break;
            }
        }
        if (poisFound.isEmpty()) {
            for (String[] k : poiKeywords) {
                if (hasWord(lower, k[0])) {
                    poisFound.add(k[1]);
                    break;
                }
            }
        }
        List<String> dates = dates(lower, now);

        String intent;
        String msg;
        boolean flightAsked = !fnum.isEmpty() || (!gpe.isEmpty() && (anyWord(lower, FLIGHT_WORDS) || poisFound.isEmpty()));
        if (flightAsked) {
            intent = anyWord(lower, PIN_WORDS) ? "pinflight" : "flight";
            msg = !fnum.isEmpty() ? "Looking up flight " + fnum.get(0) + "." : "Looking up flights for " + gpe.get(0) + ".";
        } else if (!poisFound.isEmpty()) {
            intent = "poi";
            msg = "Let me find " + poisFound.get(0) + " for you.";
        } else if (anyWord(lower, GREETINGS)) {
            intent = "greeting";
            msg = "Hello! Ask me about a flight or a place in the terminal.";
        } else if (anyWord(lower, THANKS)) {
            intent = "thanks";
            msg = "You are welcome. Have a pleasant journey!";
        } else {
            intent = "fallback";
            msg = q.isEmpty() ? "Please type or say what you are looking for."
                    : "Sorry, I did not understand \"" + q + "\". Try a flight number, a city or a place.";
        }

        JsonArray out = new JsonArray();
        out.add(model("text", msg, intent, null, null));
        if (intent.equals("flight") || intent.equals("pinflight") || intent.equals("poi")) {
            JsonObject entities = new JsonObject();
            if (!poisFound.isEmpty()) entities.add("POIS", strings(poisFound));
            entities.add("DATE", strings(dates));
            if (!fnum.isEmpty()) entities.add("FNUM", strings(fnum));
            if (!gpe.isEmpty()) entities.add("GPE", strings(gpe));
            out.add(model("nlp", "", intent, entities, null));
        } else {
            List<String> replies = List.of("Open Airport Map", "Navigate to Flight list", "Parking Rate");
            out.add(model("quick_reply", null, intent, null, replies));
        }
        return out;
    }

    private static JsonObject model(String component, String msg, String intent, JsonObject entities, List<String> replies) {
        JsonObject o = new JsonObject();
        o.addProperty("component", component);
        if (msg != null) o.addProperty("msg", msg);
        o.addProperty("intent", intent);
        if (entities != null) o.add("entities", entities);
        if (replies != null) {
            JsonArray data = new JsonArray();
            for (String r : replies) {
                JsonObject t = new JsonObject();
                t.addProperty("text", r);
                data.add(t);
            }
            o.add("component_data", data);
        }
        o.addProperty("status", true);
        return o;
    }

    private static JsonArray strings(List<String> l) {
        JsonArray a = new JsonArray();
        for (String s : l) a.add(s);
        return a;
    }

    /** Day words and dates in the query, as yyyy-MM-dd (the airport's day, UTC+4). */
    static List<String> dates(String lower, long now) {
        LocalDate today = Instant.ofEpochMilli(now).atOffset(ZoneOffset.ofHours(4)).toLocalDate();
        List<String> out = new ArrayList<>();
        if (hasWord(lower, "today") || hasWord(lower, "tonight")) out.add(today.toString());
        if (hasWord(lower, "tomorrow")) out.add(today.plusDays(1).toString());
        if (hasWord(lower, "yesterday")) out.add(today.minusDays(1).toString());
        for (DayOfWeek d : DayOfWeek.values()) {
            if (hasWord(lower, d.name().toLowerCase(Locale.ROOT))) {
                int ahead = (d.getValue() - today.getDayOfWeek().getValue() + 7) % 7;
                out.add(today.plusDays(ahead).toString());
            }
        }
        Matcher iso = ISO_DATE.matcher(lower);
        while (iso.find()) {
            try {
                out.add(LocalDate.of(Integer.parseInt(iso.group(1)), Integer.parseInt(iso.group(2)), Integer.parseInt(iso.group(3))).toString());
            } catch (RuntimeException ignored) {
                // not a real date
            }
        }
        Matcher dmy = DMY_DATE.matcher(lower);
        while (dmy.find()) {
            try {
                out.add(LocalDate.of(Integer.parseInt(dmy.group(3)), Integer.parseInt(dmy.group(2)), Integer.parseInt(dmy.group(1))).toString());
            } catch (RuntimeException ignored) {
                // not a real date
            }
        }
        return out;
    }
}
