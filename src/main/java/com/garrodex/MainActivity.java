/*
 * Runs the app's main screen. onCreate sets up the toolbar and the rate prompt, shows the share
 * prompt if it has been enabled, sends analytics, constructs UpdateChecker and GCM, starts a
 * banner ad and an interstitial ad, and places MenuFragment in llFragmentReplace. Both ads reload
 * themselves. A failed load posts a retry on that ad's own Handler after ADS_RETRY_DELAY_MILLIS,
 * and a closed interstitial is replaced by a fresh one. A back press goes to the top fragment
 * first. At the root of the back stack the activity either shows a loaded interstitial and
 * finishes, or just finishes. The lifecycle methods pause, resume and destroy both ads.
 */
package com.garrodex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.widget.LinearLayout;

import com.adclient.android.sdk.listeners.ClientAdListener;
import com.adclient.android.sdk.nativeads.view.AdSize;
import com.adclient.android.sdk.nativeads.view.SmartBannerAdView;
import com.adclient.android.sdk.type.AdType;
import com.adclient.android.sdk.type.ParamsType;
import com.adclient.android.sdk.view.AbstractAdClientView;
import com.adclient.android.sdk.view.AdClientInterstitial;
import com.ads.exitInterstitials.ThankYouActivity;
import com.epomapps.android.consent.ConsentForm;
import com.epomapps.android.consent.ConsentFormListener;
import com.epomapps.android.consent.ConsentInformationManager;
import com.epomapps.android.consent.OnConsentStatusUpdateListener;
import com.epomapps.android.consent.model.ConsentStatus;
import com.epomapps.android.consent.model.LocationStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrodex.gcm.GCM;
import com.garrodex.interfaces.OnBackPressedListener;
import com.garrodex.services.UpdateChecker;
import com.ralterix.rateme.RateMeMaybe;
import com.ralterix.shareme.widget.ShareMeMaybe;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * The banner currently inside llAdFragment. Each loadEpomBannerAd call replaces it, and
     * onDestroy destroys the last one.
     */
    private SmartBannerAdView smartBannerAdView;

    /**
     * Replaced by createInterstitialsEpom after a failed load or a close. onBackPressed shows it
     * only when isAdLoaded() reports true.
     */
    public AdClientInterstitial interstitialMain;

    /**
     * Read by onBackPressed as one of the conditions for showing the exit interstitial. The shown
     * code only ever sets it to false.
     */
    public boolean isInterstitialShownOnce = false;

    /**
     * Each ad kind has its own Handler, so onDestroy can clear both retry queues with
     * removeCallbacksAndMessages(null). Both are built with the activity, on the main thread, so
     * their retries run on the main thread too.
     */
    final Handler interstitialAdsLoaderHandler = new Handler();
    /**
     * Wait before reloading a failed banner or interstitial. A failing ad is therefore retried on
     * a fixed 3000 ms cycle and not in a tight loop.
     */
    public static final int ADS_RETRY_DELAY_MILLIS = 3000;
    final Handler bannerAdsLoaderHandler = new Handler();

    /**
     * Set only after the exit path that shows an interstitial, which is then destroyed on close.
     */
    boolean backToExitPressedOnce = false;
    /**
     * Kept in a field so the form's loaded callback can call show() on the same object that
     * build() returned.
     */
    ConsentForm consentForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RateMeMaybe rateMeMaybe = new RateMeMaybe(this);
        rateMeMaybe.setPromptMinimums(4, 0, 4, 0);
        rateMeMaybe.setDialogMessage(getString(R.string.main_activity_rate_us));
        rateMeMaybe.run();

        //Add share me
        try {
            // Does nothing until the rate prompt's positive handler has stored isEnabled. Any
            // exception from the share prompt is swallowed so it cannot stop onCreate.
            invokeShareMemayBe(this);
        } catch (Exception e) {
        }


        // The cast assumes the application object is GlobalClass and throws otherwise. A screen
        // view is sent on every onCreate, so a recreated activity, for example after rotation,
        // counts again.
        Tracker tracker = ((GlobalClass)getApplicationContext()).getTracker();
        tracker.setScreenName("Main Activity");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Set up listener
        rateMeMaybe.setAdditionalListener(new RateMeMaybe.OnRMMUserChoiceListener() {
            // A positive choice logs an analytics event and stores isEnabled=true in the private
            // shareMeEnable preferences. invokeShareMemayBe reads that flag in a later onCreate to
            // decide whether to show the share prompt.
            @Override
            public void handlePositive() {
                // Once the user chose to rate, the share prompt gets enabled
                try {
                    Tracker tracker = ((GlobalClass)getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Rate me dialog").setAction("Hit rate us button").setLabel("Rate me").setValue(1).build());
                    SharedPreferences settings = getSharedPreferences("shareMeEnable",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isEnabled",true);
                    // commit() writes synchronously, so the flag is saved before the handler
                    // returns.
                    editor.commit();
                }
                catch(Exception e){
                }
            }

            @Override
            public void handleNegative() {

            }

            @Override
            public void handleNeutral() {

            }
        });

        // Loading the banner also starts the EU consent check, because loadEpomBannerAd calls
        // checkConsentEU first.
        loadEpomBannerAd();
        // Constructed only for its side effects and not kept. Failures are ignored so the screen
        // still opens.
        try{
            new UpdateChecker(this);
        }
        catch(Exception e){
        }

        try {
            new GCM(this);
        }catch(Exception e){
            e.printStackTrace();
        }

        isInterstitialShownOnce= false;

        // Starts the first interstitial load here, so an ad can be ready by the time the user
        // backs out of the root screen.
        createInterstitialsEpom();


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transactionWorker;

        if (fm != null) {
            transactionWorker = fm.beginTransaction();
            MenuFragment fragmentWorker = new MenuFragment();
            // Passes the launch intent's extras to MenuFragment as its arguments. If the intent
            // has no extras, getExtras() returns null and the fragment gets no arguments.
            fragmentWorker.setArguments(getIntent().getExtras());
            // replace() is used without addToBackStack, so the menu sits at the root and the
            // back-stack count stays 0. onBackPressed relies on that count to decide when to exit.
            transactionWorker.replace(R.id.llFragmentReplace, fragmentWorker);
            transactionWorker.commit();

        }
    }


    /**
     * Builds, configures and loads a new interstitial, destroying any earlier instance first. It
     * is called from onCreate, from the delayed failure retry and from onClosedAd, so each failure
     * or close leads to a fresh instance with its own listener.
     */
    public void createInterstitialsEpom() {
        //Normal interstitials ads

        if (interstitialMain!=null) {
            interstitialMain.addClientAdListener(null);
            interstitialMain.destroy();
        }

        interstitialMain = new AdClientInterstitial(this);

        //configure
        HashMap config = new HashMap();
        config.put(ParamsType.AD_PLACEMENT_KEY, "YOUR_INTERSTITIAL_PLACEMENT_KEY");
        config.put(ParamsType.ADTYPE, AdType.INTERSTITIAL.toString());
        config.put(ParamsType.AD_SERVER_URL, "http://appservestar.com/");
        interstitialMain.setConfiguration(config);

        //listener
        interstitialMain.addClientAdListener(new ClientAdListener() {
            // Only logs and reports the load. The ad stays loaded until onBackPressed calls
            // show().
            @Override
            public void onReceivedAd(AbstractAdClientView view) {
                Log.d("epom","onReceivedAd");
                try {
                    Tracker tracker = ((GlobalClass)getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Interstitials Ad tracker").setAction("onReceivedAd").setLabel("Epom Interstitials ad").setValue(1).build());
                }catch(Exception e) {
                    e.printStackTrace();
                }


            }

            // Each failure queues one retry that rebuilds the whole interstitial through
            // createInterstitialsEpom. Repeated failures keep retrying every
            // ADS_RETRY_DELAY_MILLIS until a load succeeds or the activity is finishing.
            @Override
            public void onFailedToReceiveAd(AbstractAdClientView view) {
                Log.d("epom","onFailedToReceiveAd");
                try {
                    // MainActivity.this is never null here. The isFinishing check stops retries
                    // from being queued once the activity is closing, and onDestroy removes those
                    // already posted.
                    if (interstitialAdsLoaderHandler != null && MainActivity.this != null && !MainActivity.this.isFinishing()) {
                        interstitialAdsLoaderHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                createInterstitialsEpom();
                            }
                        }, ADS_RETRY_DELAY_MILLIS);
                    }
                    Tracker tracker = ((GlobalClass)getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Interstitials Ad tracker").setAction("onFailedToReceiveAd").setLabel("Epom Interstitials ad").setValue(1).build());
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClickedAd(AbstractAdClientView view) {
                try {
                    Log.d("epom","onClickedAd");
                    Tracker tracker = ((GlobalClass) getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Interstitials Ad tracker").setAction("Clicked").setLabel("Epom Interstitials ad").setValue(1).build());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingAd(AbstractAdClientView view, String message) {
                Log.d("epom","onLoadingAd");
                try {
                    Tracker tracker = ((GlobalClass)getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Interstitials Ad tracker").setAction("LoadingAd").setLabel("Epom Interstitials ad: " + message).setValue(1).build());
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }

            // The analytics action recorded here is Displayed, so the view is counted when the ad
            // closes, not when show() is called.
            @Override
            public void onClosedAd(AbstractAdClientView view) {
                try {
                    Log.d("epom","onClosedAd");
                    // The closed ad cannot be shown again, so a new instance is loaded before the
                    // event is logged. After the exit ad the activity has finished, so that ad is
                    // destroyed instead.
                    if (backToExitPressedOnce) {
                        interstitialMain.destroy();
                    } else {
                        createInterstitialsEpom();
                    }
                    Tracker tracker = ((GlobalClass) getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Interstitials Ad tracker").setAction("Displayed").setLabel("Epom Interstitials ad").setValue(1).build());
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }
        });
        //load
        interstitialMain.load();


    }

    /**
     * Creates a new banner on every call and adds it to llAdFragment. After a failure, the retry
     * removes and destroys the earlier banner first, so only the latest one is shown.
     */
    private void loadEpomBannerAd() {

        // Runs on every banner load, including each retry after onBannerFailed, so the consent
        // status is requested again on each attempt.
        checkConsentEU();

        if (smartBannerAdView != null) {
            ((LinearLayout)findViewById(R.id.llAdFragment)).removeView(smartBannerAdView);
            smartBannerAdView.destroy();
        }
        smartBannerAdView = new SmartBannerAdView(this);

        HashMap config = new HashMap();
        config.put(ParamsType.AD_PLACEMENT_KEY, "YOUR_BANNER_PLACEMENT_KEY");
        // The refresh interval is passed as the string "30". Each refresh the view performs is
        // reported through onBannerRefreshed.
        config.put(ParamsType.REFRESH_INTERVAL, "30");
        config.put(ParamsType.AD_SERVER_URL, "https://appservestar.com/");
        smartBannerAdView.setConfiguration(config);
        smartBannerAdView.setAdSize(AdSize.SMART_BANNER);

        LinearLayout llAdFragment = (LinearLayout)findViewById(R.id.llAdFragment);
        llAdFragment.addView(smartBannerAdView);

        smartBannerAdView.setListener(new SmartBannerAdView.SmartBannerAdViewListener() {

            //Called when the banner is loading on server by the ad engine
            @Override
            public void onBannerLoading(SmartBannerAdView view, boolean isLoaded, String message) {
                Log.d("bannerad","onBannerLoading==> Isloaded: "+isLoaded + " msg: "+message);
                try {
                    Tracker tracker = ((GlobalClass)getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Banner Ad tracker").setAction("onBannerLoading").setLabel("Epom Banner ad: " + message).setValue(1).build());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onBannerRefreshed(SmartBannerAdView view, String message) {
                Log.d("bannerad","onBannerRefreshed: "+message);
                try {
                    Tracker tracker = ((GlobalClass) getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Banner Ad tracker").setAction("onBannerRefreshed").setLabel("Epom Banner ad").setValue(1).build());
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onBannerImpression(SmartBannerAdView view) {
                Log.d("bannerad","onBannerImpression: ");
                try {
                    Tracker tracker = ((GlobalClass) getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Banner Ad tracker").setAction("onBannerImpression").setLabel("Epom Banner ad").setValue(1).build());
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

            // Uses the same retry pattern as the interstitial. The posted Runnable calls
            // loadEpomBannerAd, which removes and destroys this banner before adding a new one,
            // and onDestroy clears any pending retry through bannerAdsLoaderHandler.
            @Override
            public void onBannerFailed(SmartBannerAdView view, String message) {
                Log.d("bannerad","onBannerFailed: "+message);
                try {
                    if (bannerAdsLoaderHandler != null && MainActivity.this != null && !MainActivity.this.isFinishing()) {
                        bannerAdsLoaderHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadEpomBannerAd();
                            }
                        }, ADS_RETRY_DELAY_MILLIS);
                    }
                    Tracker tracker = ((GlobalClass) getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Banner Ad tracker").setAction("onBannerFailed").setLabel("Epom Banner ad").setValue(1).build());
                } catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onBannerClicked(SmartBannerAdView view) {
                Log.d("bannerad","onBannerClicked");
                try {
                    Tracker tracker = ((GlobalClass)getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Epom Banner Ad tracker").setAction("Clicked").setLabel("Epom Banner ad").setValue(1).build());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        smartBannerAdView.load();



    }

    public void requestNewInterstitialEpom() {



    }

    /**
     * Shows the share prompt only when the rate prompt's positive handler has stored
     * isEnabled=true in the shareMeEnable preferences. With no value stored, getBoolean returns
     * the default false and the method returns at once.
     */
    private void invokeShareMemayBe(MainActivity mainActivity) {

        SharedPreferences settings = mainActivity.getSharedPreferences("shareMeEnable",Context.MODE_PRIVATE);
        boolean isShareEnabled = settings.getBoolean("isEnabled",false);
        if(!isShareEnabled)
            return;

        ShareMeMaybe shareMeMaybe = new ShareMeMaybe(mainActivity);
        shareMeMaybe.setPromptMinimums(5, 0, 5, 0);
        shareMeMaybe.setDialogMessage(getString(R.string.main_activity_share_me));
        shareMeMaybe.run();

        // Set up listener
        shareMeMaybe.setAdditionalListener(new ShareMeMaybe.OnSMMUserChoiceListener() {
            @Override
            public void handlePositive() {

                try {
                    Tracker tracker = ((GlobalClass)getApplicationContext()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Share me dialog").setAction("Hit Share us button").setLabel("Share me").setValue(1).build());
                }
                catch(Exception e){
                }
            }

            @Override
            public void handleNegative() {

            }

            @Override
            public void handleNeutral() {

            }
        });


    }




    /**
     * Scans the fragment list from the end and returns the last non-null entry, which is taken as
     * the fragment on top. Returns null when the list is null, empty or holds only nulls. Example:
     * the list [MenuFragment, null] gives MenuFragment.
     */
    public Fragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null)
            return null;

        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * The top fragment is told about the press first, but it cannot consume it: the activity still
     * handles the press afterwards. If back-stack entries remain, super pops one. At the root, the
     * activity exits.
     */
    @Override
    public void onBackPressed() {


        Fragment f = getTopFragment();
        if (f != null && f instanceof OnBackPressedListener) {
            ((OnBackPressedListener)f).onBackPressed();
        }
        if (getSupportFragmentManager().getBackStackEntryCount() ==0) {
            // At the root, the exit ad needs three things: the flag must be false, an instance
            // must exist and isAdLoaded() must be true. When all hold, ThankYouActivity is
            // started, the ad is shown and the activity finishes. Otherwise the activity finishes
            // without an ad.
            getSupportActionBar().setTitle(R.string.app_name);
            //Show interstitials or exit back press

            boolean isExited = false;

            //exit fade show call
            if (!isInterstitialShownOnce && interstitialMain!=null && interstitialMain.isAdLoaded()){
                Intent i = new Intent(this, ThankYouActivity.class);
                startActivity(i);
                interstitialMain.show();
                // finish() runs right after show(). onDestroy therefore leaves interstitialMain to
                // be destroyed when the ad is closed.
                finish();
                isExited = true;

            }

            if (isExited){
                // This flag makes onDestroy skip destroying interstitialMain, and makes onClosedAd
                // destroy the ad instead of loading a new one.
                backToExitPressedOnce= true;
            }
            else {
                finish();
            }

        } else {

            // With entries on the fragment back stack, the default handling pops the top one and
            // the activity stays open.
            super.onBackPressed();
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        if (smartBannerAdView!=null)
            smartBannerAdView.resume();
        if (interstitialMain!=null)
            interstitialMain.resume();
    }

    @Override
    protected void onPause() {
        if (smartBannerAdView!=null)
            smartBannerAdView.pause();
        if (interstitialMain!=null)
            interstitialMain.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending retries are cleared first, so none can build a new ad after the activity is
        // destroyed.
        interstitialAdsLoaderHandler.removeCallbacksAndMessages(null);
        bannerAdsLoaderHandler.removeCallbacksAndMessages(null);
        if (smartBannerAdView!=null)
            smartBannerAdView.destroy();
        if (interstitialMain!=null && !backToExitPressedOnce)
            interstitialMain.destroy();
        super.onDestroy();
    }

    /**
     * Requests an updated consent status. Only when the status is UNKNOWN, the manager reports the
     * device as IN_EEA and consent is required does it build a consent form, load it, show it once
     * loaded and save the chosen status when it closes. Update failures and form errors are
     * ignored, so ads keep loading either way.
     */
    private void checkConsentEU(){

        final ConsentInformationManager consentInformationManager = ConsentInformationManager.getInstance(this);



        consentInformationManager.requestConsentStatusUpdate(new OnConsentStatusUpdateListener() {


            @Override
            public void onConsentStateUpdated(ConsentStatus consentStatus, LocationStatus locationStatus) {


                if (consentStatus == ConsentStatus.UNKNOWN &&
                        consentInformationManager.getLocationStatus() == LocationStatus.IN_EEA &&
                        consentInformationManager.isConsentRequired() ) {

                    consentForm = ConsentForm.createBuilder(MainActivity.this)
                            .withListener(new ConsentFormListener() {
                                @Override
                                public void onConsentFormLoaded() {
                                    consentForm.show();
                                }

                                @Override
                                public void onConsentFormOpened() {

                                }

                                @Override
                                public void onConsentFormError(String errorDescription) {

                                }

                                @Override
                                public void onConsentFormClosed(
                                        ConsentStatus status, Boolean isRewardable) {
                                     consentInformationManager.setConsentStatus(status);
                                }

                            }).build();
                    consentForm.load();
                }
            }

            @Override
            public void onFailed(String errorDescription) {

            }


        });
    }
}
