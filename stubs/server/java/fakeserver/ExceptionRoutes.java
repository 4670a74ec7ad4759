// Fake servers: the enquiry site's exceptional trains list (MoAppAServc ExceptionalTrains) read by
// DivertedCancelledRescheduledFragment: cancelled (EC, fully or from..to), rescheduled (ER, by some
// minutes) and diverted (ED, the section from..to) trains of yesterday, today or tomorrow (IST).
// Computed from exceptional.json (train, type, day relative to today) and the trains in Rail.
package fakeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

final class ExceptionRoutes {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    static final class Exceptional {
        String train;
        String type;
        int dayOffset;
        String from;
        String to;
        int byMinutes;
    }

    private static final List<Exceptional> EXCEPTIONS = Data.json("exceptional.json", new TypeToken<List<Exceptional>>() { }.getType());

    private ExceptionRoutes() {
    }

    static void register() {
        FakeServer.route("/crisntes/MoAppAServc", ExceptionRoutes::exceptional);
    }

    static FakeServer.Reply exceptional(FakeServer.Request r) {
        if (!r.param("action").equals("ExceptionMob") || !r.param("subAction").equals("ExceptionalTrains")) {
            return FakeServer.Reply.notFound();
        }
        String type = r.param("excpType");
        String dateType = r.param("excpDateType");
        int offset = dateType.equals("YS") ? -1 : dateType.equals("TM") ? 1 : 0;
        LocalDate date = LocalDate.now(Rail.IST).plusDays(offset);

        JsonArray trains = new JsonArray();
        if (dateType.matches("TD|YS|TM")) {
            for (Exceptional e : EXCEPTIONS) {
                Rail.Train t = Rail.train(e.train);
                if (t == null || !e.type.equals(type) || e.dayOffset != offset || !Rail.runsOn(t, date)) continue;
                trains.add(train(e, t, date));
            }
        }
        String word = type.equals("ER") ? "rescheduled" : type.equals("ED") ? "diverted" : "cancelled";
        JsonObject out = new JsonObject();
        out.addProperty("AlertMsg", (trains.size() == 0 ? "No" : String.valueOf(trains.size())) + " trains " + word
                + " on " + date.format(DATE));
        out.addProperty("ExcpDateType", dateType);
        out.addProperty("ExcpStartDate", date.format(DATE));
        out.addProperty("ExcpType", type);
        out.add("ExcpTrains", trains);
        return FakeServer.Reply.plain(out.toString());
    }

    private static JsonObject train(Exceptional e, Rail.Train t, LocalDate date) {
        Rail.Stop first = t.stops.get(0);
        Rail.Stop last = t.stops.get(t.stops.size() - 1);
        JsonObject o = new JsonObject();
        o.addProperty("TrainNumber", t.number);
        o.addProperty("TrainName", t.name);
        o.addProperty("StartDate", date.format(DATE));
        o.addProperty("Source", first.code);
        o.addProperty("SourceName", Rail.station(first.code).name);
        o.addProperty("Destination", last.code);
        o.addProperty("DestinationName", Rail.station(last.code).name);
        o.addProperty("DepTimeSource", first.dep);
        // The section cancelled (EC) or diverted (ED); absent when the whole run is cancelled.
        if (e.from != null && Rail.distance(t, e.from, e.to) >= 0) {
            o.addProperty("CancelFrom", e.from);
            o.addProperty("CancelFromName", Rail.station(e.from).name);
            o.addProperty("CancelTo", e.to);
            o.addProperty("CancelToName", Rail.station(e.to).name);
        }
        if (e.type.equals("ER")) {
            int minutes = first.depMinutes() + e.byMinutes;
            o.addProperty("RescheduledByTime", Rail.hhmm(e.byMinutes));
            o.addProperty("RescheduledDate", date.plusDays(minutes / 1440).format(DATE) + " " + Rail.hhmm(minutes % 1440));
        }
        return o;
    }
}
