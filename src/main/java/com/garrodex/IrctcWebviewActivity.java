package com.garrodex;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zalsaro.booking.IrctcDataPojo;
import com.zalsaro.booking.IrctcPassengerDataStorageManager;
import com.zalsaro.booking.IrctcWebviewFragment;
import com.zalsaro.booking.PassengerDetails;

import java.util.ArrayList;

/**
 * Opens the IRCTC website when the user chooses to go there without completing the express
 * booking form. It is started with no extras and shows IrctcWebviewFragment full screen, handing
 * it the saved login so the login form is still filled in. No passengers are handed over: none
 * were chosen, and the stored ones keep gender and berth as text, not the form's index numbers.
 */
public class IrctcWebviewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On re-creation the fragment manager restores the fragment with its arguments.
		if (savedInstanceState == null) {
			// This may be null, and so may each of its values; both are checked below.
			IrctcDataPojo saved = new IrctcPassengerDataStorageManager().getData(this);

			// The web view fills in whatever it is given, so absent values go in as empty texts.
			IrctcDataPojo pojo = new IrctcDataPojo();
			pojo.setUsername(saved != null && saved.getUsername() != null ? saved.getUsername() : "");
			pojo.setPassword(saved != null && saved.getPassword() != null ? saved.getPassword() : "");
			// The list is empty rather than null, so the JSON carries an empty passenger array.
			pojo.setPassDetails(new ArrayList<PassengerDetails>());

			Bundle arguments = new Bundle();
			// The data goes in as JSON under "data". Arguments are kept when the fragment is
			// restored.
			arguments.putString("data", new Gson().toJson(pojo));
			IrctcWebviewFragment webView = new IrctcWebviewFragment();
			webView.setArguments(arguments);
			// android.R.id.content makes the fragment fill the window, so no layout is set.
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, webView).commit();
		}
	}
}
