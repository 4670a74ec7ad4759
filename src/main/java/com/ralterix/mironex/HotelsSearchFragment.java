/*
 * Lets the user pick a hotel destination and a check-in/check-out range, then opens the hotel list
 * for that choice. When the view is created, a background task reads a gzip-compressed JSON list
 * of destinations from the app's assets, fills the shared name-to-ID map and attaches it as the
 * autocomplete dropdown, with a blocking spinner shown while it runs. Picking a dropdown entry
 * sets the destination ID, and the date row opens a calendar activity whose result sets both
 * dates. The search button checks that the ID, name and dates agree, then swaps in
 * MiroNexDestinationHotelsFragment on the back stack with those four values as arguments.
 */
package com.ralterix.mironex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.network.utils.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HotelsSearchFragment extends Fragment {

	View view;
	AutoCompleteTextView autocompleteEditText;
	/**
	 * Maps destination name to ID, filled by the loading tasks and read by the dropdown click and
	 * the search check. Insertion order is kept, so the dropdown lists names in the order of the
	 * loaded data. If two entries share a name, the later ID overwrites the earlier one while the
	 * name keeps its first position, so each name maps to a single ID.
	 */
	LinkedHashMap<String, String> results = new LinkedHashMap<String, String>();

	private Button btnStartSearch;
	private RelativeLayout rlDates;
	private TextView tvCheckin, tvCheckout, tvInfo;
	/**
	 * Both stay empty until the calendar returns, which is what the search check tests. Once set
	 * they live on the fragment, not the view, so they survive the view being rebuilt.
	 */
	private String checkin = "", checkout = "";

	/**
	 * Set only when a dropdown entry is clicked. Typing a name by hand leaves the previous ID in
	 * place, or an empty one, which the search then refuses as not the name's.
	 */
	protected String destID = "";

	/**
	 * Shared by both loading tasks: shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.holiday_iq_hotel_search_fragment,
				container, false);
		autocompleteEditText = (AutoCompleteTextView) view
				.findViewById(R.id.etCityName);
		autocompleteEditText
				.setHint(Html
						.fromHtml("<medium><medium><medium> Type your destination</medium></medium></medium>"));

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Hang on for a sec !");
		// Neither the back key nor a touch outside closes it, so the user waits until the load
		// finishes.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		rlDates = (RelativeLayout) view.findViewById(R.id.rl111);
		tvCheckin = (TextView) view.findViewById(R.id.textView2);
		tvCheckout = (TextView) view.findViewById(R.id.TextView02);

		// Rebuilding the view, for instance when coming back from the hotel list through the back
		// stack, refills the date labels from the kept fields. Checking checkin alone is enough
		// because onActivityResult sets both together.
		if (checkin != null && checkin.length() > 0) {
			tvCheckin.setText(checkin);
			tvCheckout.setText(checkout);
		}

		btnStartSearch = (Button) view.findViewById(R.id.btnStartSearch);
		btnStartSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The ID must be the one of the name in the field, and the dates and name
				// non-empty; otherwise a toast is shown and nothing is opened.
				if (destID.equals(results.get(autocompleteEditText.getText().toString())) && !checkin.isEmpty()
						&& !checkout.isEmpty()
						&& !autocompleteEditText.getText().toString().isEmpty()) {

					// This is null when the fragment is not attached; the click then does nothing
					// and shows no toast.
					FragmentManager fragmentManager = getFragmentManager();
					if (fragmentManager != null) {
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();
						Bundle args = new Bundle();

						// Set before replace so the animations apply to this transaction.
						fragmentTransaction.setCustomAnimations(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);

						MiroNexDestinationHotelsFragment fragment = new MiroNexDestinationHotelsFragment();

						// These keys are what the next fragment gets in its arguments: destID,
						// name, cin and cout, the last two in dd MMM yyyy form.
						args.putString("destID", destID);
						args.putString("name", autocompleteEditText.getText()
								.toString());
						args.putString("cin", checkin);
						args.putString("cout", checkout);

						fragment.setArguments(args);

						fragmentTransaction.replace(R.id.llFragmentReplace,
								fragment);
						// Pushing on the back stack lets Back return to this screen with its
						// fields kept.
						fragmentTransaction.addToBackStack("xyz");
						fragmentTransaction.commit();

					}
				} else {
					// The try keeps a toast failure, such as having no attached activity, from
					// crashing the click.
					try {
						Toast.makeText(getActivity(), "Check the values",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
			}
		});

		rlDates.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(getActivity(),
						CalendarDateChooserActivityMiroNex.class);
				// Started from the fragment so the result comes back to this fragment's
				// onActivityResult, which matches the same request code 1122.
				startActivityForResult(i, 1122);
			}
		});

		autocompleteEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's items are the map's keys, so this lookup finds the ID for the
				// chosen name.
				String item = (String) parent.getItemAtPosition(position);
				destID = results.get(item);
				closeKeyboard();
			}
		});

		// The cast needs the application object to be GlobalClass.
		Tracker tracker = ((GlobalClass) getActivity().getApplicationContext())
				.getTracker();
		tracker.setScreenName("MiroNex Hotels Main Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		((MainActivity) getActivity()).getSupportActionBar().setTitle("Hotels");

		// Runs on every view creation; entries with a name already in the kept map overwrite it
		// instead of adding copies.
		new FetchDestinationsMappingsNew().execute("");

		return view;
	}

	/**
	 * Takes the destinations JSON for the fixed URL from CacheManager and parses it with Gson. A
	 * response shorter than 65 characters gives null, and so does any exception, including one
	 * from a null response, so callers must treat null as failure. FetchDestinationsMappings calls
	 * it from doInBackground.
	 */
	MiroNexDestinationsFragment.DestinationsPojo[] getDestinationsData() {
		try {
			String apiCallURLDest = "http://proxy.example/proxy/default.aspx?url=http://proxy.example:8080/HIQApi/GetAllDestinationsMappings";

			final BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpGet httpGet = new HttpGet(apiCallURLDest);
			String response = CacheManager.getCachedResponseString(
					apiCallURLDest, getActivity().getApplicationContext());

			Gson gson = new Gson();
			if (response.length() < 65)
				return null;
			return gson.fromJson(response, MiroNexDestinationsFragment.DestinationsPojo[].class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the calendar's request code with a success result is handled; any other result
		// leaves the previous dates in place.
		if (resultCode == Activity.RESULT_OK && requestCode == 1122) {
			if (data != null) {

				// Month abbreviations follow the device's default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

				// Both extras must hold Date objects under datestart and dateend.
				Date startDate = (Date) data.getSerializableExtra("datestart");
				Date endDate = (Date) data.getSerializableExtra("dateend");

				checkin = sdf.format(startDate);
				checkout = sdf.format(endDate);

				tvCheckin.setText(checkin);
				tvCheckout.setText(checkout);
			}
		}
	}

	private void closeKeyboard() {

		try {
			// There is nothing to hide when the fragment is detached.
			FragmentActivity activity = getActivity();
			if (activity == null)
				return;

			View view = activity.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard for the focused view's window, first with no flags and
				// then with HIDE_NOT_ALWAYS; any exception is printed, not thrown.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the dropdown from getDestinationsData, using DestinationName as the key and
	 * DestinationID as the value; its failure handling matches FetchDestinationsMappingsNew.
	 */
	private class FetchDestinationsMappings extends
			AsyncTask<String, Void, MiroNexDestinationsFragment.DestinationsPojo[]> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected MiroNexDestinationsFragment.DestinationsPojo[] doInBackground(String... args) {
			return getDestinationsData();
		}

		@Override
		protected void onPostExecute(MiroNexDestinationsFragment.DestinationsPojo[] data) {
			// Detached (rotated or left) before the reply: there is no screen to fill in.
			if (getActivity() == null) return;
			progressDialog.dismiss();

			if (data == null) {
				try {

					Toast.makeText(getActivity().getApplicationContext(),
							"Oops. Something went wrong..", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
				}

				// On failure the screen is left by popping the top back-stack entry, when there is
				// one.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStackImmediate();
				}
				return;
			}

			try {
				for (MiroNexDestinationsFragment.DestinationsPojo dst : data) {
					results.put(dst.getDestinationName(), dst.getDestinationID());
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_dropdown_item_1line, results
								.keySet().toArray(new String[results.size()]));
				autocompleteEditText.setAdapter(adapter);
				// With a threshold of 1, suggestions appear after the first typed character.
				autocompleteEditText.setThreshold(1);
			} catch (Exception e) {
			}
		}
	}

	// Field names are the JSON keys read by Gson
	class DestinationsNewPojo {

		private String I;
		private String N;

		public void setN(String n) {
			N = n;
		}

		public String getN() {
			return N;
		}

		public void setI(String i) {
			I = i;
		}

		public String getI() {
			return I;
		}

	}

	/**
	 * This is the task onCreateView starts. It loads the destinations from the bundled asset on a
	 * background thread, then fills results and the dropdown on the main thread.
	 */
	private class FetchDestinationsMappingsNew extends
			AsyncTask<String, Void, DestinationsNewPojo[]> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected DestinationsNewPojo[] doInBackground(String... args) {
			return readFromLocalZippedFile();
		}

		private DestinationsNewPojo[] readFromLocalZippedFile() {

			try {
				// getActivity() is null if the fragment has been detached; the resulting exception
				// ends up as a null result.
				AssetManager am = getActivity().getAssets();
				InputStream is = am.open("destinations_mappings");
				// Reads the gzip-compressed JSON asset in 32-byte chunks, kept as bytes and decoded
				// once at the end, so a multi-byte character split across chunks stays whole.
				GZIPInputStream gZIPInputStream = new GZIPInputStream(is, 32);
				ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[32];
				int length = 0;
				while ((length = gZIPInputStream.read(buffer)) != -1) {
					jsonBytes.write(buffer, 0, length);
				}
				gZIPInputStream.close();
				is.close();

				Gson gson = new Gson();
				return gson.fromJson(jsonBytes.toString("UTF-8"), DestinationsNewPojo[].class);
			} catch (Exception e) {
				// Any failure, from a missing asset or bad gzip data to malformed JSON, returns
				// null, which onPostExecute turns into the error toast and a back-stack pop.
				return null;
			}
		}

		@Override
		protected void onPostExecute(DestinationsNewPojo[] data) {
			// Detached (rotated or left) before the reply: there is no screen to fill in.
			if (getActivity() == null) return;
			progressDialog.dismiss();

			if (data == null) {
				try {

					Toast.makeText(getActivity().getApplicationContext(),
							"Oops. Something went wrong..", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
				}

				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStackImmediate();
				}
				return;
			}

			try {
				for (DestinationsNewPojo dst : data) {
					results.put(dst.getN(), dst.getI());
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_dropdown_item_1line, results
								.keySet().toArray(new String[results.size()]));
				// The adapter is built from an array of the keys taken at this moment, so later
				// changes to results do not reach the dropdown until a new adapter is set.
				autocompleteEditText.setAdapter(adapter);
				autocompleteEditText.setThreshold(1);
			} catch (Exception e) {
			}
		}
	}
}
