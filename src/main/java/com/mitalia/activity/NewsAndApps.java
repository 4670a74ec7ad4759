/*
 * Shows a list of recommended apps and news items fetched from a remote JSON feed. onCreate resets
 * the shared ImageLoader singleton and starts GetRecommendedApps. That task shows a modal spinner,
 * downloads and gunzips the feed off the UI thread, and parses it with Gson into
 * RecommendedAppItem objects. It then hands the list to populateListArea on the UI thread. Each
 * item becomes either an app row with an icon, a rating and a download button that fires an
 * ACTION_VIEW intent, or a news row whose button opens ViewFullNews with the title and full
 * description as extras.
 */
package com.mitalia.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NewsAndApps extends AppCompatActivity {
	/**
	 * Rows and dividers are appended here in feed order, and nothing in this class clears it, so
	 * it holds the rows of one fetch.
	 */
	private LinearLayout llListArea;
	/**
	 * Created lazily by the first onPreExecute and reused after that; dismissed by onPostExecute
	 * and by onDestroy.
	 */
	private ProgressDialog progressDialog;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cross_adverts);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("News & Alerts");

		llListArea=(LinearLayout) findViewById(R.id.listarea);

		// ImageLoader needs destroy before it can be initialised again, so this lets the screen
		// apply its own configuration below even when another screen already set up the
		// process-wide singleton.
		if(ImageLoader.getInstance().isInited()){
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();
		}

		//Configure image loader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).displayer(
						new FadeInBitmapDisplayer(200, true,true,true)).build();
		// The options above cache images on disk and fade each image in over 200 ms, whether it
		// came from the network, disk or memory; they become the default for every displayImage
		// call, including the icons in populateListArea.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
		
		//Sending screen to google analytics
		try{
			// If this fails, tracker stays null. The click handlers below wrap every tracker.send in
			// try/catch, so a missing tracker only drops analytics.
			tracker = ((GlobalClass)getApplicationContext()).getTracker();
			tracker.setScreenName("News & Alerts");
			tracker.send(new HitBuilders.AppViewBuilder().build());		
		}catch(Exception e){
			e.printStackTrace();
		}

		//Enable back button in toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//Call to get recommended apps and news
		new GetRecommendedApps(NewsAndApps.this).execute("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// getCallingActivity is non-null only when this screen was started for a result; otherwise
		// up navigation opens MainActivity before finishing, rather than only closing this screen.
		case android.R.id.home:if(getCallingActivity()==null){
			Intent mainIntent = new Intent (this, MainActivity.class);
			startActivity(mainIntent);
			finish();
		} else {
			finish();// User hit home or back button close current activity
		}
		return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// A fetch still running outlives this window, so its spinner goes with the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Inflated with no parent, so layout_* attributes on the layout's root are ignored and the
	 * LinearLayout's default params apply when the row is added.
	 */
	private View getRecommendedAppItemRowView(){
		return getLayoutInflater().inflate(R.layout.activity_recomendedapps_item, null);
	}
	
	private View getNewsItemRowView(){
		return getLayoutInflater().inflate(R.layout.activity_recomendedapps_news_item, null);
	}
	
	private View getDividerView(){
		return getLayoutInflater().inflate(R.layout.activity_recomendedapps_item_divider, null);
	}

	/**
	 * Adds views, so it must run on the UI thread, as it does from onPostExecute. Rows follow the
	 * list order, each followed by a divider, and an empty list adds nothing. Items whose
	 * isRecommendedApp is false, including items with that key missing, get the news layout.
	 */
	public void populateListArea(ArrayList<RecommendedAppItem> lstRecommendedApps) {
		for (final RecommendedAppItem recommendedAppItem : lstRecommendedApps) {
			if(recommendedAppItem.isRecommendedApp()){
				View vRowItem = getRecommendedAppItemRowView();

				ImageView imgViewIcon = (ImageView) vRowItem.findViewById(R.id.imgViewIcon);
				TextView tvAppName = (TextView) vRowItem.findViewById(R.id.tvAppName);
				TextView tvAppSize = (TextView) vRowItem.findViewById(R.id.tvAppSize);
				RatingBar ratingBar1 = (RatingBar) vRowItem.findViewById(R.id.ratingBar1);
				TextView tvDescription = (TextView) vRowItem.findViewById(R.id.tvDescription);

				Button btnDownload = (Button) vRowItem.findViewById(R.id.btnDownload);

				// Loads asynchronously with the configuration from onCreate; the icon appears once
				// it is downloaded or read from cache.
				ImageLoader.getInstance().displayImage(recommendedAppItem.getIconURL(), imgViewIcon);
				tvAppName.setText(recommendedAppItem.getAppName());
				tvAppSize.setText(recommendedAppItem.getAppSize());
				tvDescription.setText(recommendedAppItem.getAppDescp());
				// A rating missing from the feed stays 0.
				ratingBar1.setRating(recommendedAppItem.getAppRating());

				btnDownload.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						try{
							tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Recommended apps")
							.setAction("Hit download button")
							.setLabel(recommendedAppItem.getAppName()).setValue(1).build());
						} catch(Exception e){
							e.printStackTrace();
						}
						
						// The download URL comes straight from the feed. The system picks the
						// handler, such as a browser or store app, for whatever scheme it has;
						// with none installed the tap does nothing.
						Intent i = new Intent(Intent.ACTION_VIEW);
		                i.setData(Uri.parse(recommendedAppItem.getAppDownloadURL()));
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
						}
					} 
				});

				llListArea.addView(vRowItem);
				
				//Add divider as a replacement of margin bottom
				llListArea.addView(getDividerView());
			}else{
				View vRowItem = getNewsItemRowView();

				TextView tvAppName = (TextView) vRowItem.findViewById(R.id.tvAppName);
				TextView tvDescription = (TextView) vRowItem.findViewById(R.id.tvDescription);

				Button btnDownload = (Button) vRowItem.findViewById(R.id.btnDownload);

				tvAppName.setText(recommendedAppItem.getAppName());
				// The greedy pattern cuts from the first "#html" to the last "html#" on one line,
				// because its dot does not cross newlines; for example "Fare change
				// #html<b>x</b>html# today" shows as "Fare change  today". The unstripped text
				// still goes to ViewFullNews, which renders it as HTML.
				tvDescription.setText(recommendedAppItem.getAppDescp().replaceAll("#html.*html#", ""));

				btnDownload.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						try{
							tracker.send(new HitBuilders.EventBuilder()
							.setCategory("News & alerts items")
							.setAction("Hit view more button")
							.setLabel(recommendedAppItem.getAppName()).setValue(1).build());
							
							// "title" and "content" are the extra keys ViewFullNews reads.
							Intent intent = new Intent(NewsAndApps.this, ViewFullNews.class);
							intent.putExtra("title", recommendedAppItem.getAppName());
							intent.putExtra("content", recommendedAppItem.getAppDescp());
							startActivity(intent);
						} catch(Exception e){
							e.printStackTrace();
						}
					} 
				});

				llListArea.addView(vRowItem);
				//Add divider as a replacement of margin bottom
				llListArea.addView(getDividerView());
			}
		}
	}


	//----------------------------------------------------------------------------
	//--------------- Get recommended apps from cloud server start ---------------
	//----------------------------------------------------------------------------
	private class GetRecommendedApps extends AsyncTask<String, Void, ArrayList<RecommendedAppItem>> {

		/**
		 * Used only as the Context for the failure toast.
		 */
		FragmentActivity activity;
		GetRecommendedApps(FragmentActivity activity) {
			this.activity = activity;
		}

		/**
		 * Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so it stays
		 * up until onPostExecute or onDestroy dismisses it.
		 */
		protected void onPreExecute() {
			if(progressDialog==null){
				progressDialog = new ProgressDialog(NewsAndApps.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();
		}

		/**
		 * The params are ignored. Any failure from network, timeout, gzip or JSON is swallowed and
		 * yields an empty list, which onPostExecute treats as a load failure. Parsing finishes
		 * before addAll, so the list holds either every item or none.
		 */
		protected ArrayList<RecommendedAppItem> doInBackground(String... params) {
			ArrayList<RecommendedAppItem> lstRecommendedApps = new ArrayList<RecommendedAppItem>();

			try {
				HttpParams httparams = new BasicHttpParams();
				// 15 s to open the connection, then up to 20 s of silence allowed while waiting
				// for data.
				HttpConnectionParams.setConnectionTimeout(httparams, 15000);
				HttpConnectionParams.setSoTimeout(httparams, 20000);

				HttpClient httpclient = new DefaultHttpClient(httparams);
				HttpGet httpget = new HttpGet("https://news-feed.example/AndroidAppAlert/RecommendedApps/apps.txt");

				// The body is read as gzip regardless of the response's Content-Encoding, so gzip
				// is the only encoding asked for.
				httpget.setHeader("Accept-Encoding", "gzip");

				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity =  response.getEntity();

				//Response body is gzip compressed
				String responseBody = readGzipData(entity.getContent());

				// The feed must be a JSON array of objects. An empty body, such as the ""
				// readGzipData returns on failure, makes Gson return null, and asList then throws
				// into the catch below, so the list stays empty.
				RecommendedAppItem[] appItems = new Gson().fromJson(responseBody, RecommendedAppItem[].class);
				lstRecommendedApps.addAll(Arrays.asList(appItems));
			}catch (Exception e) {
			}
			return lstRecommendedApps;
		}

		protected void onPostExecute(ArrayList<RecommendedAppItem> lstRecommendedApps) {
			//Once we get the content from server, hide progress layout
			progressDialog.dismiss();
			// The toast is the only failure signal; populateListArea still runs and adds nothing
			// for an empty list.
			if(lstRecommendedApps==null || lstRecommendedApps.size()==0){
				try{
					Toast.makeText(activity, "Oops failed to load content. Try again later!", Toast.LENGTH_SHORT).show();
				}catch(Exception e){

				}
			}
			populateListArea(lstRecommendedApps);
		}
	}

	//Gzip reader
	private String readGzipData(InputStream inStream) {
		BufferedReader br=null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			// Wraps the raw entity stream directly and decodes it as UTF-8, so a body that is not
			// gzip fails the header check and the method returns "".
			br = new BufferedReader(new InputStreamReader(new GZIPInputStream(inStream), "UTF-8"));
			while ((line = br.readLine()) != null) {
				// Each line is rejoined with "\n", so CRLF endings become LF and the result ends
				// in a newline; JSON parsing is unaffected.
				sb.append(line + "\n");
			}
		}catch (Exception e) {
			// Text read before the failure is discarded, not returned in part.
			return "";
		}
		return sb.toString();
	} 
	//----------------------------------------------------------------------------
	//--------------- Get Recommends apps from cloud server end ------------------
	//----------------------------------------------------------------------------

	//Recommended Apps Class Object
	class RecommendedAppItem {
		/**
		 * Gson fills these private fields by name, so the feed's keys must match them exactly, for
		 * example "appDescp" or "isRecommendedApp". A missing key leaves null, 0 or false, and the
		 * setters are not used by that parse.
		 */
		private String appName;
		private String iconURL;
		private String appDescp;
		private String appDownloadURL;
		private String appSize;
		private float appRating;
		/**
		 * Chooses the row in populateListArea: true gives the app row with icon, size, rating and
		 * download button, false the news row with a view-more button.
		 */
		private boolean isRecommendedApp;

		public String getAppName(){
			return appName;
		}
		public void setAppName(String appName){
			this.appName = appName;
		}
		public String getIconURL(){
			return iconURL;
		}
		public void setIconURL(String iconURL){
			this.iconURL = iconURL;
		}
		public String getAppDescp(){
			return appDescp;
		}
		public void setAppDescp(String appDescp){
			this.appDescp = appDescp;
		}
		public float getAppRating(){
			return appRating;
		}
		public void setAppRating(float appRating){
			this.appRating = appRating;
		}
		public String getAppDownloadURL(){
			return appDownloadURL;
		}
		public void setAppDownloadURL(String appDownloadURL){
			this.appDownloadURL = appDownloadURL;
		}
		public void setAppSize(String appSize){
			this.appSize = appSize;
		}
		public String getAppSize(){
			return appSize;
		}
		public void setRecommendedApp(boolean isRecommendedApp){
			this.isRecommendedApp = isRecommendedApp;
		}
		public boolean isRecommendedApp(){
			return isRecommendedApp;
		}
	}
}
