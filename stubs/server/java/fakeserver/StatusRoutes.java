// Fake servers: live running status (signed), trains arriving at a station, a train's delay trend
// and places near a station. Computed from Rail's schedules, delays.json (today's delay per train),
// delay-history.json (the delay at each stop on past runs) and destinations.json.
package fakeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class StatusRoutes {

    /** The key the app signs running-status requests with (RunningStatusFragment). */
    private static final String KEY = "YOUR_HMAC_KEY";

    private StatusRoutes() {
    }

    static void register() {
        FakeServer.route("/RailTrainStatusAndArrivals/RailTrainInfoRunningStatus2", StatusRoutes::runningStatus);
        FakeServer.route("/RailTrainStatusAndArrivals/RailTrainInfo", StatusRoutes::arriving);
        // The app's trend URL has a double slash after the port (TrendUrls).
        FakeServer.route("//RailwaysInsightsPNRPredictions/GetTrainDelayTrend", StatusRoutes::delayTrend);
        FakeServer.route("/HIQApi/GetMappingByCode", StatusRoutes::places);
    }

    /** Each stop of the train's run that left on `date`: reached (time, delay) or not, at the current time. */
    static FakeServer.Reply runningStatus(FakeServer.Request r) throws Exception {
        String train = r.param("trainCode");
        String date = r.param("date");
        if (!hmacSha1(r.param("t") + train + date).equals(r.param("h"))) {
            return FakeServer.Reply.plain("refused: bad signature");
        }
        Rail.Train t = Rail.train(train);
        LocalDate day = LocalDate.parse(date);
        if (t == null || !Rail.runsOn(t, day)) return FakeServer.Reply.json(Map.of());
        int delay = delays().getOrDefault(t.number, 0);
        ZonedDateTime start = day.atStartOfDay(Rail.IST);
        ZonedDateTime now = ZonedDateTime.now(Rail.IST);
        Map<String, Object> updates = new LinkedHashMap<>();
        for (Rail.Stop stop : t.stops) {
            ZonedDateTime scheduled = start.plusMinutes(stop.depMinutes());
            ZonedDateTime actual = scheduled.plusMinutes(delay);
            Map<String, Object> status = new LinkedHashMap<>();
            if (actual.isAfter(now)) {
                status.put("status", "not_reached");
                status.put("schdep", scheduled.format(DateTimeFormatter.ofPattern("H:mm")));
            } else {
                status.put("status", stop.dep == null ? "arrived" : "departed");
                status.put("time", actual.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")));
                status.put("delay_mins", delay);
            }
            updates.put(stop.code, status);
        }
        return FakeServer.Reply.json(Map.of(train + "_" + date.replace("-", "_"), Map.of("station_updates", updates)));
    }

    /** Trains whose scheduled departure from the station falls within the next `hour` hours, soonest first. */
    static FakeServer.Reply arriving(FakeServer.Request r) {
        String code = r.param("stnCode");
        int hours = Integer.parseInt(r.param("hour").trim());
        ZonedDateTime now = ZonedDateTime.now(Rail.IST);
        ZonedDateTime end = now.plusHours(hours);
        List<Object[]> found = new ArrayList<>();
        for (Rail.Train t : Rail.through(code)) {
            Rail.Stop stop = Rail.stop(t, code);
            for (int back = 3; back >= -1; back--) {
                LocalDate day = now.toLocalDate().minusDays(back);
                ZonedDateTime at = day.atStartOfDay(Rail.IST).plusMinutes(stop.depMinutes());
                if (Rail.runsOn(t, day) && !at.isBefore(now) && at.isBefore(end)) found.add(new Object[] {at, t});
            }
        }
        found.sort(Comparator.comparing(f -> (ZonedDateTime) f[0]));
        JsonArray reply = new JsonArray();
        for (Object[] f : found) {
            JsonObject train = new JsonObject();
            train.addProperty("train_number", ((Rail.Train) f[1]).number);
            train.addProperty("train_name", ((Rail.Train) f[1]).name);
            train.addProperty("scheduled_departure",
                    ((ZonedDateTime) f[0]).format(DateTimeFormatter.ofPattern("HH:mm, dd MMM", Locale.ENGLISH)));
            reply.add(train);
        }
        return FakeServer.Reply.json(reply);
    }

    /**
     * Per stop over the train's recorded runs: the average delay, the shares of runs on time (up to
     * 15 min), delayed (up to 60) and over-delayed, and the last eight delays. Sent as Base64 of
     * Base64 of the JSON; a train with no recorded runs gets an empty body.
     */
    static FakeServer.Reply delayTrend(FakeServer.Request r) {
        List<Run> runs = history().get(r.param("trainNo").trim());
        Rail.Train t = Rail.train(r.param("trainNo"));
        if (runs == null || t == null) return FakeServer.Reply.gzip("");
        JsonArray stations = new JsonArray();
        for (Rail.Stop stop : t.stops) {
            List<Integer> delays = new ArrayList<>();
            for (Run run : runs) {
                if (run.delays.containsKey(stop.code)) delays.add(run.delays.get(stop.code));
            }
            int n = delays.size(), sum = 0, onTime = 0, delayed = 0, over = 0;
            JsonArray trend = new JsonArray();
            for (int i = 0; i < n; i++) {
                int d = delays.get(i);
                sum += d;
                if (d <= 15) onTime++;
                else if (d <= 60) delayed++;
                else over++;
                if (i >= n - 8) trend.add(String.valueOf(d));
            }
            JsonObject s = new JsonObject();
            s.addProperty("stationCode", stop.code);
            s.add("delayTrend", trend);
            s.addProperty("avgDelayMins", n == 0 ? 0 : round(sum / (double) n));
            s.addProperty("onTimePer", n == 0 ? 0 : round(100.0 * onTime / n));
            s.addProperty("delayedPer", n == 0 ? 0 : round(100.0 * delayed / n));
            s.addProperty("overDelayedPer", n == 0 ? 0 : round(100.0 * over / n));
            s.addProperty("isAvail", n > 0);
            s.addProperty("totalRuns", n);
            stations.add(s);
        }
        JsonObject reply = new JsonObject();
        reply.add("stations", stations);
        return FakeServer.Reply.gzip(base64(base64(reply.toString())));
    }

    /**
     * Destinations mapped to a station: at the station (dsTyp "1") or near it ("0"). Gzipped for the
     * screens that ask through the proxy (GET); plain for the PNR screens, which post the form
     * straight to the service.
     */
    static FakeServer.Reply places(FakeServer.Request r) {
        String code = r.param("code").trim().toUpperCase();
        JsonArray reply = new JsonArray();
        for (DestRoutes.Destination d : DestRoutes.destinations()) {
            String type = d.stations.exact.contains(code) ? "1" : d.stations.nearby.contains(code) ? "0" : null;
            if (type == null) continue;
            JsonObject place = new JsonObject();
            place.addProperty("dsID", d.id);
            place.addProperty("dsName", d.displayName);
            place.addProperty("dsTyp", type);
            reply.add(place);
        }
        return r.method.equals("POST") ? FakeServer.Reply.plain(reply.toString()) : FakeServer.Reply.json(reply);
    }

    /** One recorded run: the delay in minutes at each stop. */
    static final class Run {
        Map<String, Integer> delays;
    }

    static Map<String, Integer> delays() {
        return Data.json("delays.json", new TypeToken<Map<String, Integer>>() { }.getType());
    }

    static Map<String, List<Run>> history() {
        return Data.json("delay-history.json", new TypeToken<Map<String, List<Run>>>() { }.getType());
    }

    /** HMAC-SHA1 of the text under the app's key, as lower-case hex (as StringCodec.hmacSha1Digest gives it). */
    static String hmacSha1(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
