package com.ads.exitInterstitials;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.garrodex.R;

/**
 * Started under the exit interstitial: once the ad is closed it thanks the user and closes itself,
 * which ends the app.
 */
public class ThankYouActivity extends Activity {

    /**
     * Milliseconds the thank-you note stays up.
     */
    private static final int CLOSE_DELAY_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);

        TextView tvThankYou = (TextView) findViewById(R.id.tvThankYou);
        // The app name is passed as the format argument of the thank-you message.
        tvThankYou.setText(getString(R.string.thank_you_message, getString(R.string.app_name)));

        // This is created on the main thread, so finish runs there once CLOSE_DELAY_MILLIS has
        // passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, CLOSE_DELAY_MILLIS);
    }
}
