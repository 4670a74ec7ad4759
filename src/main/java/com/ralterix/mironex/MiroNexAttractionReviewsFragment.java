/*
 * Lists the reviews for one attraction, one page at a time. onCreateView attaches an
 * endless-scroll listener, resets the shared ImageLoader with a profile placeholder and logs a
 * screen view. If this instance already holds loaded reviews, it reattaches the existing adapter;
 * otherwise it reads "destID" and "name" and fetches page 1. Each FetchAllReviewsForAttraction run
 * loads one page through getAttractionAllReviewsData, which also stores the page count in
 * totalpages. The first page creates ReviewsAdapter over reviewsResult, and later pages are
 * appended to that same list before the adapter is notified.
 */
package com.ralterix.mironex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.mironex.api.attractionsreviews.pojo.AttractionReview;
import com.mironex.api.attractionsreviews.pojo.AttractionsReviews;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.garrodex.services.RailwayApiClient;
import com.network.utils.CacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MiroNexAttractionReviewsFragment extends Fragment {
	private Tracker tracker;
	private String attractionID;
	ListView lstViewResults;
	View view;
	private ProgressDialog progressDialog;

	LinkedHashMap<String, String> results = new LinkedHashMap<String, String>();
	/**
	 * This list is also the backing list of adp, because ArrayAdapter keeps the list it is given;
	 * adding to it and then notifying shows the new rows.
	 */
	public List<AttractionReview> reviewsResult;
	public ReviewsAdapter adp;
	public ScaleInAnimationAdapter swingRightInAnimationAdapter;
	/**
	 * Holds the page count from the most recently parsed page, written on the worker thread.
	 */
	private Integer totalpages;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.holiday_iq_reviews_main_fragment, container,
				false);
		lstViewResults = (ListView) view.findViewById(R.id.listViewHiq2);
		lstViewResults
				.setOnScrollListener(new EndlessScrollListener() {

					@SuppressLint("NewApi")
					@Override
					public void onLoadMore(int page, int totalItemsCount) {
						// With totalpages at 3, for example, a request for page 3 runs and a
						// request for page 4 is skipped.
						if (page <= totalpages) {
							// API call for more data
							FetchAllReviewsForAttraction mLoader = new FetchAllReviewsForAttraction();
							// Before Honeycomb, execute already runs tasks in parallel; from
							// Honeycomb on it is serial, so the pool executor lets page loads
							// overlap.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								mLoader.execute(attractionID, page + "");
							} else {
								mLoader.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, attractionID, page + "");
							}
						}

					}
				});		
		// Resets the same singleton; the profile drawable shows while an image loads and for an
		// empty URI.
		if (ImageLoader.getInstance().isInited()) {
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile)
				.showImageForEmptyUri(R.drawable.profile).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(200, true, true, true))
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
		tracker = ((GlobalClass) getActivity().getApplicationContext())
				.getTracker();
		tracker.setScreenName("MiroNex Attraction Reviews Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		progressDialog = new ProgressDialog(getActivity());
		progressDialog
				.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		// Back or a tap outside hides the spinner but does not stop the task.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		// Reuses the loaded rows when fields from an earlier view of this instance survive, so no
		// refetch happens.
		if ((reviewsResult != null && reviewsResult.size() > 0) && (adp!=null && adp.getCount()>0)) {
			lstViewResults.setAdapter(adp);
		} else {
			Bundle bundle = getArguments();
			if (bundle != null) {
				attractionID = bundle.getString("destID");
				String name = bundle.getString("name");
				if (name != null) {
					((MainActivity) getActivity()).getSupportActionBar()
							.setTitle(name + " Reviews");
				}
				// The first page is requested as the string "1".
				if (attractionID != null) {
					FetchAllReviewsForAttraction mLoader = new FetchAllReviewsForAttraction();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						mLoader.execute(attractionID, "1");
					} else {
						mLoader.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, attractionID, "1");
					}
				}
			}
		}
		return view;
	}	

	/**
	 * Builds one row per review, reusing rows through a ViewHolder stored in the view tag.
	 */
	class ReviewsAdapter extends ArrayAdapter<AttractionReview> {

		List<AttractionReview> reviewList;
		private int width;

		public ReviewsAdapter(Context context, int resourceId,
				List<AttractionReview> items) {
			super(context, resourceId, items);
			this.reviewList = items;

		}

		/* view holder class */
		class ViewHolder {
			TextView tvReviewerName, tvReviewTitle, tvReviewData,
					tvReviewTotalsInfo;
			RatingBar ratingBar;
			ImageView imageView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(displayMetrics);
				width = displayMetrics.widthPixels;
				holder = new ViewHolder();
				LayoutInflater mInflater = getActivity()
						.getLayoutInflater();
				convertView = mInflater.inflate(
						R.layout.mironex_destination_reviews_list_item, null);
				holder.tvReviewerName = (TextView) convertView
						.findViewById(R.id.tvReviewerName);
				holder.tvReviewTitle = (TextView) convertView
						.findViewById(R.id.tvReviewTitle);
				holder.tvReviewData = (TextView) convertView
						.findViewById(R.id.tvReviewData);
				holder.tvReviewTotalsInfo = (TextView) convertView
						.findViewById(R.id.tvTotalOutOf);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar1);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageViewProfilePic);
				convertView.setTag(holder);
			} else {
				// A recycled row keeps its old contents, so every field below is set on each call,
				// including the image in both branches.
				holder = (ViewHolder) convertView.getTag();
			}
			AttractionReview review = reviewList.get(position);
			holder.tvReviewData.setText(review.getFullComment());
			
			holder.tvReviewerName.setText(review.getReviewer().getDisplayName());
								holder.tvReviewTitle.setText(review.getTitle());
								holder.tvReviewTotalsInfo.setText(review.getOverAllRating()+"/7");
								// The rating arrives as a string: "4" shows as "4/7" with four
								// stars. A non-numeric value makes parseFloat throw.
								holder.ratingBar.setRating(Float.parseFloat(review.getOverAllRating()));
			if (review.getReviewer().getProfilePhotoUrl() != null) {
				ImageLoader.getInstance().displayImage(review.getReviewer().getProfilePhotoUrl(),
						holder.imageView);
			} else {
				// Falls back to the bundled profile drawable.
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile,
						holder.imageView);
			}
			return convertView;
		}
	}

	/**
	 * Takes the attraction id and the page number as strings.
	 */
	private class FetchAllReviewsForAttraction extends
	AsyncTask<String, Void, AttractionsReviews> {

@Override
protected void onPreExecute() {					
	// Shown for every page load, including loads triggered by scrolling.
	progressDialog.show();
}

@Override
protected AttractionsReviews doInBackground(String... params) {
	return getAttractionAllReviewsData(params[0], params[1]);
}

@Override
protected void onPostExecute(final AttractionsReviews result) {
	// Detached (left) before the reply: there is no screen to fill in.
	if (getActivity() == null) return;
	progressDialog.dismiss();
	if (result == null) {
		Toast.makeText(getActivity().getApplicationContext(),
				"Oops. Something went wrong..", Toast.LENGTH_SHORT).show();
		// Any failed page, including one loaded by scrolling, shows a toast and pops one
		// back-stack entry.
		if(getFragmentManager().getBackStackEntryCount() > 0){
			getFragmentManager().popBackStackImmediate();
		 }
		return;
	}
	try {
		// Later pages are appended to the list that backs adp; the first page's list becomes that
		// backing list. An exception, such as a missing embedded section, is swallowed and leaves
		// the list as it was.
		if (reviewsResult != null && reviewsResult.size() > 0) {
			reviewsResult.addAll(result.getEmbedded().getAttractionReviews());
			adp.notifyDataSetChanged();
		} else {
			reviewsResult = result.getEmbedded().getAttractionReviews();
			adp = new ReviewsAdapter(
					getActivity(),
					R.layout.mironex_destination_reviews_list_item,
					reviewsResult);					
			lstViewResults.setAdapter(adp);
		}
	} catch (Exception e) {
	}
}

}
	/**
	 * Page 2 of id 42, for example, yields "id=42&&page=2" before the URL is wrapped. A null or
	 * empty page adds nothing.
	 */
	AttractionsReviews getAttractionAllReviewsData(String attractionId, String page) {
		String apiurl = "http://travelproxy.example:8080/HIQApi/GetAttractionReviews?id=" + attractionId;
		if (page != null && page.length() > 0) {
			// Page is appended with "&&".
			apiurl = apiurl.concat("&&page=" + page);
		}
		apiurl="http://travelproxy.example/proxy/default.aspx?url="+RailwayApiClient.encodeUrl(apiurl);
		int timeoutConnection = 15000;
		int timeoutSocket = 20000;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();						
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(apiurl);			
			
			String responseInString = CacheManager.getCachedResponseString(apiurl , getActivity().getApplicationContext());
			
			Gson gson = new Gson();			
			// Responses shorter than 65 characters count as failure and return null without
			// parsing.
			if (responseInString.length() < 65) {
				return null;
			} else {
				AttractionsReviews reviewsPage = gson.fromJson(responseInString,
						AttractionsReviews.class);
				// Every successful page overwrites totalpages, which onLoadMore reads to decide
				// whether to load more.
				totalpages=reviewsPage.getPageCount();
				return reviewsPage;
			}

		} catch (Exception e) {
			// Also catches a detached fragment, since getActivity() is called above, and returns
			// null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Plain holder for a destination's name, id and mapping string, each with a getter and a
	 * setter.
	 */
	class DestinationsPojo {
		private String destinationName;
		private String destinationID;
		private String destinationMapping;

		public void setDestinationName(String destinationName) {
			this.destinationName = destinationName;
		}

		public String getDestinationName() {
			return destinationName;
		}

		public void setDestinationID(String destinationID) {
			this.destinationID = destinationID;
		}

		public String getDestinationID() {
			return destinationID;
		}

		public void setDestinationMapping(String destinationMapping) {
			this.destinationMapping = destinationMapping;
		}

		public String getDestinationMapping() {
			return destinationMapping;
		}

	}

}
