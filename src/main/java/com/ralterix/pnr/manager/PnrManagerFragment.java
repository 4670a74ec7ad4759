/*
 * Shows every stored PNR result as an expandable card and lets the user refresh, share, delete,
 * open a coach map for, or switch server-side change tracking on or off for each one. onCreateView
 * inflates the layout and calls loadPNRDataFromStorage, which parses each JSON record from
 * GenericStorageManager, orders the records by boarding date and builds a card for each through
 * populateData; populateData also wires that card's buttons. Refresh runs GetDataWorker, which
 * fetches and re-stores the PNR off the main thread, then starts GetDestinations to post the
 * result and redraws the same card. The track button runs RegisterForPnrChanges, which on success
 * flips the card's tracker icon and tag and saves the new tracker flag. The inflater and
 * listDataArea fields are assigned in onCreateView, and the loading and refresh paths use them
 * after that, so onCreateView must run first.
 */
package com.ralterix.pnr.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.CoachMapFragment;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.PnrFragment;
import com.garrodex.R;
import com.garrodex.gcm.GCM;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.pojo.PnrResult;
import com.ralterix.pojo.PnrResult.PnrStatus;
import com.ralterix.storage.utils.GenericStorageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Fragment whose card-building methods depend on the inflater and list container that onCreateView
 * assigns.
 */
public class PnrManagerFragment extends Fragment{
	private RelativeLayout rlNoDataAvailable;
	private LayoutInflater inflater;
	View view = null;
	/**
	 * Holds one card plus one divider per rendered record; it is emptied before the list is
	 * rebuilt after a delete.
	 */
	LinearLayout listDataArea = null; 
	/**
	 * Shared by refresh clicks: each click replaces it, and GetDataWorker shows and dismisses
	 * whatever instance the field holds when its callbacks run.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Kept public and empty because Android recreates fragments through a no-argument constructor.
	 */
	public PnrManagerFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// Kept in a field because getPnrItem, getDivider and populateData inflate views with it
		// after this call returns.
		this.inflater = inflater;
		view = inflater.inflate(R.layout.pnr_manager_fragment, container,false);
		listDataArea = (LinearLayout)view.findViewById(R.id.listarea);
		rlNoDataAvailable = (RelativeLayout)view.findViewById(R.id.rlNoDataAvailable);
		// Runs only after listDataArea and rlNoDataAvailable are found, because loading writes to
		// both.
		loadPNRDataFromStorage();
		// Get tracker.
        Tracker tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
        tracker.setScreenName("PNR Manager Fragment");
        // Sends one screen-view hit under the screen name set just above.
        tracker.send(new HitBuilders.AppViewBuilder().build());
		return view;
	}
	
	/**
	 * Reads all stored JSON records and appends a card and a divider for each one that parses and
	 * renders; when storage is empty it shows only the placeholder and a toast.
	 */
	private void loadPNRDataFromStorage(){
		ArrayList<String> pnrData = new GenericStorageManager().getAllData(getActivity());
		if(pnrData.size()==0){
			// Any failure while showing the toast is swallowed, so the placeholder is still made
			// visible.
			try{Toast.makeText(getActivity(), R.string.pnr_history_screen_no_pnr_toast_msg, Toast.LENGTH_SHORT).show();}catch(Exception ex){}
			rlNoDataAvailable.setVisibility(View.VISIBLE);
			return;
		}
		rlNoDataAvailable.setVisibility(View.GONE);
		Gson gson = new Gson();
		// A TreeMap keyed by Date keeps entries in ascending boarding-date order; records on the
		// same date share a key, so the later one replaces the earlier.
		Map<Date,String> mapSorted = new TreeMap<Date,String>();
		PnrResultStoragePojo data = null;
		//first sort by journey date
		for(String json : pnrData){
			try{
			data  = gson.fromJson(json, PnrResultStoragePojo.class);
			if(data==null) continue;
			// Spaces are stripped before parsing, so a value like "dd - MM - yyyy" becomes
			// "dd-MM-yyyy".
			String boardingDate = data.getPnrData().boardingDate.replace(" ", "").trim();
			Date boardingDateDt = new SimpleDateFormat("dd-MM-yyyy").parse(boardingDate);
			// Records whose JSON or date fails to parse never reach the map, which makes the size
			// check below fail.
			mapSorted.put(boardingDateDt,json);
			}catch(Exception ex){
				//ignore exception 
			}
		}
		//create new PNR list from sorted list
		if(mapSorted.values().size()==pnrData.size()){
			// The sorted order is used only when every record produced its own map entry; for
			// example, with 3 stored records where two share a date, the map holds 2, 2 != 3, and
			// the storage order is kept so no record is dropped.
			pnrData.clear();
			pnrData.addAll(mapSorted.values());
		}
		
		// Second pass: each record is parsed again, because the map holds raw JSON strings.
		for(String json : pnrData){
			try{
				data  = gson.fromJson(json, PnrResultStoragePojo.class);
				if(data==null) continue;
			View pnrCheckViewScroll = getPnrItem();
			RelativeLayout rlTitle = (RelativeLayout)pnrCheckViewScroll.findViewById(R.id.relativeLayout1);
			RelativeLayout rlScrollable = (RelativeLayout)pnrCheckViewScroll.findViewById(R.id.rlScrollable);
			populateData(pnrCheckViewScroll,data);
			// Tapping a card's title row toggles the visibility of its detail area.
			setTitleShowHideListener(rlTitle,rlScrollable);
			listDataArea.addView(pnrCheckViewScroll);
			// A divider follows every card, including the last one.
			listDataArea.addView(getDivider());
			}catch(Exception ex){
				// A card that fails to render is skipped with a toast, and the loop moves on to
				// the remaining records.
				ex.printStackTrace();
				try{Toast.makeText(getActivity(), R.string.pnr_history_screen_no_pnr_toast_msg, Toast.LENGTH_SHORT).show();}catch(Exception ex1){}
				continue;
			}
		}
	}
	
	/**
	 * Builds a multi-line text of PNR, train, date, class and each passenger's current status,
	 * then hands it to the share chooser; a null result shares nothing.
	 */
	private void sharePnrResults(String pnrNo,PnrResult res){
		String line = "\n";
		String pnrDetails = "";
		String header = "";
		if(res==null) return;
		//this is pnr data
		StringBuilder details = new StringBuilder();
		line = "\n";
		details.append("PNR: "+pnrNo);
		details.append(line);
		// Asterisks are removed from the train number, the same way the card shows it.
		details.append("Train: "+res.trainNo.replace("*",""));
		details.append(" / ");
		details.append(res.trainName);
		details.append(line);
		details.append("Date: "+res.boardingDate);
		details.append(line);
		details.append("Class: "+res.ticketClass);
		details.append(line);
		details.append("Passengers:");
		details.append(line);
		int cnt=1;
		// The body runs once because of the break at its end; passengers are numbered from 1 in
		// array order, so two passengers give "Pass-1" and "Pass-2".
		while(cnt>0){
			PnrStatus[] plist = res.pnrPassengerData;
			for(PnrStatus pass : plist){
				details.append("Pass-"+cnt+": "+pass.getCurrentStatus());
				details.append(line);
				cnt++;
			}
			break;
		}
		details.append(line);
		details.append("Download Indian Railways App from https://app-download.example/pnr");
		pnrDetails = details.toString();
		header = "PNR no:"+pnrNo;
		shareResultsMessage(pnrDetails,header);
	}
	
	/**
	 * Sends the text as a plain-text ACTION_SEND through a chooser, so the user picks the
	 * receiving app.
	 */
	private void shareResultsMessage(String message, String subject)
	{		
		Intent localIntent = new Intent(android.content.Intent.ACTION_SEND);
		localIntent.setType("text/plain");
		localIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(localIntent, "Share using"));
	}
	
	/**
	 * Fills one card from a stored record and rewires its buttons; GetDataWorker calls it again on
	 * the same card view after a refresh, so it rebuilds the passenger rows from scratch.
	 */
	private void populateData(View pnrCheckResultLayout,PnrResultStoragePojo pnrdata){
		// The tracker flag is stored as a string: null or empty means off, and
		// Boolean.parseBoolean is true only for "true" in any case.
		String trackerOn = pnrdata.getTrackerOn();
		boolean status = false;
		if(trackerOn!=null && trackerOn.length()>0)
			status = Boolean.parseBoolean(trackerOn);
		PnrResult resultData = pnrdata.getPnrData();
		TextView tvJourneyDate = (TextView)pnrCheckResultLayout.findViewById(R.id.tvJourneyDate);
		TextView tvTrainName = (TextView)pnrCheckResultLayout.findViewById(R.id.tvTrainName);
		TextView tvPnrNumber = (TextView)pnrCheckResultLayout.findViewById(R.id.tvPnrNumber);
		TextView tvDateOfJourney = (TextView)pnrCheckResultLayout.findViewById(R.id.tvDateOfJourney);
		TextView tvFromStation = (TextView)pnrCheckResultLayout.findViewById(R.id.tvFromStation);
		TextView tvToStation = (TextView)pnrCheckResultLayout.findViewById(R.id.tvToStation);
		TextView tvTicketClass = (TextView)pnrCheckResultLayout.findViewById(R.id.tvTicketClass);
		TextView tvChartingStatus = (TextView)pnrCheckResultLayout.findViewById(R.id.tvChartingStatus);
		TextView tvTrainNameNo = (TextView)pnrCheckResultLayout.findViewById(R.id.tvTrainNameNo);
		TextView tvStatus = (TextView)pnrCheckResultLayout.findViewById(R.id.tvStatus);
		LinearLayout llPassengerstatus = (LinearLayout)pnrCheckResultLayout.findViewById(R.id.passengerCurrentInfo);
		RelativeLayout rlPnrStatus = (RelativeLayout)pnrCheckResultLayout.findViewById(R.id.rlResult);
		Button btnDelete = (Button)pnrCheckResultLayout.findViewById(R.id.btnDelete);
		Button btnShare = (Button)pnrCheckResultLayout.findViewById(R.id.btnShare);
		Button btnTrack = (Button)pnrCheckResultLayout.findViewById(R.id.btnPnrTrack);
		final Button btnCoachMap = (Button)pnrCheckResultLayout.findViewById(R.id.btnCoachMap);

		
		//Set Active coach map button
		btnCoachMap.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.coach_map_screen_title);
				// The transaction is skipped when no FragmentManager is returned.
				FragmentManager fm = getFragmentManager();
				if(fm!=null){
					FragmentTransaction ft= fm.beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					// Swaps the host container for a CoachMapFragment and adds the change to the
					// back stack, so Back returns to this list.
					ft.replace(R.id.llFragmentReplace, new CoachMapFragment());
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});
		
		btnShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares the record captured when this card was last populated; a refresh
				// repopulates the card and so re-binds this listener to the new record.
				sharePnrResults(pnrdata.getPnrNo(), pnrdata.getPnrData());
			}
		});
		
		Button btnRefresh = (Button)pnrCheckResultLayout.findViewById(R.id.btnRefreshStatus);
		
		btnRefresh.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The tracker state is read when the button is clicked, from the record this
				// listener captured.
				String trackerOn = pnrdata.getTrackerOn();
				Boolean status = false;
				if(trackerOn!=null && trackerOn.length()>0)
					status = Boolean.parseBoolean(trackerOn);
				// The new dialog goes into the shared field before the worker starts, so
				// onPreExecute shows this instance.
				progressDialog =new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label), new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {			  
				  dialog.dismiss();
				 } 
				});
				// On HONEYCOMB_MR1 and below, plain execute() is used; newer versions use
				// THREAD_POOL_EXECUTOR so that refreshes run in parallel instead of one after
				// another.
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1){
					new GetDataWorker(status.toString(), pnrdata.getPnrNo(), pnrCheckResultLayout).execute("");
				}else{
				new GetDataWorker(status.toString(), pnrdata.getPnrNo(), pnrCheckResultLayout)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			}
		});
		ImageView imageView = (ImageView)pnrCheckResultLayout.findViewById(R.id.imageViewStatus);
		ImageView ivTracker = (ImageView)pnrCheckResultLayout.findViewById(R.id.ivTracker);
		//set the tracker based on current settings 
		if(status==true){
			// Icon and tag are set together; btnTrack reads the tag to choose between add and del,
			// so the two must stay in sync.
			ivTracker.setImageResource(R.drawable.tatkal_on_nui);
			ivTracker.setTag("on");
		}else{
			ivTracker.setImageResource(R.drawable.tatkal_off_nui);
			ivTracker.setTag("off");
		}
		btnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes the record by PNR number, then rebuilds the whole list from storage,
				// which also recomputes the order and the empty state.
				new GenericStorageManager().deleteData(pnrdata.getPnrNo(), getActivity());
				listDataArea.removeAllViews();
				loadPNRDataFromStorage();
			}
		});
		btnTrack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tag of "off" registers the PNR ("add") and any other tag unregisters it
				// ("del"); the raw boarding date is converted to yyyy-MM-dd inside
				// RegisterForPnrChanges.
				if(ivTracker.getTag().toString().equals("off"))
					new RegisterForPnrChanges("add", getGCMToken(getActivity()), pnrdata.getPnrNo(), pnrdata.getPnrData().boardingDate,ivTracker,pnrdata).execute("");
				else
					new RegisterForPnrChanges("del", getGCMToken(getActivity()), pnrdata.getPnrNo(), pnrdata.getPnrData().boardingDate,ivTracker,pnrdata).execute("");
			}
		});
		
		// The detail field gets dd-MMM-yyyy and the header gets dd-MMM; when the date can't be
		// parsed, the input is shown with its spaces stripped.
		tvDateOfJourney.setText(convertDate(resultData.boardingDate.toUpperCase()));
		tvJourneyDate.setText(convertDateHeader(resultData.boardingDate.toUpperCase()));
		tvFromStation.setText(resultData.boardingPoint);
		tvToStation.setText(resultData.reservedUptoStationCode);
		tvPnrNumber.setText(pnrdata.getPnrNo());
		tvTicketClass.setText(resultData.ticketClass);
		tvTrainNameNo.setText(resultData.trainNo.replace("*","")+" / "+resultData.trainName);
		tvTrainName.setText(resultData.trainName);
		// Any charting status that contains "not", in any case, counts as not done; everything
		// else counts as done.
		if(resultData.chartingStatus.toLowerCase().contains("not"))
			tvChartingStatus.setText("CHARTING NOT DONE");
		else
			tvChartingStatus.setText("CHARTING DONE");
		String currentstatus = "";
		// The overall status comes from the first passenger only and is checked in order, so "w/l
		// 12" gives WAITING and a value containing both "cnf" and "rac" gives CONFIRMED; unmatched
		// text is shown uppercased with its whitespace collapsed.
		if(resultData.pnrPassengerData.length>0){
			currentstatus = resultData.pnrPassengerData[0].getCurrentStatus().toLowerCase();
			if(currentstatus.contains("cnf") || currentstatus.contains("confirmed")){
				tvStatus.setText("CONFIRMED");
				imageView.setImageResource(R.drawable.pnr_confirm_nui);
			}else if(currentstatus.contains("rac")){
				tvStatus.setText("RAC");
				imageView.setImageResource(R.drawable.pnr_rac_status_nui);
			}
			else if(currentstatus.contains("w/l")){
				tvStatus.setText("WAITING");
				imageView.setImageResource(R.drawable.pnr_waiting_nui);
			}
			else if(currentstatus.contains("can")){
				tvStatus.setText("CANCELLED");
				imageView.setImageResource(R.drawable.pnr_waiting_nui);
			}else{
				tvStatus.setText(currentstatus.replaceAll("\\s+", " ").trim().toUpperCase());
				imageView.setImageResource(R.drawable.pnr_waiting_nui);
			}
		}
		// Cleared first so that a redraw after a refresh does not duplicate rows.
		llPassengerstatus.removeAllViews();
		LayoutInflater inflater = this.inflater;
		// Fixed header rows come first (header3 with a white label, header2, item header,
		// header2), followed by one row per passenger.
		View childview = inflater.inflate(R.layout.pnr_fragment_passsenger_header3, null);
		TextView tvLabel1 = (TextView)childview.findViewById(R.id.textView8);
		tvLabel1.setTextColor(Color.parseColor("#ffffff"));
		llPassengerstatus.addView(childview);
		childview = inflater.inflate(R.layout.pnr_fragment_passsenger_header2, null);
		llPassengerstatus.addView(childview);
		childview = inflater.inflate(R.layout.pnr_fragment_passsenger_item_header_white_font, null);
		llPassengerstatus.addView(childview);
		childview = inflater.inflate(R.layout.pnr_fragment_passsenger_header2, null);
		llPassengerstatus.addView(childview);
		for(PnrStatus passengerData : resultData.pnrPassengerData){
			childview = inflater.inflate(R.layout.pnr_fragment_passsenger_item, null,false);
			TextView tvNo = (TextView)childview.findViewById(R.id.tvNo1);
			TextView tvBookingStatus = (TextView)childview.findViewById(R.id.tvBookingStatus1);
			TextView tvCurrentStatus = (TextView)childview.findViewById(R.id.tvCurrentStatus1);
			tvNo.setTextColor(Color.parseColor("#ffffff"));
			tvBookingStatus.setTextColor(Color.parseColor("#ffffff"));
			tvCurrentStatus.setTextColor(Color.parseColor("#ffffff"));
			
			tvNo.setText(""+passengerData.getPassengerNo());
			// Statuses are uppercased and each run of whitespace becomes a single space.
			tvCurrentStatus.setText(passengerData.getCurrentStatus().toUpperCase().replaceAll("\\s+", " "));
			tvBookingStatus.setText(passengerData.getBookingStatus().toUpperCase().replaceAll("\\s+", " "));
			llPassengerstatus.addView(childview);
		}
	}
	
	/**
	 * Sets both the first- and last-checked times to the current time and saves the record under
	 * its PNR number; errors are swallowed, so a tracker icon change stays on screen even if the
	 * save fails.
	 */
	private void updatePnrToLocal(PnrResultStoragePojo pnrdata) {
		 try {
			 pnrdata.setLastCheckedOn(GenericStorageManager.getCurrentTime());
			 pnrdata.setFirstCheckedOn(GenericStorageManager.getCurrentTime());
		     new GenericStorageManager().addData(pnrdata.getPnrNo(), new Gson().toJson(pnrdata), getActivity());
		 } catch (Exception e) {
			//ignore error
		 }
		
	}

	/**
	 * Turns a "dd-MM-yyyy" string into uppercased "dd-MMM-yyyy"; month "02" becomes "FEB" under an
	 * English default locale. A null input makes replace throw, and the catch returns null.
	 */
	private String convertDate(String date){
		try{
			date = date.replace(" ", "").trim();
		}catch(Exception ex){
			return date;
		}
		String ret="";
		try{
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
			Date dt = format.parse(date);
			SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy");
			ret = format2.format(dt);
		}catch(Exception e){
			return date;
		}
		return ret.toUpperCase();
	}
	
	/**
	 * Same parsing as convertDate, but the output is "dd-MMM" with no year, for the card header.
	 */
	private String convertDateHeader(String date){
		try{
			date = date.replace(" ", "").trim();
		}catch(Exception ex){
			return date;
		}
		String ret="";
		try{
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
			Date dt = format.parse(date);
			SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM");
			ret = format2.format(dt);
		}catch(Exception e){
			return date;
		}
		return ret.toUpperCase();
	}
	/**
	 * Inflated with no parent; loadPNRDataFromStorage adds the view to listDataArea afterwards.
	 */
	private View getPnrItem(){
		 return inflater.inflate(R.layout.pnr_manager_fragment_item, null);
	}
	
	private View getDivider(){
		return inflater.inflate(R.layout.pnr_manager_item_divider, null);
	}
	
	private void setTitleShowHideListener(RelativeLayout title,final RelativeLayout content){
		title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(content.getVisibility()==View.VISIBLE)
					content.setVisibility(View.GONE);
				else
					content.setVisibility(View.VISIBLE);
			}
		});
	}
	 /**
	  * Runs on GetDataWorker's background thread: it fetches the PNR through RailwayApiClient,
	  * returns null for responses under 65 characters or for any parse failure, and otherwise
	  * saves and returns a new record stamped with the current time and the given tracker flag.
	  */
	 public PnrResultStoragePojo getData(String pnrNo,String trackerOn){
			Gson gson = new Gson();
			PnrResult data=null;
			try{
				String jsonResp = new RailwayApiClient().getPnrStatus(pnrNo);
				if(jsonResp.length()<65) return null;
				data = gson.fromJson(jsonResp, PnrResult.class);
			}catch(Exception ex){
			}
			//store on cache
			if(data!=null){
				try{
					PnrResultStoragePojo pnr = new PnrResultStoragePojo();
					pnr.setPnrData(data);
					pnr.setPnrNo(pnrNo);
					pnr.setFirstCheckedOn(GenericStorageManager.getCurrentTime());
					pnr.setLastCheckedOn(GenericStorageManager.getCurrentTime());
					pnr.setTrackerOn(trackerOn);
					// A failure while building or saving the record falls through to the final
					// return null, so the caller treats it as a failed refresh.
					new GenericStorageManager().addData(pnrNo, gson.toJson(pnr), getActivity());
					return pnr;
				}catch(Exception ex){
					//do nothing 
				}
			}else{
				return null;
			}
			return null;
			
		}
	 
	 /**
	  * Returns the saved "registration_id" when it is present, otherwise GCM.getUUID's value, and
	  * "notoken" when that is empty, null or throws.
	  */
	 private String getGCMToken(Context context){
			SharedPreferences preference = context.getSharedPreferences("ralterix", Context.MODE_PRIVATE);
			String regId = preference.getString("registration_id", "");
			if(regId.isEmpty()){
				try{
					String uuid = GCM.getUUID(context);
					if(uuid!=null && uuid.length()>0)
						return uuid;
					else
						return "notoken";
				}catch(Exception ex){
					return "notoken";
				}
			}else
				return regId;
		}
	 
	 
	/**
	 * Refreshes one card: fetches and stores the PNR in the background, then redraws the card view
	 * it was given.
	 */
	private class GetDataWorker extends
			AsyncTask<String, Void,PnrResultStoragePojo> {
		/**
		 * trackerOn arrives as "true" or "false" from Boolean.toString, so the stored flag
		 * survives the refresh.
		 */
		String trackerOn = "",pnrNo="";
		View view = null;

		GetDataWorker(String trackerOn, String pnrNo,View view) {
			this.trackerOn = trackerOn;
			this.pnrNo = pnrNo;
			this.view = view;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog != null)
				progressDialog.show();
		}

		@Override
		protected PnrResultStoragePojo doInBackground(String... params) {
			return getData(pnrNo, trackerOn);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final PnrResultStoragePojo pnrSuccessData) {
			if(progressDialog!=null)
				progressDialog.dismiss();
			// A null result means the fetch or the save failed; the card keeps its old data.
			if (pnrSuccessData == null) {
				try{Toast.makeText(getActivity(), R.string.pnr_history_failed_to_update_message, Toast.LENGTH_SHORT).show();}catch(Exception ex){}
				return;
			} else {
				// The fresh result is also sent to GetDestinations as JSON, using the same
				// executor choice by API level as the refresh click.
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1)
					new GetDestinations(pnrSuccessData.getPnrData().reservedUptoStationCode,
							pnrNo, new Gson().toJson(pnrSuccessData.getPnrData())).execute("");
				else{
				new GetDestinations(pnrSuccessData.getPnrData().reservedUptoStationCode,
						pnrNo, new Gson().toJson(pnrSuccessData.getPnrData()))
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
				// Redraws the card view captured at construction with the new record.
				populateData(view, pnrSuccessData);
				try{Toast.makeText(getActivity(), R.string.pnr_history_refresh_completed, Toast.LENGTH_SHORT).show();}catch(Exception ex){}
			}
		}
	}
	
	/**
	 * Posts the station code, PNR number, PNR JSON and device details as a form, and returns true
	 * only when the response parses to a non-null NearbyDestination array.
	 */
	private class GetDestinations extends AsyncTask<String, Void, Boolean> {
		String stationCode,pnrNo,pnrData;
		private Boolean getDestinations(String stationCode, String pnrNo,String pnrData) {
			String url = "http://apps.example/proxy/default.aspx?url=http://apps.example:8080/HIQApi/GetMappingByCode?code="
					+ stationCode;
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				// Waits 15 seconds to connect and 20 seconds for data.
				int timeoutConnection = 15000;
				HttpConnectionParams.setConnectionTimeout(httpParams,timeoutConnection);
				int timeoutSocket = 20000;
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
				HttpClient client = new DefaultHttpClient(httpParams);
				String urlPath = "http://apps.example:8080/HIQApi/GetMappingByCode";
				HttpPost post = new HttpPost(urlPath);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("code",stationCode));
				param.add(new BasicNameValuePair("s","pnr"));
				param.add(new BasicNameValuePair("num",pnrNo));
				param.add(new BasicNameValuePair("data",pnrData));
				// Device fields get their own try, so if one of them fails, the fields added
				// before it stay and the post still goes out.
				try{				
				param.add(new BasicNameValuePair("tk",getGCMToken(getContext()))); //gcm token
				param.add(new BasicNameValuePair("uid",GCM.getUUID(getContext())));
				param.add(new BasicNameValuePair("s_id",""+Build.VERSION.SDK_INT));
				param.add(new BasicNameValuePair("appVid",""+getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
				}catch(Exception ex){
					
				}
				// The fields are sent as a UTF-8 form-encoded body.
				post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse response = client.execute(post);
				String responseText = EntityUtils.toString(response
						.getEntity());
				Gson gson = new Gson();
				PnrFragment.NearbyDestination[] destinations = gson.fromJson(responseText, PnrFragment.NearbyDestination[].class);
				if(destinations==null)
					return false;
				else
					return true;
			} catch (Exception ex) {
				// Any network or parse failure yields false.
				return false;
			}
		}
		
		GetDestinations(String stationCode, String pnrNo,String pnrData){
			this.stationCode = stationCode;
			this.pnrNo =pnrNo;
			this.pnrData = pnrData;
		}
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return getDestinations(stationCode, pnrNo, pnrData);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
		}

	}
	
	
	
	/**
	 * Registers or unregisters a PNR with the server; it keeps its own dialog field, separate from
	 * the fragment's shared one.
	 */
	public class RegisterForPnrChanges extends
	AsyncTask<String, Void, String> {
		String action, token, pnr, doj;
		private ImageView ivTracker;
		private ProgressDialog progressDialog;
		private PnrResultStoragePojo pnrdata;
		/**
		 * Reformats "dd-MM-yyyy" to "yyyy-MM-dd" for the server, returning the space-stripped
		 * input when it can't be parsed.
		 */
		private String convertDate(String date){
			try{
				date = date.replace(" ", "").trim();
			}catch(Exception ex){
				return date;
			}
			String ret="";
			try{
				SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
				Date dt = format.parse(date);
				SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
				ret = format2.format(dt);
			}catch(Exception e){
				return date;
			}
			return ret.toUpperCase();
		}
		RegisterForPnrChanges(String action, String token, String pnr, String doj,ImageView ivTracker,PnrResultStoragePojo pnrdata) {
			this.action = action;
			this.pnr = pnr;
			this.token = token;
			// The date is converted once, at construction.
			this.doj =  convertDate(doj);
			this.ivTracker = ivTracker;
			this.pnrdata = pnrdata;
			progressDialog =new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label), new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {			  
			  dialog.dismiss();
			 } 
			});
		}

		@Override
		protected void onPreExecute(){
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Returns the server's reply as a string, which onPostExecute compares with "error"
			// and "success".
			return new PNRTracker().manageAutoPNRServerRegistration(action, token, pnr, doj);
		}

		@Override
		protected void onPostExecute(String response) {
			if(progressDialog!=null)
				progressDialog.dismiss();
			try {
				// "error" and any reply other than "success" both show the error toast; a null
				// reply throws, the catch silences it, and nothing is shown.
				if (response.equalsIgnoreCase("error")) {
					Toast.makeText(getActivity(), R.string.pnr_status_error_registering_pnr, Toast.LENGTH_SHORT).show();
					return;
				} else {
					if(response.equalsIgnoreCase("success")){
						// Unregister success: the icon and tag go to off and "false" is saved, so
						// the next reload draws the tracker off.
						if(action.equalsIgnoreCase("del")){
							ivTracker.setImageResource(R.drawable.tatkal_off_nui);
							ivTracker.setTag("off");
							pnrdata.setTrackerOn("false");
							updatePnrToLocal(pnrdata);
							Toast.makeText(getActivity(), R.string.pnr_status_unregistered_message, Toast.LENGTH_SHORT).show();
						}else{
							// Register success: the icon and tag go to on, "true" is saved, and a
							// dialog shows the registered message with #PNR# replaced by the
							// number.
							ivTracker.setImageResource(R.drawable.tatkal_on_nui);
							ivTracker.setTag("on");
							pnrdata.setTrackerOn("true");
							updatePnrToLocal(pnrdata);
							AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("Info")
									.setMessage(getString(R.string.pnr_status_registered_message).replace("#PNR#", pnrdata.getPnrNo()))
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						                @Override
						                public void onClick(DialogInterface dialog, int which) {
						                	dialog.dismiss();
						                }
						            })
									.show();
						}
					}else{
						Toast.makeText(getActivity(), R.string.pnr_status_error_registering_pnr, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			} catch (Exception ex) {
				// do nothing

			}
			// Reached only on success or after a caught exception, because both error branches
			// return early.
			System.out.println("Registered/unregistered for PNR changes: " + response);
		}
	}

	
}
