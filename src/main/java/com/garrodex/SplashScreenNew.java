/*
 * Shows a splash layout with no title bar and the app's version name followed by " v", or empty
 * text if the lookup fails. After the delay it starts MainActivity and finishes itself, so Back
 * does not return to the splash.
 */
package com.garrodex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

public class SplashScreenNew extends Activity {
	/**
	 * Delay in milliseconds before MainActivity starts.
	 */
	private static int SPLASH_TIME_OUT = 2000;

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_splash_new);
	        
	        TextView tvVer=(TextView)findViewById(R.id.tvVersion);

	        try{
	       String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	       tvVer.setText(version+" v");
	        }catch (Exception e) {
	        	tvVer.setText("");
			}
	        // The Handler is made on the main thread, so the delayed runnable runs there.
	        new Handler().postDelayed(new Runnable() {
	 
	            @Override
	            public void run() {
	                // This method will be executed once the timer is over
	                // Start your app main activity
	                Intent i = new Intent(SplashScreenNew.this, MainActivity.class);
	                startActivity(i);
	 
	                // close this activity
	                finish();
	            }
	        }, SPLASH_TIME_OUT);
	    }
	
}
