package com.garrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralterix.mironex.CalendarDateChooserActivityMiroNex;
import com.squareup.timessquare.CalendarPickerView;

import fakeserver.FakeServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test helper: drives the app as a user does, from the main screen, with the fake server up. */
public final class Screens {

    /** The railway's time zone, in which the server's dates and times are given. */
    public static final ZoneId IST = ZoneId.of("Asia/Kolkata");

    private Screens() {
    }

    /** The main screen as the splash opens it; extras as a notification or link hands them. */
    public static MainActivity startMain(Intent intent) throws Exception {
        // The server is started before the activity is built, because setup() runs the activity's
        // first lifecycle calls at once.
        FakeServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Posted work, such as the fragment the main screen adds, runs here so callers see the
        // finished screen.
        ShadowLooper.idleMainLooper();
        return main;
    }

    public static MainActivity startMain() throws Exception {
        return startMain(new Intent());
    }

    /** Taps the main menu row that shows this label. */
    public static void tapMenuRow(MainActivity main, int label) {
        ListView list = main.findViewById(R.id.listviewMainMenu);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.textView455);
            // Rows without this TextView are skipped. The first row whose text equals the label
            // wins.
            if (title != null && title.getText().toString().equals(main.getString(label))) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row shows the label. The message names the label that was looked
        // for.
        throw new AssertionError("no menu row " + main.getString(label));
    }

    /** The screen shown in the main screen's fragment area. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.llFragmentReplace);
    }

    /** The text of the TextView with this id inside the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text the activity just handed to the share chooser. */
    public static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real share intent under EXTRA_INTENT, and the text is on that
        // inner intent.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Picks the entry ending with this text in the picker activity that tapping the field opens. */
    public static void pick(MainActivity main, View field, Class<? extends Activity> pickerClass, String ending) {
        field.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The same start is also on the list of started activities: taken off, so that a later
        // wait for a started activity sees only new ones.
        shadowOf(main).getNextStartedActivity();
        // Checks that the field opened the expected picker before that class is built from the
        // intent.
        assertEquals(pickerClass.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(pickerClass, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.lvSearchTrains);
        // The picker fills its list in the background, so the adapter is null at first.
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first entry with this ending is clicked. If none matches, nothing is clicked and
            // the finishing check below fails.
            if (list.getAdapter().getItem(i).toString().endsWith(ending)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed back by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Picks a station in the app's station picker, opened by tapping the field. */
    public static void pickStation(MainActivity main, View field, String code) {
        // Entries end in " - " and the code, so "NGP" matches an entry ending " - NGP".
        pick(main, field, SearchStationsActivity.class, " - " + code);
    }

    /** Sets the date in the date picker just opened. */
    public static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so March (3) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Chooses the check-in and check-out days in the hotel calendar that tapping the field opens. */
    public static void pickStay(MainActivity main, View field, LocalDate checkIn, LocalDate checkOut) {
        field.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CalendarDateChooserActivityMiroNex calendar =
                Robolectric.buildActivity(CalendarDateChooserActivityMiroNex.class, request.intent).setup().get();
        CalendarPickerView picker = calendar.findViewById(R.id.calendar_view);
        // Midnight in the JVM's default zone keeps the same calendar day as the LocalDate.
        // Check-in is selected first, then check-out.
        picker.selectDate(Date.from(checkIn.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        picker.selectDate(Date.from(checkOut.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        calendar.findViewById(R.id.btnDone).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
    }

    /** Types the text and picks the one suggestion with the keys: down to it, then enter. */
    public static void chooseSuggestion(AutoCompleteTextView field, String typed) {
        // The suggestions adapter is set in the background.
        waitFor(() -> field.getAdapter() != null);
        field.setText(typed);
        // The test waits for exactly one suggestion so that a single key down lands on it. With
        // two or more it times out.
        waitFor(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        ShadowLooper.idleMainLooper();
        // Down highlights the suggestion and enter picks it. Each key is sent as a press and a
        // release.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for the list's or grid's first rows. */
    public static void waitForRows(AbsListView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** Scrolls the list or grid to its end, as the user does, until it holds this many rows. */
    public static void scrollUntil(AbsListView list, int rows) {
        waitForRows(list);
        // This is a one-element array so the lambda can change it. Starting at -1 makes the first
        // pass always scroll.
        int[] scrolledAt = {-1};
        waitFor(() -> {
            int count = list.getAdapter().getCount();
            // Scrolls again only after a new page has grown the list, not on every poll.
            if (count != scrolledAt[0]) {
                scrolledAt[0] = count;
                list.setSelection(count - 1);
                // The list has no window to lay it out, so it is measured and laid out by hand at
                // a fixed 480x800 for the selection to take effect.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
            }
            // Overshooting is allowed: a page may add more rows than asked for.
            return count >= rows;
        });
    }

    /**
     * Ends the app's background work with the test that started it: waits for its background tasks
     * (next pages, details) and stops the photos still loading, whose results would otherwise reach
     * the next test's main looper and lay out this test's views there.
     */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A queued task is not yet active, so both counts must be empty.
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        // stop() is only called once the loader has been set up by the app.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().stop();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Fails after 30 seconds rather than hanging the run.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs results posted by background threads before each check, so the check sees them.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The pause gives the real background threads time to work between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
