/*
 * Checks the nearby-places screen for one station against expectations built from the stub
 * destinations file. Destinations that list the station code under "exact" should fill the first
 * area in file order. Those that list it only under "nearby" should fill the second area. The
 * screen is reached by picking the station on the arrivals screen and waiting for its places menu
 * item. Tapping the first exact destination should open its details with that destination's id.
 */
package com.garrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralterix.mironex.DestinationDetailsFragment;
import com.ralterix.mironex.NearbyDestinationsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Places near a station, from the arrivals screen once a station with places is picked. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPlacesTest {

    @After
    public void settle() {
        // Runs Screens.settle after every test, whether it passed or failed.
        Screens.settle();
    }

    @Test
    public void placesAroundAgraCanttOpenADestination() throws Exception {
        // The same code both filters the stub data and is picked on the arrivals screen, so the
        // two sides stay in step.
        String code = "AGC";
        List<String> exact = new ArrayList<>(), nearby = new ArrayList<>(), ids = new ArrayList<>();
        JsonObject data = new Gson().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/server/data/destinations.json")), "UTF-8"), JsonObject.class);
        for (JsonElement e : data.getAsJsonArray("destinations")) {
            JsonObject d = e.getAsJsonObject();
            // The code is matched with its quotes in the array's JSON text, so "AGC" matches the
            // element "AGC" but not a longer code that merely contains those letters.
            boolean at = d.getAsJsonObject("stations").getAsJsonArray("exact").toString().contains("\"" + code + "\"");
            boolean near = d.getAsJsonObject("stations").getAsJsonArray("nearby").toString().contains("\"" + code + "\"");
            if (at) exact.add(d.get("displayName").getAsString());
            else if (near) nearby.add(d.get("displayName").getAsString());
            // The ids are added in step with the exact names, so ids.get(0) belongs to the first
            // name shown.
            if (at) ids.add(d.get("id").getAsString());
        }
        // Guards against a vacuous pass, since two empty lists would otherwise match an empty
        // screen.
        assertTrue(!exact.isEmpty());

        MainActivity main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_trains_arriving_label);
        Screens.pickStation(main, Screens.shown(main).getView().findViewById(R.id.rlStation), code);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The places item only appears once the station's data has loaded, so the test waits for
        // it before triggering it.
        Screens.waitFor(() -> menu.findItem(R.id.places) != null);
        menu.performIdentifierAction(R.id.places, 0);
        Screens.waitFor(() -> Screens.shown(main) instanceof NearbyDestinationsFragment);

        View screen = Screens.shown(main).getView();
        assertEquals(exact, names(screen.findViewById(R.id.destinationArea)));
        assertEquals(nearby, names(screen.findViewById(R.id.nearbyArea)));
        ((LinearLayout) screen.findViewById(R.id.destinationArea)).getChildAt(0).performClick();
        Screens.waitFor(() -> Screens.shown(main) instanceof DestinationDetailsFragment);
        // The details screen receives the tapped destination's id as its "destID" argument.
        assertEquals(ids.get(0), Screens.shown(main).getArguments().getString("destID"));
    }

    /**
     * Reads the name view of each child in order. Children without textView455 are skipped rather
     * than failing, so only name rows are compared.
     */
    private static List<String> names(LinearLayout list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textView455);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }
}
