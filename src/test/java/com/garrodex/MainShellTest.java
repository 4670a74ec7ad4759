/*
 * Covers the app shell around the main menu: splash timing, what each menu row opens, the options
 * menu, language choice, the rate and share prompts tied to launch counts, the update
 * notification, push token storage and back navigation. Most tests start the main activity through
 * Screens.startMain, act on it, then inspect the next started intent, the latest dialog or the
 * fragment shown. The main looper is idled explicitly so posted work and fragment transactions run
 * before assertions. Tests share no fields. Launch-count state is built up inside one test by
 * starting the activity several times.
 */
package com.garrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alvetor.helper.LocaleHelper;
import com.garrodex.insights.delay_trend_screen.TrainDelayTrendInsightsFragment;
import com.garrodex.locals_metros.LocalMetrosMainFragment;
import com.google.gson.Gson;
import com.mitalia.activity.NewsAndApps;
import com.ralterix.mironex.MiroNexDestinationsFragment;
import com.ralterix.pojo.LatestVersionInfo;

import fakeserver.FakeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** Splash, main menu rows, options menu, rate-me/share-me, update notice, push token, back. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Test
    public void splashShowsTheVersionForTwoSecondsThenTheMainScreen() throws Exception {
        // The version text is the package's versionName followed by " v".
        SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        String versionName = splash.getPackageManager().getPackageInfo(splash.getPackageName(), 0).versionName;
        assertEquals(versionName + " v", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
        // After 1900 ms nothing has started, and 100 ms later the main activity has. Together
        // these pin the splash delay to the last 100 ms before two seconds.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void everyMenuRowOpensItsScreenOrFiresItsIntent() throws Exception {
        // Each row pairs a menu label with its expected outcome: a fragment class to be shown, an
        // activity class to be started, a dialog title, or a URL carried by a view or share
        // intent.
        Object[][] rows = {
                {R.string.homescreen_main_menu_pnr_label, PnrFragment.class},
                {R.string.homescreen_main_menu_trains_arriving_label, TrainsArrivingFragment.class},
                {R.string.homescreen_main_menu_running_status_label, RunningStatusFragment.class},
                {R.string.homescreen_main_menu_train_routes_label, TrainRoutesFragment.class},
                {R.string.homescreen_main_menu_fare_enquiry_label, FareEnquiryFragment.class},
                {R.string.homescreen_main_menu_search_trains_label, SearchTrainsFragment.class},
                {R.string.homescreen_main_menu_seat_availability_label, SearchAllTrainsSeatAvailabityFragment.class},
                {R.string.homescreen_main_menu_destination_to_visit_label, MiroNexDestinationsFragment.class},
                {R.string.homescreen_main_menu_hotels_label, "http://hotels.travel-partner.example/"},
                {R.string.homescreen_main_menu_flights_label, "http://flights.travel-partner.example/"},
                {R.string.homescreen_main_menu_cancelled_trains_label, "http://enquiry.indianrail.gov.in/mntes/"},
                {R.string.homescreen_main_menu_free_games_label, "https://games.gamezop.com/?id=YOUR_GAMEZOP_ID"},
                {R.string.homescreen_main_menu_coach_map_label, CoachMapFragment.class},
                {R.string.homescreen_main_menu_irctc_label, "https://www.irctc.co.in/"},
                {R.string.homescreen_main_menu_local_metro_label, LocalMetrosMainFragment.class},
                {R.string.homescreen_main_menu_insights_label, TrainDelayTrendInsightsFragment.class},
                {R.string.homescreen_main_menu_train_coach_position_label, CoachPositionMainFragment.class},
                {R.string.homescreen_main_menu_rate_us_label, "What do you think about our App?"},
                {R.string.homescreen_main_menu_share_app_label, "http://app-download.example/"},
                {R.string.homescreen_main_menu_like_on_fb_label, "https://www.facebook.com/TrainInfoPage"},
                {R.string.homescreen_main_menu_news_alerts_label, NewsAndApps.class},
                {R.string.homescreen_main_menu_privacy_policy_label, "http://privacy.app-maker.example/appprivacypolicy.html"},
        };
        MainActivity main = Screens.startMain();
        // The row count must equal the adapter count, so every menu row is covered and any new row
        // makes this test fail.
        assertEquals(rows.length, ((android.widget.ListView) main.findViewById(R.id.listviewMainMenu)).getAdapter().getCount());
        for (Object[] row : rows) {
            int label = (Integer) row[0];
            // Each tap starts from the menu, because the end of every pass pops back to it.
            Screens.tapMenuRow(main, label);
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own tap started.
            Intent started = shadowOf(main).getNextStartedActivity();
            // This class is an activity, not a fragment. It is checked before the generic Class
            // branch, which would wrongly expect it to be the shown screen.
            if (row[1] == NewsAndApps.class) {
                assertEquals(NewsAndApps.class.getName(), started.getComponent().getClassName());
            } else if (row[1] instanceof Class) {
                // The label text is the failure message, so a mismatch names the row that failed.
                assertSame(main.getString(label), row[1], Screens.shown(main).getClass());
            } else if (label == R.string.homescreen_main_menu_rate_us_label) {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(row[1], shadowOf(dialog).getTitle().toString());
                dialog.dismiss();
            } else if (label == R.string.homescreen_main_menu_share_app_label) {
                // The share intent is wrapped in a chooser, and the real send intent is carried in
                // EXTRA_INTENT.
                Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertEquals("Indian Railways transit Infos are just a few Clicks Away!!", share.getStringExtra(Intent.EXTRA_SUBJECT));
                // The text must end with the link followed by one space.
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith((String) row[1] + " "));
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(row[1], started.getDataString());
            }
            // Only rows that open a screen add a back-stack entry, so one Back press never does nothing.
            assertEquals(row[1] instanceof Class && row[1] != NewsAndApps.class ? 1 : 0, main.getSupportFragmentManager().getBackStackEntryCount());
            // Popping is harmless when the row added no entry, and it returns screen rows to the
            // menu.
            main.getSupportFragmentManager().popBackStackImmediate();
            ShadowLooper.idleMainLooper();
            assertTrue(Screens.shown(main) instanceof MenuFragment);
        }
    }

    @Test
    public void leavingWithinASecondOfAMenuTapDoesNotCrash() throws Exception {
        FakeServer.start();
        // The activity is built here instead of through Screens.startMain.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Screens.tapMenuRow(screen.get(), R.string.homescreen_main_menu_pnr_label);
        // The activity is destroyed right after the tap. Advancing the looper by a second then
        // runs any delayed work the tap posted against a destroyed activity, and the test passes
        // as long as nothing throws.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void optionsMenuRatesGivesFeedbackAndOpensRecommendedApps() throws Exception {
        MainActivity main = Screens.startMain();
        shadowOf(main).clickMenuItem(R.id.rateus);
        // Item 0 of the rate dialog opens the store page for this package.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("market://details?id=com.garrodex", shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.rateus);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 starts a chooser that wraps a feedback mail.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mailbox.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Indian Railways Feedback/Bugs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        int versionCode = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
        // The mail body carries the device model, the SDK level and the app's version code on the
        // line after it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL + "\nVersion:" + Build.VERSION.SDK_INT + ":" + versionCode));

        shadowOf(main).clickMenuItem(R.id.rateus);
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 only closes the dialog, and nothing is started.
        shadowOf(later).clickOnItem(2);
        assertFalse(later.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.recommendedapps);
        assertEquals(NewsAndApps.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenLanguageIsKeptAndTheScreenRestartsInIt() throws Exception {
        MainActivity main = Screens.startMain();
        // On a first run the language dialog is already showing when the main screen comes up.
        androidx.appcompat.app.AlertDialog firstRun = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(firstRun.isShowing());
        firstRun.findViewById(R.id.rdHindi).performClick();
        firstRun.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("hi", LocaleHelper.getLanguage(main));
        // Choosing a language stores its code and finishes the activity so that it can restart in
        // that language.
        assertTrue(main.isFinishing());

        // Restarts from the intent the old activity launched.
        MainActivity again = Screens.startMain(shadowOf(main).getNextStartedActivity());
        assertEquals("hi", again.getResources().getConfiguration().locale.getLanguage());
        // The latest dialog is still the first one, so the restarted screen does not ask for a
        // language again.
        assertSame(firstRun, ShadowDialog.getLatestDialog());

        shadowOf(again).clickMenuItem(R.id.changeLanguage);
        androidx.appcompat.app.AlertDialog change = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The change-language dialog opens with the stored choice already checked.
        assertTrue(((android.widget.RadioButton) change.findViewById(R.id.rdHindi)).isChecked());
        change.findViewById(R.id.rdEng).performClick();
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("en", LocaleHelper.getLanguage(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void rateMeAfterFourLaunchesAndItsYesEnablesShareMeFiveLaunchesLater() throws Exception {
        // Launches one to three show no rate prompt.
        for (int launch = 1; launch < 4; launch++) {
            assertNull(Screens.startMain().getSupportFragmentManager().findFragmentByTag("rmmFragment"));
        }
        // The fourth launch shows the rate prompt under the "rmmFragment" tag.
        MainActivity fourth = Screens.startMain();
        DialogFragment rate = (DialogFragment) fourth.getSupportFragmentManager().findFragmentByTag("rmmFragment");
        ((androidx.appcompat.app.AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.garrodex", shadowOf(fourth).getNextStartedActivity().getDataString());
        // Saying yes both opens the store page and sets the flag that enables the share prompt.
        assertTrue(fourth.getSharedPreferences("shareMeEnable", Context.MODE_PRIVATE).getBoolean("isEnabled", false));

        // Four more launches show neither prompt, which also shows the rate prompt does not come
        // back after a yes.
        for (int launch = 1; launch < 5; launch++) {
            MainActivity main = Screens.startMain();
            assertNull(main.getSupportFragmentManager().findFragmentByTag("smmFragment"));
            assertNull(main.getSupportFragmentManager().findFragmentByTag("rmmFragment"));
        }
        // The fifth launch after the yes shows the share prompt, and its positive button shares
        // text that includes the app link.
        MainActivity main = Screens.startMain();
        DialogFragment share = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("smmFragment");
        ((androidx.appcompat.app.AlertDialog) share.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.sharedText(main).contains("https://goo.gl/BeB4xI"));
    }

    @Test
    public void updateNoticeOnlyWhenTheServedVersionIsAboveTheAppsVersion() throws Exception {
        // Background tasks run inline, so the update check has finished when the main screen is up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The expected version and description are read from the stub data file, so the test
        // follows whatever that file holds.
        LatestVersionInfo served = new Gson().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/server/data/version.json")), "UTF-8"), LatestVersionInfo.class);
        Context app = RuntimeEnvironment.getApplication();
        // This is the package's own mutable record, so changing versionCode here changes what the
        // next launch reads.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // When the installed version equals the served one, no notification is posted.
        installed.versionCode = served.getVersionID();
        Screens.startMain();
        assertEquals(0, shadowOf(notifications).size());

        // One below the served version is enough to trigger the notice.
        installed.versionCode = served.getVersionID() - 1;
        Screens.startMain();
        // The notice is posted with id 1. Its text is the served description plus a call to
        // update, and tapping it opens the store page.
        Notification notice = shadowOf(notifications).getNotification(1);
        assertEquals("Indian Railways Update", shadowOf(notice).getContentTitle().toString());
        assertEquals(served.getDescp() + "\n\nClick here to update now.", shadowOf(notice).getContentText().toString());
        assertEquals("market://details?id=com.garrodex", shadowOf(notice.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void pushRegistrationStoresItsTokenWherePnrTrackingReadsIt() throws Exception {
        SharedPreferences prefs = Screens.startMain().getSharedPreferences("ralterix", Context.MODE_PRIVATE);
        // Polls the "ralterix" preferences until a non-empty "registration_id" is stored, which is
        // the key that PNR tracking reads.
        Screens.waitFor(() -> !prefs.getString("registration_id", "").isEmpty());
    }

    @Test
    public void backLeavesTheScreenThenClosesTheApp() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_pnr_label);
        // The first Back pops the PNR screen to the menu and leaves the activity running.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.shown(main) instanceof MenuFragment);
        assertFalse(main.isFinishing());
        // The second Back, pressed from the menu, finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The interstitial never loads, so no ThankYouActivity comes up under it.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
