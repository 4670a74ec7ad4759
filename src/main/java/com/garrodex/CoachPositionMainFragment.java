/*
 * Takes a train number and fetches that train's coach positions. A tap on btnViewRoute starts a
 * GetRackPositions task, which downloads gzip-compressed JSON off the main thread through
 * getRacksData and readGzipData. The task checks that the JSON parses into at least one CoachItem,
 * then goToRackPositionsScreen swaps in CoachPositionDisplayFragment with the raw JSON. A tap on
 * btnWhat opens SearchTrainsActivity with request code 103, and onActivityResult copies the chosen
 * train number back into the field. Every task this fragment starts shares one progress dialog
 * field.
 */
package com.garrodex;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garrodex.services.RailwayApiClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fragment to show coach position on train.
 */
public class CoachPositionMainFragment extends Fragment implements View.OnClickListener{

	View view;
	Button btnViewRoute;
	RelativeLayout btnGetTrainCode;
	EditText etTrainCode;
	RelativeLayout rlMapView1;
	/**
	 * Created by the first task and reused by later ones; each task shows it before downloading
	 * and dismisses it afterwards.
	 */
	private ProgressDialog progressDialog;
	private Tracker tracker;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.coach_position_main_fragment_nui, container, false);

		btnGetTrainCode = (RelativeLayout)view.findViewById(R.id.btnWhat);
		btnGetTrainCode.setOnClickListener(this);
		etTrainCode = (EditText)view.findViewById(R.id.etTrainCode);
		btnViewRoute = (Button)view.findViewById(R.id.btnViewRoute);
		btnViewRoute.setOnClickListener(this);

		// A trainCode argument, when given, pre-fills the input field.
		Bundle bundle = getArguments();
		if(bundle != null){
			String trainCode = bundle.getString("trainCode",null);
			if(trainCode != null){
				etTrainCode.setText(trainCode);
			}
		}


		tracker = ((GlobalClass)getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("Coach Position Main Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.coach_position_screen_title);

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btnViewRoute :
				closeKeyboard();
				// Whitespace-only input shows a toast; otherwise the untrimmed text is passed on
				// as the train number.
				if(etTrainCode.getText().toString().trim().length() !=0 ) {
					GetRackPositions getRackPositions = new GetRackPositions(getActivity(),etTrainCode.getText().toString());
					// Older platforms call execute; newer ones pass the thread-pool executor
					// explicitly so the task can run alongside other tasks.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
						getRackPositions.execute("");
					} else {
						getRackPositions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
				}else{
					Toast.makeText(getActivity(),R.string.coach_position_toast_error,Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnWhat :
				Intent searchTrainIntent = new Intent(getActivity(),SearchTrainsActivity.class);
				// The request code 103 must match the case handled in onActivityResult.
				startActivityForResult(searchTrainIntent,103);
				break;
		}
	}

	private class GetRackPositions extends AsyncTask<String,Void,String>{
		private String trainNo;
		Context context;

		GetRackPositions(Context context,String trainNo){
			this.trainNo=trainNo;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			if(progressDialog==null){
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
				// The hide button only dismisses the dialog; the download keeps running, and
				// onPostExecute still handles its result.
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.progress_dialog_hide_button_label),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
			//Display the progress dialog.
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			// Runs on a background thread and returns an empty string on any failure.
			return getRacksData(trainNo);
		}

		@Override
		protected void onPostExecute(String json) {
			// Once the fragment is detached, its dialog's window may be gone and nothing is shown.
			if (getActivity() == null)
				return;
			// An empty string from getRacksData covers network, gzip and too-short responses
			// alike, so they all get the same toast.
			progressDialog.dismiss();
			if ((json == null) || (json.length() == 0)) {
				try{
					Toast.makeText(context, R.string.coach_position_result_error_toast, Toast.LENGTH_SHORT).show();
				}catch(Exception e){}
				return;
			}
			// Parsing here only validates the data; the raw string, not the parsed array, is
			// passed on and parsed again by the display fragment.
			CoachItem[] racks=null;
			try{
				Gson gson = new Gson();
				racks = gson.fromJson(json, CoachItem[].class);
			}catch(Exception e){}

			if ((racks ==null) || (racks.length <=0)){
				try{
					Toast.makeText(context, R.string.coach_position_result_error_toast, Toast.LENGTH_SHORT).show();
				}catch (Exception e){}
				return;
			}
			try{
				// The train code is read from the field now rather than taken from the task's
				// trainNo, so an edit made during the download appears in the next screen's title.
				goToRackPositionsScreen(etTrainCode.getText().toString(), json);
			}catch (Exception e){}
		}

		/**
		 * Gson model for one array element; srNo and name map to the JSON keys of the same names.
		 */
		class CoachItem{

			@SerializedName("srNo")
			@Expose
			private String srNo;
			@SerializedName("name")
			@Expose
			private String name;

			/**
			 *
			 * @return
			 * The srNo
			 */
			public String getSrNo() {
				return srNo;
			}

			/**
			 *
			 * @param srNo
			 * The srNo
			 */
			public void setSrNo(String srNo) {
				this.srNo = srNo;
			}

			/**
			 *
			 * @return
			 * The name
			 */
			public String getName() {
				return name;
			}

			/**
			 *
			 * @param name
			 * The name
			 */
			public void setName(String name) {
				this.name = name;
			}

		}
	}
	/**
	 * Appends the train number, unencoded, to the coach-position service address. The whole
	 * address then goes through RailwayApiClient.encodeUrl and becomes the proxy's url parameter.
	 */
	private String getRacksData(String trainNo){
		String ret = "";
		HttpClient client = new DefaultHttpClient();
			String racksUrl = "http://service.example/proxy/default.aspx?url="
					+ RailwayApiClient.encodeUrl("http://service.example:8080/RailwayPassengerTrains/GetTrainCoachPosition?trainNo=" + trainNo);
			HttpGet get = new HttpGet(racksUrl);
			try {
				HttpResponse response = client.execute(get);
				ret = readGzipData(response.getEntity().getContent());
				// Bodies under 15 characters count as no data; for example, an empty array plus
				// the newline readGzipData adds is 3 characters and becomes empty.
				if (ret.length() < 15) {
					ret = "";
				}
			} catch (Exception e) {
				ret = "";
			} finally {
				// Runs on both success and failure, so each call's client releases its
				// connections.
				client.getConnectionManager().shutdown();
			}
		return ret;
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode){
				case 103:
					//From search screen.
					String trainCode = "" + data.getStringExtra("traincode").split(" ")[0];
					etTrainCode.setText(trainCode);
					break;
			}
		}
	}

	/**
	 * Decodes the whole stream as gzip and then UTF-8 text, appending a newline after every line.
	 * A body that is not gzip, or that fails mid-read, gives an empty string.
	 */
	private String readGzipData(InputStream in){
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		}catch (Exception e){
			return "";
		}finally {
			try {
				// Closing the reader also closes the streams it wraps; if the reader was never
				// built, the raw stream is closed directly.
				if (reader != null) reader.close(); else in.close();
			} catch (Exception e) {}
		}
		return sb.toString();
	}

	private void goToRackPositionsScreen(String trainCode, String json){
		FragmentManager fragmentManager = getFragmentManager();
		if(fragmentManager != null){
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			CoachPositionDisplayFragment coachPositionDisplayFragment = new CoachPositionDisplayFragment();
			Bundle bundle = new Bundle();
			bundle.putString("trainCode",trainCode);
			bundle.putString("json",json);
			coachPositionDisplayFragment.setArguments(bundle);
			// Added to the back stack, so Back returns to this input screen.
			ft.replace(R.id.llFragmentReplace,coachPositionDisplayFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	private void closeKeyboard(){
		try {
			FragmentActivity activity = getActivity();
			if(activity == null){
				return;
			}
			// Without a focused view there is no window token to hide the keyboard from, so
			// nothing is done.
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
