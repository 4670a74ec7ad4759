// Fake servers: PNR status (RailInfoPNRStatusNui) from the bookings in bookings.json and the trains in
// Rail, and the PNR tracking registration (AutoPnr). Also what the railway enquiry page's XHR answers
// for a PNR: that page only loads in a WebView, so tests hand this answer to the page's JavaScript hook.
package fakeserver;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PnrRoutes {

    /** One booking: the journey from..to on a train, boarding at `boarding`, reserved up to `upto`. */
    static final class Booking {
        String pnr;
        String train;
        /** The journey is on the first day the train runs from this many days after today. */
        int dayOffset;
        String from;
        String to;
        String boarding;
        String upto;
        @SerializedName("class")
        String cls;
        List<Passenger> passengers;
    }

    static final class Passenger {
        String bookingStatus;
        String bookingCoach;
        int bookingBerth;
        String currentStatus;
        String currentCoach;
        int currentBerth;
    }

    /** The chart is prepared this many hours before the train leaves the boarding station. */
    private static final int CHART_HOURS = 4;

    private static final Map<String, Booking> BOOKINGS = new LinkedHashMap<>();
    /** PNR → push token of the PNRs registered for tracking. */
    private static final Map<String, String> TRACKED = new ConcurrentHashMap<>();

    static {
        List<Booking> bookings = Data.json("bookings.json", new TypeToken<List<Booking>>() { }.getType());
        for (Booking b : bookings) BOOKINGS.put(b.pnr, b);
    }

    private PnrRoutes() {
    }

    static void register() {
        FakeServer.route("/RailwayUtilsPNR/RailInfoPNRStatusNui", PnrRoutes::status);
        FakeServer.route("/AutoPnr/default.aspx", PnrRoutes::tracker);
    }

    /** PnrResult JSON, gzipped; an unknown PNR gets a short error the app treats as a failure. */
    static FakeServer.Reply status(FakeServer.Request request) {
        Booking b = BOOKINGS.get(request.param("pnr").trim());
        if (b == null) return FakeServer.Reply.gzip("{\"error\":\"FLUSHED PNR / PNR NOT YET GENERATED\"}");
        Rail.Train train = Rail.train(b.train);
        List<Map<String, Object>> passengers = new ArrayList<>();
        int no = 0;
        for (Passenger p : b.passengers) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("passengerNo", ++no);
            m.put("currentStatus", status(p.currentStatus, p.currentCoach, p.currentBerth));
            m.put("bookingStatus", status(p.bookingStatus, p.bookingCoach, p.bookingBerth));
            passengers.add(m);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("trainName", train.name);
        result.put("trainNo", train.number);
        result.put("fromStationCode", b.from);
        result.put("toStationCode", b.to);
        result.put("boardingDate", journeyDate(b.pnr).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        result.put("reservedUptoStationCode", b.upto);
        result.put("boardingPoint", b.boarding);
        result.put("ticketClass", b.cls);
        result.put("pnrPassengerData", passengers);
        result.put("chartingStatus", chartPrepared(b) ? "CHART PREPARED" : "CHART NOT PREPARED");
        return FakeServer.Reply.json(result);
    }

    /** POST action=add|del, token, pnr, doj=yyyy-MM-dd: keeps the registration table; answers plain "success". */
    static FakeServer.Reply tracker(FakeServer.Request request) {
        String pnr = request.param("pnr");
        if (!BOOKINGS.containsKey(pnr) || !journeyDate(pnr).toString().equals(request.param("doj"))) {
            return FakeServer.Reply.plain("invalid pnr");
        }
        switch (request.param("action")) {
            case "add":
                TRACKED.put(pnr, request.param("token"));
                return FakeServer.Reply.plain("success");
            case "del":
                TRACKED.remove(pnr);
                return FakeServer.Reply.plain("success");
            default:
                return FakeServer.Reply.plain("invalid action");
        }
    }

    /** Whether the PNR is registered for tracking. */
    public static boolean tracked(String pnr) {
        return TRACKED.containsKey(pnr);
    }

    /** The date the passengers board: the train's first run from today + dayOffset, plus the days to the boarding stop. */
    public static LocalDate journeyDate(String pnr) {
        Booking b = BOOKINGS.get(pnr);
        Rail.Train train = Rail.train(b.train);
        return start(b, train).plusDays(Rail.stop(train, b.boarding).day - 1);
    }

    /**
     * What the railway enquiry page's XHR answers for a PNR: with a wrong captcha "Invalid Request",
     * for an unknown PNR an error message, otherwise the booking as the page's JSON.
     */
    public static String enquiryPageReply(String pnr, boolean captchaRight) {
        if (!captchaRight) return "{\"errorMessage\":\"Invalid Request\"}";
        Booking b = BOOKINGS.get(pnr);
        if (b == null) return "{\"errorMessage\":\"FLUSHED PNR / PNR NOT YET GENERATED\"}";
        Rail.Train train = Rail.train(b.train);
        List<Map<String, Object>> passengers = new ArrayList<>();
        int no = 0;
        for (Passenger p : b.passengers) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("passengerSerialNumber", ++no);
            m.put("bookingStatus", p.bookingStatus);
            m.put("bookingCoachId", p.bookingCoach);
            m.put("bookingBerthNo", p.bookingBerth);
            m.put("currentStatus", p.currentStatus);
            m.put("currentCoachId", p.currentCoach);
            m.put("currentBerthNo", p.currentBerth);
            passengers.add(m);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pnrNumber", b.pnr);
        result.put("trainNumber", train.number);
        result.put("trainName", train.name);
        result.put("dateOfJourney", journeyDate(pnr).atStartOfDay()
                .format(DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", Locale.US)));
        result.put("sourceStation", b.from);
        result.put("destinationStation", b.to);
        result.put("reservationUpto", b.upto);
        result.put("boardingPoint", b.boarding);
        result.put("journeyClass", b.cls);
        result.put("numberOfpassenger", b.passengers.size());
        result.put("passengerList", passengers);
        result.put("chartStatus", chartPrepared(b) ? "Chart Prepared" : "Chart Not Prepared");
        return new Gson().toJson(result);
    }

    /** "CNF B2 34", "W/L 45": status, coach when there is one, berth (or waiting number). */
    private static String status(String status, String coach, int berth) {
        return status + (coach == null || coach.isEmpty() ? "" : " " + coach) + " " + berth;
    }

    private static LocalDate start(Booking b, Rail.Train train) {
        LocalDate date = LocalDate.now().plusDays(b.dayOffset);
        while (!Rail.runsOn(train, date)) date = date.plusDays(1);
        return date;
    }

    private static boolean chartPrepared(Booking b) {
        Rail.Train train = Rail.train(b.train);
        LocalDateTime departs = start(b, train).atStartOfDay().plusMinutes(Rail.stop(train, b.boarding).depMinutes());
        return !LocalDateTime.now().isBefore(departs.minusHours(CHART_HOURS));
    }
}
