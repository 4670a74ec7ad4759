/*
 * Lets the user pick source and destination stations, a travel date, a class, a tatkal toggle and
 * a train code, then fetches a fare on a background task and shows it as key/value rows. Station
 * and train-code pickers return through onActivityResult under request codes 101, 102 and 103.
 * Choosing a destination also starts a second task that looks up nearby destinations; when it
 * finds any, it keeps them as JSON and turns on the options menu, whose item opens
 * NearbyDestinationsFragment with that JSON. The tatkal image's tag, the day and month fields,
 * isTatkal and progressDialog are shared between the click handlers, the tasks and the share text.
 */
package com.garrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.mironex.NearbyDestinationsFragment;
import com.ralterix.pojo.Detail;
import com.ralterix.pojo.FareInfoResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FareEnquiryFragment extends Fragment implements View.OnClickListener {
	/**
	 * The device's time zone, the one DateFormat shows dates in, so the date shown is the date sent.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * Calendar months are 0-based (March is 2); the 1 is added only when the request is sent.
	 */
	int month = cal.get(Calendar.MONTH);
	int day = cal.get(Calendar.DATE);
	View view;
	TextView tvSource, tvDestination, tvFareData, tvTravelDate, tvTrainClass,
			tvTotalFare;
	/**
	 * The class text last picked in showSwitchClassDialog.
	 */
	protected CharSequence selectedClass;
	/**
	 * Held as a field so the list's item listener can dismiss the dialog that contains it.
	 */
	protected Dialog alert;
	EditText etTrainCode;
	DatePickerDialog dpd;
	Button btnGetFare, btnToggleTatkal;
	RelativeLayout btnGetTrainCode;
	private LayoutInflater inflater;
	private ImageView imageViewShare;
	LinearLayout tableResult;
	RelativeLayout rlResultArea, rlTatkal;
	ImageView ivTatkal;
	private ProgressDialog progressDialog;
	/**
	 * Set to "true" or "false" by getData from the toggle's tag and read later by the share text;
	 * null until the first fetch.
	 */
	private String isTatkal;
	/**
	 * Nearby destinations as a JSON array string, written by GetDestinations and passed on through
	 * a Bundle by the menu item.
	 */
	private String nearbyDestinationJson;
	private Tracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fare_query_fragment_nui, container,
				false);
		imageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);
		tvSource = (TextView) view.findViewById(R.id.tvSource);
		tvDestination = (TextView) view.findViewById(R.id.tvDestination);
		tvTravelDate = (TextView) view.findViewById(R.id.tvTravelDate);
		tvTrainClass = (TextView) view.findViewById(R.id.tvTrainClass);
		tvFareData = (TextView) view.findViewById(R.id.tvFareData);
		tvTrainClass.setOnClickListener(this);
		tvSource.setOnClickListener(this);
		tvDestination.setOnClickListener(this);
		tvTravelDate.setOnClickListener(this);
		tvTotalFare = (TextView) view.findViewById(R.id.tvTotalFare);
		// Starts as today, which matches the day and month fields set at construction.
		tvTravelDate.setText(DateFormat.format("dd/MM/yyyy",
				cal.getTimeInMillis()));
		// Created once with today's date; later picks reach the fields only through
		// dateSetListener.
		dpd = new DatePickerDialog(getActivity(), dateSetListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		etTrainCode = (EditText) view.findViewById(R.id.etTrainCode);
		btnGetFare = (Button) view.findViewById(R.id.btnGetFare);
		btnGetFare.setOnClickListener(this);
		btnToggleTatkal = (Button) view.findViewById(R.id.buttontatkal);
		btnGetTrainCode = (RelativeLayout) view.findViewById(R.id.rlbtnWhat);
		btnGetTrainCode.setOnClickListener(this);
		tableResult = (LinearLayout) view.findViewById(R.id.llResult);
		rlResultArea = (RelativeLayout) view.findViewById(R.id.rlResultArea);
		rlResultArea.setVisibility(View.GONE);
		ivTatkal = (ImageView) view.findViewById(R.id.ivTatkal);
		rlTatkal = (RelativeLayout) view.findViewById(R.id.rlTatkal);
		// The tag, not the image, holds the tatkal state: "off" at start, flipped by the toggle,
		// and read as "on" in getData.
		ivTatkal.setImageResource((R.drawable.tatkal_off_nui));
		ivTatkal.setTag("off");
		btnToggleTatkal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ivTatkal.getTag().toString().equals("off")) {
					ivTatkal.setImageResource(R.drawable.tatkal_on_nui);
					ivTatkal.setTag("on");
				} else {
					ivTatkal.setImageResource(R.drawable.tatkal_off_nui);
					ivTatkal.setTag("off");
				}
			}
		});
		// Casts assume the application is GlobalClass and the host activity is MainActivity.
		tracker = ((GlobalClass) getActivity().getApplicationContext())
				.getTracker();
		tracker.setScreenName("Search Trains Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		((MainActivity) getActivity()).getSupportActionBar()
				.setTitle(R.string.farew_enquiry_screen_title);
		// The nearby-destinations menu stays hidden until GetDestinations finds at least one
		// result.
		setHasOptionsMenu(false);
		return view;
	}

	@SuppressLint("NewApi")
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSource:
			Intent i = new Intent(getActivity(), SearchStationsActivity.class);
			// Request codes 101 (source), 102 (destination) and 103 (train) pick the branch in
			// onActivityResult.
			startActivityForResult(i, 101);
			break;
		case R.id.tvDestination:
			Intent j = new Intent(getActivity(), SearchStationsActivity.class);
			startActivityForResult(j, 102);
			break;
		case R.id.tvTravelDate:
			dpd.show();
			break;
		case R.id.tvTrainClass:
			showSwitchClassDialog(tvTrainClass);
			break;
		case R.id.rlbtnWhat:
			startActivityForResult(new Intent(getActivity(),
					SearchTrainsActivity.class), 103);
			break;
		case R.id.btnGetFare:
			closeKeyboard();
			String trainCode = etTrainCode.getText().toString();
			String source = tvSource.getText().toString();
			String destination = tvDestination.getText().toString();
			String trainClass = tvTrainClass.getText().toString();
			// A new dialog is built on each press; Hide only dismisses it, so the task keeps
			// running and onPostExecute still dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.progress_dialog_hide_button_label),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The class text must be exactly two characters: for example "AB" passes, while an
			// empty or three-letter value shows the toast and sends nothing.
			if (trainCode.trim().length() == 0 || trainClass.length() != 2
					|| source.length() == 0 || destination.length() == 0) {
				Toast.makeText(getActivity(),
						R.string.fare_enquiry_screen_check_inputs_toast,
						Toast.LENGTH_SHORT).show();
			} else {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Fare Check").setAction("Hit Get Fare")
						.setLabel("Fare Enquiry Fragment").setValue(1).build());
				GetDataWorker worker = new GetDataWorker(getActivity());
				// On API 13 and up the thread pool executor is named so this task does not wait
				// behind GetDestinations on the default serial executor. The argument order
				// matches getData: for 5 March, day is "5" and month is "3".
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
					worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							trainCode, source, destination, day + "",
							(month + 1) + "", trainClass);
				else
					worker.execute(trainCode, source, destination, day + "",
							(month + 1) + "", trainClass);
			}
			break;
		}
	}

	@SuppressLint("NewApi")
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave every field as it was.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case 101:
				tvSource.setText(data.getStringExtra("stationname"));
				break;
			case 102:
				tvDestination.setText(data.getStringExtra("stationname"));
				// Station text is expected as "Name - CODE"; index 1 of the split gives "CODE",
				// for example "Central - ABC" gives "ABC".
				String stationCode = tvDestination.getText().toString()
						.split("- ")[1];
				String sourceStnCode = "";
				// The source may not be picked yet, so a missing code leaves "" and the lookup
				// still runs.
				try {
					sourceStnCode = tvSource.getText().toString()
							.split("- ")[1];
				} catch (Exception ignored) {
				}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
					new GetDestinations(stationCode, sourceStnCode)
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, "");
				else
					new GetDestinations(stationCode, sourceStnCode).execute("");
				break;
			case 103:
				// Keeps the text before the first space, so "12345 Express" becomes "12345".
				etTrainCode.setText(data.getStringExtra("traincode").split(" ")[0]);
				break;
			}
	}

	/**
	 * Runs getData off the UI thread and builds the result rows on the UI thread, using the
	 * fragment's progressDialog, inflater and views.
	 */
	private class GetDataWorker extends AsyncTask<String, Void, FareInfoResult> {
		Context context;

		GetDataWorker(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so the old result is hidden while the new
			// one loads.
			progressDialog.show();
			rlResultArea.setVisibility(View.GONE);
			tvFareData.setText("");
		}

		@Override
		protected FareInfoResult doInBackground(String... params) {
			return getData(params[0], params[1], params[2], params[3],
					params[4], params[5]);
		}

		@Override
		protected void onPostExecute(FareInfoResult result) {
			try {
				// Cleared first on both paths, so a failure never leaves rows from an earlier
				// result.
				tableResult.removeAllViews();
				// getData returns null on any exception or on a short response.
				if (result == null) {
					tvFareData.setText(R.string.fare_enquiry_screen_result_error);
					progressDialog.dismiss();
					return;
				}
				rlResultArea.setVisibility(View.VISIBLE);
				// Holds one "Key: value" line per row and is captured by the share listener below.
				final ArrayList<String> fareDataToShare = new ArrayList<>();

				View row = inflater.inflate(
						R.layout.fare_enquiry_result_item_nui, null, false);
				TextView tvKey = (TextView) row.findViewById(R.id.tvKey);
				TextView tvValue = (TextView) row.findViewById(R.id.tvValue);
				tvKey.setText("Train Name");
				tvValue.setText(result.train_Name);
				tableResult.addView(row);
				fareDataToShare.add("Train Name: " + result.train_Name);

				row = inflater.inflate(R.layout.fare_enquiry_result_item_nui,
						null, false);
				tvKey = (TextView) row.findViewById(R.id.tvKey);
				tvValue = (TextView) row.findViewById(R.id.tvValue);
				tvKey.setText("Train Type");
				tvValue.setText(result.train_Type);
				tableResult.addView(row);
				fareDataToShare.add("Train Type: " + result.train_Type);

				row = inflater.inflate(R.layout.fare_enquiry_result_item_nui,
						null, false);
				tvKey = (TextView) row.findViewById(R.id.tvKey);
				tvValue = (TextView) row.findViewById(R.id.tvValue);
				tvKey.setText("Total Distance");
				tvValue.setText(result.distance);
				tableResult.addView(row);
				fareDataToShare.add("Total Distance: " + result.distance);

				// One row per fare detail, in list order, after the three fixed rows.
				for (int i = 0; i < result.fare_details.getFareDetailsList()
						.size(); i++) {
					row = inflater.inflate(
							R.layout.fare_enquiry_result_item_nui, null, false);
					tvKey = (TextView) row.findViewById(R.id.tvKey);
					tvValue = (TextView) row.findViewById(R.id.tvValue);
					Detail d = result.fare_details.getFareDetailsList().get(i);
					String key = d.getKey();
					// Appending "" turns the value into text even when it is null or not a String.
					String value = d.getValue() + "";
					tvKey.setText(key);
					tvValue.setText(value.trim());
					tableResult.addView(row);
					fareDataToShare.add(tvKey.getText() + " : "
							+ tvValue.getText());
				}

				row = inflater.inflate(R.layout.fare_enquiry_result_item_nui,
						null, false);
				tvKey = (TextView) row.findViewById(R.id.tvKey);
				tvValue = (TextView) row.findViewById(R.id.tvValue);
				tvKey.setText("Total Fare");
				tvValue.setText(result.fare_details.getTotal_Amount() + "");
				tableResult.addView(row);
				fareDataToShare.add(tvKey.getText() + " : " + tvValue.getText());

				tvTotalFare
						.setText(getString(R.string.fare_enquiry_screen_result_fare_label)
								+ result.fare_details.getTotal_Amount());
				progressDialog.dismiss();
				// Set again after each successful fetch, so sharing uses the latest rows; failures
				// leave the previous listener in place.
				imageViewShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							shareFareResults(fareDataToShare);
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("Share results")
									.setAction("Hit share icon")
									.setLabel("Trains fare").setValue(1).build());
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception ignored) {
				System.out.println("Saved the App from Crashing!");
			}
		}
	}

	/**
	 * Runs on the worker thread. Both station texts must hold "- CODE", and any exception during
	 * the call or parsing gives null.
	 */
	FareInfoResult getData(String trainCode, String source, String destination,
						   String day, String month, String travelClass) {
		Gson gson = null;
		String stnCodeSrc = source.split("- ")[1];
		String stnCodeDest = destination.split("- ")[1];
		// The tatkal flag is read from the image tag at request time, not when the button is
		// pressed.
		if (ivTatkal.getTag().toString().equals("on"))
			isTatkal = "true";
		else
			isTatkal = "false";
		try {
			RailwayApiClient apiClient = new RailwayApiClient();
			String json = apiClient.getFareEnquiry(trainCode, day, month,
					travelClass, stnCodeSrc, stnCodeDest, isTatkal);
			gson = new Gson();
			// A body under 40 characters is treated as a failure: a 39-character reply returns
			// null without parsing.
			if (json.length() < 40) return null;
			return gson.fromJson(json, FareInfoResult.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The list always opens with item 0 marked, whatever the TextView shows; tapping an item
	 * writes it to tv and closes the dialog.
	 */
	private void showSwitchClassDialog(final TextView tv) {
		final CharSequence[] items = getResources().getTextArray(
				R.array.tktclass);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.fare_enquiry_screen_class_dialog_title);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						selectedClass = items[i];
						tv.setText(selectedClass);
						alert.dismiss();
					}
				});
		alert = builder.create();
		alert.show();
	}

	/**
	 * The picker's month is 0-based like Calendar's, so storing it unchanged keeps the +1 in
	 * onClick correct.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
                              int day) {
			Time time = new Time();
			time.set(day, month, year);
			tvTravelDate.setText(DateFormat.format("dd/MM/yyyy",
					time.toMillis(false)));
			// cal is updated as well, so the dialog's initial date source follows the pick.
			cal.setTimeInMillis(time.toMillis(true));
			FareEnquiryFragment.this.month = month;
			FareEnquiryFragment.this.day = day;
		}
	};

	/**
	 * Decodes a gzip body as UTF-8 and adds "\n" after each line; any error gives "", which Gson
	 * parses to null.
	 */
	private String readGzipData(InputStream is) {
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(is), "UTF-8"));
			while ((line = in.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			return "";
		}
		return sb.toString();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only called once setHasOptionsMenu(true) has been run by GetDestinations.
		inflater.inflate(R.menu.hiq_destination_icon, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.places: {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Hiq Destinations")
					.setAction("Hit get nearby places").setLabel("HIQ")
					.setValue(1).build());
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager != null) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
				Bundle bundle = new Bundle();
				// Sends the stored JSON and the full "Name - CODE" destination text.
				bundle.putString("dataJson", getNearbyDestinationJson());
				bundle.putString("code", tvDestination.getText().toString());
				Fragment newFragment = new NearbyDestinationsFragment();
				newFragment.setArguments(bundle);
				transaction.replace(R.id.llFragmentReplace, newFragment);
				// Back returns to this screen with its fields intact.
				transaction.addToBackStack(null);
				transaction.commit();
			}
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Looks up destinations near the chosen destination station, with the source code included,
	 * and turns on the menu when any are found.
	 */
	private class GetDestinations extends
            AsyncTask<String, Void, ArrayList<NearbyDestination>> {

		String sourceStnCode;
		String stationCode;

		GetDestinations(String stnCode, String sourceStnCode) {
			this.stationCode = stnCode;
			this.sourceStnCode = sourceStnCode;
		}

		private ArrayList<NearbyDestination> getDestinations(String code,
                                                             String sourceStnCode) {
			HttpGet httpGet;
			// The query is URL-encoded and sent as the url parameter of a proxy request.
			String url = "http://apps.example:8080/HIQApi/GetMappingByCode?code="
					+ code + "&s=fare&src=" + sourceStnCode;
			String encodedURL = RailwayApiClient.encodeUrl(url);
			encodedURL = "http://apps.example/proxy/default.aspx?url="
					+ encodedURL;
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				// 15 seconds to connect and 20 seconds between reads; a timeout lands in the catch
				// and gives null.
				HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
				HttpConnectionParams.setSoTimeout(httpParams, 20000);
				HttpClient client = new DefaultHttpClient(httpParams);
				httpGet = new HttpGet(encodedURL);
				HttpResponse httpResponse = client.execute(httpGet);
				// The response body is assumed to be gzip-compressed.
				String json = readGzipData(httpResponse.getEntity().getContent());
				NearbyDestination[] result = new Gson().fromJson(json,
						NearbyDestination[].class);
				if (result == null) return null;
				return new ArrayList<>(
						Arrays.asList(result));
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected ArrayList<NearbyDestination> doInBackground(String... params) {
			return getDestinations(stationCode, sourceStnCode);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(ArrayList<NearbyDestination> result) {
			// An empty or failed lookup keeps the menu and any earlier JSON as they were.
			if (result == null || result.size() == 0) return;
			// The list is turned back into JSON so it fits in a Bundle string.
			setNearbyDestinationJson(new Gson().toJson(result));
			setHasOptionsMenu(true);
		}
	}

	/**
	 * Gson fills these fields by name from the lookup's JSON array and writes them back out for
	 * the Bundle.
	 */
	public class NearbyDestination {
		@Expose
		private String dsID;
		@Expose
		private String dsName;
		@Expose
		private String dsTyp;

		public String getDsID() {
			return dsID;
		}

		public void setDsID(String dsID) {
			this.dsID = dsID;
		}

		public String getDsName() {
			return dsName;
		}

		public void setDsName(String dsName) {
			this.dsName = dsName;
		}

		public String getDsTyp() {
			return dsTyp;
		}

		public void setDsTyp(String dsTyp) {
			this.dsTyp = dsTyp;
		}
	}

	public String getNearbyDestinationJson() {
		return nearbyDestinationJson;
	}

	public void setNearbyDestinationJson(String nearbyDestinationJson) {
		this.nearbyDestinationJson = nearbyDestinationJson;
	}

	/**
	 * Hides the soft keyboard for whichever view has focus; a missing activity or focused view
	 * makes it a no-op, and exceptions are only printed.
	 */
	private void closeKeyboard() {
		try {
			FragmentActivity activity = getActivity();
			if (activity == null) return;
			View v = activity.getCurrentFocus();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Query details are read from the views when share is tapped, so edits made after the fetch
	 * appear in the shared text.
	 */
	private void shareFareResults(ArrayList<String> fareData) {
		if (fareData == null || fareData.size() == 0) return;
		StringBuilder result = new StringBuilder();
		result.append("Shared via Indian Railways App. Download from https://download.example/app");
		result.append("\n");
		result.append("\n");
		result.append("Fare enquiry result for :-");
		result.append("\n\n");
		result.append("Train : " + etTrainCode.getText() + "\n");
		result.append("Source : " + tvSource.getText() + "\n");
		result.append("Destination : " + tvDestination.getText() + "\n");
		result.append("Date : " + tvTravelDate.getText() + "\n");
		result.append("Class : " + tvTrainClass.getText() + "\n");
		result.append("Tatkal : " + isTatkal + "\n");
		result.append("\nFare details:-\n");
		for (String fareInfo : fareData)
			result.append(fareInfo + "\n");
		shareResultsMessage(result.toString(), "");
	}

	/**
	 * subject is not used.
	 */
	private void shareResultsMessage(String resultData, String subject) {
		// Sends plain text through the system chooser.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, resultData);
		startActivity(Intent.createChooser(share, "Share using"));
	}
}
