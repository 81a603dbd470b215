// Part of the stub server (see StubServer): the transit data read from stubs/server/data/transit.json,
// with the distance, name matching and timetable computations the answers are made of.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stops, lines, timetable, alerts, partner posts and named places of the data file.
 */
final class Data {

    /** Times of the timetable are local times of this zone (the JVM's, as the app reads them). */
    static final ZoneId ZONE = ZoneId.systemDefault();

    /** A stop: id, name, city, street (for walking steps) and position. */
    static final class StopD {
        String id, name, city, street;
        double lat, lng;
    }

    /**
     * A line: two directions over the same stops (direction 1 runs them backwards), the minutes
     * from the first stop to each stop, and the service periods that give the trips' start times.
     */
    static final class RouteD {
        String id, agency, shortName, longName, color, textColor, mode;
        String[] headsigns;
        List<String> stops;
        int[] minutes;
        JsonArray service;

        /** The stop ids of a direction, in order. */
        List<String> stops(int dir) {
            List<String> l = new ArrayList<>(stops);
            if (dir == 1) {
                Collections.reverse(l);
            }
            return l;
        }

        /** Minutes from the trip's start to each stop of a direction. */
        int[] offsets(int dir) {
            int n = minutes.length;
            int[] o = new int[n];
            for (int i = 0; i < n; i++) {
                o[i] = dir == 0 ? minutes[i] : minutes[n - 1] - minutes[n - 1 - i];
            }
            return o;
        }

        /** Start times (minutes after midnight, at the first stop) of the trips running that day. */
        List<Integer> tripStarts(LocalDate day) {
            boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
            List<Integer> starts = new ArrayList<>();
            for (JsonElement e : service) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("days").getAsString().equals(weekend ? "weekend" : "weekday")) {
                    continue;
                }
                int last = minutesOf(p.get("last").getAsString());
                for (int t = minutesOf(p.get("first").getAsString()); t <= last; t += p.get("every").getAsInt()) {
                    starts.add(t);
                }
            }
            Collections.sort(starts);
            return starts;
        }

        /** The id of a trip, unique within its service day. */
        String tripId(int dir, LocalDate day, int start) {
            boolean weekend = day.getDayOfWeek().getValue() >= 6;
            return String.format(Locale.ROOT, "%s_%d_%s_%02d%02d", id, dir, weekend ? "WE" : "WD", start / 60, start % 60);
        }
    }

    final Map<String, StopD> mStops = new LinkedHashMap<>();
    final Map<String, RouteD> mRoutes = new LinkedHashMap<>();
    final JsonArray mAlerts;
    final JsonArray mPosts;
    final JsonArray mPlaces;

    /**
     * Reads the data file.
     *
     * @param file path of transit.json
     */
    Data(Path file) throws IOException {
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("stops")) {
            JsonObject o = e.getAsJsonObject();
            StopD s = new StopD();
            s.id = o.get("stop_id").getAsString();
            s.name = o.get("stop_name").getAsString();
            s.city = o.get("city").getAsString();
            s.street = o.get("street").getAsString();
            s.lat = o.get("lat").getAsDouble();
            s.lng = o.get("lng").getAsDouble();
            mStops.put(s.id, s);
        }
        for (JsonElement e : root.getAsJsonArray("routes")) {
            JsonObject o = e.getAsJsonObject();
            RouteD r = new RouteD();
            r.id = o.get("route_id").getAsString();
            r.agency = o.get("agency_id").getAsString();
            r.shortName = o.get("route_short_name").getAsString();
            r.longName = o.get("route_long_name").getAsString();
            r.color = o.get("route_color").getAsString();
            r.textColor = o.get("route_text_color").getAsString();
            r.mode = o.get("mode").getAsString();
            JsonArray h = o.getAsJsonArray("headsigns");
            r.headsigns = new String[]{h.get(0).getAsString(), h.get(1).getAsString()};
            r.stops = new ArrayList<>();
            for (JsonElement s : o.getAsJsonArray("stops")) {
                r.stops.add(s.getAsString());
            }
            JsonArray m = o.getAsJsonArray("minutes");
            r.minutes = new int[m.size()];
            for (int i = 0; i < m.size(); i++) {
                r.minutes[i] = m.get(i).getAsInt();
            }
            r.service = o.getAsJsonArray("service");
            mRoutes.put(r.id, r);
        }
        mAlerts = root.getAsJsonArray("alerts");
        mPosts = root.getAsJsonArray("posts");
        mPlaces = root.getAsJsonArray("places");
    }

    /** The lines that stop at a stop, in data order. */
    List<RouteD> routesAt(String stopId) {
        List<RouteD> l = new ArrayList<>();
        for (RouteD r : mRoutes.values()) {
            if (r.stops.contains(stopId)) {
                l.add(r);
            }
        }
        return l;
    }

    /** The street of the nearest stop or place within 400 m, for walking steps. */
    String streetNear(double lat, double lng) {
        String street = "unnamed street";
        double best = 400;
        for (StopD s : mStops.values()) {
            double d = distance(lat, lng, s.lat, s.lng);
            if (d < best) {
                best = d;
                street = s.street;
            }
        }
        for (JsonElement e : mPlaces) {
            JsonObject p = e.getAsJsonObject();
            double d = distance(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (d < best) {
                best = d;
                street = p.get("street").getAsString();
            }
        }
        return street;
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Lower case without accents, hyphens and apostrophes as spaces, for matching names. */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[-'\u2019]", " ").toLowerCase(Locale.ROOT);
    }

    /** "HH:mm" to minutes after midnight. */
    static int minutesOf(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** Epoch milliseconds of a number of seconds after midnight of a day. */
    static long epoch(LocalDate day, long secondOfDay) {
        return ZonedDateTime.of(day, LocalTime.MIDNIGHT, ZONE).plusSeconds(secondOfDay).toInstant().toEpochMilli();
    }
}
