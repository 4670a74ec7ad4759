/*
 * Drives live running status from the menu for yesterday's run of one train. Each row is checked
 * against the fake server's timetable, shifted by a fixed delay. The wall-clock time read before
 * and after the request decides which stops must show as reached and which must not. The test then
 * follows share, the route map, and both actions from a station row's dialog.
 */
package com.garrodex;

import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garrodex.insights.RunningStatusTrendViewer;
import com.google.android.gms.maps.SupportMapFragment;

import fakeserver.Rail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/** Live running status from the menu: signed request, rows, scroll, share, map, station actions. */
@RunWith(RobolectricTestRunner.class)
public class RunningStatusTest {

    // Leaves SBC at 19:20 and runs about 40 hours: yesterday's run is on its way at any time of day.
    static final String TRAIN = "12627";
    /**
     * Every stop's actual time is its scheduled time plus this many minutes.
     */
    static final int DELAY = 35; // delays.json

    @Test
    public void statusOfYesterdaysRunFromTheMenu() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_running_status_label);
        View screen = Screens.shown(main).getView();
        ((EditText) screen.findViewById(R.id.etTrainNumber)).setText(TRAIN);
        // Taken in IST, so "yesterday" is the same calendar day the screen uses.
        LocalDate day = LocalDate.now(Screens.IST).minusDays(1);
        screen.findViewById(R.id.tvTrainDate).performClick();
        Screens.pickDate(day);
        // The date picker writes the chosen day back as day/month/year.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(screen, R.id.tvTrainDate));

        // before and after bracket the request. A stop due at or before `before` must show as
        // reached, and one due after `after` must not. A stop that falls between them may show
        // either way.
        ZonedDateTime before = ZonedDateTime.now(Screens.IST);
        screen.findViewById(R.id.btnGetStatus).performClick();
        ListView list = screen.findViewById(R.id.lvTrainStatus);
        Screens.waitFor(() -> screen.findViewById(R.id.rlResultArea).getVisibility() == View.VISIBLE);
        ZonedDateTime after = ZonedDateTime.now(Screens.IST);

        Rail.Train train = Rail.train(TRAIN);
        assertEquals(train.stops.size(), list.getAdapter().getCount());
        int firstNotReached = -1, reached = 0;
        for (int i = 0; i < train.stops.size(); i++) {
            Rail.Stop stop = train.stops.get(i);
            // Departure minutes count from midnight of the run day and may pass 1440; for example,
            // 1500 is 01:00 on the next day.
            ZonedDateTime scheduled = day.atStartOfDay(Screens.IST).plusMinutes(stop.depMinutes());
            ZonedDateTime actual = scheduled.plusMinutes(DELAY);
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(Rail.station(stop.code).name, text(row, R.id.tvStationName));
            // "NA" in the actual-departure field marks a stop not yet reached.
            boolean shownReached = !text(row, R.id.tvActualDeparture).equals("NA");
            if (!actual.isAfter(before)) assertTrue(shownReached);
            if (actual.isAfter(after)) assertTrue(!shownReached);
            if (shownReached) {
                reached++;
                // Reached rows show day, month and time for both the actual and the scheduled
                // departure.
                SimpleDateFormat shown = new SimpleDateFormat("dd MMM h:mm a");
                assertEquals(shown.format(Date.from(actual.toInstant())), text(row, R.id.tvActualDeparture));
                assertEquals(shown.format(Date.from(scheduled.toInstant())), text(row, R.id.tvExpectedDept));
                assertEquals(DELAY + " min" + main.getString(R.string.running_status_screen_result_label_late),
                        text(row, R.id.tvDelayedTime));
            } else {
                if (firstNotReached < 0) firstNotReached = i;
                // Unreached rows show only the clock time. H:mm is parsed and then printed as h:mm
                // a, so 19:20 becomes 7:20 PM.
                assertEquals(new SimpleDateFormat("h:mm a").format(new SimpleDateFormat("H:mm")
                        .parse(scheduled.format(DateTimeFormatter.ofPattern("H:mm")))), text(row, R.id.tvExpectedDept));
                assertEquals(main.getString(R.string.running_status_screen_result_label_not_reached),
                        text(row, R.id.tvDelayedTime));
            }
        }
        // Requiring firstNotReached > 0 means stop 0 was reached and at least one stop was not.
        // Without both, the scroll check below would prove nothing.
        assertTrue(reached > 0 && firstNotReached > 0);
        // The list scrolls smoothly to the first stop not yet reached.
        assertEquals(firstNotReached, shadowOf(list).getSmoothScrolledPosition());

        // share
        screen.findViewById(R.id.imageViewShare).performClick();
        assertTrue(Screens.sharedText(main).contains("Running status for train " + TRAIN));

        // map of the status
        screen.findViewById(R.id.rlMapView1).performClick();
        Intent mapIntent = shadowOf(main).getNextStartedActivity();
        MapViewForRoutes map = Robolectric.buildActivity(MapViewForRoutes.class, mapIntent).setup().get();
        ShadowLooper.idleMainLooper();
        SupportMapFragment mapFragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // The map has one marker for each stop on the route.
        assertEquals(train.stops.size(), mapFragment.getMap().markers.size());

        // station actions: delay trend of that station, then trains arriving there
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent trend = shadowOf(main).getNextStartedActivity();
        assertEquals(RunningStatusTrendViewer.class.getName(), trend.getComponent().getClassName());
        assertEquals(Rail.station(train.stops.get(1).code).name, trend.getStringExtra("stationName"));

        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.waitFor(() -> Screens.shown(main) instanceof TrainsArrivingFragment);
        // The arriving-trains screen labels the station as the name, "- ", then the code.
        assertEquals(Rail.station(train.stops.get(1).code).name + "- " + train.stops.get(1).code,
                text(Screens.shown(main).getView(), R.id.tvStation));
    }
}
