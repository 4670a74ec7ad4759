/*
 * Checks the coach map, which loads one class's layout picture from the assets into a WebView, and
 * the coach position search, which lists a train's coaches or shows an error toast. shownImage
 * reads back the HTML last given to the WebView, takes the img source and decodes that asset, so
 * the tests compare real pixels and not only file names. openCoachPosition types a number and
 * presses search, and the tests then wait for the next screen or the toast. Expected coach lists
 * come from a JSON data file the tests read from disk.
 */
package com.garrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The coach map (one layout image per class, from the assets) and the coach position of a train. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoachMapAndPositionTest {

    /** The asset the WebView's page shows, decoded. */
    private static Bitmap shownImage(MainActivity main, WebView web) throws Exception {
        // The last loadDataWithBaseURL call is the page now shown, and its base URL must be the
        // asset root for the relative image name to open through getAssets().
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        // Takes the first double-quoted img src; if none is found, the page text becomes the
        // failure message.
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page.data);
        assertTrue(page.data, img.find());
        try (InputStream in = main.getAssets().open(img.group(1))) {
            // The native graphics mode on the class is what gives the bitmap real pixels, and
            // try-with-resources closes the asset stream once it is decoded.
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void coachMapShowsTheImageOfEachChosenClass() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_coach_map_label);
        View view = Screens.shown(main).getView();
        WebView web = view.findViewById(R.id.webViewImage);
        TextView trainClass = view.findViewById(R.id.tvTrainClass);
        assertEquals("SL-Sleeper", trainClass.getText().toString());

        Set<Integer> colours = new HashSet<>();
        Bitmap image = shownImage(main, web);
        // The centre pixel stands for the picture's colour and tells one class image from another.
        colours.add(image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        CharSequence[] classes = main.getResources().getTextArray(R.array.coach_map_classes);
        for (int i = 0; i < classes.length; i++) {
            // Each pass opens the class dialog, picks row i and idles the main looper so the
            // choice reaches the label and the WebView before they are read.
            trainClass.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(i);
            ShadowLooper.idleMainLooper();
            assertEquals(classes[i].toString(), trainClass.getText().toString());
            // The file name is the first two letters of the label plus .png, so SL-Sleeper gives
            // "SL.png".
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
                    .contains("\"" + classes[i].toString().substring(0, 2) + ".png\""));
            image = shownImage(main, web);
            colours.add(image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        }
        // Every class has a picture of its own colour (sleeper is shown twice: first and when chosen).
        assertEquals(classes.length, colours.size());
    }

    private static CoachPositionMainFragment openCoachPosition(MainActivity main, String number) {
        Screens.tapMenuRow(main, R.string.homescreen_main_menu_train_coach_position_label);
        CoachPositionMainFragment search = (CoachPositionMainFragment) Screens.shown(main);
        ((EditText) search.getView().findViewById(R.id.etTrainCode)).setText(number);
        search.getView().findViewById(R.id.btnViewRoute).performClick();
        return search;
    }

    @Test
    public void coachPositionListsTheTrainsCoachesInOrder() throws Exception {
        MainActivity main = Screens.startMain();
        openCoachPosition(main, "12951");
        // The result arrives later, so the test waits until the display fragment has replaced the
        // search one.
        Screens.waitFor(() -> Screens.shown(main) instanceof CoachPositionDisplayFragment);

        // Maps each train number to its coach labels in order; the path is relative to the
        // directory the tests run in.
        Map<String, List<String>> compositions = new Gson().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/server/data/coach_positions.json")), "UTF-8"),
                new TypeToken<Map<String, List<String>>>() { }.getType());
        List<String> coaches = compositions.get("12951");
        LinearLayout racks = Screens.shown(main).getView().findViewById(R.id.llRacks);
        assertEquals(coaches.size(), racks.getChildCount());
        // Row i shows its 1-based serial and coach i, so row 0 reads "1" and the first coach.
        for (int i = 0; i < coaches.size(); i++) {
            View row = racks.getChildAt(i);
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.tvSrno)).getText().toString());
            assertEquals(coaches.get(i), ((TextView) row.findViewById(R.id.tvCoach)).getText().toString());
        }
        assertEquals(main.getString(R.string.coach_position_display_screen_title) + "12951",
                main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void unknownTrainOrEmptyFieldShowsTheErrorToast() throws Exception {
        MainActivity main = Screens.startMain();
        CoachPositionMainFragment search = openCoachPosition(main, "  ");
        // Blank input is refused at once: the toast is read right after the click, with no wait.
        assertEquals(main.getString(R.string.coach_position_toast_error), ShadowToast.getTextOfLatestToast());

        ((EditText) search.getView().findViewById(R.id.etTrainCode)).setText("99999");
        search.getView().findViewById(R.id.btnViewRoute).performClick();
        String error = main.getString(R.string.coach_position_result_error_toast);
        // An unknown number takes a round trip, so this toast is awaited, and the search screen
        // stays in front.
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.shown(main) instanceof CoachPositionMainFragment);
    }
}
