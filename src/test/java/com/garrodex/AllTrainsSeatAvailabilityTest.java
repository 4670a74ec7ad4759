/*
 * Robolectric tests of the screen that lists seat availability for every train between two
 * stations, reached from the main menu. Each test first calls open(), which starts MainActivity
 * and stores it and the shown fragment's view in main and screen. Most then call search(), which
 * fills the form and waits for the finished-loading toast. Expected values are computed from
 * SearchTrainsTest.between, Rail and SeatAvailabilityTest.status rather than written out, so the
 * checks follow the fake server's timetable.
 */
package com.garrodex;

import static com.garrodex.Screens.pickStation;
import static com.garrodex.Screens.text;
import static com.garrodex.SearchTrainsTest.DST;
import static com.garrodex.SearchTrainsTest.SRC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrodex.search_history_screens.search_availability.SearchAvailabilityHistory;
import com.ralterix.mironex.NearbyDestinationsFragment;

import fakeserver.Rail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.stream.Stream;

/** Seat availability of every train between two stations, from the menu: streamed rows, total, share, per-train dialog with fare and route, places, history. */
@RunWith(RobolectricTestRunner.class)
public class AllTrainsSeatAvailabilityTest {

    /**
     * The first Wednesday after today in the Screens.IST zone, never today itself: plusDays(1)
     * runs first, so on a Wednesday the Thursday moves forward to next week's Wednesday.
     */
    static final LocalDate WEDNESDAY = LocalDate.now(Screens.IST).plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));
    /**
     * The dd/MM/yyyy form expected in the travel date field, the share text and the history row.
     */
    static final String DATE_TEXT = WEDNESDAY.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

    /**
     * Both are null until open() runs, so every test calls it first.
     */
    MainActivity main;
    View screen;

    @Test
    public void seatsOfAllTrainsBetweenTwoStationsFromTheMenu() throws Exception {
        open();
        search();
        List<Rail.Train> trains = SearchTrainsTest.between(WEDNESDAY);
        ListView list = screen.findViewById(R.id.lvTrainSearchResults);
        assertEquals(trains.size(), list.getAdapter().getCount());
        assertEquals("Total trains: " + trains.size(), text(screen, R.id.tvTotalTrains));
        // Index of train 12433's row, found during the row loop and clicked later to open that
        // train's dialog.
        int rajdhani = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row's train is looked up by the number before the first space of its title,
            // which holds number, two spaces, then name.
            Rail.Train t = Rail.train(text(row, R.id.text1).split(" ")[0]);
            assertTrue(trains.contains(t));
            assertEquals(t.number + "  " + t.name, text(row, R.id.text1));
            // The expected status is for class 3A, quota GN, on WEDNESDAY, matching what search()
            // picks.
            assertEquals("3A:" + SeatAvailabilityTest.status(t.number, "3A", "GN", WEDNESDAY), text(row, R.id.textTiming));
            assertEquals("Dept. at " + Rail.stop(t, SRC).dep + "   Arr. at " + Rail.stop(t, DST).arr, text(row, R.id.text2));
            if (t.number.equals("12433")) rajdhani = i;
        }

        screen.findViewById(R.id.imageViewShare).performClick();
        String shared = Screens.sharedText(main);
        // The share text must carry the search's class, the tatkal setting and the date, then each
        // train's title followed by its 3A status.
        assertTrue(shared.contains("Class : 3A\nTatkal : off\nDate : " + DATE_TEXT));
        assertTrue(shared.contains("12433  CHENNAI RAJDHANI\n3A:"));

        // one train's dates, its fare for the class, then its route
        list.performItemClick(null, rajdhani, rajdhani);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(12, ((LinearLayout) dialog.findViewById(R.id.llResultArea)).getChildCount());
        Button fare = dialog.findViewById(R.id.btnFare);
        fare.performClick();
        // The fare button's text changes to "3A - INR" followed by digits once the fare arrives;
        // waitFor polls until it matches.
        Screens.waitFor(() -> fare.getText().toString().matches("3A - INR \\d+"));
        dialog.findViewById(R.id.btnRoute).performClick();
        Screens.waitFor(() -> Screens.shown(main) instanceof TrainRoutesFragment);
        assertEquals("12433", Screens.shown(main).getArguments().getString("trainCode"));
        // Returns from the route screen so the search screen's menu is back for the places item.
        main.getSupportFragmentManager().popBackStackImmediate();

        // places near the destination
        Screens.waitFor(() -> SearchTrainsTest.placesShown(main));
        // The places item opens NearbyDestinationsFragment with the destination code passed as its
        // "code" argument.
        shadowOf(main).clickMenuItem(R.id.places);
        Screens.waitFor(() -> Screens.shown(main) instanceof NearbyDestinationsFragment);
        assertEquals(DST, Screens.shown(main).getArguments().getString("code"));
    }

    @Test
    public void aSearchComesBackFromHistory() throws Exception {
        open();
        search();
        // The form is changed after the search, so the later checks can only pass if the values
        // come back from the history entry.
        pickStation(main, screen.findViewById(R.id.tvSource), "BPL");
        screen.findViewById(R.id.tvTrainClass).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        shadowOf(main).clickMenuItem(R.id.history);
        // The history screen is started for a result; the test builds it from the captured intent,
        // clicks its first entry and passes its result code and intent back to main with
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SearchAvailabilityHistory history = Robolectric.buildActivity(SearchAvailabilityHistory.class, request.intent).setup().get();
        ListView list = history.findViewById(R.id.list);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(SRC + " --> " + DST, text(item, R.id.text1));
        assertEquals(DATE_TEXT + "  3A", text(item, R.id.text2));
        list.performItemClick(item, 0, 0);
        shadowOf(main).receiveResult(request.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());

        assertEquals(SRC, text(screen, R.id.tvSource));
        assertEquals(DST, text(screen, R.id.tvDestination));
        assertEquals("3A", text(screen, R.id.tvTrainClass));
        assertEquals(DATE_TEXT, text(screen, R.id.tvTravelDate));
    }

    @Test
    public void aSearchStartedAgainShowsEachTrainOnce() throws Exception {
        open();
        search();
        SearchAllTrainsSeatAvailabityFragment fragment = (SearchAllTrainsSeatAvailabityFragment) Screens.shown(main);
        // A new workerQue1 task shows that the second search has started.
        AsyncTask<?, ?, ?> before = fragment.workerQue1;
        screen.findViewById(R.id.btnSearchTrains).performClick();
        Screens.waitFor(() -> fragment.workerQue1 != before);
        // the user hides the dialog and searches again while this search's workers still run
        AsyncTask<?, ?, ?>[] old = {fragment.workerQue1, fragment.workerQue2, fragment.workerQue3, fragment.workerQue4};
        screen.findViewById(R.id.btnSearchTrains).performClick();
        // Waits until the new workers have replaced the old ones and all eight tasks, old and new,
        // are FINISHED, so any late rows from the abandoned search are already in the list.
        Screens.waitFor(() -> fragment.workerQue1 != old[0] && Stream.of(old[0], old[1], old[2], old[3], fragment.workerQue1,
                fragment.workerQue2, fragment.workerQue3, fragment.workerQue4).allMatch(w -> w.getStatus() == AsyncTask.Status.FINISHED));
        // Each train appears exactly once, even with two searches' workers run.
        assertEquals(SearchTrainsTest.between(WEDNESDAY).size(), ((ListView) screen.findViewById(R.id.lvTrainSearchResults)).getAdapter().getCount());
    }

    @Test
    public void theSameStationTwiceFindsNoTrains() throws Exception {
        open();
        // The same code as both source and destination must yield the no-trains toast, and the
        // results area stays INVISIBLE.
        pickStation(main, screen.findViewById(R.id.tvSource), SRC);
        pickStation(main, screen.findViewById(R.id.tvDestination), SRC);
        screen.findViewById(R.id.btnSearchTrains).performClick();
        Screens.waitFor(() -> main.getString(R.string.all_seat_avail_toast_error_no_trains).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.llResultsArea).getVisibility());
    }

    void open() throws Exception {
        main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_seat_availability_label);
        screen = Screens.shown(main).getView();
    }

    /** NGP -> AGC, class 3A, on a Wednesday; waits until every train's row is in. */
    void search() {
        pickStation(main, screen.findViewById(R.id.tvSource), SRC);
        pickStation(main, screen.findViewById(R.id.tvDestination), DST);
        screen.findViewById(R.id.tvTrainClass).performClick();
        // Item 1 of the class dialog is 3A, the class every check in this file expects.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        screen.findViewById(R.id.tvTravelDate).performClick();
        Screens.pickDate(WEDNESDAY);
        screen.findViewById(R.id.btnSearchTrains).performClick();
        // The search counts as done once the finished-loading toast appears; the share icon must
        // be visible by then.
        Screens.waitFor(() -> main.getString(R.string.all_seat_avail_toast_finished_loading).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewShare).getVisibility());
    }
}
