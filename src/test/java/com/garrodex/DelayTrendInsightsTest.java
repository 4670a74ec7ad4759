/*
 * Opens the insights screen, picks a train from the suggestion drop-down and checks the
 * per-station cards against a delay history read from disk. The first station's average and its
 * three delay bands are worked out here from the same file. The card's click is then followed into
 * the pie chart activity, built by hand from the intent it started. A train absent from the
 * history must end in the error toast.
 */
package com.garrodex;

import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrodex.insights.RunningStatusTrendViewer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fakeserver.Rail;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Delay-trend insights from the menu: a card per station, the pie of a station, a train with no history. */
@RunWith(RobolectricTestRunner.class)
public class DelayTrendInsightsTest {

    @Test
    public void trendOfATrainAndThePieOfItsFirstStation() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_insights_label);
        View screen = Screens.shown(main).getView();
        RecyclerView cards = screen.findViewById(R.id.recyclerView);
        pickTrain(screen, "12627");
        // Cards fill in after the reply, so the test waits for a non-empty adapter; there is one
        // card per stop.
        Screens.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0);

        Rail.Train train = Rail.train("12627");
        assertEquals(train.stops.size(), cards.getAdapter().getItemCount());
        // A RecyclerView creates child views only during layout, so it is measured and laid out at
        // 480 by 800 before getChildAt(0) can return the first card.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 800);
        View card = cards.getChildAt(0);
        String code = train.stops.get(0).code;
        List<Integer> delays = new ArrayList<>();
        JsonObject history = new Gson().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/server/data/delay-history.json")), "UTF-8"), JsonObject.class);
        for (JsonElement run : history.getAsJsonArray("12627")) {
            delays.add(run.getAsJsonObject().getAsJsonObject("delays").get(code).getAsInt());
        }
        // Bands are up to 15 minutes, 16 to 60, and over 60, and each run adds 100 divided by the
        // run count to its band: runs of 5, 20, 70 and 10 minutes give 50, 25, 25 and an average
        // of 26.25.
        double[] shares = new double[3];
        double sum = 0;
        for (int d : delays) {
            sum += d;
            shares[d <= 15 ? 0 : d <= 60 ? 1 : 2] += 100.0 / delays.size();
        }
        assertEquals(Rail.station(code).name, text(card, R.id.tvStationName));
        // The card text ends in " minutes", which is stripped before parsing; 0.01 is the
        // tolerance.
        assertEquals(sum / delays.size(), Double.parseDouble(text(card, R.id.tvAvgDelayMin).replace(" minutes", "")), 0.01);

        card.findViewById(R.id.cv).performClick();
        // The click starts an activity, not a fragment, so the intent is read from the shadow and
        // the viewer is built from it.
        Intent pie = shadowOf(main).getNextStartedActivity();
        assertEquals(RunningStatusTrendViewer.class.getName(), pie.getComponent().getClassName());
        RunningStatusTrendViewer viewer = Robolectric.buildActivity(RunningStatusTrendViewer.class, pie).setup().get();
        assertEquals("Avg. delay at " + Rail.station(code).name + " @ last " + delays.size() + " runs.",
                text(viewer.getWindow().getDecorView(), R.id.tvTitle));
        GraphicalView chart = (GraphicalView) ((LinearLayout) viewer.findViewById(R.id.chart_container)).getChildAt(0);
        int slice = 0;
        // Empty bands make no slice, so the slice index moves only on non-zero shares, and values
        // are fractions of one: the example above gives 0.5, 0.25, 0.25.
        for (double share : shares) {
            if (share == 0) continue;
            assertEquals(share / 100, chart.getSeries().getValue(slice++), 0.0001);
        }
        // The chart has exactly as many slices as there are non-empty bands.
        assertEquals(slice, chart.getSeries().getItemCount());
    }

    @Test
    public void aTrainWithNoRecordedRunsHasNoTrend() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_insights_label);
        View screen = Screens.shown(main).getView();
        pickTrain(screen, "12123"); // not in delay-history.json
        // Only a toast reports the missing history, so the test waits for one and then checks its
        // text.
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.train_delay_trend_insights_train_error), ShadowToast.getTextOfLatestToast());
    }

    /** Types the number and picks the train from the drop-down. */
    private static void pickTrain(View screen, String number) {
        AutoCompleteTextView input = screen.findViewById(R.id.etTrainNumber);
        input.requestFocus();
        input.setText(number);
        // Waits until the typed number filters the suggestions down to a single train.
        Screens.waitFor(() -> input.getAdapter().getCount() == 1);
        // The view opens the drop-down itself once its window is shown and focused; the host has
        // no window manager to tell it so.
        input.showDropDown();
        ListView dropDown = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Clicking the only row fills the field with the number followed by a space and more text.
        dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);
        assertTrue(input.getText().toString().startsWith(number + " "));
    }
}
