package com.garrodex;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fakeserver.FakeServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Test helper: drives the app as a user does, from the main screen, with the fake server up. */
public final class Screens {

    private Screens() {
    }

    /** The main screen as the splash opens it; extras as a notification or link hands them. */
    public static MainActivity startMain(Intent intent) throws Exception {
        FakeServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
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
            if (title != null && title.getText().toString().equals(main.getString(label))) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu row " + main.getString(label));
    }

    /** The screen shown in the main screen's fragment area. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.llFragmentReplace);
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
