/*
 * Sets up crash reporting and an English locale when the app process starts, and supplies
 * analytics trackers built from the global tracker XML config; each getTracker call asks the
 * library for a new tracker.
 */
package com.garrodex;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.alvetor.helper.LocaleHelper;

import io.fabric.sdk.android.Fabric;

public class GlobalClass extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        LocaleHelper.onCreate(this, "en");
    }

    synchronized public Tracker getTracker() {
        return GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
    }
}
