/*
 * Shows prices from several providers for one hotel and a check-in/check-out pair, and lets the
 * user pick new dates. onCreateView reads the hotel id, name and dates from the arguments and
 * converts "dd MMM yyyy" dates to "yyyy-MM-dd". It then starts FetchHotelPriceForTheDate, and a
 * date choice returned from the calendar activity with request code 1111 starts another fetch. The
 * task's background step calls getHotelPrices, which reads gzip JSON through a proxy URL and
 * parses it with Gson. Its main-thread step fills resultarea with one tappable row per provider,
 * and dataAll keeps the last result so a recreated view can redraw it without a request.
 */
package com.ralterix.mironex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.mironex.hotels.api.hotelpricesearch.pojos.HotelPriceSearchResultPojo;
import com.mironex.hotels.api.hotelpricesearch.pojos.Provider;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.garrodex.services.RailwayApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MiroNexHotelCheckPriceForDateFragment extends Fragment {

	/**
	 * Display-form dates; they stay empty when no dates are known, which makes onCreateView show
	 * the "select dates" toast.
	 */
	String checkin = "",checkout ="";
	/**
	 * cin and cout start as the argument strings and are overwritten in API form; a value that
	 * fails to parse is sent unchanged.
	 */
	private String hotelid,hotelname,cin,cout;
	private ProgressBar progressBar;
	private LayoutInflater inflater;
	private TextView tvHotelName,tvCheckin,tvCheckout,tvInfo;

	View view;
	LinearLayout resultarea;

	RelativeLayout progressArea,rlDates;

	/**
	 * Last result from onPostExecute, kept on the fragment instance across onCreateView calls.
	 */
	HotelPriceSearchResultPojo dataAll = null;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		view = inflater.inflate(R.layout.holiday_iq_check_price_for_date_fragment, container,
				false);
		resultarea = (LinearLayout)view.findViewById(R.id.resultarea);
		progressArea = (RelativeLayout)view.findViewById(R.id.progressarea);
		rlDates = (RelativeLayout)view.findViewById(R.id.rl111);

		progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
		progressBar.setIndeterminate(true);

		tvCheckin = (TextView)view.findViewById(R.id.textView2);
		tvHotelName = (TextView)view.findViewById(R.id.tvHotelName);
		tvCheckout = (TextView)view.findViewById(R.id.TextView02);

		((MainActivity)getActivity()).getSupportActionBar().setTitle("Check Price");

		Bundle bundle = getArguments();
		if (bundle != null) {
			hotelid = bundle.getString("hotelid");
			hotelname = bundle.getString("hotelname");
			tvHotelName.setText(hotelname);
			cin = bundle.getString("cin");
			cout = bundle.getString("cout");
			// A fetch starts only when both argument dates are non-empty; the inner check repeats
			// this condition.
			if(cin != null && cout != null && cin.length() > 0 && cout.length() > 0){
				if(cin.length() > 0 && cout.length() > 0){
					checkin = cin;
					checkout = cout;

					try{
						SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
						SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd");
						// The conversions run in order, so if cin fails to parse neither value
						// changes, and if only cout fails then cin is converted and cout is not.
						cin = apiFormat.format(displayFormat.parse(cin));
						cout = apiFormat.format(displayFormat.parse(cout));
					}catch(Exception ex){
					}

				}

				FetchHotelPriceForTheDate task = new FetchHotelPriceForTheDate();
				// Below Honeycomb execute is used; newer versions run explicitly on the thread
				// pool instead of the default serial executor.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
					task.execute(hotelid,cin,cout);
				else
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelid,cin,cout);
			}
		}

		if(checkin.length() > 0 && checkout.length() > 0){
			tvCheckin.setText(checkin);
			tvCheckout.setText(checkout);
		}else{
			Toast.makeText(getActivity(), "Select checkin & check-out dates to start", Toast.LENGTH_SHORT).show();
		}

		Tracker tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("MiroNex Check Price For Date Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		rlDates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CalendarDateChooserActivityMiroNex.class);
				startActivityForResult(intent, 1111);
			}
		});

		//If we have data, display it
		if(dataAll != null){
			// Calls onPostExecute directly on the main thread, with no network request, to rebuild
			// the rows from the cached result.
			FetchHotelPriceForTheDate task = new FetchHotelPriceForTheDate();
			task.onPostExecute(dataAll);
		}

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int  resultCode,  Intent  intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Only a successful result for request 1111 that carries an intent is handled; the extras
		// must be Date objects.
		if(resultCode==Activity.RESULT_OK && requestCode == 1111 && intent !=null){

			SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
			Date dateStart = (Date) intent.getSerializableExtra("datestart");
			Date dateEnd = (Date) intent.getSerializableExtra("dateend");

			checkin = displayFormat.format(dateStart);
			checkout = displayFormat.format(dateEnd);

			tvCheckin.setText(checkin);
			tvCheckout.setText(checkout);

			SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd");

			// An AsyncTask instance can run only once, so every date change creates a new task.
			FetchHotelPriceForTheDate task = new FetchHotelPriceForTheDate();

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
				task.execute(hotelid,apiFormat.format(dateStart),apiFormat.format(dateEnd));
			else
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelid,apiFormat.format(dateStart),apiFormat.format(dateEnd));
		}
	}

	/**
	 * Takes three string parameters in order: hotel id, check-in and check-out, both dates in
	 * yyyy-MM-dd form.
	 */
	private class FetchHotelPriceForTheDate extends AsyncTask<String, Void, HotelPriceSearchResultPojo>{

		@Override
		protected void onPreExecute() {
			progressArea.setVisibility(View.VISIBLE);
			// Removing old rows first stops results from earlier dates from piling up under the
			// new ones.
			resultarea.removeAllViews();
		}

		@Override
		protected HotelPriceSearchResultPojo doInBackground(String... params) {
			return getHotelPrices(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(final HotelPriceSearchResultPojo result) {
			progressArea.setVisibility(View.GONE);
			// A null result is stored too, so a failed fetch clears the cached data.
			dataAll = result;

			if(dataAll == null){
				try{
					// The catch swallows any failure to show the toast, for example when the
					// fragment is no longer attached and getActivity() returns null.
					Toast.makeText(getActivity(), "Oops something went wrong. Try again!", Toast.LENGTH_SHORT).show();
				}catch(Exception ex){}
				return;
			}

			if(dataAll.getProvider().size() == 0){
				try{
					Toast.makeText(getActivity(), "Sorry no rooms are available for the selected dates. Change your dates & try again", Toast.LENGTH_LONG).show();
				}catch(Exception ex){}
				return;
			}

			for(final Provider provider:dataAll.getProvider()){
				// Each provider adds a price row followed by a border view, in the order of the
				// provider list.
				View priceRow = inflater.inflate(R.layout.mironex_hotel_price_list_item, null, false);
				View border = inflater.inflate(R.layout.mironex_hotel_price_list_item_border, null, false);
				TextView tv = (TextView)priceRow.findViewById(R.id.textView1);
				// intValue truncates the price, so 2499.9 shows as "₹ 2499".
				tv.setText("\u20b9 "+ provider.getPrice().intValue());
				ImageView ivProviderLogo = (ImageView)priceRow.findViewById(R.id.imageView1);
				ImageLoader.getInstance().displayImage(provider.getProviderLogo(), ivProviderLogo);
				priceRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A tap opens the provider's redirect URL in whatever app handles
						// ACTION_VIEW.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse(provider.getRedirectUrl()));
						startActivity(browserIntent);

					}
				});
				resultarea.addView(priceRow);
				resultarea.addView(border);
			}
		}

	}

	/**
	 * Returns null on any exception, and also when no try returns a body long enough to parse.
	 */
	private HotelPriceSearchResultPojo getHotelPrices(String hotelId, String checkin, String checkOut){

		String url = "";
		HotelPriceSearchResultPojo pojo = null;
		String jsonString = "";
		try{				

			url = "http://service.example:8080/HIQApi/GetHotelPriceAllProviders?id=";
			url += hotelId;
			url += "&&cin="+ checkin;
			url += "&&cout=" + checkOut;

			// The full service URL is encoded and passed as the url parameter of the proxy page.
			url = "http://service.example/proxy/default.aspx?url="+ RailwayApiClient.encodeUrl(url);
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			// Connection timeout is 15 seconds and read timeout 20 seconds.
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, 15000);
			HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);
			HttpClient httpclient = new DefaultHttpClient(basicHttpParams);

			Gson gson = new Gson();
			// Retry, up to three tries, until the response carries a usable body
			int tries = 0;
			// tries++ is a post-increment, so tries 0, 1 and 2 pass, which gives at most three
			// requests, and the loop ends once a body is 10 characters or longer; a body of
			// exactly 10 characters ends the loop without being parsed.
			while(jsonString.length() < 10 && tries++ < 3){
				HttpGet get = new HttpGet(url);
				HttpResponse response = httpclient.execute(get);
				jsonString = readGzipData(response.getEntity().getContent());
				// Aborting releases the connection so the same client can send the next try.
				get.abort();
				if(jsonString.length() > 10){
					pojo = gson.fromJson(jsonString, HotelPriceSearchResultPojo.class);
				}
				// The one-second pause runs after every try, including the one that succeeded.
				Thread.sleep(1000);
			}

		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}

		return pojo;
	}

	/**
	 * Expects a gzip-compressed body; any failure, including plain uncompressed data, yields "",
	 * which getHotelPrices treats as too short and retries.
	 */
	private String readGzipData(InputStream stream){

		StringBuilder sb = new StringBuilder();
		try{
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(stream), "UTF-8"));
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each line gets a "\n" added back and the result
				// ends with one.
				sb.append(line + "\n");
			}
			return sb.toString();
		}catch(Exception ex){
			return "";
		}
	}

}
