/*
 * Runs the PNR status screen: a 10-digit number typed by the user is prepended to a
 * comma-separated "pnrs" preference that feeds the autocomplete list, then handed to
 * PnrWebviewBasedCheckerActivity under request code 5999. When that activity returns JSON,
 * onActivityResult parses it into a PnrResult, saves it through saveToLocalAndUpdateTrackerButton,
 * fills the result card and passenger rows, and starts GetDestinations. The fields destStation,
 * pnrNo, pnrData and trainNo are written when a result is handled and read later by the route,
 * running-status and menu actions. RegisterForPnrChanges turns tracking on or off for the shown
 * PNR, and the options menu appears only after nearby destinations arrive.
 */
package com.garrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.garrodex.gcm.GCM;
import com.garrodex.interfaces.OnBackPressedListener;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.db.StationsDb;
import com.ralterix.mironex.NearbyDestinationsFragment;
import com.ralterix.pnr.manager.PNRTracker;
import com.ralterix.pnr.manager.PnrManagerFragment;
import com.ralterix.pnr.manager.PnrResultStoragePojo;
import com.ralterix.pnr.pnrWebviewBased.PnrWebviewBasedCheckerActivity;
import com.ralterix.pojo.PnrResult;
import com.ralterix.pojo.PnrResult.PnrStatus;
import com.ralterix.storage.utils.GenericStorageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Serves as the click listener for the search, saved, status and route buttons through the single
 * onClick switch; the back-press hook from OnBackPressedListener has an empty body.
 */
public class PnrFragment extends Fragment implements OnClickListener,OnBackPressedListener{

	AutoCompleteTextView etPnrNumber;
	Button btnPnrSearch, btnStatus, btnRoute, btnSavedPnr,imgViewCoachMap;
	private ProgressDialog progressDialog;

	RelativeLayout rlResult;
	TextView tvDateOfJourney, tvFromStation, tvToStation, tvTrainNameNo,
			tvPnrNumber, tvTicketClass, tvChartingStatus, tvStatus;
	ImageView imageViewStatus, imageViewShare,ivTracker;
	/**
	 * Raw JSON of the last accepted result; it is sent as the "data" form field when nearby
	 * destinations are fetched.
	 */
	String pnrData = "";
	/**
	 * PNR number tied to the last accepted result; onActivityResult takes it from the returned
	 * extra rather than from the input box.
	 */
	String pnrNo = "";
	private Button btnPnrTrack;
	/**
	 * Kept from onCreateView so the result handlers can inflate passenger header and row layouts
	 * later.
	 */
	private LayoutInflater inflater;
	private LinearLayout lvPassengerInfo;
	private Tracker tracker;

	/**
	 * Gson JSON of the nearby destinations list; it stays null until GetDestinations gets a
	 * non-empty list, and the menu action passes it on as "dataJson".
	 */
	private String nearbyDestinationJson;
	private InterstitialAd interstitial;
	/**
	 * Train number with every '*' removed, passed as "trainCode" to the running-status and route
	 * screens; it is the empty string until a result has been handled.
	 */
	private String trainNo = "";
	
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The "pnrs" preference holds previously searched numbers joined by commas, newest first,
		// for example "2222222222,1111111111,".
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		String pnrs = preferences.getString("pnrs", "");
		// Splitting an empty preference gives one empty string, which removeBlanks drops, so a
		// first run shows no suggestions.
		String[] pnrArray = pnrs.split(",");

		this.inflater = inflater;

		view = inflater.inflate(R.layout.pnr_fragment_nui, container, false);
		etPnrNumber = (AutoCompleteTextView) view
				.findViewById(R.id.etPnrNumber);

		btnPnrSearch = (Button) view.findViewById(R.id.btnPnrSearch);

		btnRoute = (Button) view.findViewById(R.id.btnRoute);
		btnStatus = (Button) view.findViewById(R.id.btnStatus);
		btnSavedPnr = (Button) view.findViewById(R.id.btnSavedPnr);

		btnRoute.setOnClickListener(this);
		btnStatus.setOnClickListener(this);
		btnSavedPnr.setOnClickListener(this);
		

		imgViewCoachMap = (Button) view.findViewById(R.id.imgViewCoachMap);

		imageViewStatus = (ImageView) view.findViewById(R.id.imageViewStatus);
		imageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);
		ivTracker = (ImageView) view.findViewById(R.id.ivTracker);

		tvPnrNumber = (TextView) view.findViewById(R.id.tvPnrNumber);
		tvDateOfJourney = (TextView) view.findViewById(R.id.tvDateOfJourney);
		tvFromStation = (TextView) view.findViewById(R.id.tvFromStation);
		tvToStation = (TextView) view.findViewById(R.id.tvToStation);

		tvTicketClass = (TextView) view.findViewById(R.id.tvTicketClass);
		tvChartingStatus = (TextView) view.findViewById(R.id.tvChartingStatus);
		tvTrainNameNo = (TextView) view.findViewById(R.id.tvTrainNameNo);

		tvStatus = (TextView) view.findViewById(R.id.tvStatus);

		lvPassengerInfo = (LinearLayout) view
				.findViewById(R.id.passengerCurrentInfo);

		rlResult = (RelativeLayout) view.findViewById(R.id.rlResult);
		// INVISIBLE rather than GONE keeps the card's space in the layout while no result is
		// available.
		rlResult.setVisibility(View.INVISIBLE);

		btnPnrTrack = (Button) view.findViewById(R.id.btnPnrTrack);

		TextView textView = (TextView) view.findViewById(R.id.textView2);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_dropdown_item_1line,
				removeBlanks(pnrArray));
		etPnrNumber.setAdapter(adapter);
		// A threshold of 1 makes suggestions appear after the first typed character.
		etPnrNumber.setThreshold(1);
		btnPnrSearch.setOnClickListener(this);

		// The cast needs the application object to be GlobalClass; the returned tracker is also
		// used later for event hits.
		tracker = ((GlobalClass) getActivity().getApplicationContext())
				.getTracker();
		
		
		tracker.setScreenName("PNR Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.pnr_status_screen_title);
		
		// Opens the coach map screen in the shared llFragmentReplace container and sets the action
		// bar title before the transaction runs.
		imgViewCoachMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getSupportActionBar().setTitle(
						R.string.coach_map_screen_title);
				FragmentManager fm = getFragmentManager();

				if (null != fm) {

					FragmentTransaction fragmentTransaction = fm
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
					CoachMapFragment coachMapFragment = new CoachMapFragment();
					
					fragmentTransaction.replace(R.id.llFragmentReplace,
							coachMapFragment);
					// Putting the replacement on the back stack lets Back return to this PNR
					// screen.
					fragmentTransaction.addToBackStack(null);

					fragmentTransaction.commit();

				}
			}
		});
		
		// Only asks MainActivity for a new interstitial; the screen name passed in is not read by
		// the method.
		registerInterstitialsListners("PNR Fragment");

		try
		{
		// The GCM object is only constructed here; any exception is printed so the screen still
		// loads.
		GCM gcm = new GCM(getActivity());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// The menu stays hidden until GetDestinations.onPostExecute turns it on with a non-empty
		// result.
		setHasOptionsMenu(false);
		
		
		return view;
	}

	/**
	 * Requests a fresh interstitial through MainActivity only when its interstitialMain field is
	 * non-null; otherwise it does nothing.
	 */
	private void registerInterstitialsListners(String screenName) {
		if(((MainActivity)getActivity()).interstitialMain!=null)
		{
			((MainActivity)getActivity()).requestNewInterstitialEpom();
		}
	}

	/**
	 * Alternates between false and true using the "inter_pnr" counter, which defaults to 1. The
	 * first call reads 1, which is odd, stores 2 and returns false; the next reads 2, stores 3 and
	 * returns true. The count is written with commit, so each call updates storage synchronously.
	 */
	private boolean isInterstitialsAdsCanBeShown() {
		
		int value = 0;

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		value = pref.getInt("inter_pnr", 1);

		if (value % 2 == 0) {
			pref.edit().putInt("inter_pnr", value + 1).commit();

			return true;
		} else {

			pref.edit().putInt("inter_pnr", value + 1).commit();

			return false;
		}

	}


	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// getFragmentManager can be null when the fragment is detached; each navigation case then
		// does nothing.
		FragmentManager fm = getFragmentManager();

		switch (view.getId()) {

		case R.id.btnSavedPnr:

			if (null != fm) {

				FragmentTransaction fragmentTransaction = fm
						.beginTransaction();
				((MainActivity) getActivity()).getSupportActionBar().setTitle(
						R.string.pnr_history_screen_title);
				// The history screen receives an empty argument bundle.
				Bundle bundle = new Bundle();

				PnrManagerFragment pnrManagerFragment = new PnrManagerFragment();
				pnrManagerFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.llFragmentReplace,
						pnrManagerFragment);
				fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commit();

			}
			break;
			
		case R.id.btnStatus:
			if (null != fm) {

				FragmentTransaction fragmentTransaction = fm
						.beginTransaction();
				((MainActivity) getActivity()).getSupportActionBar().setTitle(
						R.string.running_status_screen_title);
				
				Bundle bundle = new Bundle();
				// trainNo is still empty if no result has been shown, so the next screen gets an
				// empty code.
				bundle.putString("trainCode", trainNo);

				RunningStatusFragment runningStatusFragment=new RunningStatusFragment();
				runningStatusFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.llFragmentReplace,
						runningStatusFragment);
				fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commit();

			}
			break;

		case R.id.btnRoute:
			
			if (null != fm) {

				FragmentTransaction fragmentTransaction = fm
						.beginTransaction();
				((MainActivity) getActivity()).getSupportActionBar().setTitle(
						R.string.train_route_screen_title);
				
				Bundle bundle = new Bundle();
				// Passes the same trainNo key that the running-status case uses.
				bundle.putString("trainCode", trainNo);

				TrainRoutesFragment trainRoutesFragment=new TrainRoutesFragment();
				trainRoutesFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.llFragmentReplace,
						trainRoutesFragment);
				fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commit();

			}
			
			break;

		case R.id.btnPnrSearch:

			// Hides the soft keyboard first so the result area is not covered.
			closeKeyboard();
			// A new dialog is created on each search and stored in the shared field that
			// GetDataWorker.onPreExecute and onPostExecute show and dismiss.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog
					.setMessage(getString(R.string.progress_dialog_please_wait_label));
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.progress_dialog_hide_button_label),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							dialog.dismiss();
						}
					});
			
			// Only the length is checked: any 10 characters pass, and the input type of the view
			// decides whether they are digits.
			if (etPnrNumber.getText().length() == 10) {
				
				// Tracking Hit Builder
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("PNR Status")
						.setAction("Hit Get PNR")
						.setLabel("PNR Fragment").setValue(1).build());
				
				Intent intent=new Intent(getActivity(),PnrWebviewBasedCheckerActivity.class);
				intent.putExtra("pnr", etPnrNumber.getText().toString());
				// Request code 5999 must match the check in onActivityResult, or the returned data
				// is ignored.
				startActivityForResult(intent, 5999);
				
				 SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(getActivity());
		            // The new number is prepended even when it is already in the list. The stored
		            // string can hold repeats, for example "A,B,A,", and removeBlanks collapses
		            // them when the suggestions are rebuilt.
		            pref.edit().putString("pnrs", etPnrNumber.getText().toString()+","+pref.getString("pnrs", "")).commit();
		      String pnrs = pref.getString("pnrs", "");
				
		      String[] pnrArray = pnrs.split(",");
		      // The adapter is rebuilt straight away so the number just searched is offered on the
		      // next use.
		      ArrayAdapter<String> adapter = new ArrayAdapter<String>(
		  			getActivity(),
		  			android.R.layout.simple_dropdown_item_1line,
		  			removeBlanks(pnrArray));
		  	etPnrNumber.setAdapter(adapter);
		  	etPnrNumber.setThreshold(1);
		  	
			} else {

				// Shown for any input whose length is not exactly 10.
				Toast.makeText(getActivity(),
						R.string.pnr_status_invalid_pnr_error,
						Toast.LENGTH_SHORT).show();
			}

			break;

		}

	}

	/**
	 * Drops null and empty entries, then removes repeats while keeping the first place each value
	 * appears, since LinkedHashSet keeps insertion order. For example {"A","","B","A"} becomes
	 * {"A","B"}.
	 */
	String[] removeBlanks(String[] values) {
		List<String> list = new ArrayList<String>(Arrays.asList(values));
		list.removeAll(Collections.singleton(null));
		list.removeAll(Collections.singleton(""));
		Set<String> set = new LinkedHashSet<String>(list);
		return set.toArray(new String[set.size()]);
	}

	/**
	 * Fetches PNR JSON through RailwayApiClient.getPnrStatus on the calling thread and parses it
	 * with Gson. A successful parse also sets destStation, pnrData, pnrNo and trainNo as side
	 * effects; too short a reply or any exception returns null.
	 */
	PnrResult getData(String pnrNo) {

		String path = "http://railinfo.example/proxy/default.aspx?url=http://railinfo.example:8088/RailwayUtilsPNR/RailInfoPNRStatus?servicecode=getPnr&&pnr="
				+ pnrNo;

		try {

			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			new DefaultHttpClient(httpParameters);
			new HttpGet(path);

			RailwayApiClient railwayApiClient = new RailwayApiClient();
			String json = railwayApiClient.getPnrStatus(pnrNo);

			Gson gson = new Gson();

			// A reply of 64 characters or fewer is treated as no result and is never parsed.
			if (json.length() < 65) {
				return null;
			}

			else {
				PnrResult pnrResult = gson.fromJson(json, PnrResult.class);
				destStation = pnrResult.toStationCode;
				pnrData = json;
				this.pnrNo = pnrNo;
				
				// Stars are stripped so the train code passed to other screens is plain.
				trainNo=pnrResult.trainNo.replace("*", "");
				return pnrResult;
			}
		} catch (Exception e) {

		}

		return null;

	}

	/**
	 * Runs getData on a worker thread and, on the main thread, fills the same result card that
	 * onActivityResult fills. It needs the shared progressDialog to have been created beforehand,
	 * which the search branch of onClick does.
	 */
	private class GetDataWorker extends AsyncTask<String, Void, PnrResult> {
		Context context;

		GetDataWorker(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			// Hides any earlier result while the new request runs.
			rlResult.setVisibility(View.INVISIBLE);
		}

		@Override
		protected PnrResult doInBackground(String... pnrNumbers) {
			return getData(pnrNumbers[0]);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final PnrResult result) {
			// The whole update is wrapped so that any failure only prints a message; the card may
			// then be left partly filled.
			try {

				progressDialog.dismiss();

				if (result == null) {

					// On failure a toast appears and RailwayApiClient.openLink is asked to open an
					// external enquiry page.
					Toast.makeText(context,
							R.string.pnr_status_error_dialog_title,
							Toast.LENGTH_SHORT).show();
						
					RailwayApiClient railwayApiClient = new RailwayApiClient();
					railwayApiClient.openLink(
							"http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en", getActivity());
					return;

				}
				else {
					
				
					// The record is stored under the text now in the input box, which may differ
					// from the number passed to getData if the user edited the field.
					final PnrResultStoragePojo pnrdata = saveToLocalAndUpdateTrackerButton(result,etPnrNumber.getText().toString());
					
					btnPnrTrack.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The tag set by saveToLocalAndUpdateTrackerButton or
							// RegisterForPnrChanges decides the action: "off" sends "add" and
							// anything else sends "del".
							if (ivTracker.getTag().toString().equals("off")) {
								new RegisterForPnrChanges("add",
										getGCMToken(context), pnrdata.getPnrNo(),
										result.boardingDate, ivTracker, pnrdata).execute("");
							} else {
								new RegisterForPnrChanges("del",
										getGCMToken(context), pnrdata.getPnrNo(),
										result.boardingDate, ivTracker, pnrdata).execute("");
							}
						}
					});

					rlResult.setVisibility(View.VISIBLE);

					// Station names come from the local database, with the raw codes as a fallback
					// when the lookup fails.
					final String[] boardingReserved = getSrcDestFromDB(
							result.boardingPoint, result.reservedUptoStationCode);
					
					// convertDate turns dd-MM-yyyy into dd-MMM-yyyy, with the month abbreviated in
					// the default locale and upper-cased.
					tvDateOfJourney.setText(convertDate(result.boardingDate
							.toUpperCase()));
					tvFromStation.setText(boardingReserved[0].toUpperCase());
					tvToStation.setText(boardingReserved[1].toUpperCase());
					tvPnrNumber.setText(etPnrNumber.getText().toString());
					tvTicketClass.setText(result.ticketClass);
					tvTrainNameNo.setText(result.trainNo.replace("*", "") + " / "
							+ result.trainName);

					// Any charting text containing "not", in any case, counts as not done.
					if (result.chartingStatus.toLowerCase().contains("not")) {
						tvChartingStatus.setText("CHARTING NOT DONE");
					} else {
						tvChartingStatus.setText("CHARTING DONE");
					}
					String status;
					// Only the first passenger sets the headline status. The order of checks
					// matters: "cnf" or "confirmed" wins over "rac", which wins over "w/l" and
					// then "can". With no passengers the status text and icon keep whatever they
					// showed before.
					if (result.pnrPassengerData.length > 0) {

						String currentStatus = result.pnrPassengerData[0]
								.getCurrentStatus().toLowerCase();
						if (currentStatus.contains("cnf")
								|| currentStatus.contains("confirmed")) {
							status = "CONFIRMED";
							tvStatus.setText(status);
							imageViewStatus
									.setImageResource(R.drawable.pnr_confirm_nui);

						} else if (currentStatus.contains("rac")) {
							tvStatus.setText("RAC");
							imageViewStatus
									.setImageResource(R.drawable.pnr_rac_status_nui);
						} else if (currentStatus.contains("w/l")) {
							tvStatus.setText("WAITING");
							imageViewStatus
									.setImageResource(R.drawable.pnr_waiting_nui);
						}

						else if (currentStatus.contains("can")) {
							tvStatus.setText("CANCELLED");
							imageViewStatus
									.setImageResource(R.drawable.pnr_waiting_nui);
						} else {
							// Unknown statuses are shown as written, with runs of whitespace
							// collapsed, trimmed and upper-cased.
							tvStatus.setText(currentStatus
									.replaceAll("\\s+", " ").trim()
									.toUpperCase());
							imageViewStatus
									.setImageResource(R.drawable.pnr_waiting_nui);
						}

					}

					// Clearing first keeps repeated lookups from stacking rows. Four header views
					// follow in fixed order, with header2 inflated twice, and then one row for
					// each passenger.
					lvPassengerInfo.removeAllViews();
					View passengerHeader3 = inflater.inflate(
							R.layout.pnr_fragment_passsenger_header3, null);

					lvPassengerInfo.addView(passengerHeader3);
					
					View passengerHeader2 = inflater.inflate(
							R.layout.pnr_fragment_passsenger_header2, null);

					lvPassengerInfo.addView(passengerHeader2);

					View passengerHeader = inflater.inflate(
							R.layout.pnr_fragment_passsenger_item_header, null);

					lvPassengerInfo.addView(passengerHeader);
					View passengerHeader1 = inflater.inflate(
							R.layout.pnr_fragment_passsenger_header2, null);

					lvPassengerInfo.addView(passengerHeader1);
					
					// Each row shows the passenger number plus the booking and current status,
					// upper-cased with whitespace runs collapsed.
					for (PnrStatus pnrstatus : result.pnrPassengerData) {
						View passengerItem = inflater.inflate(
								R.layout.pnr_fragment_passsenger_item, null,
								false);
						TextView tvNo = (TextView) passengerItem
								.findViewById(R.id.tvNo1);

						TextView tvBookingStatus = (TextView) passengerItem
								.findViewById(R.id.tvBookingStatus1);
						TextView tvCurrentStatus = (TextView) passengerItem
								.findViewById(R.id.tvCurrentStatus1);

						tvNo.setText(pnrstatus.getPassengerNo() + "");
						tvCurrentStatus.setText(pnrstatus.getCurrentStatus()
								.toUpperCase().replaceAll("\\s+", " "));

						tvBookingStatus.setText(pnrstatus.getBookingStatus()
								.toUpperCase().replaceAll("\\s+", " "));

						lvPassengerInfo.addView(passengerItem);
					}
					
					// Button on click listener
					imageViewShare.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								sharePnrResults(etPnrNumber.getText()
										.toString(), result);
								// Tracking Hit Builder
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("Share results")
										.setAction("Hit share icon")
										.setLabel("Pnr results").setValue(1)
										.build());
							} catch (Exception e) {
							}

						}
					});

					// Up to API 13, execute already runs tasks in parallel; on newer versions
					// execute is serial, so the thread-pool executor is used to avoid waiting
					// behind other tasks.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
						new GetDestinations(destStation, pnrNo, pnrData)
								.execute("");
					} else {
						new GetDestinations(destStation, pnrNo, pnrData)
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										"");
					}
				}

				// A second dismiss on an already dismissed dialog has no further effect.
				progressDialog.dismiss();

			} catch (Exception ex) {
				System.out.println("Saved the App from Crashing!");
			}

		}

	}

	/**
	 * Builds a non-cancellable alert with the server-error message and a single Ok button that
	 * closes it.
	 */
	public void showErrorDialog(final Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.pnr_status_error_dialog_title);
		builder.setMessage(R.string.pnr_status_pnr_server_error)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {

						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the display names for the boarding and reserved-upto codes. If the database cannot
	 * be created or queried, it returns the codes themselves in the same order, and the database
	 * is closed in every case once opening has been tried.
	 */
	private String[] getSrcDestFromDB(String boardingStationCode,
			String reservedStationCode) {

		String[] placeHolders = { boardingStationCode, reservedStationCode };

		StationsDb db = new StationsDb(getActivity()
				.getApplicationContext());
		try {
			db.createDataBase();
		} catch (Exception ex) {
			return placeHolders;
		}

		try {

			db.openDataBase();
			String boardingStationName = db.selectByCode(boardingStationCode);
			String reservedStationName = db.selectByCode(reservedStationCode);
			return new String[] { boardingStationName, reservedStationName };
		} catch (Exception ex) {
			return placeHolders;
		} finally {
			db.close();
		}
	}

	/**
	 * Reformats a dd-MM-yyyy string to dd-MMM-yyyy in upper case after removing every space. If it
	 * cannot be parsed, the space-stripped input is returned as is.
	 */
	private String convertDate(String dateToConvert) {
		try {
			dateToConvert = dateToConvert.replace(" ", "").trim();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd-MM-yyyy");
			Date tempDate = simpleDateFormat.parse(dateToConvert);

			simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
			dateToConvert = simpleDateFormat.format(tempDate);
			return dateToConvert.toUpperCase();
		} catch (Exception ex) {

		}
		return dateToConvert;
	}

	/**
	 * Builds a plain-text summary with a download line, the PNR, train, date and class, then one
	 * "Pass-N:" line per passenger numbered from 1. Each double space in a status is replaced
	 * once; longer runs may leave spaces behind.
	 */
	private void sharePnrResults(String pnrId, PnrResult pnrResult) {
		if (pnrResult == null)
			return;

		StringBuilder message = new StringBuilder();
		message.append("Shared via Indian Railways App. Download from https://app-download.example");
		message.append("\n");
		message.append("\n");
		message.append("PNR: " + pnrId);
		message.append("\n");
		message.append("Train: " + pnrResult.trainNo.replace("*", "")
				+ " / " + pnrResult.trainName);
		message.append("\n");
		message.append("Date: " + pnrResult.boardingDate);

		message.append("\n");
		message.append("Class: " + pnrResult.ticketClass);
		message.append("\n");
		message.append("Passengers:");
		message.append("\n");
		int index = 1;
		for (PnrStatus pnrStatus : pnrResult.pnrPassengerData) {
			message.append("Pass-" + index + ": "
					+ pnrStatus.getCurrentStatus().replace("  ", " "));

			message.append("\n");
			index++;
		}

		shareResultsMessage(message.toString(), "PNR no:" + pnrId);

	}

	/**
	 * Sends the text through an ACTION_SEND chooser titled "Share using"; the subject argument is
	 * not put into the intent.
	 */
	private void shareResultsMessage(String result, String subject) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, result);
		startActivity(Intent.createChooser(sendIntent, "Share using"));

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// This callback only runs after setHasOptionsMenu(true), which happens once destinations
		// have been fetched.
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.hiq_destination_icon, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Opens the nearby-destinations screen with the stored destinations JSON and the
		// destination station code as arguments.
		case R.id.places:

			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Hiq Destinations")
					.setAction("Hit get nearby places").setLabel("HIQ")
					.setValue(1).build());

			FragmentManager fm = getFragmentManager();

			if (null != fm) {

				FragmentTransaction fragmentTransaction = fm
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(
						R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				
				Bundle bundle = new Bundle();
 
				bundle.putString("dataJson", getNearbyDestinationJson());
				bundle.putString("code", destStation);

				NearbyDestinationsFragment nearbyDestinationsFragment = new NearbyDestinationsFragment();
				nearbyDestinationsFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.llFragmentReplace,
						nearbyDestinationsFragment);
				fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commit();

			}

			return true;

		default:
			// Any other item is left to the default handling.
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Destination station code of the last accepted result; GetDestinations and the places menu
	 * item read it.
	 */
	String destStation;

	/**
	 * The station code, PNR number and JSON are copied when the task is built, so later changes to
	 * the fragment's fields do not affect a request already running.
	 */
	private class GetDestinations extends
			AsyncTask<String, Void, ArrayList<NearbyDestination>> {

		String stationCode;
		String pnrNo;
		String pnrData;

		GetDestinations(String stationCode, String pnrNo, String pnrData) {
			this.stationCode = stationCode;
			this.pnrNo = pnrNo;
			this.pnrData = pnrData;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<NearbyDestination> doInBackground(String... params) {

			return getDestinations(stationCode, pnrNo, pnrData);
		}

		@Override
		protected void onPostExecute(final ArrayList<NearbyDestination> result) {

			// A failed or empty fetch leaves the menu hidden and the stored JSON unchanged.
			if (result == null || result.size() == 0) {
				return;

			}

			Gson gson = new Gson();
			setNearbyDestinationJson(gson.toJson(result));
			// Showing the menu only now ensures the places action always has data to pass on.
			setHasOptionsMenu(true);
		}

	}

	/**
	 * POSTs a form made of code, s=pnr, num and data, plus the token, a UUID, the SDK level and
	 * the app version code, and reads the reply as a JSON array of NearbyDestination. A null parse
	 * or any exception returns null.
	 */
	private ArrayList<NearbyDestination> getDestinations(String stationCode,
			String pnrNo, String pnrData) {
		String path = "http://railinfo.example/proxy/default.aspx?url=http://railinfo.example:8080/HIQApi/GetMappingByCode?code="
				+ stationCode;

		try {

			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(
					"http://railinfo.example:8080/HIQApi/GetMappingByCode");
			HttpResponse response;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("code", stationCode));
			params.add(new BasicNameValuePair("s", "pnr"));
			params.add(new BasicNameValuePair("num", pnrNo));
			params.add(new BasicNameValuePair("data", pnrData));
			
			// The device fields have their own try so a failure there still sends the first four
			// fields, plus any device fields added before the failure.
			try
			{
				
				params.add(new BasicNameValuePair("tk", getGCMToken(getContext())));
				params.add(new BasicNameValuePair("uid", GCM.getUUID(getContext())));
				params.add(new BasicNameValuePair("s_id", ""+Build.VERSION.SDK_INT));
				params.add(new BasicNameValuePair("appVid", ""+getContext().getPackageManager()
						.getPackageInfo(getContext().getPackageName(), 0).versionCode));
				
				
			}catch(Exception ex)
			{
				
			}
			
			
			

			// The form body is URL-encoded as UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			response = httpClient.execute(httpPost);

			String json = EntityUtils.toString(response.getEntity());
			Gson gson = new Gson();
			NearbyDestination[] destinations = gson.fromJson(json,
					NearbyDestination[].class);

			if (destinations == null)
				return null;

			return new ArrayList<NearbyDestination>(Arrays.asList(destinations));

		} catch (Exception ex) {
			return null;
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

	public String getNearbyDestinationJson() {
		return nearbyDestinationJson;
	}

	public void setNearbyDestinationJson(String nearbyDestinationJson) {
		this.nearbyDestinationJson = nearbyDestinationJson;
	}

	/**
	 * Decompresses a gzip stream and reads it as UTF-8 line by line, adding "\n" after each line
	 * so the output always ends with a newline. Any error returns "" and discards what was read so
	 * far.
	 */
	private String readGzipData(InputStream input) {
		StringBuilder output = new StringBuilder();

		try {

			BufferedReader in = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(input), "UTF-8"));

			String str;
			while ((str = in.readLine()) != null) {
				output.append(str + "\n");
			}

			return output.toString();

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Loads the saved record for this PNR and replaces its result data, keeping the stored tracker
	 * flag and setting the icon and tag to match. With no saved record, or on any exception, it
	 * creates a new record with both timestamps set to now and tracking "false", overwriting
	 * whatever was stored. The returned record is the one the tracker button uses.
	 */
	public PnrResultStoragePojo saveToLocalAndUpdateTrackerButton(
			PnrResult result, String pnrNoTracker) {
		GenericStorageManager storageManager = new GenericStorageManager();
		String pnrDataString = "";
		PnrResultStoragePojo pnrData = null;
		try {
			pnrDataString = storageManager.getData(pnrNoTracker, getActivity())
					.trim();
			// Gson only parses a non-empty stored string; the branch below relies on the same
			// length test so pnrData is never used uninitialised.
			if(pnrDataString.length()> 0) {
			pnrData = new Gson().fromJson(pnrDataString,
					PnrResultStoragePojo.class);
			}

			if (pnrDataString.length() > 0) {
				pnrData.setPnrData(result);
				storageManager.addData(pnrNoTracker, new Gson().toJson(pnrData), getActivity());
				// The tracker flag is stored as the string "true" or "false" and compared without
				// regard to case.
				if (pnrData.getTrackerOn().equalsIgnoreCase("true")) {
					ivTracker.setImageResource(R.drawable.tatkal_on_nui);
					ivTracker.setTag("on");
				} else {
					ivTracker
					.setImageResource(R.drawable.tatkal_off_nui);
			ivTracker.setTag("off");
				}
			} else {
				ivTracker
						.setImageResource(R.drawable.tatkal_off_nui);
				ivTracker.setTag("off");
				pnrData = new PnrResultStoragePojo();

				pnrData.setPnrData(result);
				pnrData.setPnrNo(pnrNoTracker);
				pnrData.setFirstCheckedOn(GenericStorageManager.getCurrentTime());
				pnrData.setLastCheckedOn(GenericStorageManager.getCurrentTime());
				pnrData.setTrackerOn("false");

				storageManager.addData(pnrNoTracker,
						new Gson().toJson(pnrData), getActivity());
			}
		} catch (Exception ex) {
			// Any failure while reading or parsing falls back to a new record with tracking off.
			ivTracker.setImageResource(R.drawable.tatkal_off_nui);
			ivTracker.setTag("off");
			pnrData = new PnrResultStoragePojo();

			pnrData.setPnrData(result);
			pnrData.setPnrNo(pnrNoTracker);
			pnrData.setFirstCheckedOn(GenericStorageManager.getCurrentTime());
			pnrData.setLastCheckedOn(GenericStorageManager.getCurrentTime());
			pnrData.setTrackerOn("false");

			storageManager.addData(pnrNoTracker, new Gson().toJson(pnrData),
					getActivity());
		}

		return pnrData;

	}

	/**
	 * Uses "registration_id" from the "ralterix" preferences when it is set. Otherwise it falls
	 * back to GCM.getUUID, and a null, empty or failing result becomes the literal "notoken".
	 */
	private String getGCMToken(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("ralterix", Context.MODE_PRIVATE);
		String registrationId = sharedPreferences.getString("registration_id",
				"");
		if (registrationId.isEmpty()) {
			try {
				registrationId = GCM.getUUID(context);
				if (null == registrationId || registrationId.length() <= 0) {
					registrationId = "notoken";
				}
			} catch (Exception ex) {
				registrationId = "notoken";
			}
		}
		return registrationId;
	}

	/**
	 * Registers or unregisters the PNR for change updates through PNRTracker on a worker thread.
	 * Only a reply of "success" flips the icon and tag and saves the new tracker flag; any other
	 * reply shows an error toast.
	 */
	public class RegisterForPnrChanges extends
			AsyncTask<String, Void, String> {

		String action;
		String pnr, token, dateOfJourney;
		/**
		 * Shadows the fragment's field of the same name; the view passed in is the one updated.
		 */
		private ImageView ivTracker;
		private PnrResultStoragePojo pnrdata;
		/**
		 * A dialog of its own, so it does not touch the search dialog held by the fragment.
		 */
		private ProgressDialog progressDialog;

		/**
		 * Sets both the first-checked and last-checked times to now, then rewrites the stored JSON
		 * under the record's PNR number; failures are ignored.
		 */
		private void updatePnrToLocal(PnrResultStoragePojo pnrToUpdate) {
			try {
				pnrToUpdate.setLastCheckedOn(GenericStorageManager.getCurrentTime());
				pnrToUpdate
						.setFirstCheckedOn(GenericStorageManager.getCurrentTime());
				GenericStorageManager manager = new GenericStorageManager();
				manager.addData(pnrToUpdate.getPnrNo(),
						new Gson().toJson(pnrToUpdate), getActivity());
			} catch (Exception ex) {

			}

		}

		/**
		 * Unlike the fragment's display version, this returns yyyy-MM-dd for the server call;
		 * unparsable input comes back with its spaces removed.
		 */
		private String convertDate(String dateToConvert) {
			try {
				dateToConvert = dateToConvert.replace(" ", "").trim();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"dd-MM-yyyy");
				Date tempDate = simpleDateFormat.parse(dateToConvert);

				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				dateToConvert = simpleDateFormat.format(tempDate);
				return dateToConvert.toUpperCase();
			} catch (Exception ex) {

			}
			return dateToConvert;
		}

		/**
		 * Builds its dialog here, so the task must be created while the fragment is attached, as
		 * the click handlers do.
		 */
		RegisterForPnrChanges(String action, String token, String pnr,
				String dateOfJourney, ImageView ivTracker,
				PnrResultStoragePojo pnrdata) {
			this.action = action;
			this.pnr = pnr;
			this.token = token;
			this.dateOfJourney = convertDate(dateOfJourney);

			this.ivTracker = ivTracker;
			this.pnrdata = pnrdata;

			progressDialog = new ProgressDialog(getActivity());
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog
					.setMessage(getString(R.string.progress_dialog_please_wait_label));
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.progress_dialog_hide_button_label),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							dialog.dismiss();
						}
					});

		}

		/**
		 * Still overrides AsyncTask.onPreExecute even though the annotation is missing.
		 */
		protected void onPreExecute() {

			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			PNRTracker pnrTracker = new PNRTracker();
			return pnrTracker.manageAutoPNRServerRegistration(action, token,
					pnr, dateOfJourney);

		}

		@Override
		protected void onPostExecute(final String result) {

			if (null != progressDialog) {
				progressDialog.dismiss();
			}

			try {
				// "error" and every other reply that is not "success" both lead to the same toast
				// and leave the tracker state unchanged.
				if (result.equalsIgnoreCase("error")) {
					Toast.makeText(getActivity(),
							R.string.pnr_status_error_registering_pnr,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!result.equalsIgnoreCase("success")) {
					Toast.makeText(getActivity(),
							R.string.pnr_status_error_registering_pnr,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A successful "del" turns the icon and tag off and saves "false"; a successful
				// "add" does the reverse and shows a dialog.
				if (action.equalsIgnoreCase("del")) {
					ivTracker.setImageResource(R.drawable.tatkal_off_nui);
					ivTracker.setTag("off");

					pnrdata.setTrackerOn("false");
					updatePnrToLocal(pnrdata);
					Toast.makeText(getActivity(),
							R.string.pnr_status_unregistered_message, Toast.LENGTH_SHORT)
							.show();

				} else {
					ivTracker.setImageResource(R.drawable.tatkal_on_nui);
					ivTracker.setTag("on");

					pnrdata.setTrackerOn("true");
					updatePnrToLocal(pnrdata);

					// The "#PNR#" placeholder in the registered message is replaced with the
					// record's PNR number.
					new AlertDialog.Builder(getActivity())
							.setTitle("Info")
							.setMessage(
									getString(
											R.string.pnr_status_registered_message)
											.replace("#PNR#", pnrdata.getPnrNo()))
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).show();
				}

			} catch (Exception ex) {

			}

			// Runs after every outcome except the early returns on a failed reply.
			System.out.println("Registered/unregistered for PNR changes: "
					+ result);
		}

	}

	/**
	 * Handles the checker activity's answer: the JSON comes in the "data" extra and the number in
	 * "pnrNo", and only request 5999 with RESULT_OK is handled.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 5999 && resultCode == Activity.RESULT_OK) {
			try {
				
				String pnrJson = data.getStringExtra("data");
				String pnrNumber = data.getStringExtra("pnrNo");
				

				Gson gson = new Gson();
				// Gson returns null for a null string, which the following check catches along
				// with short replies.
				final PnrResult result = gson.fromJson(pnrJson, PnrResult.class);
				
				// Rejects JSON under 50 characters and results without a destination code, both
				// before any field is used.
				if (pnrJson == null || pnrJson.length() < 50 || result==null || result.toStationCode==null) {

					Toast.makeText(getActivity(),
							R.string.pnr_status_error_dialog_title, Toast.LENGTH_SHORT)
							.show();

					return;
				} else {

					
					destStation=result.toStationCode;
					pnrData=pnrJson;
					pnrNo=pnrNumber;
					// These shared fields must be set before GetDestinations is built below,
					// because it copies them.
					trainNo=result.trainNo.replace("*", "");
					
					// Stored under the input box text, while pnrNo above comes from the returned
					// extra.
					final PnrResultStoragePojo pnrdata = saveToLocalAndUpdateTrackerButton(result,etPnrNumber.getText().toString());
					btnPnrTrack.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (ivTracker.getTag().toString().equals("off")) {
								new RegisterForPnrChanges("add",
										getGCMToken(getActivity()), pnrdata.getPnrNo(),
										result.boardingDate, ivTracker, pnrdata).execute("");
							} else {
								new RegisterForPnrChanges("del",
										getGCMToken(getActivity()), pnrdata.getPnrNo(),
										result.boardingDate, ivTracker, pnrdata).execute("");
							}
						}
					});

					rlResult.setVisibility(View.VISIBLE);

					final String[] boardingReserved = getSrcDestFromDB(
							result.boardingPoint, result.reservedUptoStationCode);
					
					tvDateOfJourney.setText(convertDate(result.boardingDate
							.toUpperCase()));
					tvFromStation.setText(boardingReserved[0].toUpperCase());
					tvToStation.setText(boardingReserved[1].toUpperCase());
					tvPnrNumber.setText(etPnrNumber.getText().toString());
					tvTicketClass.setText(result.ticketClass);
					tvTrainNameNo.setText(result.trainNo.replace("*", "") + " / "
							+ result.trainName);

					// The same charting, status and passenger rendering as
					// GetDataWorker.onPostExecute follows; changing one without the other makes
					// the two paths show results differently.
					if (result.chartingStatus.toLowerCase().contains("not")) {
						tvChartingStatus.setText("CHARTING NOT DONE");
					} else {
						tvChartingStatus.setText("CHARTING DONE");
					}
					String status;
					if (result.pnrPassengerData.length > 0) {

						String currentStatus = result.pnrPassengerData[0]
								.getCurrentStatus().toLowerCase();
						if (currentStatus.contains("cnf")
								|| currentStatus.contains("confirmed")) {
							status = "CONFIRMED";
							tvStatus.setText(status);
							imageViewStatus
									.setImageResource(R.drawable.pnr_confirm_nui);

						} else if (currentStatus.contains("rac")) {
							tvStatus.setText("RAC");
							imageViewStatus
									.setImageResource(R.drawable.pnr_rac_status_nui);
						} else if (currentStatus.contains("w/l")) {
							tvStatus.setText("WAITING");
							imageViewStatus
									.setImageResource(R.drawable.pnr_waiting_nui);
						}

						else if (currentStatus.contains("can")) {
							tvStatus.setText("CANCELLED");
							imageViewStatus
									.setImageResource(R.drawable.pnr_waiting_nui);
						} else {
							tvStatus.setText(currentStatus
									.replaceAll("\\s+", " ").trim()
									.toUpperCase());
							imageViewStatus
									.setImageResource(R.drawable.pnr_waiting_nui);
						}

					}

					lvPassengerInfo.removeAllViews();
					View passengerHeader3 = inflater.inflate(
							R.layout.pnr_fragment_passsenger_header3, null);

					lvPassengerInfo.addView(passengerHeader3);
					
					View passengerHeader2 = inflater.inflate(
							R.layout.pnr_fragment_passsenger_header2, null);

					lvPassengerInfo.addView(passengerHeader2);

					View passengerHeader = inflater.inflate(
							R.layout.pnr_fragment_passsenger_item_header, null);

					lvPassengerInfo.addView(passengerHeader);
					View passengerHeader1 = inflater.inflate(
							R.layout.pnr_fragment_passsenger_header2, null);

					lvPassengerInfo.addView(passengerHeader1);
					
					for (PnrStatus pnrstatus : result.pnrPassengerData) {
						View passengerItem = inflater.inflate(
								R.layout.pnr_fragment_passsenger_item, null,
								false);
						TextView tvNo = (TextView) passengerItem
								.findViewById(R.id.tvNo1);

						TextView tvBookingStatus = (TextView) passengerItem
								.findViewById(R.id.tvBookingStatus1);
						TextView tvCurrentStatus = (TextView) passengerItem
								.findViewById(R.id.tvCurrentStatus1);

						tvNo.setText(pnrstatus.getPassengerNo() + "");
						tvCurrentStatus.setText(pnrstatus.getCurrentStatus()
								.toUpperCase().replaceAll("\\s+", " "));

						tvBookingStatus.setText(pnrstatus.getBookingStatus()
								.toUpperCase().replaceAll("\\s+", " "));

						lvPassengerInfo.addView(passengerItem);
					}
					
					// Button on click listener
					imageViewShare.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								sharePnrResults(etPnrNumber.getText()
										.toString(), result);
								// Tracking Hit Builder
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("Share results")
										.setAction("Hit share icon")
										.setLabel("Pnr results").setValue(1)
										.build());
							} catch (Exception e) {
							}

						}
					});
					
					// Same executor choice as in GetDataWorker so the destinations fetch does not
					// wait behind other serial tasks.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
						new GetDestinations(destStation, pnrNo, pnrData)
								.execute("");
					} else {
						new GetDestinations(destStation, pnrNo, pnrData)
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										"");
					}
					
				}

			} catch (Exception e) {
				// Any failure while rendering is printed, which can leave the card partly filled.
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Hides the soft keyboard for whichever view has focus; it does nothing when detached or when
	 * nothing has focus. It asks twice, first with no flags and then with HIDE_NOT_ALWAYS.
	 */
	private void closeKeyboard() {
		try {

			final FragmentActivity activity = getActivity();

			if (null == activity)
				return;

			View focusedView = activity.getCurrentFocus();
			if (focusedView != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Empty body: this fragment takes no action of its own when the host forwards a back press.
	 */
	@Override
	public void onBackPressed() {
		
	}

	
}
