/*
 * Lists trains of one exception kind (cancelled, rescheduled or diverted) for a day picked in a
 * spinner. A button click derives a type code from the action-bar title, logs an analytics event
 * and starts a GetDataWorker with that code and the spinner's text. The worker calls getData off
 * the main thread, which fetches JSON over HTTP and parses it with Gson, then refills the shared
 * alRoute list and rebinds a fresh TrainRouteAdapter on the main thread. The progressDialog field
 * is built in onClick and then shown and dismissed by the worker, so a worker must only be started
 * from onClick.
 */
package com.garrodex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.ralterix.pojo.ExcpTrain;
import com.ralterix.pojo.RescheduledDivertedCancelledTrainsPojo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DivertedCancelledRescheduledFragment extends Fragment implements View.OnClickListener {

	TrainRouteAdapter trAdpt;
	TextView trainName, trainRunDays, trainStartsFrom;
	ListView lvRouteStations;
	/**
	 * Backing list handed to every TrainRouteAdapter; the worker clears and refills it in place
	 * rather than replacing it.
	 */
	ArrayList<ExcpTrain> alRoute = new ArrayList<ExcpTrain>();
	ImageButton btnMap, btnViewRoute;
	/**
	 * Rebuilt on each click, shown in onPreExecute and dismissed in onPostExecute of the worker
	 * started by that click.
	 */
	private ProgressDialog progressDialog;
	private Spinner spinner;
	View view;
	private TextView tvRescheduledResult;
	private Tracker tracker;
	EditText etTrainCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.diverted_cancelled_fragment, container,
				false);

		btnViewRoute = (ImageButton) view
				.findViewById(R.id.btnViewRoute);
		tvRescheduledResult = (TextView) view.findViewById(R.id.tvResultReschedule);
		etTrainCode = (EditText) view.findViewById(R.id.etTrainCode);

		
		spinner = (Spinner) view.findViewById(R.id.spinner);

	    // Create an ArrayAdapter using the string array and a default spinner layout
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(),
	            R.array.train_days, android.R.layout.simple_spinner_item);
	    // Specify the layout to use when the list of choices appears
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    // Apply the adapter to the spinner
	    spinner.setAdapter(adapter);
		
		btnViewRoute.setOnClickListener(this);
		
		lvRouteStations = (ListView) view
				.findViewById(R.id.lvTrainRouteStations);

		trAdpt = new TrainRouteAdapter(getActivity(),
				R.layout.two_line_list_item_old, alRoute);
		lvRouteStations.setAdapter(trAdpt);
		// An optional "trainCode" argument prefills the train code field; without arguments the
		// field stays as the layout defines it.
		Bundle bundle = this.getArguments();
	      if (bundle != null) {
	         String trainCode = bundle.getString("trainCode");
	         if (trainCode != null){
	        	 etTrainCode.setText(trainCode);
	         }
	      }
	      // The cast requires the application object to be a GlobalClass; a screen-view hit is
	      // sent each time the view is created.
	      GlobalClass application = (GlobalClass) getActivity().getApplicationContext();
	      tracker = application.getTracker();
			tracker.setScreenName("Diverted Rescheduled Cancelled Fragment");
			tracker.send(new HitBuilders.AppViewBuilder().build());
		return view;

	}

	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnViewRoute) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog
					.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Please Wait...");

			String getCodeFor = "EC"; // EC for cancelled, ER for reschedule and ED for diverted
			
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Hide",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			// The host must be a MainActivity whose action bar has a title. Checks run in order,
			// so a title holding both "Rescheduled" and "Diverted" gives ER; "Diverted Trains"
			// gives ED; a title matching none falls back to EC.
			String title = ((MainActivity)getActivity()).getSupportActionBar().getTitle().toString();
			
			if(title.contains("Rescheduled")){
				getCodeFor="ER";
			}else if(title.contains("Cancelled")){
				getCodeFor="EC";
			}else if(title.contains("Diverted")){
				getCodeFor="ED";
			}else{
				getCodeFor="EC";
			}
			
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Diverted Trains Check")
					.setAction("Hit Get Trains type: "+ getCodeFor)
					.setLabel("Diverted Trains Fragment")
					.setValue(1)
					.build());
			
			// Arguments are read by position in doInBackground: exception code first, then the
			// spinner's display text as the day label.
			new GetDataWorker(getActivity()).execute(getCodeFor, spinner.getSelectedItem().toString());
		}
	}

	/**
	 * Runs on the worker thread. Maps the labels Today, Yesterday and Tomorrow, ignoring case, to
	 * TD, YS and TM; any other label is sent unchanged. Returns null on any network or parse
	 * error.
	 */
	private RescheduledDivertedCancelledTrainsPojo getData(String expType,
			String dateOption) {
		HttpClient htClient = new DefaultHttpClient();
		if (dateOption.equalsIgnoreCase("Today"))
			dateOption = "TD";
		if (dateOption.equalsIgnoreCase("Yesterday"))
			dateOption = "YS";
		if (dateOption.equalsIgnoreCase("Tomorrow"))
			dateOption = "TM";

		// Both values are appended as they stand, e.g. ER with Today gives
		// excpType=ER&excpDateType=TD.
		String urlStr = "http://enquiry.indianrail.gov.in/crisntes/MoAppAServc?action=ExceptionMob&subAction=ExceptionalTrains&excpType="
				+ expType + "&excpDateType=" + dateOption;
		HttpGet htGet = new HttpGet(urlStr);
		try {
			HttpResponse hRes = htClient.execute(htGet);
			String hResStr = EntityUtils.toString(hRes.getEntity());
			// Gson leaves fields absent from the reply null, which is why onPostExecute checks the
			// train list for null.
			Gson gson = new Gson();
			return gson
					.fromJson(hResStr,
							RescheduledDivertedCancelledTrainsPojo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Holds the fragment through the inner class. The result is applied to the fragment's views
	 * only while it is still attached.
	 */
	private class GetDataWorker extends AsyncTask<String, Void, RescheduledDivertedCancelledTrainsPojo> {
		Context context;

		GetDataWorker(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// This is the dialog built in onClick just before execute was called.
			progressDialog.show();
		}

		@Override
		protected RescheduledDivertedCancelledTrainsPojo doInBackground(String... params) {
			String excpType = params[0];
			String dateOption = params[1];
			return getData(excpType, dateOption);
		}

		@Override
		protected void onPostExecute(RescheduledDivertedCancelledTrainsPojo result) {
			// A detached fragment has no screen to update. A failed fetch, or a reply without a
			// train list, only hides the dialog; the previous list and message are left on screen.
			if (getActivity() == null)
				return;
			if (result == null || result.getExcpTrains() == null){
				progressDialog.dismiss();
				return;
			}
			try {
				// Any error from here on is caught and printed, leaving the UI partly updated.
				alRoute.clear();
				progressDialog.dismiss();
				alRoute.addAll(result.getExcpTrains());
				tvRescheduledResult.setText(result.getAlertMsg());
				// The new adapter wraps the same alRoute list, so it sees the rows just added.
				trAdpt = new TrainRouteAdapter(getActivity(),	R.layout.two_line_list_item_old, alRoute);
				lvRouteStations.setAdapter(trAdpt);
				trAdpt.notifyDataSetChanged();
			} catch (Exception e) {
				System.out.println("Saved the App from Crashing!");
			}
		}
	}
	
	/**
	 * Renders each ExcpTrain as a three-line row; keeps its own reference to the list so getView
	 * can index it directly.
	 */
	class TrainRouteAdapter extends ArrayAdapter<ExcpTrain> {
		ArrayList<ExcpTrain> trains;

		public TrainRouteAdapter(Context context, int resource,
				ArrayList<ExcpTrain> trains) {
			super(context, resource, trains);
			this.trains = trains;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View rowView = convertView;
			// Inflates and caches the row's text views in a ViewHolder only for a new row;
			// recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				rowView = inflater.inflate(R.layout.three_line_list_item,
						null);
				holder = new ViewHolder();
				holder.tvTrainName = (TextView) rowView
						.findViewById(R.id.text1);
				holder.tvTrainName.setTextColor(getResources().getColor(R.color.bluefont));
				holder.tvTime = (TextView) rowView
						.findViewById(R.id.text2);
				holder.tvSrcDest = (TextView) rowView
						.findViewById(R.id.text3);
				rowView.setTag(holder);

			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			ExcpTrain trainObj = trains.get(position);
			holder.tvTrainName.setText(trainObj
					.getTrainNumber()
					+ " "
					+ trainObj
					.getTrainName());
			// Alternates colours by row: position 0 is green, position 1 orange, position 2 green
			// again.
			if ((position + 1) % 2 == 0)
				holder.tvTrainName.setBackgroundColor(getResources().getColor(R.color.orange));
			else
				holder.tvTrainName.setBackgroundColor(getResources().getColor(R.color.green));
			// A non-empty rescheduled date wins; otherwise a non-empty cancelFrom shows the from
			// and to names; otherwise only the start time. A train with both a rescheduled date
			// and cancelFrom shows the reschedule text.
			if (trainObj.getRescheduledDate() != null
					&& trainObj.getRescheduledDate().length() > 0)
				holder.tvTime
						.setText("Start Time: "
								+ trainObj
										.getDepTimeSource()
								+ "  Resch Time: " + trainObj.getRescheduledDate());
			else if (trainObj.getCancelFrom() != null
					&& trainObj.getCancelFrom().length() > 0)
				holder.tvTime
				.setText("Start Time: "
						+ trainObj
								.getDepTimeSource()+"\nDiverted From: "+trainObj.getCancelFromName() + " To: "+trainObj.getCancelToName()
						);
			else
				holder.tvTime
				.setText("Start Time: "
						+ trainObj
								.getDepTimeSource()
						);

			holder.tvSrcDest
					.setText("Src: "
							+ trainObj
									.getSourceName()
							+ "  Dest: "
							+ trainObj
									.getDestinationName());

			return rowView;
		}

		/**
		 * Caches a row's three text views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView tvTrainName, tvSrcDest, tvTime;
		}

	}

}
