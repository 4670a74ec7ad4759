// Fake servers: an attraction's reviews (HIQApi/GetAttractionReviews), newest first and paged, from
// the attractions of destinations.json (through DestRoutes).
package fakeserver;

final class AttractionReviewRoutes {

    static final int PAGE = 4;

    private AttractionReviewRoutes() {
    }

    static void register() {
        FakeServer.route("/HIQApi/GetAttractionReviews", AttractionReviewRoutes::reviews);
    }

    static FakeServer.Reply reviews(FakeServer.Request r) {
        for (DestRoutes.Destination d : DestRoutes.destinations()) {
            for (DestRoutes.Attraction a : d.attractions) {
                if (a.id.equals(r.param("id"))) {
                    return DestRoutes.paged("attraction_reviews", DestRoutes.latest(a.reviews), DestRoutes.page(r), PAGE, DestRoutes::review);
                }
            }
        }
        return FakeServer.Reply.notFound();
    }
}
