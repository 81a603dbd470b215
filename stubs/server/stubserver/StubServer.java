// Stands in for the servers the app talks to, on 127.0.0.1: the transit API (search, stops, lines,
// departures, alerts, user events and their ratings), the partner posts API, the trip planner
// (plan, stops inside a rectangle) and the Google Places web service (autocomplete, details).
// Every answer is computed from the request and the data file, read from the path in the system
// property prochainbus.stub.data, by default stubs/server/data/transit.json relative to the
// working directory (the project root under Maven).
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stub server: one HttpServer with four bases (/api, /partners, /otp, /places).
 */
public class StubServer {

    /** Format of Disruption's start_date and end_date (local time). */
    static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Radius of the nearest stops, and of a search without a query. */
    static final double NEAR_RADIUS = 2000;
    /** Most stops in a nearest-stops answer. */
    static final int NEAR_MAX = 10;

    /** An answer other than 200: status and message. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int mStatus;

        HttpError(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    private final HttpServer mServer;
    private final Data mData;
    private final Planner mPlanner;
    private final List<JsonObject> mUserEvents = new CopyOnWriteArrayList<>();
    private final Map<Integer, Map<String, Boolean>> mRatings = new ConcurrentHashMap<>();
    private final AtomicInteger mNextEventId = new AtomicInteger(1000);

    private StubServer() throws IOException {
        mData = new Data(Paths.get(System.getProperty("prochainbus.stub.data", "stubs/server/data/transit.json")));
        mPlanner = new Planner(mData);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /**
     * Starts a server on a free port of 127.0.0.1 and points the app's settings at it.
     *
     * @return the running server
     */
    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.mServer.start();
            System.setProperty("prochainbus.api.url", s.baseUrl() + "/api");
            System.setProperty("prochainbus.partners.url", s.baseUrl() + "/partners");
            System.setProperty("prochainbus.otp.url", s.baseUrl() + "/otp");
            System.setProperty("prochainbus.places.url", s.baseUrl() + "/places");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start", e);
        }
    }

    /** @return http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Stops the server at once. */
    public void stop() {
        mServer.stop(0);
    }

    /** @return the user events POSTed so far (the posted user_event objects, each with its given "id") */
    public List<JsonObject> getPostedEvents() {
        return new ArrayList<>(mUserEvents);
    }

    /**
     * @param eventId id of an alert or of a posted user event
     * @return user id to true (up) or false (down), as rated so far
     */
    public Map<String, Boolean> getRatings(int eventId) {
        return new LinkedHashMap<>(mRatings.getOrDefault(eventId, Map.of()));
    }

    /** Starts the server, prints its base URL and waits. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    /** Splits the path (decoded segments) and the query, dispatches on the base, writes the JSON answer. */
    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            Map<String, String> q = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            String base = seg.isEmpty() ? "" : seg.remove(0);
            switch (base) {
                case "api":
                    body = api(seg, ex);
                    break;
                case "partners":
                    body = post(seg);
                    break;
                case "otp":
                    body = otp(seg, q);
                    break;
                case "places":
                    body = places(seg, q);
                    break;
                default:
                    throw new HttpError(404, "unknown base " + base);
            }
        } catch (HttpError e) {
            status = e.mStatus;
            body = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = error(e.toString());
        }
        byte[] bytes = new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    // ---- transit API ----

    /**
     * The transit API: /search, /stop/near, /stop/{id}, /route/{id}/direction/{d} (route_directions and
     * the stops of direction d in order), /route/{id}/impacted_alerts, /impacted_alerts/agency/{id}/lang/{l},
     * /trip/..., POST /user_events and /user_events/{id}/{up|down}/{user}.
     */
    private JsonElement api(List<String> s, HttpExchange ex) throws IOException {
        String first = s.isEmpty() ? "" : s.get(0);
        if (first.equals("search") && s.size() >= 2) {
            return search(s.get(1), s.subList(2, s.size()));
        } else if (first.equals("stop") && s.size() == 6 && s.get(1).equals("near")) {
            return near(Double.parseDouble(s.get(3)), Double.parseDouble(s.get(5)));
        } else if (first.equals("stop") && s.size() == 2) {
            return stopJson(stop(s.get(1)), true);
        } else if (first.equals("route") && s.size() == 4 && s.get(2).equals("direction")) {
            Data.RouteD r = route(s.get(1));
            JsonObject o = routeJson(r, "route_directions", List.of(0, 1));
            JsonArray stops = new JsonArray();
            for (String id : r.stops(Integer.parseInt(s.get(3)))) {
                stops.add(stopJson(mData.mStops.get(id), false));
            }
            o.add("stops", stops);
            return o;
        } else if (first.equals("route") && s.size() == 3 && s.get(2).equals("impacted_alerts")) {
            route(s.get(1));
            JsonArray a = new JsonArray();
            for (JsonObject alert : activeAlerts()) {
                if (s.get(1).equals(str(alert, "route_id"))) {
                    a.add(alertJson(alert, "en"));
                }
            }
            return a;
        } else if (first.equals("impacted_alerts") && s.size() == 5) {
            JsonArray a = new JsonArray();
            for (JsonObject alert : activeAlerts()) {
                if (s.get(2).equals(alert.get("agency_id").getAsString())) {
                    JsonObject wrapper = new JsonObject();
                    wrapper.add("embassy", alertJson(alert, s.get(4)));
                    a.add(wrapper);
                }
            }
            return a;
        } else if (first.equals("trip")) {
            Map<String, String> p = new LinkedHashMap<>();
            for (int i = 1; i + 1 < s.size(); i += 2) {
                p.put(s.get(i), s.get(i + 1));
            }
            LocalDate day = LocalDate.parse(p.get("date"), DateTimeFormatter.BASIC_ISO_DATE);
            Integer dir = p.containsKey("direction") ? Integer.valueOf(p.get("direction")) : null;
            return trips(route(p.get("route")), dir, stop(p.get("stop")).id, day);
        } else if (first.equals("user_events") && s.size() == 1 && ex.getRequestMethod().equals("POST")) {
            String json = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject event = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("user_event").deepCopy();
            event.addProperty("id", mNextEventId.incrementAndGet());
            event.addProperty("created", System.currentTimeMillis());
            mUserEvents.add(event);
            return eventJson(event);
        } else if (first.equals("user_events") && s.size() == 4) {
            return rate(Integer.parseInt(s.get(1)), s.get(2), s.get(3));
        }
        throw new HttpError(404, "no such call " + s);
    }

    private Data.StopD stop(String id) {
        Data.StopD st = mData.mStops.get(id);
        if (st == null) {
            throw new HttpError(404, "unknown stop " + id);
        }
        return st;
    }

    private Data.RouteD route(String id) {
        Data.RouteD r = mData.mRoutes.get(id);
        if (r == null) {
            throw new HttpError(404, "unknown route " + id);
        }
        return r;
    }

    /**
     * /search/{stop|route}[/{q}][/lat/{lat}][/lng/{lng}]: SearchResponse {stops, routes}. Stops whose
     * name or id, lines whose short or long name, hold q (case and accents ignored); nearest first
     * when lat and lng are given, and without q all stops within NEAR_RADIUS. A stop search also
     * lists the lines of the stops found and the lines that match; a line search lists no stops.
     */
    private JsonObject search(String type, List<String> rest) {
        String query = null;
        Double lat = null, lng = null;
        for (int i = 0; i < rest.size(); i++) {
            if (rest.get(i).equals("lat") && i + 1 < rest.size()) {
                lat = Double.valueOf(rest.get(++i));
            } else if (rest.get(i).equals("lng") && i + 1 < rest.size()) {
                lng = Double.valueOf(rest.get(++i));
            } else {
                query = Data.fold(rest.get(i));
            }
        }
        final Double fLat = lat, fLng = lng;
        List<Data.StopD> stops = new ArrayList<>();
        for (Data.StopD st : mData.mStops.values()) {
            boolean match = query == null
                    ? fLat != null && fLng != null && Data.distance(fLat, fLng, st.lat, st.lng) <= NEAR_RADIUS
                    : Data.fold(st.name).contains(query) || Data.fold(st.id).equals(query);
            if (match) {
                stops.add(st);
            }
        }
        List<Data.RouteD> routes = new ArrayList<>();
        for (Data.RouteD r : mData.mRoutes.values()) {
            if (query != null && (Data.fold(r.shortName).contains(query) || Data.fold(r.longName).contains(query))) {
                routes.add(r);
            }
        }
        if (fLat != null && fLng != null) {
            stops.sort(Comparator.comparingDouble(st -> Data.distance(fLat, fLng, st.lat, st.lng)));
            routes.sort(Comparator.comparingDouble(r -> routeDistance(r, fLat, fLng)));
        } else {
            stops.sort(Comparator.comparing(st -> Data.fold(st.name)));
        }
        final String fQuery = query;
        routes.sort(Comparator.comparingInt(r -> Data.fold(r.shortName).equals(fQuery) ? 0 : 1));

        JsonObject o = new JsonObject();
        JsonArray sa = new JsonArray();
        JsonArray ra = new JsonArray();
        if (type.equals("stop")) {
            Set<Data.RouteD> lines = new LinkedHashSet<>();
            for (Data.StopD st : stops) {
                sa.add(stopJson(st, true));
                lines.addAll(mData.routesAt(st.id));
            }
            lines.addAll(routes);
            lines.forEach(r -> ra.add(routeJson(r, "directions", List.of(0, 1))));
        } else if (type.equals("route")) {
            routes.forEach(r -> ra.add(routeJson(r, "directions", List.of(0, 1))));
        } else {
            throw new HttpError(404, "unknown search " + type);
        }
        o.add("stops", sa);
        o.add("routes", ra);
        return o;
    }

    private double routeDistance(Data.RouteD r, double lat, double lng) {
        double d = Double.MAX_VALUE;
        for (String id : r.stops) {
            Data.StopD st = mData.mStops.get(id);
            d = Math.min(d, Data.distance(lat, lng, st.lat, st.lng));
        }
        return d;
    }

    /** /stop/near/lat/{lat}/lng/{lng}: StopResponse {stops}, within NEAR_RADIUS, nearest first. */
    private JsonObject near(double lat, double lng) {
        List<Data.StopD> stops = new ArrayList<>(mData.mStops.values());
        stops.removeIf(st -> Data.distance(lat, lng, st.lat, st.lng) > NEAR_RADIUS);
        stops.sort(Comparator.comparingDouble(st -> Data.distance(lat, lng, st.lat, st.lng)));
        JsonArray a = new JsonArray();
        stops.stream().limit(NEAR_MAX).forEach(st -> a.add(stopJson(st, true)));
        JsonObject o = new JsonObject();
        o.add("stops", a);
        return o;
    }

    /** A Stop; with its lines, each with the directions that leave from it. */
    private JsonObject stopJson(Data.StopD st, boolean withRoutes) {
        JsonObject o = new JsonObject();
        o.addProperty("stop_id", st.id);
        o.addProperty("stop_name", st.name);
        o.addProperty("stop_lat", st.lat);
        o.addProperty("stop_lon", st.lng);
        JsonObject parsed = new JsonObject();
        parsed.addProperty("city", st.city);
        parsed.addProperty("name", st.name);
        o.add("parsed_name", parsed);
        if (withRoutes) {
            JsonArray routes = new JsonArray();
            for (Data.RouteD r : mData.routesAt(st.id)) {
                List<Integer> dirs = new ArrayList<>();
                for (int dir = 0; dir < 2; dir++) {
                    List<String> ids = r.stops(dir);
                    if (ids.indexOf(st.id) < ids.size() - 1) {
                        dirs.add(dir);
                    }
                }
                routes.add(routeJson(r, "directions", dirs));
            }
            o.add("routes", routes);
        }
        return o;
    }

    /** A Route with the given directions under the given field name. */
    private static JsonObject routeJson(Data.RouteD r, String directionsField, List<Integer> dirs) {
        JsonObject o = new JsonObject();
        o.addProperty("route_id", r.id);
        o.addProperty("route_short_name", r.shortName);
        o.addProperty("route_long_name", r.longName);
        o.addProperty("route_color", r.color);
        o.addProperty("route_text_color", r.textColor);
        JsonArray d = new JsonArray();
        for (int dir : dirs) {
            JsonObject dj = new JsonObject();
            dj.addProperty("direction_id", dir);
            dj.addProperty("direction_headsign", r.headsigns[dir]);
            d.add(dj);
        }
        o.add(directionsField, d);
        return o;
    }

    /**
     * /trip/route/{r}[/direction/{d}]/stop/{s}/date/{yyyyMMdd}: PicksResponse {trips, reverse_stop_id,
     * notifs}: the departures of that day from the stop (weekday or weekend service), by time, each
     * with the user events posted that day on its trip; notifs are the events posted that day at the stop.
     */
    private JsonObject trips(Data.RouteD r, Integer direction, String stopId, LocalDate day) {
        List<JsonObject> picks = new ArrayList<>();
        for (int dir = 0; dir < 2; dir++) {
            List<String> ids = r.stops(dir);
            int idx = ids.indexOf(stopId);
            if ((direction != null && direction != dir) || idx < 0 || idx == ids.size() - 1) {
                continue;
            }
            int offset = r.offsets(dir)[idx];
            for (int start : r.tripStarts(day)) {
                int t = start + offset;
                JsonObject p = new JsonObject();
                String tripId = r.tripId(dir, day, start);
                p.addProperty("departure_time", String.format(Locale.ROOT, "%02d:%02d:00", t / 60, t % 60));
                p.addProperty("trip_id", tripId);
                p.addProperty("stop_headsign", r.headsigns[dir]);
                p.addProperty("direction_id", String.valueOf(dir));
                p.addProperty("stop_sequence", idx + 1);
                p.addProperty("trip_headsign", r.headsigns[dir]);
                p.addProperty("trip_short_name", r.shortName);
                JsonArray events = new JsonArray();
                for (JsonObject e : eventsOn(day)) {
                    if (tripId.equals(str(e, "trip_id"))) {
                        events.add(eventJson(e));
                    }
                }
                p.add("user_events", events);
                picks.add(p);
            }
        }
        picks.sort(Comparator.comparing(p -> p.get("departure_time").getAsString()));
        JsonObject o = new JsonObject();
        JsonArray trips = new JsonArray();
        for (JsonObject p : picks) {
            JsonObject wrapper = new JsonObject();
            wrapper.add("trip", p);
            trips.add(wrapper);
        }
        o.add("trips", trips);
        if (direction != null && r.stops(1 - direction).contains(stopId)) {
            o.addProperty("reverse_stop_id", stopId);
        }
        JsonArray notifs = new JsonArray();
        for (JsonObject e : eventsOn(day)) {
            if (stopId.equals(str(e, "stop_id"))) {
                JsonObject wrapper = new JsonObject();
                wrapper.add("notif", eventJson(e));
                notifs.add(wrapper);
            }
        }
        o.add("notifs", notifs);
        return o;
    }

    private List<JsonObject> eventsOn(LocalDate day) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : mUserEvents) {
            if (Instant.ofEpochMilli(e.get("created").getAsLong()).atZone(Data.ZONE).toLocalDate().equals(day)) {
                l.add(e);
            }
        }
        return l;
    }

    /** A posted user event as a Disruption, valid one hour from its posting. */
    private JsonObject eventJson(JsonObject e) {
        int id = e.get("id").getAsInt();
        LocalDateTime created = LocalDateTime.ofInstant(Instant.ofEpochMilli(e.get("created").getAsLong()), Data.ZONE);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("header_text", str(e, "event_type") == null ? "" : str(e, "event_type"));
        o.addProperty("description_text", str(e, "content"));
        o.addProperty("cause", str(e, "event_type"));
        o.addProperty("source", "user");
        o.addProperty("start_date", DATE_FORMAT.format(created));
        o.addProperty("end_date", DATE_FORMAT.format(created.plusHours(1)));
        o.addProperty("up_vote", votes(id, true));
        o.addProperty("down_vote", votes(id, false));
        return o;
    }

    /** The alerts of the data whose period holds the present time. */
    private List<JsonObject> activeAlerts() {
        LocalDateTime now = LocalDateTime.now(Data.ZONE);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : mData.mAlerts) {
            JsonObject a = e.getAsJsonObject();
            if (!now.isBefore(LocalDateTime.parse(a.get("start").getAsString()))
                    && !now.isAfter(LocalDateTime.parse(a.get("end").getAsString()))) {
                l.add(a);
            }
        }
        return l;
    }

    /** An alert as a Disruption, in the language asked (else English, else the first one). */
    private JsonObject alertJson(JsonObject a, String lang) {
        JsonObject texts = a.getAsJsonObject("text");
        JsonArray t = texts.has(lang) ? texts.getAsJsonArray(lang)
                : texts.has("en") ? texts.getAsJsonArray("en") : texts.entrySet().iterator().next().getValue().getAsJsonArray();
        int id = a.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("alert_id", String.valueOf(id));
        o.addProperty("header_text", t.get(0).getAsString());
        o.addProperty("description_text", t.get(1).getAsString());
        o.addProperty("cause", a.get("cause").getAsString());
        o.addProperty("source", a.get("source").getAsString());
        o.addProperty("start_date", DATE_FORMAT.format(LocalDateTime.parse(a.get("start").getAsString())));
        o.addProperty("end_date", DATE_FORMAT.format(LocalDateTime.parse(a.get("end").getAsString())));
        o.addProperty("up_vote", votes(id, true));
        o.addProperty("down_vote", votes(id, false));
        String routeId = str(a, "route_id");
        if (routeId != null) {
            o.addProperty("route_impacted_alerts", routeId);
            o.add("route", routeJson(mData.mRoutes.get(routeId), "directions", List.of(0, 1)));
        }
        return o;
    }

    /**
     * /user_events/{id}/{up|down}/{user}: RateResponse; stores the user's vote (a new vote replaces
     * the user's last one) and answers the counts, or an error for an unknown event.
     */
    private JsonObject rate(int id, String vote, String user) {
        boolean known = mUserEvents.stream().anyMatch(e -> e.get("id").getAsInt() == id);
        for (JsonElement e : mData.mAlerts) {
            known |= e.getAsJsonObject().get("id").getAsInt() == id;
        }
        if (!known || !(vote.equals("up") || vote.equals("down"))) {
            return error(known ? "unknown vote " + vote : "unknown event " + id);
        }
        mRatings.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(user, vote.equals("up"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("up_vote", votes(id, true));
        o.addProperty("down_vote", votes(id, false));
        return o;
    }

    /** The votes of an alert or user event: those of the data file plus those rated here. */
    private int votes(int id, boolean up) {
        int count = (int) mRatings.getOrDefault(id, Map.of()).values().stream().filter(v -> v == up).count();
        for (JsonElement e : mData.mAlerts) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                count += e.getAsJsonObject().get(up ? "up_vote" : "down_vote").getAsInt();
            }
        }
        return count;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- partner posts ----

    /**
     * /posts/lang/{l}/duration/{min}/connection/{c}: the longest PartnerPost of that language (else
     * English) that can be read within the minutes given; 404 when none fits.
     */
    private JsonObject post(List<String> s) {
        if (s.size() != 7 || !s.get(0).equals("posts")) {
            throw new HttpError(404, "no such call " + s);
        }
        String lang = s.get(2);
        int minutes = Integer.parseInt(s.get(4));
        boolean hasLang = false;
        for (JsonElement e : mData.mPosts) {
            hasLang |= e.getAsJsonObject().get("lang").getAsString().equals(lang);
        }
        JsonObject best = null;
        for (JsonElement e : mData.mPosts) {
            JsonObject p = e.getAsJsonObject();
            int d = p.get("duration").getAsInt();
            if (p.get("lang").getAsString().equals(hasLang ? lang : "en") && d <= minutes
                    && (best == null || d > best.get("duration").getAsInt())) {
                best = p;
            }
        }
        if (best == null) {
            throw new HttpError(404, "no post fits " + minutes + " minutes");
        }
        JsonObject o = best.deepCopy();
        o.remove("lang");
        return o;
    }

    // ---- trip planner ----

    /** The trip planner: .../plan and .../transit/stopsInRectangle. */
    private JsonObject otp(List<String> s, Map<String, String> q) {
        String last = s.isEmpty() ? "" : s.get(s.size() - 1);
        if (last.equals("plan")) {
            return mPlanner.plan(q);
        } else if (s.contains("transit")) {
            return stopsInRectangle(q);
        }
        throw new HttpError(404, "no such call " + s);
    }

    /** /transit/stopsInRectangle: StopList {stops} of the stops inside the rectangle. */
    private JsonObject stopsInRectangle(Map<String, String> q) {
        double lat1 = Double.parseDouble(q.get("lowerLeftLat")), lng1 = Double.parseDouble(q.get("lowerLeftLon"));
        double lat2 = Double.parseDouble(q.get("upperRightLat")), lng2 = Double.parseDouble(q.get("upperRightLon"));
        JsonArray a = new JsonArray();
        for (Data.StopD st : mData.mStops.values()) {
            if (st.lat >= Math.min(lat1, lat2) && st.lat <= Math.max(lat1, lat2)
                    && st.lng >= Math.min(lng1, lng2) && st.lng <= Math.max(lng1, lng2)) {
                JsonObject id = new JsonObject();
                id.addProperty("agencyId", mData.routesAt(st.id).get(0).agency);
                id.addProperty("id", st.id);
                JsonObject o = new JsonObject();
                o.add("id", id);
                o.addProperty("stopName", st.name);
                o.addProperty("stopLat", String.valueOf(st.lat));
                o.addProperty("stopLon", String.valueOf(st.lng));
                a.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("stops", a);
        return o;
    }

    // ---- Google Places ----

    /**
     * /autocomplete/json?input&location: PlaceResponse {predictions, status}, the places whose name
     * holds the input, nearest first when a location is given. /details/json?placeid: PlaceDetails
     * {result {place_id, name, formatted_address, geometry {location {lat, lng}}}, status}.
     */
    private JsonObject places(List<String> s, Map<String, String> q) {
        String call = String.join("/", s);
        JsonObject o = new JsonObject();
        // Any API key in the query is ignored here, while the Google Places web service checks it
        // and answers REQUEST_DENIED without a valid one.
        if (call.endsWith("autocomplete/json")) {
            String input = Data.fold(q.getOrDefault("input", ""));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : mData.mPlaces) {
                // A prediction here is any place whose name, with case and accents folded,
                // contains the folded input. Every match is returned. Google ranks predictions by
                // its own relevance and returns at most five.
                if (Data.fold(e.getAsJsonObject().get("name").getAsString()).contains(input)) {
                    found.add(e.getAsJsonObject());
                }
            }
            // The location sorts the matches strictly by distance here. Google uses the location
            // only as a bias on its ranking.
            if (q.containsKey("location")) {
                String[] ll = q.get("location").split(",");
                double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
                found.sort(Comparator.comparingDouble(p -> Data.distance(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble())));
            }
            JsonArray a = new JsonArray();
            for (JsonObject p : found) {
                // Each prediction carries only place_id and description. Google's predictions also
                // carry further fields, such as structured_formatting and terms.
                JsonObject pr = new JsonObject();
                pr.addProperty("place_id", p.get("place_id").getAsString());
                pr.addProperty("description", p.get("name").getAsString() + ", " + p.get("address").getAsString());
                a.add(pr);
            }
            o.add("predictions", a);
            o.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
            return o;
        } else if (call.endsWith("details/json")) {
            // Without either id parameter, id is null and the lookup below ends in NOT_FOUND.
            // Google answers a details call without a place id with INVALID_REQUEST.
            String id = q.getOrDefault("placeid", q.get("place_id"));
            for (JsonElement e : mData.mPlaces) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("place_id").getAsString().equals(id)) {
                    JsonObject location = new JsonObject();
                    location.add("lat", p.get("lat"));
                    location.add("lng", p.get("lng"));
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", location);
                    // The result holds only these four fields. Google's details result carries
                    // many more unless the request limits them with a fields parameter.
                    JsonObject result = new JsonObject();
                    result.addProperty("place_id", id);
                    result.addProperty("name", p.get("name").getAsString());
                    result.addProperty("formatted_address", p.get("address").getAsString());
                    result.add("geometry", geometry);
                    o.add("result", result);
                    o.addProperty("status", "OK");
                    return o;
                }
            }
            o.addProperty("status", "NOT_FOUND");
            return o;
        }
        throw new HttpError(404, "no such call " + s);
    }
}
