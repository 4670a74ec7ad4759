/*
 * Shows the stop-by-stop route of a Mumbai local or metro train. The train code comes from the
 * fragment arguments, from the text field, or from SearchTrainsActivity via onActivityResult.
 * onClick builds a progress dialog and starts GetDataWorker. The worker's doInBackground calls
 * getData, which fetches a gzip JSON response, reads it with readGzipData and turns each stop into
 * an ArrivingTrain. onPostExecute then fills the header fields and refills the shared alRoute list
 * behind TrainRouteAdapter, and it arms the map tap target with the fetched stops. onCreateView
 * clicks the view-route button itself, so a code passed in the arguments is fetched as soon as the
 * view is built.
 */
package com.garrodex.locals_metros;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.garrodex.MapViewForRoutes;
import com.garrodex.R;
import com.garrodex.SearchTrainsActivity;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.pojo.ArrivingTrain;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MumbaiLocalTrainRoutesFragment extends Fragment implements
		View.OnClickListener {

	TextView textView1;
	ImageView mapView;
	Button btnMap;
	/**
	 * Defaults to "local"; it is switched only by a "type" argument, and getData substitutes it
	 * into the query as the train type.
	 */
	String type = "local";
	View view;
	RelativeLayout btnGetTrainCode, rlMapView1, rlStation;
	Button btnViewRoute;
	LinearLayout llResultArea;
	TextView trainName, trainRunDays, trainStartsFrom;
	/**
	 * A new dialog is built on every view-route click. GetDataWorker shows and dismisses whichever
	 * instance this field holds at that moment.
	 */
	private ProgressDialog progressDialog;
	TrainRouteAdapter trAdpt;
	ListView lvRouteStations;
	/**
	 * This is the backing list of the route adapter. It is a field, so it outlives one view:
	 * onPostExecute clears it and refills it with each successful result.
	 */
	ArrayList<ArrivingTrain> alRoute = new ArrayList<ArrivingTrain>();

	private Tracker tracker;
	EditText etTrainCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.train_route_fragment_nui, container,
				false);

		btnGetTrainCode = (RelativeLayout) view.findViewById(R.id.btnWhat);
		rlMapView1 = (RelativeLayout) view.findViewById(R.id.rlMapView1);
		rlStation = (RelativeLayout) view.findViewById(R.id.rlStation);
		llResultArea = (LinearLayout) view.findViewById(R.id.llResultArea);
		btnViewRoute = (Button) view.findViewById(R.id.btnViewRoute);
		mapView = (ImageView) view.findViewById(R.id.imageView1);
		textView1 = (TextView) view.findViewById(R.id.textView1);

		// The cast needs the result area's parent to be a LinearLayout; its margins are reset to
		// zero.
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) llResultArea
				.getLayoutParams();
		ll.setMargins(0, 0, 0, 0);
		llResultArea.setLayoutParams(ll);

		// The view-route button is hidden, but it is still clicked programmatically at the end of
		// onCreateView to start a fetch.
		textView1.setVisibility(View.GONE);
		mapView.setVisibility(View.GONE);
		rlStation.setVisibility(View.GONE);
		btnViewRoute.setVisibility(View.GONE);
		rlMapView1.setVisibility(View.GONE);

		etTrainCode = (EditText) view.findViewById(R.id.etTrainCode);

		trainName = (TextView) view.findViewById(R.id.tvTrainName);
		trainRunDays = (TextView) view.findViewById(R.id.tvTrainRunson);
		trainStartsFrom = (TextView) view.findViewById(R.id.tvTrainStartsFrom);

		btnGetTrainCode.setOnClickListener(this);
		btnViewRoute.setOnClickListener(this);

		lvRouteStations = (ListView) view.findViewById(R.id.lvTrainRouteStations);
		trAdpt = new TrainRouteAdapter(getActivity(),
				R.layout.two_line_list_item_old, alRoute);

		lvRouteStations.setAdapter(trAdpt);

		// If the fragment instance keeps its earlier results when its view is rebuilt, the result
		// area shows them straight away instead of staying invisible.
		if (alRoute != null && alRoute.size() > 0) {
			llResultArea.setVisibility(View.VISIBLE);
		} else {
			llResultArea.setVisibility(View.INVISIBLE);
		}

		Bundle bundle = getArguments();

		if (bundle != null) {
			String trainCode = bundle.getString("trainCode");
			String typeArgument = bundle.getString("type");

			// The match uses contains, with "local" tested first, so an argument such as "mumbai
			// metros" selects "metro". An argument containing neither word keeps the current
			// value.
			if (typeArgument != null) {
				if (typeArgument.contains("local")) {
					type = "local";
				} else if (typeArgument.contains("metro")) {
					type = "metro";
				}
			}

			if (trainCode != null) {
				etTrainCode.setText(trainCode);
			}
		}

		// The cast requires the application object to be a GlobalClass, which supplies the shared
		// analytics tracker.
		GlobalClass application = (GlobalClass) getActivity()
				.getApplicationContext();
		tracker = application.getTracker();
		tracker.setScreenName("Mumbai locals Routes Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// This runs onClick for btnViewRoute. With a code from the arguments it starts a fetch at
		// once; with an empty field it only shows the "Please enter Train code" toast.
		btnViewRoute.performClick();
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnViewRoute:
			closeKeyboard();
			// The dialog must exist before the worker starts, because onPreExecute shows it. Its
			// "Hide" button only dismisses it: the fetch keeps running and still fills the list.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Please Wait...");
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Hide",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});

			// Sending to tracker
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Mumbai local Trains Routes")
					.setAction("Hit Get Route")
					.setLabel("Mumbai local Routes Fragment").setValue(1)
					.build());

			// Input made only of spaces counts as empty and sends no request. A non-blank code is
			// passed on untrimmed.
			if (etTrainCode.getText().toString().trim().length() != 0) {
				GetDataWorker gdw = new GetDataWorker(getActivity());
				// On API 11 and below plain execute is used. Newer versions use the thread-pool
				// executor, so this fetch runs in parallel with other tasks instead of waiting in
				// the serial default queue.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
					gdw.execute(etTrainCode.getText().toString());
				} else {
					gdw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							etTrainCode.getText().toString());
				}

			} else {
				Toast.makeText(getActivity(), "Please enter Train code",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btnWhat:

			Intent intent = new Intent(getActivity(),
					SearchTrainsActivity.class);
			// Request code 103 is the one onActivityResult checks for before reading the chosen
			// train.
			startActivityForResult(intent, 103);
			break;
		}
	}

	/**
	 * Lowercases the whole string, then uppercases its first character, e.g. "DADAR" becomes
	 * "Dadar"; null gives "".
	 */
	private String capitalizeString(String string) {
		if (string == null)
			return "";
		String lowerCaseString = string.toLowerCase();

		return Character.toUpperCase(lowerCaseString.charAt(0))
				+ lowerCaseString.substring(1);
	}

	/**
	 * Runs on the worker thread. The inner query URL, with the type replacing "#1#" and the code
	 * appended, is encoded and passed as a parameter of a proxy URL. It returns one ArrivingTrain
	 * per stop, or null for a short response or any exception.
	 */
	private ArrayList<ArrivingTrain> getData(String trainCode) {
		ArrayList<ArrivingTrain> alAt = new ArrayList<ArrivingTrain>();

		HttpClient httpclient = new DefaultHttpClient();

		String url = "http://api.example/proxy/default.aspx?url="
				+ RailwayApiClient
						.encodeUrl(("http://localhost:8084/GetMumbaiTrains?trainType=#1#&queryType=route&train=" + trainCode)
								.replace("#1#", type));
		HttpGet httpget = new HttpGet(url);

		try {
			HttpResponse response = httpclient.execute(httpget);
			InputStream is = response.getEntity().getContent();

			String res = readGzipData(is);

			// Bodies under 30 characters mean no route. This includes the "" that readGzipData
			// returns when it fails.
			if (res.length() < 30) {
				return null;
			}

			MumbaiLocalRoutePojo trainRoute = new Gson().fromJson(res,
					MumbaiLocalRoutePojo.class);
			ArrivingTrain stop;
			List<MumbaiRouteInfoDataPojo> routeInfo = trainRoute
					.getRouteInfoData();

			// Only the first stop takes its departure time; every later stop takes its arrival
			// time. All of them keep the "Arrives at:" label.
			int count = 1;

			for (MumbaiRouteInfoDataPojo stopInfo : routeInfo) {
				stop = new ArrivingTrain();

				// Each row also carries the train-level name, run days and source, so
				// onPostExecute can read the header from row 0.
				stop.setTrainOriginalName(trainRoute.getTrainName());
				stop.setRunsOnDays(trainRoute.getRunsOn().toLowerCase());
				stop.setStartingStation(trainRoute.getSource());
				// The station name goes into the trainName field and the station code into
				// specialTrainCode, which are the fields the adapter displays.
				stop.setTrainName(stopInfo.getStnName());
				stop.setSpecialTrainCode(stopInfo.getStnCode());

				if (count == 1) {
					stop.setArrivingTime("Arrives at: "
							+ stopInfo.getDeptTime() + " Distance: "
							+ stopInfo.getDistance() + " KM" + " Day: "
							+ stopInfo.getDay());
					count++;
				} else {
					stop.setArrivingTime("Arrives at: "
							+ stopInfo.getArrTime() + " Distance: "
							+ stopInfo.getDistance() + " KM" + " Day: "
							+ stopInfo.getDay());
				}

				alAt.add(stop);
			}

			return alAt;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	private class GetDataWorker extends
			AsyncTask<String, Void, ArrayList<ArrivingTrain>> {

		Context context;

		GetDataWorker(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Shows the dialog that onClick built, and hides any earlier results while loading.
			progressDialog.show();
			llResultArea.setVisibility(View.INVISIBLE);
		}

		@Override
		protected ArrayList<ArrivingTrain> doInBackground(String... params) {
			return getData(params[0]);

		}

		@Override
		protected void onPostExecute(final ArrayList<ArrivingTrain> stations) {
			// A failure (null) or an empty route only dismisses the dialog. The result area stays
			// invisible and no message is shown.
			if (stations == null || stations.size() == 0) {
				progressDialog.dismiss();
				return;
			}

			llResultArea.setVisibility(View.VISIBLE);

			// The listener captures this result's list and passes it to the map screen as the
			// serializable "stations" extra. It is replaced on each success, so the map always
			// gets the latest route.
			rlMapView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();

					bundle.putSerializable("stations", stations);

					Intent intent = new Intent(getActivity(),
							MapViewForRoutes.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			try {

				trainName.setText("Name: "
						+ stations.get(0).getTrainOriginalName().toUpperCase());

				// The run days are always shown as "Daily", whatever runs-on value was parsed.
				trainRunDays.setText("Days: " + "Daily");

				trainStartsFrom.setText("From: "
						+ stations.get(0).getStartingStation());

				// The stations list is a different object from alRoute, so clearing alRoute first
				// loses nothing. The adapter is then rebuilt with the routes row layout.
				alRoute.clear();
				progressDialog.dismiss();
				alRoute.addAll(stations);
				trAdpt = new TrainRouteAdapter(getActivity(),
						R.layout.two_line_list_item_routes_nui, alRoute);
				lvRouteStations.setAdapter(trAdpt);
				trAdpt.notifyDataSetChanged();
			} catch (Exception e) {
				System.out.println("Saved the App from Crashing!");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the first space-separated token of the "traincode" extra is kept, e.g. "12345 Some
		// Name" gives "12345". This fills the field but does not start a fetch.
		if (resultCode == Activity.RESULT_OK && requestCode == 103) {
			String selectedTrainName = data.getStringExtra("traincode");
			String[] trainName = selectedTrainName.split(" ");
			etTrainCode.setText("" + trainName[0]);
		}
	}

	class TrainRouteAdapter extends ArrayAdapter<ArrivingTrain> {

		/**
		 * Keeps the same list the ArrayAdapter was given, so getView reads the rows the adapter
		 * counts.
		 */
		ArrayList<ArrivingTrain> alAt;

		public TrainRouteAdapter(Context context, int textViewResourceId,
				ArrayList<ArrivingTrain> objects) {
			super(context, textViewResourceId, objects);
			this.alAt = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holding a reference to the nested controls
			ViewHolder holder;

			// The view-holder pattern: a new row is inflated and its TextViews are looked up once.
			// Recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = getActivity()
						.getLayoutInflater();
				// Always inflates the routes layout, whatever layout id was passed to the
				// constructor.
				convertView = inflater.inflate(
						R.layout.two_line_list_item_routes_nui, null);

				holder.tvTrainName = (TextView) convertView
						.findViewById(R.id.text1);

				holder.tvArrivingTime = (TextView) convertView
						.findViewById(R.id.text2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ArrivingTrain at = alAt.get(position);

			String trainName = at.getTrainName();

			// A stop with a blank name shows its station code instead.
			if (trainName == null || trainName.trim().length() == 0) {
				trainName = at.getSpecialTrainCode();
			}

			holder.tvTrainName.setText(trainName);
			holder.tvArrivingTime.setText(at.getArrivingTime());

			return convertView;
		}

		class ViewHolder {
			TextView tvArrivingTime;
			TextView tvTrainName;
		}
	}

	/**
	 * Decompresses the stream as UTF-8 text and appends "\n" after every line, so the result ends
	 * with a newline. Any failure, such as a body that is not gzip, returns "".
	 */
	private String readGzipData(InputStream gzipInputStream) {

		StringBuilder sb = new StringBuilder();
		try {
			// Instantiate InputStreamReader object with GZIPInputStream object
			InputStreamReader isr = new InputStreamReader(
					new GZIPInputStream(gzipInputStream), "UTF-8");

			// Instantiate BufferedReader object with InputStreamReader object
			BufferedReader bufferedReader = new BufferedReader(isr);

			String line;

			// Read data from BufferedReader object
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			return "";
		}

		return sb.toString();

	}

	/**
	 * "MON,WED,FRI" is not seven entries, so the loop turns s into "M,TUE,W,THU,F,SAT,SUN". Every
	 * remaining three-letter token then becomes "-" and the commas become spaces, giving "M - W -
	 * F - -". Input without a comma is returned unchanged, and exactly seven entries give "Daily".
	 */
	private String getShortRunsOn(String runsOn) {

		if (!runsOn.contains(",")) {
			return runsOn;
		}

		String s = "MON,TUE,WED,THU,FRI,SAT,SUN";
		String[] runs = runsOn.split(",");

		if (runs.length == 7) {
			return "Daily";
		}

		if (runsOn.contains(",") && runs.length > 0) {

			for (int i = 0; i < runs.length; i++) {

				if (runs[i].equalsIgnoreCase("mon")) {
					s = s.replace(runs[i], "M");
				} else if (runs[i].equalsIgnoreCase("mon")) {
					s = s.replace(runs[i], "M");
				} else if (runs[i].equalsIgnoreCase("tue")) {
					s = s.replace(runs[i], "T");
				} else if (runs[i].equalsIgnoreCase("wed")) {
					s = s.replace(runs[i], "W");
				} else if (runs[i].equalsIgnoreCase("thu")) {
					s = s.replace(runs[i], "Th");
				} else if (runs[i].equalsIgnoreCase("fri")) {
					s = s.replace(runs[i], "F");
				} else if (runs[i].equalsIgnoreCase("sat")) {
					s = s.replace(runs[i], "S");
				} else if (runs[i].equalsIgnoreCase("sun")) {
					s = s.replace(runs[i], "Su");
				}
			}
		}

		// Two-letter codes such as "Th" and "Su" survive the \w{3} pattern; only unreplaced day
		// names turn into "-".
		return s.replaceAll("\\w{3}", "-").replace(",", " ");
	}

	/**
	 * Hides the soft keyboard for the focused view, calling hide twice with flags 0 and
	 * HIDE_NOT_ALWAYS. It does nothing when the fragment is detached or no view has focus.
	 */
	private void closeKeyboard() {

		try {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}

			View view = activity.getCurrentFocus();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
