/*
 * Shows a metro route built from a JSON string passed in the fragment arguments under "data". That
 * string is put into the text field and the hidden view-route button is clicked in code, which
 * starts GetDataWorker. The worker parses the JSON through getData into ArrivingTrain rows, each
 * holding a station name and a coloured line label. Each row also repeats the route header values.
 * onPostExecute then fills the header from the first row and refills alRoute, the adapter's
 * backing list. The btnWhat control opens a search activity under request code 103, and its result
 * replaces the field's text.
 */
package com.garrodex.locals_metros;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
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
import com.garrodex.R;
import com.garrodex.SearchTrainsActivity;
import com.ralterix.pojo.ArrivingTrain;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DelhiMetroTrainRouteFragment extends Fragment implements View.OnClickListener {

	TrainRouteAdapter trAdpt;
	ListView lvRouteStations;
	EditText etTrainCode;
	TextView trainName, trainRunDays, trainStartsFrom, textView1;

	View view;
	/**
	 * Shared backing list for the adapter, cleared and refilled in onPostExecute; it outlives a
	 * rebuilt view within the same fragment instance.
	 */
	ArrayList<ArrivingTrain> alRoute = new ArrayList<ArrivingTrain>();
	String type = "local";
	private Tracker tracker;
	ImageView mapView;
	LinearLayout llResultArea;
    Button btnViewRoute,btnMap;
	RelativeLayout btnGetTrainCode, rlStation, rlMapView1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.train_route_fragment_nui, container, false);

		btnGetTrainCode = (RelativeLayout) view.findViewById(R.id.btnWhat);
		rlMapView1 = (RelativeLayout) view.findViewById(R.id.rlMapView1);
		rlStation = (RelativeLayout) view.findViewById(R.id.rlStation);
		llResultArea = (LinearLayout) view.findViewById(R.id.llResultArea);
		btnViewRoute = (Button) view.findViewById(R.id.btnViewRoute);
		mapView = (ImageView) view.findViewById(R.id.imageView1);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		LinearLayout.LayoutParams prms = (LinearLayout.LayoutParams) llResultArea.getLayoutParams();
		prms.setMargins(0, 0, 0, 0);
		llResultArea.setLayoutParams(prms);
		
		// The view-route button is hidden, yet performClick still invokes its listener, which is
		// how loading starts.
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
		// The resource id here is not used for rows, because TrainRouteAdapter.getView inflates
		// its own layout.
		trAdpt = new TrainRouteAdapter(getActivity(), R.layout.two_line_list_item_old, alRoute);
		lvRouteStations.setAdapter(trAdpt);

		// On a rebuilt view, rows loaded earlier keep the result area visible.
		if (alRoute != null && alRoute.size() > 0) {
			llResultArea.setVisibility(View.VISIBLE);
		} else {
			llResultArea.setVisibility(View.INVISIBLE);
		}

		Bundle data = this.getArguments();
		if (data != null) {
			// The route JSON, not a train code, goes into the field, because the click path reads
			// its input from there.
			String routeJson = data.getString("data");
			if (routeJson != null) {
				etTrainCode.setText(routeJson);
			}
		}
		
		// Analytics Event Code [START]
		tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		// The tracker must be assigned before the programmatic click below, since onClick sends an
		// event through it.
		tracker.setScreenName("Delhi Metro Route Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		// Analytics Event Code [END]
		
		btnViewRoute.performClick();
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnViewRoute:
			closeKeyboard();
			// Analytics Event Code [START]
			tracker.send(new HitBuilders.EventBuilder().setCategory("Delhi Metro Trains Routes").setAction("Hit Get Route").setLabel("Delhi metro route Fragment").setValue(1).build());
			// Analytics Event Code [END]
			if (etTrainCode.getText().toString().trim().length() == 0) {
				// Blank or whitespace-only input stops here, and no task is started.
				Toast.makeText(getActivity(), "Please enter Train code", Toast.LENGTH_SHORT).show();
				return;
			}
			GetDataWorker worker = new GetDataWorker(getActivity());
			// From API 11 on, the default executor runs tasks one at a time; the thread pool lets
			// this task run alongside others.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				worker.execute(etTrainCode.getText().toString());
			} else {
				worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, etTrainCode.getText().toString());
			}

			break;
		case R.id.btnWhat:
			Intent i = new Intent(getActivity(), SearchTrainsActivity.class);
			// The request code 103 is matched in onActivityResult.
			startActivityForResult(i, 103);
			break;
		}
	}

		/**
		 * Runs getData off the main thread and binds the rows on the main thread afterwards; any
		 * exception thrown by getData surfaces from doInBackground.
		 */
		private class GetDataWorker extends AsyncTask<String, Void, ArrayList<ArrivingTrain>> {
			Context con;

			GetDataWorker(Context con) {
				this.con = con;
			}

			@Override
			protected void onPreExecute() {
				// Hides old results while loading, so a null or empty result leaves the area
				// hidden.
				llResultArea.setVisibility(View.INVISIBLE);
			}

			@Override
			protected ArrayList<ArrivingTrain> doInBackground(String... s) {
				return getData(s[0]);
			}

			@Override
			protected void onPostExecute(ArrayList<ArrivingTrain> res) {
				if (res == null || res.size() == 0) {
					return;
				} else {
					llResultArea.setVisibility(View.VISIBLE);
				}

				try {
					// Every row carries the same header values, so row 0 is enough to fill the
					// header.
					trainName.setText(res.get(0).getTrainOriginalName().toUpperCase());
					trainRunDays.setText(res.get(0).getRunsOnDays());
					trainStartsFrom.setText(res.get(0).getStartingStation());

					alRoute.clear();
					alRoute.addAll(res);
					// Builds a new adapter over the same alRoute list and attaches it, replacing
					// the one made in onCreateView.
					trAdpt = new TrainRouteAdapter(getActivity(), R.layout.two_line_list_item_routes_nui, alRoute);
					lvRouteStations.setAdapter(trAdpt);
					trAdpt.notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Saved the App from Crashing!");
				}
			}
		}
		/**
		 * Recycles row views through a ViewHolder stored in each view's tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		class TrainRouteAdapter extends ArrayAdapter<ArrivingTrain> {
			ArrayList<ArrivingTrain> alAt;

			public TrainRouteAdapter(Context context, int resource, ArrayList<ArrivingTrain> objects) {
				super(context, resource, objects);
				this.alAt = objects;
			}

			class ViewHolder {
				TextView tvTrainName;
				TextView tvArrivingTime;
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					LayoutInflater layoutInflater = getActivity().getLayoutInflater();
					convertView = layoutInflater.inflate(R.layout.two_line_list_item_delhi_metro_route_nui, null);

					holder.tvTrainName = (TextView) convertView.findViewById(R.id.text1);
					holder.tvArrivingTime = (TextView) convertView.findViewById(R.id.text2);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				ArrivingTrain stop = alAt.get(pos);
				final String trainName = stop.getTrainName();
				holder.tvTrainName.setText(trainName);
				// The arriving-time field holds an HTML font label made in getData, which is
				// rendered here as coloured text.
				holder.tvArrivingTime.setText(Html.fromHtml(stop.getArrivingTime()), TextView.BufferType.SPANNABLE);

				return convertView;
			}
		}

	/**
	 * The JSON must include change, routeInfo and a numeric time; otherwise Gson, the matcher or
	 * parseInt throws.
	 */
	private ArrayList<ArrivingTrain> getData(String routeJson) {
		ArrayList<ArrivingTrain> stops = new ArrayList<ArrivingTrain>();
		
		DelhiMetroRoutePojo route = new Gson().fromJson(routeJson, DelhiMetroRoutePojo.class);
		String chng = route.getChange();
		int linechange = 0;
		// Counts '1' characters, and counts above 2 drop by 2: "0101101" has 4, giving 2, and
		// "111" gives 1, while "11" stays 2.
		Matcher m = Pattern.compile("1").matcher(chng);
		while (m.find()) {
			linechange++;
		}
		if (linechange > 2) {
			linechange = linechange - 2;
		}
		for (DelhiMetroStation station : route.getRouteInfo()) {
			ArrivingTrain item = new ArrivingTrain();
			item.setTrainOriginalName(route.getSrcStn() + " --> " + route.getDestStn());
			item.setRunsOnDays("Switches: " + linechange);

			// The value is integer-divided by 60 for display, so "754" shows as 12min; it is
			// parsed again for every station.
			int time = Integer.parseInt(route.getTime());
			time = time / 60;
			item.setStartingStation("Time: " + time + "min  Fare: " + route.getFare());

			item.setTrainName(station.getStnName());
			String line = station.getLine();
			// By default the line name itself becomes the colour value, as in blue, giving
			// color='blue'; violet and orange get hex values instead.
			String lineLabel = "Line: <font color='#1#'>#1#</font>";
			lineLabel = lineLabel.replace("#1#", line);
			if (line.equalsIgnoreCase("violet")) {
				lineLabel = "Line: <font color='#9400D3'>#1#</font>";
				lineLabel = lineLabel.replace("#1#", line);
			} else if (line.equalsIgnoreCase("orange")) {
				lineLabel = "Line: <font color='#FFA500'>#1#</font>";
				lineLabel = lineLabel.replace("#1#", line);
			}
			item.setArrivingTime(lineLabel);
			stops.add(item);
		}
		
		return stops;
	}

	/**
	 * Returns "" for null and lowercases everything but the first letter, so "NEW DELHI" becomes
	 * "New delhi"; an empty string throws at charAt(0).
	 */
	private String capitalizeString(String string) {
		if (string == null) {
			return "";
		}
		String lower = string.toLowerCase();
		return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 103) {
				// Keeps only the text before the first space of the returned extra, so "12345
				// Express" sets "12345".
				etTrainCode.setText(data.getStringExtra("traincode").split(" ")[0] + "");
			}

		}
	}
	/**
	 * Decompresses a gzip stream as UTF-8 line by line, ending each line with a newline; any
	 * exception yields "".
	 */
	@SuppressWarnings("unused")
	private String readGzipData(InputStream in) {
		StringBuilder builder = new StringBuilder();
		String str;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in), "UTF-8"));
			while ((str = reader.readLine()) != null) {
				builder.append(str + "\n");
			}
			return builder.toString();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Hides the soft keyboard for the focused view; it does nothing when detached or when nothing
	 * has focus, and only prints exceptions.
	 */
	private void closeKeyboard() {
		try {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			View view = activity.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
