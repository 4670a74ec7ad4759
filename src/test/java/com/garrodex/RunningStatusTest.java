package com.garrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrodex.insights.RunningStatusTrendViewer;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralterix.security.StringCodec;

import fakeserver.Rail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.zip.GZIPInputStream;

/** J5: live running status from the menu: signed request, rows, scroll, share, map, station actions. */
@RunWith(RobolectricTestRunner.class)
public class RunningStatusTest {

    static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    // Leaves SBC at 19:20 and runs about 40 hours: yesterday's run is on its way at any time of day.
    static final String TRAIN = "12627";
    static final int DELAY = 35; // delays.json

    @Test
    public void statusOfYesterdaysRunFromTheMenu() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_running_status_label);
        View screen = Screens.shown(main).getView();
        ((EditText) screen.findViewById(R.id.etTrainNumber)).setText(TRAIN);
        LocalDate day = LocalDate.now(IST).minusDays(1);
        screen.findViewById(R.id.tvTrainDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> text(screen, R.id.tvTrainDate).equals(
                day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));

        ZonedDateTime before = ZonedDateTime.now(IST);
        screen.findViewById(R.id.btnGetStatus).performClick();
        ListView list = screen.findViewById(R.id.lvTrainStatus);
        Screens.waitFor(() -> screen.findViewById(R.id.rlResultArea).getVisibility() == View.VISIBLE);
        ZonedDateTime after = ZonedDateTime.now(IST);

        Rail.Train train = Rail.train(TRAIN);
        assertEquals(train.stops.size(), list.getAdapter().getCount());
        int firstNotReached = -1, reached = 0;
        for (int i = 0; i < train.stops.size(); i++) {
            Rail.Stop stop = train.stops.get(i);
            ZonedDateTime scheduled = day.atStartOfDay(IST).plusMinutes(stop.depMinutes());
            ZonedDateTime actual = scheduled.plusMinutes(DELAY);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(Rail.station(stop.code).name, text(row, R.id.tvStationName));
            boolean shownReached = !text(row, R.id.tvActualDeparture).equals("NA");
            if (!actual.isAfter(before)) assertTrue(shownReached);
            if (actual.isAfter(after)) assertTrue(!shownReached);
            if (shownReached) {
                reached++;
                SimpleDateFormat shown = new SimpleDateFormat("dd MMM h:mm a");
                assertEquals(shown.format(Date.from(actual.toInstant())), text(row, R.id.tvActualDeparture));
                assertEquals(shown.format(Date.from(scheduled.toInstant())), text(row, R.id.tvExpectedDept));
                assertEquals(DELAY + " min" + main.getString(R.string.running_status_screen_result_label_late),
                        text(row, R.id.tvDelayedTime));
            } else {
                if (firstNotReached < 0) firstNotReached = i;
                assertEquals(new SimpleDateFormat("h:mm a").format(new SimpleDateFormat("H:mm")
                        .parse(scheduled.format(DateTimeFormatter.ofPattern("H:mm")))), text(row, R.id.tvExpectedDept));
                assertEquals(main.getString(R.string.running_status_screen_result_label_not_reached),
                        text(row, R.id.tvDelayedTime));
            }
        }
        assertTrue(reached > 0 && firstNotReached > 0);
        assertEquals(firstNotReached, shadowOf(list).getSmoothScrolledPosition());

        // share
        screen.findViewById(R.id.imageViewShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Running status for train " + TRAIN));

        // map of the status
        screen.findViewById(R.id.rlMapView1).performClick();
        Intent mapIntent = shadowOf(main).getNextStartedActivity();
        MapViewForRoutes map = Robolectric.buildActivity(MapViewForRoutes.class, mapIntent).setup().get();
        Screens.waitFor(() -> true);
        SupportMapFragment mapFragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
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
        assertEquals(Rail.station(train.stops.get(1).code).name + "- " + train.stops.get(1).code,
                text(Screens.shown(main).getView(), R.id.tvStation));
    }

    @Test
    public void aBadSignatureIsRefused() throws Exception {
        Screens.startMain();
        String date = LocalDate.now(IST).toString();
        String t = String.valueOf(System.currentTimeMillis());
        String good = StringCodec.hmacSha1Digest(t + TRAIN + date, "YOUR_HMAC_KEY");
        assertTrue(status(date, t, good).contains("\"" + TRAIN + "_" + date.replace("-", "_") + "\""));
        String refused = status(date, t, good.replace(good.charAt(0), good.charAt(0) == 'a' ? 'b' : 'a'));
        assertNotEquals(-1, refused.indexOf("refused"));
    }

    private static String status(String date, String t, String h) throws Exception {
        String inner = "http://backend.example:8088/RailTrainStatusAndArrivals/RailTrainInfoRunningStatus2?trainCode="
                + TRAIN + "&&date=" + date + "&&t=" + t + "&&h=" + h;
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example/proxy/default.aspx?url="
                + URLEncoder.encode(inner, "UTF-8")).openConnection();
        InputStream in = c.getInputStream();
        byte[] body = in.readAllBytes();
        if (body.length > 1 && body[0] == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
