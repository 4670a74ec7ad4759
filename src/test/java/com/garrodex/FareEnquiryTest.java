/*
 * Runs fare enquiries for one train through the main activity. open fills every input in order,
 * and getFare presses the button and reads the result rows into a key to value map. The expected
 * base fare comes from a fare table read from disk and the route distance, and sumOfCharges checks
 * the total against whichever charge rows are present. The first test then follows the screen into
 * sharing and the places menu, and two tests cover a reverse route and an empty train number.
 */
package com.garrodex;

import static com.garrodex.Screens.pick;
import static com.garrodex.Screens.pickStation;
import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralterix.mironex.NearbyDestinationsFragment;

import fakeserver.Rail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/** Fare enquiry from the menu: train picker, stations, date, class, Tatkal; the fare rows and total; share; places. */
@RunWith(RobolectricTestRunner.class)
public class FareEnquiryTest {

    /**
     * Both are set by open and read by getFare, so open must run first in each test.
     */
    MainActivity main;
    View screen;

    @Test
    public void fareOfATrainBetweenTwoStationsFromTheMenu() throws Exception {
        open("MMCT", "NDLS");
        Map<String, String> rows = getFare();
        int km = Rail.distance(Rail.train("12951"), "MMCT", "NDLS");
        assertEquals("MUMBAI RAJDHANI", rows.get("Train Name"));
        assertEquals("Rajdhani", rows.get("Train Type"));
        assertEquals(String.valueOf(km), rows.get("Total Distance"));
        JsonObject rate = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/fares.json")))
                .getAsJsonObject().getAsJsonObject("classes").getAsJsonObject("3A");
        // Base fare is the distance times the 3A rate per km, rounded up to a multiple of 5: 1384
        // km at 1.2 gives 1660.8, over 5 is 332.16, the ceiling is 333, and times 5 that is 1665.
        assertEquals(String.valueOf((int) Math.ceil(km * rate.get("perKm").getAsDouble() / 5) * 5), rows.get("Base Fare"));
        assertEquals(rate.get("superfast").getAsString(), rows.get("Superfast Charges"));
        assertEquals(sumOfCharges(rows), Integer.parseInt(rows.get("Total Fare")));
        assertEquals("Total fare: INR " + rows.get("Total Fare"), text(screen, R.id.tvTotalFare));

        screen.findViewById(R.id.imageViewShare).performClick();
        // The shared text lists the train, both stations, the Tatkal flag and the total.
        String shared = Screens.sharedText(main);
        assertTrue(shared.contains("Train : 12951\nSource : MUMBAI CENTRAL - MMCT\nDestination : NEW DELHI - NDLS"));
        assertTrue(shared.contains("Tatkal : false"));
        assertTrue(shared.contains("Total Fare : " + rows.get("Total Fare")));

        // places near the destination
        Screens.waitFor(() -> Screens.shown(main).hasOptionsMenu());
        shadowOf(main).clickMenuItem(R.id.places);
        Screens.waitFor(() -> Screens.shown(main) instanceof NearbyDestinationsFragment);
        // The places screen gets the destination's name and code as its code argument.
        assertEquals("NEW DELHI - NDLS", Screens.shown(main).getArguments().getString("code"));
    }

    @Test
    public void tatkalAddsTheTatkalCharge() throws Exception {
        open("MMCT", "NDLS");
        Map<String, String> general = getFare();
        // The Tatkal button takes effect on the next Get fare, which getFare presses.
        screen.findViewById(R.id.buttontatkal).performClick();
        Map<String, String> tatkal = getFare();
        assertTrue(!general.containsKey("Tatkal Charges") && tatkal.containsKey("Tatkal Charges"));
        assertEquals(general.get("Base Fare"), tatkal.get("Base Fare"));
        assertEquals(sumOfCharges(tatkal), Integer.parseInt(tatkal.get("Total Fare")));
        // The check is greater-or-equal, so it still holds when other rows rise along with the
        // Tatkal row.
        assertTrue(Integer.parseInt(tatkal.get("Total Fare")) >= Integer.parseInt(general.get("Total Fare")) + Integer.parseInt(tatkal.get("Tatkal Charges")));
    }

    @Test
    public void aTrainThatDoesNotGoThatWayHasNoFare() throws Exception {
        // The stations are given in reverse order, and that route has no fare for this train.
        open("NDLS", "MMCT");
        screen.findViewById(R.id.btnGetFare).performClick();
        Screens.waitFor(() -> text(screen, R.id.tvFareData).equals(main.getString(R.string.fare_enquiry_screen_result_error)));
        // The error goes into the fare text, and the result block stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.rlResultArea).getVisibility());
    }

    @Test
    public void anEmptyTrainNumberIsRefused() throws Exception {
        open("MMCT", "NDLS");
        ((EditText) screen.findViewById(R.id.etTrainCode)).setText("");
        screen.findViewById(R.id.btnGetFare).performClick();
        // The refusal is read right after the click, with no wait.
        assertEquals(main.getString(R.string.fare_enquiry_screen_check_inputs_toast), ShadowToast.getTextOfLatestToast());
    }

    /** Train 12951 from the train picker, the two stations, a date in three days, class 3A. */
    void open(String src, String dst) throws Exception {
        main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_fare_enquiry_label);
        screen = Screens.shown(main).getView();
        // The train comes from the search activity, where pick chooses the row by its label; the
        // field keeps only the number.
        pick(main, screen.findViewById(R.id.rlbtnWhat), SearchTrainsActivity.class, "12951 MUMBAI RAJDHANI");
        assertEquals("12951", ((EditText) screen.findViewById(R.id.etTrainCode)).getText().toString());
        pickStation(main, screen.findViewById(R.id.tvSource), src);
        pickStation(main, screen.findViewById(R.id.tvDestination), dst);
        screen.findViewById(R.id.tvTravelDate).performClick();
        // The date is counted from today in Screens.IST.
        Screens.pickDate(LocalDate.now(Screens.IST).plusDays(3));
        screen.findViewById(R.id.tvTrainClass).performClick();
        // Item 1 of the class dialog is 3A, as the next line confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("3A", text(screen, R.id.tvTrainClass));
    }

    /** Presses Get fare and reads the result rows, key to value. */
    Map<String, String> getFare() {
        screen.findViewById(R.id.btnGetFare).performClick();
        Screens.waitFor(() -> screen.findViewById(R.id.rlResultArea).getVisibility() == View.VISIBLE);
        LinearLayout result = screen.findViewById(R.id.llResult);
        // A LinkedHashMap keeps rows in screen order, and a repeated key would keep only its last
        // value.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < result.getChildCount(); i++) {
            rows.put(text(result.getChildAt(i), R.id.tvKey), text(result.getChildAt(i), R.id.tvValue));
        }
        return rows;
    }

    static int sumOfCharges(Map<String, String> rows) {
        int sum = 0;
        // Missing rows are skipped, so a general fare sums without Tatkal Charges, and rows such
        // as Train Name are never added.
        for (String key : new String[] {"Base Fare", "Reservation Charges", "Superfast Charges", "Tatkal Charges", "GST"}) {
            if (rows.containsKey(key)) sum += Integer.parseInt(rows.get(key));
        }
        return sum;
    }
}
