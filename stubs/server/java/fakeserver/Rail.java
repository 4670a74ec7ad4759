// Fake servers: the railway data every railway route shares — stations (stations.json, the codes of
// the app's stations.db) and trains with their ordered stops (trains.json, the numbers of trains.db) —
// and what the routes share about them: Indian time, "HH:mm" of minutes, km between two positions.
package fakeserver;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Rail {

    public static final class Station {
        public String code;
        public String name;
        public double lat;
        public double lng;
    }

    /** One stop of a train: arr is null at the source, dep null at the destination; times "HH:mm" on day `day` (1 = start day). */
    public static final class Stop {
        public String code;
        public String arr;
        public String dep;
        public int halt;
        public int distance;
        public int day;

        /** Minutes from 00:00 of the train's start day to the arrival (or to the departure at the source). */
        public int arrMinutes() {
            return minutes(arr != null ? arr : dep);
        }

        /** Minutes from 00:00 of the train's start day to the departure (or to the arrival at the destination). */
        public int depMinutes() {
            return dep == null ? arrMinutes() : arrMinutes() + halt;
        }

        private int minutes(String time) {
            return (day - 1) * 1440 + Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
        }
    }

    public static final class Train {
        public String number;
        public String name;
        /** Days it leaves its source: "MON".."SUN"; all seven when it runs daily. */
        public List<String> days;
        public List<String> classes;
        public List<Stop> stops;

        public boolean daily() {
            return days.size() == 7;
        }
    }

    /** Indian time: the clock of the running status, arrivals and exceptional trains routes. */
    static final ZoneId IST = ZoneId.of("Asia/Kolkata");

    private static final Map<String, Station> STATIONS = new LinkedHashMap<>();
    private static final Map<String, Train> TRAINS = new LinkedHashMap<>();

    static {
        List<Station> stations = Data.json("stations.json", new TypeToken<List<Station>>() { }.getType());
        for (Station s : stations) STATIONS.put(s.code, s);
        List<Train> trains = Data.json("trains.json", new TypeToken<List<Train>>() { }.getType());
        for (Train t : trains) TRAINS.put(t.number, t);
    }

    private Rail() {
    }

    public static List<Train> trains() {
        return new ArrayList<>(TRAINS.values());
    }

    /** The station of a code (case and spaces ignored), or null. */
    public static Station station(String code) {
        return code == null ? null : STATIONS.get(code.trim().toUpperCase());
    }

    /** The train of a number (spaces ignored), or null. */
    public static Train train(String number) {
        return number == null ? null : TRAINS.get(number.trim());
    }

    /** The train's stops in route order; empty for an unknown train. */
    public static List<Stop> stops(String number) {
        Train t = train(number);
        return t == null ? new ArrayList<>() : t.stops;
    }

    /** The train's stop at a station, or null when it does not stop there. */
    public static Stop stop(Train train, String code) {
        Station s = station(code);
        if (train == null || s == null) return null;
        for (Stop stop : train.stops) if (stop.code.equals(s.code)) return stop;
        return null;
    }

    /** Trains that stop at a station, in data order. */
    public static List<Train> through(String code) {
        List<Train> out = new ArrayList<>();
        for (Train t : TRAINS.values()) if (stop(t, code) != null) out.add(t);
        return out;
    }

    /** Whether the train leaves its source on the weekday of this date. */
    public static boolean runsOn(Train train, LocalDate date) {
        return train.days.contains(date.getDayOfWeek().name().substring(0, 3));
    }

    /** Km from one stop to a later one on the train's route; -1 unless the train goes from `from` to `to` in that order. */
    public static int distance(Train train, String from, String to) {
        Stop a = stop(train, from);
        Stop b = stop(train, to);
        if (a == null || b == null || train.stops.indexOf(a) >= train.stops.indexOf(b)) return -1;
        return b.distance - a.distance;
    }

    /** "HH:mm" of a count of minutes (hours past 24 are kept). */
    static String hhmm(int minutes) {
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
