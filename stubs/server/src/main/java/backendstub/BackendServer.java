// Backend stand-in: the app's backend (REST on one port, socket.io v2 on another), the IP lookup,
// weather and NLP services it calls beside it, all on 127.0.0.1, answering from data/*.json.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BackendServer {
    public static final int DEFAULT_HTTP_PORT = 8099;
    public static final int DEFAULT_SOCKET_PORT = 8098;
    static final String AUTH_FAILED = "Failed to authenticate token.";
    private static final String HOST = "127.0.0.1";

    private final int httpPort;
    private final Settings settings;
    private final DataFiles files;
    private final Crypto crypto;
    private final Flights flights;
    private final Nlp nlp;
    private final SocketHub sockets;
    private final SecureRandom random = new SecureRandom();

    private final List<JsonObject> pois = new ArrayList<>();
    private final Map<String, JsonObject> poiById = new HashMap<>();

    // --- state kept while the server runs ---
    /** Users by normalised phone number ("971-501234567"). */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** One-time codes by normalised phone number: {otp, expires}. */
    private final Map<String, long[]> otps = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> pins = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> favourites = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final List<JsonObject> reviews = new CopyOnWriteArrayList<>();
    private final List<JsonObject> notifications = new CopyOnWriteArrayList<>();

    private HttpServer http;
    private ExecutorService httpExecutor;
    private ScheduledExecutorService ticker;

    private BackendServer(int httpPort, int socketPort, Path dataDir) {
        this.httpPort = httpPort;
        this.settings = new Settings(dataDir);
        this.files = new DataFiles(dataDir);
        this.crypto = new Crypto(settings.getList("crypt.keys"), settings.get("token.secret", "backend-stub"));
        this.flights = new Flights(files, settings.get("airport.code", "SHJ"));
        for (JsonElement e : files.read("pois.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            pois.add(p);
            poiById.put(p.get("_id").getAsString(), p);
        }
        this.nlp = new Nlp(pois, flights);
        this.sockets = new SocketHub(socketPort, this);
    }

    /** Starts both servers on 127.0.0.1 with the data from the classpath (or -Dbackendstub.data). */
    public static BackendServer start(int httpPort, int socketPort) {
        String dir = System.getProperty("backendstub.data");
        return start(httpPort, socketPort, dir == null || dir.isBlank() ? null : Paths.get(dir));
    }

    /** Starts both servers; dataDir (may be null) overrides data/*.json and backendstub.properties. */
    public static BackendServer start(int httpPort, int socketPort, Path dataDir) {
        BackendServer s = new BackendServer(httpPort, socketPort, dataDir);
        try {
            s.startHttp();
            s.sockets.start();
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw new IllegalStateException("backend stand-in could not start: " + e.getMessage(), e);
        }
        s.flights.tick(System.currentTimeMillis());
        long tick = s.settings.getLong("flight.tick.seconds", 15);
        if (tick > 0) {
            s.ticker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "backend-stub-flight-clock");
                t.setDaemon(true);
                return t;
            });
            s.ticker.scheduleWithFixedDelay(s::tickFlights, tick, tick, TimeUnit.SECONDS);
        }
        return s;
    }

    public synchronized void stop() {
        if (ticker != null) ticker.shutdownNow();
        ticker = null;
        if (http != null) http.stop(0);
        http = null;
        if (httpExecutor != null) httpExecutor.shutdownNow();
        httpExecutor = null;
        sockets.stop();
    }

    public int httpPort() {
        return httpPort;
    }

    public static void main(String[] args) throws InterruptedException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_SOCKET_PORT;
        BackendServer s = start(httpPort, socketPort);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend stand-in: REST http://" + HOST + ":" + httpPort + "/ , socket.io http://"
                + HOST + ":" + socketPort + " (namespaces / and /mobile). Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    private void tickFlights() {
        try {
            for (JsonElement change : flights.tick(System.currentTimeMillis())) {
                sockets.flightUpdate(change.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    /** A request as the handlers see it; body merges JSON, form fields and a decrypted {data}. */
    static final class Req {
        String method;
        String path;
        String host;
        String remote;
        String contentType;
        byte[] raw;
        final Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        boolean encrypted;

        String q(String k) {
            return query.get(k);
        }

        String s(String k) {
            String v = Json.str(body, k, null);
            return v != null ? v : query.get(k);
        }
    }

    /** A non-JSON answer. */
    private static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A JSON answer with a status other than 200. */
    private static final class Status {
        final int status;
        final JsonElement json;

        Status(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();

    private void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    private void startHttp() throws IOException {
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), httpPort), 64);
        httpExecutor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpExecutor);
        http.createContext("/", this::serve);
        http.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            Object out;
            try {
                Req r = read(ex);
                Handler h = routes.get(r.method + " " + r.path);
                if (h == null && r.path.startsWith("/media/") && r.method.equals("GET")) h = this::media;
                if (h == null && r.path.startsWith("/uploads/") && r.method.equals("GET")) h = this::upload;
                if (h == null) {
                    out = new Status(404, fail("No route for " + r.method + " " + r.path));
                } else {
                    out = h.handle(r);
                }
            } catch (BadRequest e) {
                out = new Status(400, fail(e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = new Status(500, fail("Server error: " + e));
            }
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] bytes;
            if (out instanceof Raw) {
                status = ((Raw) out).status;
                type = ((Raw) out).type;
                bytes = ((Raw) out).bytes;
            } else {
                JsonElement json;
                if (out instanceof Status) {
                    status = ((Status) out).status;
                    json = ((Status) out).json;
                } else {
                    json = (JsonElement) out;
                }
                bytes = Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(bytes);
                }
            }
        }
    }

    static final class BadRequest extends RuntimeException {
        BadRequest(String m) {
            super(m);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        try (InputStream in = ex.getRequestBody()) {
            r.raw = in.readAllBytes();
        }
        String text = new String(r.raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return r;
        JsonObject body = null;
        if (text.startsWith("{")) {
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new BadRequest("Body is not valid JSON");
            }
        } else if (r.contentType != null && r.contentType.contains("x-www-form-urlencoded")) {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(text, form);
            body = new JsonObject();
            for (Map.Entry<String, String> e : form.entrySet()) body.addProperty(e.getKey(), e.getValue());
        } else if (!r.path.equals("/loginroute/uploadimage")) {
            // a bare ciphertext (optionally in quotes) as the whole body
            body = new JsonObject();
            body.addProperty("data", text);
        }
        if (body == null) return r;
        if (body.size() == 1 && body.has("data") && body.get("data").isJsonPrimitive()) {
            String plain = crypto.decrypt(body.get("data").getAsString());
            if (plain == null) throw new BadRequest("Could not decrypt data");
            JsonElement inner = JsonParser.parseString(plain);
            if (!inner.isJsonObject()) throw new BadRequest("Decrypted data is not a JSON object");
            body = inner.getAsJsonObject();
            r.encrypted = true;
        }
        r.body = body;
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private String base(Req r) {
        return "http://" + (r.host != null && !r.host.isBlank() ? r.host : HOST + ":" + httpPort) + "/";
    }

    private String absolute(Req r, String url) {
        if (url == null || url.isEmpty() || url.contains("://")) return url;
        return base(r) + (url.startsWith("/") ? url.substring(1) : url);
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("status", 0);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("status", 1);
        o.addProperty("message", message);
        return o;
    }

    private static String need(Req r, String key) {
        String v = r.s(key);
        if (v == null || v.isBlank()) throw new BadRequest("Missing " + key);
        return v.trim();
    }

    private static String id(SecureRandom random, int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ------------------------------------------------------------------ tokens

    /** The app's own token, or a user token this server issued that is not expired (30 min grace). */
    boolean tokenValid(String token) {
        if (token == null || token.isBlank()) return false;
        if (settings.getList("app.tokens").contains(token.trim())) return true;
        String[] v = crypto.verify("u", token);
        return v != null && Long.parseLong(v[1]) + 30 * Flights.MINUTE >= System.currentTimeMillis();
    }

    /** The answer for a request whose token is not valid, in the shape the endpoint's model reads. */
    private static JsonObject authFailed(boolean listData, boolean withFlights) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("status", -1);
        o.addProperty("message", AUTH_FAILED);
        if (listData) o.add("data", new JsonArray());
        if (withFlights) o.add("flights", new JsonArray());
        return o;
    }

    // ------------------------------------------------------------------ routes

    private void registerRoutes() {
        // flights
        route("GET", "/flightsroute/getflightfeed", this::flightFeed);
        route("POST", "/flightsroute/getneargate", this::nearGate);
        route("POST", "/flightsroute/pinflight", this::pinFlight);
        route("POST", "/flightsroute/removepinflight", this::removePin);
        route("POST", "/flightsroute/sendnotification", this::sendNotification);
        route("POST", "/flightsroute/getgate", this::getGate);
        route("POST", "/flightsroute/getflight", this::getFlight);
        // accounts
        route("POST", "/loginroute/authenticate/verifymobile", this::verifyMobile);
        route("POST", "/loginroute/authenticate/mobileclient/signin", this::signIn);
        route("POST", "/loginroute/authenticate/mobileclient/signup", this::signUp);
        route("POST", "/loginroute/authenticate/refreshclient", this::refreshClient);
        route("POST", "/userroute/findupdateuser", this::findUpdateUser);
        route("POST", "/loginroute/uploadimage", this::uploadImage);
        // sharing
        route("POST", "/userroute/getsharelink", this::shareLink);
        route("POST", "/userroute/getsharestatus", this::shareStatus);
        // content
        route("POST", "/notificatonroute/launchalert", this::launchAlert);
        route("POST", "/contentroute/getaboutusforapp", this::aboutUs);
        route("POST", "/contentroute/getfaqs", this::faqs);
        route("POST", "/contentroute/getcontacts", this::contacts);
        route("POST", "/campaignsroute/addreview", this::addReview);
        // the airport's web pages that the app opens in a sheet (cust_feedback_link, covid_test_link)
        route("GET", "/feedback", r -> page("Customer Feedback",
                "Tell us about your visit to the airport. Your comments help us improve our services."));
        route("GET", "/covid", r -> page("COVID-19 PCR Test",
                "PCR tests are taken at the airport medical centre, ground floor. Results are sent by e-mail."));
        route("POST", "/contentroute/getwififorapp", this::wifi);
        route("POST", "/contentroute/getprohibiteditemforapp", this::prohibited);
        route("POST", "/contentroute/getallnewsforapp", r -> feeds(r, "news.json"));
        route("POST", "/contentroute/getalltourismforapp", r -> feeds(r, "tourism.json"));
        route("POST", "/poisroute/getpois", this::getPois);
        route("POST", "/favouriteroute/getfavourite", this::getFavourites);
        route("POST", "/favouriteroute/addfavourites", this::addFavourite);
        // the app's annotation has a trailing space, which OkHttp trims from the URL
        route("POST", "/favouriteroute/removefavourite", this::removeFavourite);
        route("POST", "/clientadvroutes/getadvdetail", this::ads);
        // services beside the backend
        route("GET", "/json", this::ipLookup);
        route("GET", "/weather", this::weather);
        route("POST", "/nlp/", this::chat);
        route("POST", "/nlp", this::chat);
        // test / admin hooks
        route("GET", "/stub/otp", this::stubOtp);
        route("POST", "/stub/flightstatus", this::stubFlightStatus);
        route("GET", "/stub/analytics", r -> sockets.analytics());
        route("GET", "/stub/devices", r -> {
            JsonObject o = ok("devices");
            o.add("data", Json.array(new ArrayList<>(devices.values())));
            return o;
        });
        route("GET", "/stub/pins", this::stubPins);
        route("GET", "/stub/reviews", r -> {
            JsonObject o = ok("reviews");
            o.add("data", Json.array(reviews));
            return o;
        });
        route("GET", "/stub/notifications", r -> {
            JsonObject o = ok("notifications");
            o.add("data", Json.array(notifications));
            return o;
        });
    }

    // ------------------------------------------------------------------ flights

    private JsonObject flightResponse(String message, JsonArray flightsJson, JsonArray data) {
        JsonObject o = ok(message);
        o.add("flights", flightsJson);
        o.add("data", data);
        return o;
    }

    private JsonElement flightFeed(Req r) {
        long now = System.currentTimeMillis();
        long start;
        long end;
        try {
            start = r.q("starttime") == null ? now - 4 * 60 * Flights.MINUTE : Long.parseLong(r.q("starttime").trim());
            end = r.q("endtime") == null ? now + 20 * 60 * Flights.MINUTE : Long.parseLong(r.q("endtime").trim());
        } catch (NumberFormatException e) {
            throw new BadRequest("starttime and endtime must be epoch milliseconds");
        }
        JsonArray out = new JsonArray();
        for (Flights.Leg leg : flights.between(start, end)) out.add(leg.toJson(now));
        return flightResponse(out.size() + " flights", out, new JsonArray());
    }

    /** POI of a gate ("3", "Gate 3") or belt ("Baggage belt 2"). */
    private JsonObject gatePoi(String gate) {
        if (gate == null || gate.isBlank()) return null;
        String g = gate.trim();
        String lower = g.toLowerCase(Locale.ROOT);
        String name = lower.startsWith("gate") || lower.startsWith("baggage belt") ? g : "Gate " + g;
        for (JsonObject p : pois) {
            if (Json.str(p, "name", "").equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    private JsonElement nearGate(Req r) {
        if (!tokenValid(r.s("token"))) return authFailed(true, true);
        String gate = r.s("gate");
        JsonObject from = gatePoi(gate);
        double lat;
        double lng;
        String level;
        if (from != null) {
            lat = from.get("lat").getAsDouble();
            lng = from.get("lng").getAsDouble();
            level = Json.str(from, "levelid", null);
        } else if (gate == null || gate.isBlank()) {
            lat = 25.3217;
            lng = 55.5208;
            level = null;
        } else {
            JsonObject o = flightResponse("Unknown gate " + gate, new JsonArray(), new JsonArray());
            o.addProperty("success", false);
            return o;
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject p : pois) {
            String cat = Json.str(p, "category", "");
            if (!(cat.equals("Food & Drink") || cat.equals("Shopping") || cat.equals("Offer"))) continue;
            if (level != null && !level.equals(Json.str(p, "levelid", ""))) continue;
            JsonObject c = poiOut(r, p);
            c.addProperty("distance", Math.round(distance(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble()) * 10) / 10.0);
            near.add(c);
        }
        near.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        return flightResponse(from != null ? "Near " + Json.str(from, "name", "") : "Near the terminal centre",
                new JsonArray(), Json.array(near.subList(0, Math.min(6, near.size()))));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6_371_000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject pinned(boolean success, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("data", data);
        return o;
    }

    private JsonElement pinFlight(Req r) {
        String device = need(r, "deviceid");
        Flights.Leg leg = flights.byId(need(r, "id"));
        if (leg == null) return pinned(false, "Unknown flight " + r.s("id"));
        pins.computeIfAbsent(device, k -> Collections.synchronizedSet(new LinkedHashSet<>())).add(leg.id);
        return pinned(true, "Flight " + leg.flightName() + " pinned");
    }

    private JsonElement removePin(Req r) {
        String device = need(r, "deviceid");
        String flightId = need(r, "id");
        Set<String> set = pins.get(device);
        boolean removed = set != null && set.remove(flightId);
        return pinned(removed, removed ? "Flight unpinned" : "Flight " + flightId + " was not pinned");
    }

    private JsonElement sendNotification(Req r) {
        JsonObject n = r.body.deepCopy();
        n.addProperty("receivedAt", System.currentTimeMillis());
        String flightId = r.s("id");
        int devicesFound = 0;
        if (flightId != null) {
            for (Set<String> s : pins.values()) if (s.contains(flightId)) devicesFound++;
        }
        n.addProperty("devices", devicesFound);
        notifications.add(n);
        return pinned(true, "Notification queued for " + devicesFound + " device(s)");
    }

    private JsonElement getGate(Req r) {
        JsonObject p = gatePoi(r.s("gate"));
        JsonObject o = new JsonObject();
        o.addProperty("success", p != null);
        o.addProperty("message", p != null ? "found" : "No place named \"" + r.s("gate") + "\"");
        o.add("data", p != null ? poiOut(r, p) : JsonNull.INSTANCE);
        return o;
    }

    private JsonElement getFlight(Req r) {
        String number = need(r, "flight_number");
        long around;
        try {
            around = Long.parseLong(need(r, "flight_sched_date"));
        } catch (NumberFormatException e) {
            throw new BadRequest("flight_sched_date must be epoch milliseconds");
        }
        Flights.Leg leg = flights.byNumber(number, around);
        JsonObject o = new JsonObject();
        if (leg == null) {
            o.addProperty("success", false);
            o.addProperty("message", "No flight " + number + " near that date");
            o.add("flightdetail", new JsonArray());
            return o;
        }
        String device = r.s("deviceid");
        if (device != null && !device.isBlank()) {
            pins.computeIfAbsent(device, k -> Collections.synchronizedSet(new LinkedHashSet<>())).add(leg.id);
        }
        JsonObject f = leg.toJson(System.currentTimeMillis());
        o.addProperty("success", true);
        o.add("data", f);
        JsonArray list = new JsonArray();
        list.add(f.deepCopy());
        o.add("flightdetail", list);
        return o;
    }

    // ------------------------------------------------------------------ accounts

    private static String phoneKey(String code, String mobile) {
        String c = code == null ? "" : code.replaceAll("\\D", "");
        String m = mobile == null ? "" : mobile.replaceAll("\\D", "").replaceFirst("^0+", "");
        if (m.isEmpty()) throw new BadRequest("Missing mobile");
        return c + "-" + m;
    }

    private static String code(Req r) {
        String c = r.s("code");
        return c != null ? c : r.s("country_code");
    }

    private JsonObject login(boolean success, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /**
     * Plain body = SignInDialog: an unregistered number gets code 2 (the dialog closes, no OTP).
     * Encrypted body = SignUpDialog / VerifyNumberDialog: an OTP for a new or a known number.
     * Codes: 0 new number (OTP sent, sign up), 1 known number (OTP sent, sign in), 2 not registered.
     */
    private JsonElement verifyMobile(Req r) {
        String key = phoneKey(code(r), r.s("mobile"));
        boolean known = users.containsKey(key);
        if (!r.encrypted && !known) {
            return login(false, 2, "This number is not registered. Please sign up first.");
        }
        int digits = (int) settings.getLong("otp.length", 4);
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < digits; i++) otp.append(random.nextInt(10));
        long expires = System.currentTimeMillis() + settings.getLong("otp.lifetime.minutes", 10) * Flights.MINUTE;
        otps.put(key, new long[]{Long.parseLong(otp.toString()), expires, digits});
        System.out.println("[backend stand-in] OTP for +" + key.replace("-", " ") + ": " + otp);
        return login(true, known ? 1 : 0, "A verification code was sent to +" + key.replace("-", " ")
                + (known ? ". Enter it to sign in." : ". Enter it to create your account."));
    }

    private String checkOtp(String key, String otp) {
        long[] want = otps.get(key);
        if (want == null) return "Ask for a verification code first.";
        if (System.currentTimeMillis() > want[1]) {
            otps.remove(key);
            return "The verification code has expired.";
        }
        String expected = String.format("%0" + want[2] + "d", want[0]);
        if (otp == null || !expected.equals(otp.trim())) return "The verification code is not correct.";
        otps.remove(key);
        return null;
    }

    private JsonObject session(JsonObject user, String message) {
        long now = System.currentTimeMillis();
        long expires = now + settings.getLong("token.lifetime.minutes", 60) * Flights.MINUTE;
        long refreshExpires = now + settings.getLong("refresh.lifetime.minutes", 43200) * Flights.MINUTE;
        String userId = user.get("_id").getAsString();
        user.addProperty("last_login", Instant.ofEpochMilli(now).toString());
        JsonObject o = login(true, 1, message);
        o.addProperty("token", crypto.sign("u", userId, expires));
        o.addProperty("refreshtoken", crypto.sign("r", userId, refreshExpires));
        o.addProperty("tokenexpires", expires);
        o.add("doc", user.deepCopy());
        return o;
    }

    private JsonObject userById(String id) {
        for (JsonObject u : users.values()) if (u.get("_id").getAsString().equals(id)) return u;
        return null;
    }

    private JsonObject credentials(Req r) {
        if (r.body.size() == 0 && r.raw.length > 0) throw new BadRequest("Body must be JSON or form fields");
        return r.body;
    }

    private JsonElement signIn(Req r) {
        credentials(r);
        String key = phoneKey(code(r), r.s("mobile"));
        JsonObject user = users.get(key);
        if (user == null) return login(false, 2, "This number is not registered. Please sign up first.");
        String bad = checkOtp(key, r.s("otp"));
        if (bad != null) return login(false, 3, bad);
        return session(user, "Signed in");
    }

    private JsonElement signUp(Req r) {
        credentials(r);
        String code = code(r);
        String key = phoneKey(code, r.s("mobile"));
        String bad = checkOtp(key, r.s("otp"));
        if (bad != null) return login(false, 3, bad);
        String first = Json.str(r.body, "first_name", Json.str(r.body, "firstName", ""));
        String last = Json.str(r.body, "last_name", Json.str(r.body, "lastName", ""));
        String email = Json.str(r.body, "email", "");
        JsonObject user = users.get(key);
        boolean existed = user != null;
        if (user == null) {
            user = new JsonObject();
            user.addProperty("_id", id(random, 12));
            user.addProperty("profile_pic", "");
            user.addProperty("type", "mobile");
            user.addProperty("status", "active");
            user.addProperty("admin_created", false);
            user.addProperty("is_admin", false);
            user.addProperty("country_code", code == null ? "" : code.replaceAll("\\D", ""));
            user.addProperty("mobile", key.substring(key.indexOf('-') + 1));
            user.addProperty("password", "");
            user.addProperty("member_since", Instant.now().toString());
            user.addProperty("verified", true);
            user.addProperty("appname", Json.str(r.body, "appname", "sharjah"));
            user.addProperty("role", "user");
            user.addProperty("user_pic", "");
            users.put(key, user);
        }
        if (!first.isEmpty() || !existed) user.addProperty("first_name", first);
        if (!last.isEmpty() || !existed) user.addProperty("last_name", last);
        if (!email.isEmpty() || !existed) user.addProperty("email", email);
        String name = (Json.str(user, "first_name", "") + " " + Json.str(user, "last_name", "")).trim();
        user.addProperty("name", name);
        user.addProperty("user_name", name);
        user.addProperty("profile_completed", !name.isEmpty());
        return session(user, existed ? "Welcome back" : "Account created");
    }

    private JsonElement refreshClient(Req r) {
        String[] v = crypto.verify("r", r.s("refresh_token"));
        if (v == null || Long.parseLong(v[1]) < System.currentTimeMillis()) {
            JsonObject o = login(false, -1, "Invalid or expired refresh token.");
            o.addProperty("status", -1);
            return o;
        }
        JsonObject user = userById(v[0]);
        if (user == null) {
            // issued before a restart: keep the session going with what the token names
            user = new JsonObject();
            user.addProperty("_id", v[0]);
        }
        return session(user, "Token refreshed");
    }

    private JsonElement findUpdateUser(Req r) {
        String uniqueId = need(r, "uniqueId");
        JsonObject d = r.body.deepCopy();
        d.addProperty("remoteAddress", r.remote);
        d.addProperty("updatedAt", System.currentTimeMillis());
        boolean existed = devices.put(uniqueId, d) != null;
        return login(true, 1, existed ? "Device updated" : "Device registered");
    }

    private JsonElement uploadImage(Req r) {
        String img = need(r, "img");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(img.replaceFirst("^data:[^,]*,", ""));
        } catch (IllegalArgumentException e) {
            throw new BadRequest("img is not Base64");
        }
        if (bytes.length == 0) throw new BadRequest("img is empty");
        String name = id(random, 8) + (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 ? ".png" : ".jpg");
        uploads.put(name, bytes);
        String url = base(r) + "uploads/" + name;
        String userId = r.s("user_id");
        JsonObject user = userId == null ? null : userById(userId);
        if (user != null) {
            user.addProperty("profile_pic", url);
            user.addProperty("user_pic", url);
        }
        JsonObject o = login(true, 1, "Image uploaded");
        o.addProperty("url", url);
        JsonArray data = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("url", url);
        data.add(item);
        o.add("data", data);
        return o;
    }

    /** A plain HTML page standing in for one of the airport's web pages. */
    private static Raw page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object upload(Req r) {
        byte[] b = uploads.get(r.path.substring("/uploads/".length()));
        if (b == null) return new Status(404, fail("No such upload"));
        return new Raw(200, r.path.endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    private Object media(Req r) {
        String name = r.path.substring("/media/".length());
        if (!name.matches("[A-Za-z0-9_-]{1,64}\\.png")) return new Status(404, fail("No such image"));
        return new Raw(200, "image/png", media.computeIfAbsent(name, Media::render));
    }

    // ------------------------------------------------------------------ sharing

    /** Share links by id: {link, user_id, user_name, user_pic, active, created}. */
    private final Map<String, JsonObject> links = new ConcurrentHashMap<>();

    JsonObject link(String id) {
        return id == null ? null : links.get(id.trim());
    }

    /** Ends a share link; returns false when it was not active. */
    boolean endLink(String id) {
        JsonObject l = link(id);
        if (l == null || !l.get("active").getAsBoolean()) return false;
        l.addProperty("active", false);
        l.addProperty("ended", System.currentTimeMillis());
        return true;
    }

    private JsonElement shareLink(Req r) {
        JsonObject fail = new JsonObject();
        fail.addProperty("success", false);
        if (!tokenValid(r.s("token"))) {
            fail.addProperty("status", -1);
            fail.addProperty("message", AUTH_FAILED);
            return fail;
        }
        String userId = r.s("user_id");
        if (userId == null || userId.isBlank()) {
            fail.addProperty("message", "Missing user_id");
            return fail;
        }
        for (JsonObject l : links.values()) {
            if (l.get("active").getAsBoolean() && l.get("user_id").getAsString().equals(userId)) {
                l.addProperty("user_name", Json.str(r.body, "user_name", ""));
                l.addProperty("user_pic", Json.str(r.body, "user_pic", ""));
                return shareLinkAnswer(l);
            }
        }
        JsonObject l = new JsonObject();
        l.addProperty("link", id(random, 6));
        l.addProperty("user_id", userId);
        l.addProperty("user_name", Json.str(r.body, "user_name", ""));
        l.addProperty("user_pic", Json.str(r.body, "user_pic", ""));
        l.addProperty("active", true);
        l.addProperty("created", System.currentTimeMillis());
        links.put(l.get("link").getAsString(), l);
        return shareLinkAnswer(l);
    }

    private static JsonObject shareLinkAnswer(JsonObject l) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("url", l.get("link").getAsString());
        return o;
    }

    private JsonElement shareStatus(Req r) {
        JsonObject o = new JsonObject();
        if (!tokenValid(r.s("token"))) {
            o.addProperty("success", false);
            o.addProperty("status", -1);
            o.addProperty("message", AUTH_FAILED);
            o.add("data", JsonNull.INSTANCE);
            return o;
        }
        JsonObject l = link(r.s("link"));
        if (l == null || !l.get("active").getAsBoolean()) {
            o.addProperty("success", false);
            o.addProperty("message", l == null ? "Unknown link" : "Link is expired");
            o.add("data", JsonNull.INSTANCE);
            return o;
        }
        JsonObject known = userById(l.get("user_id").getAsString());
        JsonObject u = known != null ? known.deepCopy() : new JsonObject();
        if (known == null) {
            String name = Json.str(l, "user_name", "");
            u.addProperty("_id", l.get("user_id").getAsString());
            u.addProperty("profile_pic", Json.str(l, "user_pic", ""));
            u.addProperty("type", "mobile");
            u.addProperty("status", "active");
            u.addProperty("admin_created", false);
            u.addProperty("is_admin", false);
            u.addProperty("profile_completed", true);
            u.addProperty("country_code", "");
            u.addProperty("mobile", "");
            u.addProperty("password", "");
            u.addProperty("member_since", "");
            u.addProperty("verified", true);
            u.addProperty("email", "");
            u.addProperty("appname", "sharjah");
            u.addProperty("role", "user");
            u.addProperty("last_login", "");
            u.addProperty("last_name", "");
            u.addProperty("first_name", name);
            u.addProperty("name", name);
        }
        String sharedName = Json.str(l, "user_name", "");
        String sharedPic = Json.str(l, "user_pic", "");
        u.addProperty("user_name", sharedName.isEmpty() ? Json.str(u, "first_name", "") : sharedName);
        u.addProperty("user_pic", sharedPic.isEmpty() ? Json.str(u, "profile_pic", "") : sharedPic);
        u.addProperty("password", "");
        o.addProperty("success", true);
        o.addProperty("message", "Link is active");
        o.add("data", u);
        return o;
    }

    // ------------------------------------------------------------------ content

    private JsonObject list(JsonArray data) {
        JsonObject o = ok(data.size() + " item(s)");
        o.add("data", data);
        return o;
    }

    private JsonElement launchAlert(Req r) {
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonElement e : files.read("alerts.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            long start = now + a.get("startOffsetHours").getAsLong() * 60 * Flights.MINUTE;
            long end = now + a.get("endOffsetHours").getAsLong() * 60 * Flights.MINUTE;
            if (start > now || end < now) continue;
            JsonObject m = new JsonObject();
            m.addProperty("_id", a.get("_id").getAsString());
            m.add("title", Json.multilingual(a.getAsJsonObject("title")));
            m.add("text", Json.multilingual(a.getAsJsonObject("text")));
            m.addProperty("start_date_time", start);
            m.addProperty("end_date_time", end);
            m.addProperty("appname", "sharjah");
            out.add(m);
        }
        return list(out);
    }

    private JsonElement aboutUs(Req r) {
        if (!tokenValid(r.s("token"))) return authFailed(false, false);
        JsonObject about = files.read("about.json").getAsJsonObject();
        JsonObject o = ok("about");
        JsonObject data = new JsonObject();
        data.add("text", about.get("text"));
        data.add("privacy", about.get("privacy"));
        o.add("data", data);
        return o;
    }

    private JsonElement faqs(Req r) {
        if (!tokenValid(r.s("token"))) return authFailed(true, false);
        JsonArray out = new JsonArray();
        for (JsonElement e : files.read("faqs.json").getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            Json.alias(f, "question_text", "question", "answer_data", "answer");
            out.add(f);
        }
        return list(out);
    }

    private JsonElement contacts(Req r) {
        if (!tokenValid(r.s("token"))) return authFailed(true, false);
        JsonArray out = new JsonArray();
        for (JsonElement e : files.read("contacts.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            c.add("label_multilingual", Json.multilingual(c.getAsJsonObject("label_multilingual")));
            Json.alias(c, "label", "name", "label_multilingual", "labelMultilingual", "contact_number", "number");
            out.add(c);
        }
        return list(out);
    }

    private JsonElement addReview(Req r) {
        JsonObject review = r.body.deepCopy();
        if (review.size() == 0 && r.raw.length > 0) {
            review.addProperty("text", new String(r.raw, StandardCharsets.UTF_8));
        }
        if (review.size() == 0) throw new BadRequest("Empty review");
        review.addProperty("_id", id(random, 12));
        review.addProperty("receivedAt", System.currentTimeMillis());
        reviews.add(review);
        JsonArray data = new JsonArray();
        data.add(review);
        JsonObject o = ok("Thank you for your feedback");
        o.add("data", data);
        return o;
    }

    private JsonElement wifi(Req r) {
        String token = r.s("token");
        if (token != null && !tokenValid(token)) return authFailed(true, false);
        JsonArray out = new JsonArray();
        for (JsonElement e : files.read("wifi.json").getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            w.add("text", Json.multilingual(w.getAsJsonObject("text")));
            out.add(w);
        }
        return list(out);
    }

    private JsonElement prohibited(Req r) {
        if (!tokenValid(r.s("token"))) return authFailed(true, false);
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonElement e : files.read("prohibited.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            JsonObject text = new JsonObject();
            for (String lang : new String[]{"en", "ar", "hi", "ru"}) {
                JsonObject local = new JsonObject();
                local.addProperty("title", Json.str(p.getAsJsonObject("title"), lang, Json.str(p.getAsJsonObject("title"), "en", "")));
                local.addProperty("desc", Json.str(p.getAsJsonObject("desc"), lang, Json.str(p.getAsJsonObject("desc"), "en", "")));
                text.add(lang, local);
            }
            JsonObject b = new JsonObject();
            b.addProperty("_id", p.get("key").getAsString());
            b.add("data_multilingual", Json.multilingual(p.getAsJsonObject("title")));
            b.addProperty("text", text.toString());
            b.addProperty("appname", "sharjah");
            b.addProperty("imgIcon", absolute(r, p.get("icon").getAsString()));
            b.addProperty("updated", now - p.get("updatedDaysAgo").getAsLong() * Flights.DAY);
            out.add(b);
        }
        return list(out);
    }

    private JsonElement feeds(Req r, String file) {
        if (!tokenValid(r.s("token"))) return authFailed(true, false);
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonElement e : files.read(file).getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            long start = now + f.get("startOffsetDays").getAsLong() * Flights.DAY;
            long end = now + f.get("endOffsetDays").getAsLong() * Flights.DAY;
            if (start > now || end < now) continue;
            JsonObject o = new JsonObject();
            o.addProperty("_id", f.get("key").getAsString());
            o.add("multilingual_desc", Json.multilingual(f.getAsJsonObject("desc")));
            o.add("multilingual_name", Json.multilingual(f.getAsJsonObject("name")));
            o.add("multilingual_address", Json.multilingual(f.getAsJsonObject("address")));
            o.addProperty("image_url", absolute(r, f.get("image").getAsString()));
            o.addProperty("contact_number", Json.str(f, "contact_number", ""));
            o.addProperty("end_date_time", end);
            o.addProperty("start_date_time", start);
            o.addProperty("appname", "sharjah");
            out.add(o);
        }
        return list(out);
    }

    /** A POI as the app reads it: absolute image URL, and the models' property names beside the wire names. */
    private JsonObject poiOut(Req r, JsonObject p) {
        JsonObject c = p.deepCopy();
        c.addProperty("poi_url", absolute(r, Json.str(c, "poi_url", "")));
        JsonObject ml = c.getAsJsonObject("poi_multilingual");
        if (ml != null) {
            for (Map.Entry<String, JsonElement> e : ml.entrySet()) {
                if (e.getValue().isJsonObject()) Json.alias(e.getValue().getAsJsonObject(), "location_text", "locationText");
            }
        }
        Json.alias(c, "user_id", "userId", "poi_url", "poiUrl", "location_text", "locationText", "_id", "id",
                "poi_multilingual", "poiMultilingual");
        return c;
    }

    private JsonElement getPois(Req r) {
        if (!tokenValid(r.s("token"))) return authFailed(true, true);
        JsonArray out = new JsonArray();
        for (JsonObject p : pois) out.add(poiOut(r, p));
        return flightResponse(out.size() + " places", new JsonArray(), out);
    }

    private JsonElement getFavourites(Req r) {
        String device = need(r, "uniqueId");
        JsonArray out = new JsonArray();
        Map<String, String> fav = favourites.getOrDefault(device, Collections.emptyMap());
        synchronized (fav) {
            for (Map.Entry<String, String> e : fav.entrySet()) {
                JsonObject p = poiById.get(e.getKey());
                if (p == null) continue;
                JsonObject c = poiOut(r, p);
                c.addProperty("storedDateTime", e.getValue());
                out.add(c);
            }
        }
        return list(out);
    }

    private JsonElement addFavourite(Req r) {
        String device = need(r, "uniqueId");
        String refid = need(r, "refid");
        JsonObject p = poiById.get(refid);
        if (p == null) {
            JsonObject o = fail("Unknown place " + refid);
            o.add("data", new JsonArray());
            return o;
        }
        Map<String, String> fav = favourites.computeIfAbsent(device, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        String when = Json.str(r.body, "storedDateTime", Long.toString(System.currentTimeMillis()));
        fav.put(refid, when);
        JsonArray data = new JsonArray();
        data.add(poiOut(r, p));
        JsonObject o = ok("Added to favourites");
        o.add("data", data);
        return o;
    }

    private JsonElement removeFavourite(Req r) {
        String device = need(r, "uniqueId");
        String refid = need(r, "refid");
        Map<String, String> fav = favourites.get(device);
        boolean removed = fav != null && fav.remove(refid) != null;
        JsonObject o = removed ? ok("Removed from favourites") : fail("Not a favourite");
        o.add("data", new JsonArray());
        return o;
    }

    private JsonElement ads(Req r) {
        String place = need(r, "placeName");
        String child = Json.str(r.body, "childPlaceName", "");
        long now = System.currentTimeMillis();
        List<JsonObject> active = new ArrayList<>();
        for (JsonElement e : files.read("ads.json").getAsJsonObject().getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject();
            if (!Json.str(c, "placeName", "").equalsIgnoreCase(place)) continue;
            if (!child.isEmpty() && !Json.str(c, "childPlaceName", "").equalsIgnoreCase(child)) continue;
            long start = now + c.get("startOffsetDays").getAsLong() * Flights.DAY;
            long end = now + c.get("endOffsetDays").getAsLong() * Flights.DAY;
            if (start > now || end < now) continue;
            JsonObject a = new JsonObject();
            a.addProperty("_id", c.get("_id").getAsString());
            a.addProperty("campaignName", Json.str(c, "campaignName", ""));
            a.addProperty("campaginType", Json.str(c, "campaginType", "Image"));
            a.addProperty("placeName", Json.str(c, "placeName", ""));
            a.addProperty("childPlaceName", Json.str(c, "childPlaceName", ""));
            a.addProperty("section", Json.str(c, "section", ""));
            a.addProperty("postedUrl", absolute(r, Json.str(c, "postedUrl", "")));
            a.addProperty("webUrl", Json.str(c, "webUrl", ""));
            a.addProperty("androidUrl", Json.str(c, "androidUrl", ""));
            a.addProperty("isHeader", false);
            a.addProperty("airportCode", Json.str(r.body, "airportCode", "sharjah"));
            a.addProperty("appname", "sharjah");
            a.addProperty("startDate", Instant.ofEpochMilli(start).toString());
            a.addProperty("endDate", Instant.ofEpochMilli(end).toString());
            active.add(a);
        }
        if (active.isEmpty()) {
            JsonObject o = fail("No ads for " + place);
            o.add("data", new JsonArray());
            return o;
        }
        boolean sectioned = false;
        for (JsonObject a : active) sectioned |= !Json.str(a, "section", "").isEmpty();
        if (!sectioned) return list(Json.array(active));
        // places: one header entry whose data maps each section (food_drink, shopping, offers) to its ads
        JsonObject sections = new JsonObject();
        for (String s : new String[]{"food_drink", "shopping", "offers"}) sections.add(s, new JsonArray());
        for (JsonObject a : active) {
            String s = Json.str(a, "section", "");
            if (!sections.has(s)) sections.add(s, new JsonArray());
            sections.getAsJsonArray(s).add(a);
        }
        JsonObject header = new JsonObject();
        header.addProperty("_id", place);
        header.addProperty("campaignName", place);
        header.addProperty("campaginType", "");
        header.addProperty("placeName", place);
        header.addProperty("postedUrl", "");
        header.addProperty("webUrl", "");
        header.addProperty("androidUrl", "");
        header.addProperty("isHeader", true);
        header.add("data", sections);
        JsonArray data = new JsonArray();
        data.add(header);
        return list(data);
    }

    // ------------------------------------------------------------------ services beside the backend

    private JsonElement ipLookup(Req r) {
        JsonObject o = new JsonObject();
        JsonObject loc = IpRanges.find(files.read("iplocations.json").getAsJsonArray(), r.remote);
        if (loc == null) {
            o.addProperty("status", "fail");
            o.addProperty("message", "no data for this address");
            o.addProperty("query", r.remote);
            return o;
        }
        o.addProperty("status", "success");
        for (Map.Entry<String, JsonElement> e : loc.entrySet()) {
            if (!e.getKey().equals("cidr")) o.add(e.getKey(), e.getValue());
        }
        o.addProperty("query", r.remote);
        return o;
    }

    private Object weather(Req r) {
        JsonObject city = flights.city(r.q("q"));
        if (city == null) {
            JsonObject o = new JsonObject();
            o.addProperty("cod", "404");
            o.addProperty("message", "city not found");
            return new Status(404, o);
        }
        return Weather.current(city, r.q("units"), System.currentTimeMillis());
    }

    private JsonElement chat(Req r) {
        return nlp.answer(Json.str(r.body, "query", ""), System.currentTimeMillis());
    }

    // ------------------------------------------------------------------ test / admin hooks

    private Object stubOtp(Req r) {
        String mobile = r.q("mobile");
        if (mobile == null || mobile.isBlank()) throw new BadRequest("Missing mobile");
        String m = mobile.replaceAll("\\D", "").replaceFirst("^0+", "");
        String code = r.q("code");
        for (Map.Entry<String, long[]> e : otps.entrySet()) {
            String k = e.getKey();
            String km = k.substring(k.indexOf('-') + 1);
            boolean match = code != null && !code.isBlank() ? k.equals(phoneKey(code, mobile)) : km.equals(m);
            if (match) {
                JsonObject o = ok("otp");
                o.addProperty("mobile", km);
                o.addProperty("code", k.substring(0, k.indexOf('-')));
                o.addProperty("otp", String.format("%0" + e.getValue()[2] + "d", e.getValue()[0]));
                o.addProperty("expires", e.getValue()[1]);
                return o;
            }
        }
        return new Status(404, fail("No code was sent to " + mobile));
    }

    private Object stubFlightStatus(Req r) {
        JsonObject change = flights.setStatus(need(r, "id"), r.s("status"), System.currentTimeMillis());
        if (change == null) return new Status(404, fail("Unknown flight " + r.s("id")));
        int sent = sockets.flightUpdate(change);
        JsonObject o = ok("flightupdate sent to " + sent + " client(s)");
        o.add("data", change);
        return o;
    }

    private JsonElement stubPins(Req r) {
        JsonObject o = ok("pins");
        JsonObject data = new JsonObject();
        String device = r.q("deviceid");
        for (Map.Entry<String, Set<String>> e : pins.entrySet()) {
            if (device != null && !device.equals(e.getKey())) continue;
            JsonArray ids = new JsonArray();
            synchronized (e.getValue()) {
                for (String id : e.getValue()) ids.add(id);
            }
            data.add(e.getKey(), ids);
        }
        o.add("data", data);
        return o;
    }

    Crypto crypto() {
        return crypto;
    }
}
