/*
 * Searches local and metro trains between two chosen stations, lists them and opens a route screen
 * for a tapped row. Stations come back from a picker activity under request codes 101 and 102. The
 * search button starts GetDataWorker, which calls getLocalTrains on a background thread to fetch,
 * unzip and parse JSON, and onPostExecute refills the shared alST list shown by
 * SearchResultsAdapter. selectedClass is read by the picker intents, the request builder, the
 * result headers and the row-click navigation, so changing it in the dialog clears stations and
 * results. currentItemPositionBytime is set during parsing and read afterwards to scroll the list.
 */
package com.garrodex.locals_metros;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.pojo.ArrivingTrain;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LocalMetrosMainFragment extends Fragment implements OnClickListener
,OnItemClickListener
{
	/**
	 * Row index to scroll to after a search. It is reset to 0 on each search, overwritten by
	 * getLocalTrains on the worker thread, and read in onPostExecute on the UI thread.
	 */
	int currentItemPositionBytime = 0;
	/**
	 * The last searched station texts. onCreateView copies them back into the fields, so they
	 * survive the view being rebuilt while this fragment instance lives.
	 */
	String src = "";
	String dest= "";
	View view;
	private ProgressDialog progressDialog;
	Calendar cal = Calendar.getInstance();
	Button btnSearchTrains;
	DatePickerDialog dpd;
	/**
	 * Taken once from cal when the fragment is created. month is zero-based, so the search passes
	 * month+1: March is 2 here and is sent as "3".
	 */
	int month = cal.get(Calendar.MONTH);
	int day = cal.get(Calendar.DAY_OF_MONTH);
	LinearLayout llResultArea;
	ListView lvSearchResults;
	/**
	 * Backs the adapter. Searches clear and refill this same list in place, and each new adapter
	 * wraps it rather than a copy.
	 */
	ArrayList<ArrivingTrain> alST = new ArrayList<ArrivingTrain>();
	SearchResultsAdapter srAdpt;
	TextView tvTrainName;

	TextView tvTotalTrains;
	private Tracker tracker;
	private ImageView imvUpDownArrow;
	private CheckedTextView checkedTextView;
	private RelativeLayout rlHeaderView;
	/**
	 * Must equal one of the dialog items, ignoring case. Those strings pick the request type in
	 * getLocalTrains and the route screen in onItemClick.
	 */
	protected CharSequence selectedClass = "Mumbai locals";

	private TextView tvSource;
	private TextView tvDestination;
	
	private TextView tvTrainType;
	private RelativeLayout relativeLayout088;
	private AlertDialog alert;
	TextView tvTravelDate;
	LinearLayout llNonResultArea;
	/**
	 * Holds the latest worker so the train type dialog can cancel a search that is still running.
	 */
	GetDataWorker gdw;
	
	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflates the layout, binds the views and wires the listeners. Results already in alST
		// are shown again, because the field outlives the view when the user returns from a route
		// screen.
		view = inflater.inflate(R.layout.mumbai_local_search_fragment_nui,container, false);
		imvUpDownArrow = (ImageView) view.findViewById(R.id.imvUpDownArrow);
		llResultArea = (LinearLayout) view.findViewById(R.id.llResultArea);
		relativeLayout088 = (RelativeLayout) view.findViewById(R.id.RelativeLayout088);
		
		llNonResultArea = (LinearLayout) view.findViewById(R.id.llNonResultArea);
		tvSource = (TextView) view.findViewById(R.id.tvSource);
		tvDestination = (TextView) view.findViewById(R.id.tvDestination);
		
		tvSource.setText(src);
		tvDestination.setText(dest);
		tvTrainType = (TextView) view.findViewById(R.id.tvTrainType);
		tvTrainName = (TextView) view.findViewById(R.id.tvTrainName);
		
		tvSource.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current type so the picker can offer stations of that type. The
				// chosen name comes back in onActivityResult under code 101, or 102 for the
				// destination.
				Intent intSearchSource = new Intent(getActivity(),SearchLocalMetroStationsActivity.class);
				
				Bundle b = new Bundle();
				b.putString("type", selectedClass.toString());
				intSearchSource.putExtras(b);
				startActivityForResult(intSearchSource,101);
				closeKeyboard();
			}
		});
		
		tvDestination.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intSearchDest = new Intent(getActivity(),SearchLocalMetroStationsActivity.class);
				
				Bundle b = new Bundle();
				b.putString("type", selectedClass.toString());
				intSearchDest.putExtras(b);
				startActivityForResult(intSearchDest,102);
				closeKeyboard();
			}
		});
		
		tvTravelDate = (TextView) view.findViewById(R.id.tvTravelDate);
		// Shows today's date from cal, taken when the fragment was created.
		tvTravelDate.setText(DateFormat.format("dd/MM/yyyy",cal.getTimeInMillis()));
		
		btnSearchTrains = (Button) view.findViewById(R.id.btnSearchTrains);
		checkedTextView = (CheckedTextView) view.findViewById(R.id.checkedTextView1);
		
		
		tvTotalTrains = (TextView) view.findViewById(R.id.tvTotalTrains);

		rlHeaderView = (RelativeLayout) view.findViewById(R.id.rlHeaderView);
		checkedTextView.setOnClickListener(this);

		btnSearchTrains.setOnClickListener(this);
		lvSearchResults = (ListView) view.findViewById(R.id.lvTrainSearchResults);
		srAdpt = new SearchResultsAdapter(getActivity(),R.layout.two_line_list_item_search_trains,alST);
		
		lvSearchResults.setAdapter(srAdpt);
		lvSearchResults.setOnItemClickListener(this);

		// On first creation alST is empty, so the result area stays hidden. After returning from a
		// route screen it still holds the last results, so the count is shown again.
		if(alST != null && alST.size() > 0)
		{
			llResultArea.setVisibility(View.VISIBLE);
			tvTotalTrains.setText("Total trains : "+alST.size());

		}
		else
		{
			llResultArea.setVisibility(View.INVISIBLE);
		}

		rlHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header toggles the input area. The arrow points down while the inputs are
				// hidden and up while they are shown.
				if (llNonResultArea.getVisibility() == View.VISIBLE) 
				{
					hideOtherViews(true);
				} 
				else 
				{
					hideOtherViews(false);
				}
			}
			
			private void hideOtherViews(boolean shouldHide) {
				
				if (shouldHide) {
					imvUpDownArrow.setBackgroundResource(R.drawable.down_arrow_2);
					llNonResultArea.setVisibility(View.GONE);
				} else {
					imvUpDownArrow.setBackgroundResource(R.drawable.up_arrow_2);
					llNonResultArea.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//GAnalytics
		GlobalClass application = (GlobalClass) getActivity().getApplicationContext();
		tracker = application.getTracker();
		// Records a screen view with the analytics tracker each time the view is created.
		tracker.setScreenName("Mumbai Local Trains Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.local_metro_screen_title);
		setHasOptionsMenu(false);
		
		tvTrainType.setText(selectedClass);

		tvTrainType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

                showSwitchTrainTypeDialog(tvTrainType);

            }
		});
		
		relativeLayout088.setOnClickListener(new OnClickListener() {
									
			@Override
			public void onClick(View v) {

                showSwitchTrainTypeDialog(tvTrainType);
				
			}
		});
		return view;
	}	

	@SuppressLint("NewApi") private void showSwitchTrainTypeDialog(final TextView tvTrainClass) {
		// Order matters only for the display. The chosen string is stored as it is and compared by
		// text later.
		final CharSequence[] items = {"Mumbai locals","Mumbai metros","Delhi Metro"};
				
		final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        b.setTitle(R.string
                .local_metro_select_train_dialog_title);
        // -1 means no item starts out checked, so every pick fires this listener.
        b.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) {
						
						// selectedClass decides the request type, the result headers and which
						// route screen opens. Changing it cancels a search still running and
						// clears the stations and results, so a search for one type is never
						// shown under another.
						if (gdw != null) gdw.cancel(true);
						selectedClass = items[which];
						tvTrainClass.setText(selectedClass);
						tvSource.setText("");
						tvDestination.setText("");
						
						llResultArea.setVisibility(View.INVISIBLE);
						alST.clear();
						srAdpt = new SearchResultsAdapter(getActivity(),R.layout.two_line_list_item_search_trains,alST);
						lvSearchResults.setAdapter(srAdpt);
						srAdpt.notifyDataSetChanged();
						// alert is assigned right after create() below, before the dialog can be
						// shown or clicked.
						alert.dismiss();
					}
				});
		alert = b.create();
		alert.show();
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		case 101:
			if (resultCode == Activity.RESULT_OK)
			{
				// The picker returns the name under "stationname". The search later needs a hyphen
				// in it, as in "Name - CODE", to pull out the code.
				tvSource.setText(data.getStringExtra("stationname").trim());
			}
			break;
		case 102:
			if (resultCode == Activity.RESULT_OK)
			{
				tvDestination.setText(data.getStringExtra("stationname").trim());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adptView, View view, int position,long id) 
	{
		// For Delhi Metro the code is a whole route serialized as JSON, and for the other types it
		// is the train number. That is why the two branches pass it under different keys.
		String trainNo = srAdpt.getItem(position).getSpecialTrainCode();
		Bundle b = new Bundle();
		FragmentManager fm = getFragmentManager();
		if(fm != null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			if(selectedClass.toString().equalsIgnoreCase("delhi metro"))
			{
				b.putString("data", trainNo);
				DelhiMetroTrainRouteFragment dmtrf = new DelhiMetroTrainRouteFragment();
				dmtrf.setArguments(b);
				ft.replace(R.id.llFragmentReplace, dmtrf);
			}
			else
			{
				b.putString("trainCode", trainNo);
				b.putString("type", selectedClass.toString());
				MumbaiLocalTrainRoutesFragment mfrf = new MumbaiLocalTrainRoutesFragment();
				mfrf.setArguments(b);
				ft.replace(R.id.llFragmentReplace, mfrf);
			}
			// Adding to the back stack lets Back return here. The view is then rebuilt and
			// onCreateView restores the rows from alST.
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	
	@SuppressLint("NewApi") @Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{

		case R.id.btnSearchTrains:
		{
			closeKeyboard();
			currentItemPositionBytime = 0;
			src = tvSource.getText().toString();
			dest = tvDestination.getText().toString();
			// Both fields need text and a hyphen, because getLocalTrains takes the station code
			// after the hyphen. Otherwise only a toast is shown.
			if(src.length() != 0 && dest.length() != 0 && src.contains("-") && dest.contains("-"))
			{
				gdw = new GetDataWorker(getActivity());
				// A new dialog is made for each search. Its Hide button only dismisses it; the
				// worker keeps running and onPostExecute dismisses it again.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
				progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
						getString(R.string.progress_dialog_hide_button_label),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
							}
						});
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Mumbai Local Trains")
				.setAction("Hit Mumbai local Trains")
				.setLabel("Mumbai locals Fragment")
				.setValue(1)
				.build());

				// API 11 and below call execute; newer ones use the thread pool so the task does
				// not wait in the serial executor. The parameters are the source text, the
				// destination text, the day and the one-based month.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
				{
					gdw.execute(tvSource.getText().toString(),tvDestination.getText().toString(),day+"",(month+1)+"");
				}
				else
				{
					gdw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,tvSource.getText().toString(),tvDestination.getText().toString(),day+"",(month+1)+"");
				}
				
			}
			else
			{
				Toast.makeText(getActivity(),R.string.local_metro_screen_toast_error, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}


	private class GetDataWorker extends AsyncTask<String, Void, ArrayList<ArrivingTrain>>
	{
		Context context;
		GetDataWorker(Context context)
		{
			this.context = context;
		}

		@Override
		protected void onPreExecute() 
		{

			// Runs on the UI thread before the fetch: it shows progress and empties the shown
			// results, so an old list never stays under a new search.
			progressDialog.show();
			llResultArea.setVisibility(View.INVISIBLE);
			alST.clear();
			srAdpt = new SearchResultsAdapter(getActivity(),R.layout.two_line_list_item_search_trains,alST);
			lvSearchResults.setAdapter(srAdpt);
			srAdpt.notifyDataSetChanged();

		}
		@Override
		protected ArrayList<ArrivingTrain> doInBackground(String... params) 
		{

			// Only the two station texts are read; the day and month parameters are not used here.
			String statnCodeFrom = params[0];
			String statnCodeTo = params[1];

			return getLocalTrains(statnCodeFrom, statnCodeTo);
		}



		@Override
		protected void onPostExecute(ArrayList<ArrivingTrain> result) {

			// An empty result covers bad input, a failed request and a response with no trains,
			// because getLocalTrains catches its own exceptions.
			if(result != null && result.size() != 0)
			{
				llResultArea.setVisibility(View.VISIBLE);
				// The cast needs this background resource to be an animation drawable; the arrow
				// animates once results arrive.
				imvUpDownArrow.setBackgroundResource(R.drawable.test);
				AnimationDrawable frameAnimation = (AnimationDrawable) imvUpDownArrow.getBackground();
				frameAnimation.start();
				
				try
				{
					// Clearing before addAll keeps repeated searches from piling rows onto earlier
					// ones.
					alST.clear();
					progressDialog.dismiss();
					alST.addAll(result);
					
					if(selectedClass.toString().equalsIgnoreCase("delhi metro"))
					{
						tvTrainName.setText(R.string.local_metro_screen_result_header_title_avail_routes);
						tvTotalTrains.setText(getString(R.string.local_metro_screen_result_header_total_routes)+result.size());
					}
					else
					{
						tvTrainName.setText(R.string.local_metro_screen_result_header_title_avail_trains);
						tvTotalTrains.setText(getString(R.string.local_metro_screen_result_header_total_trains)+result.size());
					}
					
					srAdpt = new SearchResultsAdapter(getActivity(),R.layout.two_line_list_item_search_trains_nui,alST);
					lvSearchResults.setAdapter(srAdpt);
					srAdpt.notifyDataSetChanged();

					// Scrolls to the train found for the current hour, or to the top when none
					// matched or for Delhi Metro.
					lvSearchResults.smoothScrollToPosition(currentItemPositionBytime);
				}
				catch(Exception e)
				{
					System.out.println("Saved the App from Crashing!");
				}
			}
			else
			{
				try
				{
					progressDialog.dismiss();
					Toast.makeText(context,R.string.local_metro_toast_error_no_trains, Toast.LENGTH_SHORT).show();
				}
				catch(Exception e)
				{
				}
			}

		}

	}

	class SearchResultsAdapter extends ArrayAdapter<ArrivingTrain>
	{
		/**
		 * Keeps its own reference to the list so getView can read rows by position.
		 */
		ArrayList<ArrivingTrain> alAt;

		public SearchResultsAdapter(Context context, int resource,ArrayList<ArrivingTrain> atList) 
		{
			super(context, resource, atList);
			alAt = atList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ViewHolder vh;
			// Rows are inflated once and reused. The ViewHolder in the tag saves repeated
			// findViewById calls, and the run-days field is always hidden.
			if (row == null) 
			{
				vh = new ViewHolder();
				row = getActivity().getLayoutInflater().inflate(R.layout.two_line_list_item_search_trains_nui, null);

				vh.tvTrainName = (TextView) row.findViewById(R.id.text1);
				vh.tvArrivingTime = (TextView) row.findViewById(R.id.text2);
				vh.tvRundays = (TextView) row.findViewById(R.id.textRunDays);
				vh.tvRundays.setVisibility(View.GONE);
				row.setTag(vh);
			} 
			else 
			{
				vh = (ViewHolder) row.getTag();
			}

			ArrivingTrain at = alAt.get(position);
			vh.tvTrainName.setText(at.getTrainName());
			vh.tvArrivingTime.setText(at.getArrivingTime());
			return row;
		}
		class ViewHolder 
		{
			TextView tvTrainName;
			TextView tvArrivingTime;
			TextView tvRundays;
		}
	}

	/**
	 * Builds the request from the station codes and type, fetches and unzips the JSON, turns each
	 * entry into an ArrivingTrain and returns them in TreeMap key order. Bad station text returns
	 * an empty list. Any exception is swallowed, so the caller gets whatever entries were added
	 * before it.
	 */
	private ArrayList<ArrivingTrain> getLocalTrains(String statnCodeFrom,String statnCodeTo)
	{
		SortedMap<String, ArrivingTrain> sortedLocalTrains = new TreeMap<String, ArrivingTrain>(); 
		String specialCode = "";
		String trainName = "";
		String arrivingTime = "";
		String typeofTrain = "local";
		String specialTrainCode = "";
		Gson g;

		// For "Alpha - ab", splitting on "-" gives "Alpha " and " ab", so the code is "AB".
		// "Alpha-" splits into one piece, because trailing empty strings are dropped, and returns
		// an empty list.
		if(statnCodeFrom.contains("-") && statnCodeTo.contains("-")){
			String[] srcCode = statnCodeFrom.split("-");
			String[] destCode = statnCodeTo.split("-");

			if(srcCode.length != 1  && destCode.length != 1){
				String sourceCode = srcCode[1].trim().toUpperCase();
				String destinationCode = destCode[1].trim().toUpperCase();

				// Different types of classes
				final CharSequence[] items = {"Mumbai locals","Mumbai metros"};

				// If no name matches, typeofTrain keeps its default of "local".
				if(selectedClass.toString().equalsIgnoreCase(items[0].toString()))
				{
					typeofTrain = "local";
				}
				else if(selectedClass.toString().equalsIgnoreCase(items[1].toString()))
				{
					typeofTrain = "metro";
				}
				else if(selectedClass.toString().equalsIgnoreCase("delhi metro"))
				{
					typeofTrain = "delhimetro";
				}
				
				//Query type for MumbaiLocals/Metros = trains
				
				String requestUrl = "http://localhost:8084/GetMumbaiTrains?src=#1#&dest=#2#&trainType=#3#&queryType=trains";
				// The codes are put into the placeholders as they are; only the finished URL is
				// encoded below.
				requestUrl = requestUrl.replace("#1#", sourceCode);
				requestUrl = requestUrl.replace("#2#", destinationCode);
				requestUrl = requestUrl.replace("#3#", typeofTrain);
				
				
				// Both URLs are always built, but only the Delhi one is sent when the type is
				// delhimetro.
				String delhiMetroUrl = "http://localhost:8084/GetDelhiTrains?src=#1#&dest=#2#";
				delhiMetroUrl = delhiMetroUrl.replace("#1#", sourceCode);
				delhiMetroUrl = delhiMetroUrl.replace("#2#", destinationCode);
				
				// Route the request through the proxy
				requestUrl = "http://proxy.example/proxy/default.aspx?url="+RailwayApiClient.encodeUrl(typeofTrain.equalsIgnoreCase("delhimetro")?delhiMetroUrl:requestUrl);

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(requestUrl);
				HttpResponse response;

				try 
				{
					response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();

					String content = "";

//strictly for Delhi Metro..
					if(typeofTrain.equalsIgnoreCase("delhimetro"))
					{
						// The response body is read as gzip. A failure there gives an empty
						// string, the parse below then fails, and the catch leaves the map empty.
						content = readGzipData(is);
						g = new Gson();


						DelhiMetroRoutePojo[] tlDelhiMetro = g.fromJson(content, DelhiMetroRoutePojo[].class);


						for (DelhiMetroRoutePojo delhiMetroRoute : tlDelhiMetro) {
							ArrivingTrain at = new ArrivingTrain();

							Gson g1 = new Gson();
							// The whole route is serialized back to JSON as the row's code.
							// onItemClick hands that code to the Delhi route screen.
							specialTrainCode = g1.toJson(delhiMetroRoute);
							at.setSpecialTrainCode(specialTrainCode);

							trainName = delhiMetroRoute.getSrcStn()+" --> "+delhiMetroRoute.getDestStn();
							at.setTrainName(trainName);

							// Counts the "1" characters in the change string and subtracts 2 when
							// there are more than two. "0110101" has four, so it shows 2; counts
							// of two or fewer are shown as they are.
							int switches = 0;
							
							final Pattern p = Pattern.compile("1");

							String check = delhiMetroRoute.getChange();

							final Matcher m = p.matcher(check);
							
							while (m.find()) {
								switches++;
							}
							
							if(switches>2)
							{
								switches = switches-2;
							}

							// Integer division: a time of "1530" shows as 25min. A value that is
							// not a number throws, which stops the loop and drops any remaining
							// routes.
							arrivingTime = "Time: "+Integer.parseInt(delhiMetroRoute.getTime())/60+"min  Fare: "+delhiMetroRoute.getFare()+" INR  Switches: "+switches+" ";
							at.setArrivingTime(arrivingTime);
							// Keyed by the change string, so routes with the same string replace
							// each other, and rows follow string order of that key.
							sortedLocalTrains.put(delhiMetroRoute.getChange(), at);
						}
					}
					else
					{
						content = readGzipData(is);
						g = new Gson();
						
						
						TrainListItem[] tlStatnsAry = g.fromJson(content, TrainListItem[].class);

						for (TrainListItem trainList : tlStatnsAry) {
							ArrivingTrain at = new ArrivingTrain();
							specialCode = trainList.gettNo();
							at.setSpecialTrainCode(specialCode);
							trainName = trainList.gettNo()+" / "+trainList.gettName();
							at.setTrainName(trainName);
							arrivingTime = "Dept at: "+trainList.getSrcTime()+" Arr at: "+trainList.getDestTime(); 
							at.setArrivingTime(arrivingTime);
							// The key is the departure time plus "_" plus the train number, for
							// example "07:05_9123". Zero-padded times sort in clock order as
							// strings, and the number keeps trains leaving at the same minute from
							// replacing each other.
							sortedLocalTrains.put(trainList.getSrcTime()+"_"+trainList.gettNo(), at);
						}

						// Remember the last train departing in the current hour
						int counter = 0;
						// Walks the keys in sorted order, so counter equals the row index. Later
						// matches overwrite earlier ones: at 7:40 with keys 06:55, 07:05, 07:30
						// and 08:10, the index ends at 2.
						for (Iterator<String> keyIt = sortedLocalTrains.keySet().iterator(); keyIt.hasNext();) {
							boolean isCurrent = checkTimeIfCurrent(keyIt.next().split("_")[0]);

							if(isCurrent)
							{
								currentItemPositionBytime = counter;
							}
							counter++;
						}
					}
					// Aborting the request releases the connection once the body has been read.
					httpget.abort();
				} 
				catch (Exception e) 
				{
				}
			}
			else
			{

				return new ArrayList<ArrivingTrain>();
			}
		}
		else
		{
			return new ArrayList<ArrivingTrain>();
		}
		// Copies the values in key order, which is the order of the rows.
		ArrayList<ArrivingTrain> sortedByTimeList = new ArrayList<ArrivingTrain>();
		sortedByTimeList.addAll(sortedLocalTrains.values());
		return sortedByTimeList;
	}
	/**
	 * Parses an "HH:mm" departure time and compares only its hour with the current hour. Minutes
	 * are ignored, so "07:05" matches at any time from 7:00 to 7:59. Text that does not parse
	 * returns false.
	 */
	private boolean checkTimeIfCurrent(String splitTime) {

		try
		{
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			Date d = df.parse(splitTime);
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(d);

			int textViewTime = cal.get(Calendar.HOUR_OF_DAY);

			float textViewMin = cal.get(Calendar.HOUR_OF_DAY);

			Calendar calendar = GregorianCalendar.getInstance();
			int currentDayHrs = calendar.get(Calendar.HOUR_OF_DAY);

			float currentDayMin = calendar.get(Calendar.HOUR_OF_DAY);

			if(textViewTime == currentDayHrs)
			{
				return true;
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Decompresses the stream and reads it as UTF-8, joining lines with "\n". Any failure returns
	 * "" and discards what was read so far.
	 */
	private String readGzipData(InputStream input) {
		StringBuilder strbuilder = new StringBuilder();
		try {
			BufferedReader b = new BufferedReader(new InputStreamReader(new GZIPInputStream(input),"UTF-8"));
			String data;
			while((data = b.readLine()) != null)
			{
				strbuilder.append(data+"\n");
			}
		} catch (Exception e) {
			return "";
		}
		return strbuilder.toString();
	}

	/**
	 * Hides the soft keyboard for the focused view and returns quietly when the fragment is
	 * detached or nothing has focus. Exceptions are only printed.
	 */
	private void closeKeyboard()
	{
		try{
		FragmentActivity activity =     getActivity();
		if(activity == null)
		{
			return;
		}
		View currentFocusedView = activity.getCurrentFocus();
		if (currentFocusedView != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}


}
