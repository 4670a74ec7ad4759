// Fake servers: the train route service (RailTrainRoutes), computed from the train data in Rail.
package fakeserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TrainRouteRoutes {

    private TrainRouteRoutes() {
    }

    static void register() {
        // The app asks for the path with a double slash after the port.
        FakeServer.route("//RailwayUtilsPNR/RailTrainRoutes", TrainRouteRoutes::route);
    }

    /** TrainScheduleResult: the train, its run days, its source and one entry per stop; an unknown train has no stops. */
    static FakeServer.Reply route(FakeServer.Request request) {
        String number = request.param("trainNo");
        Rail.Train train = Rail.train(number);
        Map<String, Object> result = new LinkedHashMap<>();
        List<Map<String, String>> stops = new ArrayList<>();
        if (train == null) {
            result.put("trainNo", number.trim());
            result.put("routeInfoData", stops);
            return FakeServer.Reply.json(result);
        }
        for (Rail.Stop stop : train.stops) {
            Map<String, String> info = new LinkedHashMap<>();
            info.put("stnCode", stop.code);
            info.put("stnName", Rail.station(stop.code).name);
            info.put("arrTime", stop.arr == null ? "Source" : stop.arr);
            info.put("deptTime", stop.dep == null ? "Destination" : stop.dep);
            info.put("haltTime", stop.arr == null || stop.dep == null ? "--" : stop.halt + " min");
            info.put("distance", String.valueOf(stop.distance));
            info.put("day", String.valueOf(stop.day));
            stops.add(info);
        }
        result.put("trainName", train.name);
        result.put("trainNo", train.number);
        result.put("runsOn", train.daily() ? "Daily" : String.join(",", train.days));
        result.put("runsFromStation", Rail.station(train.stops.get(0).code).name);
        result.put("routeInfoData", stops);
        return FakeServer.Reply.json(result);
    }
}
