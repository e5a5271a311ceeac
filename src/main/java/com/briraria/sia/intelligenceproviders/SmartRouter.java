package com.briraria.sia.intelligenceproviders;

import android.content.Context;
import android.util.Log;

import com.briraria.sia.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.PriorityQueue;

/**
 * Indoor way finder. It receives every position fix from Jarvis (update), routes from the
 * traveller to the destination over the walkway graph of a route asset, and reports progress to
 * its RoutingProvider: turnByTurnDetail with the steps of a new route, currIndex with the step the
 * traveller has reached, and onReRoute when the traveller has left the route.
 *
 * Route asset format (assets/sharjah_routes.json, assets/limited_mobility_routes.json):
 * <pre>
 * {
 *   "nodes": [
 *     {"id": "A", "lat": 25.321500, "lng": 55.520600, "floor": 0},
 *     {"id": "B", "lat": 25.321700, "lng": 55.520600, "floor": 0},
 *     {"id": "C", "lat": 25.321700, "lng": 55.520900, "floor": 0}
 *   ],
 *   "edges": [["A", "B"], ["B", "C"]]
 * }
 * </pre>
 * A node is a point of a walkway: "id" a unique string, "lat"/"lng" in degrees, "floor" the
 * IndoorAtlas floor level (0 ground floor, 1 first floor). An edge is a pair of node ids that can
 * be walked in both directions in a straight line. An edge between nodes of different floors is a
 * lift, escalator or stairs; it costs its length plus FLOOR_CHANGE_COST_M per floor.
 *
 * The route runs from the traveller to their projection on the nearest walkway of their floor,
 * along the shortest walkway path (Dijkstra) to the destination's projection on the nearest walkway
 * of its floor, and on to the destination itself. Steps are keyed "0", "1", ... in route order; each value is
 * [instruction, distance of the leg that follows], the last one ["you have arrived at your
 * location"]. Instructions are "walk straight", "slight left", "slight right", "turn left", "turn
 * right", and "go up to ..." / "go down to ..." where the route changes floor.
 */
public class SmartRouter implements Observer {

    private static final String TAG = "SmartRouter";

    /** Farther than this from the route, in metres, the traveller is re-routed. */
    static final double REROUTE_DISTANCE_M = 10.0;
    /** A step is announced when the traveller is this many metres before its point. */
    static final double ANNOUNCE_DISTANCE_M = 5.0;
    /** Extra cost in metres of changing one floor. */
    static final double FLOOR_CHANGE_COST_M = 15.0;
    /** Turns smaller than this many degrees are walked straight on. */
    static final double STRAIGHT_MAX_DEG = 20.0;
    /** Turns from STRAIGHT_MAX_DEG up to this many degrees are slight turns. */
    static final double SLIGHT_MAX_DEG = 45.0;

    static final String ARRIVED = "you have arrived at your location";

    private static final double EARTH_RADIUS_M = 6371000.0;

    private final Jarvis.RoutingProvider routingProvider;

    // walkway graph
    private final List<double[]> nodes = new ArrayList<>();          // {lat, lng, floor}
    private final List<int[]> edges = new ArrayList<>();             // {from, to}
    private final List<List<double[]>> adjacency = new ArrayList<>(); // {neighbour, cost}

    // traveller and destination
    private boolean hasPosition;
    private double curLat, curLng;
    private int curFloor;
    private boolean hasDestination;
    private double destLat, destLng;
    private int destFloor;

    // current route
    private final List<double[]> path = new ArrayList<>();           // {lat, lng, floor}
    private double[] cumulative = new double[0];                     // metres from the start to each path point
    private final List<Integer> stepStarts = new ArrayList<>();      // path point where each step starts
    private JSONObject steps = new JSONObject();
    private int currentIndex;
    private int routeVersion;
    private double projectedLat, projectedLng, alongRoute, offRoute;

    public SmartRouter(Jarvis.RoutingProvider routingProvider) {
        this.routingProvider = routingProvider;
    }

    /**
     * Loads the walkway graph from the asset; a route in progress is rebuilt on the new graph. An
     * asset that cannot be read leaves an empty graph, on which routes are straight lines.
     */
    public void initializeIA(Context context, String assetFileName) {
        nodes.clear();
        edges.clear();
        adjacency.clear();
        String json = FileUtils.Companion.loadJSONFromAsset(context, assetFileName);
        if (json != null) {
            try {
                loadGraph(new JSONObject(json));
            } catch (JSONException e) {
                Log.e(TAG, "route asset " + assetFileName + " is not valid", e);
                nodes.clear();
                edges.clear();
                adjacency.clear();
            }
        }
        if (hasPosition && hasDestination) {
            startRoute();
        }
    }

    void loadGraph(JSONObject graph) throws JSONException {
        HashMap<String, Integer> ids = new HashMap<>();
        JSONArray jsonNodes = graph.getJSONArray("nodes");
        for (int i = 0; i < jsonNodes.length(); i++) {
            JSONObject node = jsonNodes.getJSONObject(i);
            ids.put(node.getString("id"), nodes.size());
            nodes.add(new double[]{node.getDouble("lat"), node.getDouble("lng"), node.getInt("floor")});
            adjacency.add(new ArrayList<double[]>());
        }
        JSONArray jsonEdges = graph.optJSONArray("edges");
        for (int i = 0; jsonEdges != null && i < jsonEdges.length(); i++) {
            JSONArray edge = jsonEdges.getJSONArray(i);
            Integer from = ids.get(edge.getString(0));
            Integer to = ids.get(edge.getString(1));
            if (from == null || to == null || from.equals(to)) {
                Log.w(TAG, "edge " + edge + " names an unknown node");
                continue;
            }
            edges.add(new int[]{from, to});
            double cost = cost(nodes.get(from), nodes.get(to));
            adjacency.get(from).add(new double[]{to, cost});
            adjacency.get(to).add(new double[]{from, cost});
        }
    }

    /**
     * Sets where the route ends and routes there from the last known position (or from the first
     * fix that arrives).
     */
    public void setDestination(double lat, double lng, int floor) {
        destLat = lat;
        destLng = lng;
        destFloor = floor;
        hasDestination = true;
        if (hasPosition) {
            startRoute();
        }
    }

    /**
     * Sets the traveller's position without a fix, e.g. a chosen start point.
     */
    public void setOrigin(double lat, double lng, int floor) {
        curLat = lat;
        curLng = lng;
        curFloor = floor;
        hasPosition = true;
        if (hasDestination) {
            startRoute();
        }
    }

    /**
     * Jarvis passes each fix as {"type": "locationupdate", "lat", "lng", "floor"}.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (!(arg instanceof JSONObject)) {
            return;
        }
        JSONObject object = (JSONObject) arg;
        if (!"locationupdate".equals(object.optString("type"))) {
            return;
        }
        try {
            curLat = object.getDouble("lat");
            curLng = object.getDouble("lng");
            curFloor = object.getInt("floor");
        } catch (JSONException e) {
            Log.w(TAG, "location update without a position", e);
            return;
        }
        boolean first = !hasPosition;
        hasPosition = true;
        if (!hasDestination) {
            return;
        }
        if (first || path.isEmpty()) {
            startRoute();
        } else {
            getDistanceAndProjectionOnUpdate();
        }
    }

    /**
     * Projects the last position on the route. Off the route by more than REROUTE_DISTANCE_M the
     * traveller is re-routed (onReRoute, then a new route unless the provider set a destination
     * itself); on the route the step reached is reported through currIndex.
     */
    public void getDistanceAndProjectionOnUpdate() {
        if (!hasPosition || !hasDestination || path.isEmpty()) {
            return;
        }
        project(curLat, curLng, curFloor);
        if (offRoute > REROUTE_DISTANCE_M) {
            int version = routeVersion;
            routingProvider.onReRoute();
            if (version == routeVersion) {
                startRoute();
            }
            return;
        }
        reportIndex();
    }

    /**
     * Reports the last step whose point lies at most ANNOUNCE_DISTANCE_M ahead of the traveller;
     * the index never goes back on the same route.
     */
    private void reportIndex() {
        for (int i = 0; i < stepStarts.size(); i++) {
            if (cumulative[stepStarts.get(i)] <= alongRoute + ANNOUNCE_DISTANCE_M) {
                currentIndex = Math.max(currentIndex, i);
            }
        }
        routingProvider.currIndex(currentIndex);
    }

    /**
     * The current route: "path" (points with lat, lng, floor), "steps" (as sent to
     * turnByTurnDetail), "index" (the step reached), "distance" (metres left along the route),
     * "totalDistance", "projection" (the traveller's point on the route, with "offRoute" in
     * metres) and "destination". Without a route, "path" and "steps" are empty and "distance" is 0.
     */
    public JSONObject getRouteDetail() {
        JSONObject detail = new JSONObject();
        try {
            JSONArray points = new JSONArray();
            for (double[] p : path) {
                points.put(point(p[0], p[1], (int) p[2]));
            }
            double total = cumulative.length == 0 ? 0 : cumulative[cumulative.length - 1];
            detail.put("path", points);
            detail.put("steps", steps);
            detail.put("index", currentIndex);
            detail.put("totalDistance", total);
            detail.put("distance", path.isEmpty() ? 0 : Math.max(0, total - alongRoute));
            if (!path.isEmpty()) {
                JSONObject projection = point(projectedLat, projectedLng, curFloor);
                projection.put("offRoute", offRoute);
                detail.put("projection", projection);
            }
            if (hasDestination) {
                detail.put("destination", point(destLat, destLng, destFloor));
            }
        } catch (JSONException e) {
            Log.e(TAG, "route detail", e);
        }
        return detail;
    }

    /**
     * Builds a new route from the current position, sends its steps and reports the first step.
     */
    private void startRoute() {
        buildRoute();
        routeVersion++;
        routingProvider.turnByTurnDetail(steps);
        project(curLat, curLng, curFloor);
        reportIndex();
    }

    void buildRoute() {
        path.clear();
        stepStarts.clear();
        currentIndex = 0;
        alongRoute = 0;
        double[] start = {curLat, curLng, curFloor};
        double[] end = {destLat, destLng, destFloor};

        double[] startProjection = nearestOnGraph(start);
        double[] endProjection = nearestOnGraph(end);
        List<double[]> graphPath = null;
        if (startProjection != null && endProjection != null) {
            graphPath = shortestPath(startProjection, endProjection);
        }
        // The route starts where the traveller stands, so a traveller away from the walkways is
        // still on it; the first leg joins the nearest walkway.
        addPoint(start);
        if (graphPath != null) {
            for (double[] p : graphPath) {
                addPoint(p);
            }
        }
        addPoint(end);
        if (path.size() == 1) {
            // start and destination at the same point
            path.add(path.get(0).clone());
        }

        cumulative = new double[path.size()];
        for (int i = 1; i < path.size(); i++) {
            cumulative[i] = cumulative[i - 1] + distance(path.get(i - 1), path.get(i));
        }
        buildSteps();
    }

    /** Adds a point unless it repeats the last one. */
    private void addPoint(double[] p) {
        if (!path.isEmpty()) {
            double[] last = path.get(path.size() - 1);
            if (last[2] == p[2] && distance(last, p) < 0.5) {
                return;
            }
        }
        path.add(new double[]{p[0], p[1], p[2]});
    }

    /**
     * The nearest point on a walkway of the point's floor (any floor when that floor has none):
     * {lat, lng, floor, edge index, fraction along the edge}, or null without edges.
     */
    private double[] nearestOnGraph(double[] p) {
        double[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int pass = 0; pass < 2 && best == null; pass++) {
            for (int e = 0; e < edges.size(); e++) {
                double[] a = nodes.get(edges.get(e)[0]);
                double[] b = nodes.get(edges.get(e)[1]);
                boolean sameFloor = a[2] == p[2] && b[2] == p[2];
                if (pass == 0 && !sameFloor) {
                    continue;
                }
                double t = a[2] == b[2] ? fraction(p, a, b) : (distance(p, a) <= distance(p, b) ? 0 : 1);
                double[] q = interpolate(a, b, t);
                double d = planarDistance(p, q);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new double[]{q[0], q[1], t < 0.5 ? a[2] : b[2], e, t};
                }
            }
        }
        return best;
    }

    /**
     * Dijkstra from the start projection to the end projection over the graph plus two virtual
     * nodes placed on their edges. Returns the points in order, or null when they are not
     * connected.
     */
    private List<double[]> shortestPath(double[] from, double[] to) {
        final int n = nodes.size();
        final int source = n;
        final int target = n + 1;
        List<List<double[]>> extra = new ArrayList<>();
        for (int i = 0; i < n + 2; i++) {
            extra.add(new ArrayList<double[]>());
        }
        connect(extra, source, from);
        connect(extra, target, to);
        if ((int) from[3] == (int) to[3]) {
            double cost = distance(from, to);
            extra.get(source).add(new double[]{target, cost});
            extra.get(target).add(new double[]{source, cost});
        }

        final double[] dist = new double[n + 2];
        int[] previous = new int[n + 2];
        Arrays.fill(dist, Double.MAX_VALUE);
        Arrays.fill(previous, -1);
        dist[source] = 0;
        PriorityQueue<double[]> queue = new PriorityQueue<>(11, (x, y) -> Double.compare(x[0], y[0]));
        queue.add(new double[]{0, source});
        while (!queue.isEmpty()) {
            double[] head = queue.poll();
            int u = (int) head[1];
            if (head[0] > dist[u]) {
                continue;
            }
            if (u == target) {
                break;
            }
            List<double[]> neighbours = new ArrayList<>(extra.get(u));
            if (u < n) {
                neighbours.addAll(adjacency.get(u));
            }
            for (double[] edge : neighbours) {
                int v = (int) edge[0];
                double candidate = dist[u] + edge[1];
                if (candidate < dist[v]) {
                    dist[v] = candidate;
                    previous[v] = u;
                    queue.add(new double[]{candidate, v});
                }
            }
        }
        if (dist[target] == Double.MAX_VALUE) {
            return null;
        }
        List<double[]> points = new ArrayList<>();
        for (int v = target; v != -1; v = previous[v]) {
            if (v == source) {
                points.add(0, from);
            } else if (v == target) {
                points.add(0, to);
            } else {
                points.add(0, nodes.get(v));
            }
        }
        return points;
    }

    /** Joins a virtual node to both ends of the edge it lies on. */
    private void connect(List<List<double[]>> extra, int virtual, double[] projection) {
        int[] edge = edges.get((int) projection[3]);
        for (int end : edge) {
            double cost = cost(projection, nodes.get(end));
            extra.get(virtual).add(new double[]{end, cost});
            extra.get(end).add(new double[]{virtual, cost});
        }
    }

    /**
     * One step where the route starts, at every turn and floor change, and the arrival step.
     */
    private void buildSteps() {
        List<String> instructions = new ArrayList<>();
        for (int i = 0; i < path.size() - 1; i++) {
            double[] before = path.get(Math.max(0, i - 1));
            double[] at = path.get(i);
            double[] after = path.get(i + 1);
            String instruction = null;
            if (after[2] != at[2]) {
                int floor = (int) after[2];
                String name = floor == 0 ? "the ground floor" : "floor " + floor;
                instruction = (after[2] > at[2] ? "go up to " : "go down to ") + name;
            } else if (i == 0 || before[2] != at[2]) {
                instruction = "walk straight";
            } else {
                double turn = normalize(bearing(at, after) - bearing(before, at));
                double size = Math.abs(turn);
                String side = turn > 0 ? "right" : "left";
                if (size >= SLIGHT_MAX_DEG) {
                    instruction = "turn " + side;
                } else if (size >= STRAIGHT_MAX_DEG) {
                    instruction = "slight " + side;
                }
            }
            if (instruction != null) {
                instructions.add(instruction);
                stepStarts.add(i);
            }
        }
        instructions.add(ARRIVED);
        stepStarts.add(path.size() - 1);

        steps = new JSONObject();
        try {
            for (int s = 0; s < instructions.size(); s++) {
                JSONArray value = new JSONArray();
                value.put(instructions.get(s));
                if (s < instructions.size() - 1) {
                    double leg = cumulative[stepStarts.get(s + 1)] - cumulative[stepStarts.get(s)];
                    value.put(String.format(Locale.US, "%d m", Math.max(1, Math.round(leg))));
                }
                steps.put(String.valueOf(s), value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "steps", e);
        }
    }

    /**
     * Sets the traveller's nearest point on the route (route segments of their floor), how far
     * along the route it lies, and how far the traveller is from it. With no route segment on the
     * traveller's floor, offRoute is infinite.
     */
    private void project(double lat, double lng, int floor) {
        double[] p = {lat, lng, floor};
        offRoute = Double.POSITIVE_INFINITY;
        for (int i = 0; i + 1 < path.size(); i++) {
            double[] a = path.get(i);
            double[] b = path.get(i + 1);
            if (a[2] != floor || b[2] != floor) {
                continue;
            }
            double t = fraction(p, a, b);
            double[] q = interpolate(a, b, t);
            double d = planarDistance(p, q);
            if (d < offRoute) {
                offRoute = d;
                projectedLat = q[0];
                projectedLng = q[1];
                alongRoute = cumulative[i] + t * (cumulative[i + 1] - cumulative[i]);
            }
        }
        if (path.size() == 1 || (offRoute == Double.POSITIVE_INFINITY && path.size() > 0 && path.get(0)[2] == floor)) {
            projectedLat = path.get(0)[0];
            projectedLng = path.get(0)[1];
            offRoute = planarDistance(p, path.get(0));
        }
    }

    private static JSONObject point(double lat, double lng, int floor) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("lat", lat);
        object.put("lng", lng);
        object.put("floor", floor);
        return object;
    }

    /** Walking cost of an edge: its length plus the floor change. */
    private static double cost(double[] a, double[] b) {
        return distance(a, b) + Math.abs(a[2] - b[2]) * FLOOR_CHANGE_COST_M;
    }

    /** Great-circle distance in metres, ignoring floors. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS_M * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** East and north offsets of b from a in metres (flat earth, fine at airport scale). */
    private static double[] offset(double[] a, double[] b) {
        double metresPerDegree = Math.toRadians(EARTH_RADIUS_M);
        double east = (b[1] - a[1]) * metresPerDegree * Math.cos(Math.toRadians(a[0]));
        double north = (b[0] - a[0]) * metresPerDegree;
        return new double[]{east, north};
    }

    private static double planarDistance(double[] a, double[] b) {
        double[] d = offset(a, b);
        return Math.hypot(d[0], d[1]);
    }

    /** Where p falls along a→b, clamped to [0, 1]. */
    private static double fraction(double[] p, double[] a, double[] b) {
        double[] ab = offset(a, b);
        double[] ap = offset(a, p);
        double length = ab[0] * ab[0] + ab[1] * ab[1];
        if (length == 0) {
            return 0;
        }
        double t = (ap[0] * ab[0] + ap[1] * ab[1]) / length;
        return Math.max(0, Math.min(1, t));
    }

    private static double[] interpolate(double[] a, double[] b, double t) {
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, t < 0.5 ? a[2] : b[2]};
    }

    /** Compass bearing of a→b in degrees, 0 north, 90 east. */
    private static double bearing(double[] a, double[] b) {
        double[] d = offset(a, b);
        return Math.toDegrees(Math.atan2(d[0], d[1]));
    }

    /** An angle in degrees brought into (-180, 180]. */
    private static double normalize(double angle) {
        while (angle > 180) {
            angle -= 360;
        }
        while (angle <= -180) {
            angle += 360;
        }
        return angle;
    }
}
