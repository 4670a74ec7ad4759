/*
 * Lets the user check seat availability for one train, on a chosen date, travel class and quota,
 * and shows the result. onCreateView reads the train code, name and date from the fragment
 * arguments, and fills the shared fields cal, month and day. The date picker, class dialog and
 * quota dialog update the shared fields month, day, selectedClass and selectedQuota. The check
 * button turns these into strings and runs GetDataWorker, which calls getData off the main thread.
 * It then fills the result row, the share action and a multi-day dialog, and that dialog can open
 * the route screen.
 */
package com.garrodex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.services.AvailableSeat;
import com.garrodex.services.SeatAvailabilityClient;
import com.garrodex.services.SeatAvailabilityResultPojo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves as its own click listener for the date label, the check button and the class label; other
 * views get anonymous listeners.
 */
public class SeatAvailabilityFragment extends Fragment implements OnClickListener {

	/**
	 * Comes from the "trainCode" argument; only its first five characters are shown, but the whole
	 * value is sent with the lookup.
	 */
	String trainCode;
	String name;
	TextView tvTrainName, viewAllDates ;
	TextView tvTrainCode;
	TextView tvJourneyDate;
	private TextView tvTrainClass;
	TextView tvAvailabilityResult;
	View view;
	Button tgbTatkal, btnCheckAvailability, btnNext6Days;
	ImageView imageViewShare;
	/**
	 * The device's time zone, the one DateFormat shows dates in, so the date shown is the date sent.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * month is the 0-based Calendar month and day is the day of month; the check button sends
	 * these two fields, not cal, and adds 1 to month.
	 */
	int month = cal.get(Calendar.MONTH), day = cal.get(Calendar.DAY_OF_MONTH);
	/**
	 * Holds a quota display name, a key of getAllQuotas, not the code sent to the service.
	 */
	private CharSequence selectedQuota = "";
	/**
	 * Built once in onCreateView, preset to cal's date at that moment.
	 */
	DatePickerDialog dpd;

	RelativeLayout rlResultArea;
	LinearLayout llResult;
	/**
	 * Recreated on every check click before the worker starts; the worker shows and dismisses
	 * whichever instance this field holds.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Kept so the worker's onPostExecute can inflate the result row.
	 */
	private LayoutInflater inflater;
	private ImageView ivTatkal;
	private RelativeLayout rlBookTickets;

	private InterstitialAd interstitial;
	private Tracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates the screen, wires listeners, applies the arguments and sends a screen-view hit;
		// the result area starts hidden.
		this.inflater = inflater;
		view = inflater.inflate(R.layout.seat_availability_fragment_nui, container, false);
		tvTrainCode = (TextView) view.findViewById(R.id.tvTrainCode);
		tvTrainName = (TextView) view.findViewById(R.id.tvTrainName);
		viewAllDates = (TextView) view.findViewById(R.id.textView1) ;
		tvJourneyDate = (TextView) view.findViewById(R.id.tvJourneyDate);
		tvTrainClass = (TextView) view.findViewById(R.id.tvTrainClass);
		// selectedClass is a field initialised to "3A" before this runs, so the label shows the
		// default or the class chosen earlier in this fragment instance.
		tvTrainClass.setText(selectedClass);
		tvAvailabilityResult = (TextView) view
				.findViewById(R.id.tvAvailabilityResult);
		tgbTatkal = (Button) view.findViewById(R.id.buttontatkal);
		btnCheckAvailability = (Button) view
				.findViewById(R.id.btnCheckAvailability);
		btnNext6Days = (Button) view
				.findViewById(R.id.btnNext6Days);

		imageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);

		rlResultArea = (RelativeLayout) view.findViewById(R.id.rlResultArea);
		llResult = (LinearLayout) view.findViewById(R.id.llResult);
		btnCheckAvailability.setOnClickListener(this);
		tvJourneyDate.setOnClickListener(this);
		tvTrainClass.setOnClickListener(this);
		ivTatkal = (ImageView) view.findViewById(R.id.ivTatkal);
		// ORing the flag keeps the paint flags already set and only adds the underline.
		viewAllDates.setPaintFlags(viewAllDates.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
		viewAllDates.setVisibility(View.INVISIBLE);

		rlBookTickets = (RelativeLayout) view.findViewById(R.id.rlbookTickets);
		rlBookTickets.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "https://www.irctc.co.in/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
			}
		});

		// The keys read are "trainCode", "trainName" and "date"; with no arguments the screen
		// keeps today's date and empty train labels.
		Bundle b = getArguments();
		if (b != null) {
			trainCode = b.getString("trainCode");
			name = b.getString("trainName");
			String date = b.getString("date");
			// "all days", or any value without a slash, leaves cal on the current date.
			if (date != null && !date.equalsIgnoreCase("all days")
					&& date.contains("/")) {
				try {
					String[] dateParts = date.split("/"); // must have 3 parts: dd/MM/yyyy
					// All three parts are parsed before cal.set is called, so a missing or
					// non-numeric part throws first and leaves cal, month and day unchanged;
					// dateParts[2] is the year, [1] the 1-based month and [0] the day.
					cal.set(Integer.parseInt(dateParts[2]),
							getCalenderInt(Integer.parseInt(dateParts[1])),
							Integer.parseInt(dateParts[0]));
					// Reading back from cal picks up lenient rollover: day 31 with month part 4
					// (April) normalises to the first of May, and the fields follow that.
					month = cal.get(Calendar.MONTH);
					day = cal.get(Calendar.DAY_OF_MONTH);

				} catch (Exception e) {
				}
			}

			if (trainCode != null) {
				// Throws if the code is shorter than five characters; the route button later takes
				// the leading digits from this shortened label.
				tvTrainCode.setText(trainCode.substring(0, 5));
				tvTrainName.setText(name);
			}

		}

		// Shows the argument date if it parsed, otherwise today, in the same dd/MM/yyyy form the
		// arguments use.
		tvJourneyDate.setText(DateFormat.format("dd/MM/yyyy",
				cal.getTimeInMillis()));

		dpd = new DatePickerDialog(getActivity(), dateSetListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));

		rlResultArea.setVisibility(View.INVISIBLE);
		ivTatkal.setImageResource(R.drawable.tatkal_off_nui);
		ivTatkal.setTag("off");

		// Because selectedQuota is an instance field, a recreated view keeps the earlier choice;
		// otherwise it starts at "General", which getQuotaCode maps to "GN".
		if (selectedQuota.length() > 0) {
			tgbTatkal.setText(selectedQuota);
		} else {
			selectedQuota = "General";
			tgbTatkal.setText(selectedQuota);
		}

		tgbTatkal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showQuotaDialog(tgbTatkal);
			}
		});

		// Obtain the shared Tracker instance.
		GlobalClass application = (GlobalClass) getActivity()
				.getApplicationContext();
		// Stored for the events sent from the check button and the share icon.
		tracker = application.getTracker();
		tracker.setScreenName("Individual Seat Fragment");
		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.single_seat_availability_screen_title);
		
		return view;

	}

	/**
	 * Dispatches on the id of the clicked view; only the three views registered in onCreateView
	 * reach here.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tvJourneyDate:
			dpd.show();
			break;
		case R.id.btnCheckAvailability:
			String trainCode = this.trainCode;
			int day = this.day;
			int month = this.month;
			// Converts the display name to its code, e.g. "Tatkal" becomes "TQ"; a name missing
			// from the map gives null.
			String quota = getQuotaCode("" + this.selectedQuota);

			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Single Seat Availbility")
					.setAction("Hit Get Seat Avail")
					.setLabel("Single Seat Availbility Fragment").setValue(1)
					.build());
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.progress_dialog_please_wait_label));
			// The hide button only closes the spinner; the task keeps running and onPostExecute
			// still fills the views.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.progress_dialog_hide_button_label),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			GetDataWorker worker = new GetDataWorker(getActivity());
			
			// On these older versions execute already runs tasks in parallel; on later ones
			// execute runs tasks one at a time, so the thread-pool executor keeps lookups
			// concurrent. The argument order (code, day, 1-based month, quota code, class) must
			// match the indexes read in doInBackground, e.g. a month field of 0 is sent as "1".
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1){
				worker.execute(trainCode, "" + day,
						"" + (month + 1), quota, selectedClass.toString());
			}else{
				worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trainCode, "" + day,
						"" + (month + 1), quota, selectedClass.toString());
			}
			break;
		case R.id.tvTrainClass:
			showSwitchClassDialog(tvTrainClass);
			break;

		}

	}

	/**
	 * Replaced by the class dialog's choice and sent with each lookup as a string.
	 */
	protected CharSequence selectedClass = "3A";
	/**
	 * Shared by the class and quota dialogs; each choice handler dismisses whatever dialog this
	 * field last received.
	 */
	protected Dialog alert;

	/**
	 * Shows the classes from a resource array with the first item preselected, whatever the
	 * current choice is; picking one updates the field and the label, then closes the dialog.
	 */
	private void showSwitchClassDialog(final TextView trainClassView) {

		final CharSequence[] items = getResources().getTextArray(
				R.array.tktclassAllseatavailability);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.single_seat_avail_select_class_dialog_title);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						selectedClass = items[item];
						trainClassView.setText(selectedClass);
						alert.dismiss();
					}
				});
		alert = builder.create();
		alert.show();

	}

	/**
	 * Takes the five request strings, returns the parsed result or null, and uses the context for
	 * toasts.
	 */
	private class GetDataWorker extends AsyncTask<String, Void, SeatAvailabilityResultPojo> {

		Context context;

		GetDataWorker(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; onClick assigns progressDialog before
			// starting the task, so it is not null here.
			progressDialog.show();
			rlResultArea.setVisibility(View.INVISIBLE);
		}

		@Override
		protected SeatAvailabilityResultPojo doInBackground(String... params) {

			System.out.println("month:" + params[2]);

			// Index 2 is the 1-based month string built in onClick.
			return getData(params[0], params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(final SeatAvailabilityResultPojo result) {

			progressDialog.dismiss();
			// getData returns null when any exception occurs during the fetch or the parse.
			if (result == null) {

				Toast.makeText(context,
						R.string.single_seat_avail_errot_toast_no_data_found,
						Toast.LENGTH_SHORT).show();
				return;
			}

			final ArrayList<AvailableSeat> seats = result.getSeats();
			ArrayList<String> cls = result.getClasses();
			// An "error" response becomes an empty result object and lands on these checks, not on
			// the null branch above.
			if (cls == null || cls.size() == 0 || seats == null
					|| seats.size() == 0) {

				Toast.makeText(context,
						R.string.single_seat_avail_toast_error_class_na,
						Toast.LENGTH_SHORT).show();
				return;
			}
			rlResultArea.setVisibility(View.VISIBLE);
			// Only one or two classes are laid out, both read from the first seat entry; any other
			// count leaves the row's layout text and empty share strings.
			int classCount = cls.size();

			String class1 = "", class2 = "";

			View toAdd = inflater.inflate(
					R.layout.single_seat_availability_result_item_nui, null,
					false);
			TextView tvClass1, tvClass2, tvClass1Res, tvClass2Res;
			tvClass1 = (TextView) toAdd.findViewById(R.id.tvClass1);
			tvClass1Res = (TextView) toAdd.findViewById(R.id.tvClass1Res);
			tvClass2 = (TextView) toAdd.findViewById(R.id.tvClass2);
			tvClass2Res = (TextView) toAdd.findViewById(R.id.tvClass2Res);
			if (classCount == 1) {
				tvClass1.setText(cls.get(0));
				tvClass1Res.setText(seats.get(0).getClass1());
				// The share text uses the form class label, colon, availability.
				class1 = cls.get(0) + ":" + seats.get(0).getClass1();
				class2 = "";
				tvClass2.setText("NA");
				tvClass2Res.setText("--");

			} else if (classCount == 2) {
				tvClass1.setText(cls.get(0));
				tvClass1Res.setText(seats.get(0).getClass1());

				tvClass2.setText(cls.get(1));
				tvClass2Res.setText(seats.get(0).getClass2());

				class1 = cls.get(0) + ":" + seats.get(0).getClass1();
				class2 = cls.get(1) + ":" + seats.get(0).getClass2();
			}

			// Final copies are needed for the anonymous listener to capture them.
			final String class11 = class1;
			final String class22 = class2;
			// Replaced on every successful lookup, so sharing always uses the latest result.
			imageViewShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareResults(class11, class22);
					try {
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Share results")
								.setAction("Hit share icon")
								.setLabel("Single seat availability")
								.setValue(1).build());
					} catch (Exception e) {
					}
				}
			});

			// Clearing first keeps a single result row across repeated lookups.
			llResult.removeAllViews();
			llResult.addView(toAdd);

			// The button only appears when the result holds more than one seat entry, and its
			// listener keeps this result object.
			if (seats.size() > 1) {
				btnNext6Days.setVisibility(View.VISIBLE);
				btnNext6Days.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showNextSixDaysDialogNew(result);
					}
				});
			} else {
				btnNext6Days.setVisibility(View.INVISIBLE);
			}

		}

		/**
		 * Builds the text from the current labels plus the availability strings; "Tatkal" is Yes
		 * only for quota code "TQ", so "Premium Tatkal" ("PT") gives No.
		 */
		private void shareResults(String class1, String class2) {
			String msg = "Shared via Indian Railways App. Download from https://goo.gl/M0pgmm"
			+ "\n"
			+ "\n"
			+ "Train: "
			+ tvTrainName.getText().toString()
			+ "\n"
			+ "Date: "
			+ tvJourneyDate.getText()
			+ "\n"
			+ "Class: "
			+ tvTrainClass.getText()
			+ "\n"
			+ "Tatkal: "
			+ ("TQ".equals(getQuotaCode("" + selectedQuota)) ? "Yes" : "No")
			+ "\n"
			+ "Availability:-"
			+ "\n"
			+ class1
			+ "\n"
			+ class2 + "\n";

			shareResultsMessage(msg);

		}

		/**
		 * Wraps a plain-text send intent in a chooser so the user picks the target app.
		 */
		private void shareResultsMessage(String msg) {

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share using"));

		}

		/**
		 * Builds a dialog with one row per seat entry, each followed by a border view; the back
		 * button closes it and the route button opens the route screen.
		 */
		void showNextSixDaysDialogNew(SeatAvailabilityResultPojo result) {

			FragmentActivity activity = getActivity();
			final Dialog dialog = new Dialog(activity);
			View toAdd = activity.getLayoutInflater().inflate(
					R.layout.seat_availability_6_days_result_dialog, null);

			LinearLayout llResultArea = (LinearLayout) toAdd
					.findViewById(R.id.llResultArea);
			Button btnRoute = (Button) toAdd.findViewById(R.id.btnRoute);


			Button btnFare = (Button) toAdd.findViewById(R.id.btnFare);
			btnRoute.setText(R.string.single_seat_avail_six_days_dialog_btn_route);
			btnFare.setText(R.string.single_seat_avail_six_days_dialog_btn_back);

			btnFare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btnRoute.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The manager is fetched before the dialog closes, and a null manager skips
					// the navigation.
					FragmentManager fm = getFragmentManager();
					dialog.dismiss();
					if (fm != null) {
						// Takes the leading digits of the displayed code, e.g. "12345" stays
						// "12345"; a label starting with a non-digit gives an empty train code
						// argument.
						Pattern p = Pattern.compile("^(\\d+)"); // get number
																// alone.
						Matcher m = p.matcher(tvTrainCode.getText().toString()
								.trim());
						// if we find a match, get the group
						String number = "";
						if (m.find()) {
							// we're only looking for one group, so get it
							number = m.group(1);
						}

						TrainRoutesFragment newFragment;
						FragmentTransaction ft = fm.beginTransaction();
						((MainActivity) getActivity()).getSupportActionBar()
								.setTitle(R.string.train_route_screen_title);

						Bundle args = new Bundle();

						args.putString("trainCode", number);
						newFragment = new TrainRoutesFragment();
						newFragment.setArguments(args);

						// Adding to the back stack lets the back key return to this screen.
						ft.replace(R.id.llFragmentReplace, newFragment);
						ft.addToBackStack(null);
						ft.commit();
					}

				}
			});

			ArrayList<AvailableSeat> seats = result.getSeats();
			ArrayList<String> cls = result.getClasses();

			if (cls == null || cls.size() == 0 || seats == null
					|| seats.size() == 0) {
				dialog.dismiss();
			}

			TextView tvClass1, tvClass2, tvClass1Res, tvClass2Res, tvDate;
			View toAdd2;
			for (AvailableSeat seat : seats) {

				toAdd2 = activity
						.getLayoutInflater()
						.inflate(
								R.layout.seat_availability_6_days_result_item_nui,
								null);
				tvClass1 = (TextView) toAdd2.findViewById(R.id.tvClass1);
				tvClass2 = (TextView) toAdd2.findViewById(R.id.tvClass2);
				tvClass1Res = (TextView) toAdd2.findViewById(R.id.tvClass1Res);
				tvClass2Res = (TextView) toAdd2.findViewById(R.id.tvClass2Res);
				tvDate = (TextView) toAdd2.findViewById(R.id.tvDate);

				// Turns a numeric day-month-year string into one with a short month name, or
				// leaves it as described at convertDate.
				String date = convertDate(seat.getDate());

				int classCount = cls.size();
				// Uses the same one-or-two-class layout as the main result row, with the date on
				// each row.
				if (classCount == 1) {
					tvClass1.setText(cls.get(0));
					tvClass1Res.setText(seat.getClass1());
					tvClass2.setText("NA");
					tvClass2Res.setText("--");
					tvDate.setText(date);
				} else if (classCount == 2) {
					tvClass1.setText(cls.get(0));
					tvClass1Res.setText(seat.getClass1());

					tvClass2.setText(cls.get(1));
					tvClass2Res.setText(seat.getClass2());
					tvDate.setText(date);
				}

				llResultArea.addView(toAdd2);
				llResultArea.addView(activity
						.getLayoutInflater()
						.inflate(
								R.layout.mironex_hotel_price_list_item_border,
								null));
			}
			// The content is set only after all rows are added; tapping outside or pressing back
			// closes the dialog.
			dialog.setContentView(toAdd);
			dialog.setCancelable(true);
			dialog.setTitle(R.string.single_seat_avail_next_six_days_dialog_title);
			dialog.setCanceledOnTouchOutside(true);

			dialog.show();
		}

	}

	/**
	 * The picker gives a 0-based monthOfYear, the same scale as the month field.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			Time time = new Time();
			// Time.set takes day, 0-based month and year in that order; the label and cal are both
			// set from this Time.
			time.set(dayOfMonth, monthOfYear, year);
			tvJourneyDate.setText(DateFormat.format("dd/MM/yyyy", time.toMillis(false)));
			cal.setTimeInMillis(time.toMillis(true));

			// These two fields, not cal, are what the next check click sends.
			month = monthOfYear;
			day = dayOfMonth;

		}
	};

	/**
	 * Runs on the worker thread. A case-insensitive "error" response yields an empty result
	 * object, and any other text is parsed as JSON; any exception, including a null response
	 * reaching equalsIgnoreCase, leaves data null.
	 */
	SeatAvailabilityResultPojo getData(String trainCode, String day,
			String month, String quota, String selectedClass) {

		SeatAvailabilityResultPojo data = null;

		String response;
		try {

			SeatAvailabilityClient client = new SeatAvailabilityClient();
			response = client.fetchSeatAvailability(trainCode, day, month, quota,
					selectedClass, null, null, null);
			Gson gs = new Gson();
			if (response.equalsIgnoreCase("error")) {
				data = new SeatAvailabilityResultPojo();
			} else {
				data = gs.fromJson(response, SeatAvailabilityResultPojo.class);
			}

		} catch (Exception e) {
		}
		return data;

	}

	private String readGzipData(InputStream in) {
		StringBuilder output = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(in), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line + "\n");
			}

		} catch (Exception e) {
			return "";
		}

		return output.toString();

	}

	/**
	 * Strips spaces, parses dd-MM-yyyy and formats it as dd-MMM-yyyy in the default locale; null
	 * gives "", and text that fails to parse comes back with its spaces removed.
	 */
	private String convertDate(String date) {
		if (date == null)
			return "";
		try {

			date = date.replace(" ", "").trim();

			Date parsedDate = new SimpleDateFormat("dd-MM-yyyy").parse(date);
			date = new SimpleDateFormat("dd-MMM-yyyy").format(parsedDate);

		} catch (Exception e) {
			return date;
		}
		return date;
	}

	private void showQuotaDialog(final Button btnQuota) {

		// The items are the map's keys in insertion order, so index 0, preselected below, is
		// "General".
		final CharSequence[] items = getAllQuotas().keySet().toArray(
				new CharSequence[getAllQuotas().size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.single_seat_aval_select_quota_dialog);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Stores the display name; getQuotaCode turns it into the code at check
						// time.
						selectedQuota = items[item];
						btnQuota.setText(selectedQuota);
						alert.dismiss();
					}
				});
		alert = builder.create();
		alert.show();

	}

	/**
	 * Builds a fresh map on each call and returns null for an unknown name.
	 */
	private String getQuotaCode(String name) {
		return getAllQuotas().get(name);
	}

	private HashMap<String, String> getAllQuotas() {

		// The LinkedHashMap keeps insertion order, which sets the order of the quota dialog; the
		// values are the codes sent to the service.
		HashMap<String, String> hashMap = new LinkedHashMap<String, String>();
		hashMap.put("General", "GN");
		hashMap.put("Tatkal", "TQ");
		hashMap.put("Premium Tatkal", "PT");
		hashMap.put("Ladies", "LD");
		hashMap.put("Defence", "DF");
		hashMap.put("Foreign Tourist", "FT");
		hashMap.put("Lower Berth", "SS");
		hashMap.put("Yuva", "YU");
		hashMap.put("Duty Pass", "DP");
		hashMap.put("Handicaped", "HP");
		hashMap.put("Parliament House", "PH");

		return hashMap;

	}

	/**
	 * Input 12 returns Calendar.DECEMBER, which is 11; any value outside 1 to 12 falls to the
	 * default.
	 */
	private int getCalenderInt(int month) {
		// maps a 1-based month number to the Calendar month constant
		switch (month) {
		case 1:
			return Calendar.JANUARY;
		case 2:
			return Calendar.FEBRUARY;
		case 3:
			return Calendar.MARCH;
		case 4:
			return Calendar.APRIL;
		case 5:
			return Calendar.MAY;
		case 6:
			return Calendar.JUNE;
		case 7:
			return Calendar.JULY;
		case 8:
			return Calendar.AUGUST;
		case 9:
			return Calendar.SEPTEMBER;
		case 10:
			return Calendar.OCTOBER;
		case 11:
			return Calendar.NOVEMBER;
		case 12:
			return Calendar.DECEMBER;
		default:
			return Calendar.JANUARY;
		}
	}

}
