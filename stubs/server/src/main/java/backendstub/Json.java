// Backend stand-in: JSON helpers shared by the handlers.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /**
     * A multilingual text object. The app's MultiLingualData is read with both naming sets (en, ar,
     * hi, ru in news/contacts; hindi, russsian in the flight screens), so both are written.
     */
    static JsonObject multilingual(JsonObject names) {
        JsonObject m = new JsonObject();
        String en = str(names, "en", "");
        m.addProperty("en", en);
        m.addProperty("ar", str(names, "ar", en));
        m.addProperty("hi", str(names, "hi", en));
        m.addProperty("ru", str(names, "ru", en));
        m.addProperty("hindi", str(names, "hi", en));
        m.addProperty("russsian", str(names, "ru", en));
        return m;
    }

    static String str(JsonObject o, String key, String def) {
        if (o == null) return def;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return def;
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    /**
     * Adds, beside each wire name, the Kotlin property name the app's model gives that field, so the
     * object reads the same whether the app's converter honours the models' Moshi @Json names or
     * not (Gson reads property names).
     */
    static void alias(JsonObject o, String... wireThenProperty) {
        for (int i = 0; i + 1 < wireThenProperty.length; i += 2) {
            JsonElement v = o.get(wireThenProperty[i]);
            if (v != null) o.add(wireThenProperty[i + 1], v.deepCopy());
        }
    }

    /** JsonElement to plain Java values (Map, List, String, Long/Double, Boolean) for socket events. */
    static Object plain(JsonElement e) {
        if (e == null || e instanceof JsonNull) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), plain(x.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(plain(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            BigDecimal d = p.getAsBigDecimal();
            if (d.stripTrailingZeros().scale() <= 0) return d.longValueExact();
            return d.doubleValue();
        }
        return p.getAsString();
    }

    /** Plain Java values (as socket events deliver them) to a JsonElement. */
    static JsonElement tree(Object o) {
        if (o instanceof JsonElement) return (JsonElement) o;
        return GSON.toJsonTree(o);
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
}
