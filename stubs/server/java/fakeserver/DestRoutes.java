// Fake servers: the destination, attraction and hotel API (HIQApi/*) the destination screens read,
// and the photos it links to. Every reply is computed from stubs/server/data/destinations.json:
// rankings from the ratings, pages from the lists (reviews newest first), hotel prices from the
// nightly price, the dates and each provider's factor.
package fakeserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class DestRoutes {

    static final class Review {
        String title, comment, rating, date, by;
        boolean photo;
    }

    static final class Timing {
        String days, openTime, closeTime;
    }

    static final class Attraction {
        String id, displayName, address, bestTime, lengthOfVisit;
        double rating, latitude, longitude;
        int ratingsCount;
        List<Timing> timing;
        List<Review> reviews;
    }

    static final class Photos {
        List<String> admin, user;
    }

    static final class Hotel {
        String id, name, starRating, rating, address;
        int ratingsCount, price, group;
        double latitude, longitude;
        Photos photos;
        List<String> providers;
        List<Review> reviews;
    }

    static final class Stations {
        List<String> exact, nearby;
    }

    static final class Destination {
        String id, displayName, stateName;
        double rating;
        int ratingsCount;
        Stations stations;
        List<String> photos;
        List<Attraction> attractions;
        List<Hotel> hotels;
        List<Review> reviews;
    }

    static final class Provider {
        String id, name;
        double factor;
    }

    static final class All {
        List<Destination> destinations;
        List<Provider> providers;
    }

    static final String PHOTO = "http://photos.example:8080/mironex/photo?id=";
    static final String WEB = "http://mironex.example/";
    static final int DESTINATIONS_PAGE = 5, ATTRACTIONS_PAGE = 4, HOTELS_PAGE = 4, PHOTOS_PAGE = 6, REVIEWS_PAGE = 10,
            ATTRACTION_REVIEWS_PAGE = 4;

    private static final All ALL = Data.json("destinations.json", All.class);

    private DestRoutes() {
    }

    static void register() {
        FakeServer.route("/HIQApi/GetDestinationsByRanking", DestRoutes::ranking);
        FakeServer.route("/HIQApi/GetDestinationDetails", DestRoutes::details);
        FakeServer.route("/HIQApi/GetDestinationAttractions", DestRoutes::attractions);
        FakeServer.route("/HIQApi/GetAttractionDetails", DestRoutes::attraction);
        FakeServer.route("/HIQApi/GetAttractionReviews", DestRoutes::attractionReviews);
        FakeServer.route("/HIQApi/GetDestinationPhotos", DestRoutes::photos);
        FakeServer.route("/HIQApi/GetDestinationHotels", DestRoutes::hotels);
        FakeServer.route("/HIQApi/GetHotelDetails", DestRoutes::hotel);
        FakeServer.route("/HIQApi/GetHotelPhotosCount", DestRoutes::hotelPhotosCount);
        FakeServer.route("/HIQApi/GetHotelPhotos", DestRoutes::hotelPhotos);
        FakeServer.route("/HIQApi/GetHotelPriceAllProviders", DestRoutes::prices);
        FakeServer.route("/mironex/photo", DestRoutes::photo);
    }

    /** The destinations of destinations.json, for other routes too (the places near a station). */
    static List<Destination> destinations() {
        return ALL.destinations;
    }

    static Destination destination(String id) {
        for (Destination d : destinations()) if (d.id.equals(id)) return d;
        return null;
    }

    static List<Attraction> rankedAttractions(Destination d) {
        List<Attraction> list = new ArrayList<>(d.attractions);
        list.sort(Comparator.comparingDouble((Attraction a) -> -a.rating));
        return list;
    }

    static List<Hotel> rankedHotels(Destination d) {
        List<Hotel> list = new ArrayList<>(d.hotels);
        list.sort(Comparator.comparingDouble((Hotel h) -> -Double.parseDouble(h.rating)));
        return list;
    }

    /**
     * The HAL-style envelope of the paged lists: a self link (the app takes a body under 65
     * characters for no answer, so an empty page still has it), page `page` (from 1; the first when
     * absent) of `items` under _embedded.key, and the page count.
     */
    static <T> FakeServer.Reply paged(FakeServer.Request r, String key, List<T> items, int size, Function<T, Object> json) {
        StringBuilder self = new StringBuilder(r.path);
        for (Map.Entry<String, String> pair : r.query.entrySet()) {
            self.append(self.indexOf("?") < 0 ? "?" : "&").append(pair.getKey()).append('=').append(pair.getValue());
        }
        int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
        List<Object> embedded = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) embedded.add(json.apply(items.get(i)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("_links", Map.of("self", Map.of("href", self.toString())));
        out.put("_embedded", Map.of(key, embedded));
        out.put("page_count", (items.size() + size - 1) / size);
        return FakeServer.Reply.json(out);
    }

    static Map<String, Object> review(Review r) {
        Map<String, Object> reviewer = new LinkedHashMap<>();
        reviewer.put("displayName", r.by);
        reviewer.put("profilePhotoUrl", r.photo ? PHOTO + "u-" + r.by.replace(' ', '-') : null);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("title", r.title);
        o.put("fullComment", r.comment);
        o.put("overAllRating", r.rating);
        o.put("reviewDate", r.date);
        o.put("reviewer", reviewer);
        return o;
    }

    /** Newest first. */
    static List<Review> latest(List<Review> reviews) {
        List<Review> list = new ArrayList<>(reviews);
        list.sort(Comparator.comparing((Review r) -> r.date).reversed());
        return list;
    }

    static List<Object> reviews(List<Review> reviews) {
        List<Object> out = new ArrayList<>();
        for (Review r : latest(reviews)) out.add(review(r));
        return out;
    }

    static FakeServer.Reply ranking(FakeServer.Request r) {
        List<Destination> list = new ArrayList<>(destinations());
        list.sort(Comparator.comparingDouble((Destination d) -> -d.rating).thenComparingInt(d -> -d.ratingsCount));
        return paged(r, "destinations", list, DESTINATIONS_PAGE, d -> {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", d.id);
            o.put("displayName", d.displayName);
            o.put("stateName", d.stateName);
            o.put("coverPhotoUrl", PHOTO + "d" + d.id + "-1");
            return o;
        });
    }

    static FakeServer.Reply details(FakeServer.Request r) {
        Destination d = destination(r.param("id"));
        if (d == null) return FakeServer.Reply.notFound();
        if (r.param("type").equals("reviews"))
            return paged(r, "destination_reviews", latest(d.reviews), REVIEWS_PAGE, DestRoutes::review);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", d.id);
        o.put("displayName", d.displayName);
        o.put("stateName", d.stateName);
        o.put("bestPhotoUrl", PHOTO + "d" + d.id + "-1");
        o.put("rating", d.rating);
        o.put("ratingsCount", d.ratingsCount);
        o.put("reviewsCount", d.reviews.size());
        o.put("mobileUrl", WEB + "destination/" + d.id);
        return FakeServer.Reply.json(o);
    }

    static FakeServer.Reply attractions(FakeServer.Request r) {
        Destination d = destination(r.param("id"));
        if (d == null) return FakeServer.Reply.notFound();
        return paged(r, "attractions", rankedAttractions(d), ATTRACTIONS_PAGE, a -> {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", a.id);
            o.put("displayName", a.displayName);
            o.put("rating", a.rating);
            o.put("totalAttractionInDestination", d.attractions.size());
            o.put("ratingsCount", a.ratingsCount);
            o.put("reviewsCount", a.reviews.size());
            o.put("bestPhotoUrl", PHOTO + "a" + a.id);
            return o;
        });
    }

    static FakeServer.Reply attraction(FakeServer.Request r) {
        for (Destination d : destinations()) {
            List<Attraction> ranked = rankedAttractions(d);
            for (Attraction a : ranked) {
                if (!a.id.equals(r.param("id"))) continue;
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", a.id);
                o.put("displayName", a.displayName);
                o.put("latitude", a.latitude);
                o.put("longitude", a.longitude);
                o.put("rating", a.rating);
                o.put("address", a.address);
                o.put("bestTime", a.bestTime);
                o.put("lengthOfVisit", a.lengthOfVisit);
                o.put("ratingsCount", a.ratingsCount);
                o.put("reviewsCount", a.reviews.size());
                o.put("rank", ranked.indexOf(a) + 1);
                o.put("totalAttractionInDestination", ranked.size());
                o.put("timing", a.timing);
                o.put("latestReviews", reviews(a.reviews));
                o.put("mobileUrl", WEB + "attraction/" + a.id);
                o.put("bestPhotoUrl", PHOTO + "a" + a.id);
                return FakeServer.Reply.json(o);
            }
        }
        return FakeServer.Reply.notFound();
    }

    static FakeServer.Reply attractionReviews(FakeServer.Request r) {
        for (Destination d : destinations()) {
            for (Attraction a : d.attractions) {
                if (a.id.equals(r.param("id"))) {
                    return paged(r, "attraction_reviews", latest(a.reviews), ATTRACTION_REVIEWS_PAGE, DestRoutes::review);
                }
            }
        }
        return FakeServer.Reply.notFound();
    }

    static FakeServer.Reply photos(FakeServer.Request r) {
        Destination d = destination(r.param("id"));
        if (d == null) return FakeServer.Reply.notFound();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < d.photos.size(); i++) list.add(photoJson(PHOTO + "d" + d.id + "-" + (i + 1), d.photos.get(i)));
        return paged(r, "destination_photos", list, PHOTOS_PAGE, p -> p);
    }

    static Map<String, Object> photoJson(String url, String caption) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("url", url);
        o.put("caption", caption);
        return o;
    }

    /** The nightly price of each night from cin up to cout: Friday and Saturday nights cost a quarter more. */
    static double stayPrice(Hotel h, LocalDate cin, LocalDate cout) {
        double total = 0;
        for (LocalDate night = cin; night.isBefore(cout); night = night.plusDays(1)) {
            boolean weekend = night.getDayOfWeek() == DayOfWeek.FRIDAY || night.getDayOfWeek() == DayOfWeek.SATURDAY;
            total += weekend ? h.price * 1.25 : h.price;
        }
        return total;
    }

    static Provider provider(String id) {
        for (Provider p : ALL.providers) if (p.id.equals(id)) return p;
        throw new IllegalArgumentException("no provider " + id);
    }

    static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hotels of a destination in rank order, then: with dates, only hotels some provider has rooms in,
     * at the cheapest nightly price for those dates; stars, min_trf/max_trf and grpid filters; price
     * sort (sort_by=price, sort_type a|d) or distance sort from lat/lng within dist_latlng km.
     */
    static FakeServer.Reply hotels(FakeServer.Request r) {
        Destination d = destination(r.param("id"));
        if (d == null) return FakeServer.Reply.notFound();
        List<Hotel> ranked = rankedHotels(d);
        LocalDate cin = date(r.param("cin")), cout = date(r.param("cout"));
        boolean dated = cin != null && cout != null && cin.isBefore(cout);
        Map<Hotel, Integer> price = new LinkedHashMap<>();
        for (Hotel h : ranked) {
            if (!dated) {
                price.put(h, h.price);
            } else if (!h.providers.isEmpty()) {
                double cheapest = Double.MAX_VALUE;
                for (String p : h.providers) cheapest = Math.min(cheapest, stayPrice(h, cin, cout) * provider(p).factor);
                price.put(h, (int) Math.round(cheapest / ChronoUnit.DAYS.between(cin, cout)));
            }
        }
        List<String> stars = List.of((r.param("stars").isEmpty() ? "1,2,3,4,5" : r.param("stars")).split(","));
        int min = r.param("min_trf").isEmpty() ? 0 : Integer.parseInt(r.param("min_trf"));
        int max = r.param("max_trf").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.param("max_trf"));
        List<Hotel> list = new ArrayList<>();
        for (Hotel h : price.keySet()) {
            if (!stars.contains(h.starRating) || price.get(h) < min || price.get(h) > max) continue;
            if (!r.param("grpid").isEmpty() && !r.param("grpid").equals(String.valueOf(h.group))) continue;
            list.add(h);
        }
        if (r.param("sort_by").equals("price")) {
            Comparator<Hotel> byPrice = Comparator.comparing(price::get);
            list.sort(r.param("sort_type").equals("d") ? byPrice.reversed() : byPrice);
        } else if (!r.param("lat").isEmpty() && !r.param("lng").isEmpty()) {
            double lat = Double.parseDouble(r.param("lat")), lng = Double.parseDouble(r.param("lng"));
            double radius = r.param("dist_latlng").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(r.param("dist_latlng"));
            list.removeIf(h -> Rail.km(lat, lng, h.latitude, h.longitude) > radius);
            list.sort(Comparator.comparingDouble(h -> Rail.km(lat, lng, h.latitude, h.longitude)));
        }
        return paged(r, "hotels", list, HOTELS_PAGE, h -> {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", h.id);
            o.put("name", h.name);
            o.put("price", String.valueOf(price.get(h)));
            o.put("starRating", h.starRating);
            o.put("rating", h.rating);
            o.put("rank", ranked.indexOf(h) + 1);
            o.put("totalHotelsCountInDestination", ranked.size());
            o.put("ratingsCount", h.ratingsCount);
            o.put("reviewsCount", h.reviews.size());
            o.put("bestPhotoUrl", hotelPhoto(h));
            List<Object> latest = new ArrayList<>();
            for (Review v : latest(h.reviews)) {
                if (latest.size() < 2) latest.add(Map.of("title", v.title, "reviewDate", v.date));
            }
            o.put("latestReviews", latest);
            return o;
        });
    }

    static String hotelPhoto(Hotel h) {
        if (!h.photos.admin.isEmpty()) return PHOTO + "h" + h.id + "-a1";
        return h.photos.user.isEmpty() ? null : PHOTO + "h" + h.id + "-u1";
    }

    /** The destination that has the hotel of this id, or null. */
    static Destination destinationOfHotel(String id) {
        for (Destination d : destinations()) {
            for (Hotel h : d.hotels) if (h.id.equals(id)) return d;
        }
        return null;
    }

    static Hotel findHotel(String id) {
        Destination d = destinationOfHotel(id);
        if (d == null) return null;
        for (Hotel h : d.hotels) if (h.id.equals(id)) return h;
        return null;
    }

    static FakeServer.Reply hotel(FakeServer.Request r) {
        Hotel h = findHotel(r.param("id"));
        if (h == null) return FakeServer.Reply.notFound();
        List<Hotel> ranked = rankedHotels(destinationOfHotel(h.id));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", h.id);
        o.put("name", h.name);
        o.put("latitude", h.latitude);
        o.put("longitude", h.longitude);
        o.put("rating", h.rating);
        o.put("address", h.address);
        o.put("ratingsCount", h.ratingsCount);
        o.put("reviewsCount", h.reviews.size());
        o.put("rank", ranked.indexOf(h) + 1);
        o.put("totalHotelsCountInDestination", ranked.size());
        o.put("price", String.valueOf(h.price));
        o.put("latestReviews", reviews(h.reviews));
        o.put("mobileUrl", WEB + "hotel/" + h.id);
        o.put("bestPhotoUrl", hotelPhoto(h));
        return FakeServer.Reply.json(o);
    }

    /** Not JSON: "A_U", the counts of the photos by the admin and by users. */
    static FakeServer.Reply hotelPhotosCount(FakeServer.Request r) {
        Hotel h = findHotel(r.param("id"));
        if (h == null) return FakeServer.Reply.notFound();
        return FakeServer.Reply.gzip(h.photos.admin.size() + "_" + h.photos.user.size());
    }

    /** type 1: the admin's photos (hotel_admin_photos); otherwise the users' (hotel_ugc_photos). */
    static FakeServer.Reply hotelPhotos(FakeServer.Request r) {
        Hotel h = findHotel(r.param("id"));
        if (h == null) return FakeServer.Reply.notFound();
        boolean admin = r.param("type").equals("1");
        List<String> captions = admin ? h.photos.admin : h.photos.user;
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < captions.size(); i++)
            list.add(photoJson(PHOTO + "h" + h.id + (admin ? "-a" : "-u") + (i + 1), captions.get(i)));
        return paged(r, admin ? "hotel_admin_photos" : "hotel_ugc_photos", list, PHOTOS_PAGE, p -> p);
    }

    /** One offer per provider that has rooms in the hotel: the stay's price times the provider's factor. */
    static FakeServer.Reply prices(FakeServer.Request r) {
        Hotel h = findHotel(r.param("id"));
        LocalDate cin = date(r.param("cin")), cout = date(r.param("cout"));
        if (h == null || cin == null || cout == null) return FakeServer.Reply.notFound();
        List<Object> offers = new ArrayList<>();
        if (cin.isBefore(cout)) {
            for (String id : h.providers) {
                Provider p = provider(id);
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("name", p.name);
                o.put("providerLogo", PHOTO + "logo-" + p.id);
                o.put("redirectUrl", WEB + "book/" + p.id + "/" + h.id + "?cin=" + cin + "&cout=" + cout);
                o.put("price", (double) Math.round(stayPrice(h, cin, cout) * p.factor));
                o.put("taxExclusive", false);
                offers.add(o);
            }
        }
        return FakeServer.Reply.json(Map.of("provider", offers));
    }

    /** A small solid PNG, one colour per photo id. */
    static FakeServer.Reply photo(FakeServer.Request r) throws Exception {
        return FakeServer.Reply.bytes(Png.plain(r.param("id"), 120), "image/png");
    }
}
