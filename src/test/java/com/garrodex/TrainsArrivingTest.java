/*
 * Checks the trains-arriving screen against a timetable worked out independently from the
 * fakeserver Rail data. search() picks an hour window from the dialog, runs the search and
 * compares the rows with expected(), which lists each train whose departure at the station falls
 * in [now, now + hours). The clock moves while the search runs, so expected rows are computed for
 * the time just before the click and again after the result. A row in both sets must be shown, and
 * every shown row must be in at least one of them. tapRow drives the per-train dialog, whose three
 * actions are the route, the running status and the delay trend.
 */
package com.garrodex;

import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garrodex.insights.RunningStatusTrendViewer;

import fakeserver.Rail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Trains arriving at a station in the next N hours, from the menu; share and the train actions. */
@RunWith(RobolectricTestRunner.class)
public class TrainsArrivingTest {

    // New Delhi has a train within any eight hours of the week (trains.json).
    static final String STATION = "NDLS";

    @Test
    public void trainsLeavingNewDelhiInTheHoursChosen() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_trains_arriving_label);
        View screen = Screens.shown(main).getView();
        // Goes through the station picker, so the screen receives the station in the form the
        // picker returns.
        Screens.pickStation(main, screen.findViewById(R.id.rlStation), STATION);
        ListView list = screen.findViewById(R.id.lvArrivingTrains);

        // Eight hours is the window STATION is known to fill, so at least one row is expected.
        Set<String> rows = search(main, screen, 8);
        assertTrue(rows.size() > 0);
        // The header is the string resource, then the station name, " - ", and the code.
        assertEquals(main.getString(R.string.train_arrivals_result_header_title) + Rail.station(STATION).name + " - " + STATION,
                text(screen, R.id.tvHeadertitle));

        // share
        screen.findViewById(R.id.imageViewShare).performClick();
        String shared = Screens.sharedText(main);
        // The share text names the chosen window. Each row's part before "|" (number and name)
        // must also appear after "Train : ".
        assertTrue(shared.contains("Trains arriving in next 8 hours"));
        for (String row : rows) assertTrue(shared.contains("Train : " + row.split("\\|")[0]));

        // train actions: route, running status, average delay here
        String number = rows.iterator().next().split(" ")[0];
        // Action 0 opens the route screen, with the number passed as trainCode.
        tapRow(list, number, 0);
        assertEquals(number, Screens.shown(main).getArguments().getString("trainCode"));
        assertTrue(Screens.shown(main) instanceof TrainRoutesFragment);
        // After popping back the arrivals fragment's view is rebuilt, so the list is looked up
        // again rather than reusing the old reference.
        main.getSupportFragmentManager().popBackStackImmediate();
        tapRow(((TrainsArrivingFragment) Screens.shown(main)).getView().findViewById(R.id.lvArrivingTrains), number, 1);
        assertTrue(Screens.shown(main) instanceof RunningStatusFragment);
        assertEquals(number, text(Screens.shown(main).getView(), R.id.etTrainNumber));
        main.getSupportFragmentManager().popBackStackImmediate();
        // Records the back stack depth before the trend action. That action starts an activity
        // instead of adding a fragment, so the depth must not change.
        int backStack = main.getSupportFragmentManager().getBackStackEntryCount();
        tapRow(((TrainsArrivingFragment) Screens.shown(main)).getView().findViewById(R.id.lvArrivingTrains), number, 2);
        // The trend activity is started only after some work off the click, so the test waits
        // until an intent is queued.
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent trend = shadowOf(main).getNextStartedActivity();
        assertEquals(RunningStatusTrendViewer.class.getName(), trend.getComponent().getClassName());
        assertEquals(number, trend.getStringExtra("trainNo"));
        assertEquals(backStack, main.getSupportFragmentManager().getBackStackEntryCount());

        // the hours window: one hour lists only what leaves within the hour
        View again = Screens.shown(main).getView();
        // A one-hour window can be empty at some times of the week. In that case the no-train
        // toast is the only outcome checked, while search() still checks any rows that are shown.
        Set<String> hour = search(main, again, 1);
        if (hour.isEmpty()) {
            assertEquals(main.getString(R.string.train_arrivals_no_train_found_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aStationGivenByItsCodeAloneAsksForAStation() throws Exception {
        MainActivity main = Screens.startMain();
        // The fragment is placed directly with stnCode set to a bare code, without the name form
        // the picker returns.
        TrainsArrivingFragment screen = new TrainsArrivingFragment();
        Bundle args = new Bundle();
        args.putString("stnCode", STATION);
        screen.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.llFragmentReplace, screen).commitNow();
        screen.getView().findViewById(R.id.rlHours).performClick();
        // Item 1 in the hours dialog is two hours; the search is refused regardless, with the
        // station error toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        screen.getView().findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.train_arriving_error_toast), ShadowToast.getTextOfLatestToast());
    }

    /** Chooses the hours, searches, and checks the rows against the trains leaving in that window. */
    private static Set<String> search(MainActivity main, View screen, int hours) {
        screen.findViewById(R.id.rlHours).performClick();
        // Dialog item i stands for i + 1 hours, so 8 hours is item 7 and 1 hour is item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(hours - 1);
        // Taken before the click, as the earliest moment the screen could have used as "now".
        ZonedDateTime before = ZonedDateTime.now(Screens.IST);
        // Clears earlier toasts, so the wait below cannot end on a toast left by a previous
        // search.
        ShadowToast.reset();
        screen.findViewById(R.id.btnSearch).performClick();
        View result = screen.findViewById(R.id.rlResultArea);
        // Waits for either outcome: rows shown, or a toast.
        Screens.waitFor(() -> result.getVisibility() == View.VISIBLE || ShadowToast.getLatestToast() != null);
        // low is the window at the earlier moment and high the window at the later one.
        Set<String> low = expected(hours, before), high = expected(hours, ZonedDateTime.now(Screens.IST));
        Set<String> rows = new HashSet<>();
        ListView list = screen.findViewById(R.id.lvArrivingTrains);
        // Rows are read only while the result area is visible. Each one is keyed as "text1|text2"
        // to match the keys from expected().
        for (int i = 0; result.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.text1) + "|" + text(row, R.id.text2));
        }
        // Only trains in both windows must appear. With an 8-hour window starting at 10:00:00 and
        // then at 10:00:02, a departure at 18:00:01 is only in high and may or may not be shown.
        for (String row : low) if (high.contains(row)) assertTrue(row, rows.contains(row));
        for (String row : rows) assertTrue(row, low.contains(row) || high.contains(row));
        // A visible result area must never be empty.
        assertFalse(rows.isEmpty() && result.getVisibility() == View.VISIBLE);
        return rows;
    }

    /** Rows for the trains whose stop at the station is scheduled in [now, now + hours). */
    private static Set<String> expected(int hours, ZonedDateTime now) {
        Set<String> rows = new HashSet<>();
        for (Rail.Train t : Rail.through(STATION)) {
            // Tries start days from three days before now to one day after. Each day's IST
            // midnight plus the stop's departure minutes gives a candidate time, and runsOn is
            // checked for that same day.
            for (int back = 3; back >= -1; back--) {
                LocalDate day = now.toLocalDate().minusDays(back);
                ZonedDateTime at = day.atStartOfDay(Screens.IST).plusMinutes(Rail.stop(t, STATION).depMinutes());
                // The window is half-open: a departure exactly at now counts, and one exactly at
                // now + hours does not.
                if (!Rail.runsOn(t, day) || at.isBefore(now) || !at.isBefore(now.plusHours(hours))) continue;
                try {
                    // Formats the time as "HH:mm,ddMMM" in English, then parses and reformats it
                    // as "h:mm a dd-MMM" and upper-cases it, so 21:05 becomes "9:05 PM", followed
                    // by the day and the month in capitals.
                    String shown = new SimpleDateFormat("h:mm a dd-MMM").format(new SimpleDateFormat("HH:mm,ddMMM")
                            .parse(at.format(DateTimeFormatter.ofPattern("HH:mm,ddMMM", Locale.ENGLISH)))).toUpperCase();
                    // Builds the same "text1|text2" key that search() reads from the list rows.
                    rows.add(t.number + " / " + t.name + "|Departs at " + shown);
                } catch (java.text.ParseException e) {
                    // A parse failure on text this method has just formatted is turned into a test
                    // failure.
                    throw new AssertionError(e);
                }
            }
        }
        return rows;
    }

    private static void tapRow(ListView list, String number, int action) {
        int pos = 0;
        while (!((com.ralterix.pojo.ArrivingTrain) list.getItemAtPosition(pos)).getTrainName().startsWith(number + " ")) pos++;
        // The click opens the train's action dialog, and the action index then chooses route,
        // status or trend.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Lets the chosen action's fragment switch or activity start run before the caller checks
        // it.
        ShadowLooper.idleMainLooper();
    }
}
