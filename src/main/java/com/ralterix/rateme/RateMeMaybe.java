package com.ralterix.rateme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrodex.GlobalClass;
import com.ralterix.shareme.widget.ShareMeMaybeFragment;

/**
 * Decides on each run() whether to ask the user to rate the app, using launch counts and elapsed
 * days kept in the "Rate_me_maybe" preferences file. The twin of ShareMeMaybe, with a store link
 * instead of a share.
 */
public class RateMeMaybe implements ShareMeMaybeFragment.SMMFragInterface {

    private FragmentActivity mActivity;
    private SharedPreferences mPreferences;
    private int mMinLaunchesUntilInitialPrompt=0;
    private int mMinDaysUntilInitialPrompt=0;
    private int mMinLaunchesUntilNextPrompt=0;
    private int mMinDaysUntilNextPrompt=0;

    private String mDialogMessage;

    private OnRMMUserChoiceListener mListener;

    public RateMeMaybe(FragmentActivity activity) {
        this.mActivity = activity;
        // Every instance reads and writes the same counters in this one file.
        mPreferences = mActivity.getSharedPreferences(PREF.NAME, Context.MODE_PRIVATE);
    }

    public void setDialogMessage(String message) {
        mDialogMessage = message;
    }

    private String getDialogTitle() {
        return "Rate " + getApplicationName();
    }

    /**
     * Days become milliseconds below via 86400000L. All four minimums default to 0, which prompts
     * on the first run.
     */
    public void setPromptMinimums(int minLaunchesUntilInitialPrompt,
                                  int minDaysUntilInitialPrompt, int minLaunchesUntilNextPrompt,
                                  int minDaysUntilNextPrompt) {
        mMinLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        mMinDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        mMinLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        mMinDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    public void setAdditionalListener(OnRMMUserChoiceListener listener) {
        this.mListener = listener;
    }

    /**
     * The analytics hit is best effort: any exception, including a cast failure, is swallowed and
     * the dialog still shows.
     */
    private void showDialog() {
        try {
            Tracker tracker = ((GlobalClass)mActivity.getApplicationContext()).getTracker();
            tracker.setScreenName("Rate me dialog shown");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }catch (Exception e){

        }
        // Don't show the dialog if it already exists
        if (mActivity.getSupportFragmentManager().findFragmentByTag("rmmFragment") != null) {
            return;
        }

        ShareMeMaybeFragment rmmDialog = new ShareMeMaybeFragment();
        // Icon 0 shows none. This object is the listener, so each choice comes back to the _handle
        // methods.
        rmmDialog.setData(0, getDialogTitle(), mDialogMessage,
                "Rate it", "Not now", "Never",
                this);
        rmmDialog.show(mActivity.getSupportFragmentManager(), "rmmFragment");
    }

    /**
     * Call once per launch. Every call that passes the "don't show again" check counts one launch,
     * whether or not it prompts.
     */
    public void run() {
        // If "Never" or "Rate it" has been chosen before, return immediately, don't increment
        // anything.
        if (mPreferences.getBoolean(PREF.DONT_SHOW_AGAIN, false)) {
            return;
        }

        // Increment launch counts
        Editor editor = mPreferences.edit();
        int totalLaunchCount = mPreferences.getInt(PREF.TOTAL_LAUNCH_COUNT, 0) + 1;
        editor.putInt(PREF.TOTAL_LAUNCH_COUNT, totalLaunchCount);

        // Get current time, save it as the time of the first launch if none is stored yet
        long currentTime = System.currentTimeMillis();
        long timeOfFirstLaunch = mPreferences.getLong(PREF.TIME_OF_ABSOLUTE_FIRST_LAUNCH, 0);
        // 0 is the getLong default, so it means no first-launch time is stored yet.
        if (timeOfFirstLaunch == 0) {
            timeOfFirstLaunch = currentTime;
            editor.putLong(PREF.TIME_OF_ABSOLUTE_FIRST_LAUNCH, timeOfFirstLaunch);
        }

        long timeOfLastPrompt = mPreferences.getLong(PREF.TIME_OF_LAST_PROMPT, 0);
        int launchesSinceLastPrompt = mPreferences.getInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, 0) + 1;
        editor.putInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, launchesSinceLastPrompt);

        // Wait until the minimum number of days and launches has passed until showing prompt
        boolean readyForInitialPrompt = (totalLaunchCount >= mMinLaunchesUntilInitialPrompt &&
                (currentTime - timeOfFirstLaunch) >= (mMinDaysUntilInitialPrompt * 86400000L));
        // Example: 5 launches and 3 days needs the 5th run and 3 * 86400000 = 259200000 ms. The L
        // keeps the product long, since as an int it would overflow from 25 days on.
        if (!readyForInitialPrompt) {
            // Counts are committed even without a prompt, so launches add up across runs.
            editor.commit();
            return;
        }

        // A last-prompt time of 0 means there has never been a prompt, so the next-prompt minimums
        // are skipped.
        if (timeOfLastPrompt != 0
                && (launchesSinceLastPrompt < mMinLaunchesUntilNextPrompt
                || (currentTime - timeOfLastPrompt) < (mMinDaysUntilNextPrompt * 86400000L))) {
            editor.commit();
            return;
        }

        // Record the prompt time, reset the launches since last prompt and show prompt
        editor.putLong(PREF.TIME_OF_LAST_PROMPT, currentTime);
        editor.putInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, 0);
        editor.commit();
        showDialog();
    }

    /**
     * A cancel counts as "Not now".
     */
    @Override
    public void _handleCancel() {
        _handleNeutralChoice();
    }

    @Override
    public void _handleNegativeChoice() {
        Editor editor = mPreferences.edit();
        // "Never" makes every later run() return at once.
        editor.putBoolean(PREF.DONT_SHOW_AGAIN, true);
        editor.commit();
        if(mListener != null) {
            mListener.handleNegative();
        }
    }

    @Override
    public void _handleNeutralChoice() {
        // "Not now" writes nothing, so the next prompt waits for the next-prompt minimums.
        if(mListener != null) {
            mListener.handleNeutral();
        }
    }

    @Override
    public void _handlePositiveChoice() {
        Editor editor = mPreferences.edit();
        // Stored before the store is opened, so no further prompt comes even if no activity
        // handles the link.
        editor.putBoolean(PREF.DONT_SHOW_AGAIN, true);
        editor.commit();
        try {
            // Opens this app's page in the store
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + mActivity.getPackageName()));
            // Throws ActivityNotFoundException when nothing handles "market:". It is swallowed,
            // and the listener is still told.
            mActivity.startActivity(rateIntent);
        }catch (Exception e){

        }
        if(mListener != null) {
            mListener.handlePositive();
        }
    }

    private String getApplicationName() {
        final PackageManager pm = mActivity.getApplicationContext().getPackageManager();
        String applicationName = "(unknown)";
        try {
            applicationName = (String) pm.getApplicationLabel(
                    pm.getApplicationInfo(mActivity.getPackageName(), 0));
        } catch (final NameNotFoundException e) {
            // keep the fallback name
        }
        return applicationName;
    }

    /**
     * These key names are stored on the device, so renaming one makes existing installs start
     * counting afresh.
     */
    static class PREF {
        public static final String NAME = "Rate_me_maybe";
        public static final String TOTAL_LAUNCH_COUNT = "PREF_TOTAL_LAUNCH_COUNT";
        public static final String TIME_OF_ABSOLUTE_FIRST_LAUNCH = "PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH";
        public static final String TIME_OF_LAST_PROMPT = "PREF_TIME_OF_LAST_PROMPT";
        private static final String DONT_SHOW_AGAIN = "PREF_DONT_SHOW_AGAIN";
        public static final String LAUNCHES_SINCE_LAST_PROMPT = "PREF_LAUNCHES_SINCE_LAST_PROMPT";
    }

    /**
     * Each callback runs after this class has handled the choice internally.
     */
    public interface OnRMMUserChoiceListener {
        void handlePositive();
        void handleNeutral();
        void handleNegative();
    }

}
