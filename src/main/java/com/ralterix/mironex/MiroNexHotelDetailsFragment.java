/*
 * Shows one hotel's details screen. It reads the hotel id, name and two date strings from the
 * fragment arguments, then starts two background tasks that fetch the details and the photo counts
 * through a proxy URL. When the replies arrive, the tasks fill the layout. The details task hides
 * the main layout behind a non-cancelable progress dialog until its result arrives, and the
 * populated screen links to a photos fragment, a price fragment, a map app and a browser page of
 * more reviews. The process-wide Universal Image Loader singleton is rebuilt on every view
 * creation and then draws the cover photo and each reviewer photo.
 */
package com.ralterix.mironex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.mironex.hotels.api.hoteldetails.pojos.HotelDetailsPojo;
import com.mironex.hotels.api.hoteldetails.pojos.LatestReview;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.garrodex.services.RailwayApiClient;
import com.network.utils.CacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MiroNexHotelDetailsFragment extends
		Fragment {
	View view;
	private RelativeLayout layoutMain;
	RelativeLayout rlPhotos;
	RatingBar ratingbar;
	private RelativeLayout rlCheckPrice;
	private String hotelID;
	TextView tvViewMore;
	TextView tvPrice;
	TextView tvCheckPrice;
	TextView tvRankingInfo;
	TextView tvTotalOutOf;
	TextView tvBestTime;
	TextView tvTimeRequired;
	TextView tvAddress;
	ImageView imageview;
	ImageView imageViewMap;
	private LinearLayout lvTimings;

	private LinearLayout lvReviews;
	private ProgressDialog progressDialog;
	private String name;
	LayoutInflater inflater;
	/**
	 * Passed unchanged to the price fragment. They become empty strings only when both arguments
	 * are absent; if just one is missing, that one stays null.
	 */
	private String cin="", cout="";
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.holiday_iq_hotel_details_fragment, container, false);

		layoutMain = (RelativeLayout) view.findViewById(R.id.layoutMain2);
		 rlPhotos =(RelativeLayout)view.findViewById(R.id.rlPhotos);
		 ratingbar=(RatingBar)view.findViewById(R.id.ratingBar1);
		 rlCheckPrice=(RelativeLayout)view.findViewById(R.id.rlCheckPrice);
		 lvTimings=(LinearLayout)view.findViewById(R.id.lvTimings);
		 lvReviews=(LinearLayout)view.findViewById(R.id.reviewsArea);
		 
		 rlPhotos.setVisibility(View.INVISIBLE);
		 tvViewMore=(TextView)view.findViewById(R.id.tvViewMore);
		 tvPrice=(TextView)view.findViewById(R.id.tvPrice);
		 tvCheckPrice=(TextView)view.findViewById(R.id.tvCheckPrice);
		 tvRankingInfo=(TextView)view.findViewById(R.id.tvRankingInfo);
		 tvTotalOutOf=(TextView)view.findViewById(R.id.tvTotalOutOf);
		 tvBestTime=(TextView)view.findViewById(R.id.tvBestTime);
		 tvTimeRequired=(TextView)view.findViewById(R.id.tvTimeRequired);
		 tvAddress=(TextView)view.findViewById(R.id.tvAddress);
		 imageview = (ImageView)view.findViewById(R.id.imageViewDestinationCover);
		 imageViewMap = (ImageView)view.findViewById(R.id.imageView1);
		// Obtain the shared Tracker instance.
        Tracker tracker = ((GlobalClass)getActivity().getApplicationContext()).getTracker();
        tracker.setScreenName("MiroNex Hotel Details Fragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
		 
		 // One dialog serves the details task. Its onPreExecute shows it, and it is dismissed in
		 // onPostExecute or in onDestroyView, whichever comes first; it cannot be cancelled by
		 // back or by touch.
		 progressDialog = new ProgressDialog(getActivity());	
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			
			final Bundle bundle = getArguments();
			if (bundle != null) {
				hotelID = bundle.getString("hotelID");
				name = bundle.getString("name");
				cin=bundle.getString("cin");
				cout=bundle.getString("cout");
				
				if(cin==null && cout==null){
					cin="";
					cout="";
				}
				if(name != null && name!=null){
					((MainActivity) getActivity()).getSupportActionBar().setTitle(name);
				}
				// Without a hotel id, neither task starts, so the layout and the photo strip both
				// stay invisible.
				if (hotelID != null) {

					FetchHotelDetails detailsTask = new FetchHotelDetails();
					FetchHotelPhotosCount photosCountTask = new FetchHotelPhotosCount();
					// From Honeycomb on, plain execute() runs AsyncTasks one after another on a
					// serial executor, so the thread pool is named to let the details and
					// photo-count requests run at the same time.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						detailsTask.execute(hotelID);
						photosCountTask.execute(hotelID);
					} else {
						detailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								hotelID);
						photosCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								hotelID);
					}
				}
			}
			
			// The loader is torn down and rebuilt with this screen's defaults each time the view
			// is made. This is safe to do after starting the tasks because their onPostExecute
			// calls are posted to the main thread and so run only after onCreateView returns.
			if (ImageLoader.getInstance().isInited()) {
				System.out.println("Flush/Reinit Imageloader");
				ImageLoader.getInstance().destroy();
			}

			// Defaults for every displayImage call here: a loading placeholder, a no-image
			// drawable for an empty URI, disk caching, and a 200 ms fade-in.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading2)
					.showImageForEmptyUri(R.drawable.no_image).cacheOnDisk(true)
					.displayer(new FadeInBitmapDisplayer(200, true, true, true))
					.build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getActivity()).defaultDisplayImageOptions(defaultOptions)
					.build();

			ImageLoader.getInstance().init(config);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog is shown on this view's window, which it would outlive.
		progressDialog.dismiss();
	}
	/**
	 * Reads two counts from the service and, if either is non-zero, reveals the photo strip and
	 * makes it open the photo selection fragment.
	 */
	private class FetchHotelPhotosCount extends AsyncTask<String, Void, Integer[]>{

		@Override
		protected void onPreExecute() {
			rlPhotos.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected Integer[] doInBackground(String... params) {
			return getPhotosCount(params[0]);	
		}
		@Override
		protected void onPostExecute(final Integer[] result){
			// Example: counts {12, 3} show " 15 Photos ", while {0, 0} leave the strip invisible
			// as set in onPreExecute.
			if(result[0]>0 || result[1]>0){
				rlPhotos.setVisibility(View.VISIBLE);
				tvViewMore.setText(" "+(result[0]+result[1])+" Photos ");
				tvViewMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final FragmentManager fragmentManager = getFragmentManager();
						if(fragmentManager!=null){
							final FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
							Bundle bundle = new Bundle();
							
							fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
							final MiroNexHotelPhotoSelectFragment fragment = new MiroNexHotelPhotoSelectFragment();
							// The title now on the action bar, which onCreateView set from the
							// "name" argument, becomes the next fragment's name.
							bundle.putString("name", ((MainActivity) getActivity()).getSupportActionBar().getTitle().toString());
							bundle.putString("destID", hotelID);
							// The two counts travel separately under the keys "a" and "u" rather
							// than as the displayed total.
							bundle.putInt("a", result[0]);
							bundle.putInt("u", result[1]);
							fragment.setArguments(bundle);
							fragmentTransaction.replace(R.id.llFragmentReplace, fragment);
							fragmentTransaction.addToBackStack("xyz");
							fragmentTransaction.commit();
						}		
					}
				});
			}
		}
	}
	/**
	 * Fetches and parses the hotel details, then either fills the whole screen or, on a null
	 * result, reports failure and leaves this fragment.
	 */
	private class FetchHotelDetails extends
			AsyncTask<String, Void, HotelDetailsPojo> {

		@Override
		protected void onPreExecute() {
			layoutMain.setVisibility(View.INVISIBLE);

			progressDialog.show();
		}

		@Override
		protected HotelDetailsPojo doInBackground(final String... params) {
			return getHotelDetails(params[0]);
		}

		@Override
		protected void onPostExecute(final HotelDetailsPojo result) {
			// Detached (rotated or left) before the reply: there is no screen to fill in.
			if (getActivity() == null) return;
			progressDialog.dismiss();
			if (result == null) {
				Toast.makeText(getActivity().getApplicationContext(),
						"Oops. Something went wrong..", Toast.LENGTH_SHORT)
						.show();
				// Popping only when the back stack has entries keeps a root fragment from being
				// removed.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStackImmediate();
				}
			} else {
				// Populate the data here..
				rlCheckPrice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final FragmentManager fragmentManager = getFragmentManager();
						if(fragmentManager!=null){
							final FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
							Bundle bundle = new Bundle();
							
							fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
							final MiroNexHotelCheckPriceForDateFragment fragment = new MiroNexHotelCheckPriceForDateFragment();
							bundle.putString("cin", cin);
							bundle.putString("cout", cout);
							bundle.putString("hotelid", result.getId());
							bundle.putString("hotelname", result.getName());
							fragment.setArguments(bundle);
							fragmentTransaction.replace(R.id.llFragmentReplace, fragment);
							fragmentTransaction.addToBackStack("xyz");
							fragmentTransaction.commit();
						}						
					}
				});
				
				// Builds a geo URI centred on the hotel with a labelled query. For example,
				// latitude 12.9, longitude 77.6 and name X give "geo:12.9,77.6?q=" followed by the
				// encoded "12.9,77.6(X)", which a maps app can open as a pin.
				imageViewMap.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String label = name;
					    String uriBegin = "geo:" + result.getLatitude() + "," + result.getLongitude();
					    String query = result.getLatitude() + "," + result.getLongitude() + "(" + label + ")";
					    String encodedQuery = Uri.encode(query);
					    String uriString = uriBegin + "?q=" + encodedQuery;
					    Uri uri = Uri.parse(uriString);
					    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					    startActivity(intent);
					}
				});
				
				// The main layout becomes visible only here, so a failed fetch never shows
				// half-filled views.
				layoutMain.setVisibility(View.VISIBLE);
				ratingbar.setRating(Float.valueOf(result.getRating()));
				tvAddress.setText("Address: "+result.getAddress());
				tvTotalOutOf.setText(""+result.getRatingsCount()+" Ratings & "+result.getReviewsCount()+" Reviews");
				tvRankingInfo.setText("Ranked "+result.getRank()+" of "+result.getTotalHotelsCountInDestination()+" Hotels");
					
				tvPrice.setText("\u20b9 "+result.getPrice());
				
				// Each review adds an item view followed by a border view. getHotelDetails has
				// already cut the list to at most five reviews.
				for(final LatestReview review: result.getLatestReviews()){
					final View view = inflater.inflate(R.layout.mironex_destination_reviews_list_item, null, false);
					final View border = inflater.inflate(R.layout.mironex_hotel_price_list_item_border, null, false);
					final TextView tvReviewerName = (TextView)view.findViewById(R.id.tvReviewerName);
					final TextView tvReviewTitle = (TextView)view.findViewById(R.id.tvReviewTitle);
					final TextView tvReviewData = (TextView)view.findViewById(R.id.tvReviewData);
					final TextView tvTotalOutOf = (TextView)view.findViewById(R.id.tvTotalOutOf);
					final RatingBar rbRatings = (RatingBar)view.findViewById(R.id.ratingBar1);
					final ImageView ivProfilePic = (ImageView)view.findViewById(R.id.imageViewProfilePic);
					
					// The full comment arrives with "<br />" line breaks, which are turned into
					// newlines for the TextView.
					tvReviewData.setText(review.getFullComment().replace("<br />", "\n"));
					tvReviewerName.setText(review.getReviewer().getDisplayName());
					tvReviewTitle.setText(review.getTitle());
					// The same rating string drives both the "n/7" text and the star bar.
					tvTotalOutOf.setText(review.getOverAllRating()+"/7");
					rbRatings.setRating(Float.parseFloat(review.getOverAllRating()));
					if(review.getReviewer().getProfilePhotoUrl()!=null){
						ImageLoader.getInstance().displayImage(review.getReviewer().getProfilePhotoUrl(), ivProfilePic);
					}
					else{
						ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile, ivProfilePic);
					}
					
					lvReviews.addView(view);
					lvReviews.addView(border);
				}
				
				// The "more reviews" row is added after all review items, so it always sits last
				// in the list.
				final View view = inflater.inflate(R.layout.hiq_more_reviews_listitem, null);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the hotel's mobile web page in a browser, with campaign query
						// parameters appended after "?".
						startActivity(new 
								Intent(Intent.ACTION_VIEW).setData
								(Uri.parse(result.getMobileUrl()+"?utm_source=RalteRix&utm_medium=MWeb&utm_campaign=RalteRixApp")));
					}
				});
				lvReviews.addView(view);
				
				ImageLoader.getInstance().displayImage(result.getBestPhotoUrl(), imageview, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// When the decoded bitmap is null, the cover view is removed from the
						// layout instead of showing an empty box.
						if (loadedImage == null) {
							imageview.setVisibility(View.GONE);
						} else {
							DisplayMetrics metrics = new DisplayMetrics();
							getActivity().getWindowManager().getDefaultDisplay()
									.getMetrics(metrics);
							int width = metrics.widthPixels;

							// Scales the height to keep the photo's aspect ratio at full screen
							// width. Example: an 800x600 photo on a 1080-pixel-wide screen gives
							// 600*1080/800 = 810. Multiplying before dividing keeps integer
							// truncation to the final step.
							int height = loadedImage.getHeight() * width
									/ loadedImage.getWidth();
							imageview.getLayoutParams().height = height;
							imageview.requestLayout();
						}						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}
	}
	
	
	/**
	 * Returns {first, second} photo counts parsed from a reply of digits, an underscore, then
	 * digits. Any exception yields {0, 0}, which keeps the photo strip hidden.
	 */
	private Integer[] getPhotosCount(String id) {
		// The service address is encoded by RailwayApiClient.encodeUrl and passed as the proxy's
		// url parameter, and the same string is the key handed to CacheManager.
		String url = "http://service.example/proxy/default.aspx?url="
				+ RailwayApiClient
						.encodeUrl("http://service.example:8080/HIQApi/GetHotelPhotosCount?id="+hotelID);
		try {
			final BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			// Set the default socket timeout (SO_TIMEOUT) // in milliseconds
			// which is the timeout for waiting for data.
			final DefaultHttpClient client = new DefaultHttpClient(
					httpParameters);
			final HttpGet get = new HttpGet(url);
			final String responseStr = CacheManager.getCachedResponseString(url,
					getActivity().getApplicationContext());
			
			Integer[] counts=new Integer[]{0,0};
			final Pattern pattern = Pattern.compile("(\\d+)_(\\d+)");
		    final Matcher matcher = pattern.matcher(responseStr);
		    // Every match overwrites the pair, so when the reply holds several "a_b" groups, the
		    // last one wins. Example: "12_3" gives {12, 3}, and a reply with no match keeps {0,
		    // 0}.
		    while(matcher.find()){
		    	counts[0]= Integer.parseInt(matcher.group(1));
				counts[1]= Integer.parseInt(matcher.group(2));
		    }
			return counts;
		} catch (final Exception e2) {
			e2.printStackTrace();
		}
		
		return new Integer[]{0,0};
	}

	/**
	 * Yields null on a short reply or on any exception. FetchHotelDetails.onPostExecute turns that
	 * null into a toast and a back-stack pop.
	 */
	private HotelDetailsPojo getHotelDetails(String id) {
		String url = "http://service.example/proxy/default.aspx?url="
				+ RailwayApiClient
						.encodeUrl("http://service.example:8080/HIQApi/GetHotelDetails?id="+id);
		try {
			final BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			// Set the default socket timeout (SO_TIMEOUT) // in milliseconds
			// which is the timeout for waiting for data.
			final DefaultHttpClient client = new DefaultHttpClient(
					httpParameters);
			final HttpGet get = new HttpGet(url);
			
			final String responseStr = CacheManager.getCachedResponseString(url,
					getActivity().getApplicationContext());
			
			final Gson gson = new Gson();
			// A reply shorter than 65 characters is treated as carrying no details and returns
			// null without being parsed.
			if(responseStr.length()<65){
				return null;
			}
			else{
				final HotelDetailsPojo hotelDetails = gson.fromJson(responseStr,
						HotelDetailsPojo.class);
				List<LatestReview> list = hotelDetails.getLatestReviews();
				// Keeps only the first five reviews. subList returns a view backed by the parsed
				// list, so, for example, eight reviews become reviews 0 through 4.
				if(list.size()>5)
					hotelDetails.setLatestReviews(list.subList(0, 5));
				return hotelDetails;
			}
		} catch (final Exception e2) {
			e2.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Decompresses a gzip stream as UTF-8 text line by line and adds "\n" after every line, so the
	 * result always ends with a newline when it is not empty. Any failure partway through discards
	 * what was read and returns "".
	 */
	private String readGzipData(InputStream is) {
	    StringBuilder sb = new StringBuilder();
	    BufferedReader reader = null;
	    try {
	        reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(is), "UTF-8"));
	        String line;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (Exception e) {
	        return "";
	    }
	    return sb.toString();
	}
}
