// Fake servers: the news & alerts feed (https) that NewsAndApps reads, built from news.json: the news
// (newest first; the summary, then the full HTML between #html and html#) and then the recommended
// apps (size, rating, store link, and an icon the server draws).
package fakeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class NewsRoutes {

    /** The feed's host, the one the app fetches over https. */
    static final String HOST = "news-feed.example";
    static final String FEED = "/AndroidAppAlert/RecommendedApps/apps.txt";
    static final String ICONS = "/AndroidAppAlert/RecommendedApps/icons/";

    static final class Feed {
        List<App> apps;
        List<News> news;
    }

    static final class App {
        String name;
        String icon;
        @SerializedName("package")
        String packageName;
        String description;
        int sizeKb;
        float rating;
    }

    static final class News {
        String title;
        String date;
        String summary;
        String body;
    }

    private NewsRoutes() {
    }

    static void register() {
        FakeServer.route(FEED, r -> FakeServer.Reply.gzip(feed()));
        for (App app : load().apps) {
            FakeServer.route(ICONS + app.icon + ".png", r -> FakeServer.Reply.bytes(Png.plain(app.icon, 72), "image/png"));
        }
    }

    private static Feed load() {
        return Data.json("news.json", Feed.class);
    }

    /** The items as the app's RecommendedAppItem reads them. */
    static String feed() {
        Feed data = load();
        JsonArray items = new JsonArray();
        List<News> news = new ArrayList<>(data.news);
        news.sort(Comparator.comparing((News n) -> n.date).reversed());
        for (News n : news) {
            JsonObject item = new JsonObject();
            item.addProperty("appName", n.title);
            item.addProperty("appDescp", n.summary + " #html" + n.body + "html#");
            item.addProperty("isRecommendedApp", false);
            items.add(item);
        }
        for (App app : data.apps) {
            JsonObject item = new JsonObject();
            item.addProperty("appName", app.name);
            item.addProperty("iconURL", "https://" + HOST + ICONS + app.icon + ".png");
            item.addProperty("appDescp", app.description);
            item.addProperty("appDownloadURL", "https://play.google.com/store/apps/details?id=" + app.packageName);
            item.addProperty("appSize", size(app.sizeKb));
            item.addProperty("appRating", app.rating);
            item.addProperty("isRecommendedApp", true);
            items.add(item);
        }
        return items.toString();
    }

    /** "980 KB", "4.1 MB". */
    static String size(int kb) {
        return kb < 1024 ? kb + " KB" : String.format(Locale.ROOT, "%.1f MB", kb / 1024.0);
    }
}
