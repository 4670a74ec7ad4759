/*
 * Looks up a train's live running status for a chosen date and shows one row per station in a
 * list. The user enters a train code, or picks one from a search activity, and a date; a click
 * starts a background task that fetches a gzip-compressed JSON reply through a proxy, turns
 * station codes into names with the local stations database, and builds TrainStatus entries. The
 * list alTs backs the adapter, and the task's result refills it on the UI thread. A null result
 * stands for a failed fetch or parse and opens a dialog offering a web page instead. onCreateView
 * must run before any click, because the click handler and the task use the views, date dialog and
 * database it sets up.
 */
package com.garrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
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
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RunningStatusFragment_backup extends Fragment implements View.OnClickListener{	
	
	/**
	 * Holds the selected date: it starts at the current date, only the date picker changes it, and
	 * onClick reads it to build the request date.
	 */
	Calendar cal = Calendar.getInstance(); 
	TextView tvDatePick;
	String trainCode;
	EditText etTrainNumber;
	DatePickerDialog dpd;
	GetDataWorker worker;
	View view;
	ListView lvTrainsStatus;
	/**
	 * The adapter's backing list; the task clears and refills this same object rather than
	 * replacing it.
	 */
	ArrayList<TrainStatus> alTs = new ArrayList<TrainStatus>();
	TrainStatusAdapter tAdpt;
	private ProgressDialog progressDialog;
	private InterstitialAd interstitial;
	ImageButton btnWhat,btnGetStatus;
	StationsDb db;
	ImageView mapView;
	private Tracker tracker;
	
	DatePickerDialog.OnDateSetListener dateSetListener= new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Time chosenDate = new Time();
			chosenDate.set(dayOfMonth, monthOfYear, year);
			// Both Time and Calendar take the month zero-based, as the picker passes it, so no
			// adjustment is needed; for example, monthOfYear 2 is March and shows as "03" in the
			// label.
			cal.set(year, monthOfYear, dayOfMonth);
			long dateInMillis = chosenDate.toMillis(false);
			tvDatePick.setText(DateFormat.format("dd/MM/yyyy", dateInMillis));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {	
		view = inflater.inflate(R.layout.train_status_fragment, container, false);
		etTrainNumber = (EditText)view.findViewById(R.id.etTrainNumber);
		tvDatePick = (TextView)view.findViewById(R.id.tvTrainDate);
		btnGetStatus = (ImageButton)view.findViewById(R.id.btnGetStatus);
		tvDatePick.setOnClickListener(this);
		tvDatePick.setText(DateFormat.format("dd/MM/yyyy", cal.getTimeInMillis()));
		mapView = (ImageView)view.findViewById(R.id.mapView);
		mapView.setVisibility(View.INVISIBLE);
		btnGetStatus.setOnClickListener(this);
		// Built once from the date cal holds when the view is created; later picks reach cal
		// through dateSetListener.
		dpd = new DatePickerDialog(getActivity(), dateSetListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		lvTrainsStatus = (ListView)view.findViewById(R.id.lvTrainStatus);
		tAdpt = new TrainStatusAdapter(getActivity(), R.layout.train_status_list_item, alTs);
		lvTrainsStatus.setAdapter(tAdpt);
		btnWhat = (ImageButton)view.findViewById(R.id.btnWhat);
		btnWhat.setOnClickListener(this);
		
		// An optional "trainCode" argument pre-fills the number field, for example when another
		// screen opens this fragment for a known train.
		Bundle bundle = getArguments();
		if(bundle!=null){
			String trainCode = bundle.getString("trainCode");
			if(trainCode!=null)
				etTrainNumber.setText(trainCode);
		}
		
		// The database is created and then opened here because getData calls selectByCode on the
		// worker thread, so it must be open before the first click; if creation fails, the Error
		// ends view creation.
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
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// The interstitial is shown as soon as it finishes loading, with no further user action.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if(interstitial.isLoaded()){
					interstitial.show();
				}
			}
		});
		// The cast requires the application object to be a GlobalClass.
		tracker = ((GlobalClass)getActivity().getApplicationContext()).getTracker();
    	tracker.setScreenName("Running Status Fragment");
    	tracker.send(new HitBuilders.AppViewBuilder().build());
		return view;
	}
	
	
	
	/**
	 * Runs on the worker thread through doInBackground, so it must not touch views. It expects the
	 * JSON to hold a top-level key made of the code, an underscore and the date with hyphens
	 * swapped for underscores (yyyy-MM-dd becomes yyyy_MM_dd), with a "station_updates" map under
	 * it. Any exception, including a missing key or an unparsable time, returns null, which the
	 * caller treats as failure.
	 */
	private ArrayList<TrainStatus> getData(String tcode,String date){
		ArrayList<TrainStatus> alTs = new ArrayList<TrainStatus>();
		TrainStatus ts = new TrainStatus();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("0530"));
		long timeStamp = System.currentTimeMillis();
		HttpClient client = new DefaultHttpClient();
		// the request is signed with an HMAC over timestamp, train code and date
		String inputToHash = timeStamp+tcode+date;
		String url = "http://trainservice.example:8088/RailTrainStatusAndArrivals/RailTrainInfoRunningStatus2?trainCode="+tcode+"&&date="+date+"&&t="+timeStamp+"&&h="+StringCodec.hmacSha1Digest(inputToHash,"YOUR_HMAC_KEY");
		// The signed URL is passed encoded as the proxy's url parameter.
		url = "http://trainservice.example/proxy/default.aspx?url="+RailwayApiClient.encodeUrl(url);
		HttpGet request = new HttpGet(url);
		
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			Map<String, Object> map = new HashMap<String, Object>();
			InputStream is = entity.getContent();
			String result = readGzipData(is);
			// The request is aborted only after readGzipData has read the whole body into result.
			request.abort();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Gson gson = new Gson();	
			
			// Gson parses the reply into nested maps, and JSON numbers arrive as Double, which is
			// why delay_mins is later cut at the decimal point.
			map = gson.fromJson(result, Map.class);
			map.isEmpty();
			map = (Map)map.get(tcode+"_"+date.replace("-", "_"));
			map = (Map)map.get("station_updates");
			// Rows are added in the order this map iterates its station codes.
			Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
			while(it.hasNext()){
				TrainStatus trSt = new TrainStatus();
				Map.Entry<String, Object> entry = it.next();
				String key = entry.getKey().toString();
				String stationName;
				trSt.setStationCode(key);
				stationName = db.selectByCode(key);
				Map<String, Object> valueInMap = (Map)entry.getValue();
				trSt.setStationName(stationName);
				// A station not yet reached keeps only its scheduled departure and is added
				// without parsing a time.
				if(valueInMap.get("status").toString().contains("not_reached")){
					trSt.setExpectedDeparture(valueInMap.get("schdep").toString());
					trSt.setActualDeparture("NA");
					trSt.setDelayedTime("Not Reached");
					alTs.add(trSt);
					continue;
				}
				// Here "time" is taken as the actual time, and the expected time is derived by
				// subtracting the delay: a time of 10:45 with delay_mins "15.0" gives delayed 15
				// and an expected 10:30; a negative delay such as "-3.0" moves the expected time 3
				// minutes later.
				Date stationTime = sdf.parse(valueInMap.get("time").toString());
				calendar.setTime(stationTime);
				int delayed = Integer.valueOf(valueInMap.get("delay_mins").toString().split("\\.")[0]);    
				calendar.add(Calendar.MINUTE, -delayed);
				// Both strings keep only the part of Date.toString before the first "GMT".
				trSt.setActualDeparture(stationTime.toString().split("GMT")[0]);
				trSt.setExpectedDeparture(calendar.getTime().toString().split("GMT")[0]);
				trSt.setDelayedTime("Delayed by "+delayed+" min");
				alTs.add(trSt);
			}
			
			return alTs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnGetStatus:
			// Blank input is rejected; the train code is sent without surrounding spaces.
			if(etTrainNumber.getText().toString().trim().length()!=0){
				trainCode = etTrainNumber.getText().toString().trim();
	        	tracker.send(new HitBuilders.EventBuilder()
        		.setCategory("Live RUnning Status")
        		.setAction("Hit Get Status")
        		.setLabel("Running Status Fragment")
        		.setValue(1)
        		.build());
				
				worker = new GetDataWorker(getActivity());
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Please Wait...");
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Hide",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Calendar months are zero-based, so 1 is added and single digits are padded:
				// month index 2 becomes "03" and day 5 becomes "05", giving a yyyy-MM-dd date.
				String month = ""+((cal.get(Calendar.MONTH))+1);
				if(month.length()==1)
					month = "0"+month;
				String day = ""+cal.get(Calendar.DATE);
				if(day.length()==1)
					day= "0"+day;
				// Above HONEYCOMB_MR1 the task is put on the shared thread pool explicitly; older
				// levels use plain execute.
				if(android.os.Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1)
					worker.execute(trainCode,cal.get(Calendar.YEAR)+"-"+month+"-"+day);
				else
					worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trainCode,cal.get(Calendar.YEAR)+"-"+month+"-"+day);
			}
			else{
				Toast.makeText(getActivity(), "Please Enter Train Number", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tvTrainDate:
			dpd.show();
			break;
		case R.id.btnWhat:
			// Request code 105 is the one onActivityResult checks before reading the picked train.
			startActivityForResult(new Intent(getActivity(), SearchTrainsActivity.class), 105);
			break;
		}
	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==105){
				// Keeps the text before the first space, so "12345 Some Express" fills the field
				// with "12345".
				String pickedTrain = data.getStringExtra("traincode");						
				String pickedCode = pickedTrain.split(" ")[0];
				etTrainNumber.setText(pickedCode);	
			}
		}
		
	}

	/**
	 * Holds the same list object it was given, so changes to alTs show after notifyDataSetChanged.
	 */
	class TrainStatusAdapter extends ArrayAdapter<TrainStatus>
	{
		ArrayList<TrainStatus> statuses;
		public TrainStatusAdapter(Context context, int textViewResourceId,
				ArrayList<TrainStatus> objects) {
			super(context, textViewResourceId, objects);			
			this.statuses = objects;
		}
		
		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {

			View row = convertView;
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; its TextViews are cached
			// in a ViewHolder tag so that reuse skips the findViewById calls.
			if(row == null)
			{
				row = getActivity().getLayoutInflater().inflate(R.layout.train_status_list_item, null);
				holder = new ViewHolder();
				holder.tvStationName = (TextView)row.findViewById(R.id.tvStationName);
				holder.tvExpectedArrival = (TextView)row.findViewById(R.id.tvExpectedArrival);
				holder.tvExpectedDeparture = (TextView)row.findViewById(R.id.tvExpectedDeparture);
				holder.tvActualArrival = (TextView)row.findViewById(R.id.tvActuallArrival);
				holder.tvActualDeparture = (TextView)row.findViewById(R.id.tvActualDeparture);
				holder.tvDelayedTime = (TextView)row.findViewById(R.id.tvDelayedTime);
				
				
				row.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)row.getTag();
			}

			TrainStatus status = statuses.get(position);
			// Row colours alternate: position 0, the first row, is green, position 1 is orange,
			// and so on.
			if((position+1)%2==0)
				holder.tvStationName.setBackgroundColor(getResources().getColor(R.color.orange));
			else
				holder.tvStationName.setBackgroundColor(getResources().getColor(R.color.green));
			holder.tvStationName.setText(status.getStationName());
			holder.tvActualArrival.setText(status.getActualArrival());
			holder.tvActualDeparture.setText(status.getActualDeparture());
			holder.tvExpectedArrival.setText(status.getExpectedArrival());
			holder.tvExpectedDeparture.setText(status.getExpectedDeparture());
			holder.tvDelayedTime.setText(status.getDelayedTime());
			
			
			return row;
		}
		
		class ViewHolder
		{
			public TextView tvStationName;
			public TextView tvExpectedDeparture;
			public TextView tvActualDeparture;
			public TextView tvExpectedArrival;
			public TextView tvActualArrival;
			public TextView tvDelayedTime;
		}
		
	}
	
	/**
	 * Decompresses the stream as gzip, reads it as UTF-8 line by line and appends a newline after
	 * each line; any failure returns an empty string instead of throwing.
	 */
	private String readGzipData(InputStream in)
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null)
				sb.append(line + "\n");
		} catch (Exception e) {
			return "";		
			}
		return sb.toString();
	}
	
	/**
	 * Takes the train code and the yyyy-MM-dd date as its two string parameters and delivers
	 * getData's list to the UI thread.
	 */
	private class GetDataWorker extends AsyncTask<String, Void, ArrayList<TrainStatus>>
	{
		Context context;
		
		GetDataWorker(Context context)
		{
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			// progressDialog is created in onClick just before the task starts, so it is set when
			// this runs.
			progressDialog.show();
			mapView.setVisibility(View.INVISIBLE);
		}
		@Override
		protected ArrayList<TrainStatus> doInBackground(String... params) {
			String tcode = params[0];
			String date = params[1];
			return getData(tcode,date);
		}
		@Override
		protected void onPostExecute(final ArrayList<TrainStatus> result) {
			// The dialog is offered before the spinner is dismissed, and the list keeps its
			// previous rows.
			if(result==null){
				showDialogForOpeningWebsite(context);
				progressDialog.dismiss();
				return;
			}
			mapView.setVisibility(View.VISIBLE);
			try{
				// The old rows are cleared before the new ones are added, so the list never mixes
				// two requests.
				alTs.clear();
				progressDialog.dismiss();
				alTs.addAll(result);
				mapView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle statusBundle = new Bundle();
						// The map screen gets the list as a Serializable extra, so every
						// TrainStatus in it must be serializable.
						statusBundle.putSerializable("stations_status", result);
						Intent mapIntent = new Intent(getActivity(),MapViewForRoutes.class);
						mapIntent.putExtras(statusBundle);
						startActivity(mapIntent);
					}
				});
				// A fresh adapter over the same alTs, built with the application context, replaces
				// the one from onCreateView.
				tAdpt = new TrainStatusAdapter(getActivity().getApplicationContext(), R.layout.train_status_list_item, alTs);
				lvTrainsStatus.setAdapter(tAdpt);
				tAdpt.notifyDataSetChanged();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Asks whether to open the railway website; Yes swaps the llFragmentReplace container for a
	 * web fragment of type "running" and adds it to the back stack, so Back returns here.
	 */
	public void showDialogForOpeningWebsite(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Error loading results");
		builder.setMessage("Check the details directly on the Indian Railway website?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FragmentManager manager = getFragmentManager();
				// When the fragment is detached, getFragmentManager gives null and the Yes button
				// does nothing.
				if(manager!=null)
				{
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				Bundle args = new Bundle();
				args.putString("type", "running");
				DivertedCancelledRescheduledWebviewFragment webFrag = new DivertedCancelledRescheduledWebviewFragment();
				webFrag.setArguments(args);
				transaction.replace(R.id.llFragmentReplace, webFrag);
				transaction.addToBackStack(null);
				transaction.commit();
				}
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {		
				// Cancel only closes the dialog, and the screen stays as it was.
				dialog.cancel();		
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	

}
