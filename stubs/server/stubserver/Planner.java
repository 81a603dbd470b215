// Part of the stub server (see StubServer): the trip planner's /plan, computed from the stops and the
// timetable of the data file. Walks follow an L-shaped path (north/south, then east/west).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds the itineraries of a plan request: a walk when both ends are close or mode=WALK,
 * otherwise walk, one ride on a line serving a stop near each end, walk.
 */
final class Planner {

    /** Walking speed in metres per second. */
    static final double WALK_SPEED = 1.33;
    /** Straight-line distance under which the plan is a walk. */
    static final double WALK_ONLY_DISTANCE = 800;
    /** Stops within this distance of an end are tried (the nearest one when none is). */
    static final double STOP_RADIUS = 1200;
    /** Most itineraries in one answer. */
    static final int MAX_ITINERARIES = 3;

    private final Data mData;

    Planner(Data data) {
        mData = data;
    }

    /** A point of a plan: a position, its name and, on a ride, the time there. */
    private static final class Pt {
        String name, stopId;
        double lat, lng;
        Long arrival, departure;

        Pt(String name, double lat, double lng) {
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * Answers /plan: {plan: {date, from, to, itineraries}}.
     *
     * @param q query parameters (fromPlace, toPlace as "lat,lng" or "name::lat,lng", date, time, arriveBy, mode)
     */
    JsonObject plan(Map<String, String> q) {
        // Only fromPlace, toPlace, date, time, arriveBy and mode are read. Any other parameter has
        // no effect, for example a walking limit or a number of itineraries, whereas a full trip
        // planner takes such limits into account.
        Pt from = place(q.get("fromPlace"), "Origin");
        Pt to = place(q.get("toPlace"), "Destination");
        ZonedDateTime now = ZonedDateTime.now(Data.ZONE);
        LocalDate day = q.containsKey("date") ? parseDate(q.get("date")) : now.toLocalDate();
        int second = q.containsKey("time") ? parseTime(q.get("time")) : now.toLocalTime().toSecondOfDay();
        boolean arriveBy = "true".equalsIgnoreCase(q.get("arriveBy"));
        long when = Data.epoch(day, second);
        String mode = q.getOrDefault("mode", "TRANSIT,WALK").toUpperCase(Locale.ROOT);

        List<JsonObject> itineraries = new ArrayList<>();
        // Only a mode of exactly "WALK" skips transit. Any other value, such as one asking for
        // bicycle routing, still gets walk and ride legs, whereas a full planner would route by
        // the requested mode.
        if (!mode.equals("WALK") && Data.distance(from.lat, from.lng, to.lat, to.lng) > WALK_ONLY_DISTANCE) {
            itineraries = transit(from, to, day, when, arriveBy);
        }
        if (itineraries.isEmpty()) {
            long walk = walkSeconds(from, to) * 1000;
            itineraries.add(itinerary(List.of(walkLeg(from, to, arriveBy ? when - walk : when))));
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("date", when);
        plan.add("from", placeJson(from));
        plan.add("to", placeJson(to));
        JsonArray its = new JsonArray();
        itineraries.forEach(its::add);
        plan.add("itineraries", its);
        JsonObject answer = new JsonObject();
        answer.add("plan", plan);
        return answer;
    }

    /** Ride itineraries between the stops near each end, best first, one per line and direction. */
    private List<JsonObject> transit(Pt from, Pt to, LocalDate day, long when, boolean arriveBy) {
        List<JsonObject> found = new ArrayList<>();
        for (Data.StopD b : stopsNear(from)) {
            for (Data.StopD a : stopsNear(to)) {
                for (Data.RouteD r : mData.mRoutes.values()) {
                    for (int dir = 0; dir < 2; dir++) {
                        List<String> stops = r.stops(dir);
                        int ib = stops.indexOf(b.id);
                        int ia = stops.indexOf(a.id);
                        if (ib >= 0 && ia > ib) {
                            JsonObject it = ride(from, to, r, dir, ib, ia, day, when, arriveBy);
                            if (it != null) {
                                it.addProperty("_key", r.id + "/" + dir);
                                found.add(it);
                            }
                        }
                    }
                }
            }
        }
        Comparator<JsonObject> best = arriveBy
                ? Comparator.comparingLong((JsonObject o) -> -o.get("startTime").getAsLong())
                : Comparator.comparingLong((JsonObject o) -> o.get("endTime").getAsLong());
        found.sort(best.thenComparingLong(o -> o.get("duration").getAsLong()));
        List<JsonObject> chosen = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (JsonObject it : found) {
            // The answer is capped at three itineraries regardless of the request, and each line
            // and direction gives at most one of them, keeping the best-sorted one.
            if (keys.add(it.remove("_key").getAsString()) && chosen.size() < MAX_ITINERARIES) {
                chosen.add(it);
            }
        }
        return chosen;
    }

    /**
     * Walk to stop ib, ride the trip that leaves after "when" (or arrives before it), walk from
     * stop ia; null when no trip of that day fits.
     */
    private JsonObject ride(Pt from, Pt to, Data.RouteD r, int dir, int ib, int ia, LocalDate day, long when, boolean arriveBy) {
        List<String> ids = r.stops(dir);
        int[] off = r.offsets(dir);
        Pt board = stopPt(ids.get(ib));
        Pt alight = stopPt(ids.get(ia));
        long walk1 = walkSeconds(from, board) * 1000;
        long walk2 = walkSeconds(alight, to) * 1000;
        Integer start = null;
        for (int s : r.tripStarts(day)) {
            if (!arriveBy && Data.epoch(day, (s + off[ib]) * 60L) >= when + walk1) {
                start = s;
                break;
            }
            if (arriveBy && Data.epoch(day, (s + off[ia]) * 60L) + walk2 <= when) {
                start = s;
            }
        }
        if (start == null) {
            return null;
        }
        List<Pt> stops = new ArrayList<>();
        for (int i = ib; i <= ia; i++) {
            Pt p = stopPt(ids.get(i));
            p.arrival = Data.epoch(day, (start + off[i]) * 60L);
            p.departure = p.arrival;
            stops.add(p);
        }
        long boardTime = stops.get(0).departure;
        long alightTime = stops.get(stops.size() - 1).arrival;

        JsonObject leg = new JsonObject();
        leg.addProperty("startTime", boardTime);
        leg.addProperty("endTime", alightTime);
        double distance = 0;
        for (int i = 1; i < stops.size(); i++) {
            distance += Data.distance(stops.get(i - 1).lat, stops.get(i - 1).lng, stops.get(i).lat, stops.get(i).lng);
        }
        leg.addProperty("distance", Math.round(distance * 10) / 10.0);
        leg.addProperty("mode", r.mode);
        leg.addProperty("route", r.shortName);
        leg.addProperty("duration", (alightTime - boardTime) / 1000);
        leg.addProperty("headsign", r.headsigns[dir]);
        leg.addProperty("routeColor", r.color);
        leg.addProperty("agencyId", r.agency);
        leg.add("legGeometry", geometry(stops));
        leg.add("from", placeJson(stops.get(0)));
        leg.add("to", placeJson(stops.get(stops.size() - 1)));
        JsonArray intermediate = new JsonArray();
        for (Pt p : stops.subList(1, stops.size() - 1)) {
            intermediate.add(placeJson(p));
        }
        leg.add("intermediateStops", intermediate);
        leg.add("steps", new JsonArray());

        List<JsonObject> legs = new ArrayList<>();
        if (walkSeconds(from, board) > 0) {
            legs.add(walkLeg(from, board, boardTime - walk1));
        }
        legs.add(leg);
        if (walkSeconds(alight, to) > 0) {
            legs.add(walkLeg(alight, to, alightTime));
        }
        return itinerary(legs);
    }

    /** An itinerary of legs, with its times and walk/ride/wait totals in seconds. */
    private static JsonObject itinerary(List<JsonObject> legs) {
        long start = legs.get(0).get("startTime").getAsLong();
        long end = legs.get(legs.size() - 1).get("endTime").getAsLong();
        long walk = 0, ride = 0;
        double walkDistance = 0;
        JsonArray arr = new JsonArray();
        for (JsonObject l : legs) {
            if (l.get("mode").getAsString().equals("WALK")) {
                walk += l.get("duration").getAsLong();
                walkDistance += l.get("distance").getAsDouble();
            } else {
                ride += l.get("duration").getAsLong();
            }
            arr.add(l);
        }
        JsonObject it = new JsonObject();
        it.addProperty("duration", (end - start) / 1000);
        it.addProperty("startTime", start);
        it.addProperty("endTime", end);
        it.addProperty("walkTime", walk);
        it.addProperty("transitTime", ride);
        it.addProperty("waitingTime", (end - start) / 1000 - walk - ride);
        it.addProperty("walkDistance", Math.round(walkDistance * 10) / 10.0);
        // This is always zero because an itinerary here has at most one ride, whereas a full trip
        // planner can chain rides on several lines and count the transfers between them.
        it.addProperty("transfers", 0);
        it.add("legs", arr);
        return it;
    }

    /** A walk leg from a to b leaving at start: north/south first, then east/west, one step each. */
    private JsonObject walkLeg(Pt a, Pt b, long start) {
        Pt corner = new Pt(null, b.lat, a.lng);
        double d1 = Data.distance(a.lat, a.lng, corner.lat, corner.lng);
        double d2 = Data.distance(corner.lat, corner.lng, b.lat, b.lng);
        boolean north = b.lat >= a.lat;
        boolean east = b.lng >= a.lng;
        JsonArray steps = new JsonArray();
        if (d1 >= 1) {
            steps.add(step("DEPART", north ? "NORTH" : "SOUTH", d1, a, mData.streetNear(a.lat, a.lng)));
        }
        if (d2 >= 1) {
            String turn = steps.size() == 0 ? "DEPART" : (north == east ? "RIGHT" : "LEFT");
            steps.add(step(turn, east ? "EAST" : "WEST", d2, corner, mData.streetNear(b.lat, b.lng)));
        }
        long seconds = walkSeconds(a, b);
        Pt from = new Pt(a.name, a.lat, a.lng);
        from.stopId = a.stopId;
        from.departure = start;
        Pt to = new Pt(b.name, b.lat, b.lng);
        to.stopId = b.stopId;
        to.arrival = start + seconds * 1000;

        JsonObject leg = new JsonObject();
        leg.addProperty("startTime", start);
        leg.addProperty("endTime", start + seconds * 1000);
        leg.addProperty("distance", Math.round((d1 + d2) * 10) / 10.0);
        leg.addProperty("mode", "WALK");
        leg.addProperty("route", "");
        leg.addProperty("duration", seconds);
        leg.add("legGeometry", geometry(List.of(a, corner, b)));
        leg.add("from", placeJson(from));
        leg.add("to", placeJson(to));
        leg.add("intermediateStops", new JsonArray());
        leg.add("steps", steps);
        return leg;
    }

    private static JsonObject step(String relative, String absolute, double distance, Pt at, String street) {
        JsonObject s = new JsonObject();
        s.addProperty("distance", Math.round(distance * 10) / 10.0);
        s.addProperty("relativeDirection", relative);
        s.addProperty("absoluteDirection", absolute);
        s.addProperty("streetName", street);
        s.addProperty("lat", at.lat);
        s.addProperty("lon", at.lng);
        return s;
    }

    /** Walking time in seconds along the L-shaped path. */
    private static long walkSeconds(Pt a, Pt b) {
        double d = Data.distance(a.lat, a.lng, b.lat, a.lng) + Data.distance(b.lat, a.lng, b.lat, b.lng);
        return Math.round(d / WALK_SPEED);
    }

    /** The stops within STOP_RADIUS of a point, nearest first (at most three), or the nearest one. */
    private List<Data.StopD> stopsNear(Pt p) {
        List<Data.StopD> all = new ArrayList<>(mData.mStops.values());
        all.sort(Comparator.comparingDouble(s -> Data.distance(p.lat, p.lng, s.lat, s.lng)));
        List<Data.StopD> near = new ArrayList<>();
        for (Data.StopD s : all) {
            if (near.size() < 3 && Data.distance(p.lat, p.lng, s.lat, s.lng) <= STOP_RADIUS) {
                near.add(s);
            }
        }
        return near.isEmpty() ? all.subList(0, 1) : near;
    }

    private Pt stopPt(String id) {
        Data.StopD s = mData.mStops.get(id);
        Pt p = new Pt(s.name, s.lat, s.lng);
        p.stopId = s.id;
        return p;
    }

    /** "lat,lng" or "name::lat,lng"; named after a stop or place within 30 m when it has no name. */
    private Pt place(String param, String defaultName) {
        if (param == null) {
            throw new StubServer.HttpError(400, "missing fromPlace or toPlace");
        }
        String name = null;
        int sep = param.indexOf("::");
        if (sep >= 0) {
            name = param.substring(0, sep);
            param = param.substring(sep + 2);
        }
        String[] ll = param.split(",");
        Pt p = new Pt(name, Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
        if (p.name == null || p.name.isEmpty()) {
            p.name = defaultName;
            double best = 30;
            for (Data.StopD s : mData.mStops.values()) {
                if (Data.distance(p.lat, p.lng, s.lat, s.lng) < best) {
                    best = Data.distance(p.lat, p.lng, s.lat, s.lng);
                    p.name = s.name;
                }
            }
            for (com.google.gson.JsonElement e : mData.mPlaces) {
                JsonObject o = e.getAsJsonObject();
                double d = Data.distance(p.lat, p.lng, o.get("lat").getAsDouble(), o.get("lng").getAsDouble());
                if (d < best) {
                    best = d;
                    p.name = o.get("name").getAsString();
                }
            }
        }
        return p;
    }

    private static JsonObject placeJson(Pt p) {
        JsonObject o = new JsonObject();
        o.addProperty("name", p.name);
        o.addProperty("lat", p.lat);
        o.addProperty("lon", p.lng);
        if (p.arrival != null) {
            o.addProperty("arrival", p.arrival);
        }
        if (p.departure != null) {
            o.addProperty("departure", p.departure);
        }
        return o;
    }

    /** An EncodedPolylineBean: {points, length}. */
    private static JsonObject geometry(List<Pt> pts) {
        JsonObject g = new JsonObject();
        g.addProperty("points", encode(pts));
        g.addProperty("length", pts.size());
        return g;
    }

    /** Standard polyline encoding (1e-5 degrees, zigzag, 5-bit chunks offset by 63). */
    static String encode(List<Pt> pts) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (Pt p : pts) {
            long lat = Math.round(p.lat * 1e5);
            long lng = Math.round(p.lng * 1e5);
            encodeValue(lat - prevLat, sb);
            encodeValue(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** MM-dd-yyyy (as the app sends it), yyyy-MM-dd or yyyyMMdd. */
    private static LocalDate parseDate(String s) {
        String pattern = s.matches("\\d{2}-\\d{2}-\\d{4}") ? "MM-dd-yyyy" : s.matches("\\d{8}") ? "yyyyMMdd" : "yyyy-MM-dd";
        return LocalDate.parse(s, DateTimeFormatter.ofPattern(pattern));
    }

    /** HH:mm, HH:mm:ss or h:mmam/pm, to seconds after midnight. */
    private static int parseTime(String s) {
        String t = s.trim().toLowerCase(Locale.ROOT);
        boolean pm = t.endsWith("pm");
        boolean am = t.endsWith("am");
        if (am || pm) {
            t = t.substring(0, t.length() - 2).trim();
        }
        String[] p = t.split(":");
        int h = Integer.parseInt(p[0]) % (am || pm ? 12 : 24) + (pm ? 12 : 0);
        return LocalTime.of(h, Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0).toSecondOfDay();
    }
}
