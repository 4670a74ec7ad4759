/*
 * Reaches the seat availability screen as a user does: it searches MMCT to NDLS on DATE and picks
 * item 2 of the only row's dialog. It then checks the shown status against status(), which
 * computes it from stubs/server/data/seats.json. open() leaves the fragment's root view in screen,
 * and check() presses the check button and waits for the result area. The expected text is worked
 * out per train, class, quota and weekday, so the checks hold whatever weekday DATE falls on.
 */
package com.garrodex;

import static com.garrodex.Screens.pickStation;
import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Seat availability of one train, from the search results' row dialog: class, quota, status, next days, route, share. */
@RunWith(RobolectricTestRunner.class)
public class SeatAvailabilityTest {

    // MMCT -> NDLS: 12951 alone. Its 3A general quota is oversold on every weekday (seats.json).
    static final LocalDate DATE = LocalDate.now(Screens.IST).plusDays(3);

    MainActivity main;
    View screen;

    @Test
    public void seatsOfOneTrainFromTheSearchResults() throws Exception {
        open();
        assertEquals("12951", text(screen, R.id.tvTrainCode));
        // The search's date carries over to this screen as dd/MM/yyyy.
        assertEquals(DATE.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(screen, R.id.tvJourneyDate));

        // the default class, 3A, is sold out: a new booking goes to the waiting list
        check();
        assertEquals("3A", text(screen, R.id.tvClass1));
        // 3A with the general quota GN is the default; the WL prefix holds because that quota is
        // oversold on every weekday.
        assertTrue(text(screen, R.id.tvClass1Res).startsWith("WL "));
        assertEquals(status("12951", "3A", "GN", DATE), text(screen, R.id.tvClass1Res));

        screen.findViewById(R.id.imageViewShare).performClick();
        // The shared text puts class, tatkal flag and each class's status on their own lines.
        assertTrue(Screens.sharedText(main).contains("Class: 3A\nTatkal: No\nAvailability:-\n3A:" + status("12951", "3A", "GN", DATE)));

        // the next days, one row each, then the route of the train
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnNext6Days).getVisibility());
        screen.findViewById(R.id.btnNext6Days).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        LinearLayout rows = days.findViewById(R.id.llResultArea);
        assertEquals(12, rows.getChildCount());
        LocalDate second = DATE.plusDays(1);
        // Child 2 must be the day after DATE, with the month abbreviated in the default locale.
        assertEquals(second.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault())), text(rows.getChildAt(2), R.id.tvDate));
        assertEquals(status("12951", "3A", "GN", second), text(rows.getChildAt(2), R.id.tvClass1Res));
        days.findViewById(R.id.btnRoute).performClick();
        Screens.waitFor(() -> Screens.shown(main) instanceof TrainRoutesFragment);
        assertEquals("12951", Screens.shown(main).getArguments().getString("trainCode"));
    }

    @Test
    public void theTatkalQuotaHasItsOwnSeatsAndAClassTheTrainLacksIsNotAvailable() throws Exception {
        open();
        screen.findViewById(R.id.buttontatkal).performClick();
        // Item 1 of the quota dialog is Tatkal, whose entries in seats.json carry quota TQ.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Tatkal", text(screen, R.id.buttontatkal));
        check();
        assertEquals(status("12951", "3A", "TQ", DATE), text(screen, R.id.tvClass1Res));
        screen.findViewById(R.id.imageViewShare).performClick();
        assertTrue(Screens.sharedText(main).contains("Tatkal: Yes"));

        screen.findViewById(R.id.tvTrainClass).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        screen.findViewById(R.id.btnCheckAvailability).performClick();
        // Class item 0 with the Tatkal quota must end in the class-not-available toast; the wait
        // polls the latest toast until it appears.
        Screens.waitFor(() -> main.getString(R.string.single_seat_avail_toast_error_class_na).equals(ShadowToast.getTextOfLatestToast()));
        // The refused check leaves the result area INVISIBLE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rlResultArea).getVisibility());
    }

    /** Searches MMCT -> NDLS on DATE and opens the seat availability of the one train found. */
    void open() throws Exception {
        main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_search_trains_label);
        View search = Screens.shown(main).getView();
        pickStation(main, search.findViewById(R.id.tvSource), "MMCT");
        pickStation(main, search.findViewById(R.id.tvDestination), "NDLS");
        search.findViewById(R.id.checkedTextView1).performClick();
        Screens.pickDate(DATE);
        search.findViewById(R.id.btnSearchTrains).performClick();
        Screens.waitFor(() -> search.findViewById(R.id.llResultArea).getVisibility() == View.VISIBLE);
        ListView list = search.findViewById(R.id.lvTrainSearchResults);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Item 2 of the row's action dialog opens seat availability.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screens.waitFor(() -> Screens.shown(main) instanceof SeatAvailabilityFragment);
        screen = Screens.shown(main).getView();
    }

    void check() {
        screen.findViewById(R.id.btnCheckAvailability).performClick();
        Screens.waitFor(() -> screen.findViewById(R.id.rlResultArea).getVisibility() == View.VISIBLE);
    }

    /** What seats.json gives a new booking on a trip leaving the source on the date: seats, then RAC, then waiting list. */
    static String status(String train, String cls, String quota, LocalDate date) throws Exception {
        // The path is relative, resolved against the working directory of the test run.
        for (JsonElement e : JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/seats.json")))
                .getAsJsonObject().getAsJsonArray("quotas")) {
            JsonObject q = e.getAsJsonObject();
            // Matches train, class and quota in one string compare, e.g. "12951" + "3A" + "GN"
            // against the entry's three fields joined.
            if (!(q.get("train").getAsString() + q.get("class").getAsString() + q.get("quota").getAsString()).equals(train + cls + quota)) continue;
            int seats = q.get("seats").getAsInt(), rac = q.get("rac").getAsInt();
            // booked holds one count per weekday, Monday first: getValue() is 1 for Monday, so
            // Monday reads index 0 and Sunday index 6.
            int booked = q.getAsJsonArray("booked").get(date.getDayOfWeek().getValue() - 1).getAsInt();
            // Worked, with seats 10 and rac 4: booked 7 gives AVAILABLE 3; booked 12 gives 2 over,
            // below 4, so RAC 3; booked 15 gives 5 over, so WL 15 - 10 - 4 + 1 = 2.
            return booked < seats ? "AVAILABLE " + (seats - booked) : booked - seats < rac ? "RAC " + (booked - seats + 1) : "WL " + (booked - seats - rac + 1);
        }
        // No entry for the train, class and quota gives NOT AVAILABLE.
        return "NOT AVAILABLE";
    }
}
