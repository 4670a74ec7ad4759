/*
 * Drives the train search screen through the Screens helpers and checks what it shows against the
 * fake server's timetable, read through Rail. Each test first calls open(), which keeps the search
 * fragment's root view in screen. pickStation then fills the two stations, and search(date) or the
 * search button runs the query and waits for the result area. The expected trains come from
 * between() and the shown ones from shownNumbers(), so the two lists can be compared in order. The
 * first test goes on to other screens and comes back to the same main activity, so it looks up
 * screen again after popping the back stack.
 */
package com.garrodex;

import static com.garrodex.Screens.pickStation;
import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.garrodex.insights.RunningStatusTrendViewer;
import com.garrodex.search_history_screens.search_trains.SearchTrainsHistory;
import com.ralterix.mironex.NearbyDestinationsFragment;

import fakeserver.Rail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Trains between two stations from the menu: picker, swap, date, merged list, header, share, places, row actions, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTrainsTest {

    // NGP -> AGC: 12433 (leaves NGP on WED and FRI only), 12621 and 22691 (daily).
    static final String SRC = "NGP", DST = "AGC";

    /**
     * Set by open(). JUnit makes a new instance for each test method, so every test must call
     * open() before any other step.
     */
    MainActivity main;
    /**
     * Root view of the fragment in the main screen's fragment area. It is stale once another
     * fragment replaces that fragment, so it is reassigned after returning.
     */
    View screen;

    @Test
    public void trainsBetweenTwoStationsOnADateFromTheMenu() throws Exception {
        open();
        pickStation(main, screen.findViewById(R.id.tvSource), SRC);
        pickStation(main, screen.findViewById(R.id.tvDestination), DST);
        screen.findViewById(R.id.ivSwapSrcDest).performClick();
        assertEquals(DST, text(screen, R.id.tvSource));
        assertEquals(SRC, text(screen, R.id.tvDestination));
        screen.findViewById(R.id.ivSwapSrcDest).performClick();
        assertEquals(SRC, text(screen, R.id.tvSource));
        assertEquals(DST, text(screen, R.id.tvDestination));

        // The Wednesday 1 to 7 days ahead in the railway's zone. If today is Wednesday,
        // plusDays(1) gives Thursday and nextOrSame moves to the next Wednesday, 7 days on; if
        // today is Tuesday it gives tomorrow.
        LocalDate wednesday = LocalDate.now(Screens.IST).plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));
        search(wednesday);
        List<Rail.Train> expected = between(wednesday);
        // Checks the fixture itself: on a Wednesday the daily trains and 12433 all run, so any
        // other count means the timetable, not the screen, changed.
        assertEquals(3, expected.size());
        ListView list = screen.findViewById(R.id.lvTrainSearchResults);
        // The message is the list of shown numbers, so a wrong count reports which trains the
        // screen listed.
        assertEquals(shownNumbers().toString(), expected.size(), list.getAdapter().getCount());
        assertEquals("Total trains: 3", text(screen, R.id.tvTotalTrains));
        for (int i = 0; i < expected.size(); i++) {
            Rail.Train t = expected.get(i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(t.number + " / " + t.name, text(row, R.id.text1));
            // Rows are compared in the departure order that between() sorts by; text2 joins the
            // departure at SRC and the arrival at DST with two spaces.
            assertEquals("Dept at " + Rail.stop(t, SRC).dep + "  Arr at " + Rail.stop(t, DST).arr, text(row, R.id.text2));
        }

        // the header folds the form away and back
        screen.findViewById(R.id.rlHeaderView).performClick();
        // Each tap on the header toggles the form area, so a second tap must bring back VISIBLE.
        assertEquals(View.GONE, screen.findViewById(R.id.llNonResultArea).getVisibility());
        screen.findViewById(R.id.rlHeaderView).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNonResultArea).getVisibility());

        // share
        screen.findViewById(R.id.imageViewShare).performClick();
        String shared = Screens.sharedText(main);
        // The shared text gives the date as dd/MM/yyyy and, for each train, its times and run days
        // on their own lines.
        assertTrue(shared.contains("Date : " + wednesday.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        assertTrue(shared.contains("12433 / CHENNAI RAJDHANI\nDept at 22:25  Arr at 12:18\nRuns on: WED,FRI"));

        // places near the destination
        Screens.waitFor(() -> placesShown(main));
        shadowOf(main).clickMenuItem(R.id.places);
        Screens.waitFor(() -> Screens.shown(main) instanceof NearbyDestinationsFragment);
        // The nearby-places fragment receives the destination's code, not the source's.
        assertEquals(DST, Screens.shown(main).getArguments().getString("code"));
        main.getSupportFragmentManager().popBackStackImmediate();
        // Looked up again so that the lookups below use the view the search fragment now shows.
        screen = Screens.shown(main).getView();

        // the row's actions: route, running status, seat availability, average delay
        list = screen.findViewById(R.id.lvTrainSearchResults);
        // A null view is enough here: performItemClick passes position 0 to the list's click
        // listener, which opens the row's action dialog.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        // Item 3, the average delay action, is labelled with the row's train number and the source
        // code.
        assertEquals(expected.get(0).number + " average delay @ " + SRC, dialog.getListView().getAdapter().getItem(3));
        // Recorded so the next steps can show that the delay action starts an activity and pushes
        // no fragment.
        int backStack = main.getSupportFragmentManager().getBackStackEntryCount();
        shadowOf(dialog).clickOnItem(3);
        // Peek leaves the intent in place, so the next line can take it off and check the
        // activity's class.
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(RunningStatusTrendViewer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(backStack, main.getSupportFragmentManager().getBackStackEntryCount());
        list.performItemClick(null, 0, 0);
        // Item 0 is the route action; it replaces the shown fragment and passes the train number
        // as trainCode.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.waitFor(() -> Screens.shown(main) instanceof TrainRoutesFragment);
        assertEquals(expected.get(0).number, Screens.shown(main).getArguments().getString("trainCode"));
    }

    @Test
    public void aTrainIsLeftOutOnAWeekdayItDoesNotLeaveTheSource() throws Exception {
        open();
        pickStation(main, screen.findViewById(R.id.tvSource), SRC);
        pickStation(main, screen.findViewById(R.id.tvDestination), DST);
        // A Thursday 1 to 7 days ahead, by the same rule as the Wednesday above; 12433 does not
        // leave NGP on Thursdays.
        LocalDate thursday = LocalDate.now(Screens.IST).plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.THURSDAY));
        search(thursday);
        assertEquals(2, shownNumbers().size());
        assertFalse(shownNumbers().contains("12433"));

        // all days: unchecking the box searches every train, with its run days
        ((CheckedTextView) screen.findViewById(R.id.checkedTextView1)).performClick();
        assertEquals("All days", text(screen, R.id.tvTravelDate));
        screen.findViewById(R.id.btnSearchTrains).performClick();
        // The all-days results arrive asynchronously; the wait ends once 12433 is back among them.
        Screens.waitFor(() -> shownNumbers().size() == 3);
        ListView list = screen.findViewById(R.id.lvTrainSearchResults);
        // indexOf finds 12433 wherever the all-days list puts it, so the check does not depend on
        // the order.
        int row = shownNumbers().indexOf("12433");
        assertEquals("Runs on: WED,FRI", text(list.getAdapter().getView(row, null, list), R.id.textRunDays));
    }

    @Test
    public void aTrainInAClassFeedAndThePassengerFeedIsShownOnce() throws Exception {
        open();
        pickStation(main, screen.findViewById(R.id.tvSource), "CSMT");
        pickStation(main, screen.findViewById(R.id.tvDestination), "PUNE");
        screen.findViewById(R.id.btnSearchTrains).performClick();
        // With the box never checked this is an all-days search.
        Screens.waitFor(() -> screen.findViewById(R.id.llResultArea).getVisibility() == View.VISIBLE);
        // 11301 (SL) and 12123 (CC, and 2S, so also a passenger train)
        assertEquals(List.of("11301", "12123"), shownNumbers());
        ListView list = screen.findViewById(R.id.lvTrainSearchResults);
        // Row 1 is 12123, by the order asserted just above.
        assertEquals("Dept at 17:10  Arr at 20:25", text(list.getAdapter().getView(1, null, list), R.id.text2));
    }

    @Test
    public void anAllDaysSearchComesBackFromHistoryAsAllDays() throws Exception {
        open();
        pickStation(main, screen.findViewById(R.id.tvSource), SRC);
        pickStation(main, screen.findViewById(R.id.tvDestination), DST);
        screen.findViewById(R.id.btnSearchTrains).performClick();
        // Waits for the all-days search to finish before the source changes, so the search is
        // complete when it is recalled from history.
        Screens.waitFor(() -> shownNumbers().size() == 3);
        // Changes the source, so the restore is visible: after choosing the history entry the
        // source must read SRC again.
        pickStation(main, screen.findViewById(R.id.tvSource), "BPL");

        shadowOf(main).clickMenuItem(R.id.history);
        // History is started for a result, so it is built from the recorded intent and its result
        // is handed back to main below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SearchTrainsHistory history = Robolectric.buildActivity(SearchTrainsHistory.class, request.intent).setup().get();
        ListView list = history.findViewById(R.id.list);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(SRC + " --> " + DST, text(item, R.id.text1));
        assertEquals("All days", text(item, R.id.text2));
        list.performItemClick(item, 0, 0);
        shadowOf(main).receiveResult(request.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());

        assertEquals(SRC, text(screen, R.id.tvSource));
        assertEquals("All days", text(screen, R.id.tvTravelDate));
        // A restored all-days search leaves the date box unchecked, matching the label.
        assertFalse(((CheckedTextView) screen.findViewById(R.id.checkedTextView1)).isChecked());
    }

    @Test
    public void anEmptyStationIsRefusedWithAToast() throws Exception {
        open();
        pickStation(main, screen.findViewById(R.id.tvSource), SRC);
        screen.findViewById(R.id.btnSearchTrains).performClick();
        assertEquals(main.getString(R.string.search_trains_toast_error_check_inputs), ShadowToast.getTextOfLatestToast());
        // With no destination the search is refused: the input error toast is shown and the result
        // area stays INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.llResultArea).getVisibility());
    }

    /**
     * Starts the fake server and the main screen, opens the search screen from the main menu and
     * keeps its root view.
     */
    void open() throws Exception {
        main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_search_trains_label);
        screen = Screens.shown(main).getView();
    }

    /** Checks "search on a date", sets the date in the picker it opens and searches. */
    void search(LocalDate date) {
        // Checking the box opens the date picker, which pickDate then takes as the latest dialog,
        // so this click must come first.
        screen.findViewById(R.id.checkedTextView1).performClick();
        Screens.pickDate(date);
        screen.findViewById(R.id.btnSearchTrains).performClick();
        Screens.waitFor(() -> screen.findViewById(R.id.llResultArea).getVisibility() == View.VISIBLE);
    }

    List<String> shownNumbers() {
        ListView list = screen.findViewById(R.id.lvTrainSearchResults);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // text1 reads "number / name"; the part before the first " / " is the number.
            numbers.add(text(list.getAdapter().getView(i, null, list), R.id.text1).split(" / ")[0]);
        }
        return numbers;
    }

    /** The trains that leave SRC for DST on the date, by departure time. */
    static List<Rail.Train> between(LocalDate date) {
        List<Rail.Train> out = new ArrayList<>();
        for (Rail.Train t : Rail.trains()) {
            // Trains whose distance from SRC to DST comes out negative are skipped.
            if (Rail.distance(t, SRC, DST) < 0) continue;
            // depMinutes / 1440 is integer division, a count of whole days. For example, 1500
            // minutes gives 1, so the run day checked is the day before date; below 1440 it is
            // date itself.
            if (Rail.runsOn(t, date.minusDays(Rail.stop(t, SRC).depMinutes() / 1440))) out.add(t);
        }
        // The departure times are compared as text, which puts zero-padded HH:mm times in
        // time-of-day order.
        out.sort(Comparator.comparing(t -> Rail.stop(t, SRC).dep));
        return out;
    }

    /** Whether the screen's options menu shows the places item. */
    static boolean placesShown(MainActivity main) {
        // The menu is new on each call and filled by the shown fragment's own onCreateOptionsMenu,
        // so the result follows the fragment's state at that moment.
        RoboMenu menu = new RoboMenu(main);
        Screens.shown(main).onCreateOptionsMenu(menu, main.getMenuInflater());
        return menu.findItem(R.id.places).isVisible();
    }
}
