/*
 * Shows seat availability for one train on a chosen date, class and tatkal setting, and fetches it
 * away from the UI thread. onCreateView binds the views, starts the date at today, reads the train
 * code and name from the arguments, loads an interstitial ad and sends a screen view. The check
 * button starts a GetDataWorker, which passes code, day, 1-based month, tatkal flag and class to
 * getData. Its result fills the status label, and when the reply carries extra dates it offers a
 * list whose last row opens the route screen. The fields cal, day, month, selectedClass, alert and
 * progressDialog are shared by the listeners, the worker and the dialogs.
 */
package com.garrodex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.services.RailwayApiClient;
import com.ralterix.pojo.SeatAvailResults;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SeatAvailabilityFragment_backup extends Fragment implements View.OnClickListener  {


	View view;
	TextView tvTrainCode,tvTrainName,viewAllDates;
	private Tracker tracker;
    private TextView tvTrainClass;
	
	TextView tvJourneyDate,tvAvailabilityResult;
	ToggleButton tgbTatkal;
    ImageButton btnCheckAvailability;
	String trainCode, name;

    private ProgressDialog progressDialog;



					/**
					 * Holds the chosen journey date, starting at today. month is zero-based like
					 * Calendar.MONTH. Only day and month are sent with a request; the year lives
					 * only in cal.
					 */
					Calendar cal = Calendar.getInstance();
					int month=cal.get(Calendar.MONTH);
					int day=cal.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog dpd;

					/**
					 * Runs when a date is picked: it shows the date as dd/MM/yyyy, moves cal to it
					 * and keeps the zero-based month and the day for the next request.
					 */
					DatePickerDialog.OnDateSetListener dateSetListener= new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							Time date=new Time();
							date.set(dayOfMonth, monthOfYear, year);
							tvJourneyDate.setText(DateFormat.format( "dd/MM/yyyy", date.toMillis(false)));
							long selectedTime=date.toMillis(true);
							cal.setTimeInMillis(selectedTime);

							month=monthOfYear;
							day = dayOfMonth;
						}
					};

	/**
	 * Starts as "3A", is shown in the class label and is sent as the class argument; the class
	 * dialog replaces it.
	 */
	protected CharSequence selectedClass = "3A";
	/**
	 * Kept as a field so the single-choice listener can dismiss the dialog it belongs to.
	 */
	protected Dialog alert;


	private InterstitialAd interstitial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		
		view=inflater.inflate(R.layout.seat_availability_fragment, container, false);
		

		
		tvTrainCode=(TextView) view.findViewById(R.id.tvTrainCode);
		tvTrainName=(TextView) view.findViewById(R.id.tvTrainName);
		viewAllDates=(TextView) view.findViewById(R.id.textView1);
		tvJourneyDate=(TextView) view.findViewById(R.id.tvJourneyDate);
        tvTrainClass=(TextView) view.findViewById(R.id.tvTrainClass);
        // The label is set from selectedClass each time the view is created, so a class chosen
        // earlier in this fragment instance is shown again.
        tvTrainClass.setText(selectedClass);
		tvAvailabilityResult=(TextView) view.findViewById(R.id.tvAvailabilityResult);

		tgbTatkal=(ToggleButton) view.findViewById(R.id.tgbTatkal);
        btnCheckAvailability= (ImageButton) view.findViewById(R.id.btnCheckAvailability);

        btnCheckAvailability.setOnClickListener(this);
		tvJourneyDate.setOnClickListener(this);
        tvTrainClass.setOnClickListener(this);

		viewAllDates.setPaintFlags(viewAllDates.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
		// Stays hidden until a reply brings a list of extra dates.
		viewAllDates.setVisibility(View.INVISIBLE);

		tvJourneyDate.setText(DateFormat.format( "dd/MM/yyyy", cal.getTimeInMillis()));
		// The picker is created once per view with cal's date at that moment.
		dpd=new DatePickerDialog(getActivity(),dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) , cal.get(Calendar.DAY_OF_MONTH));




		// Without arguments, trainCode stays null and the labels keep their layout text.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
		    trainCode= bundle.getString("trainCode");
		    name =bundle.getString("trainName");
		  
		    
		    if (trainCode!=null) {
				// Shows only the first five characters of the code, so a shorter code throws here;
				// a longer "train#src#dst" code keeps its full value in trainCode for the request.
				tvTrainCode.setText(trainCode.substring(0, 5));
				tvTrainName.setText(name);

		    }
		 }

        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        // Shows the ad as soon as it finishes loading, over this screen and without any user
        // action.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });

		  // Get tracker.
        tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
      // Set screen name.
      tracker .setScreenName("Individual Seat Fragment");
      // Send a screen view.
      tracker .send(new HitBuilders.AppViewBuilder().build());

		return view;
	}

    @SuppressLint("NewApi")
    @Override
	public void onClick(View v) {
		// The three clickable views are told apart by id.
		switch(v.getId()){
        case R.id.btnCheckAvailability:

            GetDataWorker workerTask =new GetDataWorker(getActivity());

            // trainCode may be null when no arguments were given; getData then answers with the error
            // pair.
            String trainCode = this.trainCode;
            // Day and month are read at click time. Because month is zero-based it is sent plus
            // one: picking 5 March gives dd=5 and mm=2, so the request carries "5" and "3".
            int dd=day;
            int mm=month;
			// The worker takes only strings, so the toggle is sent as "true" or "false".
			String tatkal=(tgbTatkal.isChecked()?"true":"false");

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Single Seat Availbility")
                    .setAction("Hit Get Seat Avail")
                    .setLabel("Single Seat Availbility Fragment")
                    .setValue(1)
                    .build());

            // A new spinner is made for each click. onPreExecute shows it and onPostExecute
            // dismisses it, whichever result comes back.
            progressDialog = new ProgressDialog(this.getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please Wait...");

            // "Hide" only closes the spinner; the worker keeps running and still updates the
            // labels.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Hide", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Up to API 11, execute is used. Newer levels get executeOnExecutor on the thread
            // pool, so several checks can run in parallel. The argument order must match getData:
            // code, day, month, tatkal, class.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
                workerTask.execute(trainCode, "" + dd,
                        "" + (mm + 1), tatkal, selectedClass.toString());
            else
                workerTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, trainCode, ""
                                + dd, "" + (mm + 1), tatkal,
                        selectedClass.toString());
            break;

            case R.id.tvJourneyDate:
                dpd.show();
                break;

            case R.id.tvTrainClass:
                showSwitchClassDialog(tvTrainClass);
                break;

        }

		
	}

    private  void showSwitchClassDialog(final TextView tvTrainClass) {
        // Items come from a resource array. The first row is always preselected, whatever class is
        // current; tapping a row sets selectedClass and the label, then dismisses.
        final CharSequence[] items = getResources().getTextArray(R.array.tktclassseatavailability);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Select Class");

        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                selectedClass= items[item];
                tvTrainClass.setText(selectedClass);
                alert.dismiss();
            }
        });
        alert = builder.create();
        alert.show();

    }

	/**
	 * Returns a two-element array. On success it holds the parsed reply and its status text; on
	 * error it holds "Error!" and null.
	 */
	private class GetDataWorker extends AsyncTask<String, Void, Object[]> {
		
		/**
		 * The reply's extra-date list, which the "view all" listener reads. A new worker is made
		 * per click, so this starts null each time.
		 */
		ArrayList<String> data = null;

		Context context;
		
		GetDataWorker(Context ctx) {
			context = ctx;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, and hides the link so dates from
			// an earlier query are not offered.
			progressDialog.show();
			viewAllDates.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Object[] doInBackground(String... arg0) {
			
			System.out.println("month:"+arg0[2]);
			return getData(arg0[0], arg0[1], arg0[2], arg0[3],arg0[4]);
		}

		@Override
		protected void onPostExecute(final Object[] result) {
			// On the error pair result[1] is null, so the label is cleared.
			tvAvailabilityResult.setText((String) result[1]);
            try {
			// When result[0] is the "Error!" string, the cast throws and the exception is dropped,
			// so data stays null.
			data=((SeatAvailResults)result[0]).EXTRA_DATA;} catch (Exception e){}

			// The link is shown only for a parsed reply that has an extra-date list.
			if (result[0]!=null && data!=null) {
				viewAllDates.setVisibility(View.VISIBLE);
				viewAllDates.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SeatAvailabilityFragment_backup.this.getActivity());

                        final ArrayList<String> extraData=new ArrayList<String>(data);
                        if (extraData==null)
                            return;


                        // Each entry of a copy of the reply's list is rewritten, so opening the
                        // dialog a second time starts again from the reply's entries and shows one
                        // "Train Route info" row. Every entry is expected to hold "date#first#second";
                        // e.g. "12-5#AVL 4#WL 3" with class 3A becomes "Date: 12-5\n3A: AVL 4\nSL:
                        // WL 3".
                        for (int i=0;i>=0 && i< extraData.size();i++) {

                            String availData=extraData.get(i);
                            // The class is read from the label when the row list is built, so
                            // changing the class after a query changes the labels used for that
                            // reply. SL shares 3A's labels and 2S shares CC's.
                            String tktClass=tvTrainClass.getText().toString();

                            if (tktClass.equals("1A"))
                                extraData.set(i,  "Date: " + availData.replaceFirst("#", "\n1A: ").replaceFirst("#", "\n2A: "));
                            if (tktClass.equals("2A"))

                                extraData.set(i,  "Date: " + availData.replaceFirst("#", "\n2A: ").replaceFirst("#", "\n3A: "));
                            if (tktClass.equals("3A"))
                                extraData.set(i,  "Date: " + availData.replaceFirst("#", "\n3A: ").replaceFirst("#", "\nSL: "));
                            if (tktClass.equals("SL"))
                                extraData.set(i,  "Date: " + availData.replaceFirst("#", "\n3A: ").replaceFirst("#", "\nSL: "));
                            if (tktClass.equals("CC"))
                                extraData.set(i,  "Date: " + availData.replaceFirst("#", "\nCC: ").replaceFirst("#", "\n2S: "));
                            if (tktClass.equals("2S"))
                                extraData.set(i,  "Date: " + availData.replaceFirst("#", "\nCC: ").replaceFirst("#", "\n2S: "));
                        }

                        // Appended last, because the tap handler treats the last index as the
                        // route row.
                        extraData.add("Train Route info");
                        String[] typeArr = extraData.toArray(new String[extraData.size()]);

                        builder.setTitle("More Info For the Selected Train");
                        builder.setItems(typeArr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Every row commits its transaction to the back stack; only the
                                // last row adds a replace.
                                FragmentManager fragmentManager = getFragmentManager();
                                if (fragmentManager != null) {
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    // the last item opens the train route
                                    if (which == extraData.size() - 1) {

                                        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Train Route Info");

                                        Bundle bundle = new Bundle();
                                        // Passes the label text, which is the first five
                                        // characters. For "12345#AB#CD", the route screen gets
                                        // "12345".
                                        bundle.putString("trainCode", tvTrainCode.getText().toString());
                                        TrainRoutesFragment fragobj = new TrainRoutesFragment();
                                        fragobj.setArguments(bundle);

                                        fragmentTransaction.replace(R.id.llFragmentReplace, fragobj);

                                    }

                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }

                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();


                    }

                });}

			// Reached on both success and error, so the spinner always closes when the worker
			// finishes.
			progressDialog.dismiss();
			
			
		}
		
	}

	/**
	 * Runs on the worker thread. It returns the parsed reply with a status text, or {"Error!",
	 * null} for a null code, any exception, or a class that matches none of the four cases below.
	 */
	Object[] getData(String trainCode, String day, String month, String tatkal, String tktClass) {

        // Folds the classes into four. "2S" becomes "CC" and "SL" becomes "3A", while "1A", "2A",
        // "3A" and "CC" pass through unchanged. Both the request and the labels below use the
        // folded value.
        tktClass= tktClass.replace("2S","CC").replace("SL","3A");
        if (trainCode == null)
            return new Object[] {"Error!", null};
		String requesturl= (tatkal.equalsIgnoreCase("true") ?"http://seatservice.example:8080/RailwayUtilsPNR/RailSeatAvailabilityAdvanced1?traincode="+URLEncoder.encode(trainCode)+"&&isTatkal=true&&day="+day+"&&month="+month+"&&tktclass="+tktClass+"&&v=0" :"http://seatservice.example:8080/RailwayUtilsPNR/RailSeatAvailabilityAdvanced1?traincode="+URLEncoder.encode(trainCode)+"&&isTatkal=false&&day="+day+"&&month="+month+"&&tktclass="+tktClass+"&&v=0");

		// a code of the form "train#src#dst" asks for a given route
		if (trainCode.contains("#")) {
			String src= trainCode.split("#")[1];
			String dst= trainCode.split("#")[2];
			// trainCode is cut to the part before the first '#', and that part is what the client
			// call below receives.
			trainCode= trainCode.split("#")[0];

			requesturl= (tatkal.equalsIgnoreCase("true") ?"http://seatservice.example:8080/RailwayUtilsPNR/RailSeatAvailabilityAdvanced1?traincode="+trainCode+"&&isTatkal=true&&day="+day+"&&month="+month+"&&tktclass="+tktClass+"&&v=2&&src="+ src+"&&dst="+ dst :"http://seatservice.example:8080/RailwayUtilsPNR/RailSeatAvailabilityAdvanced1?traincode="+trainCode+"&&isTatkal=false&&day="+day+"&&month="+month+"&&tktclass="+tktClass+"&&v=2&&src="+ src+"&&dst="+ dst);
		}

		try {

			String proxyUrl="http://seatservice.example/proxy/default.aspx?url="+requesturl;
						HttpClient httpClient = new DefaultHttpClient();
				
				HttpGet httpGet = new HttpGet(proxyUrl);
				
				  httpGet.setHeader("Accept-Encoding", "gzip,deflate,sdch");
				String result;
			    try {
			    	
RailwayApiClient client = new RailwayApiClient();
                // The client gets the stripped code, the string day and 1-based month, the
                // "true"/"false" tatkal flag and the folded class, and returns JSON text.
                result=client.getSeatAvailability(trainCode,day,  month,   tatkal,tktClass, null, null,  null);

					Gson gson = new Gson();
			     	// The JSON is mapped onto SeatAvailResults.
			     	SeatAvailResults feed = gson.fromJson(result, SeatAvailResults.class);

					Object[] results=new Object[2];
					// The whole reply is returned so onPostExecute can reach EXTRA_DATA.
					results[0]=feed;


			     	// The two reply fields SL_STATUS and AC3_STATUS get labels that depend on the
			     	// class, tested in the order 1A, 2A, 3A, CC. For "SL", folded to "3A", the
			     	// text is "SL:" plus SL_STATUS, a newline, then "AC3:" plus AC3_STATUS.
			     	if (tktClass.contains("1A")) {
					results[1]	="2A:"+feed.SL_STATUS+"\n1A:"+feed.AC3_STATUS;
					return results;
			     	}
			     	if (tktClass.contains("2A")) {
					results[1]=	"AC3:"+feed.SL_STATUS+"\n2A:"+feed.AC3_STATUS;
					return results;
			     	}
			     	if (tktClass.contains("3A")) {
					results[1]=	"SL:"+feed.SL_STATUS+"\nAC3:"+feed.AC3_STATUS;
					return results;
			     	}
                    if (tktClass.contains("CC")) {
                        results[1]=	"2S:"+feed.SL_STATUS+"\nCC:"+feed.AC3_STATUS;
                        return results;
                    }
				} catch (Exception e) {

					
				}
				

			
			
		} catch (Exception e) {
		}

		// Reached when any exception was caught or the folded class matched none of the four
		// checks.
		Object[] results = {"Error!",null };

			
		return results;

	}


	/**
	 * Reads the stream as gzip-compressed UTF-8 line by line and adds "\n" after every line,
	 * including the last. Any failure returns "" and drops text that was already read.
	 */
	private String readGzipData(InputStream is){
		final StringBuilder sb = new StringBuilder();
		String line; 
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							new GZIPInputStream(is),
							"UTF-8"));
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			return "";
		}
		return sb.toString();
	}

	/**
	 * Rewrites the reply's own EXTRA_DATA entries in place, using the same "date#first#second"
	 * labelling as the inline dialog, and appends the route row. A null list shows nothing.
	 */
	void showNextSixDaysDialog(SeatAvailResults feed) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		 final ArrayList<String> extraData= feed.EXTRA_DATA;
		
		 if (extraData==null)
		 return;
			
     	
			 for (int i=0;i>=0 && i< extraData.size();i++) {
			
			String availData=extraData.get(i);
			String tktClass=tvTrainClass.getText().toString();
			
			if (tktClass.equals("1A"))
			extraData.set(i,  "Date: " + availData.replaceFirst("#", "\n1A: ").replaceFirst("#", "\n2A: "));
			if (tktClass.equals("2A"))
				
				extraData.set(i,  "Date: " + availData.replaceFirst("#", "\n2A: ").replaceFirst("#", "\n3A: "));
			if (tktClass.equals("3A"))
				extraData.set(i,  "Date: " + availData.replaceFirst("#", "\n3A: ").replaceFirst("#", "\nSL: "));
			if (tktClass.equals("SL"))
				extraData.set(i,  "Date: " + availData.replaceFirst("#", "\n3A: ").replaceFirst("#", "\nSL: "));
            if (tktClass.equals("CC"))
                extraData.set(i,  "Date: " + availData.replaceFirst("#", "\nCC: ").replaceFirst("#", "\n2S: "));
            if (tktClass.equals("2S"))
                extraData.set(i,  "Date: " + availData.replaceFirst("#", "\nCC: ").replaceFirst("#", "\n2S: "));
			}
			 
	 extraData.add("Train Route info");
	 // The rows are copied into an array before the list is cleared, so the dialog still shows
	 // them while the reply's list ends up empty.
	 String[] typeArr = extraData.toArray(new String[extraData.size()]); 
	 builder.setTitle("More Info For the Selected Train");
	 builder.setItems(typeArr, new DialogInterface.OnClickListener() {
	 public void onClick(DialogInterface dialog, int which) {
		 
		   final FragmentManager fragmentManager = getFragmentManager();
		   if (fragmentManager != null) {
		       final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		       extraData.size();

		            // Whichever row is tapped, the transaction is added to the back stack and
		            // committed.
		            fragmentTransaction.addToBackStack(null);
		            fragmentTransaction.commit();
		        }
		 
	 	}
	 });
	 
	 extraData.clear();
	 builder.setCancelable(true);
	 builder.create().show();

	}


}
