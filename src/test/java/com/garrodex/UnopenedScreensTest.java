/*
 * Opens screens that the app's own navigation never reaches and checks each one as its caller
 * would see it. Fragments go into the main activity's fragment area through open(), and activities
 * are built with Robolectric from the intent a caller would send. Web screens are checked through
 * the shadow WebView: the URL loaded, the JavaScript injected once a page finishes, and the counts
 * of back and reload calls. The booking tests read and write the passenger store, so a screen
 * opened a second time within a test lists the passengers saved before. Screens.settle runs after
 * every test.
 */
package com.garrodex;

import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belnevan.utils.CheckNearByCabs;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralterix.mironex.AboutDestinationFragment;
import com.ralterix.mironex.HotelsSearchFragment;
import com.ralterix.mironex.MapViewForMiroNex;
import com.ralterix.mironex.MapViewForMiroNexHotels;
import com.ralterix.mironex.MiroNexAttractionReviewsFragment;
import com.ralterix.mironex.MiroNexBookHotelWebviewFragment;
import com.ralterix.mironex.MiroNexDestinationHotelsFragment;
import com.ralterix.mironex.MoreReviewsHiqWebviewFragment;
import com.zalsaro.booking.CollectPassengerData;
import com.zalsaro.booking.IrctcExpressBookingFragment;
import com.zalsaro.booking.IrctcPassengerDataStorageManager;
import com.zalsaro.booking.IrctcWebviewFragment;
import com.zalsaro.booking.PassengerDetails;

import fakeserver.Rail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The screens nothing in the app opens, each opened as its caller would open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerGeocoder.class)
public class UnopenedScreensTest {

    /**
     * Set by each test through Screens.startMain. open() and the booking helpers use it, so it
     * must be set before they are called.
     */
    private MainActivity main;

    @After
    public void settle() {
        // JUnit runs this after every test, whether the test passed or failed.
        Screens.settle();
    }

    /** Shows the screen in the main screen's fragment area with these arguments, as the app's screens do. */
    private <T extends Fragment> T open(T fragment, Bundle args) {
        fragment.setArguments(args);
        // Replaces whatever is in the fragment area and adds the change to the back stack, so
        // opening a second screen stacks on the first.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.llFragmentReplace, fragment)
                .addToBackStack(null).commit();
        // commit() is asynchronous, so the looper is idled to give the fragment a view before it
        // is returned.
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static Bundle args(String... pairs) {
        Bundle b = new Bundle();
        // Reads the strings as key, value pairs. An odd count would index past the end on the last
        // key, and no arguments give an empty bundle.
        for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
        return b;
    }

    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Inflates a fresh row view for each adapter position and reads the text at id from it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(text(list.getAdapter().getView(i, null, list), id));
        return out;
    }

    private static WebView web(Fragment screen) {
        // Every web screen here uses the same WebView id.
        return screen.getView().findViewById(R.id.webView1);
    }

    @Test
    public void nearbyCabsShowTheCabsAndTheAddressAroundTheUser() throws Exception {
        Rail.Station csmt = Rail.station("CSMT");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Puts the user at CSMT's coordinates from the Rail data. This is set as the last known
        // GPS location before startMain, so the screen finds it when it opens.
        here.setLatitude(csmt.lat);
        here.setLongitude(csmt.lng);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main = Screens.startMain();
        // Sets the title as a caller would before opening this screen.
        main.getSupportActionBar().setTitle(R.string.nearby_cabs_screen_title);
        CheckNearByCabs cabs = open(new CheckNearByCabs(), null);

        LinearLayout list = cabs.getView().findViewById(R.id.cabsList);
        TextView address = cabs.getView().findViewById(R.id.tvAddress);
        // The cab rows and the address arrive separately, so the test waits for both.
        Screens.waitFor(() -> list.getChildCount() > 0 && address.getText().length() > 0);
        assertEquals("Dadabhai Naoroji Road, Fort, near CHHATRAPATI SHIVAJI MAHARAJ TERMINUS station,Mumbai,400001,India",
                address.getText().toString());
        // The nearest cab of each kind within 5 km of the user, soonest first.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(text(list.getChildAt(i), R.id.tvCarName) + " " + text(list.getChildAt(i), R.id.tvETA));
        }
        // Four rows, one per kind, sorted by ETA from 1 to 15 minutes.
        assertEquals(Arrays.asList("UberGo 1 mins", "ola-Mini 2 mins", "ola-Prime Sedan 4 mins", "UberXL 15 mins"), shown);

        list.getChildAt(1).performClick();
        // Only the tapped row takes the highlight colour; row 0 keeps an opaque white background.
        assertEquals(0xFF7FFF00, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
    }

    /** Adds a passenger through the booking screen's form; gender and berth are the dialogs' choices, or none. */
    private void addPassenger(IrctcExpressBookingFragment booking, String name, String age, int gender, int berth) {
        // Add New starts the passenger form for a result, and the form is then built from that
        // intent.
        booking.getView().findViewById(R.id.btnAddNew).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CollectPassengerData form = Robolectric.buildActivity(CollectPassengerData.class, request.intent).setup().get();
        ((EditText) form.findViewById(R.id.etName)).setText(name);
        ((EditText) form.findViewById(R.id.etAge)).setText(age);
        form.findViewById(R.id.tvGender).performClick();
        // gender and berth are dialog positions: gender 0 is shown as Male and 1 as Female, and
        // berth 1 as Lower.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(gender);
        // A negative berth skips the berth dialog, which leaves "No preference".
        if (berth >= 0) {
            form.findViewById(R.id.tvBerthPref).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(berth);
        }
        form.findViewById(R.id.btnSave).performClick();
        // Saving a valid form finishes it. Its result is then passed to main, and the looper is
        // idled so the booking list is redrawn.
        assertTrue(form.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static List<String> passengers(IrctcExpressBookingFragment booking) {
        LinearLayout list = booking.getView().findViewById(R.id.llPassengerList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only children that contain a text1 view are passenger rows, so other children of the
            // list are skipped.
            if (row.findViewById(R.id.text1) != null) out.add(text(row, R.id.text1) + " / " + text(row, R.id.text2));
        }
        return out;
    }

    @Test
    public void expressBookingFillsTheIrctcSiteWithTheLoginAndTheChosenPassengers() throws Exception {
        main = Screens.startMain();
        IrctcExpressBookingFragment booking = open(new IrctcExpressBookingFragment(), null);
        addPassenger(booking, "Asha Rao", "34", 1, 1);
        ((EditText) booking.getView().findViewById(R.id.etUsername)).setText("asha.rao");
        ((EditText) booking.getView().findViewById(R.id.etPassword)).setText("pa'ss");
        LinearLayout list = booking.getView().findViewById(R.id.llPassengerList);
        // Tapping the name selects this passenger for the booking before Next.
        list.getChildAt(0).findViewById(R.id.text1).performClick();
        booking.getView().findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();

        IrctcWebviewFragment site = (IrctcWebviewFragment) Screens.shown(main);
        WebView web = web(site);
        assertEquals("https://www.irctc.co.in/", shadowOf(web).getLastLoadedUrl());
        // Next stores the username, which is read back here through the passenger store.
        assertEquals("asha.rao", new IrctcPassengerDataStorageManager().getData(main).getUsername());

        // The site's login page, then its passenger page, as they finish loading.
        web.loadUrl("https://www.irctc.co.in/eticketing/loginHome.jsf");
        // A progress of 100 stands for a finished page load. The chrome client then loads a
        // JavaScript URL chosen by the page just loaded, which becomes the last loaded URL.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("javascript:document.getElementById('usernameId').value='asha.rao';  javascript:document"
                + ".getElementsByClassName('loginPassword')[0].value='pa\\'ss'; javascript:$('#usernameId').focus().select();  ",
                shadowOf(web).getLastLoadedUrl());
        web.loadUrl("https://www.irctc.co.in/eticketing/trainBetweenStns.jsf");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        String filled = shadowOf(web).getLastLoadedUrl();
        // The passenger page script fills row 0 with the stored choices: gender index 1, age 34,
        // berth index 1 and the name.
        assertTrue(filled, filled.contains("'addPassengerForm:psdetail:0:psgnGender').selectedIndex = 1;"));
        assertTrue(filled, filled.contains("'addPassengerForm:psdetail:0:psgnAge').value='34';"));
        assertTrue(filled, filled.contains("'addPassengerForm:psdetail:0:berthChoice').selectedIndex = 1;"));
        assertTrue(filled, filled.contains("('input-style1 psgn-name')[0].setAttribute('value', 'Asha Rao');"));
    }

    @Test
    public void passengersAreKeptAndRemoved() throws Exception {
        main = Screens.startMain();
        IrctcExpressBookingFragment booking = open(new IrctcExpressBookingFragment(), null);
        addPassenger(booking, "Asha Rao", "34", 1, 1);
        addPassenger(booking, "Ravi Rao", "36", 0, -1);
        // Each row reads "name  (age,Gender)", with two spaces before the bracket, then " / " and
        // the berth line, in the order the passengers were added.
        List<String> both = Arrays.asList("Asha Rao  (34,Female) / Berth preference: Lower",
                "Ravi Rao  (36,Male) / Berth preference: No preference");
        assertEquals(both, passengers(booking));

        // Kept: the screen opened again lists them.
        booking = open(new IrctcExpressBookingFragment(), null);
        assertEquals(both, passengers(booking));

        LinearLayout list = booking.getView().findViewById(R.id.llPassengerList);
        // Deleting row 0 removes that passenger from both the screen and the store, as the next
        // lines check.
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        assertEquals(Arrays.asList("Ravi Rao  (36,Male) / Berth preference: No preference"), passengers(booking));
        List<PassengerDetails> stored = new IrctcPassengerDataStorageManager().getPassengerData(main);
        assertEquals(1, stored.size());
        assertEquals("Ravi Rao", stored.get(0).getName());
    }

    @Test
    public void passengerFormWithAnEmptyAgeIsNotSaved() throws Exception {
        main = Screens.startMain();
        IrctcExpressBookingFragment booking = open(new IrctcExpressBookingFragment(), null);
        booking.getView().findViewById(R.id.btnAddNew).performClick();
        CollectPassengerData form = Robolectric.buildActivity(CollectPassengerData.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) form.findViewById(R.id.etName)).setText("Asha Rao");
        // Only the name is filled, so saving is refused with the age toast.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(main.getString(R.string.irctc_data_screen_toast_error_fill_age), ShadowToast.getTextOfLatestToast());
        // The form stays open and sets no result.
        assertFalse(form.isFinishing());
    }

    @Test
    public void bookingWithoutALoginOffersTheWebsite() throws Exception {
        main = Screens.startMain();
        IrctcExpressBookingFragment booking = open(new IrctcExpressBookingFragment(), null);
        booking.getView().findViewById(R.id.btnNext).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without a login, Next shows a dialog instead of moving on. Its negative button opens the
        // website in its own activity.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(main.getString(R.string.irctc_booking_error_toast_fill_user)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IrctcWebviewActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity website = Robolectric.buildActivity(IrctcWebviewActivity.class, started).setup().get();
        // The website activity puts its fragment directly in android.R.id.content.
        Fragment site = website.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("https://www.irctc.co.in/", shadowOf(web(site)).getLastLoadedUrl());
    }

    @Test
    public void hotelSearchOpensTheHotelsOfThePickedDestinationForTheDates() throws Exception {
        main = Screens.startMain();
        HotelsSearchFragment search = open(new HotelsSearchFragment(), null);
        assertEquals("Hotels", main.getSupportActionBar().getTitle());
        // Typing "Agr" and taking the suggestion sets the destination to Agra, the name checked in
        // the result's arguments.
        Screens.chooseSuggestion(search.getView().findViewById(R.id.etCityName), "Agr");

        // Check-in is seven days ahead and check-out two days after it.
        LocalDate in = LocalDate.now().plusDays(7);
        LocalDate out = in.plusDays(2);
        Screens.pickStay(main, search.getView().findViewById(R.id.rl111), in, out);
        // Both dates are shown as "dd MMM yyyy" in the default locale, and check-in is passed on
        // to the results in the same format.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault());
        assertEquals(in.format(shown), text(search.getView(), R.id.textView2));
        assertEquals(out.format(shown), text(search.getView(), R.id.TextView02));

        search.getView().findViewById(R.id.btnStartSearch).performClick();
        ShadowLooper.idleMainLooper();
        MiroNexDestinationHotelsFragment hotels = (MiroNexDestinationHotelsFragment) Screens.shown(main);
        assertEquals("Agra", hotels.getArguments().getString("name"));
        assertEquals(in.format(shown), hotels.getArguments().getString("cin"));
        ListView list = hotels.getView().findViewById(R.id.listViewHiq);
        // The adapter is null until results load, so it is checked for null before its count.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Agra Hotels", main.getSupportActionBar().getTitle());
    }

    @Test
    public void exceptionalTrainsListTodaysRescheduledTrains() throws Exception {
        main = Screens.startMain();
        main.getSupportActionBar().setTitle(R.string.reschedules_trains_screen_title);
        DivertedCancelledRescheduledFragment screen = open(new DivertedCancelledRescheduledFragment(), null);
        Spinner day = screen.getView().findViewById(R.id.spinner);
        // The day spinner starts on Today, which is what the search below uses.
        assertEquals("Today", day.getSelectedItem().toString());
        screen.getView().findViewById(R.id.btnViewRoute).performClick();

        ListView list = screen.getView().findViewById(R.id.lvTrainRouteStations);
        Screens.waitFor(() -> list.getAdapter().getCount() > 0);
        // The heading and the times use today's date in IST, with an English month, as
        // "dd-MMM-yyyy".
        String today = LocalDate.now(Screens.IST).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
        assertEquals("2 trains rescheduled on " + today, text(screen.getView(), R.id.tvResultReschedule));
        assertEquals(Arrays.asList("12953 AUGUST KRANTI RAJDHANI", "12627 KARNATAKA EXPRESS"), rows(list, R.id.text1));
        // Each leaves its source later by the minutes of the reschedule.
        assertEquals(Arrays.asList("Start Time: 17:40  Resch Time: " + today + " 20:10",
                "Start Time: 19:20  Resch Time: " + today + " 20:05"), rows(list, R.id.text2));
        assertEquals("Src: MUMBAI CENTRAL  Dest: HAZRAT NIZAMUDDIN", rows(list, R.id.text3).get(0));
    }

    @Test
    public void exceptionalTrainsWebViewOpensTheSitesMenuForTheType() throws Exception {
        main = Screens.startMain();
        main.getSupportActionBar().setTitle(R.string.diverted_trains_screen_title);
        // The type argument ED is passed through to the menu call that runs once the page has
        // finished loading.
        DivertedCancelledRescheduledWebviewFragment screen = open(new DivertedCancelledRescheduledWebviewFragment(), args("type", "ED"));
        WebView web = web(screen);
        assertEquals("http://enquiry.indianrail.gov.in/mntes/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://enquiry.indianrail.gov.in/mntes/");
        // onPageFinished makes the screen load a JavaScript call that opens the menu for the given
        // type.
        assertEquals("javascript: { onMainMenu('excep','ED'); };", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutDestinationShowsTheContentItIsGiven() throws Exception {
        main = Screens.startMain();
        String content = "<h3>Agra</h3><p>City of the Taj Mahal, on the Yamuna.</p>";
        AboutDestinationFragment about = open(new AboutDestinationFragment(), args("content", content));
        assertEquals("About", main.getSupportActionBar().getTitle());
        // The HTML given as the content argument is loaded as data unchanged.
        assertEquals(content, shadowOf(web(about)).getLastLoadData().data);
    }

    @Test
    public void attractionReviewsListEveryReviewNewestFirst() throws Exception {
        main = Screens.startMain();
        MiroNexAttractionReviewsFragment reviews = open(new MiroNexAttractionReviewsFragment(), args("destID", "1101", "name", "Taj Mahal"));
        assertEquals("Taj Mahal Reviews", main.getSupportActionBar().getTitle());
        ListView list = reviews.getView().findViewById(R.id.listViewHiq2);
        // Six reviews, four a page: the second page follows the first.
        Screens.scrollUntil(list, 6);
        // Names are listed newest first, across both pages.
        assertEquals(Arrays.asList("Anita Sharma", "Rahul Verma", "Meera Iyer", "Tom Baker", "Lakshmi Rao", "Vikram Singh"),
                rows(list, R.id.tvReviewerName));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Worth every minute", text(first, R.id.tvReviewTitle));
        assertEquals("7/7", text(first, R.id.tvTotalOutOf));
    }

    @Test
    public void hotelBookingAndMoreReviewsWebViewsShowTheirPages() throws Exception {
        main = Screens.startMain();
        String booking = "http://mironex.example/hotel/2101/book";
        MiroNexBookHotelWebviewFragment book = open(new MiroNexBookHotelWebviewFragment(), args("url", booking));
        assertEquals("Book the Hotel", main.getSupportActionBar().getTitle());
        WebView web = web(book);
        assertEquals(booking, shadowOf(web).getLastLoadedUrl());
        // Lets back navigation happen, so the back image calls goBack instead of doing nothing.
        shadowOf(web).setCanGoBack(true);
        book.getView().findViewById(R.id.imageView1).performClick();
        book.getView().findViewById(R.id.imageView4).performClick();
        // The two image clicks together produce one goBack and one reload.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        String more = "http://mironex.example/attraction/1101";
        MoreReviewsHiqWebviewFragment reviews = open(new MoreReviewsHiqWebviewFragment(), args("url", more));
        assertEquals("More Reviews", main.getSupportActionBar().getTitle());
        assertEquals(more, shadowOf(web(reviews)).getLastLoadedUrl());
    }

    @Test
    public void mapViewsMarkThePlaceTheyAreGiven() throws Exception {
        Screens.startMain();
        for (Class<? extends FragmentActivity> type : Arrays.asList(MapViewForMiroNex.class, MapViewForMiroNexHotels.class)) {
            // Both map screens take lat and lng as string extras, not doubles.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("lat", "27.1751").putExtra("lng", "78.0421").putExtra("name", "Taj Mahal");
            FragmentActivity map = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
            assertEquals(1, fragment.getMap().markers.size());
            MarkerOptions marker = fragment.getMap().markers.get(0);
            assertEquals("Taj Mahal", marker.getTitle());
            assertEquals(27.1751, marker.getPosition().latitude, 1e-9);
            // The marker's latitude and the camera target's longitude both match the extras, so
            // the camera is centred on the place.
            assertEquals(78.0421, fragment.getMap().lastCameraUpdate.position.target.longitude, 1e-9);
        }
    }

    @Test
    public void hotelSearchRefusesANameEditedAfterThePick() throws Exception {
        main = Screens.startMain();
        HotelsSearchFragment search = open(new HotelsSearchFragment(), null);
        AutoCompleteTextView city = search.getView().findViewById(R.id.etCityName);
        Screens.chooseSuggestion(city, "Agr");
        // Editing the text after the pick leaves a name that no longer matches the chosen
        // suggestion, and the search is refused.
        city.setText("Varanasi");
        LocalDate in = LocalDate.now().plusDays(7);
        Screens.pickStay(main, search.getView().findViewById(R.id.rl111), in, in.plusDays(2));
        search.getView().findViewById(R.id.btnStartSearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Check the values", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the search screen shown.
        assertTrue(Screens.shown(main) instanceof HotelsSearchFragment);
    }

    @Test
    public void hotelBookingBackKeyGoesBackOnePage() throws Exception {
        main = Screens.startMain();
        MiroNexBookHotelWebviewFragment book = open(new MiroNexBookHotelWebviewFragment(), args("url", "http://mironex.example/hotel/2101/book"));
        WebView web = web(book);
        shadowOf(web).setCanGoBack(true);
        // The key listener as View.dispatchKeyEvent calls it (here the WebView has no engine to pass keys on).
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Sends both a key down and a key up, and goGoBack is counted once, so only one of the
            // two events goes back.
            keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
