/*
 * Walks the hotel screens of the first top destination: the paged list, sort and filter, hotel
 * details, the photo choice and grid, and the price check for a stay. openAgraHotels reuses the
 * destination tests' path to the details page, and the other helpers chain from there: openHotel
 * opens a row and waits for its loaded layout, and checkPrice moves on to the price screen and
 * picks the stay. Sort and filter run as separate activities started for a result, so chooseIn
 * builds that activity from the captured intent and passes its result back to the main one. Their
 * choices live in static fields, which the after hook clears so no test inherits another's sort or
 * filter.
 */
package com.garrodex;

import static com.garrodex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralterix.mironex.MiroNexDestinationHotelsFragment;
import com.ralterix.mironex.MiroNexHotelCheckPriceForDateFragment;
import com.ralterix.mironex.MiroNexHotelDetailsFragment;
import com.ralterix.mironex.MiroNexHotelPhotoGallery;
import com.ralterix.mironex.MiroNexHotelPhotoSelectFragment;
import com.ralterix.mironex.MiroNexHotelsFilterActivity;
import com.ralterix.mironex.MiroNexHotelsSortActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.function.Consumer;

/** Hotels of a destination (from the main menu, Agra): list, sort, filter, details, photos, price for dates. */
@RunWith(RobolectricTestRunner.class)
public class HotelsTest {

    /**
     * Set at the start of each test and read by every helper.
     */
    private MainActivity main;

    @After
    public void settle() {
        Screens.settle();
        // The sort and filter choices live in statics, which outlast a test.
        MiroNexHotelsSortActivity.selectedSortType = "";
        MiroNexHotelsFilterActivity.classFilter = "";
        MiroNexHotelsFilterActivity.priceFilter = "";
        MiroNexHotelsFilterActivity.groupFilter = "";
    }

    /** Main menu, top list, Agra (the first row), its hotels. */
    private ListView openAgraHotels() throws Exception {
        main = Screens.startMain();
        // On the details page, tv1 opens the hotels list, and idling commits that swap.
        DestinationsTest.openAgra(main).getView().findViewById(R.id.tv1).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = hotels().getView().findViewById(R.id.listViewHiq);
        Screens.waitForRows(list);
        return list;
    }

    private MiroNexDestinationHotelsFragment hotels() {
        // The list fragment must be in front, or this cast fails.
        return (MiroNexDestinationHotelsFragment) Screens.shown(main);
    }

    private String name(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.tvcity);
    }

    /** Opens the sort or filter screen from its bar button, lets `choose` tick its boxes, applies and hands the result back. */
    private void chooseIn(int button, Class<? extends Activity> type, int apply, Consumer<Activity> choose) {
        hotels().getView().findViewById(button).performClick();
        // The start is only recorded by the shadow, so the intent is taken from it and the screen
        // is built by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // setup drives the activity to resumed, so its views exist for choose to click.
        Activity screen = Robolectric.buildActivity(type, request.intent).setup().get();
        choose.accept(screen);
        screen.findViewById(apply).performClick();
        // Separately built activities do not pass results to each other, so the code and data are
        // fed to the main activity by hand, and idling lets the list reload.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private View openHotel(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
        ShadowLooper.idleMainLooper();
        View view = ((MiroNexHotelDetailsFragment) Screens.shown(main)).getView();
        // layoutMain2 turns visible only once the hotel's data has loaded.
        Screens.waitFor(() -> view.findViewById(R.id.layoutMain2).getVisibility() == View.VISIBLE);
        return view;
    }

    /** From the hotel's details: Check price, then the calendar with the nights from `from` to `to`. */
    private MiroNexHotelCheckPriceForDateFragment checkPrice(View details, LocalDate from, LocalDate to) {
        details.findViewById(R.id.rlCheckPrice).performClick();
        ShadowLooper.idleMainLooper();
        MiroNexHotelCheckPriceForDateFragment check = (MiroNexHotelCheckPriceForDateFragment) Screens.shown(main);
        // Entering the price screen raises this toast before any date is picked.
        assertEquals("Select checkin & check-out dates to start", ShadowToast.getTextOfLatestToast());
        // pickStay opens the calendar from rl111 and marks check-in and check-out.
        Screens.pickStay(main, check.getView().findViewById(R.id.rl111), from, to);
        return check;
    }

    @Test
    public void hotelsListInRankOrderToTheLastPage() throws Exception {
        ListView list = openAgraHotels();
        assertEquals("Agra Hotels", main.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, hotels().getView().findViewById(R.id.linerLayoutHiqSort).getVisibility());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Amarvilas Palace", text(first, R.id.tvcity));
        assertEquals("Ranked 1 of 9 Hotels", text(first, R.id.tvInfo));
        assertEquals("\u20B9 42000\nOnwards", text(first, R.id.tvPrice));
        assertEquals("860 Ratings & 3 Reviews", text(first, R.id.tvRatingsInfo));
        // The latest review dates, newest first.
        assertEquals("10 Nov 2023\n2 Oct 2023", text(first, R.id.tvReviewDate));
        // 9 hotels, 4 a page: the third page holds the last one.
        Screens.scrollUntil(list, 9);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Agra Backpackers Lodge", name(list, 8));
    }

    @Test
    public void sortByPriceLowToHighReordersTheList() throws Exception {
        ListView list = openAgraHotels();
        // Ticking price low to high and applying puts the cheapest hotel first, and the wait ends
        // on that name because the list reloads after the result.
        chooseIn(R.id.rlSort, MiroNexHotelsSortActivity.class, R.id.tvApply, sort -> sort.findViewById(R.id.chkPriceL2H).performClick());
        Screens.waitFor(() -> list.getAdapter().getCount() > 0 && name(list, 0).equals("Agra Backpackers Lodge"));
        assertEquals("Sadar Bazaar Guest House", name(list, 1));
        assertEquals("Sheesh Mahal Retreat", name(list, 2));
        assertEquals("Fatehabad Road Suites", name(list, 3));
    }

    @Test
    public void filterByClassNarrowsTheSet() throws Exception {
        ListView list = openAgraHotels();
        chooseIn(R.id.rlFilter, MiroNexHotelsFilterActivity.class, R.id.textView2, filter -> filter.findViewById(R.id.chkClass4).performClick());
        // Class 4 leaves three hotels, still in rank order.
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Amarvilas Palace", name(list, 0));
        assertEquals("Mughal Court Hotel", name(list, 1));
        assertEquals("Taj View Residency", name(list, 2));
    }

    @Test
    public void filterThatMatchesNothingOffersAReset() throws Exception {
        ListView list = openAgraHotels();
        // Class 1 together with the preferred box matches no hotel in this data.
        chooseIn(R.id.rlFilter, MiroNexHotelsFilterActivity.class, R.id.textView2, filter -> {
            filter.findViewById(R.id.chkClass1).performClick();
            filter.findViewById(R.id.chkprefered1).performClick();
        });
        View retry = hotels().getView().findViewById(R.id.rlRetryButtons);
        // An empty result shows the retry and reset buttons instead of rows.
        Screens.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());

        // Reset clears the filters and reloads, putting the top-ranked hotel back first.
        hotels().getView().findViewById(R.id.btnResetFilters).performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Amarvilas Palace", name(list, 0));
    }

    @Test
    public void hotelDetailsShowRankPriceReviewsAndPhotoCount() throws Exception {
        // Row 2 opens the hotel ranked 3.
        View view = openHotel(openAgraHotels(), 2);
        assertEquals("Yamuna Heritage Stay", main.getSupportActionBar().getTitle());
        assertEquals("Ranked 3 of 9 Hotels", text(view, R.id.tvRankingInfo));
        assertEquals("\u20b9 4800", text(view, R.id.tvPrice));
        assertEquals("Address: Moti Bagh, Agra", text(view, R.id.tvAddress));
        LinearLayout reviews = view.findViewById(R.id.reviewsArea);
        assertEquals(5, reviews.getChildCount()); // two reviews with their borders, and "more reviews"
        assertEquals("Old world charm", text(reviews.getChildAt(0), R.id.tvReviewTitle));
        // The photo block appears later than the rest of the details.
        Screens.waitFor(() -> view.findViewById(R.id.rlPhotos).getVisibility() == View.VISIBLE);
        assertEquals(" 4 Photos ", text(view, R.id.tvViewMore));
    }

    @Test
    public void hotelPhotosByUsersPageInAGrid() throws Exception {
        View view = openHotel(openAgraHotels(), 0);
        Screens.waitFor(() -> view.findViewById(R.id.rlPhotos).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.tvViewMore).performClick();
        ShadowLooper.idleMainLooper();
        ListView choice = ((MiroNexHotelPhotoSelectFragment) Screens.shown(main)).getView().findViewById(R.id.hiqlistView);
        // Each item holds the source, a tab and the count in brackets, with users' photos at row
        // 1.
        assertEquals("Photos by Admin\t(5 Photos)", choice.getAdapter().getItem(0));
        assertEquals("Photos by Users\t(8 Photos)", choice.getAdapter().getItem(1));
        // The click passes no view, only position 1 and id 1.
        choice.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        android.widget.GridView grid = ((MiroNexHotelPhotoGallery) Screens.shown(main)).getView().findViewById(R.id.gridView);
        Screens.scrollUntil(grid, 8);
        assertEquals(8, grid.getAdapter().getCount());
    }

    @Test
    public void priceCheckListsEachProviderForTheDates() throws Exception {
        ListView list = openAgraHotels();
        // The stay is three nights starting seven days ahead; nights run from check-in up to, but
        // not including, check-out, which the loop mirrors with isBefore.
        LocalDate from = LocalDate.now().plusDays(7), to = from.plusDays(3);
        LinearLayout result = checkPrice(openHotel(list, 0), from, to).getView().findViewById(R.id.resultarea);
        // Six children for three providers, with the prices at even indexes 0, 2 and 4.
        Screens.waitFor(() -> result.getChildCount() == 6);
        // Amarvilas Palace: 42000 a night, Friday and Saturday nights a quarter more; each provider its factor.
        double stay = 0;
        for (LocalDate night = from; night.isBefore(to); night = night.plusDays(1)) {
            boolean weekend = night.getDayOfWeek() == DayOfWeek.FRIDAY || night.getDayOfWeek() == DayOfWeek.SATURDAY;
            // Thursday, Friday and Saturday nights come to 42000 + 52500 + 52500 = 147000, and
            // factor 0.96 then gives 141120.
            stay += weekend ? 42000 * 1.25 : 42000;
        }
        double[] factors = {1.00, 0.96, 1.04};
        for (int i = 0; i < 3; i++) {
            // Rounded to a whole number and shown after the currency sign and a space.
            assertEquals("\u20b9 " + Math.round(stay * factors[i]), text(result.getChildAt(2 * i), R.id.textView1));
        }
    }

    @Test
    public void priceCheckWithNoRoomsSaysSo() throws Exception {
        ListView list = openAgraHotels();
        // Index 5 is on the second page, so the list is fully scrolled first.
        Screens.scrollUntil(list, 9);
        assertEquals("Sheesh Mahal Retreat", name(list, 5));
        LocalDate from = LocalDate.now().plusDays(3);
        // Two nights for which this hotel has no rooms, which only the toast reports.
        checkPrice(openHotel(list, 5), from, from.plusDays(2));
        Screens.waitFor(() -> ("Sorry no rooms are available for the selected dates. Change your dates & try again")
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void priceCheckTheServerFailsEndsWithTheError() throws Exception {
        main = Screens.startMain();
        Bundle args = new Bundle();
        args.putString("hotelid", "9999"); // no such hotel: the server answers "not found"
        MiroNexHotelCheckPriceForDateFragment check = new MiroNexHotelCheckPriceForDateFragment();
        check.setArguments(args);
        // The price fragment is put in front directly with just a hotel id, skipping the list and
        // details.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.llFragmentReplace, check).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        LocalDate from = LocalDate.now().plusDays(7);
        // After the stay is picked, the server's refusal shows as the generic error toast.
        Screens.pickStay(main, check.getView().findViewById(R.id.rl111), from, from.plusDays(2));
        Screens.waitFor(() -> "Oops something went wrong. Try again!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
