/*
 * Looks up a train's live running status for a chosen date and shows one row per station, with
 * menus to share the result, open a map, or drill into one station. Tapping the status button
 * turns `cal` into a yyyy-MM-dd string and starts `GetDataWorker`. Its background step calls
 * `getData`, which fetches and parses the server's gzipped JSON into `TrainStatus` rows. Its UI
 * step fills `alTs`, rebinds the list and scrolls to the first station not yet reached. Tapping a
 * row offers a delay-trend lookup through `GetTrainDelayDataWorker` or the trains arriving at that
 * station. `cal`, `alTs` and the cached `trainDelayInsightData` are shared between these steps.
 */
package com.garrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.insights.RunningStatusTrendViewer;
import com.garrodex.insights.TrendFetcher;
import com.garrodex.insights.pojos.Station;
import com.garrodex.insights.pojos.TrendPojo;
import com.garrodex.interfaces.OnBackPressedListener;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.db.StationsDb;
import com.ralterix.pojo.TrainStatus;
import com.ralterix.security.StringCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The fragment is its own click listener for the date field, the status button and the search
 * button; `onClick` tells them apart by view id.
 */
public class RunningStatusFragment extends Fragment implements OnClickListener,OnBackPressedListener {

	View view;

	TextView tvDatePick;
	ListView lvTrainsStatus;
	TrainStatusAdapter tAdpt;
	GetDataWorker worker;
	ImageView imageViewShare;
	EditText etTrainNumber;
	/**
	 * rlDate, rlStatusButton, rlNote and rlStation are the input rows the header tap collapses and
	 * expands. rlResultArea stays invisible until a fetch succeeds.
	 */
	RelativeLayout btnWhat,mapView,rlResultArea,rlHeaderView,rlDate,rlStatusButton,rlNote,rlStation;
	ImageView imvUpDownArrow;
	DatePickerDialog dpd;
	// Tracking Objects
	private Tracker tracker;

	private ProgressDialog progressDialog;
	String trainCode;
	Button btnGetStatus;
	StationsDb db;
	/**
	 * Holds the chosen run date and starts at the current moment. The date listener writes it, and
	 * the status button reads year, month and day from it to build the request date.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * Backing list for every adapter this fragment creates. It is cleared and refilled after each
	 * successful fetch, and the share action reads it.
	 */
	ArrayList<TrainStatus> alTs = new ArrayList<TrainStatus>();
	private InterstitialAd interstitial;
	
	/**
	 * monthOfYear is zero-based, like Calendar's month, so it goes straight into both `Time.set`
	 * and `cal.set`. `cal` keeps its time-of-day fields; only the shown text and the request date
	 * change.
	 */
	OnDateSetListener dateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Time chosenTime = new Time();
			chosenTime.set(dayOfMonth, monthOfYear, year);
			cal.set(year, monthOfYear, dayOfMonth);
			tvDatePick.setText(DateFormat.format("dd/MM/yyyy", chosenTime.toMillis(false)));
		}
	};
	
	/**
	 * Cached delay-trend JSON for the current result. It is reset to "" before each status fetch,
	 * so the first trend lookup afterwards downloads fresh data.
	 */
	String trainDelayInsightData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.train_status_fragment_nui, container,false);
		imageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);
		etTrainNumber = (EditText) view.findViewById(R.id.etTrainNumber);
		tvDatePick = (TextView) view.findViewById(R.id.tvTrainDate);
		btnGetStatus = (Button) view.findViewById(R.id.btnGetStatus);
		tvDatePick.setOnClickListener(this);
		tvDatePick.setText(DateFormat.format("dd/MM/yyyy",cal.getTimeInMillis()));
		btnGetStatus.setOnClickListener(this); 
		// Built once from `cal` as it stood when the view was created. Later picks update `cal`
		// through dateSetListener.
		dpd = new DatePickerDialog(getActivity(),dateSetListener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
		lvTrainsStatus = (ListView) view.findViewById(R.id.lvTrainStatus);
		tAdpt = new TrainStatusAdapter(getActivity(),R.layout.train_status_list_item, alTs);
		lvTrainsStatus.setAdapter(tAdpt);
		btnWhat = (RelativeLayout) view.findViewById(R.id.btnWhat);
		mapView = (RelativeLayout) view.findViewById(R.id.rlMapView1);

		rlResultArea = (RelativeLayout) view.findViewById(R.id.rlResultArea);
		rlResultArea.setVisibility(View.INVISIBLE);
		rlHeaderView = (RelativeLayout) view.findViewById(R.id.rlHeaderView);
		rlDate = (RelativeLayout) view.findViewById(R.id.rlDate);
		rlStatusButton = (RelativeLayout) view.findViewById(R.id.rlStatusButton);
		rlNote = (RelativeLayout) view.findViewById(R.id.rlNote);
		rlStation = (RelativeLayout) view.findViewById(R.id.rlStation);
		imvUpDownArrow  = (ImageView) view.findViewById(R.id.imvUpDownArrow);

		// Show or hide header
		rlHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rlDate.getVisibility() == View.VISIBLE){
					hideOtherViews(true);
				}else{
					hideOtherViews(false);
				}
			}

			private void hideOtherViews(boolean isHide) {
				if(isHide){
					imvUpDownArrow.setBackgroundResource(R.drawable.down_arrow_2);
					rlDate.setVisibility(View.GONE);
					rlStatusButton.setVisibility(View.GONE);
					rlNote.setVisibility(View.GONE);
					rlStation.setVisibility(View.GONE);
				}else{
					imvUpDownArrow.setBackgroundResource(R.drawable.up_arrow_2);
					rlDate.setVisibility(View.VISIBLE);
					rlStatusButton.setVisibility(View.VISIBLE);
					rlNote.setVisibility(View.VISIBLE);
					rlStation.setVisibility(View.VISIBLE);	
				}			
			}
		});
		btnWhat.setOnClickListener(this);
		// A caller can prefill the train number through the "trainCode" argument; a missing bundle
		// or key leaves the field empty.
		Bundle arguments = getArguments();
		if (arguments != null) {
			String trainNo = arguments.getString("trainCode");
			if (trainNo != null)
				etTrainNumber.setText(trainNo);
		}
		// A failure to copy or create the station database becomes an Error, and a failure to open
		// it is rethrown. Neither is caught here, so the view is never returned in those cases.
		db = new StationsDb(getActivity().getApplicationContext());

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

		// Any exception from the interstitial setup is printed and ignored, so the screen still
		// loads without it.
		try {
			String screenName = "Running status Fragment";
			registerInterstitialsListners(screenName);

		} catch (Exception e) {
			System.out.println("Saved the app from crashing");
		}


		// Update Google tracking
		GlobalClass application = (GlobalClass) getActivity().getApplicationContext();
		tracker = application.getTracker();
		tracker.setScreenName("Running Status Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.running_status_screen_title);
		return view;
	}

	/**
	 * Runs on the worker thread. It returns null on any failure (network, missing JSON keys, a bad
	 * time or number), and the caller treats null as a fetch error. It returns an empty list when
	 * the train has no station updates.
	 */
	private ArrayList<TrainStatus> getData(String trainCode, String date) {

		ArrayList<TrainStatus> trainsStatus = new ArrayList<TrainStatus>();

		TrainStatus sStatus = new TrainStatus();
		Calendar calDate = Calendar.getInstance(TimeZone.getTimeZone("0530"));
		InputStream inputStream = null;
		// The millisecond timestamp goes into both the query and the signed string, so every
		// request carries a different signature.
		long epoch = System.currentTimeMillis();
		// Fetch data from the server
		HttpClient httpclient = new DefaultHttpClient();

		// The inner service URL carries trainCode, date, t (the timestamp) and h, an HMAC-SHA1
		// over epoch + trainCode + date concatenated in that order. The whole inner URL is then
		// encoded as the proxy's url parameter.
		String url = "http://backend.example/proxy/default.aspx?url=" +RailwayApiClient.encodeUrl("http://backend.example:8088/RailTrainStatusAndArrivals/RailTrainInfoRunningStatus2?trainCode="+ trainCode+ "&&date=" + date + "&&t=" + epoch+ "&&h="
				+ StringCodec.hmacSha1Digest(epoch+ trainCode + date, "YOUR_HMAC_KEY"));
		HttpGet httpget = new HttpGet(url);

		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();
			// The body is expected to be gzip-compressed. If decoding fails, readGzipData returns
			// "" and Gson yields no map, so the next use of `data` throws and the method returns
			// null.
			String jsonString = readGzipData(inputStream);
			httpget.abort();

			Map<String, Object> nestedData =new HashMap<String, Object>();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Gson gson = new Gson();
			Map<String,Object> data = gson.fromJson(jsonString, Map.class);
			data.isEmpty();

			// The top-level key joins train code and date with underscores: train "12345" with
			// date "yyyy-MM-dd" is looked up as "12345_yyyy_MM_dd". Under it, "station_updates"
			// maps station codes to their status objects.
			Map<String,Object> fields  = (Map<String,Object>) data.get(trainCode+"_"+date.replace("-", "_"));
			fields = (Map<String, Object>) fields.get("station_updates");
			Iterator it = fields.entrySet().iterator();
			while (it.hasNext()) {
				sStatus = new TrainStatus();
				Map.Entry pairs = (Map.Entry)it.next();					
				String stnCode =  pairs.getKey().toString();
				sStatus.setStationCode(stnCode);
				// The display name comes from the local station table. It can be null, and the row
				// menu then falls back to the code.
				String stName =  db.selectByCode(stnCode);
				nestedData = (Map<String, Object>) pairs.getValue();
				sStatus.setStationName(stName);
				String  stationStatus = nestedData.get("status").toString();
				// Stations not yet reached get their scheduled departure reformatted and an actual
				// departure of "NA". The adapter, getLatestEntry and the share text all detect
				// such rows by that "NA".
				if(stationStatus.contains("not_reached")){
					sStatus.setExpectedDeparture(convertToGoodFormat(nestedData.get("schdep").toString()));
					sStatus.setActualDeparture("NA");
					sStatus.setDelayedTime(getString(R.string.running_status_screen_result_label_not_reached));
					trainsStatus.add(sStatus);

				}else{
					SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM h:mm a");	
					Date actualDate;
					// Pattern Z expects a numeric RFC 822 offset such as +0000 after the seconds;
					// any other format throws ParseException, which makes the whole fetch return
					// null.
					actualDate = df.parse(nestedData.get("time").toString());             
					calDate.setTime(actualDate);		

					// Gson reads untyped JSON numbers as doubles, so the value arrives like "15.0"
					// and the split keeps "15". Expected time is actual minus delay: actual 10:20
					// with delay 15 gives 10:05. A delay of "-3.0" gives -3 and moves the expected
					// time three minutes later.
					int differenceInTime = Integer.valueOf(nestedData.get("delay_mins").toString().split("\\.")[0]);
					calDate.add(Calendar.MINUTE, -(differenceInTime));

					sStatus.setActualDeparture(myFormat.format(actualDate));
					sStatus.setExpectedDeparture(myFormat.format(calDate.getTime()));
					// The text is "15 min" or "-3 min". The adapter treats exactly "0 min" as on
					// time and any "-" as early.
					sStatus.setDelayedTime(differenceInTime+" min");
					trainsStatus.add(sStatus);
				}	
			}


		} catch (Exception e) {
			e.printStackTrace();

			return null;

		}

		return trainsStatus;
	}

	/**
	 * Turns 24-hour "H:mm" into 12-hour "h:mm a", e.g. "14:05" becomes "2:05 PM" in the default
	 * locale's AM/PM text. Input that does not parse is returned unchanged.
	 */
	private String convertToGoodFormat(String date) {
		SimpleDateFormat f1 = new SimpleDateFormat("H:mm");

		SimpleDateFormat f2 = new SimpleDateFormat("h:mm a");
		try {
			return f2.format(f1.parse(date));

		} catch (Exception e) {
			return date;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTrainDate:
			dpd.show();
			break;
		case R.id.btnGetStatus:
			closeKeyboard();
			// Blank input is rejected; the train code is sent without surrounding spaces.
			if (etTrainNumber.getText().toString().trim().length() != 0) {
				trainCode = etTrainNumber.getText().toString().trim();

				// Track the status request
				tracker.send(new HitBuilders.EventBuilder().setCategory("Live RUnning Status").setAction("Hit Get Status")
						.setLabel("Running Status Fragment").setValue(1).build());


				// An AsyncTask instance can run only once, so each click builds a new worker.
				worker = new GetDataWorker(getActivity());
				
				// Shown in the worker's onPreExecute. The Hide button only dismisses the dialog;
				// the fetch keeps running and still updates the list.
				progressDialog = new ProgressDialog(getActivity());
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
		        progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
				// Calendar months are zero-based, so 1 is added, and one-digit months and days get
				// a leading zero: month index 2 with day 7 gives "03" and "07". getData relies on
				// this exact yyyy-MM-dd form to build its lookup key.
				String monthText = cal.get(Calendar.MONTH) + 1 + "";
				if (monthText.length() == 1)
					monthText = "0" + monthText;
				String dateText = cal.get(Calendar.DAY_OF_MONTH) + "";
				if (dateText.length() == 1)
					dateText = "0" + dateText;
				// On API levels above HONEYCOMB_MR1, plain execute runs tasks one after another,
				// so the thread-pool executor lets this fetch run alongside other tasks.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
					worker.execute(trainCode, cal.get(Calendar.YEAR) + "-"+ monthText + "-" + dateText);
				else
					worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,trainCode,cal.get(Calendar.YEAR) + "-"+ monthText + "-" + dateText);
					
			} else {
				Toast.makeText(getActivity(), R.string.running_status_screen_train_no_error_toast, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnWhat:
			// Request code 105 is the one onActivityResult checks for the selected train.
			startActivityForResult(new Intent(getActivity(),SearchTrainsActivity.class), 105);
			break;
		default:
			break;
		}
	}

	/**
	 * Cached on each row view with setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tvStationName, tvExpectedArrival, tvExpectedDeparture,
		tvActualArrival, tvActualDeparture, tvDelayedTime;
		public ImageView imgViewStatusIcon;

	}

	 /**
	  * Holds the same list it was built with, so changes made to alTs show up when the list
	  * redraws.
	  */
	 class TrainStatusAdapter extends ArrayAdapter<TrainStatus> {

		ArrayList<TrainStatus> trainStatuses;

		public TrainStatusAdapter(Context context, int textViewResourceId,
				ArrayList<TrainStatus> trainStatuses) {
			super(context, textViewResourceId, trainStatuses);
			this.trainStatuses = trainStatuses;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A recycled row reuses its stored holder; only new rows are inflated and looked up.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.train_status_list_item_nui, null);
				vh = new ViewHolder();
				vh.tvStationName = (TextView) convertView
						.findViewById(R.id.tvStationName);
				vh.tvExpectedDeparture = (TextView) convertView
						.findViewById(R.id.tvExpectedDept);
				vh.tvActualDeparture = (TextView) convertView
						.findViewById(R.id.tvActualDeparture);
				vh.tvDelayedTime = (TextView) convertView
						.findViewById(R.id.tvDelayedTime);
				vh.imgViewStatusIcon = (ImageView) convertView
						.findViewById(R.id.imgViewStatusIcon);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final TrainStatus status = trainStatuses.get(position); 
			// The checks run in order: exactly "0 min" is on time, any "-" is early (e.g. "-3 min"
			// plus the "before" label), an "NA" actual departure shows the not-reached label
			// alone, and everything else is late.
			if(status.getDelayedTime().equalsIgnoreCase("0 min")){
				vh.imgViewStatusIcon.setImageResource(R.drawable.on_time_nui);
				vh.tvDelayedTime.setText(R.string.running_status_screen_result_label_on_time);				
			}else if(status.getDelayedTime().contains("-")){
				vh.imgViewStatusIcon.setImageResource(R.drawable.on_time_nui);
				vh.tvDelayedTime.setText(status.getDelayedTime()+getString(R.string.running_status_screen_result_label_before));												
			}else if(status.getActualDeparture().equalsIgnoreCase("NA")){
				vh.imgViewStatusIcon.setImageResource(R.drawable.late_time_nui);
				vh.tvDelayedTime.setText(status.getDelayedTime());	
			}else{
				vh.imgViewStatusIcon.setImageResource(R.drawable.late_time_nui);
				vh.tvDelayedTime.setText(status.getDelayedTime()+getString(R.string.running_status_screen_result_label_late));					
			}
			vh.tvStationName.setText(status.getStationName());			
			vh.tvActualDeparture.setText(status.getActualDeparture());
			vh.tvExpectedDeparture.setText(status.getExpectedDeparture());
			// The listener is set again on every bind, so a recycled row opens the menu for the
			// station it shows now, not the one it showed before.
			convertView.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					// Handle onclick of individual item of result fragment
					handleOnclickResultItem(status);
				}
			});
			return convertView;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 105) {
				// Keeps only the text before the first space of the chosen entry, e.g. "12345
				// NAME" fills in "12345".
				etTrainNumber.setText(data.getStringExtra("traincode").split(
						" ")[0]);
			}
		}
	}

	private class GetDataWorker extends
	AsyncTask<String, Void, ArrayList<TrainStatus>> {
		Context context;

		GetDataWorker(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Clearing the cache makes the next trend lookup download data for the train just
			// requested.
			trainDelayInsightData = "";
			progressDialog.show();
			rlResultArea.setVisibility(View.INVISIBLE);
		}

		@Override
		protected ArrayList<TrainStatus> doInBackground(String... params) {
			String trainCode = params[0];
			String date = params[1];
			return getData(trainCode, date);

		}

		@Override
		protected void onPostExecute(final ArrayList<TrainStatus> statuses) {
			// A null result opens the website dialog before the progress dialog closes. Exceptions
			// here, such as from a detached fragment, are swallowed.
			if (statuses == null) {
				try {

					showDialogForOpeningWebsite(context);
					progressDialog.dismiss();
				} catch (Exception e2) {

				}
			} else {
				rlResultArea.setVisibility(View.VISIBLE);
				
				// The arrow's background becomes a frame animation; the cast holds only if that
				// drawable is an AnimationDrawable.
				imvUpDownArrow.setBackgroundResource(R.drawable.test);
				AnimationDrawable frameAnimation = (AnimationDrawable) imvUpDownArrow.getBackground();
				frameAnimation.start();
				try {
					// The shared list is emptied and refilled instead of replaced, so the adapter
					// built on alTs keeps pointing at current data.
					alTs.clear();
					progressDialog.dismiss();
					alTs.addAll(statuses);
					int latestIndex = getLatestEntry(statuses);

					// The map screen gets the fetched list as a Serializable extra, which needs
					// TrainStatus to be serializable.
					mapView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							Bundle bundle = new Bundle();
							bundle.putSerializable("stations_status", statuses);
							Intent intent = new Intent(getActivity(),
									MapViewForRoutes.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					tAdpt = new TrainStatusAdapter(getActivity()
							.getApplicationContext(),
							R.layout.train_status_list_item, alTs);
					lvTrainsStatus.setAdapter(tAdpt);
					tAdpt.notifyDataSetChanged();
					// Scrolls so the first station not yet reached, or the last station, comes
					// into view.
					lvTrainsStatus.smoothScrollToPosition(latestIndex);

					imageViewShare.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								shareRunningStatusResult(alTs);
								tracker.send(new HitBuilders.EventBuilder().setCategory("Share results").setAction("Hit share icon")
										.setLabel("Running status").setValue(1).build());
							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns the index of the first row whose actual departure is "NA". If none matches it
		 * returns the last index, and for a null or empty list it returns 0. Rows [reached,
		 * reached, NA, NA] give 2; four reached rows give 3.
		 */
		private int getLatestEntry(ArrayList<TrainStatus> trains) {
			int count = -1;
			if (trains != null && trains.size() > 0)

			{
				for (TrainStatus status : trains) {
					count++;
					if (status.getActualDeparture().equalsIgnoreCase("NA"))
						return count;
				}

			}
			if (count < 0)
				count = 0;
			return count;
		}

	}

	// Offer to open the official enquiry website when the status could not be fetched
	public void showDialogForOpeningWebsite(Context c) {
		// The dialog cannot be dismissed by Back or an outside tap, so the user must choose Yes or
		// Cancel. A missing browser is caught when Yes is tapped.
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.running_status_screen_error_dialog_title);
		builder.setMessage(R.string.running_status_screen_error_dialog_message)
		.setCancelable(false)
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {

				try {
					Intent webIntent = new Intent(
							Intent.ACTION_VIEW)
					.setData(Uri
							.parse("http://enquiry.indianrail.gov.in/mntes/"));
					startActivity(webIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when detached or when no view has focus. The keyboard is asked to hide twice,
	 * once with flag 0 and once with HIDE_NOT_ALWAYS.
	 */
	private void closeKeyboard() {
		try {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}

			// Hide the keyboard
			View currentFocus = activity.getCurrentFocus();
			if (currentFocus != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds plain text from the current field texts and the given rows, and sends nothing for a
	 * null or empty list. Each station gets the same status wording as the list, in fixed English.
	 */
	private void shareRunningStatusResult(
			ArrayList<TrainStatus> trainRunningStatus) {

		if (trainRunningStatus == null || trainRunningStatus.size() == 0) {		
			return;
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Shared via Indian Railways App. Download from https://share.example/app");
		stringBuilder.append("\n");
		stringBuilder.append("\n");
		// The #1# and #2# placeholders take the train field and date label as they read now, which
		// can differ from the fetched request if the user edited them afterwards.
		stringBuilder
		.append("Running status for train #1#\nRunning date #2#\n"
				.replace("#1#", etTrainNumber.getText()).replace(
						"#2#", tvDatePick.getText()));
		stringBuilder.append("\nStatus :-" + "\n");
		for (TrainStatus arrivingStatus : trainRunningStatus) {
			String status = "NA";
			if(arrivingStatus.getDelayedTime().equalsIgnoreCase("0 min"))
				status = "On time";
			else if(arrivingStatus.getDelayedTime().contains("-"))
				status = arrivingStatus.getDelayedTime() + " before";
			else if(arrivingStatus.getActualDeparture().equalsIgnoreCase("NA"))
				status = ""+arrivingStatus.getDelayedTime();
			else
				status = arrivingStatus.getDelayedTime() + " late";
			stringBuilder.append(arrivingStatus.getStationName() + " : "+ status + "\n");
			stringBuilder.append("Expected departure : " + arrivingStatus.getExpectedDeparture() + "\n");
			stringBuilder.append("Actual departure : " + arrivingStatus.getActualDeparture() + "\n");
			stringBuilder.append("\n");
		}
		shareResultsMessage(stringBuilder.toString(), "");
	}

	private void shareResultsMessage(String message, String arrivingType) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

		// The chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
		startActivity(Intent.createChooser(sharingIntent, "Share using"));

	}

	private void registerInterstitialsListners(String whichFragment) {

		// Asks MainActivity for a new interstitial only when its interstitialMain already exists.
		if (((MainActivity) getActivity()).interstitialMain != null) {
			((MainActivity) getActivity()).interstitialMain.isAdLoaded();
			((MainActivity) getActivity()).requestNewInterstitialEpom();
		}
	}

	@SuppressLint("InlinedApi")
	private void handleOnclickResultItem(final TrainStatus status) {

		// Option 0 becomes the delay-trend lookup and option 1 the list of trains arriving at this
		// station, matching the indexes in the switch below.
		String[] option = { etTrainNumber.getText() + "'s average delay @ "+ status.getStationName(),getString(R.string.running_status_screen_more_dialog_item2_label) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.running_status_screen_more_dialog_title);

		builder.setItems(option, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				String stationName = status.getStationName();
				if (stationName == null) {
					stationName = status.getStationCode();
				}
				switch (which) {
				case 0:
					// Passes the trimmed train field, the station code to match in the trend data,
					// and the display name, which falls back to the code when the name is null.
					GetTrainDelayDataWorker trainDelayWorker = new GetTrainDelayDataWorker(
							getActivity(), etTrainNumber.getText().toString()
							.trim(), status.getStationCode(),
							stationName);

					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
						trainDelayWorker.execute("");
					else
						trainDelayWorker
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								"");
					break;
				case 1:
	                FragmentManager fm = RunningStatusFragment.this.getFragmentManager();
	                if (fm != null) {
	                    FragmentTransaction ft = fm.beginTransaction();
	                    Bundle args = new Bundle();
						// The arrivals fragment receives the station as "name- code"; the name may
						// be the code itself when no name was found.
						args.putString("stnCode", stationName + "- " + status.getStationCode());
	                    TrainsArrivingFragment frag = new TrainsArrivingFragment();
	                    frag.setArguments(args);
	                    ft.replace(R.id.llFragmentReplace, frag);
	                    // Adding the replacement to the back stack lets Back return to this result
	                    // screen.
	                    ft.addToBackStack(null);
	                    ft.commit();				
	                }
					break;
				}
			}
		});
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	public void onBackPressed() {
	}
	/**
	 * Decompresses the whole stream as UTF-8 gzip and joins the lines with "\n", including a
	 * trailing one. Any error returns "" and drops what was read so far.
	 */
	private String readGzipData(InputStream input) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(new GZIPInputStream(input), "UTF-8"));
			String newLine = "";
			while ((newLine = bufferReader.readLine()) != null)

				stringBuilder.append(newLine + "\n");

		} catch (Exception ex) {
			return "";
		}
		return stringBuilder.toString();
	}
	
	
	 /**
	  * Looks up one station's delay trend for the current train and opens the trend viewer. The
	  * progress dialog is built when the task is constructed, so the fragment must be attached at
	  * that time.
	  */
	 private class GetTrainDelayDataWorker extends
		AsyncTask<String, Void, Station> {
		Context context;
		String trainNo, stnCode, stationName;
		ProgressDialog	pd = new ProgressDialog(getActivity());

		GetTrainDelayDataWorker(Context context, String trainNo,
				String stnCode, String stationName) {
			this.context = context;
			this.trainNo = trainNo;
			this.stnCode = stnCode;
			this.stationName = stationName;
	        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pd.setMessage(getString(R.string.progress_dialog_please_wait_label));
	        pd.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        });	     
		}

		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected Station doInBackground(String... params) {
			// Trend JSON under 50 characters after trimming, or null, counts as missing and is
			// fetched again; otherwise later station taps reuse the same cached data.
			if (trainDelayInsightData == null
					|| trainDelayInsightData.trim().length() < 50)
				trainDelayInsightData = new TrendFetcher().fetchTrend(trainNo);
			try {
				Gson gson = new Gson();
				TrendPojo trendPojo = gson.fromJson(trainDelayInsightData,
						TrendPojo.class);
				List<Station> stations = trendPojo.getStations();
				// Returns the first station whose code matches ignoring case. It returns null when
				// none matches or when parsing throws, for example on a null stations list.
				for (Station station : stations) {
					if (station.getStationCode().equalsIgnoreCase(stnCode)) {
						return station;
					}
				}
			} catch (Exception e) {
				// ignore
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Station station) {

			if (pd != null)
				try {
					pd.dismiss();
					// The viewer receives the station serialized back to JSON. A station with no
					// data, or none at all, shows only the error toast.
					if (station != null && station.isDataAvail()) {
						Intent intent = new Intent(context,
								RunningStatusTrendViewer.class);
						intent.putExtra("stationName", stationName);
						intent.putExtra("trainNo", trainNo);
						intent.putExtra("stationData",
								new Gson().toJson(station));
						startActivity(intent);
					} else {
						Toast.makeText(context,
								R.string.delay_trend_screen_error_toast,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e2) {
				}
		}
	}
	 
}
