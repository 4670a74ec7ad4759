/*
 * Shows seat availability on one date for every train between two stations, for a chosen class and
 * quota. A search runs GetDataWorker to fetch the train list. It then splits the train codes into
 * four queues and starts one GetSeatAvailabilityWorker per queue. Each worker appends a row to the
 * shared list behind the ListView as its replies arrive, and a shared counter closes the progress
 * dialog after all four finish. Tapping a row opens a per-date dialog built from that row's stored
 * JSON, with fare and route actions. Choosing a destination also looks up nearby destinations,
 * which turn on a menu item, and a history entry refills the form. Background tasks read the
 * class, quota, day and month fields when each request is made, so a change mid-search affects
 * only requests not yet sent.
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
import android.net.Uri;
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

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.garrodex.interfaces.OnBackPressedListener;
import com.garrodex.search_history_screens.search_availability.SearchAvailabilityHistory;
import com.garrodex.search_history_screens.search_availability.SearchAvailabilityHistoryItem;
import com.garrodex.services.AvailableSeat;
import com.garrodex.services.SeatAvailabilityResultPojo;
import com.garrodex.services.SeatAvailabilityClient;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.db.TrainsDb;
import com.ralterix.mironex.NearbyDestinationsFragment;
import com.ralterix.pojo.AllTrainsSeatAvailResults;
import com.ralterix.pojo.AvailabileTrainsResult;
import com.ralterix.pojo.FareInfoResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Acts as the click and row-click listener itself, so onClick below branches on the clicked view's
 * id. It also implements the back-press hook from OnBackPressedListener.
 */
@SuppressWarnings("deprecation")
public class SearchAllTrainsSeatAvailabityFragment extends Fragment implements    	
	android.view.View.OnClickListener , 
	AdapterView.OnItemClickListener , 
	OnBackPressedListener{
	/**
	 * Ticket class sent with every request. It is reset to SL each time the view is built, and
	 * changed by the class dialog or by a history entry.
	 */
	protected CharSequence selectedClass ;
	Button btnSearchTrains , tatkalBtn ;
	TextView tvSource , tvDestination , tvTravelDate , tvTotalTrains;
	ListView lvSearchResults;	
	/**
	 * The device's time zone, the one DateFormat shows dates in, so the date shown is the date sent.
	 */
	Calendar cal = Calendar.getInstance() ;
	/**
	 * Day and 0-based month of the travel date. Every request adds 1 to month, so a March date is
	 * sent as month 3 while this field holds 2.
	 */
	int month = cal.get(Calendar.MONTH);
	int day = cal.get(Calendar.DAY_OF_MONTH);
	/**
	 * Request code for the history screen; onActivityResult reads that screen's "history" extra as
	 * JSON.
	 */
	public final static int REQUEST_CODE_HISTORY = 374;
	/**
	 * Rows shown by the list. The same instance lives as long as the fragment and is handed to
	 * every new adapter. Results therefore survive view recreation, and clear() empties whatever
	 * the adapter shows.
	 */
	ArrayList<AllTrainsSeatAvailResults> allTrainsResults = new  ArrayList<AllTrainsSeatAvailResults>() ;
	SearchResultsAdapter srAdpt ;
	/**
	 * Holds whichever quota or class dialog was created last. Each dialog's item listener
	 * dismisses itself through this field.
	 */
	protected Dialog alert ;
	/**
	 * Train codes for each of the four seat workers, rebuilt every time a train list arrives.
	 */
	private ArrayList<String> taskQueue1 , taskQueue2 , taskQueue3 , taskQueue4 = null ;
	LinearLayout llResultArea , llNonResultArea ;
	private ProgressDialog progressDialog ;
	private TrainsDb db;
	private  RelativeLayout rlHeaderView ;
	private ImageView imvUpDownArrow;
	private Tracker tracker ; 
	/**
	 * JSON of the nearby destinations found last; the places menu item passes it to
	 * NearbyDestinationsFragment.
	 */
	private String nearbyDestinationJson;
	private ImageView ivSwapSrcDest ;
	
	/**
	 * Visibility of the nearby-places menu item. GetDestinations clears it before a lookup and
	 * sets it only when the lookup returns at least one destination.
	 */
	private boolean showHiqMenu = false;
	
	private ImageView imageViewShare ;
	
	private InterstitialAd interstitial ;
	
	RelativeLayout rlBookTickets; 
	
	private ImageView  ivTatkal ;
	
	ArrayList<String>extraData;
	
	/**
	 * Stations and total-count text from the last search, kept so a rebuilt view can show them
	 * again; all are empty until the first search.
	 */
	private String source = "" , dest = "" , totalTrainsCount = "";
	
	/**
	 * Display name of the chosen quota. It must be a key of getAllQuotas for getQuotaCode to
	 * return a code. onCreateView sets it to General when it is empty.
	 */
	private CharSequence selectedQuota = "";
	
	/**
	 * Date picker opened from the date text. Its initial date is fixed when it is created, so it
	 * is rebuilt when a history entry changes the date.
	 */
	DatePickerDialog dpd;
	
	View view;
	
	private TextView tvTrainClass;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		selectedClass = "SL";		
		
		view = inflater.inflate(R.layout.all_trains_seat_availability_fragment_nui, container,
                false);
		
		imageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);
		
		ivSwapSrcDest = (ImageView) view.findViewById(R.id.ivSwapSrcDest);
		tvSource = (TextView) view.findViewById(R.id.tvSource);
		tvDestination = (TextView) view.findViewById(R.id.tvDestination);
		tvTravelDate =  (TextView) view.findViewById(R.id.tvTravelDate);
		tatkalBtn = (Button) view.findViewById(R.id.buttontatkal);
		tvTrainClass = (TextView) view.findViewById(R.id.tvTrainClass);
		
		tvTrainClass.setText(selectedClass);
		
		tvSource.setOnClickListener(this);
		tvDestination.setOnClickListener(this);
		
		// On the first view creation the quota is empty and becomes General; later recreations
		// keep the user's choice.
		if(selectedQuota.length()>0){
			tatkalBtn.setText(selectedQuota);
		}else{
			selectedQuota = "General";
			tatkalBtn.setText(selectedQuota);
		}
		
		rlBookTickets    = (RelativeLayout) view.findViewById(R.id.rlbookTickets) ; 

		rlBookTickets.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the booking website through an implicit VIEW intent, so the system chooses
				// which app handles the link.
				Intent i = new Intent("android.intent.action.VIEW");
			    i.setData(Uri.parse("https://www.irctc.co.in/"));
			    startActivity(i);
			}
		});
		
		// Stations are restored only after a search has stored them; otherwise the layout's own
		// text stays.
		if(source.length()>0){
			tvSource.setText(source);
		}
		
		if(dest.length()>0){
			tvDestination.setText(dest);
		}
		
		tvTravelDate.setOnClickListener(this);
		
		tvTrainClass.setOnClickListener(this);
		
		rlHeaderView = (RelativeLayout) view.findViewById(R.id.rlHeaderView);
		
		tvTravelDate.setText(DateFormat.format("dd/MM/yyyy", cal.getTimeInMillis()));
		
		// The picker starts on the calendar's date. Its listener updates the day and month fields
		// that the requests read.
		dpd = new DatePickerDialog(getActivity(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		
		btnSearchTrains = (Button) view.findViewById(R.id.btnSearchTrains);
		btnSearchTrains.setOnClickListener(this); //set the click listener
		
		lvSearchResults = (ListView) view.findViewById(R.id.lvTrainSearchResults);		
		// The adapter wraps allTrainsResults directly, so rows added to that list appear once
		// notifyDataSetChanged is called.
		srAdpt = new SearchResultsAdapter(getActivity(), R.layout.two_line_list_item_seat_avail, allTrainsResults);
		lvSearchResults.setAdapter(srAdpt);
		lvSearchResults.setOnItemClickListener(this);
		
		ivTatkal = (ImageView) view.findViewById(R.id.ivTatkal);
        llResultArea = (LinearLayout) view.findViewById(R.id.llResultsArea);
		llNonResultArea = (LinearLayout) view.findViewById(R.id.llNonResultArea);
		imvUpDownArrow = (ImageView) view.findViewById(R.id.imvUpDownArrow);
		
		tvTotalTrains = (TextView) view.findViewById(R.id.tvTotalTrains);
		
		// Restores the total-trains label that the seat workers saved.
		if(totalTrainsCount!=null&&totalTrainsCount.length()>0){
			tvTotalTrains.setText(totalTrainsCount);
		}
		
		ivTatkal.setImageResource(R.drawable.tatkal_off_nui);     
		
		ivTatkal.setTag("off");    	 
		
		
		// The result area is shown only when rows survive from an earlier search. It must be
		// INVISIBLE rather than GONE, because onProgressUpdate checks for INVISIBLE to detect the
		// first reply of a new search.
		if(allTrainsResults!=null&&allTrainsResults.size()>0){
			llResultArea.setVisibility(View.VISIBLE);			
		}else{
			llResultArea.setVisibility(View.INVISIBLE);
		}
		
		tatkalBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQuotaDialog(tatkalBtn);				
			}
		});
		
		
		rlHeaderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header toggles the search form. A visible form is hidden and gets a down
				// arrow; a hidden form is shown and gets an up arrow.
				if (llNonResultArea.getVisibility()==View.VISIBLE) {					
					hideOtherViews(true);
				}else{
					hideOtherViews(false);
				}
			}

			private void hideOtherViews(boolean hide) {			
				if(hide)
				{
					imvUpDownArrow.setBackgroundResource(R.drawable.down_arrow_2); 
					llNonResultArea.setVisibility(View.GONE);
				}
				else
				{				
					imvUpDownArrow.setBackgroundResource(R.drawable.up_arrow_2);
					llNonResultArea.setVisibility(View.VISIBLE);
				} 
			}
		});
		
		ivSwapSrcDest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the two station texts through a temporary copy.
				String temp = tvSource.getText().toString();
				tvSource.setText(tvDestination.getText());
				tvDestination.setText(temp);
			}
		}); 
		
        // Prepares and opens the station database here, because the seat worker looks up train
        // names in it. An IOException during preparation is raised as an Error, and an
        // SQLException is rethrown unchanged.
        db = new TrainsDb(getActivity().getApplicationContext());          
		 
	 	try {
	 		db.createDataBase();		 
	 	} catch (IOException ioe) {
	 		throw new Error("Unable to create database");
	 	}
	 	try {
	 		db.openDataBase(); 	 		 
	 	}catch(SQLException sqle){
	 		throw sqle; 
	 	}
	 	
	 	// Asks the activity for a new interstitial, but only when it already has one set up.
	 	registerInterstitialsListners("Search all seat availability Fragment");
		
	 	// Get tracker.
		tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		// Sends a screen-view hit under this screen name through the application's tracker.
		tracker.setScreenName("Search All trains Seat Availbility Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.all_seat_availability_screen_title);
		
		// Needed so that onCreateOptionsMenu is called, which adds the history and nearby-places
		// items.
		setHasOptionsMenu(true);
		
		return view;
	}
	
	/**
	 * Alternates between false and true through a stored counter that defaults to 1. The first
	 * call reads 1, stores 2 and returns false; the second reads 2, stores 3 and returns true.
	 * commit writes the value before the method returns.
	 */
	private boolean isInterstitialsAdsCanBeShown() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int counter = preferences.getInt("inter_seat", 1);	    
		if(counter % 2 == 0)
		{
			preferences.edit().putInt("inter_seat", (counter+1)).commit();
			return true;
		}
		else
		{		 
			preferences.edit().putInt("inter_seat", (counter+1)).commit();
			return false; 
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	 	// Opens the per-date dialog when the row's stored JSON is longer than three characters.
	 	// Any exception, a parse failure included, is swallowed, so the tap simply does nothing.
	 	try{ 
	 		
	 		String extraData = "" , seatsCount = "";	 			 		
	 		extraData = srAdpt.getItem(position).getEXTRA_DATA();
	 		
	 		seatsCount = srAdpt.getItem(position).getAVAILABLE_SEATS();
	 		
	 		if(extraData!=null&&extraData.length()>3){
	 			showNextSixDaysDialogNew(extraData, srAdpt.getItem(position).getTRAINCODE());
	 		}
	 		
	 	}catch(Exception e){
	 		
	 	}
	} 
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnSearchTrains:
			// A search needs both station texts to be non-empty; otherwise the tap is ignored.
			if(tvSource.getText().toString().equalsIgnoreCase("")||tvDestination.getText().toString().equalsIgnoreCase(""))
			{
				return;
			}else{
				
				// Stored so that a rebuilt view can show these stations again.
				source = tvSource.getText().toString();
				dest = tvDestination.getText().toString();	
				
				// The previous search's workers are cancelled, the existing list is cleared in
				// place and a new adapter is made, so rows from the previous search vanish before
				// the new workers start.
				if(workerQue1!=null){
					// GetDataWorker creates all four workers together, so a non-null first worker
					// means the other three exist too.
					workerQue1.cancel(true);
					workerQue2.cancel(true);
					workerQue3.cancel(true);
					workerQue4.cancel(true);
				}
				allTrainsResults.clear();
				srAdpt = new SearchResultsAdapter(getActivity(), R.layout.two_line_list_item_seat_avail, allTrainsResults);
				lvSearchResults.setAdapter(srAdpt);
				srAdpt.notifyDataSetChanged();				
				
				tracker.send(new HitBuilders.EventBuilder()
			      .setCategory("Search All Seat Availbility")
			      .setAction("Hit Get Seats")
			      .setLabel("Search All Seat Availbility Fragment")
			      .setValue(1)			      
			      .build());
				
				 // The progress dialog must exist before the worker starts, because the worker's
				 // onPreExecute shows it. The worker is therefore created first but started only
				 // after the dialog is built.
				 GetDataWorker worker = new GetDataWorker(getActivity());//call the worker class and pass the context of current activity
				 progressDialog = new ProgressDialog(getActivity());
				 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				 progressDialog.setMessage(getString(R.string.all_seat_avail_pdialog_please_wait));
				    // This button only hides the dialog. The search keeps running, and the dialog
				    // is dismissed again when all four seat workers finish.
				    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label),new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				            dialog.dismiss();
				        }
				    });
			 				
				// Versions up to HONEYCOMB_MR1 use execute(). Later versions use the thread pool
				// explicitly, because their execute() runs tasks one after another and this search
				// would wait behind other tasks.
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1)
				{
					// Parameters are source, destination, day and 1-based month, all as strings.
					// The class is read inside the task instead.
					worker.execute(tvSource.getText().toString() ,  tvDestination.getText().toString() , ""+day , ""+(month+1) ) ;	
				}
				else
				{
					worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tvSource.getText().toString() ,  tvDestination.getText().toString() , ""+day , ""+(month+1)   ) ;	
				}
					
				// Saves the search to history with the displayed date text. The history handler
				// later parses that text as dd/MM/yyyy.
				SearchAvailabilityHistory.addHistoryItem(tvSource.getText().toString(), tvDestination.getText().toString(), tvTravelDate.getText().toString(), selectedClass.toString(), getActivity());
			}
			break;
			
		case R.id.tvSource:
			// Station pickers return through onActivityResult, with request code 101 for the
			// source and 102 for the destination.
			startActivityForResult(new Intent(getActivity() , SearchStationsActivity.class), 101);
			break;
			
		case R.id.tvDestination:
			startActivityForResult(new Intent(getActivity() , SearchStationsActivity.class), 102);
			break;	
		case R.id.tvTrainClass:
			showSwitchClassDialog(tvTrainClass);
			break;	
			
		case R.id.tvTravelDate:
			dpd.show();			
			break;	
			
		
		default:
			break;
		}		
	}
	
	/**
	 * Fetches the trains between two stations on a date and parses them into result rows. After
	 * any failure it asks exactly once more. On that retry, a body under 30 characters, a parse
	 * error or any other exception gives null, which GetDataWorker reports as no trains.
	 */
	private AvailabileTrainsResult.ResultData[] getDataLocalApi(String origin, String destination,String day, String month, String tktClass) {		
		
		try {
			String jsonText = new RailwayApiClient().getTrainsForDateRaw(
					origin, destination, day, month, tktClass);
			
			// A null body throws here, which sends control to the retry below.
			jsonText.length();
			
			Gson gson = new Gson();
			
			AvailabileTrainsResult avtrs = gson.fromJson(jsonText, AvailabileTrainsResult.class);

			// If the parse yields no object, reading data throws and the retry runs.
			return avtrs.data;

		} catch (Exception e) {
			try {
				String jsonText = new RailwayApiClient().getTrainsForDateRaw(
						origin, destination, day, month, tktClass);
				if (jsonText.length() < 30) {
					return null;
				}
				Gson gson = new Gson();
				AvailabileTrainsResult avtrs = gson.fromJson(jsonText,
						AvailabileTrainsResult.class);

				return avtrs.data;

			} catch (Exception e2) {
				e2.printStackTrace();

			}
			return null;
		}	
	}
	
	
	/**
	 * Same flow as getDataLocalApi, but over raw HTTP. The query is built by concatenation with
	 * doubled ampersands and passed as the url parameter of a proxy page. The request asks for
	 * gzip, and readGzipData decodes the body.
	 */
	private AvailabileTrainsResult.ResultData[] getData(String source, String destination, String day, String month, String ticket_class) {
		
		try {

			HttpClient httpClient = new DefaultHttpClient();//create httpclient      
			String url = "http://apps.example:8080/RailwayUtilsPNR/RailAvailableTrainsForDate?origin="+source+"&&destination="+destination+"&&day="+day+"&&month="+month+"&&tktclass="+ticket_class;
			url = "http://apps.example/proxy/default.aspx?url="+url;
			
			HttpGet get = new HttpGet(url);//instantiate get method
			
			// readGzipData always unzips, so a reply that is not gzip reads as empty text. Empty
			// text then fails the parse and leads to the retry.
			get.setHeader("Accept-Encoding", "gzip");


			HttpResponse response = httpClient.execute(get);//execute get method
	

			InputStream in = response.getEntity().getContent();	

			String jsonText = readGzipData(in);
			
			jsonText.length();
			
			Gson gson = new Gson();
			
			AvailabileTrainsResult avtrs = gson.fromJson(jsonText, AvailabileTrainsResult.class);

			return avtrs.data;

		} catch (Exception e) {
			try {
				HttpClient httpClient = new DefaultHttpClient();//create httpclient      
				String url = "http://apps.example:8080/RailwayUtilsPNR/RailAvailableTrainsForDate?origin="+source+"&&destination="+destination+"&&day="+day+"&&month="+month+"&&tktclass="+ticket_class;
				url = "http://apps.example/proxy/default.aspx?url="+url;
				
				HttpGet get = new HttpGet(url);//instantiate get method
				
				get.setHeader("Accept-Encoding", "gzip");


				HttpResponse response = httpClient.execute(get);//execute get method
		

				InputStream in = response.getEntity().getContent();	

				String jsonText = readGzipData(in);
				
				// On the retry, a reply under 30 characters counts as no trains.
				if(jsonText.length()<30){
					return null;
				}
				
				Gson gson = new Gson();
				
				AvailabileTrainsResult avtrs = gson.fromJson(jsonText, AvailabileTrainsResult.class);

				return avtrs.data;

			} catch (Exception e2) {
				e2.printStackTrace();
				
			}
			return null;
		}		
	}
	
	/**
	 * Handles results from the history screen and from the two station pickers. Any result other
	 * than RESULT_OK is ignored.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // See which child activity is calling us back.
	    if (resultCode == Activity.RESULT_OK ) { 
	        switch (requestCode) {
	            case REQUEST_CODE_HISTORY:	               
	            	// The history entry arrives as JSON. The form is refilled from it and the old
	            	// results are hidden, but no search is started.
	            	String historyStrData = data.getStringExtra("history");	            	
	            	
	            	try{
	            		llResultArea.setVisibility(View.INVISIBLE);
	            		Gson gson = new Gson();
	            		SearchAvailabilityHistoryItem saPojo = gson.fromJson(historyStrData, SearchAvailabilityHistoryItem.class);
	            		tvSource.setText(saPojo.getSource());
	            		tvDestination.setText(saPojo.getDestn());
	            		tvTrainClass.setText(saPojo.getTktClass());
	            		selectedClass = saPojo.getTktClass();
	            		String date = saPojo.getDate();
	            		tvTravelDate.setText(date);	            		
	            		// History dates are parsed in the calendar's time zone, so the date fields
	            		// match the stored text.
	            		SimpleDateFormat  formatter = new SimpleDateFormat("dd/MM/yyyy");
	            		Date finalDate = formatter.parse(date);   
	            		// Calendar, day and month are all updated, and the picker is rebuilt, so
	            		// the next search and the picker both use the history date. A date that
	            		// fails to parse leaves these steps undone, although the texts above are
	            		// already set.
	            		cal.setTime(finalDate);
	            		month = cal.get(Calendar.MONTH);
	            		day = cal.get(Calendar.DAY_OF_MONTH);  
	            		dpd = new DatePickerDialog(getActivity(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	            	
	            	break;
	            case 101: 
	            	// The picker's text is split on hyphens and the second piece is kept, trimmed;
	            	// for example "Alpha Junction - AJ" becomes "AJ". A text with no hyphen makes
	            	// the index throw.
	            	String station = data.getStringExtra("stationname");
					String cleanStn = station.split("-")[1].trim(); 
	            	
	            	tvSource.setText(cleanStn);
	            	break;
	            case 102: 
	            	String destn = data.getStringExtra("stationname");
					String cleanDestn = destn.split("-")[1].trim(); 
	            	
	            	tvDestination.setText(cleanDestn); 
	            	
	            	String sourceStn = tvSource.getText().toString();
	            	
	            	// A source reading "click here" is sent as an empty source.
	            	if(sourceStn.equalsIgnoreCase("click here")){
	            		sourceStn = "";
	            	}
	            	
	            	// Choosing a destination starts the nearby-destinations lookup, which may turn
	            	// on the places menu item.
	            	if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1)
	    			{
	            		new GetDestinations(tvDestination.getText().toString() , sourceStn).execute("") ;	
	    			}
	    			else
	    			{
	    				new GetDestinations(tvDestination.getText().toString() , sourceStn).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ""   ) ;	
	    			}
	            	
	            	break;

	            default:
	                break;
	        }
	    }
	  }

	/**
	 * Updates the shown date, the calendar, and the day and month fields that requests read.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
	        Time chosenDate = new Time();
	        // Time.set takes a 0-based month, as the picker does, so monthOfYear passes through
	        // unchanged.
	        chosenDate.set(dayOfMonth, monthOfYear, year);
	        tvTravelDate.setText(DateFormat.format("dd/MM/yyyy", chosenDate.toMillis(false)));
	        cal.setTimeInMillis(chosenDate.toMillis(true));
			
	        // month stays 0-based; every request adds 1 when it is built.
	        day = dayOfMonth;
			month = monthOfYear;		
		}
	   
	};
	
	/**
	 * Fetches one train's availability for the current day, month and quota, and returns the raw
	 * JSON. The reply is parsed here, so a reply Gson rejects, or a network error, returns the
	 * text Error instead. onProgressUpdate skips that text. The class is also kept in ticketClass.
	 */
	public String getSeatAvailabilityData(String trainCode , String classCode , String tktClass  ) {		 
		ticketClass  = tktClass;		
		// A quota name missing from the table maps to null.
		String quotaCode = getQuotaCode(""+selectedQuota);
		try {
			String jsonText = new SeatAvailabilityClient().fetchSeatAvailability(trainCode, ""+day, ""+(month+1)
					, quotaCode, tktClass, null, null, null);
			
			Gson gs = new Gson();
			SeatAvailabilityResultPojo seatResult = gs.fromJson(jsonText, SeatAvailabilityResultPojo.class);			

			return jsonText;
			

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
        return "Error";
	}		
			
 	/**
 	 * ArrayAdapter over the shared result list. A holder reuses row views, so each row's three
 	 * text views are looked up only once.
 	 */
 	class SearchResultsAdapter extends ArrayAdapter<AllTrainsSeatAvailResults> {
		
		ArrayList<AllTrainsSeatAvailResults> resultList;		
		
		public SearchResultsAdapter(Context context, int layoutResourceId,
				ArrayList<AllTrainsSeatAvailResults> objects) {
			super(context, layoutResourceId, objects);
			resultList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row carries its holder as its tag; a new row is inflated and tagged.
			View row = convertView;
			AllTrainsSeatAvailResultsHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				row = inflater.inflate(
						R.layout.two_line_list_item_seat_avail, null);
				holder = new AllTrainsSeatAvailResultsHolder();
				holder.tvTrainNameCode = (TextView) row
						.findViewById(R.id.text1);
				holder.tvAvailableSeatsDetails = (TextView) row.findViewById(R.id.textTiming);
				holder.tvTiming = (TextView) row.findViewById(R.id.text2);
				row.setTag(holder);
			} else {
				holder = (AllTrainsSeatAvailResultsHolder) row.getTag();
			}

			AllTrainsSeatAvailResults prData = resultList.get(position);
			holder.tvTrainNameCode
					.setText(prData.getTRAINCODE());
			holder.tvAvailableSeatsDetails
			.setText(prData.getAVAILABLE_SEATS());
			holder.tvTiming.setText(prData.getTimings());
			return row;

		}

		class AllTrainsSeatAvailResultsHolder {			
			TextView tvTrainNameCode;
			TextView tvAvailableSeatsDetails;
			TextView tvTiming ;			
		}
	}
		
	private String ticketClass = "" ;
	
	
	/**
	 * Fetches the fare for one train and shows it on a per-date dialog's fare button. The result
	 * goes to whichever button btnFareDialog holds when the task finishes.
	 */
	class GetFareDataWorker extends AsyncTask<String , Void , FareInfoResult > { 
		Context context;
		
		GetFareDataWorker(Context context) {
			this.context = context;
		}
	    
		@Override
		protected void onPreExecute() {			 
		   // The button is disabled while fetching, so the same fare cannot be requested twice at
		   // once.
		   btnFareDialog.setText(R.string.all_seat_avail_fetching_fare_label);
		   btnFareDialog.setEnabled(false);
		}
        
		@Override
		protected FareInfoResult doInBackground(String... params) {			
			
			// Parameters are train number, source, destination, day, 1-based month and class.
			return getFareData(params[0], params[1], params[2], params[3], params[4], params[5]);
		}

		@Override
		protected void onPostExecute(FareInfoResult result) {
			try {
				btnFareDialog.setEnabled(true);
				 // null means no usable reply. The button then reads Error and is enabled again,
				 // so the user can retry.
				 if(result==null){
					 if(btnFareDialog!=null){
						 btnFareDialog.setText("Error"); 
					 }
					 return;		 
				 }  
				 
				 if(btnFareDialog!=null){
						 // Shows the current class and the trimmed total, for example "SL - INR
						 // 500".
						 btnFareDialog.setText(""+tvTrainClass.getText().toString() + " - INR "
									+ result.fare_details.getTotal_Amount().trim());
				 }
			} catch (Exception e) {
				System.out.println("Saved the App from Crashing!");
			}
			
		}  

		FareInfoResult getFareData(String trainNo, String cityFrom,
				String cityTo, String day, String month,
				String tktClass) {   
			 
			// Tatkal is sent as true only for the TQ code; every other quota, PT included, is sent
			// as false.
			String tatkal = "false"; 
			
			if(getQuotaCode(""+selectedQuota).equalsIgnoreCase("TQ")){
				 tatkal = "true";  
			}
	
			try {
				String jsonText = new RailwayApiClient().getFareEnquiry(
						trainNo, day, month, tktClass, cityFrom, cityTo, tatkal);

				Gson gs = new Gson();

				// Replies under 40 characters count as no fare.
				if(jsonText.length()<40){
					return null;
				}				

				return gs.fromJson(jsonText, FareInfoResult.class); 
			} catch (Exception e) {
				return null;
			} 
		}		 
		 

	}
	
	/**
	 * Maps a quota display name to its code, for example Tatkal to TQ. A name missing from the
	 * table gives null.
	 */
	private String getQuotaCode(String quotaName){
		return getAllQuotas().get(quotaName);
	}
	
	/**
	 * Built anew on each call. LinkedHashMap keeps insertion order, which is the order the quota
	 * dialog lists.
	 */
	private HashMap<String, String> getAllQuotas(){
		LinkedHashMap<String, String> hm = new LinkedHashMap<String,String>();
		hm.put("General","GN");
		hm.put("Tatkal", "TQ");
		hm.put("Premium Tatkal", "PT");
		hm.put("Ladies", "LD");
		hm.put("Defence", "DF");
		hm.put("Foreign Tourist", "FT");
		hm.put("Lower Berth", "SS");
		hm.put("Yuva", "YU");
		hm.put("Duty Pass", "DP");
		hm.put("Handicaped", "HP");
		hm.put("Parliament House", "PH"); 	
		return hm;
	}
	
	private void showQuotaDialog(final Button btnQuota){
	
	    
	    // Display names come in table order. The checked item is always the first, General,
	    // whatever was chosen before.
	    final CharSequence[] items = getAllQuotas().
	            keySet().toArray(new  
	            CharSequence[getAllQuotas().size()]);
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.all_seat_avail_select_quota_dialog);
	    builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int item) {
	    	
	    	selectedQuota = items[item];
	    	btnQuota.setText(selectedQuota);
	
	        // alert is assigned before show(), so by the time an item can be tapped it already
	        // holds this dialog.
	        alert.dismiss();
	    }
	    });
	    alert = builder.create();
	    alert.show();
	
	}
	
	private void showSwitchClassDialog(final TextView tvTrainClass) {

		// Class codes come from a string-array resource, and the first one is pre-checked every
		// time the dialog opens.
		final CharSequence[] items = getResources().getTextArray(R.array.tktclassAllseatavailability);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.all_seat_avail_select_class_dialog);
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				selectedClass = items[item];
				tvTrainClass.setText(selectedClass);
				alert.dismiss();
			}
		});
		alert = builder.create();
		alert.show();
	} 
	
    /** Join the items of a collection, separated by commas. */
    public static <T> String join(final Collection<T>objs) {
      // A comma goes before every item except the first, so [a, b, c] gives "a,b,c". An empty
      // collection gives an empty string, and a null item is written as "null".
      final StringBuffer buf = new StringBuffer();
      for (final T obj : objs) { 
        if (buf.length() > 0) buf.append(",");
        buf.append(obj);
      }

      return buf.toString();
    }	    
    
	/**
	 * Looks up destinations near the chosen destination station off the UI thread. If any come
	 * back, it stores them as JSON and shows the places menu item.
	 */
	private class GetDestinations extends AsyncTask<String,Void , ArrayList<NearbyDestination>>{ 
	
		String stationCode , sourceStnCode;
		
		GetDestinations(String destinationCd , String sourceStnCd){
			stationCode = destinationCd; 
			sourceStnCode = sourceStnCd;
		}   
		
		@Override
		protected void onPreExecute() {  
			// The menu item is hidden during the lookup, so it never offers results left from an
			// earlier destination.
			showHiqMenu = false;
			getActivity().supportInvalidateOptionsMenu();
		}
		   
		@Override
		protected ArrayList<NearbyDestination> doInBackground(String... params) {			  
			
				return getDestinations(stationCode , sourceStnCode);	
		} 
		
		@Override
		protected void onPostExecute(ArrayList<NearbyDestination> result) {	
			try {
				// A failed or empty lookup leaves the item hidden and keeps the earlier JSON.
				if(result==null){
					return;
				}
				
				if(result.size()==0){
					return;
				}
						
				Gson gson = new Gson();
				setNearbyDestinationJson(gson.toJson(result));
				
				showHiqMenu=true;
				getActivity().supportInvalidateOptionsMenu();
				
			} catch (Exception e) {
				e.printStackTrace();					 
			}
									
		}

		private ArrayList<NearbyDestination> getDestinations(String destinationCd , String sourceStnCode) {
		  
			
			// The inner query carries the destination code, s=seat and the source code. It is
			// URL-encoded before being nested in the proxy's url parameter, so its own &
			// separators are kept.
			String url = "http://apps.example/proxy/default.aspx?url="+RailwayApiClient.encodeUrl("http://apps.example:8080/HIQApi/GetMappingByCode?code="+destinationCd+"&s=seat&src="+sourceStnCode);
			
			try {
			
			BasicHttpParams params = new BasicHttpParams();
			// Connect timeout of 15 s and read timeout of 20 s, so a stalled server fails the
			// lookup instead of holding the task.
			HttpConnectionParams.setConnectionTimeout(params, 15*1000);
			HttpConnectionParams.setSoTimeout(params, 20*1000);
			
			HttpClient httpClient = new DefaultHttpClient(params);//create httpclient      			
			HttpGet get = new HttpGet(url);//instantiate get method
			
				HttpResponse response = httpClient.execute(get);//execute get method
				
				InputStream in = response.getEntity().getContent();	
	
				// A body that is not gzip reads as empty text, which parses to null or throws;
				// either way the method returns null.
				String jsonText = readGzipData(in);
				
				Gson gson = new Gson();
				
				NearbyDestination[] arrNd = gson.fromJson(jsonText, NearbyDestination[].class);
				
				if(arrNd==null){
					return null;
				}
				
				// Copies the array into a modifiable list.
				return new ArrayList<SearchAllTrainsSeatAvailabityFragment.NearbyDestination>(Arrays.asList(arrNd));
			
			} catch (Exception e) { 
				return null;			
			}
			
		}		
	}
	
	 /**
	  * Fare button of the per-date dialog opened most recently. showNextSixDaysDialogNew sets it
	  * and GetFareDataWorker writes to it.
	  */
	 Button btnFareDialog = null;
	
	/**
	 * Builds and shows a dialog listing availability per date for up to two classes, read from one
	 * train's stored JSON. It also has buttons to fetch the fare or open the route. trainName is
	 * the row title, the code followed by the name.
	 */
	void showNextSixDaysDialogNew(String extraData , final String trainName) { 
	     
		final  FragmentActivity activity = getActivity();
		final Dialog dialog = new Dialog(activity);
		
		LayoutInflater li = activity.getLayoutInflater();
		View view = li.inflate(R.layout.seat_availability_6_days_result_dialog , null);	
		LinearLayout llResultArea =  (LinearLayout) view.findViewById(R.id.llResultArea); 
		Button btnRoute = (Button) view.findViewById(R.id.btnRoute);
		btnFareDialog = (Button) view.findViewById(R.id.btnFare);
		
		btnFareDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String trainCode = "";
				// Leading digits give the train number; for example "12345  Some Express" yields
				// 12345. A title that does not start with a digit gives an empty code.
				Pattern leadingDigits = Pattern
						.compile("^(\\d+)");
				Matcher matcher = leadingDigits.matcher(trainName.trim());

				if (matcher.find()) {
					trainCode = matcher.group(1);
				}
				// Stations and class are read from the form when the button is tapped, not when
				// the search ran.
				String cityFrom = tvSource.getText().toString(), cityTo = tvDestination.getText().toString(), tktClass = tvTrainClass.getText().toString();
				GetFareDataWorker worker = new GetFareDataWorker(getActivity());
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
					worker.execute(trainCode, cityFrom, cityTo, "" + day, ""
							+ (month + 1), tktClass);
				} else {
					worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							trainCode, cityFrom, cityTo, "" + day, ""
									+ (month + 1), tktClass);
				}
			}
		});
		
		btnRoute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = getFragmentManager();		
				// The dialog is closed before switching screens.
				dialog.dismiss();

				if (fragmentManager != null) {
					String trainCode = "";
					Pattern leadingDigits = Pattern.compile("^(\\d+)");
					Matcher matcher = leadingDigits.matcher(trainName.trim());

					if (matcher.find()) {
						trainCode = matcher.group(1);
					}
					
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();

					((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.train_route_screen_title);

					Bundle b = new Bundle();
					b.putString("trainCode", trainCode);
					Fragment trainRoute = new TrainRoutesFragment();
					trainRoute.setArguments(b);

					// Replaces the screen with the route view and adds the change to the back
					// stack, so Back returns here.
					fragmentTransaction.replace(R.id.llFragmentReplace,
							trainRoute);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}			
			}
		});
		
        Gson gson = new Gson();
		
		SeatAvailabilityResultPojo seatResult = gson.fromJson(extraData, SeatAvailabilityResultPojo.class);
		 
		ArrayList<AvailableSeat> seats = seatResult.getSeats();	
		
		ArrayList<String> arrClass = seatResult.getClasses();
		
		// With no classes or no seats, the dialog is dismissed before it is ever shown; an empty
		// seat list then adds no rows below.
		if(arrClass==null||arrClass.size()==0||seats==null||seats.size()==0){      
			dialog.dismiss();
		}
		
		for (AvailableSeat seat : seats) {
			 					
			LayoutInflater li1 = activity.getLayoutInflater();
			
			View dayRow = li1.inflate(R.layout.seat_availability_6_days_result_item_nui, null);		
		 	  
		 	TextView tvClass1 = (TextView) dayRow.findViewById(R.id.tvClass1);
		 	TextView tvClass2 = (TextView) dayRow.findViewById(R.id.tvClass2);
		 	TextView tvClass1Res = (TextView) dayRow.findViewById(R.id.tvClass1Res);
			TextView tvClass2Res = (TextView) dayRow.findViewById(R.id.tvClass2Res);
			TextView tvDate = (TextView) dayRow.findViewById(R.id.tvDate);
			 
			String date = seat.getDate();        
				         
			date = convertDate(date);
				           
            int classCount = arrClass.size();
            
             
            // One class fills the first column and marks the second NA. Two classes fill both
            // columns. With any other count, the row keeps its layout's own texts.
            if(classCount==1){
            	tvClass1.setText(arrClass.get(0)); 
            	tvClass1Res.setText(seat.getClass1());
                tvClass2.setText("NA"); 
            	tvClass2Res.setText("--");
                tvDate.setText(date); 
            }else if(classCount==2){
               tvClass1.setText(arrClass.get(0));                
               tvClass1Res.setText(seat.getClass1()); 
               tvClass2.setText(arrClass.get(1));                
               tvClass2Res.setText(seat.getClass2());
               
               tvDate.setText(date);
            }
            
			// Each date row is followed by a divider view.
			llResultArea.addView(dayRow);	
			
			LayoutInflater layoutInflater = activity.getLayoutInflater();
	        View borderView = layoutInflater.inflate(R.layout.mironex_hotel_price_list_item_border, null);
	        llResultArea.addView(borderView);
		}
		
		// Content is set after all rows are added. Back or a tap outside closes the dialog.
		dialog.setContentView(view);
		dialog.setCancelable(true);
		
		dialog.setTitle(trainName);
		
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.show();					
	}	 

	
	/**
	 * Removes all spaces and turns a dd-MM-yyyy date into dd-MMM-yyyy, with a short month name in
	 * the default locale. null gives an empty string, and text that does not parse comes back with
	 * its spaces removed.
	 */
	private String convertDate(String date){
		
		if(date==null){
			return "";
		}
		
		String resultDate = date;
		
		try{
			resultDate  = date.replace(" ", "").trim();
		}catch(Exception e){
			return date;
		}
		
		try {
			Date inputDate = new SimpleDateFormat("dd-MM-yyyy").parse(resultDate);
			resultDate = new SimpleDateFormat("dd-MMM-yyyy").format(inputDate);
		} catch (Exception e) {
			return resultDate;
		}
		
		return resultDate;
	}
	
	/**
	 * Gson target for one nearby destination: id, name and type strings, each marked with Expose.
	 */
	public class NearbyDestination{
		@Expose
		private String dsID ;
		@Expose
		private String dsName ;
		@Expose
		private String dsTyp ;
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
	 * Fetches the train list for the search and records each train's times. It then splits the
	 * train codes into four queues and starts one seat worker per queue.
	 */
	private class GetDataWorker extends AsyncTask<String, Void, AvailabileTrainsResult.ResultData[]> {

		Context context;

		GetDataWorker(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Old results stay hidden until the first seat reply makes the area visible again.
			llResultArea.setVisibility(View.INVISIBLE);
			progressDialog.show();
		}

		@Override
		protected AvailabileTrainsResult.ResultData[] doInBackground(String... params) {			
			
			String source = params[0];
			String dest = params[1];
			String day = params[2];
			String month = params[3]; 
			// The class is read when the task runs, so a change made after tapping search still
			// applies.
			String tktClass = selectedClass.toString();
			
			return getDataLocalApi(source, dest, day, month,tktClass);
			
		}

		

		@Override
		protected void onPostExecute(AvailabileTrainsResult.ResultData[] result) {
			
			// No reply and an empty list both dismiss the spinner and show the same no-trains
			// message, and no seat workers start.
			if(result==null){
				
				try{
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Toast.makeText(context, R.string.all_seat_avail_toast_error_no_trains, Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					
				}				
				return;
			}
			
			if(result.length==0){
				
				try{
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Toast.makeText(context, R.string.all_seat_avail_toast_error_no_trains, Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					
				}				
				return;
			}			
			taskQueue1 = new ArrayList<String>();
            taskQueue2 = new ArrayList<String>();
            taskQueue3 = new ArrayList<String>();
            taskQueue4 = new ArrayList<String>();
            
            // spread the train codes over the four worker queues
            try{            
            // Index 0 and any index with remainder 1 go to queue 1; remainders 2, 3 and 0 go to
            // queues 2, 3 and 4. For six trains, queue 1 gets indexes 0, 1 and 5, and queues 2 to
            // 4 get 2, 3 and 4.
            for(int i = 0 ; i < result.length ; i++){
            	// timings maps each train code to its time text, used when that train's seat reply
            	// becomes a row.
            	timings.put(result[i].getTrainCode() , "Dept. at " + result[i].getTrainArrivalTime() + "   Arr. at " + result[i].getTrainDeptTime());            	
            	if(i==0){            		
            		taskQueue1.add(result[i].getTrainCode());
            	}
            	  else if(i%4==1)
                  {
                	   taskQueue1.add(result[i].getTrainCode());
                  }else if(i%4==2)
                   {
                	   taskQueue2.add(result[i].getTrainCode());
                   }else if(i%4==3)
                   {
                	   taskQueue3.add(result[i].getTrainCode());
                   }else if(i%4==0)
                   {
                	   taskQueue4.add(result[i].getTrainCode());
                    }
                }
            }catch(Exception e){
            	return;
            }
         
            
            // All four workers are always started, even with empty queues, so the finish count can
            // reach four. For example, three trains put two codes in queue 1 and one in queue 2,
            // so workers 3 and 4 finish at once.
            workerQue1 = new GetSeatAvailabilityWorker(getActivity());
            workerQue2 = new GetSeatAvailabilityWorker(getActivity());
            workerQue3 = new GetSeatAvailabilityWorker(getActivity());
            workerQue4 = new GetSeatAvailabilityWorker(getActivity());
            
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1)
			{
				// The second argument is a one-element list holding the worker's number, which the
				// worker stores as serviceCode.
				workerQue1.execute(taskQueue1 , new ArrayList<String>(Arrays.asList("1")));	
				workerQue2.execute(taskQueue2 , new ArrayList<String>(Arrays.asList("2")));
				workerQue3.execute(taskQueue3 , new ArrayList<String>(Arrays.asList("3")));	
				workerQue4.execute(taskQueue4 , new ArrayList<String>(Arrays.asList("4")));	
			}
			else
			{
				workerQue1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,taskQueue1        ,  new ArrayList<String>(Arrays.asList("1"))      );
				workerQue2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,taskQueue2    ,  new ArrayList<String>(Arrays.asList("2"))    );
				workerQue3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,taskQueue3    ,  new ArrayList<String>(Arrays.asList("3"))    );
				workerQue4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,taskQueue4    ,  new ArrayList<String>(Arrays.asList("4"))    );
			}
		}
	}                  

	   public GetSeatAvailabilityWorker workerQue1 ;
	   public GetSeatAvailabilityWorker workerQue2 ;
	   public GetSeatAvailabilityWorker workerQue3 ;
	   public GetSeatAvailabilityWorker workerQue4 ;
	   
	   /**
	    * Count of finished seat workers, shared by all four. The progress dialog closes when it
	    * reaches four.
	    */
	   int count = 0;
	   /**
	    * TreeMap keyed by train code, so its keys iterate in sorted code order.
	    */
	   Map<String, String> timings = new TreeMap<String, String>();
	   
	   /**
	    * Fetches availability for each train code in its queue in turn. It publishes each raw
	    * reply, so the UI thread adds a row as soon as that reply arrives.
	    */
	   private class GetSeatAvailabilityWorker extends AsyncTask<ArrayList<String> , String , ArrayList<AllTrainsSeatAvailResults> >{ 
			Context context;
			String serviceCode = "";
			GetSeatAvailabilityWorker(Context context) {    
				this.context = context;  
			} 		  
			
			@Override
			protected void onPreExecute() {
				// Each worker resets the count. All four are started in one UI-thread call, so
				// every reset happens before any worker's onPostExecute can run.
				count = 0; 	
				// Sharing stays hidden until all four workers finish.
				imageViewShare.setVisibility(View.INVISIBLE);
			} 
			@Override
			protected ArrayList<AllTrainsSeatAvailResults> doInBackground(ArrayList<String>... params) {			

				ArrayList<String> arrTaskQue = params[0];
				serviceCode = params[1].get(0);
				for (String trainCd : arrTaskQue) {
					
					// Checked before each network call, so cancel(true) from a new search stops
					// the remaining trains in this queue.
					if(isCancelled()){
						System.out.println("Cancelled !!!");
						return null;
					}else{
						
						// Requests run one after another within a queue, so the four queues keep
						// at most four requests in flight.
						publishProgress(getSeatAvailabilityData(trainCd, serviceCode, selectedClass.toString()));
					}
									   
				}
									
				return null;
			}
			@Override
			protected void onProgressUpdate(String... values) {
				// Null replies, replies arriving after cancellation and the Error marker from
				// getSeatAvailabilityData add no row.
				if (values == null) {
					return;
				}

				if (values[0] == null || isCancelled()) {
					return;
				}
				if (values[0].equalsIgnoreCase("error")) {
					return;
				}

				// The first usable reply shows the results area and swaps the arrow for an
				// animation. That drawable must be an AnimationDrawable for the cast to succeed.
				if (llResultArea.getVisibility() == View.INVISIBLE) {
					llResultArea.setVisibility(View.VISIBLE);
					imvUpDownArrow.setBackgroundResource(R.drawable.test);
					AnimationDrawable frameAnimation = (AnimationDrawable) imvUpDownArrow
							.getBackground();
					frameAnimation.start();
				}
				try {

					Gson gson = new Gson();
					SeatAvailabilityResultPojo sPojo = gson.fromJson(values[0],
							SeatAvailabilityResultPojo.class);
					
					AllTrainsSeatAvailResults asar = new AllTrainsSeatAvailResults();
					
					// The row's seat summary is built from the parsed reply.
					String summary = SeatAvailabilityClient
							.formatSeatSummary(sPojo);
					
				
					
					String trCode = sPojo.getTrainCode();
					// The train name is looked up in the local database by code. The row title is
					// the code, two spaces, then the name.
					String trainname = db.selectByCode(trCode);
					
					// Any timings key containing the reply's code matches. When several do, the
					// last one in sorted order wins; when none does, the row has no timings.
					Iterator it = timings.keySet().iterator();
					while(it.hasNext())
					{
					    String key = (String)it.next();
					    if(key.contains(trCode))
					    {
					    	asar.setTimings(timings.get(key));
					    }
					}
					
					asar.setTRAINCODE(trCode + "  " + trainname);			
					asar.setAVAILABLE_SEATS(summary);
					asar.setEXTRA_DATA(values[0]);
					
					// Setting a new adapter scrolls the list to the top. The first visible
					// position is saved here and restored below when it is above zero.
					int index = lvSearchResults.getFirstVisiblePosition();


					allTrainsResults
							.add(asar);
					
					srAdpt = new SearchResultsAdapter(
							getActivity(), R.layout.two_line_list_item_seat_avail, allTrainsResults);
					
					lvSearchResults.setAdapter(srAdpt);
					srAdpt.notifyDataSetChanged();  
					
					if(index>0){
						lvSearchResults.setSelection(index);
					}
					
				
					if (allTrainsResults != null) {					
							// The label text is saved in totalTrainsCount so that onCreateView can
							// restore it.
							tvTotalTrains.setText(getString(R.string.all_seat_avail_result_total_trains)
									+ allTrainsResults.size());
							totalTrainsCount = tvTotalTrains.getText().toString();
					}										
				} catch (Exception e) {			
					e.printStackTrace();
				}
				
			}  
			
			@Override
			protected void onPostExecute(ArrayList<AllTrainsSeatAvailResults> result) { 			 
				// Each queue's worker calls this once when it ends. Only the fourth call closes
				// the progress dialog and turns on sharing. A worker cancelled by a new search
				// calls onCancelled instead, so it is not counted in the new search's four.
				count++;
				try {
					// The share icon appears, and shares the rows present at tap time, only after
					// the fourth finish.
					if(count==4)
					 {  
						progressDialog.dismiss();  
						imageViewShare.setVisibility(View.VISIBLE);
						imageViewShare.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) { 				
								try {
									shareSeatAvailResults(allTrainsResults);										
									tracker.send(new HitBuilders.EventBuilder()
								      .setCategory("Share results")
								      .setAction("Hit share icon")
								      .setLabel("All seat availability")
								      .setValue(1)			      
								      .build());
								}catch (Exception e) {
								}
							}
						});  
						
						Toast.makeText(context, R.string.all_seat_avail_toast_finished_loading, Toast.LENGTH_SHORT).show();
					 }      			
				}catch(Exception e){
					
				}
			}
		}
	   
	   /**
	    * Builds a plain-text summary of the search form and every result row, then hands it to the
	    * share chooser. Nothing is shared when there are no rows.
	    */
	   private void shareSeatAvailResults(ArrayList<AllTrainsSeatAvailResults> allTrainsSeatAvailResults){
			if(allTrainsSeatAvailResults==null||allTrainsSeatAvailResults.size()==0)
			{
				return;
			}
			
			StringBuilder messageBuffer = new StringBuilder();
			messageBuffer.append("Shared via Indian Railways App. Download from https://apps.example/download");
			messageBuffer.append("\n"); 
			messageBuffer.append("\n");				
	
			messageBuffer.append("Train seat enquiry :-" +"\n");             
			messageBuffer.append("Source : " + tvSource.getText() + "\n"); 
			messageBuffer.append("Destination : " + tvDestination.getText() + "\n");
			messageBuffer.append("Class : " + tvTrainClass.getText() + "\n");
			// Tatkal is the quota chosen in the quota dialog.
			messageBuffer.append("Tatkal : " + ("TQ".equals(getQuotaCode("" + selectedQuota)) ? "on" : "off") + "\n");	
			messageBuffer.append("Date : " + tvTravelDate.getText() + "\n\n");						
	
			messageBuffer.append("Train seat enquiry result:-" +"\n");
			
			// Each row contributes its title, seat summary and timings, then a blank line. A row
			// without timings prints "null" on that line.
			for(AllTrainsSeatAvailResults result : allTrainsSeatAvailResults){
				String str = "";
				
				str = result.getTRAINCODE();
				messageBuffer.append(str+"\n");
				
				str = result.getAVAILABLE_SEATS();							
							
				messageBuffer.append(str+"\n");
				
				str = result.getTimings();							
							
				messageBuffer.append(str+"\n");
				
				messageBuffer.append("\n");				
			}			
		
			shareResultsMessage(messageBuffer.toString(), "");		
		}
	    
		/**
		 * Sends the text through ACTION_SEND inside a chooser, so the user picks which app
		 * receives it.
		 */
		private void shareResultsMessage(String message, String subject) {
			
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			
			sharingIntent.putExtra(Intent.EXTRA_TEXT, message);			
		    startActivity(Intent.createChooser(sharingIntent, "Share using"));
		}
		
		 /**
		  * Reads the whole stream as gzip-compressed UTF-8 text, adding a newline after each line.
		  * Any failure, including a body that is not gzip, returns an empty string and drops
		  * whatever was already read.
		  */
		 private String readGzipData(final InputStream in) {
			 StringBuilder sb = new StringBuilder();
			 BufferedReader br = null;
			 
			 try {
				br = new BufferedReader(new InputStreamReader(
							new GZIPInputStream(in), "UTF8"));
				String line;
	
			while ((line = br.readLine()) != null) {
				sb.append(line+"\n");
			}

			 } catch(Exception e){
				 return "";
			 }

				return sb.toString();
			}	

		 @Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// The places item opens nearby destinations with the stored JSON and the
				// destination code. The history item opens the history screen for a result.
				switch (item.getItemId()) {					 
				case R.id.places:
					tracker.send(new HitBuilders.EventBuilder()
				      .setCategory("Hiq Destinations")
				      .setAction("Hit get nearby places")
				      .setLabel("HIQ")
				      .setValue(1)			      
				      .build());
					
					FragmentManager fragmentManager = getFragmentManager();			
					
					if (fragmentManager != null) {
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();
						// The slide animations are set before replace, so they apply to that
						// replacement.
						fragmentTransaction
								.setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
						
						Bundle bundle = new Bundle();	 
						bundle.putString("dataJson", getNearbyDestinationJson());
						bundle.putString("code", tvDestination.getText().toString());
						Fragment f = new NearbyDestinationsFragment();
						f.setArguments(bundle);
						fragmentTransaction.replace(R.id.llFragmentReplace,
								f);
											
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					
					}	
					
					return true;
				 	
					case R.id.history:						
						Intent i1 = new Intent(getActivity(), SearchAvailabilityHistory.class);
						startActivityForResult(i1, REQUEST_CODE_HISTORY);										
						return true;	
					
					default:
						return super.onOptionsItemSelected(item);

	 					 
				}
			}			 

		 	@Override
			public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
				super.onCreateOptionsMenu(menu, inflater);
				inflater.inflate(R.menu.all_seat_avail_fragment_menu, menu);		
				// Visibility follows showHiqMenu. GetDestinations calls
				// supportInvalidateOptionsMenu, so this method runs again whenever that flag
				// changes.
				menu.findItem(R.id.places).setVisible(showHiqMenu);
			}
		 	
		 	/**
			 * @return the nearbyDestinationJson
			 */
			public String getNearbyDestinationJson() {
				return nearbyDestinationJson;
			}

			/**
			 * @param nearbyDestinationJson the nearbyDestinationJson to set
			 */
			public void setNearbyDestinationJson(String nearbyDestinationJson) {
				this.nearbyDestinationJson = nearbyDestinationJson;
			}
		 	
		 	/**
		 	 * Requests a new interstitial only when the activity's interstitialMain is already
		 	 * set.
		 	 */
		 	private void registerInterstitialsListners(String label){         	                  
				   if(((MainActivity)getActivity()).interstitialMain!=null)
				    ((MainActivity)getActivity()).requestNewInterstitialEpom();	           

		    }

			/**
			 * Back presses relayed through OnBackPressedListener trigger no action here.
			 */
			@Override
			public void onBackPressed() {		 
			}
}
