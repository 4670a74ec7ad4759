/*
 * Drives the local and metro trains screen end to end under Robolectric. Each test opens it from
 * the main menu, fills in the source and destination through the station picker, runs the search
 * and reads the result list row by row. The search finishes in the background, so the tests poll
 * with Screens.waitFor for the result area, a toast or a filled list before they assert anything.
 * Tapping a result opens a route screen whose stop list fills the same way and is read with the
 * same row helper. The `main` field is set by open(), and search() and the route checks rely on
 * it, so open() must run first in each test that uses them.
 */
package com.garrodex;

import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.garrodex.locals_metros.DelhiMetroTrainRouteFragment;
import com.garrodex.locals_metros.LocalMetrosMainFragment;
import com.garrodex.locals_metros.MumbaiLocalTrainRoutesFragment;
import com.garrodex.locals_metros.SearchLocalMetroStationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Mumbai local and metro trains, Delhi metro routes, the station picker and the route screens. */
@RunWith(RobolectricTestRunner.class)
public class LocalMetroTrainsTest {

    /**
     * Holds the activity started by open(). search() and Screens.shown need it, and it stays null
     * in tests that build the picker on their own.
     */
    private MainActivity main;

    /**
     * Starts a fresh main activity, taps the local/metro row of the menu and returns the fragment
     * that replaced the menu. The cast throws if any other screen is shown.
     */
    private LocalMetrosMainFragment open() throws Exception {
        main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_local_metro_label);
        return (LocalMetrosMainFragment) Screens.shown(main);
    }

    /**
     * Source is picked before destination, and both are picked before the search button is
     * pressed. The returned list can still be empty at this point because results arrive later, so
     * callers wait on the result area before reading it.
     */
    private ListView search(LocalMetrosMainFragment screen, String from, String to) {
        Screens.pick(main, screen.getView().findViewById(R.id.tvSource), SearchLocalMetroStationsActivity.class, " - " + from);
        Screens.pick(main, screen.getView().findViewById(R.id.tvDestination), SearchLocalMetroStationsActivity.class, " - " + to);
        screen.getView().findViewById(R.id.btnSearchTrains).performClick();
        return screen.getView().findViewById(R.id.lvTrainSearchResults);
    }

    /**
     * Builds each row through the adapter's getView instead of reading the list's child views, so
     * rows scrolled out of sight are counted too. Each entry pairs the text1 and text2 strings of
     * one row, and an empty adapter gives an empty list.
     */
    private static List<String[]> rows(ListView list) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(new String[] {text(row, R.id.text1), text(row, R.id.text2)});
        }
        return rows;
    }

    @Test
    public void mumbaiLocalsBetweenTwoStationsByDepartureAndOneTrainsStops() throws Exception {
        LocalMetrosMainFragment screen = open();
        // The hour is read on both sides of the search so that the scroll check still holds if the
        // clock turns over to a new hour while the search runs.
        int hourBefore = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        ListView list = search(screen, "CSMT", "KYN");
        Screens.waitFor(() -> screen.getView().findViewById(R.id.llResultArea).getVisibility() == View.VISIBLE);
        int hourAfter = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        List<String[]> rows = rows(list);
        // The count comes from the stub timetable for these two stations, and the header text must
        // agree with the number of rows.
        assertEquals(20, rows.size());
        assertEquals("Total trains : 20", text(screen.getView(), R.id.tvTotalTrains));
        assertEquals("90101 / CSMT-KYN SLOW", rows.get(0)[0]);
        assertEquals("Dept at: 04:12 Arr at: 05:30", rows.get(0)[1]);
        // Sorted by departure; the list goes to the last train leaving in the current hour (the
        // hour at the start or at the end of the search, should it turn meanwhile), or to the first.
        int[] current = {0, 0};
        for (int i = 0; i < rows.size(); i++) {
            // "Dept at: " is 9 characters long, so this takes characters 9 to 13. For row 0 that
            // gives "04:12".
            String departs = rows.get(i)[1].substring("Dept at: ".length(), "Dept at: ".length() + 5);
            if (i > 0) {
                // These are the same indexes as on the line above, written as numbers: 9 and 14.
                String before = rows.get(i - 1)[1].substring(9, 14);
                // Zero-padded HH:MM strings compare in the same order as times within a day. For
                // example, "04:12" sorts before "05:03", and equal times are allowed.
                assertTrue(before.compareTo(departs) <= 0);
            }
            // Assignments keep overwriting, so each slot ends on the last row whose hour matches.
            // If no row matches, the slot stays at 0, which is the "first train" case.
            if (Integer.parseInt(departs.substring(0, 2)) == hourBefore) current[0] = i;
            if (Integer.parseInt(departs.substring(0, 2)) == hourAfter) current[1] = i;
        }
        // The shadow records the last position passed to smoothScrollToPosition, which is where
        // the screen scrolled after loading.
        int scrolled = shadowOf(list).getSmoothScrolledPosition();
        assertTrue(String.valueOf(scrolled), scrolled == current[0] || scrolled == current[1]);

        // Opens the train in the second row (index 1). Idling the main looper lets the fragment
        // transaction commit before the shown screen is read.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowLooper.idleMainLooper();
        MumbaiLocalTrainRoutesFragment route = (MumbaiLocalTrainRoutesFragment) Screens.shown(main);
        ListView stops = route.getView().findViewById(R.id.lvTrainRouteStations);
        Screens.waitFor(() -> stops.getAdapter().getCount() > 0);
        assertEquals("Name: CSMT-KYN SLOW", text(route.getView(), R.id.tvTrainName));
        assertEquals("From: MUMBAI CST", text(route.getView(), R.id.tvTrainStartsFrom));
        List<String[]> stopRows = rows(stops);
        // The route lists 12 stops. The origin row shows distance 0.0 and the last row shows the
        // full 53.8 KM, both on day 1.
        assertEquals(12, stopRows.size());
        assertEquals("MUMBAI CST", stopRows.get(0)[0]);
        assertEquals("Arrives at: 05:12 Distance: 0.0 KM Day: 1", stopRows.get(0)[1]);
        assertEquals("KALYAN", stopRows.get(11)[0]);
        assertEquals("Arrives at: 06:30 Distance: 53.8 KM Day: 1", stopRows.get(11)[1]);
    }

    @Test
    public void stationsWithNoTrainBetweenThemShowTheNoTrainsToast() throws Exception {
        LocalMetrosMainFragment screen = open();
        // No stub train connects CSMT and CCG, so the search must end in the no-trains toast.
        search(screen, "CSMT", "CCG");
        String none = main.getString(R.string.local_metro_toast_error_no_trains);
        // Polls the text of the latest toast until it is the no-trains message, and compares it
        // against the app's own string resource.
        Screens.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        // The result area stays invisible, so no stale header or list shows under the toast.
        assertEquals(View.INVISIBLE, screen.getView().findViewById(R.id.llResultArea).getVisibility());
    }

    @Test
    public void aSearchStillRunningWhenTheTypeChangesShowsNothing() throws Exception {
        LocalMetrosMainFragment screen = open();
        ListView list = search(screen, "CSMT", "KYN");
        // Dismissing the progress dialog leaves the background search running.
        ShadowDialog.getLatestDialog().dismiss(); // "Hide"
        // Busy-waits until the AsyncTask pool has no active or queued work. At that point the
        // background part of the search is done, but its main-thread result has not been
        // delivered, because the looper has not been idled since.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) Thread.sleep(20);
        screen.getView().findViewById(R.id.tvTrainType).performClick();
        // Item 2 of the type dialog switches the train type. The Delhi test below uses the same
        // index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Idling now delivers the search result after the type has changed. The result must be
        // dropped, which leaves the adapter empty and the area invisible.
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, screen.getView().findViewById(R.id.llResultArea).getVisibility());
    }

    @Test
    public void typingInThePickerOfAnUnknownTypeListsNothing() {
        // The picker is started directly with a type string that matches none of the types it
        // lists.
        Intent type = new Intent().putExtra("type", "Kolkata metro");
        SearchLocalMetroStationsActivity picker = Robolectric.buildActivity(SearchLocalMetroStationsActivity.class, type).setup().get();
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("Dadar", false);
        // No adapter is ever set on the list, so it stays null instead of becoming an empty
        // adapter.
        assertNull(((ListView) picker.findViewById(R.id.lvSearchTrains)).getAdapter());
    }

    @Test
    public void delhiMetroRouteThatChangesLineShowsItsStationsAndLines() throws Exception {
        LocalMetrosMainFragment screen = open();
        // Switches the type to item 2 before any station is picked, so the picker offers that
        // type's stations.
        screen.getView().findViewById(R.id.tvTrainType).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        ListView list = search(screen, "40", "8");
        Screens.waitFor(() -> screen.getView().findViewById(R.id.llResultArea).getVisibility() == View.VISIBLE);

        // For this type the header shows the available-routes title instead of a train name.
        assertEquals(main.getString(R.string.local_metro_screen_result_header_title_avail_routes),
                text(screen.getView(), R.id.tvTrainName));
        List<String[]> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("Rithala --> Rajiv Chowk", rows.get(0)[0]);
        // Travel time varies, so only its digits are matched. Fare and switch count are fixed, and
        // the pattern keeps the exact spacing: two spaces between fields and one trailing space.
        assertTrue(rows.get(0)[1], rows.get(0)[1].matches("Time: \\d+min  Fare: 40 INR  Switches: 1 "));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        DelhiMetroTrainRouteFragment route = (DelhiMetroTrainRouteFragment) Screens.shown(main);
        ListView stops = route.getView().findViewById(R.id.lvTrainRouteStations);
        Screens.waitFor(() -> stops.getAdapter().getCount() > 0);
        // The route screen shows the route name in capitals, and its switch count matches the one
        // in the result row.
        assertEquals("RITHALA --> RAJIV CHOWK", text(route.getView(), R.id.tvTrainName));
        assertEquals("Switches: 1", text(route.getView(), R.id.tvTrainRunson));
        List<String> shown = new ArrayList<>();
        // Each stop is joined as "name: detail" so the whole ordered sequence is checked in one
        // assertion.
        for (String[] row : rows(stops)) {
            shown.add(row[0] + ": " + row[1]);
        }
        // The one switch shows as the change from the red line to the yellow line at Kashmere
        // Gate.
        assertEquals(List.of("Rithala: Line: red", "Netaji Subhash Place: Line: red", "Inderlok: Line: red",
                "Shastri Nagar: Line: red", "Kashmere Gate: Line: yellow", "Chandni Chowk: Line: yellow",
                "New Delhi: Line: yellow", "Rajiv Chowk: Line: yellow"), shown);
    }
}
