/*
 * Lets the user pick a source, destination, travel date and class, then lists trains between the
 * stations with seat availability, adding rows as each answer arrives. A search click runs
 * GetDataWorker, which fetches the train list through RailwayApiClient, records each train's
 * timings and deals the train codes into four queues. Four GetSeatAvailabilityWorker tasks then
 * call getSeatAvailabilityData per code and publish "code#seats@extra" strings, which
 * onProgressUpdate parses into rows of allTrainsResults. The shared fields day, month,
 * selectedClass, timings and count tie these steps together. Choosing a destination also runs
 * GetDestinations, whose non-empty result enables a menu item that opens
 * NearbyDestinationsFragment.
 */
package com.garrodex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.db.TrainsDb;
import com.ralterix.mironex.NearbyDestinationsFragment;
import com.ralterix.pojo.AllTrainsSeatAvailResults;
import com.ralterix.pojo.AvailabileTrainsResult;
import com.ralterix.pojo.SeatAvailResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SearchAllTrainsSeatAvailabityFragment_backup extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Holds the travel date and starts at the current time; month and day copy it at construction,
	 * with month zero-based as Calendar returns it, so every request sends month + 1.
	 */
	Calendar cal = Calendar.getInstance();
	int month = cal.get(Calendar.MONTH);
	int day = cal.get(Calendar.DATE);
	TextView tvSource, tvDestination, tvTravelDate;
	ToggleButton tatkalBtn;
	ImageButton btnSearchTrains;
	DatePickerDialog dpd;
	ListView lvSearchResults;
	ArrayList<AllTrainsSeatAvailResults> allTrainsResults = new ArrayList<AllTrainsSeatAvailResults>();
	SearchResultsAdapter srAdpt;
	private ProgressDialog progressDialog;
	public GetSeatAvailabilityWorker workerQue1, workerQue2, workerQue3,
			workerQue4;
	private ArrayList<String> taskQueue1, taskQueue2, taskQueue3, taskQueue4;
	private String nearbyDestinationJson;
	private Tracker tracker;
	private TextView tvTrainClass;

	/**
	 * Updates the shown date, cal, and the day and month fields that the request methods read; the
	 * year is stored only in cal and is never sent.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Time chosenDate = new Time();
			// Time.set takes the day of month, a zero-based month and the year, matching the
			// picker's arguments.
			chosenDate.set(day, month, year);
			tvTravelDate.setText(DateFormat.format("dd/MM/yyyy",
					chosenDate.toMillis(false)));
			// keep cal in sync with the chosen date
			cal.setTimeInMillis(chosenDate.toMillis(true));
			// Qualified with the outer class because the listener's parameters shadow the
			// fragment's day and month fields.
			SearchAllTrainsSeatAvailabityFragment_backup.this.day = day;
			SearchAllTrainsSeatAvailabityFragment_backup.this.month = month;
		}
	};
	/**
	 * Counts seat-availability workers that have finished; when it reaches 4 the progress dialog
	 * is closed.
	 */
	int count = 0;
	/**
	 * Maps train code to its timing line; the TreeMap keeps keys sorted, and entries from an
	 * earlier search stay until the same code overwrites them.
	 */
	Map<String, String> timings = new TreeMap<String, String>();
	View view;
	private TrainsDb db;
	protected Dialog alert;
	/**
	 * Class code sent with every request; starts as "SL" and is changed only by the class dialog.
	 */
	protected CharSequence selectedClass;
	private InterstitialAd interstitial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset on every view creation, so a class chosen earlier is lost when the view is
		// rebuilt.
		selectedClass = "SL";
		view = inflater.inflate(R.layout.all_trains_seat_availability_fragment,
				container, false);

		tvSource = (TextView) view.findViewById(R.id.tvSource);
		tvDestination = (TextView) view.findViewById(R.id.tvDestination);
		tvTravelDate = (TextView) view.findViewById(R.id.tvTravelDate);
		tatkalBtn = (ToggleButton) view.findViewById(R.id.toggleButton122);
		tvTrainClass = (TextView) view.findViewById(R.id.tvTrainClass);
		tvTrainClass.setText(selectedClass);
		tvSource.setOnClickListener(this);
		tvDestination.setOnClickListener(this);
		tvTravelDate.setOnClickListener(this);
		tvTrainClass.setOnClickListener(this);
		tvTravelDate.setText(DateFormat.format("dd/MM/yyyy",
				cal.getTimeInMillis()));
		// The picker opens on the date held in cal when the view is created.
		dpd = new DatePickerDialog(getActivity(), dateSetListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));

		btnSearchTrains = (ImageButton) view.findViewById(R.id.btnSearchTrains);
		btnSearchTrains.setOnClickListener(this);

		lvSearchResults = (ListView) view
				.findViewById(R.id.lvTrainSearchResults);
		srAdpt = new SearchResultsAdapter(getActivity(),
				R.layout.two_line_list_item_seat_avail, allTrainsResults);
		lvSearchResults.setAdapter(srAdpt);
		lvSearchResults.setOnItemClickListener(this);
		db = new TrainsDb(getActivity().getApplicationContext());

		// A failed database copy becomes an Error that ends the app; the open database is later
		// used to look up a station name for each train code.
		try {
			db.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			db.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// Create the interstitial.
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Create the ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// The interstitial is requested only on alternate screen openings, and the listener shows
		// it as soon as it has loaded.
		if (isInterstitialsAdsCanBeShown()) {

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);

			// Set the AdListener.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			});

		}

		// These casts need the application to be GlobalClass and the host to be MainActivity,
		// otherwise they throw ClassCastException.
		GlobalClass global = (GlobalClass) getActivity().getApplicationContext();
		tracker = global.getTracker();
		tracker.setScreenName("Search All trains Seat Availbility Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				"Seat Availability");
		// The options menu stays hidden until GetDestinations finds nearby destinations.
		setHasOptionsMenu(false);

		return view;
	}

	/**
	 * Reads the "inter_seat" counter (default 1), returns true only when it is even, and stores
	 * the counter plus one either way. First opening: reads 1, returns false, stores 2; second:
	 * reads 2, returns true, stores 3. commit writes synchronously.
	 */
	private boolean isInterstitialsAdsCanBeShown() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int i = prefs.getInt("inter_seat", 1);
		if(i%2==0){

		// commit for next time
		prefs.edit().putInt("inter_seat", i+1).commit();
		return true;
		}
		else{
			// commit for next time
			prefs.edit().putInt("inter_seat", i+1).commit();
			return false;	
	}		
		}

	/**
	 * Builds a dialog from the clicked row's extra data: one item per comma-separated entry, then
	 * a final "Train Route info" item that opens TrainRoutesFragment for that train.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String extraInfo = srAdpt.getItem(position).getEXTRA_DATA();
		String selectedTrainCodeAndTimings = srAdpt.getItem(position)
				.getAVAILABLE_SEATS();
		extraData = new ArrayList<String>();
		// A missing value, one of three characters or fewer, or one with no comma gives no date
		// items, so the dialog shows only the route item.
		if (extraInfo == null || extraInfo.length() <= 3 || !(extraInfo.contains(",")))
			extraData = new ArrayList<String>();
		else {
			// Spaces are removed from the whole string before splitting, so the shown values lose
			// any inner spaces.
			extraInfo = extraInfo.replace(" ", "");
			extraData = new ArrayList<String>(Arrays.asList(extraInfo.split(",")));

			// The first two '#' in each entry become class labels chosen by ticketClass. For "3A",
			// "x#y#z" becomes "Date: x\n3A: y\nSL: z". ticketClass holds the class after the SL→3A
			// and 2S→CC mapping, so SL searches use the 3A labels.
			for(int i=0; i<extraData.size();i++){

				String dataOfArray=extraData.get(i);

				if(ticketClass.equals("1A")){extraData.set(i, "Date: " + dataOfArray.replaceFirst("#", "\n1A: ").replaceFirst("#", "\n2A: "));}
				if(ticketClass.equals("2A")){extraData.set(i, "Date: " + dataOfArray.replaceFirst("#", "\n2A: ").replaceFirst("#", "\n3A: "));}
				if(ticketClass.equals("3A")){extraData.set(i, "Date: " + dataOfArray.replaceFirst("#", "\n3A: ").replaceFirst("#", "\nSL: "));}		
				if(ticketClass.equals("SL")){extraData.set(i, "Date: " + dataOfArray.replaceFirst("#", "\n3A: ").replaceFirst("#", "\nSL: "));}
				if(ticketClass.equals("CC")){extraData.set(i, "Date: " + dataOfArray.replaceFirst("#", "\nCC: ").replaceFirst("#", "\n2S: "));}
				if(ticketClass.equals("2S")){extraData.set(i, "Date: " + dataOfArray.replaceFirst("#", "\nCC: ").replaceFirst("#", "\n2S: "));}

			}

		}

		// The route item is always appended last, so index size - 1 identifies it in the click
		// listener.
		extraData.add("Train Route info");
		final String[] params = extraData.toArray(new String[extraData.size()]);

		builder.setTitle("More Info For the Selected Train");
		builder.setItems(params, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FragmentManager fm = getFragmentManager();

				// For a date item the transaction has no operation but is still added to the back
				// stack and committed.
				if (fm != null) {
					FragmentTransaction ft = fm.beginTransaction();
					// The item which has length-1 is
					// Train route info item
					if (which == extraData.size() - 1) {
						((MainActivity) getActivity())
								.getSupportActionBar().setTitle(
										"Train Route Info");
						Bundle b = new Bundle();
						// Row text is "code  stationName", so the first space-separated token is
						// the train code.
						b.putString("trainCode",
								srAdpt.getItem(position).getTRAINCODE().split(
										" ")[0]);
						TrainRoutesFragment trainRoutesFragment = new TrainRoutesFragment();
						trainRoutesFragment.setArguments(b);
						ft.replace(R.id.llFragmentReplace,
								trainRoutesFragment);
					}

					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});

		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnSearchTrains:

			// The search is ignored until both stations have been chosen and replace the "click
			// here" placeholder.
			if (tvSource.getText().toString().equalsIgnoreCase("click here")
					|| tvDestination.getText().toString()
							.equalsIgnoreCase("click here"))
				return;
			// The previous search's workers are cancelled and old results cleared before the new
			// search so rows from the two searches don't mix.
			if (workerQue1 != null) {
				// The four workers are always created together, so checking the first one is
				// enough.
				workerQue1.cancel(true);
				workerQue2.cancel(true);
				workerQue3.cancel(true);
				workerQue4.cancel(true);
			}
			allTrainsResults.clear();
			// A fresh adapter over the cleared list empties the visible rows before the new search
			// starts.
			srAdpt = new SearchResultsAdapter(getActivity(),
					R.layout.two_line_list_item_seat_avail, allTrainsResults);
			lvSearchResults.setAdapter(srAdpt);
			srAdpt.notifyDataSetChanged();

			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Search All Seat Availbility")
					.setAction("Hit Get Seats")
					.setLabel("Search All Seat Availbility Fragment")
					.setValue(1).build());

			GetDataWorker worker = new GetDataWorker(getActivity());
			// Shown in GetDataWorker.onPreExecute and closed when the train list fails or the
			// fourth seat worker finishes; "Hide" only closes the dialog and the workers keep
			// running.
			progressDialog = new ProgressDialog(getActivity());
			// Style 0 is ProgressDialog.STYLE_SPINNER.
			progressDialog.setProgressStyle(0);
			progressDialog
					.setMessage("Please Wait it may take more than 30 Seconds...");
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Hide",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// On API 12 and lower, execute already runs tasks in parallel; on later versions it
			// runs them one at a time, so the thread pool executor is used. The month is sent
			// one-based.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
				worker.execute(tvSource.getText().toString(), tvDestination
						.getText().toString(), "" + day, "" + (month + 1));
			else
				worker.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						tvSource.getText().toString(), tvDestination.getText()
								.toString(), "" + day, "" + (month + 1));
			break;

		case R.id.tvSource:

			// Request codes 101 and 102 tell onActivityResult which field the chosen station
			// fills.
			Intent i = new Intent(getActivity(),
					SearchStationsActivity.class);
			startActivityForResult(i, 101);
			break;

		case R.id.tvDestination:
			Intent a = new Intent(getActivity(),
					SearchStationsActivity.class);
			startActivityForResult(a, 102);
			break;

		case R.id.tvTravelDate:
			dpd.show();

			break;

		case R.id.tvTrainClass:
			showSwitchClassDialog(tvTrainClass);
			break;
		}
	}

	/**
	 * Fetches the list of trains for the route and date off the UI thread, then starts the four
	 * per-queue seat workers.
	 */
	private class GetDataWorker extends
			AsyncTask<String, Void, AvailabileTrainsResult.ResultData[]> {

		Context context;

		GetDataWorker(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected AvailabileTrainsResult.ResultData[] doInBackground(
				String... args) {

			String source = args[0];
			String destination = args[1];
			String day = args[2];
			String month = args[3];
			// selectedClass is read when the task runs, so a class changed after the click but
			// before this point is used.
			String tktclass = selectedClass.toString();
			 AvailabileTrainsResult.ResultData[] data = null;
			 data = getDataLocalApi(source, destination, day, month,tktclass);
			return data;
		}

		@Override
		protected void onPostExecute(AvailabileTrainsResult.ResultData[] result) {

			// A failed list only closes the dialog; no rows or message are shown.
			if (result == null) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} else {
				taskQueue1 = new ArrayList<String>();
				taskQueue2 = new ArrayList<String>();
				taskQueue3 = new ArrayList<String>();
				taskQueue4 = new ArrayList<String>();
				try {
					for (int i = 0; i < result.length; i++) {

						timings.put(result[i].getTrainCode(), "Dept. at "
								+ result[i].getTrainArrivalTime() + "   Arr. at "
								+ result[i].getTrainDeptTime());

						// Index 0 and every index with remainder 1 go to queue 1, so for 6 trains
						// the queues are {0,1,5}, {2}, {3} and {4}.
						if (i == 0)
							taskQueue1.add(result[i].getTrainCode());
						else if (i % 4 == 1)
							taskQueue1.add(result[i].getTrainCode());
						else if (i % 4 == 2)
							taskQueue2.add(result[i].getTrainCode());
						else if (i % 4 == 3)
							taskQueue3.add(result[i].getTrainCode());
						else if (i % 4 == 0)
							taskQueue4.add(result[i].getTrainCode());
					}
				} catch (Exception e) {
					// An exception here leaves the progress dialog open and starts no seat
					// workers.
					return;
				}

				// All four workers start even when a queue is empty; an empty worker finishes at
				// once, which keeps count able to reach 4.
				workerQue1 = new GetSeatAvailabilityWorker(getActivity());
				workerQue2 = new GetSeatAvailabilityWorker(getActivity());
				workerQue3 = new GetSeatAvailabilityWorker(getActivity());
				workerQue4 = new GetSeatAvailabilityWorker(getActivity());
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
					// The second argument is a one-element list holding the worker's service code,
					// "1" to "4".
					workerQue1.execute(taskQueue1, new ArrayList<String>(
							Arrays.asList("1")));
					workerQue2.execute(taskQueue2, new ArrayList<String>(
							Arrays.asList("2")));
					workerQue3.execute(taskQueue3, new ArrayList<String>(
							Arrays.asList("3")));
					workerQue4.execute(taskQueue4, new ArrayList<String>(
							Arrays.asList("4")));
				} else {

					workerQue1.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, taskQueue1,
							new ArrayList<String>(Arrays.asList("1")));

					workerQue2.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, taskQueue2,
							new ArrayList<String>(Arrays.asList("2")));
					workerQue3.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, taskQueue3,
							new ArrayList<String>(Arrays.asList("3")));
					workerQue4.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, taskQueue4,
							new ArrayList<String>(Arrays.asList("4")));
				}

			}
		}

	}
 
	/**
	 * Tries the train-list call once and, on any exception, once more. A null response, a parse
	 * failure or a null parse result throws and triggers the retry; on the retry a response under
	 * 30 characters or another failure returns null.
	 */
	private AvailabileTrainsResult.ResultData[] getDataLocalApi(String source,
			String destination, String day, String month, String tktclass) {

		AvailabileTrainsResult.ResultData[] data = null;
		try {
			RailwayApiClient api=new RailwayApiClient();
			String dataJson=api.getTrainsForDateRaw(source, destination, day, month, tktclass);
			// Throws NullPointerException on a null response, which sends control to the retry.
			dataJson.length();
			data = new Gson().fromJson(dataJson, AvailabileTrainsResult.class).data;

		} catch (Exception e) {

			try {
				RailwayApiClient api=new RailwayApiClient();
				String dataJson=api.getTrainsForDateRaw(source, destination, day, month, tktclass);
				if (dataJson.length() < 30)
					return null;
				data = new Gson().fromJson(dataJson,AvailabileTrainsResult.class).data;				
			}  
			catch (Exception exc) {
				exc.printStackTrace();
				return null;
			}
		}

		return data;
	}
	
	/**
	 * Builds the train-list query, passes it unencoded inside the proxy URL, asks for a gzip body
	 * and parses it, with the same single retry and the same 30-character cut-off as
	 * getDataLocalApi.
	 */
	private AvailabileTrainsResult.ResultData[] getData(String source,
			String destination, String day, String month, String tktclass) {

		String urlStr = "http://railapi.example:8080/RailwayUtilsPNR/RailAvailableTrainsForDate?origin="
				+ source
				+ "&&destination="
				+ destination
				+ "&&day="
				+ day
				+ "&&month=" + month + "&&tktclass=" + tktclass;

		AvailabileTrainsResult.ResultData[] data = null;
		try {
			HttpClient client = new DefaultHttpClient();
			final String proxy_url = "http://railapi.example/proxy/default.aspx?url=";
			String urlToBeProxied = urlStr;
			HttpGet request = new HttpGet(proxy_url + urlToBeProxied);
			// readGzipData returns an empty string for a body that is not gzip, which then fails
			// to parse.
			request.setHeader("Accept-Encoding", "gzip");
			HttpResponse httpResponse = client.execute(request);
			final String dataJson = readGzipData(httpResponse.getEntity()
					.getContent());
			int i = dataJson.length();
			data = new Gson().fromJson(dataJson, AvailabileTrainsResult.class).data;
		} catch (Exception e) {

			try {
				HttpClient client = new DefaultHttpClient();
				final String proxy_url = "http://railapi.example/proxy/default.aspx?url=";
				String urlToBeProxied = urlStr;
				HttpGet request = new HttpGet(proxy_url + urlToBeProxied);
				request.setHeader("Accept-Encoding", "gzip");
				HttpResponse httpResponse = client.execute(request);
				final String dataJson = readGzipData(httpResponse.getEntity()
						.getContent());
				if (dataJson.length() < 30)
					return null;
				data = new Gson().fromJson(dataJson,
						AvailabileTrainsResult.class).data;
			} catch (Exception exc) {
				exc.printStackTrace();
				return null;
			}
		}

		return data;
	}

	/**
	 * Fills the source or destination from the station picker, using the text after the first '-'
	 * of "stationname", trimmed; "Name - ABC" gives "ABC". A value with no '-' throws.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 101:
			tvSource.setText(data.getStringExtra("stationname").split("-")[1]
					.trim());
			break;
		case 102:
			tvDestination.setText(data.getStringExtra("stationname").split("-")[1]
					.trim());
			// A source still showing the placeholder is sent as an empty string.
			String src=tvSource.getText().toString();
			if(src.equalsIgnoreCase("click here"))
				src = "";
				
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
				new GetDestinations(tvDestination.getText().toString(),src).execute("");
			else
				new GetDestinations(tvDestination.getText().toString(),src)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			break;

		}
	}

	/**
	 * Dialog items for the last clicked row; the click listener reads its size when an item is
	 * chosen.
	 */
	ArrayList<String> extraData;

	/**
	 * Last mapped class written by getSeatAvailabilityData on worker threads and read by
	 * onItemClick for labels.
	 */
	private String ticketClass="";
	/**
	 * Runs on a worker thread. Fetches one train's availability for the current day, one-based
	 * month, tatkal state and mapped class, then returns "TRAINCODE#label:SL_STATUS
	 * label:AC3_STATUS@extra1,extra2". Any exception returns null, which onProgressUpdate skips.
	 */
	public String getSeatAvailabilityData(String trainCode, String serviceCode,
			String tktclass) {
		
		DefaultHttpClient client = new DefaultHttpClient();
		// Substring replacement: 2S is requested as CC and SL as 3A.
		tktclass=tktclass.replace("2S", "CC");
		tktclass=tktclass.replace("SL", "3A");
		ticketClass=tktclass;
		
		
		try {

			// The toggle is read once per train, so switching it during a search affects only the
			// trains not yet fetched.
			String isTatkal = tatkalBtn.isChecked() ? "true" : "false";
			String urlStr = "http://railapi.example/proxy/default.aspx?url=http://railapi.example:8080/RailwayUtilsPNR/RailSeatAvailabilityAdvanced"
					+ serviceCode
					+ "?traincode="
					+ URLEncoder.encode(trainCode, "UTF-8")
					+ "&month="
					+ (month + 1)
					+ "&day="
					+ day
					+ "&isTatkal="
					+ isTatkal
					+ "&&tktclass=" + tktclass;

			HttpGet request = new HttpGet(urlStr);
			request.setHeader("Accept-Encoding", "gzip,deflate,sdch");
			
			String json=" ";
			
			json = new RailwayApiClient().getSeatAvailability(trainCode, day+"", (month + 1)+"", isTatkal, tktclass, null, null, null);

			Gson g = new Gson();
			SeatAvailResults results = g.fromJson(json, SeatAvailResults.class);
			
			
			// The first matching branch wins. For "3A" with statuses a and b and extra data [x,
			// y], the result is "T#SL:a AC3:b@x,y".
			if (tktclass.contains("1A")) {
				return results.TRAINCODE + "#2A:" + results.SL_STATUS
						+ " 1A:" + results.AC3_STATUS + "@"
						+ join(results.EXTRA_DATA);
			}

			else if (tktclass.contains("2A")) {
				return results.TRAINCODE + "#AC3:" + results.SL_STATUS + " 2A:"
						+ results.AC3_STATUS + "@" + join(results.EXTRA_DATA);
			}

			else if (tktclass.contains("3A"))
				return results.TRAINCODE + "#SL:" + results.SL_STATUS + " AC3:"
						+ results.AC3_STATUS + "@" + join(results.EXTRA_DATA);

			else if (tktclass.contains("CC"))
				return results.TRAINCODE + "#2S:" + results.SL_STATUS + " CC:"
						+ results.AC3_STATUS + "@" + join(results.EXTRA_DATA);

			else if (tktclass.contains("SL"))
				return results.TRAINCODE + "#SL:" + results.SL_STATUS + " AC3:"
						+ results.AC3_STATUS + "@" + join(results.EXTRA_DATA);

			else if (tktclass.contains("2S"))
				return results.TRAINCODE + "#2S:" + results.SL_STATUS + " CC:"
						+ results.AC3_STATUS + "@" + join(results.EXTRA_DATA);

			else
				return "Error!";

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;

	}

	/**
	 * Holds the same list object as allTrainsResults, so rows added to that list appear after
	 * notifyDataSetChanged.
	 */
	class SearchResultsAdapter extends
			ArrayAdapter<AllTrainsSeatAvailResults> {

		ArrayList<AllTrainsSeatAvailResults> searchResults;

		public SearchResultsAdapter(Context context,
				int two_line_list_item_seat_avail,
				ArrayList<AllTrainsSeatAvailResults> results) {

			super(context, two_line_list_item_seat_avail, results);
			this.searchResults = results;
		}

		class ViewHolder {
			TextView tvTrainNameCode, tvAvailableSeatsDetails, tvTiming;
		}

		/**
		 * Reuses row views through a ViewHolder kept in the view tag. text1 shows the train and
		 * station, textTiming the seat text, and text2 the timings.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.two_line_list_item_seat_avail, null);
				holder.tvTrainNameCode = (TextView) convertView
						.findViewById(R.id.text1);
				holder.tvAvailableSeatsDetails = (TextView) convertView
						.findViewById(R.id.textTiming);
				holder.tvTiming = (TextView) convertView
						.findViewById(R.id.text2);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AllTrainsSeatAvailResults tempResult = this.searchResults
					.get(position);
			holder.tvTrainNameCode.setText(tempResult.getTRAINCODE());
			holder.tvAvailableSeatsDetails.setText(tempResult
					.getAVAILABLE_SEATS());

			holder.tvTiming.setText(tempResult.getTimings());

			return convertView;
		}

	}

	/**
	 * One worker per queue; it fetches its trains one after another and publishes each result so
	 * rows appear as they arrive.
	 */
	private class GetSeatAvailabilityWorker extends
			AsyncTask<ArrayList<String>, String, ArrayList<AllTrainsSeatAvailResults>> {

		Context context;
		String serviceCode = "";

		GetSeatAvailabilityWorker(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// All four workers are started back to back on the UI thread, so each reset happens
			// before any of them can finish.
			count = 0;
		}

		@Override
		protected ArrayList<AllTrainsSeatAvailResults> doInBackground(
				ArrayList<String>... params) {

			ArrayList<String> taskQueue = params[0];
			serviceCode = params[1].get(0);

			for (String trainCode : taskQueue) {
				// Cancellation is checked between trains; a request already running completes and
				// its result is discarded in onProgressUpdate.
				if (isCancelled()) {
					System.out.println("Cancelled !!!");
					return null;
				}

				this.publishProgress(getSeatAvailabilityData(trainCode,
						serviceCode, selectedClass.toString()));
			}

			// The result is always null; onPostExecute uses the call only to count finished
			// workers.
			return null;

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// UI Thread

			if (progress[0] == null || isCancelled())
				return;
			AllTrainsSeatAvailResults currResults = new AllTrainsSeatAvailResults();
			try {
				System.out.println(progress[0]);
				// A result without '@' or '#' throws here. The catch then drops this train's row
				// and the rest of its queue is still fetched.
				String result = progress[0].split("@")[0];
				// "T#SL:a AC3:b@x,y" splits into result "T#SL:a AC3:b" and extra "x,y". Empty
				// extra data leaves nothing after '@', split drops the trailing empty part, and
				// index 1 throws, so that row is dropped too.
				String extraInfo = progress[0].split("@")[1];
				String trainCode = result.split("#")[0];
				// The station name comes from the local database and is shown after the train
				// code.
				String stationName = db.selectByCode(trainCode);

				// Matches by substring, so code "123" also matches key "12345"; the last match in
				// sorted key order sets the timing.
				Iterator<String> itr = timings.keySet().iterator();
				while (itr.hasNext()) {
					String key = itr.next();
					if (key.contains(trainCode)) {
						currResults.setTimings(timings.get(key));
					}
				}

				currResults.setTRAINCODE(trainCode + "  " + stationName);
				currResults.setAVAILABLE_SEATS(result.split("#")[1]);
				currResults.setEXTRA_DATA(extraInfo);

				// Setting a new adapter scrolls the list back to the top, so the first visible
				// position is saved and restored.
				int lastFirstVisiblePosition = lvSearchResults
						.getFirstVisiblePosition();
				allTrainsResults.add(currResults);

				srAdpt = new SearchResultsAdapter(getActivity(),
						R.layout.two_line_list_item_seat_avail, allTrainsResults);
				lvSearchResults.setAdapter(srAdpt);
				srAdpt.notifyDataSetChanged();

				if (lastFirstVisiblePosition > 0)
					lvSearchResults.setSelection(lastFirstVisiblePosition);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(ArrayList<AllTrainsSeatAvailResults> result) {
			// UI Thread
			count++;

			try {

				// Only the fourth finished worker closes the dialog and shows the toast;
				// exceptions, such as a detached fragment, are swallowed.
				if (count == 4) {
					progressDialog.dismiss();
					Toast.makeText(context, "Finished loading results !",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Decompresses a gzip stream as UTF-8 line by line, ending each line with "\n"; any exception
	 * returns an empty string, which later parsing treats as failure.
	 */
	private String readGzipData(InputStream content) {

		StringBuilder builder = new StringBuilder();
		try {
			GZIPInputStream gstream = new GZIPInputStream(content);
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(gstream, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
		} catch (Exception e) {
			return "";
		}
		return builder.toString();

	}

	/**
	 * Offers the classes from the array resource with the first one preselected, whatever is
	 * current; a choice updates selectedClass and the label and closes the dialog through the
	 * alert field.
	 */
	private void showSwitchClassDialog(final TextView tvClass) {
		final CharSequence[] items = getResources().getTextArray(
				R.array.tktclassseatavailability);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Class");
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						selectedClass = items[item];

						tvClass.setText(selectedClass);

						alert.dismiss();

					}
				});

		// alert is assigned before the dialog is shown, so the item listener can always dismiss
		// it.
		alert = builder.create();
		alert.show();

	}

	/**
	 * Joins the elements with commas using their string form: [a, b] gives "a,b", an empty
	 * collection gives "", and a null element gives "null".
	 */
	public static <T> String join(final Collection<T> objs) {
		final StringBuffer buffer = new StringBuffer();
		for (final T obj : objs) {
			if (buffer.length() > 0)
				buffer.append(",");
			buffer.append(obj);
		}
		return buffer.toString();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Shown only after GetDestinations calls setHasOptionsMenu(true).
		inflater.inflate(R.menu.hiq_destination_icon, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only the places item is handled here; it passes the stored destinations JSON and the
		// destination text to NearbyDestinationsFragment.
		if (item.getItemId() != R.id.places) {
			return super.onOptionsItemSelected(item);
		}

		tracker.send(new HitBuilders.EventBuilder().setCategory("Hiq Destinations").setAction("Hit get nearby places")
				.setLabel("HIQ").setValue(1).build());

		// make fragment of the destinations and put it in
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			Bundle b = new Bundle();
			b.putString("dataJson", getNearbyDestinationJson());
			b.putString("code", "" + tvDestination.getText().toString());
			NearbyDestinationsFragment trainRoutesFragment = new NearbyDestinationsFragment();
			trainRoutesFragment.setArguments(b);
			ft.replace(R.id.llFragmentReplace, trainRoutesFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
		return true;
	}

	/**
	 * Fetches nearby destinations for the chosen destination and source; a non-empty result is
	 * stored as JSON and enables the options menu.
	 */
	private class GetDestinations extends
			AsyncTask<String, Void, ArrayList<NearbyDestination>> {

		String stationCode,sourceStnCode;

		private ArrayList<NearbyDestination> getDestinations(String code,String src1) {

			String urlStr = "http://railapi.example/proxy/default.aspx?url=http://railapi.example:8080/HIQApi/GetMappingByCode?code="
					+ code + "&s=seat&src="+src1;
			String dataJson;
			NearbyDestination[] destinations;
			try {

				BasicHttpParams params = new BasicHttpParams();
				// Connection and read time-outs of 15 and 20 seconds keep a slow lookup from
				// running indefinitely.
				HttpConnectionParams.setConnectionTimeout(params, 15000);
				HttpConnectionParams.setSoTimeout(params, 20000);
				HttpClient client = new DefaultHttpClient(params);
				HttpGet request = new HttpGet(urlStr);
				HttpResponse httpResponse = client.execute(request);
				// The body is read as gzip although no gzip header is sent; a plain body yields an
				// empty string and a null result.
				dataJson = readGzipData(httpResponse.getEntity().getContent());

				destinations = new Gson().fromJson(dataJson,
						NearbyDestination[].class);
				if (destinations == null) {
					return null;
				}

				ArrayList<NearbyDestination> result1 = new ArrayList<NearbyDestination>(
						Arrays.asList(destinations));
				return result1;
			} catch (Exception e) {
				return null;
			}
		}

		GetDestinations(String stationCode,String sourceStnCode) {
			this.stationCode = stationCode;
			this.sourceStnCode=sourceStnCode;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<NearbyDestination> doInBackground(String... params) {
			// The execute arguments are ignored; the codes come from the constructor.
			return getDestinations(stationCode,sourceStnCode);

		}

		@Override
		protected void onPostExecute(ArrayList<NearbyDestination> result) {
			// An empty or failed lookup changes nothing, so a menu enabled by an earlier lookup
			// stays enabled.
			if (result == null || result.size() == 0)
				return;

			// The list is turned back into JSON so it can be passed as a string argument to the
			// destinations fragment.
			setNearbyDestinationJson(new Gson().toJson(result));
			setHasOptionsMenu(true);
		}
	}

	public class NearbyDestination {

		@Expose
		private String dsID;
		@Expose
		private String dsName;
		@Expose
		private String dsTyp;

		/**
		 * 
		 * @return The dsID
		 */
		public String getDsID() {
			return dsID;
		}

		/**
		 * 
		 * @param dsID
		 *            The dsID
		 */
		public void setDsID(String dsID) {
			this.dsID = dsID;
		}

		/**
		 * 
		 * @return The dsName
		 */
		public String getDsName() {
			return dsName;
		}

		/**
		 * 
		 * @param dsName
		 *            The dsName
		 */
		public void setDsName(String dsName) {
			this.dsName = dsName;
		}

		/**
		 * 
		 * @return The dsTyp
		 */
		public String getDsTyp() {
			return dsTyp;
		}

		/**
		 * 
		 * @param dsTyp
		 *            The dsTyp
		 */
		public void setDsTyp(String dsTyp) {
			this.dsTyp = dsTyp;
		}

	}

	/**
	 * Null until a destinations lookup returns a non-empty list.
	 */
	public String getNearbyDestinationJson() {
		return nearbyDestinationJson;
	}

	public void setNearbyDestinationJson(String nearbyDestinationJson) {
		this.nearbyDestinationJson = nearbyDestinationJson;
	}
}
