/*
 * Starts the app as a launcher does and checks the main screen it reaches. It finds the launcher
 * activity through the package manager and advances the looper two seconds, after which the splash
 * has started the next activity and is finishing. That activity is then built by hand from the
 * recorded intent. The title and each menu row's visible text are printed and asserted, and the
 * whole window is drawn at 480x800 into a PNG. The class runs in native graphics mode, so the
 * drawing produces real pixels.
 */
package com.garrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fakeserver.FakeServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app as a launcher starts it, the fake server up, the splash's two seconds passed.
 * It prints the main screen's title and menu rows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before the test because the splash and main screen are built directly here
        // rather than through Screens.startMain, which starts it otherwise.
        FakeServer.start();
    }

    @Test
    public void launcherOpensTheMainScreenWithItsMenu() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The first match is taken as the launcher activity, so the manifest must declare at least
        // one.
        Class<? extends Activity> launcherClass =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.tvVersion)).getText());

        // Moves the main looper's clock on two seconds, so the splash's delayed work runs.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Robolectric only records the started intent; the activity it names is built by hand
        // below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        AppCompatActivity main = (AppCompatActivity) Robolectric
                .buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        ShadowLooper.idleMainLooper();

        // valueOf turns a null title into "null" instead of throwing, so the assertion below
        // reports the mismatch.
        String title = String.valueOf(main.getSupportActionBar().getTitle());
        System.out.println("Title: " + title);
        ListView menu = main.findViewById(R.id.listviewMainMenu);
        List<String> rows = rows(menu);
        for (String row : rows) {
            System.out.println("  " + row);
        }
        assertEquals(main.getString(R.string.app_name), title);
        // Counts the adapter's rows, not only those that would fit on screen.
        assertEquals(22, rows.size());
        writeScreen(main, new File("target/start-screen.png"));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder text = new StringBuilder();
            texts(row, text);
            // Each visible text is followed by a space, and the last one is trimmed off.
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // Subclasses of TextView such as buttons count too; views that are INVISIBLE or GONE add
        // nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(' ');
        }
        // Visits every descendant depth first, so the texts appear in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void writeScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The decor view is measured and laid out at a fixed 480x800 before drawing; otherwise it
        // would have no size to draw into the bitmap.
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory when it is absent, so the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath());
    }
}
