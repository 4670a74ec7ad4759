/*
 * Shows the details of one destination whose id arrives in the fragment arguments under "destID".
 * onCreateView binds the views, logs a screen view, builds a spinner dialog and starts
 * FetchDestinationsDetails. It also resets the shared ImageLoader singleton with this screen's
 * display options. The task hides the content layout and shows the dialog, then fetches and parses
 * JSON on a worker thread through getDestinationDetails. Back on the main thread it fills the
 * views and wires the hotel and review links. The photo and attraction links are wired at once;
 * every link swaps the llFragmentReplace container for a child fragment and pushes it onto the
 * back stack.
 */
package com.ralterix.mironex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.mironex.api.destinationdetails.pojo.DestinationDetailsPojo;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.garrodex.services.RailwayApiClient;
import com.network.utils.CacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DestinationDetailsFragment extends Fragment {

	View view;
	RelativeLayout contentLayout;
	RatingBar ratingBar;
	TextView tvState, tvCity, tvHotels, tvSight, tvReviews, tvRatingsCount,
			tvRatingsOutOfTotal;
	ImageView imageview;
	private ImageView imvPhotos;

	/**
	 * Read once from the arguments; when it is missing no fetch runs, and the photo and attraction
	 * links pass null on.
	 */
	private String destID;
	/**
	 * Built before the task starts so onPreExecute can show it, and non-cancelable so the spinner
	 * stays up until onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.holiday_iq_destinationdetails_fragment, container,
				false);
		contentLayout = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutHiqInfo);
		tvState = (TextView) view.findViewById(R.id.tvStateD);
		tvCity = (TextView) view.findViewById(R.id.tvCityD);
		tvHotels = (TextView) view.findViewById(R.id.tv1);
		tvSight = (TextView) view.findViewById(R.id.tv2);
		tvReviews = (TextView) view.findViewById(R.id.tv3);
		imageview = (ImageView) view.findViewById(R.id.imageViewDestinationCover);
		imvPhotos = (ImageView) view.findViewById(R.id.imvPhotos);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
		tvRatingsCount = (TextView) view.findViewById(R.id.tvReviewData);
		tvRatingsOutOfTotal = (TextView) view.findViewById(R.id.tvTotalOutOf);		
		// The cast needs the application object to be GlobalClass; any other type throws
		// ClassCastException here.
		Tracker tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("MiroNex Destination Details Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The fetch starts only when both the bundle and its "destID" string exist.
		Bundle bundle = getArguments();
		if (bundle != null) {
			destID = bundle.getString("destID");
			if (destID != null) {
				// execute runs onPreExecute right away on this thread, so progressDialog and
				// contentLayout must already be set up by this point.
				FetchDestinationsDetails task = new FetchDestinationsDetails();
				task.execute(destID);
			}
		}		
		// Wired before the result arrives, so it reads tvCity when tapped; a tap before loading
		// finishes sends whatever text the view holds at that moment.
		imvPhotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
		        if(fragmentManager!=null){
		        	FragmentTransaction transaction = fragmentManager.beginTransaction();
					Bundle bundle=new Bundle();
	        		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	        		MiroNexDestinationPhotoGallery photosFragment = new MiroNexDestinationPhotoGallery();
					bundle.putString("name",tvCity.getText().toString());
					bundle.putString("destID",destID);
					photosFragment.setArguments(bundle);
	        		transaction.replace(R.id.llFragmentReplace,photosFragment);
	        		// The back-stack entry lets Back return here; every link in this class uses
	        		// the same entry name.
	        		transaction.addToBackStack("xyz");
	    			transaction.commit();
		        }
			}
		});
		tvSight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
		        if(fragmentManager!=null){
		        	FragmentTransaction transaction = fragmentManager.beginTransaction();
					Bundle bundle=new Bundle();
	        		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	        		MiroNexDestinationAttractionsFragment attractionsFragment = new MiroNexDestinationAttractionsFragment();
					bundle.putString("name",tvCity.getText().toString());
					bundle.putString("destID",destID);
					attractionsFragment.setArguments(bundle);
	        		transaction.replace(R.id.llFragmentReplace,attractionsFragment);
	        		transaction.addToBackStack("xyz");
	    			transaction.commit();
		        }
			}
		});
		// ImageLoader is a process-wide singleton, so destroy then init replaces whatever
		// configuration another screen set. The next displayImage call uses loading2 while loading
		// and no_image for an empty URI.
		if (ImageLoader.getInstance().isInited()) {
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();
		}
		// The fade lasts 200 ms and applies to images from the network, the disk and memory alike.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading2)
				.showImageForEmptyUri(R.drawable.no_image).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(200, true, true, true))
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options).build();
		// onPostExecute is posted to the main thread only after this method returns, so init
		// always runs before displayImage.
		ImageLoader.getInstance().init(config);
		return view;
	}	

	/**
	 * Takes the destination id as its only parameter and produces the parsed details, or null on
	 * any failure.
	 */
	private class FetchDestinationsDetails extends
			AsyncTask<String, Void, DestinationDetailsPojo> {

		@Override
		protected void onPreExecute() {
			// The layout stays hidden on failure, because that path returns before it is made
			// visible.
			contentLayout.setVisibility(View.INVISIBLE);
			progressDialog.show();			
		}

		@Override
		protected DestinationDetailsPojo doInBackground(String... params) {
			// Runs on a worker thread; params[0] is the destID passed to execute.
			return getDestinationDetails(params[0]);
		}

		@Override
		protected void onPostExecute(final DestinationDetailsPojo result) {
			// Detached (rotated or left) before the reply: there is no screen to fill in.
			if (getActivity() == null) return;
			progressDialog.dismiss();
			// A null result covers short responses, parse errors and exceptions. The user sees a
			// toast, and one back-stack entry is popped if any exists. Exceptions from the
			// fragment manager are swallowed.
			if (result == null) {
				try {
					Toast.makeText(getActivity().getApplicationContext(),
							"Something Went Wrong. Try Again later", Toast.LENGTH_SHORT).show();
					if(getFragmentManager().getBackStackEntryCount() > 0){
						getFragmentManager().popBackStackImmediate();
					 }
				} catch (Exception e) {
				}
				return;
			}
			contentLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					result.getBestPhotoUrl(), imageview);
			// The state and display names are set from the result exactly as returned.
			tvState.setText(result.getStateName());
			tvCity.setText(result.getDisplayName()); //Name				
			// getRating() is boxed; a response without a rating leaves the bar hidden and the text
			// empty.
			if (result.getRating() != null) {
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(result.getRating().floatValue());
				// A rating of 4.5, for example, fills 4.5 stars and shows "4.5/7".
				tvRatingsOutOfTotal.setText(result.getRating() + "/7"); //Total Rating out of 7				
			}
			// Builds a line such as "12 Ratings & 3 Reviews" from the two counts.
			tvRatingsCount.setText(result.getRatingsCount() + " Ratings & " + result.getReviewsCount() + " Reviews"); //Reviews Count
			((MainActivity)getActivity()).getSupportActionBar().setTitle(result.getDisplayName());
			// The hotel and review links are wired only here because they need fields from the
			// result; until then this code gives them no click handler.
			tvHotels.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager fragmentManager = getFragmentManager();
			        if(fragmentManager!=null){
			        	FragmentTransaction transaction = fragmentManager.beginTransaction();
						Bundle bundle=new Bundle();
		        		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		        		MiroNexDestinationHotelsFragment hotelsFragment = new MiroNexDestinationHotelsFragment();
						// Uses the id from the result rather than destID, turned into a string
						// (123 becomes "123").
						bundle.putString("destID",result.getId()+"");
						bundle.putString("name",result.getDisplayName());
						hotelsFragment.setArguments(bundle);
		        		transaction.replace(R.id.llFragmentReplace,hotelsFragment);
		        		transaction.addToBackStack("xyz");
		    			transaction.commit();
			        }
				}
			});
			tvReviews.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentManager fragmentManager = getFragmentManager();
			        if(fragmentManager!=null){
			        	FragmentTransaction transaction = fragmentManager.beginTransaction();
						Bundle bundle=new Bundle();
		        		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		        		MiroNexDestinationReviewsFragment reviewsFragment = new MiroNexDestinationReviewsFragment();
						// The reviews screen receives the mobile URL along with the name and the
						// id.
						bundle.putString("url",result.getMobileUrl()); //Mobile Url
						bundle.putString("name",tvCity.getText().toString());
						bundle.putString("destID",destID);
						reviewsFragment.setArguments(bundle);
		        		transaction.replace(R.id.llFragmentReplace,reviewsFragment);
		        		transaction.addToBackStack("xyz");
		    			transaction.commit();
			        }
				}
			});
		}

		
	}

	/**
	 * Runs on the worker thread. It builds the API URL for the id, passes it through encodeUrl and
	 * appends it as the url parameter of the proxy URL. The response string then comes from
	 * CacheManager, keyed by that final URL. getActivity() is called here, so detaching during the
	 * call throws, which the outer catch turns into null.
	 */
	private DestinationDetailsPojo getDestinationDetails(String destinationID) {
		String apiurl = "http://travelproxy.example:8080/HIQApi/GetDestinationDetails?id="
				+ destinationID;
		apiurl="http://travelproxy.example/proxy/default.aspx?url="+RailwayApiClient.encodeUrl(apiurl);
		// The timeouts are in milliseconds: 15 s to connect and 20 s between reads.
		int timeoutConnection = 15000;
		int timeoutSocket = 20000;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(apiurl);			
			String responseInString = CacheManager.getCachedResponseString(
					apiurl, getActivity().getApplicationContext());
			Gson gson = new Gson();
			// Any response shorter than 65 characters is treated as a failure before parsing is
			// tried.
			if (responseInString.length() < 65) {
				return null;
			}
			// A parse error is logged and falls through to the final return null.
			try {
				return gson.fromJson(
						responseInString, DestinationDetailsPojo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

		/**
		 * Decompresses a gzip stream read as UTF-8, line by line, adding "\n" after each line. So
		 * "a\nb" comes back as "a\nb\n". Any exception drops the partial text and returns "".
		 */
		private String readGzipData(InputStream inputStream){	        
			StringBuilder longData = new StringBuilder();
			BufferedReader reader =null;
			String line;
	        try {
	            reader = new BufferedReader( new InputStreamReader( new GZIPInputStream(inputStream), "UTF-8" ) );
	            while ((line = reader.readLine()) != null) {
		            longData.append(line + "\n");
		        }
	            
	        } catch (Exception e) {
	        	return "";
	        }
	        
	        return longData.toString();
	    }
}
