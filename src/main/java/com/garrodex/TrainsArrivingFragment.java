/*
 * Shows trains arriving at a chosen station within a chosen number of hours. The user picks a
 * station through SearchStationsActivity and an hour count from a dialog; Search then runs
 * GetDataWorker, which calls getData off the main thread to fetch gzip JSON through a proxy,
 * decode it with Gson and map it into ArrivingTrain rows that ArrivingTrainsAdapter displays.
 * Picking a station also starts GetDestinations; only when it finds destinations does the options
 * menu appear, and its item opens NearbyDestinationsFragment with the stored JSON. Several methods
 * rely on the station label having the form "name- code", splitting on a hyphen plus whitespace to
 * take the code at index 1 and the name at index 0.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.garrodex.insights.StationTrendLoader;
import com.garrodex.interfaces.OnBackPressedListener;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.db.TrainsDb;
import com.ralterix.mironex.NearbyDestinationsFragment;
import com.ralterix.pojo.ArrivingTrain;
import com.ralterix.pojo.TrainArrivalsResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class TrainsArrivingFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,OnBackPressedListener {
	/**
	 * Rows currently shown. The adapter, the share action and onPostExecute all use this same list
	 * object. Because it is a fragment field it outlives a recreated view, so onCreateView can
	 * show earlier results again.
	 */
	ArrayList<ArrivingTrain> alAt = new ArrayList<ArrivingTrain>();
	Button btnSearch;
	TextView etArrivingHours;
	RelativeLayout rlHours;
	RelativeLayout rlStation;
	TextView tvStationName;
	ListView lvArrivingTrains;
	ArrivingTrainsAdapter atAdpt;
	RelativeLayout rlResultArea; 
	private ProgressDialog progressDialog;
	TextView tvHeadertitle;
	/**
	 * Hour count picked in showSelectionDialog. It stays empty until the user picks one and is
	 * written back into the hours label when the view is rebuilt.
	 */
	String hours = "";
	private Tracker tracker;
	private TrainsDb db = null;
	/**
	 * Station label from the last successful station search. It is saved in onActivityResult and
	 * restored in onCreateView.
	 */
	private String stationName = "";
	
	private ImageView imageViewShare;
	
    private InterstitialAd interstitial;

    /**
     * JSON array of nearby destinations. Only GetDestinations sets it, and only when the result is
     * non-empty; onOptionsItemSelected reads it.
     */
    private String nearbyDestinationJson;

	public TrainsArrivingFragment() {
		 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.trains_arriving_fragment_nui,
				container, false);
		
		imageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);
		
		tvStationName = (TextView) view.findViewById(R.id.tvStation);
		etArrivingHours = (TextView) view.findViewById(R.id.tvHours);
		// Restore the last picked hours and station when the view is rebuilt, for example after
		// returning from the back stack.
		if(hours.length() > 0){
			etArrivingHours.setText(hours);
		}
		if(stationName != null && stationName.length() > 0){
			tvStationName.setText(stationName);
		}
		btnSearch = (Button) view.findViewById(R.id.btnSearch);
		lvArrivingTrains = (ListView) view.findViewById(R.id.lvArrivingTrains);
		btnSearch.setOnClickListener(this);
		
		rlHours = (RelativeLayout) view.findViewById(R.id.rlHours);
		rlStation = (RelativeLayout) view.findViewById(R.id.rlStation);
		rlResultArea = (RelativeLayout) view.findViewById(R.id.rlResultArea);
		tvHeadertitle = (TextView) view.findViewById(R.id.tvHeadertitle);
		rlHours.setOnClickListener(this);
		rlStation.setOnClickListener(this);
		
				// The adapter wraps alAt itself, so later changes made with clear and addAll in
				// onPostExecute go into the same list the adapter reads.
				atAdpt = new ArrivingTrainsAdapter(getActivity(),android.R.layout.simple_list_item_2, alAt);
				lvArrivingTrains.setAdapter(atAdpt);
				
				//Handle visiblity
				if (alAt != null && alAt.size() > 0) {
					rlResultArea.setVisibility(RelativeLayout.VISIBLE);
				}else { 
					rlResultArea.setVisibility(RelativeLayout.INVISIBLE);
				}
				lvArrivingTrains.setOnItemClickListener(this);
		
		 registerInterstitialsListners("Trains arriving Fragment");
		
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.train_arriving_screen_title);
		
		 tracker = ((GlobalClass)this.getActivity().getApplicationContext()).getTracker();
			
		tracker.setScreenName("Train Arriving Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		// The menu stays off until GetDestinations finds at least one destination and turns it on.
		setHasOptionsMenu(false);

		//initialise database object used to look up train names
		initialiseDB();
		// A station code passed as an argument is set after the restored stationName, so it
		// replaces the restored label.
		Bundle bundle  = getArguments();
		if(bundle != null){
			String stnCode = bundle.getString("stnCode");
			if(stnCode != null){
				tvStationName.setText(stnCode);
			}
		}
		return view;
	}
	
	/**
	 * Creates the database before opening it. Any exception leaves db null, and getData then keeps
	 * the names that come from the server.
	 */
	private void initialiseDB() {
		try {
			db = new TrainsDb(getActivity()
					.getApplicationContext());
			db.createDataBase();
			db.openDataBase();
		} catch (Exception exception) {
			db = null;
		}

	}

	private boolean isInterstitialsAdsCanBeShown() {
		int interstitialsShowCount = -1;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		interstitialsShowCount = sp.getInt("inter_arrivals", 1);
		if (interstitialsShowCount % 2 == 0) {
		
			sp.edit().putInt("inter_arrivals", interstitialsShowCount + 1)
					.commit();
			return true;
		}
		sp.edit().putInt("inter_arrivals", interstitialsShowCount + 1).commit();
		return false;

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlHours:
			showSelectionDialog(getActivity());
			break;
		case R.id.rlStation:
			Intent i = new Intent(getActivity(), SearchStationsActivity.class);
			startActivityForResult(i, 100);
			break;
		case R.id.btnSearch:
			// Search needs a non-empty hours value and a station label that splits into at least
			// two parts. For example, "Central- CST" splits into ["Central", "CST"] and passes the
			// check; a label without a hyphen followed by a space falls through to the toast.
			if (etArrivingHours.getText().toString().trim().length() != 0
					&& tvStationName.getText().toString().split("-\\s").length > 1) {
				// A new dialog is built for each search. The worker's onPreExecute shows it and
				// onPostExecute dismisses it. The Hide button only closes the dialog; the request
				// keeps running.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
						.setMessage(getString(R.string.progress_dialog_please_wait_label));
				progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
						getString(R.string.progress_dialog_hide_button_label),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				 tracker.send(new HitBuilders.EventBuilder()
			        .setCategory("Trains Arriving")
			        .setAction("Hit Get Trains")
			        .setLabel("Trains Arriving Fragment")
			        .setValue(1)
			        .build());
				GetDataWorker worker = new GetDataWorker(getActivity());
				// At API level HONEYCOMB_MR1 or lower, plain execute is used. Newer levels pass
				// the thread-pool executor so the task runs in parallel instead of waiting behind
				// other AsyncTasks on the serial executor.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
					// The station label is expected as "<name>- <code>"; index 1 after splitting
					// on "-" plus whitespace is the code sent to the server. A label without that
					// separator was turned away above with the error toast.
					worker.execute(tvStationName.getText().toString()
							.split("-\\s")[1], etArrivingHours.getText()
							.toString());
				} else {
					worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							tvStationName.getText().toString().split("-\\s")[1],
							etArrivingHours.getText().toString());
				}
			} else {
				Toast.makeText(getActivity(),
						R.string.train_arriving_error_toast, Toast.LENGTH_SHORT)
						.show();
			}
			break;

		}

	}

	/**
	 * Runs on the worker thread. It returns every row built before any exception, so a failed
	 * request or unreadable body gives an empty or partial list. An empty list makes onPostExecute
	 * take the no-trains path.
	 */
	private ArrayList<ArrivingTrain> getData(String stationCode, String hours) {
		ArrayList<ArrivingTrain> items = new ArrayList<ArrivingTrain>();
		HttpClient client = new DefaultHttpClient();
		try {
			// Caps the look-ahead at 8 hours: "12" is sent as "8". A value that is not a number is
			// sent unchanged because the parse error is ignored.
			if (Integer.valueOf(hours) > 8)
				hours = "8";
		} catch (Exception e) {
		}
		// The station-server URL is encoded and passed as the url parameter of the proxy request,
		// so only the proxy is contacted directly.
		String baseUrl = "http://railapp.example:8088/RailTrainStatusAndArrivals/RailTrainInfo?stnCode="
				+ stationCode+"&&hour="+hours;
		String appendUrl = "http://railapp.example/proxy/"
				+ "default.aspx?url="
				+ RailwayApiClient.encodeUrl(baseUrl);
		HttpGet get = new HttpGet(appendUrl);

		try {
			HttpResponse response = client.execute(get);
			// If the body cannot be read as gzip, readGzipData returns "". Gson then gives null,
			// and the loop below throws an exception that is caught, so no rows are returned.
			String responseString = readGzipData(response.getEntity().getContent());
			
			Gson gson = new Gson();
			TrainArrivalsResult[] result = gson.fromJson(responseString,
					TrainArrivalsResult[].class);
			for (TrainArrivalsResult arrived : result) {
				ArrivingTrain at = new ArrivingTrain();
				String number = arrived.getTrain_number();
				String name = arrived.getTrain_name();
				//Convert name if name exist in db.
				if(db != null){
					try {
						// Looks up a local name by the trimmed train number. The server name is
						// replaced only when the lookup is not all digits, so a result such as
						// "12951" keeps the server name. A failed lookup also keeps the server
						// name.
						String trainName = db.selectByCode(number.trim());
						if(!Pattern.matches("^\\d+$", trainName)){
							name = trainName;
						}
					} catch (Exception exception) {
						
					}
					
				}
				
				// The row title is "number / name", for example "12951 / Rajdhani". onItemClick
				// takes the text before the first space, "12951", as the train number, so it
				// depends on this format.
				at.setTrainName(number + " / " + name);
				at.setSpecialTrainCode(number);
				String time = convertDate(arrived.getScheduled_departure().trim());
				at.setArrivingTime(getString(R.string.train_arrivals_result_departs_at_string) +time);
				items.add(at);
			}
		} 
		catch (Exception e) {
			
		}
		return items;

	}

	/**
	 * Removes spaces, parses the value as "HH:mm,ddMMM" and reformats it as "h:mm a dd-MMM" in
	 * upper case. For example, "18:05, 12Mar" becomes "18:05,12Mar", which becomes "6:05 PM
	 * 12-MAR". If parsing fails, the string without spaces is returned.
	 */
	private String convertDate(String departureTime) {
		String format = "HH:mm,ddMMM";
		String inputTime = "";
		try {
			departureTime = departureTime.replace(" ", "").trim();
			inputTime = departureTime;
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date date = sdf.parse(inputTime);
			SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a dd-MMM");
			String newTimeString = sdf2.format(date);
			return newTimeString.toUpperCase();
		} catch (Exception e) {

			return departureTime;
		}
	}

	/**
	 * params[0] is the station code and params[1] is the hour count. The task uses the fragment's
	 * progressDialog field, so onClick must assign that field before starting the task.
	 */
	private class GetDataWorker extends
			AsyncTask<String, Void, ArrayList<ArrivingTrain>> {

		/**
		 * Context used to build the website dialog when no trains are found.
		 */
		Context context;

		GetDataWorker(Context ctx) {
			context = ctx;
		}

		protected void onPreExecute() {
			progressDialog.show();
			rlResultArea.setVisibility(RelativeLayout.INVISIBLE);

		}

		@Override
		protected ArrayList<ArrivingTrain> doInBackground(String... params) {
			return getData(params[0],
					params[1]);
		}

		@Override
		protected void onPostExecute(ArrayList<ArrivingTrain> travellingTrains) {
			try {
				// On a non-empty result, the list is replaced in place and a new adapter is set.
				// The share icon gets its listener here, so sharing responds only after a search
				// has succeeded.
				if (travellingTrains != null && travellingTrains.size() != 0) {
					tvHeadertitle.setText(getString(R.string.train_arrivals_result_header_title) + tvStationName.getText());
					alAt.clear();
					progressDialog.dismiss();
					alAt.addAll(travellingTrains);
					rlResultArea.setVisibility(RelativeLayout.VISIBLE);
					atAdpt = new ArrivingTrainsAdapter(getActivity(),
							R.layout.two_line_list_item, alAt);
					lvArrivingTrains.setAdapter(atAdpt);
					atAdpt.notifyDataSetChanged();
					imageViewShare.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareArrivingResults(tvStationName.getText().toString(), alAt);
							try {
								tracker.send(new HitBuilders.EventBuilder()
							        .setCategory("Share results")
							        .setAction("Hit share icon")
							        .setLabel("Trains arriving")
							        .setValue(1)
							        .build());
							}catch(Exception e){
								
							}
							
						}
					});
					

				} else {
					// A null or empty result shows a toast and then offers to open the enquiry
					// website.
					progressDialog.dismiss();
					Toast.makeText(getActivity(),
							R.string.train_arrivals_no_train_found_error,
							Toast.LENGTH_SHORT).show();
					showDialogForOpeningWebsite(context);
				}
			} catch (Exception e) {
				System.out.println("Saved the App from Crashing!");
			}

		}

	}

	/**
	 * Keeps its own reference to the list it was given, which is alAt when the fragment creates
	 * it. getView reads rows from this reference.
	 */
	class ArrivingTrainsAdapter extends ArrayAdapter<ArrivingTrain> {
		ArrayList<ArrivingTrain> alAt = null;

		public ArrivingTrainsAdapter(Context context, int textViewResourceId,ArrayList<ArrivingTrain> trains) {
			super(context, textViewResourceId, trains);
			alAt = trains;
		}

		/**
		 * Inflates a row only when there is no recycled view and caches its two text views in the
		 * row's tag. Recycled rows reuse the cached views, so only the text changes.
		 */
		public View getView(int position, View convertview, ViewGroup parent) {

			ViewHolder holder;
			View rowView = convertview;
			if (convertview == null) {
				holder = new ViewHolder();
				rowView = getActivity().getLayoutInflater().inflate(R.layout.arrivals_two_line_list_item_nui, null);
				holder.tvTrainName = (TextView) rowView
						.findViewById(R.id.text1);
				holder.tvArrivingTime = (TextView) rowView
						.findViewById(R.id.text2);
				rowView.setTag(holder);
			} else
				holder = (ViewHolder) convertview.getTag();
			ArrivingTrain at = alAt.get(position);
			holder.tvTrainName.setText(at.getTrainName());
			holder.tvArrivingTime.setText(at.getArrivingTime());
			return rowView;
		}

		class ViewHolder {
			TextView tvTrainName;
			TextView tvArrivingTime;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 100, the station search, is handled. The returned
		// label is stored and its code part is used to start GetDestinations.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				tvStationName.setText(data.getStringExtra("stationname"));
				stationName = tvStationName.getText().toString();
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
					new GetDestinations(tvStationName.getText().toString()
							.split("-\\s")[1]).execute("");
				} else {
					new GetDestinations(tvStationName.getText().toString()
							.split("-\\s")[1]).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "");
				}

			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos,
			long id) {
		// Offers two or three actions for the tapped train. The average-delay entry is added only
		// when the train title and station code can both be read; otherwise the list keeps its
		// first two entries.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder
				.setTitle(R.string.train_arrivals_item_click_dialog_title);

		String avgDelayString = "";
		String[] items = new String[] { "Train route info", "Train running status" };
		try {
			String trainName = atAdpt.getItem(pos).getTrainName();
			String stnCode = tvStationName.getText().toString().split("-\\s")[1];
			if (trainName.split(" ").length > 0) {
				// Entry label example: "12951 average delay @ CST".
				avgDelayString = trainName.split(" ")[0] + " average delay @ "
						+ stnCode;
				items = new String[] { "Train route info", "Train running status",avgDelayString };
			}
		} catch (Exception e) {
		}
		alertDialogBuilder.setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						FragmentManager fm = getFragmentManager();
						if (fm != null) {
							FragmentTransaction ft = fm.beginTransaction();
							// The id is an index into items. Indices 0 and 1 each replace the
							// content container with a new fragment that receives the train
							// number, and the change is pushed onto the back stack.
							switch (id) {
							case 0:
								((MainActivity) getActivity())
										.getSupportActionBar().setTitle(
												R.string.train_route_screen_title);
								Bundle bundle = new Bundle();
								String trainName = atAdpt.getItem(pos).getTrainName();
								if (trainName.split(" ").length > 0) {
									bundle.putString("trainCode", trainName.split(" ")[0]);
								}
								Fragment trainRoutes = new TrainRoutesFragment();
								trainRoutes.setArguments(bundle);
								ft.replace(R.id.llFragmentReplace, trainRoutes);
								break;
							case 1:
								((MainActivity) getActivity())
										.getSupportActionBar()
										.setTitle(
												R.string.running_status_screen_title);
								Bundle statusBundle = new Bundle();
								String statusTrainName = atAdpt
										.getItem(pos).getTrainName();
								if (statusTrainName.split(" ").length > 0) {
									statusBundle.putString("trainCode",
											statusTrainName.split(" ")[0]);
								}
								Fragment runningStatus = new RunningStatusFragment();
								runningStatus.setArguments(statusBundle);
								ft.replace(R.id.llFragmentReplace,
										runningStatus);
								break;
							// Index 2 starts a loader instead of a fragment, so no transaction is committed.
							case 2:
								try {
									trainName = atAdpt
											.getItem(pos).getTrainName();
									if (trainName.split(" ").length > 0) {
										// The loader receives the train number, the station code
										// from index 1 and the station name from index 0 of the
										// split label.
										new StationTrendLoader(getActivity(),trainName.split(" ")[0],tvStationName.getText().toString().split("-\\s")[1],tvStationName.getText().toString().split("-\\s")[0]).execute();
									}
								} catch (Exception e) {

								}
								
								return;
							default:

								break;
							}
							ft.addToBackStack(null);
							ft.commit();
						}
					}
				});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Decompresses the stream as gzip and decodes it as UTF-8, adding "\n" after each line. Any
	 * exception returns "", even if some data had been read.
	 */
	private String readGzipData(InputStream inputStream) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(inputStream),"UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line+"\n");
			}
			return sb.toString();
		} catch (Exception e) {
		}
		return "";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Reached only after GetDestinations has called setHasOptionsMenu(true).
		inflater.inflate(R.menu.hiq_destination_icon, menu);
	}

	/**
	 * Back and outside taps cannot close this dialog. Yes opens the enquiry site with ACTION_VIEW,
	 * and a failure to start it is only printed. Cancel closes the dialog.
	 */
	public void showDialogForOpeningWebsite(final Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder
				.setTitle(R.string.train_arrivals_open_website_dialog_title);

		alertDialogBuilder
				.setMessage(
						R.string.train_arrivals_open_website_dialog_message)
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								try {
									String url = "http://enquiry.indianrail.gov.in/mntes/";
									Intent i = new Intent(Intent.ACTION_VIEW)
											.setData(Uri.parse(url));
									startActivity(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.places) {
			tracker.send(new HitBuilders.EventBuilder()
			        .setCategory("Hiq Destinations")
			        .setAction("Hit get nearby places")
			        .setLabel("HIQ")
			        .setValue(1)
			        .build());
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
				Bundle bundle = new Bundle();
				// Passes the stored destination JSON and the code part of the current station
				// label to the destinations screen.
				bundle.putString("dataJson", getNearbyDestinationJson());
				bundle.putString("code", tvStationName.getText().toString().split("-\\s")[1]);
				Fragment nearbyDestinations = new NearbyDestinationsFragment();
				nearbyDestinations.setArguments(bundle);
				ft.replace(R.id.llFragmentReplace, nearbyDestinations);
				ft.addToBackStack(null);
				ft.commit();
			}

			return true;
		}
	return super.onOptionsItemSelected(item);
}
	/**
	 * Fetches destinations for the code given to the constructor; the execute argument is ignored.
	 * A null or empty result changes nothing, so the menu stays hidden.
	 */
	private class GetDestinations extends
	AsyncTask<String, Void, ArrayList<NearbyDestination>> {
	String stationCode;

	private ArrayList<NearbyDestination> getDestinations(String stationCode) {

		String baseUrl = "http://railapp.example:8080/HIQApi/GetMappingByCode?code="
				+ stationCode;
		String appendUrl = "http://railapp.example/proxy/"
				+ "default.aspx?url="
				+ RailwayApiClient.encodeUrl(baseUrl);
		try {
			// Waits up to 15 seconds to connect and 20 seconds for data before the exception path
			// returns null.
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 15000;

			HttpConnectionParams.setConnectionTimeout(httpParameters,

			timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)

			// in milliseconds which is the timeout for waiting for data.

			int timeoutSocket = 20000;

			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient client = new DefaultHttpClient(httpParameters);

			HttpResponse response = client.execute(new HttpGet(appendUrl));
			String responseString = readGzipData(response.getEntity()
					.getContent());

			Gson gson = new Gson();
			NearbyDestination[] result = gson.fromJson(responseString,	NearbyDestination[].class);
			// An empty body decodes to null, which is returned as null instead of an empty list.
			if(result == null) { return null; }
			return new ArrayList<NearbyDestination>(Arrays.asList(result));
		}

		catch (Exception e) {
			return null;
		}
	}

	GetDestinations(String stationCode) {
		this.stationCode = stationCode;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<NearbyDestination> doInBackground(String... params) {
		return getDestinations(this.stationCode);
	}

	@Override
	protected void onPostExecute(ArrayList<NearbyDestination> destinations) {
		if (destinations == null || destinations.size() == 0) {
			return;
		} else {
			// Converts the list back to a JSON string so it can be stored and later placed in a
			// Bundle.
			String json = new Gson().toJson(destinations);
			setNearbyDestinationJson(json);
			setHasOptionsMenu(true);
		}
	}
	}
	/**
	 * Destination record that Gson fills by field name from the server JSON. The same fields are
	 * written back to JSON in onPostExecute.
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
	//Show android alert dialog listing hours
    private void showSelectionDialog(Context context){
    	 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setTitle(R.string.train_arriving_select_hours_dialog_title);
		// Choices 1 to 8, which matches the 8-hour cap in getData.
		final String[] items = new String[]{"1","2","3","4","5","6","7","8"};
		    builder.setItems(items, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		            	 hours = items[which];
		            	 etArrivingHours.setText(hours);
		               }
		        });
		builder.show();
	 
    }

	View view;
	
	/**
	 * Returns without sharing when there are no rows. Otherwise the message has a header, the
	 * station, the hour count and one block per train containing its title and departure text, and
	 * it is sent to a share chooser.
	 */
	private void shareArrivingResults(String stationName,
			ArrayList<ArrivingTrain> alTrains) {
		if (alTrains == null || alTrains.size() == 0) {
			return;
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Shared via Indian Railways App. Download from https://railapp.example/app");
        stringBuilder.append("\n");
		  stringBuilder.append("\n");
		stringBuilder.append("Station : "+stationName + "\n");
		stringBuilder.append("\n");
		stringBuilder
				.append("Trains arriving in next " + etArrivingHours.getText().toString()
						+ " hours :-" + "\n");
		for (ArrivingTrain arrivingTrain : alTrains) {
			String trainName = arrivingTrain.getTrainName();
			stringBuilder.append("\n");
			stringBuilder.append("Train : " + trainName);
			stringBuilder.append("\n");
			stringBuilder.append(arrivingTrain.getArrivingTime());
			stringBuilder.append("\n");

		}
		
		shareResultsMessage(stringBuilder.toString(),stationName);
	}

	 private void shareResultsMessage(String message,String stationName) {
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
	        startActivity(Intent.createChooser(shareIntent, "Share using"));     
	        
	    }
	 
	 private void registerInterstitialsListners(String screenName) {
			
			// A new interstitial is requested only when MainActivity already holds one.
			if ((((MainActivity) getActivity()).interstitialMain != null)) {
				((MainActivity) getActivity()).requestNewInterstitialEpom();
			
			} 
		}
	@Override
	public void onBackPressed() {
		
		
	}
}
