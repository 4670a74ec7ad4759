// Fake servers: coach position (coach_positions.json), Mumbai local/metro trains (mumbai_trains.json)
// and Delhi metro routes (delhi_metro.json); every reply is computed from those files.
package fakeserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

final class CoachLocalMetroRoutes {

    private CoachLocalMetroRoutes() {
    }

    static void register() {
        FakeServer.route("/RailwayPassengerTrains/GetTrainCoachPosition", CoachLocalMetroRoutes::coachPosition);
        FakeServer.route("/GetMumbaiTrains", CoachLocalMetroRoutes::mumbaiTrains);
        FakeServer.route("/GetDelhiTrains", CoachLocalMetroRoutes::delhiRoutes);
    }

    // ---- coach position ----

    /** [{"srNo","name"}] in the train's coach order from the engine; an unknown train gets an empty array. */
    static FakeServer.Reply coachPosition(FakeServer.Request request) {
        Map<String, List<String>> all = Data.json("coach_positions.json", new TypeToken<Map<String, List<String>>>() { }.getType());
        List<String> coaches = all.getOrDefault(request.param("trainNo").trim(), new ArrayList<>());
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < coaches.size(); i++) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("srNo", String.valueOf(i + 1));
            row.put("name", coaches.get(i));
            rows.add(row);
        }
        return FakeServer.Reply.json(rows);
    }

    // ---- Mumbai locals and metro ----

    static final class MumbaiStation {
        String cd;
        String nm;
        double km;
        int min;
    }

    static final class Service {
        int first;
        String name;
        String line;
        String from;
        String to;
        String start;
        int every;
        int count;
        String runsOn;
    }

    static final class Network {
        Map<String, List<MumbaiStation>> lines;
        List<Service> services;
    }

    /** One run of a service: its number, and its stops in running order with minutes from midnight of day 1. */
    static final class Run {
        String number;
        Service service;
        List<MumbaiStation> stops = new ArrayList<>();
        List<Integer> times = new ArrayList<>();

        int index(String code) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).cd.equals(code)) return i;
            }
            return -1;
        }
    }

    static List<Run> runs(String type) {
        Map<String, Network> data = Data.json("mumbai_trains.json", new TypeToken<Map<String, Network>>() { }.getType());
        List<Run> runs = new ArrayList<>();
        Network network = data.get(type);
        if (network == null) return runs;
        for (Service service : network.services) {
            List<MumbaiStation> line = network.lines.get(service.line);
            int a = -1;
            int b = -1;
            for (int i = 0; i < line.size(); i++) {
                if (line.get(i).cd.equals(service.from)) a = i;
                if (line.get(i).cd.equals(service.to)) b = i;
            }
            int step = a < b ? 1 : -1;
            String[] hm = service.start.split(":");
            int start = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            for (int n = 0; n < service.count; n++) {
                Run run = new Run();
                run.number = String.valueOf(service.first + n);
                run.service = service;
                for (int i = a; i != b + step; i += step) {
                    run.stops.add(line.get(i));
                    run.times.add(start + n * service.every + Math.abs(line.get(i).min - line.get(a).min));
                }
                runs.add(run);
            }
        }
        return runs;
    }

    /** "HH:mm" of the time of day. */
    static String clock(int minutes) {
        return Rail.hhmm(minutes % 1440);
    }

    /** queryType=trains: the runs that stop at src and later at dest, by departure; queryType=route: one run's stops. */
    static FakeServer.Reply mumbaiTrains(FakeServer.Request request) {
        List<Run> runs = runs(request.param("trainType"));
        if (request.param("queryType").equals("route")) {
            for (Run run : runs) {
                if (run.number.equals(request.param("train").trim())) return FakeServer.Reply.json(route(run));
            }
            return FakeServer.Reply.gzip("");
        }
        List<Run> found = new ArrayList<>();
        Map<Run, int[]> legs = new HashMap<>();
        for (Run run : runs) {
            int from = run.index(request.param("src"));
            int to = run.index(request.param("dest"));
            if (from >= 0 && to > from) {
                found.add(run);
                legs.put(run, new int[] {run.times.get(from), run.times.get(to)});
            }
        }
        found.sort(Comparator.comparing((Run run) -> clock(legs.get(run)[0])).thenComparing(run -> run.number));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Run run : found) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("tNo", run.number);
            row.put("tName", run.service.name);
            row.put("srcTime", clock(legs.get(run)[0]));
            row.put("destTime", clock(legs.get(run)[1]));
            rows.add(row);
        }
        return FakeServer.Reply.json(rows);
    }

    static Map<String, Object> route(Run run) {
        List<Map<String, String>> stops = new ArrayList<>();
        MumbaiStation first = run.stops.get(0);
        for (int i = 0; i < run.stops.size(); i++) {
            MumbaiStation stop = run.stops.get(i);
            int time = run.times.get(i);
            Map<String, String> info = new LinkedHashMap<>();
            info.put("stnCode", stop.cd);
            info.put("stnName", stop.nm);
            info.put("arrTime", i == 0 ? "--" : clock(time));
            info.put("deptTime", i == run.stops.size() - 1 ? "--" : clock(time));
            info.put("distance", String.format(Locale.ROOT, "%.1f", Math.abs(stop.km - first.km)));
            info.put("day", String.valueOf(time / 1440 + 1));
            stops.add(info);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("trainName", run.service.name);
        result.put("runsOn", run.service.runsOn);
        result.put("source", first.nm);
        result.put("routeInfoData", stops);
        return result;
    }

    // ---- Delhi metro ----

    static final class Fare {
        double upToKm;
        int fare;
    }

    static final class MetroStop {
        String id;
        double km;
    }

    static final class Metro {
        double speedKmph;
        int dwellSeconds;
        int changeSeconds;
        int maxChanges;
        List<Fare> fares;
        Map<String, String> stations;
        Map<String, List<MetroStop>> lines;
    }

    /** A point of the search: at a station, riding a line, after some changes; seconds and km so far. */
    static final class State {
        final String station;
        final String line;
        final int changes;
        final double seconds;
        final double km;
        final State previous;

        State(String station, String line, int changes, double seconds, double km, State previous) {
            this.station = station;
            this.line = line;
            this.changes = changes;
            this.seconds = seconds;
            this.km = km;
            this.previous = previous;
        }

        String key() {
            return station + "|" + line + "|" + changes;
        }
    }

    /**
     * The fastest route for each number of line changes (up to maxChanges), kept only when it is faster
     * than every route with fewer changes; by time.
     */
    static FakeServer.Reply delhiRoutes(FakeServer.Request request) {
        Metro metro = Data.json("delhi_metro.json", Metro.class);
        String src = request.param("src");
        String dest = request.param("dest");
        if (!metro.stations.containsKey(src) || !metro.stations.containsKey(dest) || src.equals(dest)) {
            return FakeServer.Reply.gzip("[]");
        }
        PriorityQueue<State> queue = new PriorityQueue<>(Comparator.comparingDouble(s -> s.seconds));
        for (Map.Entry<String, List<MetroStop>> line : metro.lines.entrySet()) {
            if (position(line.getValue(), src) >= 0) queue.add(new State(src, line.getKey(), 0, 0, 0, null));
        }
        Map<String, State> done = new HashMap<>();
        State[] best = new State[metro.maxChanges + 1];
        while (!queue.isEmpty()) {
            State state = queue.poll();
            if (done.containsKey(state.key())) continue;
            done.put(state.key(), state);
            if (state.station.equals(dest)) {
                if (best[state.changes] == null) best[state.changes] = state;
                continue;
            }
            List<MetroStop> stops = metro.lines.get(state.line);
            int at = position(stops, state.station);
            for (int next : new int[] {at - 1, at + 1}) {
                if (next < 0 || next >= stops.size()) continue;
                double km = Math.abs(stops.get(next).km - stops.get(at).km);
                double seconds = km / metro.speedKmph * 3600 + metro.dwellSeconds;
                queue.add(new State(stops.get(next).id, state.line, state.changes, state.seconds + seconds,
                        state.km + km, state));
            }
            if (state.changes < metro.maxChanges) {
                for (Map.Entry<String, List<MetroStop>> line : metro.lines.entrySet()) {
                    if (!line.getKey().equals(state.line) && position(line.getValue(), state.station) >= 0) {
                        queue.add(new State(state.station, line.getKey(), state.changes + 1,
                                state.seconds + metro.changeSeconds, state.km, state));
                    }
                }
            }
        }
        List<Map<String, Object>> routes = new ArrayList<>();
        double fastest = Double.MAX_VALUE;
        for (State end : best) {
            if (end == null || end.seconds >= fastest) continue;
            fastest = end.seconds;
            routes.add(delhiRoute(metro, end));
        }
        routes.sort(Comparator.comparingInt(route -> Integer.parseInt((String) route.get("time"))));
        return FakeServer.Reply.json(routes);
    }

    static int position(List<MetroStop> stops, String id) {
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).id.equals(id)) return i;
        }
        return -1;
    }

    /** Stations in order, each with the line ridden from it (the last with the line it is reached on); '1' where the line changes. */
    static Map<String, Object> delhiRoute(Metro metro, State end) {
        List<State> path = new ArrayList<>();
        for (State s = end; s != null; s = s.previous) path.add(0, s);
        List<Map<String, String>> info = new ArrayList<>();
        StringBuilder change = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            State s = path.get(i);
            boolean changesHere = i + 1 < path.size() && path.get(i + 1).station.equals(s.station);
            if (i > 0 && path.get(i - 1).station.equals(s.station)) {
                // The change itself: the station is listed once, with the new line.
                info.get(info.size() - 1).put("line", s.line);
                continue;
            }
            Map<String, String> stop = new LinkedHashMap<>();
            stop.put("stnID", s.station);
            stop.put("stnName", metro.stations.get(s.station));
            stop.put("line", s.line);
            info.add(stop);
            change.append(changesHere ? '1' : '0');
        }
        int fare = 0;
        for (Fare slab : metro.fares) {
            fare = slab.fare;
            if (end.km <= slab.upToKm) break;
        }
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("srcStn", info.get(0).get("stnName"));
        route.put("destStn", info.get(info.size() - 1).get("stnName"));
        route.put("time", String.valueOf(Math.round(end.seconds)));
        route.put("fare", String.valueOf(fare));
        route.put("change", change.toString());
        route.put("routeInfo", info);
        return route;
    }
}
