// Backend stand-in: the socket.io (v2 protocol) side. Namespace "/" carries flight updates and live
// location sharing; namespace "/mobile" records the ad analytics the app reports.
package backendstub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class SocketHub {
    static final String FLIGHT_ROOM = "flights:";
    static final String LINK_ROOM = "link:";

    private final int port;
    private final BackendServer backend;
    private SocketIOServer server;
    /** Last position relayed per link, handed to a follower as soon as it joins. */
    private final Map<String, Map<String, Object>> lastPosition = new ConcurrentHashMap<>();
    private final List<JsonObject> analytics = new CopyOnWriteArrayList<>();

    SocketHub(int port, BackendServer backend) {
        this.port = port;
        this.backend = backend;
    }

    void start() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        // Long-polling only. netty-socketio answers the poll that is pending while a client probes
        // the websocket upgrade only once; a poll sent just after that hangs, the client's upgrade
        // stalls until its HTTP read timeout (10 s), and what it emitted meanwhile is lost. The
        // client pings every 5 s, so an idle poll is answered (pong) within that read timeout.
        config.setTransports(Transport.POLLING);
        config.setPingInterval(5000);
        server = new SocketIOServer(config);

        // "/" : flights
        server.addEventListener("flightupdates", Object.class, (client, data, ack) -> {
            Object airport = data instanceof List && !((List<?>) data).isEmpty() ? ((List<?>) data).get(0) : data;
            client.joinRoom(FLIGHT_ROOM + (airport == null ? "sharjah" : airport.toString()));
        });

        // "/" : sharing
        server.addEventListener("trackuser", Object.class, (client, data, ack) -> {
            Map<String, Object> m = asMap(data);
            String link = str(m.get("link"));
            JsonObject l = backend.link(link);
            if (l == null || !l.get("active").getAsBoolean()) {
                client.sendEvent("linkstatus", statusOf(link, l == null ? "unknown" : "stopped"));
                return;
            }
            client.joinRoom(LINK_ROOM + link);
            Map<String, Object> last = lastPosition.get(link);
            if (last != null && !client.getSessionId().toString().equals(last.get("sid"))) {
                client.sendEvent("updateusertrack", relay(last));
            }
        });
        server.addEventListener("trackuserupdate", Object.class, (client, data, ack) -> {
            Map<String, Object> m = asMap(data);
            String link = str(m.get("link"));
            JsonObject l = backend.link(link);
            if (l == null || !l.get("active").getAsBoolean()) {
                client.sendEvent("linkstatus", statusOf(link, l == null ? "unknown" : "stopped"));
                return;
            }
            client.joinRoom(LINK_ROOM + link);
            Map<String, Object> pos = new LinkedHashMap<>(m);
            pos.put("sid", client.getSessionId().toString());
            lastPosition.put(link, pos);
            Map<String, Object> out = relay(pos);
            for (SocketIOClient c : clients(LINK_ROOM + link)) {
                if (!c.getSessionId().equals(client.getSessionId())) c.sendEvent("updateusertrack", out);
            }
        });
        server.addEventListener("stopsharing", Object.class, (client, data, ack) -> {
            String link = str(asMap(data).get("link"));
            backend.endLink(link);
            lastPosition.remove(link);
            for (SocketIOClient c : clients(LINK_ROOM + link)) {
                if (!c.getSessionId().equals(client.getSessionId())) c.sendEvent("linkstatus", statusOf(link, "stopped"));
                c.leaveRoom(LINK_ROOM + link);
            }
        });

        // "/mobile" : ads
        SocketIONamespace mobile = server.addNamespace("/mobile");
        mobile.addEventListener("adsAnalytic", Object.class, (client, data, ack) -> {
            JsonElement tree = Json.tree(data);
            JsonObject rec = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
            if (!tree.isJsonObject()) rec.add("payload", tree);
            rec.addProperty("receivedAt", System.currentTimeMillis());
            analytics.add(rec);
        });

        server.start();
    }

    void stop() {
        if (server == null) return;
        // SocketIOServer.stop() waits out Netty's default 2 s quiet period per event-loop group;
        // starting the shutdown here without one keeps in-process test teardown short.
        for (String field : new String[]{"bossGroup", "workerGroup"}) {
            try {
                java.lang.reflect.Field f = SocketIOServer.class.getDeclaredField(field);
                f.setAccessible(true);
                Object group = f.get(server);
                if (group instanceof io.netty.channel.EventLoopGroup) {
                    ((io.netty.channel.EventLoopGroup) group).shutdownGracefully(0, 2, java.util.concurrent.TimeUnit.SECONDS);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // fall back to the library's own, slower shutdown
            }
        }
        server.stop();
        server = null;
    }

    private Collection<SocketIOClient> clients(String room) {
        return server.getRoomOperations(room).getClients();
    }

    /** Sends {previousFlight, updatedFlight} to every client that asked for flight updates. */
    int flightUpdate(JsonObject change) {
        if (server == null) return 0;
        Object payload = Json.plain(change);
        int n = 0;
        for (SocketIOClient c : server.getAllClients()) {
            boolean subscribed = false;
            for (String room : c.getAllRooms()) subscribed |= room.startsWith(FLIGHT_ROOM);
            if (subscribed) {
                c.sendEvent("flightupdate", payload);
                n++;
            }
        }
        return n;
    }

    /** The fields MapFragment.onTrackUser reads (floor, name, user_id, longitude, latitude), plus the link. */
    private static Map<String, Object> relay(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        Object floor = m.get("floor");
        out.put("floor", floor instanceof Number ? ((Number) floor).intValue() : parseInt(floor));
        out.put("name", m.get("name") == null ? "" : m.get("name"));
        out.put("user_id", m.get("user_id") == null ? "" : m.get("user_id"));
        out.put("longitude", m.get("longitude"));
        out.put("latitude", m.get("latitude"));
        out.put("link", m.get("link"));
        return out;
    }

    private static int parseInt(Object o) {
        try {
            return o == null ? 0 : (int) Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> statusOf(String link, String status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("link", link);
        m.put("status", status);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object data) {
        if (data instanceof Map) return (Map<String, Object>) data;
        if (data instanceof List && !((List<?>) data).isEmpty() && ((List<?>) data).get(0) instanceof Map) {
            return (Map<String, Object>) ((List<?>) data).get(0);
        }
        if (data instanceof String) {
            try {
                return (Map<String, Object>) Json.GSON.fromJson((String) data, Map.class);
            } catch (RuntimeException ignored) {
                // not a JSON object
            }
        }
        return new LinkedHashMap<>();
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    /** Everything recorded from "adsAnalytic", with views and clicks per campaign. */
    JsonObject analytics() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        JsonArray events = new JsonArray();
        Map<String, long[]> totals = new LinkedHashMap<>();
        for (JsonObject e : analytics) {
            events.add(e);
            String id = Json.str(e, "campaginId", "");
            long[] t = totals.computeIfAbsent(id, k -> new long[2]);
            t[0] += number(e, "viewed");
            t[1] += number(e, "click");
        }
        JsonObject byCampaign = new JsonObject();
        for (Map.Entry<String, long[]> t : totals.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("viewed", t.getValue()[0]);
            c.addProperty("click", t.getValue()[1]);
            byCampaign.add(t.getKey(), c);
        }
        o.add("data", events);
        o.add("totals", byCampaign);
        return o;
    }

    private static long number(JsonObject o, String key) {
        try {
            return (long) Double.parseDouble(Json.str(o, key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
