// Fake servers: trains between two stations (by class, for a date or all days; passenger trains),
// seat availability of a train and the fare enquiry, computed from the train data in Rail, the seat
// quotas and bookings in seats.json and the fare rules in fares.json.
package fakeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SearchRoutes {

    private static final JsonArray QUOTAS = Data.<JsonObject>json("seats.json", JsonObject.class).getAsJsonArray("quotas");
    private static final JsonObject FARES = Data.json("fares.json", JsonObject.class);

    private SearchRoutes() {
    }

    static void register() {
        FakeServer.route("/RailwayUtilsPNR/RailAvailableTrainsForDateNui", r -> trains(r, date(r.param("day"), r.param("month"))));
        FakeServer.route("/RailwayUtilsPNR/RailAvailableTrainsWithoutDateNui", r -> trains(r, null));
        FakeServer.route("/RailwayPassengerTrains/GetPassengerTrainsBetweenStations", SearchRoutes::passengerTrains);
        FakeServer.route("/RailwayUtilsPNR/RailSeatAvailabilityAdvancedNui", SearchRoutes::seats);
        FakeServer.route("/RailwayUtilsPNR/RailInfoFareEnquiryNui", SearchRoutes::fare);
    }

    /** The day and month asked for, in this year, or in the next one when that date is long past. */
    static LocalDate date(String day, String month) {
        LocalDate today = LocalDate.now();
        LocalDate date = LocalDate.of(today.getYear(), Integer.parseInt(month.trim()), Integer.parseInt(day.trim()));
        return date.isBefore(today.minusMonths(6)) ? date.plusYears(1) : date;
    }

    /** Days from the train's start day to its departure from this stop. */
    private static int offset(Rail.Stop stop) {
        return stop.depMinutes() / 1440;
    }

    /** Whether the train leaves this stop on the date. */
    static boolean leaves(Rail.Train train, Rail.Stop stop, LocalDate date) {
        return Rail.runsOn(train, date.minusDays(offset(stop)));
    }

    /** The weekdays (Y/N, Monday first) on which the train leaves this stop. */
    private static String runDays(Rail.Train train, Rail.Stop stop) {
        StringBuilder mask = new StringBuilder();
        for (DayOfWeek day : DayOfWeek.values()) {
            String atSource = day.minus(offset(stop)).name().substring(0, 3);
            mask.append(train.days.contains(atSource) ? 'Y' : 'N');
        }
        return mask.toString();
    }

    /**
     * The trains that go from one station to the other: in the class feeds trainArrivalTime holds the
     * departure from the source and trainDeptTime the arrival at the destination (as the app reads
     * them); the passenger feed has them the other way round.
     */
    private static List<Map<String, String>> between(String from, String to, String cls, LocalDate date, boolean passengerFeed) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Rail.Train train : Rail.trains()) {
            if (Rail.distance(train, from, to) < 0) continue;
            if (cls.length() > 0 && !train.classes.contains(cls)) continue;
            Rail.Stop src = Rail.stop(train, from);
            Rail.Stop dst = Rail.stop(train, to);
            if (date != null && !leaves(train, src, date)) continue;
            String dep = src.dep.substring(0, 5);
            String arr = dst.arr.substring(0, 5);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("trainCode", train.number);
            row.put("trainArrivalTime", passengerFeed ? arr : dep);
            row.put("trainDeptTime", passengerFeed ? dep : arr);
            row.put("trainName", train.name);
            row.put("trainTotalJourneyTime", Rail.hhmm(dst.arrMinutes() - src.depMinutes()));
            row.put("runsOn", runDays(train, src));
            row.put("srcStationCode", src.code);
            row.put("dstStationCode", dst.code);
            rows.add(row);
        }
        return rows;
    }

    /** AvailabileTrainsResult for one class (tktclass), on a date or on any day. */
    static FakeServer.Reply trains(FakeServer.Request r, LocalDate date) {
        return FakeServer.Reply.json(Map.of("data", between(r.param("origin"), r.param("destination"), r.param("tktclass").trim(), date, false)));
    }

    /** Passenger trains: those that carry the unreserved second-sitting class (2S), on a date when all of day, month, year are given. */
    static FakeServer.Reply passengerTrains(FakeServer.Request r) {
        LocalDate date = r.param("year").isEmpty() ? null
                : LocalDate.of(Integer.parseInt(r.param("year")), Integer.parseInt(r.param("month")), Integer.parseInt(r.param("day")));
        return FakeServer.Reply.json(Map.of("data", between(r.param("src"), r.param("dest"), "2S", date, true)));
    }

    /** The quota entry of seats.json for a train, class and quota, or null. */
    private static JsonObject quota(String train, String cls, String quota) {
        for (JsonElement e : QUOTAS) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("train").getAsString().equals(train) && q.get("class").getAsString().equals(cls)
                    && q.get("quota").getAsString().equals(quota)) return q;
        }
        return null;
    }

    /**
     * What a new booking gets on a trip leaving the source on this date: the seats of the quota less
     * those booked, then the RAC places, then the waiting list.
     */
    static String status(Rail.Train train, String cls, String quotaCode, LocalDate date) {
        if (!Rail.runsOn(train, date)) return "TRAIN NOT RUNNING";
        JsonObject q = quota(train.number, cls, quotaCode);
        if (q == null) return "NOT AVAILABLE";
        int seats = q.get("seats").getAsInt();
        int rac = q.get("rac").getAsInt();
        int booked = q.getAsJsonArray("booked").get(date.getDayOfWeek().getValue() - 1).getAsInt();
        if (booked < seats) return "AVAILABLE " + (seats - booked);
        if (booked - seats < rac) return "RAC " + (booked - seats + 1);
        return "WL " + (booked - seats - rac + 1);
    }

    /**
     * SeatAvailabilityResultPojo for one class and quota (the quota code comes as isTatkal): the
     * date asked, then the next dates the train runs, six in all. A class the train lacks has no
     * classes and no seats.
     */
    static FakeServer.Reply seats(FakeServer.Request r) {
        String code = r.param("traincode").trim();
        String cls = r.param("tktclass").trim();
        Rail.Train train = Rail.train(code);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("trainCode", code);
        List<String> classes = new ArrayList<>();
        List<Map<String, String>> seats = new ArrayList<>();
        if (train != null && train.classes.contains(cls)) {
            classes.add(cls);
            LocalDate date = date(r.param("day"), r.param("month"));
            for (LocalDate d = date; seats.size() < 6; d = d.plusDays(1)) {
                if (!d.equals(date) && !Rail.runsOn(train, d)) continue;
                Map<String, String> seat = new LinkedHashMap<>();
                seat.put("date", d.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
                seat.put("class1", status(train, cls, r.param("isTatkal").trim(), d));
                seats.add(seat);
            }
        }
        result.put("classes", classes);
        result.put("seats", seats);
        return FakeServer.Reply.json(result);
    }

    /** The train type rule of fares.json that fits the train. */
    private static JsonObject type(Rail.Train train) {
        for (JsonElement e : FARES.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("nameContains") && !train.name.contains(t.get("nameContains").getAsString())) continue;
            if (t.has("numberStarts") && !train.number.startsWith(t.get("numberStarts").getAsString())) continue;
            return t;
        }
        return null;
    }

    private static Map<String, String> detail(String key, int value) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("key", key);
        d.put("value", String.valueOf(value));
        return d;
    }

    /**
     * FareInfoResult: base fare from the distance between the two stops and the class rate, the
     * reservation and superfast charges, the Tatkal charge when quota is TQ, and GST. Total_Amount
     * is what the quota asked pays; Total_Amount_Including_Tatkal always has the Tatkal charge.
     * A train that does not go from src to dest, or lacks the class, gets a short error body.
     */
    static FakeServer.Reply fare(FakeServer.Request r) {
        Rail.Train train = Rail.train(r.param("traincode"));
        String cls = r.param("tktclass").trim();
        JsonObject rate = FARES.getAsJsonObject("classes").getAsJsonObject(cls);
        int km = train == null ? -1 : Rail.distance(train, r.param("src"), r.param("dest"));
        if (km < 0 || rate == null || !train.classes.contains(cls)) return FakeServer.Reply.gzip("{\"error\":\"no fare\"}");
        boolean tatkal = r.param("quota").trim().equals("TQ");
        JsonObject type = type(train);
        int base = (int) Math.ceil(Math.max(km, rate.get("minKm").getAsInt()) * rate.get("perKm").getAsDouble() / 5) * 5;
        int reservation = rate.get("reservation").getAsInt();
        int superfast = type.get("superfast").getAsBoolean() ? rate.get("superfast").getAsInt() : 0;
        int tatkalCharge = Math.min(Math.max(base * rate.get("tatkalPercent").getAsInt() / 100, rate.get("tatkalMin").getAsInt()),
                rate.get("tatkalMax").getAsInt());
        int gstPercent = rate.get("gst").getAsInt();
        int gst = Math.round((base + reservation + superfast + (tatkal ? tatkalCharge : 0)) * gstPercent / 100f);
        int gstTatkal = Math.round((base + reservation + superfast + tatkalCharge) * gstPercent / 100f);
        int total = base + reservation + superfast + (tatkal ? tatkalCharge : 0) + gst;

        List<Map<String, String>> details = new ArrayList<>();
        details.add(detail("Base Fare", base));
        details.add(detail("Reservation Charges", reservation));
        details.add(detail("Superfast Charges", superfast));
        if (tatkal) details.add(detail("Tatkal Charges", tatkalCharge));
        details.add(detail("GST", gst));

        Map<String, Object> fare = new LinkedHashMap<>();
        fare.put("Base_Fare", String.valueOf(base));
        fare.put("Reservation_Charges", String.valueOf(reservation));
        fare.put("Superfast_Charges", String.valueOf(superfast));
        fare.put("Other_Charges", String.valueOf(gst));
        fare.put("Total_Amount", String.valueOf(total));
        fare.put("Total_Amount_Including_Tatkal", String.valueOf(base + reservation + superfast + tatkalCharge + gstTatkal));
        fare.put("fareDetailsList", details);

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("source_Station", Rail.station(r.param("src")).name);
        result.put("destination_Station", Rail.station(r.param("dest")).name);
        result.put("distance", String.valueOf(km));
        result.put("train_Type", type.get("type").getAsString());
        result.put("train_Name", train.name);
        result.put("tktclass", cls);
        result.put("date", r.param("day") + "/" + r.param("month"));
        result.put("train_Number", train.number);
        result.put("fare_details", fare);
        return FakeServer.Reply.json(result);
    }
}
