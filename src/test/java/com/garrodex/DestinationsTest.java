/*
 * Drives the destination screens through the main activity: the paged top list, search by name, a
 * deep link, and the details page with the photo, attraction and review screens it opens. The
 * static openTopList and openAgra are shared with the hotel tests, while the private overloads
 * also start the activity and keep it in the main field each test reads. waitForDetails is the
 * common join point: it idles the looper so the fragment swap commits, then waits until the info
 * block turns visible, which happens once its data has arrived. Two tests steer the flow without
 * the server, one by seeding the app's response cache and one by giving the gallery an empty id.
 */
package com.garrodex;

import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrodex.services.RailwayApiClient;
import com.google.gson.Gson;
import com.ralterix.mironex.AttractionDetailsFragment;
import com.ralterix.mironex.DestinationDetailsFragment;
import com.ralterix.mironex.FullScreenPhotoGalleryFragment;
import com.ralterix.mironex.MiroNexDestinationAttractionsFragment;
import com.ralterix.mironex.MiroNexDestinationPhotoGallery;
import com.ralterix.mironex.MiroNexDestinationReviewsFragment;
import com.ralterix.mironex.MiroNexDestinationsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** Destinations from the main menu and the deep link: top list, search, details, photos, attractions, reviews. */
@RunWith(RobolectricTestRunner.class)
public class DestinationsTest {

    /**
     * Set by the private openers or by a test itself; each test starts its own activity.
     */
    private MainActivity main;

    @After
    public void settle() {
        Screens.settle();
    }

    private MiroNexDestinationsFragment openTopList() throws Exception {
        main = Screens.startMain();
        return openTopList(main);
    }

    /**
     * Static so other test classes can reuse it with their own activity; it returns once the first
     * rows are in.
     */
    static MiroNexDestinationsFragment openTopList(MainActivity main) {
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_destination_to_visit_label);
        MiroNexDestinationsFragment top = (MiroNexDestinationsFragment) Screens.shown(main);
        Screens.waitForRows(top.getView().findViewById(R.id.listViewHiq));
        return top;
    }

    /** Agra tops the ranking (highest rating), so it is the first row of the top list. */
    static DestinationDetailsFragment openAgra(MainActivity main) {
        ListView list = openTopList(main).getView().findViewById(R.id.listViewHiq);
        // Builds row 0 straight from the adapter, so no measure or layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Agra", text(row, R.id.tvcity));
        row.performClick();
        return waitForDetails(main);
    }

    private DestinationDetailsFragment openAgra() throws Exception {
        main = Screens.startMain();
        return openAgra(main);
    }

    private static DestinationDetailsFragment waitForDetails(MainActivity main) {
        // The click only queues the fragment transaction, and idling commits it so that shown
        // returns the details fragment and the cast holds.
        ShadowLooper.idleMainLooper();
        DestinationDetailsFragment details = (DestinationDetailsFragment) Screens.shown(main);
        // The fragment exists before its data, so the test waits for the info block to turn
        // visible.
        Screens.waitFor(() -> details.getView().findViewById(R.id.relativeLayoutHiqInfo).getVisibility() == View.VISIBLE);
        return details;
    }

    @Test
    public void topListFromTheMenuPagesToTheLastPage() throws Exception {
        MiroNexDestinationsFragment top = openTopList();
        assertEquals("Top Destinations to visit", main.getSupportActionBar().getTitle());
        ListView list = top.getView().findViewById(R.id.listViewHiq);
        // 16 destinations, 5 a page: pages 2, 3 and the last (4, one row) are asked for in turn.
        Screens.scrollUntil(list, 16);
        assertEquals(16, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Uttar Pradesh", text(first, R.id.tvState));
        View last = list.getAdapter().getView(15, null, list);
        assertEquals("Gwalior", text(last, R.id.tvcity));
    }

    @Test
    public void searchByNameOpensThePickedDestination() throws Exception {
        MiroNexDestinationsFragment top = openTopList();
        // Types the prefix into the search field and takes the suggestion it offers, which opens
        // the details.
        Screens.chooseSuggestion(top.getView().findViewById(R.id.etPnrNumber), "Orc");

        waitForDetails(main);
        assertEquals("Orchha", main.getSupportActionBar().getTitle());
    }

    @Test
    public void deepLinkOpensTheDestinationDetails() throws Exception {
        // The flag, the id and the name together form the deep link, which goes to the details
        // without the menu.
        main = Screens.startMain(new Intent().putExtra("isForDestinationPage", true)
                .putExtra("destID", "108").putExtra("destName", "Varanasi"));
        View view = waitForDetails(main).getView();
        assertEquals("Varanasi", text(view, R.id.tvCityD));
        assertEquals("Uttar Pradesh", text(view, R.id.tvStateD));
        assertEquals("6.3/7", text(view, R.id.tvTotalOutOf));
        assertEquals("1650 Ratings & 1 Reviews", text(view, R.id.tvReviewData));
    }

    @Test
    public void photosShowInAGridAndFullScreen() throws Exception {
        // imvPhotos opens the gallery, and idling commits the swap before the cast.
        openAgra().getView().findViewById(R.id.imvPhotos).performClick();
        ShadowLooper.idleMainLooper();
        MiroNexDestinationPhotoGallery gallery = (MiroNexDestinationPhotoGallery) Screens.shown(main);
        AbsListView grid = gallery.getView().findViewById(R.id.gridView);
        // scrollUntil keeps loading pages until the grid holds all 10 photos.
        Screens.scrollUntil(grid, 10);
        assertEquals(10, grid.getAdapter().getCount());

        // Position 7 opens the pager on the same index; titles count from 1, so that page reads
        // "8" before its caption.
        grid.getAdapter().getView(7, null, grid).performClick();
        ShadowLooper.idleMainLooper();
        FullScreenPhotoGalleryFragment full = (FullScreenPhotoGalleryFragment) Screens.shown(main);
        ViewPager pager = full.getView().findViewById(R.id.pager);
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(7, pager.getCurrentItem());
        boolean shown = false;
        // A ViewPager keeps only pages near the current one as children, and not in position
        // order, so every child is searched.
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown |= text(pager.getChildAt(i), R.id.tvtitle).equals("8  Petha sweets");
        }
        assertTrue(shown);
    }

    @Test
    public void attractionsAreRankedAndOpenTheirDetails() throws Exception {
        // tv2 opens the attractions and tv3 the reviews, as the tests here use them.
        openAgra().getView().findViewById(R.id.tv2).performClick();
        ShadowLooper.idleMainLooper();
        MiroNexDestinationAttractionsFragment sights = (MiroNexDestinationAttractionsFragment) Screens.shown(main);
        assertEquals("Agra Sightseeings", main.getSupportActionBar().getTitle());
        ListView list = sights.getView().findViewById(R.id.listViewHiq);
        Screens.scrollUntil(list, 9);
        assertEquals(9, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Agra Fort", text(second, R.id.tvcity));
        // Row 1 is ranked 2, so the ranking text follows list order.
        assertEquals("Ranked 2 of 9 Attractions", text(second, R.id.tvInfo));
        assertEquals("2870 Ratings & 2 Reviews", text(second, R.id.tvRatingsInfo));

        second.performClick();
        ShadowLooper.idleMainLooper();
        AttractionDetailsFragment attraction = (AttractionDetailsFragment) Screens.shown(main);
        View view = attraction.getView();
        // Attraction details also load after the fragment is shown.
        Screens.waitFor(() -> view.findViewById(R.id.layoutMain).getVisibility() == View.VISIBLE);
        assertEquals("Ranked 2 of 9 Attractions", text(view, R.id.tvRankingInfo));
        assertEquals("Address: Rakabganj, Agra", text(view, R.id.tvAddress));
        assertEquals("Oct-Mar", text(view, R.id.tvBestTime));
        // The first timing row is a plain TextView inside lvTimings.
        assertEquals("Mon-Sun : 06:00-18:00", ((TextView) ((LinearLayout) view.findViewById(R.id.lvTimings)).getChildAt(0)).getText().toString());
        LinearLayout reviews = view.findViewById(R.id.reviewsArea);
        assertEquals(3, reviews.getChildCount()); // two reviews, newest first, and the "more reviews" row
        assertEquals("Grand red fort", text(reviews.getChildAt(0), R.id.tvReviewTitle));
    }

    @Test
    public void reviewsShowTheFiveNewest() throws Exception {
        openAgra().getView().findViewById(R.id.tv3).performClick();
        ShadowLooper.idleMainLooper();
        MiroNexDestinationReviewsFragment reviews = (MiroNexDestinationReviewsFragment) Screens.shown(main);
        assertEquals("Agra Reviews", main.getSupportActionBar().getTitle());
        ListView list = reviews.getView().findViewById(R.id.listViewHiq2);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ListAdapter adapter = list.getAdapter();
        assertEquals(6, adapter.getCount()); // Agra has 6 reviews; 5 rows and the footer
        View first = adapter.getView(0, null, list);
        assertEquals("City of the Taj", text(first, R.id.tvReviewTitle));
        assertEquals("6/7", text(first, R.id.tvTotalOutOf));
        assertEquals("Anil Kumar", text(first, R.id.tvReviewerName));
    }

    @Test
    public void detailsWithoutARatingShowTheRest() throws Exception {
        // The server's reply for a destination nobody has rated yet, as the app's cache holds it.
        String url = "http://travelproxy.example/proxy/default.aspx?url="
                + RailwayApiClient.encodeUrl("http://travelproxy.example:8080/HIQApi/GetDestinationDetails?id=199");
        String reply = "{\"id\":199,\"displayName\":\"Bundi\",\"stateName\":\"Rajasthan\",\"ratingsCount\":0,\"reviewsCount\":0}";
        // commit writes synchronously, so the cached reply is stored before the activity starts
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("mydata", 0).edit()
                .putString("cache", new Gson().toJson(Map.of(url, reply))).commit();
        main = Screens.startMain(new Intent().putExtra("isForDestinationPage", true)
                .putExtra("destID", "199").putExtra("destName", "Bundi"));
        View view = waitForDetails(main).getView();
        assertEquals("Rajasthan", text(view, R.id.tvStateD));
        assertEquals("0 Ratings & 0 Reviews", text(view, R.id.tvReviewData));
        // With zero counts the text still shows, and the rating bar is hidden but keeps its space.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.ratingBar1).getVisibility());
    }

    @Test
    public void photosWithoutADestinationLeaveAgain() throws Exception {
        main = Screens.startMain();
        Bundle args = new Bundle();
        args.putString("destID", "");
        MiroNexDestinationPhotoGallery gallery = new MiroNexDestinationPhotoGallery();
        gallery.setArguments(args);
        // The gallery is put into the same container and back stack that shown reads, with only an
        // empty destID.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.llFragmentReplace, gallery)
                .addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        // With no destination the gallery leaves again, so after idling another fragment is in
        // front.
        assertFalse(Screens.shown(main) instanceof MiroNexDestinationPhotoGallery);
    }
}
