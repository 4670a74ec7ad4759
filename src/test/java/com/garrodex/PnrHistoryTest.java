/*
 * Tests the saved PNR history and the tracker's change notifications. Each test checks PNRs
 * through PnrStatusTest's helpers, which leave a stored copy per PNR. Some tests then rewrite that
 * copy with storeAsBooked, so a later refresh or push finds a difference from the server. Next,
 * the history is opened from the PNR screen's saved button and its cards are read; cards and
 * dividers alternate in the list. Tracking tests turn tracking on from the result card, send the
 * broadcast a push arrives as, and keep only the notifications whose text starts with "Pnr
 * number".
 */
package com.garrodex;

import static com.garrodex.PnrStatusTest.CONFIRMED_PNR;
import static com.garrodex.PnrStatusTest.check;
import static com.garrodex.PnrStatusTest.imageOf;
import static com.garrodex.PnrStatusTest.stored;
import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.ralterix.pnr.manager.PnrManagerFragment;
import com.ralterix.pnr.manager.PnrResultStoragePojo;
import com.ralterix.pojo.PnrResult;
import com.ralterix.storage.utils.GenericStorageManager;

import fakeserver.PnrRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The PNR history (list, refresh, delete, share, track, coach map) and the change notifications. */
@RunWith(RobolectricTestRunner.class)
public class PnrHistoryTest {

    /** Confirmed A1 12 when booked and still. */
    private static final String UNCHANGED_PNR = "4123456780";
    /** RAC on 12301. */
    private static final String RAC_PNR = "6543210987";

    /**
     * Set by history() and tracked(), so a test that calls them can use the activity afterwards,
     * for example in Screens.sharedText(main).
     */
    private MainActivity main;

    /** Checks the PNRs on the PNR screen, then opens the history from its button. */
    private PnrManagerFragment history(String... pnrs) throws Exception {
        // Every PNR makes the full enquiry-page round trip, so each one is in storage before the
        // history reads it.
        main = Screens.startMain();
        PnrFragment pnrScreen = PnrStatusTest.openPnrScreen(main);
        for (String pnr : pnrs) check(main, pnrScreen, pnr);
        pnrScreen.getView().findViewById(R.id.btnSavedPnr).performClick();
        // Lets the fragment transaction commit, so Screens.shown returns the history and not the
        // PNR screen.
        ShadowLooper.idleMainLooper();
        return (PnrManagerFragment) Screens.shown(main);
    }

    /** The history's cards (every other child of the list is a divider). */
    private static List<View> cards(PnrManagerFragment history) {
        LinearLayout list = history.getView().findViewById(R.id.listarea);
        List<View> cards = new ArrayList<>();
        // Only even indices are taken. With three cards the list has five or six children, and
        // indices 0, 2 and 4 are the cards either way.
        for (int i = 0; i < list.getChildCount(); i += 2) cards.add(list.getChildAt(i));
        return cards;
    }

    /** The stored copy as it was when the PNR was booked: each passenger's current status = booking status. */
    private static void storeAsBooked(String pnr) {
        // Writes the copy back under the same key with every current status reset to the booking
        // status. For CONFIRMED_PNR, the first passenger then goes from CNF B2 34 back to W/L 45.
        // The next refresh, recheck or push therefore sees a change.
        PnrResultStoragePojo data = stored(pnr);
        for (PnrResult.PnrStatus passenger : data.getPnrData().pnrPassengerData) {
            passenger.setCurrentStatus(passenger.getBookingStatus());
        }
        new GenericStorageManager().addData(pnr, new Gson().toJson(data), RuntimeEnvironment.getApplication());
    }

    @Test
    public void historyListsCheckedPnrsByJourneyDateAndRefreshesFromTheServer() throws Exception {
        String[] pnrs = {CONFIRMED_PNR, UNCHANGED_PNR, RAC_PNR};
        main = Screens.startMain();
        PnrFragment pnrScreen = PnrStatusTest.openPnrScreen(main);
        for (String pnr : pnrs) check(main, pnrScreen, pnr);
        // Done before opening the history, so the card first shows the older waiting status.
        storeAsBooked(CONFIRMED_PNR);
        pnrScreen.getView().findViewById(R.id.btnSavedPnr).performClick();
        ShadowLooper.idleMainLooper();
        PnrManagerFragment history = (PnrManagerFragment) Screens.shown(main);

        // Sorted by the fake server's journey date, earliest first, which is the order the cards
        // must appear in.
        Arrays.sort(pnrs, Comparator.comparing(PnrRoutes::journeyDate));
        List<View> cards = cards(history);
        assertEquals(3, cards.size());
        View confirmed = null;
        for (int i = 0; i < 3; i++) {
            assertEquals(pnrs[i], text(cards.get(i), R.id.tvPnrNumber));
            // Keeps the card for CONFIRMED_PNR, wherever the sort placed it, for the refresh steps
            // below.
            if (pnrs[i].equals(CONFIRMED_PNR)) confirmed = cards.get(i);
        }
        // The history card shows the station code, while the result card on the PNR screen shows
        // the full name.
        assertEquals("MMCT", text(confirmed, R.id.tvFromStation));
        assertEquals("12951 / MUMBAI RAJDHANI", text(confirmed, R.id.tvTrainNameNo));
        assertEquals("WAITING", text(confirmed, R.id.tvStatus));

        // The refresh asks the server again. The card changes only when the reply arrives, so the
        // test polls for the new status.
        confirmed.findViewById(R.id.btnRefreshStatus).performClick();
        View card = confirmed;
        Screens.waitFor(() -> "CONFIRMED".equals(text(card, R.id.tvStatus)));
        assertEquals(R.drawable.pnr_confirm_nui, imageOf(card, R.id.imageViewStatus));
        LinearLayout passengers = card.findViewById(R.id.passengerCurrentInfo);
        // Child 4 is the first passenger row, because passengerCurrentInfo holds four children
        // before the passenger rows.
        assertEquals("CNF B2 34", text(passengers.getChildAt(4), R.id.tvCurrentStatus1));
        assertEquals("W/L 45", text(passengers.getChildAt(4), R.id.tvBookingStatus1));
        assertEquals(main.getString(R.string.pnr_history_refresh_completed), ShadowToast.getTextOfLatestToast());
        // The refresh also writes the new status back to storage, not only to the card.
        assertEquals("CNF B2 34", stored(CONFIRMED_PNR).getPnrData().pnrPassengerData[0].getCurrentStatus());
    }

    @Test
    public void aStoredPnrThatCannotBeShownLeavesTheLaterOnesListed() throws Exception {
        String[] pnrs = {CONFIRMED_PNR, RAC_PNR};
        // Sorting first makes pnrs[0] the entry that would be listed first. Breaking it then shows
        // that the later entry is still listed.
        Arrays.sort(pnrs, Comparator.comparing(PnrRoutes::journeyDate));
        main = Screens.startMain();
        PnrFragment pnrScreen = PnrStatusTest.openPnrScreen(main);
        for (String pnr : pnrs) check(main, pnrScreen, pnr);
        PnrResultStoragePojo noPassengers = stored(pnrs[0]);
        // A stored copy without a passenger array cannot build a card. The history leaves it out
        // and carries on with the rest.
        noPassengers.getPnrData().pnrPassengerData = null;
        new GenericStorageManager().addData(pnrs[0], new Gson().toJson(noPassengers), RuntimeEnvironment.getApplication());
        pnrScreen.getView().findViewById(R.id.btnSavedPnr).performClick();
        ShadowLooper.idleMainLooper();

        List<View> cards = cards((PnrManagerFragment) Screens.shown(main));
        assertEquals(1, cards.size());
        assertEquals(pnrs[1], text(cards.get(0), R.id.tvPnrNumber));
    }

    @Test
    public void aPnrCheckedAgainUpdatesItsHistoryCopy() throws Exception {
        main = Screens.startMain();
        PnrFragment pnrScreen = PnrStatusTest.openPnrScreen(main);
        check(main, pnrScreen, CONFIRMED_PNR);
        storeAsBooked(CONFIRMED_PNR);

        // The second check overwrites the stored copy that storeAsBooked reset to W/L 45.
        check(main, pnrScreen, CONFIRMED_PNR);
        assertEquals("CNF B2 34", stored(CONFIRMED_PNR).getPnrData().pnrPassengerData[0].getCurrentStatus());
    }

    @Test
    public void deleteRemovesACardAndTheLastLeavesTheEmptyView() throws Exception {
        PnrManagerFragment history = history(CONFIRMED_PNR, RAC_PNR);
        View card = cards(history).get(0);
        // The number is read before deleting, because the card view leaves the list once it is
        // deleted.
        String first = text(card, R.id.tvPnrNumber);

        card.findViewById(R.id.btnDelete).performClick();
        assertEquals(1, cards(history).size());
        // stored() gives null when storage has nothing for the key, so this proves the entry
        // itself was removed.
        assertNull(stored(first));
        // The empty view stays hidden while at least one card remains.
        assertEquals(View.GONE, history.getView().findViewById(R.id.rlNoDataAvailable).getVisibility());

        cards(history).get(0).findViewById(R.id.btnDelete).performClick();
        assertEquals(0, cards(history).size());
        // Deleting the last card shows the empty view and a toast.
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.rlNoDataAvailable).getVisibility());
        assertEquals(main.getString(R.string.pnr_history_screen_no_pnr_toast_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHistoryCardSharesTracksAndOpensTheCoachMap() throws Exception {
        PnrManagerFragment history = history(RAC_PNR);
        View card = cards(history).get(0);
        assertEquals("RAC", text(card, R.id.tvStatus));

        card.findViewById(R.id.btnShare).performClick();
        String shared = Screens.sharedText(main);
        // Shared text puts each field on its own line, then one "Pass-n" line per passenger.
        assertTrue(shared, shared.contains("PNR: " + RAC_PNR + "\nTrain: 12301 / HOWRAH RAJDHANI"));
        assertTrue(shared, shared.contains("Pass-1: RAC 5\nPass-2: RAC 6"));

        ImageView tracker = card.findViewById(R.id.ivTracker);
        card.findViewById(R.id.btnPnrTrack).performClick();
        // The tracker's tag changes only after the server answers, so the test polls it instead of
        // asserting right away.
        Screens.waitFor(() -> "on".equals(tracker.getTag()));
        assertTrue(PnrRoutes.tracked(RAC_PNR));
        // The flag is kept as the string "true" in the stored copy, and PnrRoutes records the
        // registration on the server side.
        assertEquals("true", stored(RAC_PNR).getTrackerOn());
        card.findViewById(R.id.btnPnrTrack).performClick();
        Screens.waitFor(() -> "off".equals(tracker.getTag()));
        assertFalse(PnrRoutes.tracked(RAC_PNR));

        card.findViewById(R.id.btnCoachMap).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CoachMapFragment.class, Screens.shown(main).getClass());
    }

    /** Checks the PNR, turns tracking on from its card, and returns to the main screen. */
    private void tracked(String pnr) throws Exception {
        // Turns tracking on from the result card on the PNR screen, not from the history, and
        // waits until the server has confirmed it.
        main = Screens.startMain();
        PnrFragment pnrScreen = PnrStatusTest.openPnrScreen(main);
        check(main, pnrScreen, pnr);
        ImageView tracker = pnrScreen.getView().findViewById(R.id.ivTracker);
        pnrScreen.getView().findViewById(R.id.btnPnrTrack).performClick();
        Screens.waitFor(() -> "on".equals(tracker.getTag()));
    }

    /** What GCM delivers when the tracking server pushes. */
    private static void pushArrives() {
        Application app = RuntimeEnvironment.getApplication();
        // The category and target package are the app's own, so the app's push receiver gets the
        // broadcast. Idling the main looper then runs that receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    /** The PNR tracker's notifications (the app's update notice may be there too). */
    private static List<Notification> pnrNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> found = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns missing text into "null", so startsWith never meets a null.
            // Other notices fail the prefix and are dropped.
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Pnr number")) found.add(n);
        }
        return found;
    }

    @Test
    public void aPushNotifiesATrackedPnrWhoseStatusChangedAndTheNotificationOpensTheHistory() throws Exception {
        tracked(CONFIRMED_PNR);
        // The stored copy must differ from what the server reports, otherwise the tracker sees no
        // change and stays silent.
        storeAsBooked(CONFIRMED_PNR);

        pushArrives();
        Screens.waitFor(() -> pnrNotifications().size() == 1);

        Notification notification = pnrNotifications().get(0);
        assertEquals("Pnr number " + CONFIRMED_PNR + " changed: CNF B2 34",
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Handling the push also updates the stored copy to the server's status.
        assertEquals("CNF B2 34", stored(CONFIRMED_PNR).getPnrData().pnrPassengerData[0].getCurrentStatus());
        // Reads the intent the notification's PendingIntent will fire. Its isFromPnrTrackNotify
        // extra is what makes the main screen open the history.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(opens.getBooleanExtra("isFromPnrTrackNotify", false));

        // Starting the main screen with that intent shows the history directly, with its own title
        // in the action bar.
        MainActivity fromNotification = Screens.startMain(opens);
        PnrManagerFragment history = (PnrManagerFragment) Screens.shown(fromNotification);
        assertEquals(fromNotification.getString(R.string.pnr_history_screen_title),
                String.valueOf(fromNotification.getSupportActionBar().getTitle()));
        assertEquals("CONFIRMED", text(cards(history).get(0), R.id.tvStatus));
    }

    @Test
    public void aPushLeavesATrackedPnrWhoseStatusIsUnchangedSilent() throws Exception {
        tracked(UNCHANGED_PNR);

        pushArrives();
        // The tracker notes each finished comparison.
        Screens.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("pnrTracker", 0)
                .contains("pnrTrackerLastRun"));

        assertEquals(0, pnrNotifications().size());
    }
}
