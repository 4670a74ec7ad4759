/*
 * Searches seat availability for trains between two stations on a chosen date and class. A search
 * runs GetDataWorker, which fetches the train list through RailwayApiClient, records each train's
 * timings and deals the train codes into four queues. Four GetSeatAvailabilityWorker tasks then
 * query each train in parallel and publish one encoded record per train. onProgressUpdate parses
 * each record into alST and the list, and the shared count field tells when all four workers are
 * done. Tapping a row opens a per-date dialog with fare and route actions. Picking a destination
 * fetches nearby destinations, which enable an options-menu entry.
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
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ralterix.pojo.FareInfoResult;
import com.ralterix.pojo.SeatAvailResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Handles its own view clicks and list row taps. The fields hold the search inputs, the result
 * rows and the four worker tasks. Several of them outlive the view, because onCreateView reapplies
 * them when the view is recreated.
 */
public class SearchAllTrainsSeatAvailabityFragment_backup_nui extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	TextView tvSource;
	TextView tvDestination;
	TextView tvTravelDate;

	DatePickerDialog dpd;
	/**
	 * cal starts at today. month is zero-based as Calendar returns it, so every request sends
	 * month + 1. dateSetListener keeps cal, day and month in step with the picker.
	 */
	Calendar cal = Calendar.getInstance();
	int month = cal.get(Calendar.MONTH);
	int day = cal.get(Calendar.DAY_OF_MONTH);

	View view;

	Button btnSearchTrains;

	ListView lvSearchResults;
	SearchResultsAdapter srAdpt;

	/**
	 * Backing list for the results adapter. Each published availability record appends one row,
	 * and a new search clears it.
	 */
	ArrayList<AllTrainsSeatAvailResults> alST = new ArrayList<AllTrainsSeatAvailResults>();

	private RelativeLayout rlHeaderView;

	private ImageView imvUpDownArrow;

	/**
	 * Last searched station codes, reapplied to the text views when the view is recreated.
	 */
	private String source = "";

	private String dest = "";

	private TextView tvTrainClass;

	/**
	 * Train codes dealt to the four seat availability workers by GetDataWorker.onPostExecute,
	 * rebuilt on every search.
	 */
	private ArrayList<String> taskQueue1;

	private ArrayList<String> taskQueue2;

	private ArrayList<String> taskQueue3;

	private ArrayList<String> taskQueue4;

	private ImageView ivTatkal;

	private Tracker tracker;

	private TrainsDb db;

	/**
	 * Class chosen in the class dialog. It defaults to SL in onCreateView, and workers read it at
	 * request time, so a change during a search affects later requests.
	 */
	protected CharSequence selectedClass;

	Button tatkalBtn;

	/**
	 * Per-date entries split from the tapped row's extra data, one string per date.
	 */
	ArrayList<String> extraData;

	/**
	 * Kept as a field so the item listener in showSwitchClassDialog can dismiss the dialog it
	 * belongs to.
	 */
	protected Dialog alert;

	LinearLayout llResultArea;

	/**
	 * Last "Total Trains" text, restored in onCreateView.
	 */
	private String totalTrainsCount = "";

	LinearLayout llNonResultArea;

	TextView tvTotalTrains;

	private ProgressDialog progressDialog;

	/**
	 * All four workers are created together in GetDataWorker.onPostExecute, so a non-null
	 * workerQue1 means the other three exist too.
	 */
	public GetSeatAvailabilityWorker workerQue1;

	public GetSeatAvailabilityWorker workerQue2;

	public GetSeatAvailabilityWorker workerQue3;

	public GetSeatAvailabilityWorker workerQue4;

	private InterstitialAd interstitial;

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Time.set takes day, month and year with a zero-based month, matching the picker. The
			// label uses local time, while cal takes the millis computed with daylight saving
			// ignored.
			Time time = new Time();
			time.set(dayOfMonth, monthOfYear, year);
			tvTravelDate.setText(DateFormat.format("dd/MM/yyyy",
					time.toMillis(false)));
			cal.setTimeInMillis(time.toMillis(true));
			day = dayOfMonth;
			month = monthOfYear;

		}
	};

	// Number of seat availability workers that have finished
	int count = 0;

	/**
	 * Maps train code to its timing text. GetDataWorker fills it and onProgressUpdate reads it. It
	 * is a TreeMap, so keys iterate in sorted order, and it is never cleared, so keys from earlier
	 * searches remain.
	 */
	Map<String, String> timings = new TreeMap<String, String>();

	/**
	 * Last class parameter sent by getSeatAvailabilityData, after its SL and 2S mapping.
	 */
	private String ticketClass = "";

	/**
	 * JSON of nearby destinations, set by GetDestinations and handed to NearbyDestinationsFragment
	 * from the options menu.
	 */
	private String nearbyDestinationJson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view creation resets the class to SL, even if another class was chosen before.
		selectedClass = "SL";
		view = inflater.inflate(R.layout.all_trains_seat_availability_fragment_nui,
				container, false);

		tvSource = (TextView) view.findViewById(R.id.tvSource);
		tvDestination = (TextView) view.findViewById(R.id.tvDestination);
		tvTravelDate = (TextView) view.findViewById(R.id.tvTravelDate);
		tatkalBtn = (Button) view.findViewById(R.id.buttontatkal);
		tvTrainClass = (TextView) view.findViewById(R.id.tvTrainClass);
		tvTrainClass.setText(selectedClass);

		tvSource.setOnClickListener(this);
		tvDestination.setOnClickListener(this);

		// source and dest are non-empty only after a search, so a recreated view shows the last
		// searched stations.
		if (source.length() > 0)
			tvSource.setText(source);
		if (dest.length() > 0)
			tvDestination.setText(dest);

		tvTravelDate.setOnClickListener(this);
		tvTrainClass.setOnClickListener(this);
		rlHeaderView = (RelativeLayout) view.findViewById(R.id.rlHeaderView);
		tvTravelDate
				.setText(DateFormat.format("dd/MM/yyyy", cal.getTimeInMillis()));
		// The picker opens at cal, which may already hold a date chosen before the view was
		// recreated.
		dpd = new DatePickerDialog(getActivity(), dateSetListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		btnSearchTrains = (Button) view.findViewById(R.id.btnSearchTrains);
		btnSearchTrains.setOnClickListener(this);

		lvSearchResults = (ListView) view
				.findViewById(R.id.lvTrainSearchResults);
		srAdpt = new SearchResultsAdapter(getActivity(),
				R.layout.two_line_list_item_seat_avail, alST);
		lvSearchResults.setAdapter(srAdpt);
		lvSearchResults.setOnItemClickListener(this);
		ivTatkal = (ImageView) view.findViewById(R.id.ivTatkal);
		llResultArea = (LinearLayout) view.findViewById(R.id.llResultsArea);
		llNonResultArea = (LinearLayout) view
				.findViewById(R.id.llNonResultArea);
		imvUpDownArrow = (ImageView) view.findViewById(R.id.imvUpDownArrow);
		tvTotalTrains = (TextView) view.findViewById(R.id.tvTotalTrains);
		// Restores the total shown by the last search after view recreation.
		if (totalTrainsCount != null && totalTrainsCount.length() > 0)
			tvTotalTrains.setText(totalTrainsCount);

		// Tatkal always restarts off. Its state lives only in the image tag, "on" or "off", which
		// getSeatAvailabilityData and getFareData read.
		ivTatkal.setImageResource(R.drawable.tatkal_off_nui);
		ivTatkal.setTag("off");
		// The results panel stays hidden until the first row of a search arrives, unless rows
		// survive from an earlier search.
		if (alST != null && alST.size() > 0) {
			llResultArea.setVisibility(View.VISIBLE);
		} else {
			llResultArea.setVisibility(View.INVISIBLE);
		}
		tatkalBtn.setOnClickListener(new View.OnClickListener() {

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
		// Tapping the header collapses or expands the search inputs and swaps the arrow image to
		// match.
		rlHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (llNonResultArea.getVisibility() == View.VISIBLE)
					hideOtherViews(true);
				else {
					hideOtherViews(false);
				}
			}

			private void hideOtherViews(boolean flag) {
				if (flag) {

					imvUpDownArrow.setBackgroundResource(R.drawable.down_arrow_2);
					llNonResultArea.setVisibility(View.GONE);

				} else {
					imvUpDownArrow.setBackgroundResource(R.drawable.up_arrow_2);
					llNonResultArea.setVisibility(View.VISIBLE);

				}
			}
		});

		// The database is created if needed and opened here, before any row is parsed, because
		// onProgressUpdate looks up train names with db.selectByCode. A creation failure becomes
		// an Error.
		db = new TrainsDb(getActivity().getApplicationContext());
		try {
			db.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		try {
			db.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder().build();

		// Load ads into Interstitial Ads
		if (isInterstitialsAdsCanBeShown()) {
			interstitial.loadAd(adRequest);

			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			});
		}

		tracker = ((GlobalClass) getActivity().getApplicationContext())
				.getTracker();
		tracker.setScreenName("Search All trains Seat Availbility Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				"Seat Availability");

		// The options menu stays hidden until GetDestinations finds nearby destinations for the
		// chosen destination.
		setHasOptionsMenu(false);

		return view;
	}

	/**
	 * Alternates on a stored counter that starts at 1. The first call reads 1 (odd), stores 2 and
	 * returns false. The next call reads 2, stores 3 and returns true, so an ad is requested on
	 * every second view creation. commit writes synchronously.
	 */
	private boolean isInterstitialsAdsCanBeShown() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		int count = prefs.getInt("inter_seat", 1);
		if (count % 2 == 0) {
			prefs.edit().putInt("inter_seat", count + 1).commit();
			return true;
		}
		prefs.edit().putInt("inter_seat", count + 1).commit();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> lv, View view, int position,
			long temp) {

		// Extra data is a comma-separated list of per-date entries. The dialog opens only when it
		// is longer than three characters and contains a comma, so a single entry never opens it.
		// Spaces are stripped before splitting.
		String yourInstructions = srAdpt.getItem(position).getEXTRA_DATA();
		String sourceCode = srAdpt.getItem(position).getAVAILABLE_SEATS();

		extraData = new ArrayList<String>();
		if (yourInstructions != null && yourInstructions.length() > 3
				&& yourInstructions.contains(",")) {
			yourInstructions = yourInstructions.replace(" ", "");
			extraData = new ArrayList<String>(Arrays.asList(yourInstructions
					.split(",")));
			// The row's TRAINCODE holds the code plus the name, and it becomes the dialog title.
			showNextSixDaysDialogNew(extraData, srAdpt.getItem(position)
					.getTRAINCODE());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearchTrains:
			// A search needs both station fields to be non-empty; otherwise the click does
			// nothing.
			if (!tvSource.getText().toString().equalsIgnoreCase("")
					&& !tvDestination.getText().toString().equalsIgnoreCase("")) {
				source = tvSource.getText().toString();
				dest = tvDestination.getText().toString();
				// The previous search's workers are cancelled so their rows and completions stay
				// out of this search.
				if (workerQue1 != null) {
					workerQue1.cancel(true);
					workerQue2.cancel(true);
					workerQue3.cancel(true);
					workerQue4.cancel(true);
				}
				// Emptying alST and re-setting the adapter clears the old rows before new ones
				// arrive.
				alST.clear();
				srAdpt = new SearchResultsAdapter(getActivity(),
						R.layout.two_line_list_item_seat_avail, alST);
				lvSearchResults.setAdapter(srAdpt);
				srAdpt.notifyDataSetChanged();

				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Search All Seat Availbility")
						.setAction("Hit Get Seats")
						.setLabel("Search All Seat Availbility Fragment")
						.setValue(1).build());
				// The progress dialog is built before the worker runs, because
				// GetDataWorker.onPreExecute shows it and the fourth finishing seat worker
				// dismisses it. "Hide" only dismisses the dialog; the tasks keep running.
				GetDataWorker worker = new GetDataWorker(getActivity());
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
						.setMessage("Please Wait it may take more than 30 Seconds...");
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						"Hide", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// On API 12 and below, execute is used. Newer versions run on the thread pool so
				// this task does not queue behind other AsyncTasks. Day and month are sent as
				// strings, with the month made one-based.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
					worker.execute(tvSource.getText().toString(), tvDestination
							.getText().toString(), "" + day, "" + (month + 1));
				} else {
					worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							tvSource.getText().toString(), tvDestination
									.getText().toString(), "" + day, ""
									+ (month + 1));
				}
			}
			break;
		case R.id.tvSource:
			// Request codes 101 and 102 tell onActivityResult which field the picked station
			// fills.
			startActivityForResult((new Intent(getActivity(),
					SearchStationsActivity.class)),
					101);
			break;
		case R.id.tvDestination:
			startActivityForResult((new Intent(getActivity(),
					SearchStationsActivity.class)),
					102);
			break;
		case R.id.tvTravelDate:
			dpd.show();
			break;
		case R.id.tvTrainClass:
			showSwitchClassDialog(tvTrainClass);
			break;
		}

	}

	private class GetSeatAvailabilityWorker extends
			AsyncTask<ArrayList<String>, String, ArrayList<AllTrainsSeatAvailResults>> {

		Context context;
		String serviceCode = "";

		@Override
		protected void onPreExecute() {
			// Each worker resets the shared counter when it starts. GetDataWorker.onPostExecute
			// starts all four back to back on the main thread, so every reset happens before any
			// worker can finish.
			count = 0;
		}

		protected ArrayList<AllTrainsSeatAvailResults> doInBackground(
				ArrayList<String>... params) {
			// params[0] holds this worker's train codes. params[1] is a one-element list with its
			// queue number, which is passed through to getSeatAvailabilityData.
			serviceCode = params[1].get(0);
			for (String s : params[0]) {
				// Checked before each train, so a cancelled search stops between requests; the
				// request already in progress still runs to its end.
				if (isCancelled()) {
					System.out.println("Cancelled !!!");
					return null;
				}
				// Each train's record is handed to onProgressUpdate on the main thread. A null
				// record, from a failed request, is skipped there.
				this.publishProgress(getSeatAvailabilityData(s, serviceCode,
						selectedClass.toString()));
			}
			return null;

		}

		protected void onProgressUpdate(String... progress) {
			if (progress == null)
				return;
			// Records from a cancelled worker are dropped, so a new search shows only its own
			// rows.
			if (progress[0] == null || isCancelled())
				return;
			// The first row of a search reveals the results panel and starts the arrow's frame
			// animation.
			if (llResultArea.getVisibility() == View.INVISIBLE) {
				llResultArea.setVisibility(View.VISIBLE);
				imvUpDownArrow
						.setBackgroundResource(R.drawable.test);
				AnimationDrawable frameAnimation = (AnimationDrawable) imvUpDownArrow
						.getBackground();
				frameAnimation.start();
			}
			try {
				AllTrainsSeatAvailResults atSeatAvail = new AllTrainsSeatAvailResults();
				System.out.println(progress[0]);
				// Record format: TRAINCODE#STATUS@EXTRA_DATA
				String trainInfo = progress[0].split("@")[0];
				// Example: "T1#SL:x AC3:y@d1#a#b,d2#a#b" gives trainInfo "T1#SL:x AC3:y",
				// extraInfo "d1#a#b,d2#a#b" and trainCode "T1". A record without "@" throws here
				// and is dropped by the catch below, and so is any other parse or lookup failure.
				String extraInfo = progress[0].split("@")[1];
				String trainCode = trainInfo.split("#")[0];
				String trainName = db.selectByCode(trainCode);
				// Any timings key that contains the code matches. If several match, the last in
				// sorted key order wins; if none match, the row has no timing.
				for (String key : timings.keySet()) {
					if (key.contains(trainCode))
						atSeatAvail.setTimings(timings.get(key));
				}
				atSeatAvail.setTRAINCODE((trainCode + "  " + trainName));
				atSeatAvail.setAVAILABLE_SEATS(trainInfo.split("#")[1]);
				atSeatAvail.setEXTRA_DATA(extraInfo);

				// A new adapter resets the list's scroll, so the first visible position is saved
				// here and restored after. This keeps the user's place while rows stream in.
				int lastScrollPosition = lvSearchResults
						.getFirstVisiblePosition();
				alST.add(atSeatAvail);
				srAdpt = new SearchResultsAdapter(getActivity(),
						R.layout.two_line_list_item_seat_avail, alST);

				lvSearchResults.setAdapter(srAdpt);
				srAdpt.notifyDataSetChanged();
				if (lastScrollPosition > 0) {
					lvSearchResults.setSelection(lastScrollPosition);
				}
				if (alST != null) {
					// The text is also stored so onCreateView can restore it.
					tvTotalTrains.setText("Total Trains: " + alST.size());
					totalTrainsCount = "Total Trains: " + alST.size();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPostExecute(
				ArrayList<AllTrainsSeatAvailResults> result) {
			// count reaches 4 only when all four workers finish normally. A cancelled AsyncTask
			// gets onCancelled instead of onPostExecute, so a cancelled worker never counts. A
			// worker with an empty queue finishes at once and still counts.
			count++;
			try {
				if (count == 4) {

					progressDialog.dismiss();
					Toast.makeText(context, "Finished loading results !",
							Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {

			}
		}

		GetSeatAvailabilityWorker(Context c) {
			context = c;
		}

	}

	private class GetDataWorker extends
			AsyncTask<String, Void, AvailabileTrainsResult.ResultData[]> {
		Context context;

		GetDataWorker(Context c) {
			context = c;
		}

		@Override
		protected void onPreExecute() {
			// Hides the previous results and shows the spinner prepared in onClick.
			llResultArea.setVisibility(View.INVISIBLE);
			progressDialog.show();
		}

		@Override
		protected AvailabileTrainsResult.ResultData[] doInBackground(String... params) {
			String source = params[0];
			String destination = params[1];
			String day = params[2];
			String month = params[3];
			// The class is read when the background work starts, not when the button was tapped.
			String tktClass = selectedClass.toString();
			return getDataLocalApi(source, destination, day, month, tktClass);
		}

		@Override
		protected void onPostExecute(AvailabileTrainsResult.ResultData[] result) {
			// A null list, from a failed fetch, and an empty list both end the search with a toast
			// and no seat workers.
			if (result == null) {
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					Toast.makeText(context, "Sorry no trains found. Try again",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {

				}
				return;
			}
			if (result.length == 0) {
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					Toast.makeText(context, "Sorry no trains found. Try again",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {

				}
				return;
			}
			taskQueue1 = new ArrayList<String>();
			taskQueue2 = new ArrayList<String>();
			taskQueue3 = new ArrayList<String>();
			taskQueue4 = new ArrayList<String>();
			// Spread the trains over four queues that are fetched in parallel
			try {
				for (int i = 0; i < result.length; i++) {

					// Every train's timings are stored before dispatch, so onProgressUpdate can
					// attach them to rows as they arrive.
					timings.put(result[i].getTrainCode(),
							"Dept. at " + result[i].getTrainArrivalTime()
									+ "   Arr. at "
									+ result[i].getTrainDeptTime());
					// Index 0 goes to queue 1 rather than queue 4, so queue 1 gets one extra
					// train. For six trains, queue 1 gets indices 0, 1 and 5, and queues 2, 3 and
					// 4 get 2, 3 and 4.
					if (i == 0) {
						taskQueue1.add(result[i].getTrainCode());
					} else if (i % 4 == 1) {
						taskQueue1.add(result[i].getTrainCode());
					} else if (i % 4 == 2) {
						taskQueue2.add(result[i].getTrainCode());
					} else if (i % 4 == 3) {
						taskQueue3.add(result[i].getTrainCode());
					} else if (i % 4 == 0) {
						taskQueue4.add(result[i].getTrainCode());
					}
				}
			} catch (Exception e) {
				return;
			}
			// The four workers are assigned together, which onClick relies on when it cancels
			// them. Each is given its queue number as a one-element list.
			workerQue1 = new GetSeatAvailabilityWorker(getActivity());
			workerQue2 = new GetSeatAvailabilityWorker(getActivity());
			workerQue3 = new GetSeatAvailabilityWorker(getActivity());
			workerQue4 = new GetSeatAvailabilityWorker(getActivity());
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				workerQue1.execute(taskQueue1,
						new ArrayList<String>(Arrays.asList("1")));
				workerQue2.execute(taskQueue2,
						new ArrayList<String>(Arrays.asList("2")));
				workerQue3.execute(taskQueue3,
						new ArrayList<String>(Arrays.asList("3")));
				workerQue4.execute(taskQueue4,
						new ArrayList<String>(Arrays.asList("4")));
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

	/**
	 * Fetches the train list and maps it with Gson. Any exception, including a parse failure,
	 * triggers one more attempt. That retry returns null for a body under 30 characters, and null
	 * is also returned if the retry itself fails.
	 */
	private AvailabileTrainsResult.ResultData[] getDataLocalApi(String source,
			String destination, String day, String month, String tktClass) {

		AvailabileTrainsResult.ResultData[] data = null;
		try {
			RailwayApiClient client = new RailwayApiClient();
			String result = client.getTrainsForDateRaw(source, destination, day, month, tktClass);
			data = new Gson().fromJson(result, AvailabileTrainsResult.class).data;
			return data;
		} catch (Exception e2) {
			// Retry once
			try {
				RailwayApiClient client = new RailwayApiClient();
				String result = client.getTrainsForDateRaw(source, destination, day, month,
						tktClass);
				if (result.length() < 30)
					return null;
				data = new Gson()
						.fromJson(result, AvailabileTrainsResult.class).data;
				return data;
			} catch (Exception e3) {
				e3.printStackTrace();
			}
		}
		return data;
	}

	private AvailabileTrainsResult.ResultData[] getData(String source,
			String destination, String day, String month, String tktClass) {

		HttpClient httpClient;
		HttpGet httpGet;
		HttpResponse httpResponse;
		String res = null;
		AvailabileTrainsResult.ResultData[] total = null;
		try {
			httpClient = new DefaultHttpClient();
			String url = "http://railapi.example:8080/RailwayUtilsPNR/RailAvailableTrainsForDate?origin="
					+ source
					+ "&&destination="
					+ destination
					+ "&&day="
					+ day
					+ "&&month=" + month + "&&tktclass=" + tktClass;
			String encodedUrl = "http://railapi.example/proxy/default.aspx?url="
					+ url;
			httpGet = new HttpGet(encodedUrl);
			httpGet.setHeader("Accept-Encoding", "gzip");
			httpResponse = httpClient.execute(httpGet);
			HttpEntity responseEntity = httpResponse.getEntity();
			InputStream stream = responseEntity.getContent();
			res = readGzipData(stream);

			total = new Gson().fromJson(res, AvailabileTrainsResult.class).data;

		} catch (Exception e2) {
			try {
				// Retry once
				httpClient = new DefaultHttpClient();
				String url = "http://railapi.example:8080/RailwayUtilsPNR/RailAvailableTrainsForDate?origin="
						+ source
						+ "&&destination="
						+ destination
						+ "&&day="
						+ day
						+ "&&month=" + month + "&&tktclass=" + tktClass;
				String encodedUrl = "http://railapi.example/proxy/default.aspx?url="
						+ url;
				httpGet = new HttpGet(encodedUrl);
				httpGet.setHeader("Accept-Encoding", "gzip");
				httpResponse = httpClient.execute(httpGet);
				HttpEntity responseEntity = httpResponse.getEntity();
				InputStream stream = responseEntity.getContent();
				res = readGzipData(stream);
				if (res.length() < 30)
					return null;
				total = new Gson()
						.fromJson(res, AvailabileTrainsResult.class).data;

			} catch (Exception e3) {
				e3.printStackTrace();
			}
		}
		return total;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick changes a field; a cancelled picker leaves both fields as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 101:
				// The picked value is split on "-" and the trimmed second part is kept, so "Name -
				// ABC" gives "ABC". A value without "-" throws here.
				tvSource.setText(data.getStringExtra("stationname").split(
						"-")[1].trim());
				break;
			case 102:
				tvDestination.setText(data.getStringExtra("stationname")
						.split("-")[1].trim());
				// Choosing a destination starts a nearby-destinations lookup. The source code is
				// sent empty while the source field still shows its "click here" placeholder.
				String sourceCode = tvSource.getText().toString();
				if (sourceCode.equalsIgnoreCase("click here"))
					sourceCode = "";
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
					new GetDestinations(tvDestination.getText().toString(),
							sourceCode).execute("");
				} else {
					new GetDestinations(tvDestination.getText().toString(),
							sourceCode).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "");
				}

				break;
			}
		}
	}

	/**
	 * Runs on a worker thread and returns one record, "TRAINCODE#labels@extra". The labels pair
	 * the response's SL_STATUS and AC3_STATUS fields with class names chosen by the requested
	 * class. Returns null on any exception.
	 */
	public String getSeatAvailabilityData(String trainCode, String serviceCode,
			String tktClass) {
		HttpClient httpClient;
		HttpGet httpGet;
		httpClient = new DefaultHttpClient();
		// SL is queried as 3A and 2S as CC; other classes pass through unchanged, so "SL" becomes
		// "3A".
		String tktClassParam = tktClass.replace("2S", "CC").replace("SL", "3A");
		ticketClass = tktClassParam;
		tktClass = tktClassParam;
		try {

			String istatkalParam = "";
			// Tatkal state is read from the view tag at request time, not when the search began.
			if (ivTatkal.getTag().toString().equals("on"))
				istatkalParam = "true";
			else
				istatkalParam = "false";
			String encodedUrl = "http://railapi.example/proxy/default.aspx?url=";
			String url = "http://railapi.example:8080/RailwayUtilsPNR/RailSeatAvailabilityAdvanced"
					+ serviceCode
					+ "?"
					+ "traincode="
					+ URLEncoder.encode(trainCode, "UTF-8")
					+ "&month="
					+ (month + 1)
					+ "&day="
					+ day
					+ "&isTatkal="
					+ istatkalParam
					+ "&&tktclass=" + tktClassParam;
			httpGet = new HttpGet(encodedUrl + url);
			httpGet.setHeader("Accept-Encoding", "gzip,deflate,sdch");

			RailwayApiClient client = new RailwayApiClient();
			// Day and month come from the shared fields at request time, with the month made
			// one-based.
			String result = client.getSeatAvailability(trainCode,
					day + "", (month + 1) + "", istatkalParam, tktClassParam,
					null, null, null);
			Gson gson = new Gson();
			SeatAvailResults sAR = gson.fromJson(result,
					SeatAvailResults.class);
			boolean flag = false;
			// SL was queried as 3A; fall back to an SL query when no SL status came back
			if (tvTrainClass.getText().toString().equalsIgnoreCase("SL")
					&& tktClassParam.equalsIgnoreCase("3A")
					&& (sAR.SL_STATUS != null && sAR.SL_STATUS.length() == 0)) {
				String resulttemp = new RailwayApiClient().getSeatAvailability(trainCode,
						day + "", (month + 1) + "", istatkalParam, "SL", null,
						null, null);
				// The fallback response replaces sAR, so the record built below uses the SL
				// query's fields.
				sAR = gson.fromJson(resulttemp, SeatAvailResults.class);
				if (sAR.AC3_STATUS == sAR.SL_STATUS)
					flag = true;
			}

			// The branches test the mapped class with contains, in this order. An SL search
			// reaches the 3A branch and is labelled "SL:<SL_STATUS> AC3:<AC3_STATUS>", or with
			// "SL:" twice when flag is set.
			if (tktClass.contains("1A")) {
				return (sAR.TRAINCODE + "#" + "2A:" + sAR.SL_STATUS + " 1A:"
						+ sAR.AC3_STATUS + "@" + join(sAR.EXTRA_DATA));
			} else if (tktClass.contains("2A")) {
				return (sAR.TRAINCODE + "#" + "AC3:" + sAR.SL_STATUS + " 2A:"
						+ sAR.AC3_STATUS + "@" + join(sAR.EXTRA_DATA));
			} else if (tktClass.contains("3A")) {
				if (flag)
					return (sAR.TRAINCODE + "#" + "SL:" + sAR.SL_STATUS
							+ " SL:" + sAR.AC3_STATUS + "@" + join(sAR.EXTRA_DATA));
				else
					return (sAR.TRAINCODE + "#" + "SL:" + sAR.SL_STATUS
							+ " AC3:" + sAR.AC3_STATUS + "@" + join(sAR.EXTRA_DATA));
			} else if (tktClass.contains("CC")) {
				return (sAR.TRAINCODE + "#" + "2S:" + sAR.SL_STATUS + " CC:"
						+ sAR.AC3_STATUS + "@" + join(sAR.EXTRA_DATA));
			}

			else if (tktClass.contains("SL")) {
				return (sAR.TRAINCODE + "#" + "SL:" + sAR.SL_STATUS + " AC3:"
						+ sAR.AC3_STATUS + "@" + join(sAR.EXTRA_DATA));
			} else if (tktClass.contains("2S")) {
				return (sAR.TRAINCODE + "#" + "2S:" + sAR.SL_STATUS + " CC:"
						+ sAR.AC3_STATUS + "@" + join(sAR.EXTRA_DATA));
			} else {
				// A class that matches no branch yields "Error!", which has no "@" and is
				// therefore dropped by the catch in onProgressUpdate.
				return "Error!";
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			return null;
		}
	}

	/**
	 * Decompresses a gzip body as UTF-8 and appends a newline after each line. Any failure,
	 * including a body that is not gzip, yields an empty string instead of an exception.
	 */
	private String readGzipData(InputStream inputStream) {
		StringBuilder builder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(inputStream), "UTF-8"));
			String currentLine = "";
			while ((currentLine = reader.readLine()) != null) {
				builder.append(currentLine + "\n");
			}
		} catch (Exception e) {
			return "";
		}
		return builder.toString();
	}

	/**
	 * Reuses row views through ViewHolder tags. Code and name go in text1, the availability text
	 * in textTiming and the timings in text2.
	 */
	class SearchResultsAdapter extends ArrayAdapter<AllTrainsSeatAvailResults> {

		ArrayList<AllTrainsSeatAvailResults> alAt;

		public SearchResultsAdapter(Context context, int textViewResourceId,
				ArrayList<AllTrainsSeatAvailResults> objects) {
			super(context, textViewResourceId, objects);
			this.alAt = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder rows;
			View view;
			if (convertView == null) {
				rows = new ViewHolder();
				LayoutInflater li = getActivity().getLayoutInflater();
				view = li.inflate(R.layout.two_line_list_item_seat_avail, null);
				rows.tvTrainNameCode = ((TextView) view.findViewById(R.id.text1));
				rows.tvAvailableSeatsDetails = ((TextView) view.findViewById(R.id.textTiming));
				rows.tvTiming = ((TextView) view.findViewById(R.id.text2));
				view.setTag(rows);
			} else {
				view = convertView;
				rows = (ViewHolder) convertView.getTag();
			}

			// Rows are read from alAt, the same list as alST, so rows appended to alST show on the
			// next redraw.
			AllTrainsSeatAvailResults rAt = alAt.get(position);
			rows.tvTrainNameCode.setText(rAt.getTRAINCODE());
			rows.tvAvailableSeatsDetails.setText(rAt.getAVAILABLE_SEATS());
			rows.tvTiming.setText(rAt.getTimings());

			return view;
		}

		class ViewHolder {
			TextView tvTrainNameCode;

			TextView tvAvailableSeatsDetails;

			TextView tvTiming;

		}
	}

	/**
	 * Lists the classes from the tktclassseatavailability array with the first item preselected
	 * every time. A choice updates selectedClass and the label and closes the dialog; it does not
	 * rerun the search.
	 */
	private void showSwitchClassDialog(final TextView tvTrainClass) {
		final CharSequence[] items = getResources().getTextArray(
				R.array.tktclassseatavailability);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Class");
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						selectedClass = items[item];
						tvTrainClass.setText(selectedClass);
						alert.dismiss();
					}
				});
		alert = builder.create();
		alert.show();
	}

	/**
	 * Joins the values' string forms with commas. An empty collection gives an empty string. A
	 * null collection throws, which getSeatAvailabilityData turns into a null record.
	 */
	public static <T> String join(Collection<T> values) {
		StringBuffer valueString = new StringBuffer();
		for (T value : values) {
			if (valueString.length() > 0)
				valueString.append(",");
			valueString.append(value);
		}
		return valueString.toString();
	}

	/**
	 * Only called once GetDestinations has switched setHasOptionsMenu to true.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.hiq_destination_icon, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Opens NearbyDestinationsFragment with the stored JSON and the destination code. The
		// transaction goes on the back stack, so Back returns here.
		case R.id.places:
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Hiq Destinations")
					.setAction("Hit get nearby places").setLabel("HIQ")
					.setValue(1).build());
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				FragmentTransaction fragmentTransaction = fm
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(
						R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				Bundle bundle = new Bundle();
				bundle.putString("dataJson", getNearbyDestinationJson());
				bundle.putString("code", tvDestination.getText().toString());
				Fragment fr = new NearbyDestinationsFragment();
				fr.setArguments(bundle);
				fragmentTransaction.replace(R.id.llFragmentReplace, fr);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public String getNearbyDestinationJson() {
		return nearbyDestinationJson;
	}

	public void setNearbyDestinationJson(String nearbyDestinationJson) {
		this.nearbyDestinationJson = nearbyDestinationJson;
	}

	/**
	 * Fare button of the most recently opened day dialog. GetFareDataWorker updates whichever
	 * dialog set this last.
	 */
	Button btnFareDialog = null;

	/**
	 * Gson target for the nearby-destinations array. It is also serialized back to JSON so the
	 * options menu can pass it on.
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

	/**
	 * Builds a dialog with one row per extra-data entry, each "date#first#second", labelled by the
	 * class shown in tvTrainClass when the dialog opens. The fare and route buttons both take the
	 * leading digits of trainName as the train code.
	 */
	void showNextSixDaysDialogNew(ArrayList<String> res,
			final String trainName) {
		final FragmentActivity activity = getActivity();
		final Dialog dialog2 = new Dialog(activity);
		View dialogView = activity.getLayoutInflater().inflate(
				R.layout.seat_availability_6_days_result_dialog, null);
		LinearLayout llHotelListArea = (LinearLayout) dialogView
				.findViewById(R.id.llResultArea);
		Button btnRoute = (Button) dialogView.findViewById(R.id.btnRoute);
		btnFareDialog = (Button) dialogView.findViewById(R.id.btnFare);

		btnFareDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Takes the leading digits of the title, so "12345  Name" gives "12345". A title
				// without leading digits gives an empty code.
				Pattern trainCodePattern = Pattern.compile("^(\\d+)");
				Matcher m = trainCodePattern.matcher(trainName.trim());
				String trainCode = "";
				if (m.find())
					trainCode = m.group(1);
				// Stations, class, day and month are read when the button is tapped, so they
				// reflect the current inputs rather than those of the search.
				String source = tvSource.getText().toString();
				String dest = tvDestination.getText().toString();
				String tktClass = tvTrainClass.getText().toString();
				GetFareDataWorker worker = new GetFareDataWorker(getActivity());
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
					worker.execute(trainCode, source, dest, "" + day,
							"" + (month + 1), tktClass);
				} else {
					worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							trainCode, source, dest, "" + day, ""
									+ (month + 1), tktClass);
				}
			}

		});
		btnRoute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				// The dialog is dismissed before navigating, so it does not stay over the route
				// screen.
				dialog2.dismiss();

				if (fragmentManager != null) {
					Pattern trainCodePattern = Pattern.compile("^(\\d+)");
					Matcher m = trainCodePattern.matcher(trainName.trim());
					String trainCode = "";
					if (m.find())
						trainCode = m.group(1);
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();

					((MainActivity) getActivity()).getSupportActionBar()
							.setTitle("Train Route Info");

					Bundle data = new Bundle();
					data.putString("trainCode", trainCode);

					Fragment fr = new TrainRoutesFragment();
					fr.setArguments(data);
					fragmentTransaction.replace(R.id.llFragmentReplace, fr);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

				}
			}
		});

		for (String ares : res) {
			String tktClass = tvTrainClass.getText().toString();
			// Each entry needs at least three "#"-separated parts, because indexes 1 and 2 are
			// read below.
			String availableSeats[] = ares.split("#");
			View row = activity.getLayoutInflater().inflate(
					R.layout.seat_availability_6_days_result_item_nui, null);
			TextView tvClass1 = (TextView) row.findViewById(R.id.tvClass1);
			TextView tvClass2 = (TextView) row.findViewById(R.id.tvClass2);

			TextView tvClass1Res = (TextView) row.findViewById(R.id.tvClass1Res);
			TextView tvClass2Res = (TextView) row.findViewById(R.id.tvClass2Res);
			TextView tvDate = (TextView) row.findViewById(R.id.tvDate);
			String dateFixed = convertDate(availableSeats[0]);
			// SL shares 3A's column order and 2S shares CC's. A class not listed here leaves the
			// row's labels as inflated.
			if (tktClass.equals("1A")) {
				tvClass1.setText("1A");
				tvClass1Res.setText(availableSeats[1]);

				tvClass2.setText("2A");
				tvClass2Res.setText(availableSeats[2]);
				tvDate.setText(dateFixed);
			}

			if (tktClass.equals("2A")) {
				tvClass1.setText("2A");
				tvClass1Res.setText(availableSeats[1]);

				tvClass2.setText("3A");
				tvClass2Res.setText(availableSeats[2]);
				tvDate.setText(dateFixed);
			}
			if (tktClass.equals("3A")) {
				tvClass1.setText("3A");
				tvClass1Res.setText(availableSeats[1]);

				tvClass2.setText("SL");
				tvClass2Res.setText(availableSeats[2]);
				tvDate.setText(dateFixed);
			}
			if (tktClass.equals("SL")) {
				tvClass1.setText("3A");
				tvClass1Res.setText(availableSeats[1]);
				tvClass2.setText("SL");
				tvClass2Res.setText(availableSeats[2]);
				tvDate.setText(dateFixed);
			}
			if (tktClass.equals("CC")) {
				tvClass1.setText("CC");
				tvClass1Res.setText(availableSeats[1]);

				tvClass2.setText("2S");
				tvClass2Res.setText(availableSeats[2]);
				tvDate.setText(dateFixed);
			}
			if (tktClass.equals("2S")) {
				tvClass1.setText("CC");
				tvClass1Res.setText(availableSeats[1]);
				tvClass2.setText("2S");
				tvClass2Res.setText(availableSeats[2]);
				tvDate.setText(dateFixed);
			}

			// A border view follows each row to separate the dates.
			llHotelListArea.addView(row);
			llHotelListArea.addView(activity.getLayoutInflater().inflate(
					R.layout.mironex_hotel_price_list_item_border, null));
		}

		dialog2.setContentView(dialogView);
		dialog2.setCancelable(true);
		dialog2.setTitle(trainName);
		dialog2.setCanceledOnTouchOutside(true);
		dialog2.show();

	}

	// Convert a dd-MM-yyyy date to dd-MMM-yyyy format
	private String convertDate(String _date) {
		// Null gives an empty string, and spaces are removed before parsing. An unparseable value
		// comes back with its spaces removed instead of throwing.
		if (_date == null)
			return "";
		String date1 = "";
		try {
			date1 = _date.replace(" ", "").trim();
		} catch (Exception e1) {
			return _date;
		}

		SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
		Date dt1 = null;
		String date = date1;
		try {
			dt1 = format1.parse(date1);
			// MMM takes the month's short name from the device's default locale.
			SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy");
			date = format2.format(dt1);
		} catch (Exception e) {
			return date1;
		}

		return date;
	}

	/**
	 * Fetches the fare for one train and shows it on btnFareDialog. The button is disabled while
	 * the request runs and re-enabled when it ends.
	 */
	class GetFareDataWorker extends AsyncTask<String, Void, String[]> {

		Context context;

		@Override
		protected void onPreExecute() {
			btnFareDialog.setText("Fetching...");
			btnFareDialog.setEnabled(false);
		}

		protected String[] doInBackground(String... arg0) {
			String trainCode = arg0[0];
			String source = arg0[1];
			String dest = arg0[2];
			String day = arg0[3];
			String month = arg0[4];
			String tktClass = arg0[5];
			return getFareData(trainCode, source, dest, day, month, tktClass);
		}

		protected void onPostExecute(String[] result) {
			try {
				btnFareDialog.setEnabled(true);
				// A one-element result is the "NA" failure marker. Otherwise the text after the
				// first ":" of the last entry is shown, so a last entry "X: 500" with class SL
				// shows "SL - INR 500".
				if (result.length == 1) {
					if (btnFareDialog != null)
						btnFareDialog.setText("Error");
					return;
				}
				if (btnFareDialog != null)
					btnFareDialog.setText((tvTrainClass.getText().toString()
							+ " - INR " + result[result.length - 1].split(":")[1]
								.trim()));
			} catch (Exception e) {
				// Any failure while updating the button is swallowed, leaving it as already set.
				System.out.println("Saved the App from Crashing!");
			}
		}

		GetFareDataWorker(Context c) {
			context = c;
		}

		/**
		 * Returns header lines for name, type and distance, plus the base-fare breakup split on
		 * commas when it contains a comma. A response under 40 characters, or any exception, gives
		 * the one-element array {"NA"}.
		 */
		String[] getFareData(String trainCode, String source, String dest,
				String day, String month, String tktClass) {
			String result = "";

			String istatkalParam = "";
			// Tatkal is read from the shared toggle, as in getSeatAvailabilityData.
			if (ivTatkal.getTag().toString().equals("on"))
				istatkalParam = "true";
			else
				istatkalParam = "false";

			String resultTemp = "http://fares.example/railway_enquiry_utils?servicecode=getfareNew&&traincode="
					+ trainCode
					+ "&&src="
					+ source
					+ "&&dest="
					+ dest
					+ "&&day="
					+ day
					+ "&&month="
					+ month
					+ "&&tktclass="
					+ tktClass
					+ "&&isTatkal=" + istatkalParam;

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGetRequest = new HttpGet(resultTemp);

				RailwayApiClient client = new RailwayApiClient();
				result = client.getFareEnquiry(trainCode, day, month,
						tktClass, source, dest, istatkalParam);
				Gson gson = new Gson();

				if (result.length() < 40) {
					String[] res = { "NA" };
					return res;
				}
				FareInfoResult fir = gson.fromJson(result, FareInfoResult.class);

				ArrayList<String> arr = new ArrayList<String>();
				String[] res;
				arr.add("Train Name: " + fir.train_Name);
				arr.add("Train Type: " + fir.train_Type);
				arr.add("Total Distance: " + fir.distance);
				String breakup = fir.fare_details.getBase_Fare();
				if (breakup.contains(",")) {
					ArrayList<String> list = new ArrayList<String>(Arrays
							.asList(breakup.split(",")));
					arr.addAll(list);
				}
				res = arr.toArray(new String[arr.size()]);
				return res;
			} catch (Exception e) {
				String[] res = { "NA" };
				return res;
			}
		}

	}

	/**
	 * Looks up nearby destinations for the chosen destination. On success it stores them as JSON
	 * and turns the options menu on.
	 */
	private class GetDestinations extends
			AsyncTask<String, Void, ArrayList<NearbyDestination>> {

		String stationCode;
		String sourceStnCode;

		GetDestinations(String stationCode, String sourceStnCode) {
			this.stationCode = stationCode;
			this.sourceStnCode = sourceStnCode;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<NearbyDestination> doInBackground(String... params) {
			return getDestinations(stationCode, sourceStnCode);
		}

		@Override
		protected void onPostExecute(ArrayList<NearbyDestination> result) {
			// An empty or failed lookup leaves the options menu hidden.
			if (result == null || result.size() == 0)
				return;
			setNearbyDestinationJson(new Gson().toJson(result));
			// The JSON is stored before the menu is enabled, so the places item always has data to
			// pass.
			setHasOptionsMenu(true);

		}

		private ArrayList<NearbyDestination> getDestinations(String stationCode,
				String sourceStnCode) {
			HttpResponse resp;
			HttpGet get;
			HttpClient client;
			String res = "";
			String url = "http://railapi.example:8080/HIQApi/GetMappingByCode?code="
					+ stationCode + "&s=seat&src=" + sourceStnCode;
			String encodedUrl = "http://railapi.example/proxy/default.aspx?url="
					+ url;

			ArrayList<NearbyDestination> al = null;

			try {
				// Timeouts of 15 seconds to connect and 20 seconds to read bound the lookup. The
				// response is read as gzip.
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
				HttpConnectionParams.setSoTimeout(httpParams, 20000);
				client = new DefaultHttpClient(httpParams);

				get = new HttpGet(encodedUrl);
				resp = client.execute(get);
				HttpEntity responseEntity = resp.getEntity();
				InputStream stream = responseEntity.getContent();

				res = readGzipData(stream);

				NearbyDestination[] list = new Gson().fromJson(res,
						NearbyDestination[].class);
				// A null parse result returns null, and so does any exception.
				if (list == null)
					return null;
				al = new ArrayList<NearbyDestination>(Arrays.asList(list));

			} catch (Exception e) {
				return null;
			}
			return al;
		}
	}

}
