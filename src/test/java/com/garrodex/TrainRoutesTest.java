/*
 * Drives the train route screen end to end under Robolectric: each test starts the main activity,
 * reaches the route fragment through the menu and acts on its views as a user would. Expected
 * values come from the fakeserver Rail data, so stop counts, station names and map coordinates are
 * checked against the same timetable the screen was served. The picker, history and map tests
 * follow a round trip: the shadow activity hands back the intent that was started, the test builds
 * that activity itself from it, and for pickers and history the result is fed back with
 * receiveResult before the route screen is checked. The main field is set at the start of each
 * test and read by later assertions.
 */
package com.garrodex;

import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrodex.search_history_screens.routes.RoutesHistory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.network.utils.RoutesCacheManager;

import fakeserver.Rail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Train route from the main menu, with its train picker, history, map and station actions. */
@RunWith(RobolectricTestRunner.class)
public class TrainRoutesTest {

    /**
     * Set at the start of each test by openRoutes or Screens.startMain. Later assertions read its
     * shared preferences, its shadow and its fragment manager through it.
     */
    private MainActivity main;

    /**
     * Taps the train routes menu row. The cast holds only if that row leaves a TrainRoutesFragment
     * as the shown screen.
     */
    private TrainRoutesFragment openRoutes() throws Exception {
        main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_train_routes_label);
        return (TrainRoutesFragment) Screens.shown(main);
    }

    /** Types the number, taps the button and waits for the rows. */
    private ListView search(TrainRoutesFragment routes, String number) {
        ((EditText) routes.getView().findViewById(R.id.etTrainCode)).setText(number);
        // The click only starts the fetch, and rows arrive later, which is why the helper waits
        // rather than reading the list at once.
        routes.getView().findViewById(R.id.btnViewRoute).performClick();
        return waitForRows(routes);
    }

    /**
     * Returns once the adapter holds at least one row, so callers must search for a train the
     * server knows. An unknown train never fills the list, which is why the error test waits on
     * the toast instead.
     */
    private ListView waitForRows(TrainRoutesFragment routes) {
        ListView list = routes.getView().findViewById(R.id.lvTrainRouteStations);
        // Re-reads the adapter on each poll, because it is replaced or refilled when the result
        // arrives.
        Screens.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void routeOfAServedTrainShowsItsStopsInOrderWithTheirTimes() throws Exception {
        // 12433 is a train the Rail data serves, so every row can be checked against Rail.stops in
        // order.
        TrainRoutesFragment routes = openRoutes();
        ListView list = search(routes, "12433");

        View view = routes.getView();
        // The result area is shown only on success; the unknown-train test expects it to stay
        // INVISIBLE.
        assertEquals(View.VISIBLE, view.findViewById(R.id.llResultArea).getVisibility());
        assertEquals("Name: CHENNAI RAJDHANI", text(view, R.id.tvTrainName));
        // Seven day slots, with a dash for each day the train does not run and a letter for each
        // day it does.
        assertEquals("Runs on: - - W - F - -", text(view, R.id.tvTrainRunson));
        assertEquals("From: CHENNAI CENTRAL", text(view, R.id.tvTrainStartsFrom));
        List<Rail.Stop> stops = Rail.stops("12433");
        ListAdapter adapter = list.getAdapter();
        // One row per stop, in the same order as the server's stop list, so row i is compared with
        // stop i.
        assertEquals(stops.size(), adapter.getCount());
        for (int i = 0; i < stops.size(); i++) {
            Rail.Stop stop = stops.get(i);
            View row = adapter.getView(i, null, list);
            assertEquals(Rail.station(stop.code).name, text(row, R.id.text1));
            // A stop with no arrival time is shown as "Source" and one with no departure time as
            // "Destination". For the first stop of 12433, arr is null and dep is 06:10, so the row
            // reads "Arrives at Source  --->  Dept at 06:10", which the share text below repeats.
            assertEquals("Arrives at " + (stop.arr == null ? "Source" : stop.arr) + "  --->  Dept at "
                    + (stop.dep == null ? "Destination" : stop.dep), text(row, R.id.text2));
            assertEquals("Distance " + stop.distance + " km  Day " + stop.day, text(row, R.id.text3));
        }
        // Cached for the next time (and for the history).
        assertTrue(main.getSharedPreferences("myRoutesdata", Context.MODE_PRIVATE)
                .getString("routescache", "").contains("CHENNAI RAJDHANI"));

        // The share text starts with a header line, a blank line, and then a block per station
        // beginning with the source.
        view.findViewById(R.id.imageViewShare).performClick();
        assertTrue(Screens.sharedText(main).contains("Route for Train : 12433 / CHENNAI RAJDHANI\n\n"
                + "Station: CHENNAI CENTRAL\nArrives at Source  --->  Dept at 06:10\n"));

        // A row's second action opens the arrivals screen for that station.
        adapter.getView(3, null, list).performClick();
        // Tapping a row opens a dialog with exactly two actions. Item 1 is the one that switches
        // to the arrivals screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        // The fragment switch is posted to the main looper, so it is idled before the shown screen
        // is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.shown(main) instanceof TrainsArrivingFragment);
        // Row 3 is the fourth stop. The station is passed in "name- code" form, with no space
        // before the dash, unlike the picker's "name - code" in the station picker test.
        assertEquals("BHOPAL JN- BPL", Screens.shown(main).getArguments().getString("stnCode"));
    }

    @Test
    public void unknownTrainTakesTheErrorPath() throws Exception {
        // Nothing calls waitForRows here, because an unknown number never produces rows.
        TrainRoutesFragment routes = openRoutes();
        ((EditText) routes.getView().findViewById(R.id.etTrainCode)).setText("99999");
        routes.getView().findViewById(R.id.btnViewRoute).performClick();

        // The failure is only visible as this toast, so the wait ends when the latest toast text
        // matches.
        Screens.waitFor(() -> "Sorry no data Available for this train".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, routes.getView().findViewById(R.id.llResultArea).getVisibility());
        // The cache key still reads as the empty default, which shows that a failed lookup writes
        // nothing to the cache.
        assertEquals("", main.getSharedPreferences("myRoutesdata", Context.MODE_PRIVATE).getString("routescache", ""));
    }

    @Test
    public void trainPickerFiltersAsTheUserTypesAndFillsTheField() throws Exception {
        TrainRoutesFragment routes = openRoutes();
        routes.getView().findViewById(R.id.btnWhat).performClick();
        // Robolectric records the request instead of launching it, so the test takes the intent
        // and builds the picker from it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchTrainsActivity.class.getName(), request.intent.getComponent().getClassName());

        SearchTrainsActivity picker = Robolectric.buildActivity(SearchTrainsActivity.class, request.intent).setup().get();
        // Lets the picker finish loading its list before the query filters it.
        ShadowLooper.idleMainLooper();
        picker.searchView.setQuery("deccan", false);
        // "deccan" leaves two entries, and the one at position 1 reads "12124 DECCAN QUEEN".
        assertEquals(2, picker.lvSearchStations.getAdapter().getCount());
        assertEquals("12124 DECCAN QUEEN", picker.lvSearchStations.getAdapter().getItem(1));
        // Choosing the entry sets the picker's result. The next line passes that result to main,
        // which hands it to the route fragment.
        picker.lvSearchStations.performItemClick(null, 1, 1);

        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The field receives only the train number, without the name that followed it in the list
        // entry.
        assertEquals("12124", ((EditText) routes.getView().findViewById(R.id.etTrainCode)).getText().toString());
    }

    @Test
    public void stationPickerFiltersAsTheUserTypesAndReturnsNameAndCode() throws Exception {
        main = Screens.startMain();
        // The station picker is reached from the arrivals screen, not the route screen.
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_trains_arriving_label);
        View arrivals = Screens.shown(main).getView();
        arrivals.findViewById(R.id.rlStation).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchStationsActivity.class.getName(), request.intent.getComponent().getClassName());

        SearchStationsActivity picker = Robolectric.buildActivity(SearchStationsActivity.class, request.intent).setup().get();
        ShadowLooper.idleMainLooper();
        picker.searchView.setQuery("bhopal", false);
        // "bhopal" narrows the list to a single station, so position 0 is the only choice.
        assertEquals(1, picker.lvSearchStations.getAdapter().getCount());
        picker.lvSearchStations.performItemClick(null, 0, 0);

        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The returned name and code are shown as "name - code", with a space on each side of the
        // dash.
        assertEquals("BHOPAL JN - BPL", text(arrivals, R.id.tvStation));
    }

    @Test
    public void historyReturnsAnEarlierSearchAndRunsIt() throws Exception {
        // The app keeps the routes it fetched in a static map, which outlasts the tests before this one.
        RoutesCacheManager.data.clear();
        // With the cache empty, this search is the only history entry, so it is at position 0
        // below.
        TrainRoutesFragment routes = openRoutes();
        // Searching stores 12010 in the cache. The field is then cleared, so the number seen later
        // can only come from the history result.
        search(routes, "12010");
        ((EditText) routes.getView().findViewById(R.id.etTrainCode)).setText("");

        // History is an options menu item, and it starts RoutesHistory for a result.
        shadowOf(main).clickMenuItem(R.id.history);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RoutesHistory.class.getName(), request.intent.getComponent().getClassName());
        RoutesHistory history = Robolectric.buildActivity(RoutesHistory.class, request.intent).setup().get();
        ListView list = history.findViewById(R.id.list);
        // Each history entry reads "number -- name".
        assertEquals("12010 -- AHMEDABAD SHATABDI", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);

        // Passing the history result to main fills the field and runs the search again. The rows
        // counted below come from that new search.
        shadowOf(main).receiveResult(request.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals("12010", ((EditText) routes.getView().findViewById(R.id.etTrainCode)).getText().toString());
        ListView rows = waitForRows(routes);
        assertEquals(Rail.stops("12010").size(), rows.getAdapter().getCount());
    }

    @Test
    public void mapGetsOneMarkerPerStopJoinedByALine() throws Exception {
        TrainRoutesFragment routes = openRoutes();
        search(routes, "12627");

        routes.getView().findViewById(R.id.rlMapView1).performClick();
        // The map is started as a plain activity, not for a result, so it is taken with
        // getNextStartedActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapViewForRoutes.class.getName(), intent.getComponent().getClassName());
        MapViewForRoutes mapScreen = Robolectric.buildActivity(MapViewForRoutes.class, intent).setup().get();
        // Lets the map fragment deliver its map to the screen, which then adds markers and the
        // line.
        ShadowLooper.idleMainLooper();

        // The markers and polylines lists on this GoogleMap record what the screen added, in the
        // order it added them.
        GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Rail.Stop> stops = Rail.stops("12627");
        assertEquals(stops.size(), map.markers.size());
        for (int i = 0; i < stops.size(); i++) {
            Rail.Station station = Rail.station(stops.get(i).code);
            // Marker i must sit on the coordinates of stop i, within 1e-6 degrees, so the markers
            // follow the stop order.
            assertEquals(station.lat, map.markers.get(i).getPosition().latitude, 1e-6);
            assertEquals(station.lng, map.markers.get(i).getPosition().longitude, 1e-6);
        }
        assertEquals(1, map.polylines.size());
        // A single line passes through one point per stop, which joins every stop in sequence.
        assertEquals(stops.size(), map.polylines.get(0).getPoints().size());
        // The screen stays open after drawing, so setting up the map did not make it close itself.
        assertTrue(!mapScreen.isFinishing());
    }
}
