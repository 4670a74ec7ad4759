/*
 * Decides on each app launch whether to show a dialog asking the user to share the app, and
 * handles the user's answer. Launch counts, first-launch time, last-prompt time and a stop flag
 * persist in a private preferences file. run() updates these counters and opens the dialog
 * fragment once the initial and repeat thresholds are met. The fragment calls back into the
 * _handle* methods, which may set the stop flag, start a share chooser and forward the choice to
 * an optional listener.
 */
package com.ralterix.shareme.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrodex.GlobalClass;

public class ShareMeMaybe implements ShareMeMaybeFragment.SMMFragInterface {

    private static final String TAG = "ShareMeMaybe";
    private FragmentActivity mActivity;
    private SharedPreferences mPreferences;
    /**
     * All four thresholds default to 0, so without setPromptMinimums the dialog opens on the very
     * first run() and again on every later run() until a button sets the stop flag.
     */
    private int mMinLaunchesUntilInitialPrompt=0;
    private int mMinDaysUntilInitialPrompt=0;
    private int mMinLaunchesUntilNextPrompt=0;
    private int mMinDaysUntilNextPrompt=0;

    private int mIcon;
    private String mDialogTitle;
    private String mDialogMessage;
    private String mPositiveBtn;
    private String mNeutralBtn;
    private String mNegativeBtn;

    /**
     * Chooses which handler a dialog cancel is routed to; true treats it like "Not now", so the
     * prompt can come back later.
     */
    private Boolean mHandleCancelAsNeutral= true;
    private Boolean mRunWithoutPlayStore= true;

    private OnSMMUserChoiceListener mListener;

    /**
     * The preferences are bound to the activity once here; every counter read and write in this
     * class goes through this file.
     */
    public ShareMeMaybe(FragmentActivity activity) {
        this.mActivity = activity;
        mPreferences = mActivity.getSharedPreferences(PREF.NAME, Context.MODE_PRIVATE);
    }

    public void setDialogTitle(String title) {
        mDialogTitle = title;
    }

    public String getDialogTitle() {
        if (mDialogTitle == null) {
            return "Share " + getApplicationName();
        } else {
            return mDialogTitle;
        }
    }

    public void setDialogMessage(String message) {
        mDialogMessage = message;
    }

    /**
     * The placeholder is replaced only in a custom message; the default text has none. The count
     * comes from preferences as run() last committed it, so "Opened %totalLaunchCount% times" with
     * 12 stored becomes "Opened 12 times".
     */
    public String getDialogMessage() {
        if (mDialogMessage == null) {
            return "If you like using "
                    + getApplicationName()
                    + ", it would be great if you took a moment to rate it in the Play Store. Thank you!";
        } else {
            // Substitute %totalLaunchCount% with total launches if placeholder exists
            return mDialogMessage.replace("%totalLaunchCount%",
                    String.valueOf(mPreferences.getInt(PREF.TOTAL_LAUNCH_COUNT, 0)));
        }
    }

    public String getPositiveBtn() {
        if (mPositiveBtn == null) {
            return "Share it";
        } else {
            return mPositiveBtn;
        }
    }

    public void setPositiveBtn(String positiveBtn) {
        this.mPositiveBtn = positiveBtn;
    }

    public String getNeutralBtn() {
        if (mNeutralBtn == null) {
            return "Not now";
        } else {
            return mNeutralBtn;
        }
    }

    public void setNeutralBtn(String neutralBtn) {
        this.mNeutralBtn = neutralBtn;
    }

    public String getNegativeBtn() {
        if (mNegativeBtn == null) {
            return "Never";
        } else {
            return mNegativeBtn;
        }
    }

    public void setNegativeBtn(String negativeBtn) {
        this.mNegativeBtn = negativeBtn;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public int getIcon() {
        return mIcon;
    }

    /**
     * Day values are turned into milliseconds by multiplying by the long 86400000L, so large day
     * counts don't overflow int. For example, 3 days becomes 259200000 ms.
     */
    public void setPromptMinimums(int minLaunchesUntilInitialPrompt,
                                   int minDaysUntilInitialPrompt, int minLaunchesUntilNextPrompt,
                                   int minDaysUntilNextPrompt) {
        mMinLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        mMinDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        mMinLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        mMinDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    public void setHandleCancelAsNeutral(Boolean handleCancelAsNeutral) {
        mHandleCancelAsNeutral = handleCancelAsNeutral;
    }

    public void setAdditionalListener(OnSMMUserChoiceListener listener) {
        this.mListener = listener;
    }

    public void setRunWithoutPlayStore(Boolean runWithoutPlayStore) {
        mRunWithoutPlayStore = runWithoutPlayStore;
    }

    /**
     * Clearing the file also removes the stop flag, so the next run() counts from launch 1 and
     * treats that launch as the first.
     */
    public static void resetData(FragmentActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREF.NAME,
                Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
        Log.d(TAG, "Cleared ShareMeMaybe shared preferences.");
    }

    /**
     * Any failure in the analytics hit is swallowed, so the dialog still opens when the
     * application context has no tracker.
     */
    private void showDialog() {
        try {
            Tracker tracker = ((GlobalClass)mActivity.getApplicationContext()).getTracker();
            tracker.setScreenName("Share me dialog shown");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }catch (Exception e){

        }
        // Don't show the dialog if it already exists
        if (mActivity.getSupportFragmentManager().findFragmentByTag("smmFragment") != null) {
            return;
        }

        ShareMeMaybeFragment smmDialog = new ShareMeMaybeFragment();
        // Passing this as the callback routes the fragment's button and cancel events to the
        // _handle* methods below.
        smmDialog.setData(getIcon(), getDialogTitle(), getDialogMessage(),
                getPositiveBtn(), getNeutralBtn(), getNegativeBtn(),
                this);
        smmDialog.show(mActivity.getSupportFragmentManager(), "smmFragment");
    }


    /**
     * Skips every counter and threshold check, but the same-tag check in showDialog still blocks a
     * second copy.
     */
    public void forceShow() {
        showDialog();
    }

    public void run() {
        // If "Never" or "Share it" has been chosen before, return immediately, don't increment
        // anything.
        if (mPreferences.getBoolean(PREF.DONT_SHOW_AGAIN, false)) {
            return;
        }

        // Return without incrementing anything if Play Store is not installed and running
        // without it is not allowed.
        if (!isPlayStoreInstalled()) {
            Log.d(TAG, "No Play Store installed on device.");
            if (!mRunWithoutPlayStore) {
                return;
            }
        }

        // Increment launch counts
        Editor editor = mPreferences.edit();
        // Both launch counters are staged in one editor and written together by whichever commit()
        // ends this method.
        int totalLaunchCount = mPreferences.getInt(PREF.TOTAL_LAUNCH_COUNT, 0) + 1;
        editor.putInt(PREF.TOTAL_LAUNCH_COUNT, totalLaunchCount);

        // Get current time, save it as the time of the first launch if none is stored yet
        long currentTime = System.currentTimeMillis();
        long timeOfFirstLaunch = mPreferences.getLong(PREF.TIME_OF_ABSOLUTE_FIRST_LAUNCH, 0);
        if (timeOfFirstLaunch == 0) {
            timeOfFirstLaunch = currentTime;
            editor.putLong(PREF.TIME_OF_ABSOLUTE_FIRST_LAUNCH, timeOfFirstLaunch);
        }

        long timeOfLastPrompt = mPreferences.getLong(PREF.TIME_OF_LAST_PROMPT, 0);
        // This counter also grows before the first prompt, but it is reset to 0 whenever the
        // dialog is shown.
        int launchesSinceLastPrompt = mPreferences.getInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, 0) + 1;
        editor.putInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, launchesSinceLastPrompt);

        // Wait until the minimum number of days and launches has passed until showing prompt
        boolean readyForInitialPrompt = (totalLaunchCount >= mMinLaunchesUntilInitialPrompt &&
                (currentTime - timeOfFirstLaunch) >= (mMinDaysUntilInitialPrompt * 86400000L));
        // The early commit keeps the increments even though no dialog is shown.
        if (!readyForInitialPrompt) {
            editor.commit();
            return;
        }

        // A stored prompt time of 0 means the dialog has never opened, so only the initial rule
        // applies. After that, both repeat minimums must be met. With (5, 3, 10, 7), the first
        // prompt comes on launch 5 once at least 3 days have passed since the first launch, and
        // the next one needs 10 more launches and 7 more days.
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

    @Override
    public void _handleCancel() {
        if (mHandleCancelAsNeutral) {
            _handleNeutralChoice();
        } else {
            _handleNegativeChoice();
        }
    }

    @Override
    public void _handleNegativeChoice() {
        // Setting the flag makes every later run() return at its first check, without counting
        // launches.
        Editor editor = mPreferences.edit();
        editor.putBoolean(PREF.DONT_SHOW_AGAIN, true);
        editor.commit();
        if(mListener != null) {
            mListener.handleNegative();
        }
    }

    @Override
    public void _handleNeutralChoice() {
        if(mListener != null) {
            mListener.handleNeutral();
        }
    }

    @Override
    public void _handlePositiveChoice() {
        // The flag is committed before the share attempt, so the prompt stays off even if the
        // chooser fails. Exceptions from shareAppIntent are caught, so the listener still gets
        // handlePositive.
        Editor editor = mPreferences.edit();
        editor.putBoolean(PREF.DONT_SHOW_AGAIN, true);
        editor.commit();
        try {
            shareAppIntent(); // let the user share a link to this app

        }catch (Exception e){

        }
        if(mListener != null) {
            mListener.handlePositive();
        }
    }
    /**
     * Sends a fixed plain-text message with a download link through the system chooser, letting
     * the user pick any app that accepts ACTION_SEND.
     */
    public void shareAppIntent() {
        String url = "https://goo.gl/BeB4xI";
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey Guys I'm using Indian Railways android app which helps me get any info about Indian Railways in a few Seconds!.\nGive it a Try!! \n\n" +
                "Download here:\n"+url+" ");
        mActivity.startActivity(Intent.createChooser(sendIntent,"Share Via"));
    }
    /**
     * Reads the label from the app's own package info and returns "(unknown)" if the package can't
     * be found.
     */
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
     * Checks for the store by asking the package manager for the store's package name;
     * NameNotFoundException means it is absent.
     */
    private Boolean isPlayStoreInstalled() {
        final PackageManager pm = mActivity.getPackageManager();
        try {
            pm.getApplicationInfo("com.android.vending", 0);
            return true;
        } catch (final NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Key names for the preferences file; changing any of them loses the stored counters on
     * upgrade.
     */
    static class PREF {
        public static final String NAME = "Share_me_maybe";
        public static final String TOTAL_LAUNCH_COUNT = "PREF_TOTAL_LAUNCH_COUNT";
        public static final String TIME_OF_ABSOLUTE_FIRST_LAUNCH = "PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH";
        public static final String TIME_OF_LAST_PROMPT = "PREF_TIME_OF_LAST_PROMPT";
        private static final String DONT_SHOW_AGAIN = "PREF_DONT_SHOW_AGAIN";
        public static final String LAUNCHES_SINCE_LAST_PROMPT = "PREF_LAUNCHES_SINCE_LAST_PROMPT";
    }

    /**
     * Optional hooks that run after the class has done its own handling of each choice.
     */
    public interface OnSMMUserChoiceListener {
        void handlePositive();
        void handleNeutral();
        void handleNegative();
    }

}
