/*
 * Drives the news-and-alerts screen, opened from the main menu or from a launch extra, through
 * Robolectric. The tests read the rows the screen builds from the served data and follow each
 * row's button either to a store link or to the full-news screen. openNews takes over the activity
 * the main screen started and waits until rows appear. row then finds one row by its title. The
 * last test builds the full-news screen on its own and checks that its web client consumes a link
 * whose scheme no installed app handles.
 */
package com.garrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mitalia.activity.NewsAndApps;
import com.mitalia.activity.ViewFullNews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** News and alerts from the main menu, served over https, and the full news view. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndAlertsTest {

    /**
     * JUnit calls this after every test in the class, whether the test passed or failed.
     */
    @After
    public void settle() {
        Screens.settle();
    }

    /**
     * Takes the next started activity from main's shadow, so it must be called once for each
     * launch. It builds that activity with the same intent so any extras reach it. Rows arrive
     * after the data is served, so it polls until the list has at least one child.
     */
    private static NewsAndApps openNews(MainActivity main) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsAndApps.class.getName(), started.getComponent().getClassName());
        NewsAndApps news = Robolectric.buildActivity(NewsAndApps.class, started).setup().get();
        LinearLayout list = news.findViewById(R.id.listarea);
        Screens.waitFor(() -> list.getChildCount() > 0);
        return news;
    }

    /**
     * Scans every child of the list. Dividers have no tvAppName, so findViewById gives null and
     * they are skipped. The first row whose title matches the name exactly is returned. An absent
     * row throws AssertionError, so the test fails with the name instead of a
     * NullPointerException.
     */
    private static View row(NewsAndApps news, String name) {
        LinearLayout list = news.findViewById(R.id.listarea);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvAppName);
            if (title != null && title.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void menuRowListsTheServedNewsAndApps() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_news_alerts_label);
        NewsAndApps news = openNews(main);

        // Newest news first, each row followed by a divider; then the apps.
        LinearLayout list = news.findViewById(R.id.listarea);
        // Rows and dividers alternate, so ten children are five entries, each followed by its
        // divider.
        assertEquals(10, list.getChildCount());
        TextView first = list.getChildAt(0).findViewById(R.id.tvAppName);
        assertEquals("Extra coaches on Rajdhani trains", first.getText().toString());
        TextView summary = list.getChildAt(0).findViewById(R.id.tvDescription);
        // The description is trimmed before comparing, so whitespace around the displayed text
        // does not fail the match.
        assertEquals("Two more 3A coaches on the Mumbai and Howrah Rajdhanis this summer.", summary.getText().toString().trim());

        View app = row(news, "Metro Map India");
        assertEquals("4.1 MB", ((TextView) app.findViewById(R.id.tvAppSize)).getText().toString());
        // Ratings are floats, so the comparison allows a tolerance of 0.01.
        assertEquals(4.4f, ((RatingBar) app.findViewById(R.id.ratingBar1)).getRating(), 0.01f);
        android.widget.ImageView icon = app.findViewById(R.id.imgViewIcon);
        // The icon is fetched separately, so the test waits until the image view holds a decoded
        // bitmap.
        Screens.waitFor(() -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // On an app row this button opens the app's store page as an ACTION_VIEW intent.
        app.findViewById(R.id.btnDownload).performClick();
        Intent download = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.metromap", download.getDataString());
    }

    @Test
    public void viewMoreShowsTheWholeNewsItem() throws Exception {
        // With isForAlertsPage set, the main activity starts the news screen itself, so no menu
        // tap is needed before openNews.
        Intent link = new Intent().putExtra("isForAlertsPage", true);
        MainActivity main = Screens.startMain(link);
        NewsAndApps news = openNews(main);

        // On a news row the same btnDownload id acts as a "view more" button and starts
        // ViewFullNews.
        row(news, "Tatkal booking hours").findViewById(R.id.btnDownload).performClick();
        Intent started = shadowOf(news).getNextStartedActivity();
        assertEquals(ViewFullNews.class.getName(), started.getComponent().getClassName());
        ViewFullNews full = Robolectric.buildActivity(ViewFullNews.class, started).setup().get();

        assertEquals("Tatkal booking hours", ((TextView) full.findViewById(R.id.tvAppName)).getText().toString());
        WebView web = full.findViewById(R.id.webviewContent);
        // The shadow records the data passed to loadData. That data is base64 text, so it is
        // decoded with flag 0 (Base64.DEFAULT) as UTF-8. The result is the summary followed by the
        // full HTML body.
        String shown = new String(Base64.decode(shadowOf(web).getLastLoadData().data, 0), "UTF-8");
        assertNotNull(shown);
        assertEquals("New Tatkal booking windows for AC and sleeper classes. <p>Tatkal booking opens at <b>10:00</b> for AC"
                + " classes and at <b>11:00</b> for sleeper class, one day before the journey.</p><p>Read the full circular on"
                + " <a href=\"https://news-feed.example/circulars/tatkal\">the circulars page</a>.</p>", shown);
    }

    @Test
    public void aLinkNoInstalledAppOpensLeavesTheNewsShown() throws Exception {
        // ViewFullNews is built directly from title and content extras, without going through the
        // list.
        Intent item = new Intent().putExtra("title", "Chat").putExtra("content", "<a href=\"whatsapp://send?text=hi\">Share</a>");
        ViewFullNews full = Robolectric.buildActivity(ViewFullNews.class, item).setup().get();
        WebView web = full.findViewById(R.id.webviewContent);
        // With checkActivities(true), Robolectric throws when no activity resolves an intent. The
        // link therefore has nowhere to go, and the client returning true shows it consumed the
        // URL and kept the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "whatsapp://send?text=hi"));
    }
}
