/*
 * Covers a PNR check from end to end. The PNR screen starts an enquiry web page for a result. The
 * test feeds the page's XHR reply into the page's JavaScript interface, the page finishes with a
 * result, and the test passes that result back to the main activity so the PNR screen fills its
 * card. The static helpers and CONFIRMED_PNR are shared with PnrHistoryTest. The tests cover the
 * card's fields, storage, suggestions and nearby places, a rejected PNR, a reload after a refused
 * reply, the card's buttons and server tracking.
 */
package com.garrodex;

import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.ralterix.mironex.NearbyDestinationsFragment;
import com.ralterix.pnr.manager.PnrManagerFragment;
import com.ralterix.pnr.manager.PnrResultStoragePojo;
import com.ralterix.pnr.pnrWebviewBased.PnrWebviewBasedCheckerActivity;
import com.ralterix.storage.utils.GenericStorageManager;

import fakeserver.PnrRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** PNR status from the main menu: the PNR check through the enquiry page, the result card and its actions. */
@RunWith(RobolectricTestRunner.class)
public class PnrStatusTest {

    /** Booked W/L 45 and W/L 46 on 12951 MMCT to NDLS in 3A, both confirmed since. */
    static final String CONFIRMED_PNR = "2456789013";

    /**
     * Each test assigns it before use. The helpers take the activity as a parameter instead.
     */
    private MainActivity main;

    static PnrFragment openPnrScreen(MainActivity main) {
        // The result is cast to PnrFragment, so if the menu shows another screen the test fails
        // with ClassCastException.
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_pnr_label);
        return (PnrFragment) Screens.shown(main);
    }

    /** Types the PNR and taps the button; returns the enquiry page the app opened for it. */
    static PnrWebviewBasedCheckerActivity search(MainActivity main, PnrFragment pnrScreen, String pnr) {
        ((AutoCompleteTextView) pnrScreen.getView().findViewById(R.id.etPnrNumber)).setText(pnr);
        pnrScreen.getView().findViewById(R.id.btnPnrSearch).performClick();
        // It peeks and does not take, so the started-for-result record stays queued. answer()
        // needs that record later to deliver the result.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(PnrWebviewBasedCheckerActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its WebView and
        // JavaScript interface exist before the reply is played.
        return Robolectric.buildActivity(PnrWebviewBasedCheckerActivity.class, started).setup().get();
    }

    /** The enquiry page's XHR answer reaches the page's JavaScript hook. */
    static void pageAnswers(PnrWebviewBasedCheckerActivity page, String reply) {
        // The object registered as "INTERCEPTORAJAX" is the activity itself. Calling xhrResponse
        // on it does what the page's script would do with an XHR reply.
        WebView webView = page.findViewById(R.id.webView1);
        ((PnrWebviewBasedCheckerActivity) shadowOf(webView).getJavascriptInterface("INTERCEPTORAJAX")).xhrResponse(reply);
    }

    /** Checks a PNR from the PNR screen through the enquiry page and hands its result back to the screen. */
    static void check(MainActivity main, PnrFragment pnrScreen, String pnr) {
        // Used by both test classes whenever a PNR must end up on the card and in storage.
        answer(main, search(main, pnrScreen, pnr), pnr);
    }

    /** The enquiry page gets the PNR's status and hands it back to the PNR screen. */
    static void answer(MainActivity main, PnrWebviewBasedCheckerActivity page, String pnr) {
        // Passing true asks the fake server for a reply the page accepts. Passing false, as in
        // anInvalidRequestReloadsTheEnquiryPage, gives one it refuses.
        pageAnswers(page, PnrRoutes.enquiryPageReply(pnr, true));
        assertTrue(page.isFinishing());
        // Built activities do not pass results to each other, so the queued record is taken here.
        // receiveResult matches its intent to the stored request code, then calls the main
        // activity's onActivityResult with the page's code and data.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static int imageOf(View view, int id) {
        // Returns the resource id the drawable was inflated from, so tests can compare it with
        // R.drawable constants.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static PnrResultStoragePojo stored(String pnr) {
        String json = new GenericStorageManager().getData(pnr, RuntimeEnvironment.getApplication());
        // Storage gives an empty string for a missing key. This maps that to null, which the
        // delete test relies on.
        return json.isEmpty() ? null : new Gson().fromJson(json, PnrResultStoragePojo.class);
    }

    @Test
    public void aTenDigitPnrGoesThroughTheEnquiryPageToTheCard() throws Exception {
        main = Screens.startMain();
        PnrFragment pnrScreen = openPnrScreen(main);
        PnrWebviewBasedCheckerActivity page = search(main, pnrScreen, CONFIRMED_PNR);

        // The loaded page gets the PNR typed in; then the page's answer comes through the XHR hook.
        WebView webView = page.findViewById(R.id.webView1);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("PnrEnquiry.html"));
        // Reporting 100% progress means the page has loaded. Idling two seconds of looper time
        // then runs the delayed step that types the PNR into the page's field.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("document.getElementById('inputPnrNo').value='" + CONFIRMED_PNR + "';",
                shadowOf(webView).getLastEvaluatedJavascript());
        answer(main, page, CONFIRMED_PNR);

        View card = pnrScreen.getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.rlResult).getVisibility());
        // The date is formatted as two-digit day, abbreviated month and four-digit year in the US
        // locale, then upper-cased to match the card.
        assertEquals(PnrRoutes.journeyDate(CONFIRMED_PNR).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US)).toUpperCase(),
                text(card, R.id.tvDateOfJourney));
        assertEquals("MUMBAI CENTRAL", text(card, R.id.tvFromStation));
        assertEquals("NEW DELHI", text(card, R.id.tvToStation));
        assertEquals(CONFIRMED_PNR, text(card, R.id.tvPnrNumber));
        assertEquals("3A", text(card, R.id.tvTicketClass));
        assertEquals("12951 / MUMBAI RAJDHANI", text(card, R.id.tvTrainNameNo));
        assertEquals("CHARTING NOT DONE", text(card, R.id.tvChartingStatus));
        assertEquals("CONFIRMED", text(card, R.id.tvStatus));
        assertEquals(R.drawable.pnr_confirm_nui, imageOf(card, R.id.imageViewStatus));
        LinearLayout passengers = card.findViewById(R.id.passengerCurrentInfo);
        // Four header children come before the passenger rows, and there are two passengers, so
        // index 5 is the second passenger.
        assertEquals(4 + 2, passengers.getChildCount());
        View second = passengers.getChildAt(5);
        assertEquals("2", text(second, R.id.tvNo1));
        assertEquals("W/L 46", text(second, R.id.tvBookingStatus1));
        assertEquals("CNF B2 35", text(second, R.id.tvCurrentStatus1));

        // Kept in the suggestions and in the PNR history.
        AutoCompleteTextView entry = card.findViewById(R.id.etPnrNumber);
        // The checked number becomes the first suggestion in the PNR field's adapter.
        assertEquals(CONFIRMED_PNR, entry.getAdapter().getItem(0));
        assertEquals("CNF B2 34", stored(CONFIRMED_PNR).getPnrData().pnrPassengerData[0].getCurrentStatus());

        // The destination has places around it: the places option opens them.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The places item appears only once the destination's nearby data has arrived, so the test
        // polls the toolbar menu.
        Screens.waitFor(() -> toolbar.getMenu().findItem(R.id.places) != null);
        toolbar.getMenu().performIdentifierAction(R.id.places, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(NearbyDestinationsFragment.class, Screens.shown(main).getClass());
        assertEquals("NDLS", Screens.shown(main).getArguments().getString("code"));
        assertTrue(Screens.shown(main).getArguments().getString("dataJson").contains("\"dsName\":\"Delhi\""));
    }

    @Test
    public void aPnrOfOtherThanTenDigitsIsRefused() throws Exception {
        main = Screens.startMain();
        PnrFragment pnrScreen = openPnrScreen(main);
        ((AutoCompleteTextView) pnrScreen.getView().findViewById(R.id.etPnrNumber)).setText("245678901");
        // The value typed above has nine digits, so the search is refused with a toast and starts
        // nothing.
        pnrScreen.getView().findViewById(R.id.btnPnrSearch).performClick();

        assertEquals(main.getString(R.string.pnr_status_invalid_pnr_error), ShadowToast.getTextOfLatestToast());
        // Null means no activity was started for a result, so the enquiry page never opened.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void anInvalidRequestReloadsTheEnquiryPage() throws Exception {
        main = Screens.startMain();
        PnrWebviewBasedCheckerActivity page = search(main, openPnrScreen(main), CONFIRMED_PNR);
        WebView webView = page.findViewById(R.id.webView1);
        // Fires the web client's page-load callbacks, so the page counts as loaded before the
        // refused reply arrives.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();

        pageAnswers(page, PnrRoutes.enquiryPageReply(CONFIRMED_PNR, false));
        // Half a second of looper time is enough to start the reload.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // The page loads again and gets the PNR typed in again.
        assertFalse(page.isFinishing());
        // A dialog shows while the enquiry page loads again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("document.getElementById('inputPnrNo').value='" + CONFIRMED_PNR + "';",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void theCardsButtonsShareAndOpenTheTrainsScreens() throws Exception {
        main = Screens.startMain();
        PnrFragment pnrScreen = openPnrScreen(main);
        check(main, pnrScreen, CONFIRMED_PNR);

        pnrScreen.getView().findViewById(R.id.imageViewShare).performClick();
        String shared = Screens.sharedText(main);
        assertTrue(shared, shared.contains("PNR: " + CONFIRMED_PNR + "\nTrain: 12951 / MUMBAI RAJDHANI"));
        assertTrue(shared, shared.contains("Pass-1: CNF B2 34\nPass-2: CNF B2 35"));

        // Buttons and expected screens are matched by index.
        int[] buttons = {R.id.btnStatus, R.id.btnRoute, R.id.imgViewCoachMap, R.id.btnSavedPnr};
        Class<?>[] screens = {RunningStatusFragment.class, TrainRoutesFragment.class, CoachMapFragment.class,
                PnrManagerFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each button replaces the screen. The test pops back to the PNR screen and checks
            // again, so the card holds a result before the next button is tapped.
            if (i > 0) {
                main.getSupportFragmentManager().popBackStackImmediate();
                check(main, pnrScreen, CONFIRMED_PNR);
            }
            pnrScreen.getView().findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], Screens.shown(main).getClass());
            // Only running status and route receive the train number, as trainCode.
            if (i < 2) assertEquals("12951", Screens.shown(main).getArguments().getString("trainCode"));
        }
    }

    @Test
    public void trackingTurnsOnAndOffOnTheServer() throws Exception {
        main = Screens.startMain();
        PnrFragment pnrScreen = openPnrScreen(main);
        check(main, pnrScreen, CONFIRMED_PNR);
        View card = pnrScreen.getView();
        ImageView tracker = card.findViewById(R.id.ivTracker);
        // A freshly checked PNR starts with tracking off.
        assertEquals("off", tracker.getTag());

        // The first tap registers with the server. Once it answers, the tag becomes "on", the icon
        // changes and a dialog confirms the PNR is tracked.
        card.findViewById(R.id.btnPnrTrack).performClick();
        Screens.waitFor(() -> "on".equals(tracker.getTag()));
        assertEquals(R.drawable.tatkal_on_nui, imageOf(card, R.id.ivTracker));
        assertTrue(PnrRoutes.tracked(CONFIRMED_PNR));
        assertEquals("true", stored(CONFIRMED_PNR).getTrackerOn());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("PNR " + CONFIRMED_PNR + " is now being tracked"));

        // The second tap unregisters. The stored flag becomes "false" and a toast replaces the
        // dialog.
        card.findViewById(R.id.btnPnrTrack).performClick();
        Screens.waitFor(() -> "off".equals(tracker.getTag()));
        assertFalse(PnrRoutes.tracked(CONFIRMED_PNR));
        assertEquals("false", stored(CONFIRMED_PNR).getTrackerOn());
        assertEquals(main.getString(R.string.pnr_status_unregistered_message), ShadowToast.getTextOfLatestToast());
    }
}
