// Fake servers: nearby cabs (CabsAPI/GetNearbyCabs) and the reverse geocoding behind the platform
// Geocoder (the tests' geocoder stand-in asks /geocode/reverse). Computed from cabs.json (cab types,
// cabs placed around stations, the street areas of stations) and the stations' positions in Rail.
package fakeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CabRoutes {

    /** Cabs farther than this from the point are not offered. */
    static final double CAB_RADIUS_KM = 5;
    /** Points farther than this from every known area have no address. */
    static final double AREA_RADIUS_KM = 10;

    static final class CabData {
        List<Type> types;
        List<Cab> cabs;
        List<Area> areas;
    }

    static final class Type {
        String provider;
        String displayName;
        String image;
        double speedKmh;
        Fare fare;
    }

    static final class Fare {
        double base;
        double perKm;
        double perMinute;
        double minimum;
        double cancellation;
    }

    static final class Cab {
        String type;
        String station;
        double northM;
        double eastM;
    }

    static final class Area {
        String station;
        String street;
        String locality;
        String postalCode;
    }

    private static final CabData DATA = Data.json("cabs.json", CabData.class);

    private CabRoutes() {
    }

    static void register() {
        FakeServer.route("/CabsAPI/GetNearbyCabs", CabRoutes::nearby);
        FakeServer.route("/geocode/reverse", CabRoutes::reverse);
        for (Type type : DATA.types) {
            FakeServer.route("/CabsAPI/images/" + type.image + ".png", r -> FakeServer.Reply.bytes(Png.plain(type.image, 64), "image/png"));
        }
    }

    /** The nearest cab of each type within the radius, soonest first; ETA from the distance at the type's speed. */
    static FakeServer.Reply nearby(FakeServer.Request r) {
        double lat = Double.parseDouble(r.param("lat"));
        double lng = Double.parseDouble(r.param("lng"));
        List<JsonObject> offers = new ArrayList<>();
        for (Type type : DATA.types) {
            double nearest = Double.MAX_VALUE;
            for (Cab cab : DATA.cabs) {
                Rail.Station s = Rail.station(cab.station);
                if (!cab.type.equals(type.displayName) || s == null) continue;
                double cabLat = s.lat + cab.northM / 111320.0;
                double cabLng = s.lng + cab.eastM / (111320.0 * Math.cos(Math.toRadians(s.lat)));
                nearest = Math.min(nearest, Rail.km(lat, lng, cabLat, cabLng));
            }
            if (nearest > CAB_RADIUS_KM) continue;
            JsonObject offer = new JsonObject();
            offer.addProperty("provider", type.provider);
            offer.addProperty("displayName", type.displayName);
            offer.addProperty("etaMins", Math.max(1, (int) Math.round(nearest / type.speedKmh * 60)));
            offer.addProperty("imageURL", "http://cabs.example/CabsAPI/images/" + type.image + ".png");
            if (type.fare != null) {
                JsonObject fare = new JsonObject();
                fare.addProperty("cost_per_minute", type.fare.perMinute);
                fare.add("service_fees", new JsonArray());
                fare.addProperty("distance_unit", "km");
                fare.addProperty("minimum", type.fare.minimum);
                fare.addProperty("cost_per_distance", type.fare.perKm);
                fare.addProperty("base", type.fare.base);
                fare.addProperty("cancellation_fee", type.fare.cancellation);
                fare.addProperty("currency_code", "INR");
                offer.add("uberFareBreakup", fare);
            }
            offers.add(offer);
        }
        offers.sort(Comparator.comparingInt(o -> o.get("etaMins").getAsInt()));
        return FakeServer.Reply.json(offers);
    }

    /** The address of the nearest station area within the radius, as a one-element list; [] when none. */
    static FakeServer.Reply reverse(FakeServer.Request r) {
        double lat = Double.parseDouble(r.param("lat"));
        double lng = Double.parseDouble(r.param("lng"));
        Area best = null;
        double bestKm = AREA_RADIUS_KM;
        for (Area area : DATA.areas) {
            Rail.Station s = Rail.station(area.station);
            if (s == null) continue;
            double d = Rail.km(lat, lng, s.lat, s.lng);
            if (d <= bestKm) {
                best = area;
                bestKm = d;
            }
        }
        JsonArray out = new JsonArray();
        if (best != null) {
            JsonObject address = new JsonObject();
            JsonArray lines = new JsonArray();
            lines.add(best.street + ", near " + Rail.station(best.station).name + " station");
            address.add("lines", lines);
            address.addProperty("locality", best.locality);
            address.addProperty("postalCode", best.postalCode);
            address.addProperty("countryName", "India");
            out.add(address);
        }
        return FakeServer.Reply.plain(out.toString());
    }
}
