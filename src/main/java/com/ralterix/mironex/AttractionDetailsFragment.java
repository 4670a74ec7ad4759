/*
 * Loads an attraction's details by ID off the main thread and fills a details screen with its
 * rating, address, timings, up to five reviews, a map link, a link to more reviews and a cover
 * photo. onCreateView reads the "destID" and "name" arguments, starts FetchAttractionDetails, and
 * reinitialises the process-wide ImageLoader. The task hides the main layout behind a spinner,
 * gets parsed data from getAttractionDetails, then either reports failure and pops back or builds
 * the rows. onPostExecute is delivered on the main thread only after onCreateView returns, so the
 * ImageLoader is initialised before any image is requested.
 */
package com.ralterix.mironex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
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
import com.mironex.api.attractiondetails.pojos.AttractionDetailsPojo;
import com.mironex.api.attractiondetails.pojos.LatestReview;
import com.mironex.api.attractiondetails.pojos.Timing;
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
import java.util.zip.GZIPInputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AttractionDetailsFragment extends Fragment {

	private RelativeLayout layoutMain;

	private LinearLayout lvTimings, lvReviews;

	ImageView imageview, imageViewMap;

	/**
	 * Kept so onPostExecute can inflate review rows after onCreateView has returned.
	 */
	LayoutInflater inflater;

	RatingBar ratingbar;

	View view;

	/**
	 * Built once in onCreateView, shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Both come from the fragment arguments, and name is reused as the label of the map pin.
	 */
	private String attractionID, name;

	TextView tvBestTime, tvAddress, tvTotalOutOf, tvTimeRequired, tvRankingInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(
				R.layout.holiday_iq_attractiondetails_fragment, container,
				false);
		layoutMain = (RelativeLayout) view.findViewById(R.id.layoutMain);
		ratingbar = (RatingBar) view.findViewById(R.id.ratingBar1);
		lvTimings = (LinearLayout) view.findViewById(R.id.lvTimings);
		lvReviews = (LinearLayout) view.findViewById(R.id.reviewsArea);

		tvRankingInfo = (TextView) view.findViewById(R.id.tvRankingInfo);
		tvTotalOutOf = (TextView) view.findViewById(R.id.tvTotalOutOf);
		tvBestTime = (TextView) view.findViewById(R.id.tvBestTime);
		tvTimeRequired = (TextView) view.findViewById(R.id.tvTimeRequired);

		tvAddress = (TextView) view.findViewById(R.id.tvAddress);

		imageview = (ImageView) view
				.findViewById(R.id.imageViewDestinationCover);
		imageViewMap = (ImageView) view.findViewById(R.id.imageView1);

		Tracker mTracker = ((GlobalClass) this.getActivity()
				.getApplicationContext()).getTracker();
		mTracker.setScreenName("MiroNex Attraction Details Fragment");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		// Not cancellable by back press or outside touch, so it stays up until onPostExecute
		// dismisses it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			attractionID = bundle.getString("destID");
			name = bundle.getString("name");

			if (name != null) {
				if (name != null)
					((MainActivity) this.getActivity()).getSupportActionBar()
							.setTitle(name);
			}

			// Without an ID no task runs, so the spinner never shows and no data is filled in.
			if (attractionID != null)
				new FetchAttractionDetails().execute(attractionID);

		}

		// The loader is a singleton shared across screens, so it is destroyed first to let the
		// init call below apply this fragment's options.
		if (ImageLoader.getInstance().isInited()) {
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();
		}

		// Options: a loading placeholder, a placeholder for an empty URI, disk caching and a 200
		// ms fade-in.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading2)
				.showImageForEmptyUri(R.drawable.no_image).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(200, true, true, true))
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options).build();

		ImageLoader.getInstance().init(config);

		return view;
	}

	/**
	 * Runs the fetch on a background thread and builds every view of the screen from the result on
	 * the main thread.
	 */
	private class FetchAttractionDetails extends
			AsyncTask<String, Void, AttractionDetailsPojo> {

		@Override
		protected void onPreExecute() {
			// The layout stays invisible until data arrives, so half-filled fields are never seen.
			layoutMain.setVisibility(View.INVISIBLE);
			progressDialog.show();
		}

		@Override
		protected AttractionDetailsPojo doInBackground(String... params) {
			// params[0] is the attractionID passed to execute in onCreateView.
			String attractionId = params[0];
			return getAttractionDetails(attractionId);
		}

		@Override
		protected void onPostExecute(final AttractionDetailsPojo data) {
			// Detached (rotated or left) before the reply: there is no screen to fill in.
			if (getActivity() == null) return;
			progressDialog.dismiss();

			// A null result covers any exception, a too-short response or a parse failure inside
			// getAttractionDetails.
			if (data == null) {
				Toast.makeText(getActivity().getApplicationContext(),
						"Oops. Something went wrong..", Toast.LENGTH_SHORT)
						.show();
				// It only pops when there is a back stack entry; otherwise the fragment stays on
				// its hidden layout.
				if (getFragmentManager().getBackStackEntryCount() > 0)
					getFragmentManager().popBackStackImmediate();
			} else {
				imageViewMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String label = name;
						// For latitude 12.5, longitude 77.6 and name "Fort", the URI becomes
						// "geo:12.5,77.6?q=" followed by the encoded form of "12.5,77.6(Fort)",
						// where the bracketed text becomes the pin label.
						String uriBegin = "geo:" + data.getLatitude() + ","
								+ data.getLongitude();
						String query = data.getLatitude() + ","
								+ data.getLongitude() + "(" + label + ")";
						// Uri.encode escapes the comma, the parentheses and any spaces in the name
						// so they survive as a single query value.
						String encodedQuery = Uri.encode(query);
						String uriString = uriBegin + "?q=" + encodedQuery;
						Uri uri = Uri.parse(uriString);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								uri);
						startActivity(intent);
					}
				});

				layoutMain.setVisibility(View.VISIBLE);

				// getRating() returns a boxed number, which is converted to a float for the
				// RatingBar.
				ratingbar.setRating(data.getRating().floatValue());
				tvAddress.setText("Address: " + data.getAddress());
				tvBestTime.setText(data.getBestTime());
				tvTimeRequired.setText(data.getLengthOfVisit());
				tvTotalOutOf.setText(data.getRatingsCount() + " Ratings & "
						+ data.getReviewsCount() + " Reviews");
				tvRankingInfo.setText("Ranked " + data.getRank() + " of "
						+ data.getTotalAttractionInDestination()
						+ " Attractions");

				List<Timing> timings = data.getTiming();

				lvTimings.setBackgroundColor(getResources().getColor(
						R.color.white));

				// Adds one text row per timing entry; for example days "Mon-Fri", open "09:00" and
				// close "17:00" show as "Mon-Fri : 09:00-17:00".
				for (Timing timing : timings) {
					TextView textView = new TextView(getActivity()
							.getApplicationContext());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(layoutParams);
					textView.setText(timing.getDays() + " : "
							+ timing.getOpenTime() + "-"
							+ timing.getCloseTime());
					textView.setTextColor(getResources().getColor(R.color.black));
					lvTimings.addView(textView);
				}

				// There are at most five reviews here because getAttractionDetails trims the list
				// before returning.
				for (LatestReview review : data.getLatestReviews()) {
					View viewReviewsItem = inflater.inflate(
							R.layout.mironex_destination_reviews_list_item,
							null, false);

					TextView tvReviewerName = (TextView) viewReviewsItem
							.findViewById(R.id.tvReviewerName);
					TextView tvReviewTitle = (TextView) viewReviewsItem
							.findViewById(R.id.tvReviewTitle);
					TextView tvReviewData = (TextView) viewReviewsItem
							.findViewById(R.id.tvReviewData);
					TextView tvTotalOutOf = (TextView) viewReviewsItem
							.findViewById(R.id.tvTotalOutOf);

					RatingBar ratingBar = (RatingBar) viewReviewsItem
							.findViewById(R.id.ratingBar1);

					final ImageView imageViewProfilePic = (ImageView) viewReviewsItem
							.findViewById(R.id.imageViewProfilePic);

					tvReviewData.setText(review.getFullComment());

					tvReviewerName.setText(review.getReviewer().getDisplayName());
					tvReviewTitle.setText(review.getTitle());
					// The overall rating is a string, so it is shown as-is beside "/7" and parsed
					// with Float.parseFloat for the bar, which throws on non-numeric text.
					tvTotalOutOf.setText(review.getOverAllRating() + "/7");
					ratingBar.setRating(Float.parseFloat(review
							.getOverAllRating()));
					if ((review.getReviewer().getProfilePhotoUrl()) != null) {
						ImageLoader.getInstance().displayImage(
								review.getReviewer().getProfilePhotoUrl(),imageViewProfilePic);
					} else {
						ImageLoader.getInstance().displayImage(
								"drawable://" + R.drawable.holiday_iq_logo,
								imageViewProfilePic);
					}

					lvReviews.addView(viewReviewsItem);
				}

				// Added after the review loop so the link always sits at the end of the reviews
				// area.
				View viewMoreReview = inflater.inflate(
						R.layout.hiq_more_reviews_listitem, null);

				viewMoreReview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fixed campaign query parameters are appended to the mobile URL
						// before it is opened in a browser.
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
								.parse(data.getMobileUrl()
										+ "?utm_source=RalteRix&utm_medium=MWeb&utm_campaign=RalteRixApp")));
					}
				});

				lvReviews.addView(viewMoreReview);

				ImageLoader.getInstance().displayImage(data.getBestPhotoUrl(),
						imageview, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage) {
								// A null bitmap leaves the view at its layout height.
								if (loadedImage == null) {
									return;
								}

								DisplayMetrics metrics = new DisplayMetrics();

								getActivity().getWindowManager()
										.getDefaultDisplay().getMetrics(metrics);

								// scale the cover image to the screen width, keeping its aspect ratio
								int newHeight = (metrics.widthPixels * loadedImage
										.getHeight()) / loadedImage.getWidth();

								// For a 1080 px wide screen and an 800×600 image, the height
								// becomes 1080×600/800 = 810; requestLayout makes the new height
								// take effect.
								imageview.getLayoutParams().height = newHeight;
								imageview.requestLayout();
							}

							@Override
							public void onLoadingCancelled(String imageUri,View view) {
							}
						});
			}
		}
	}

	/**
	 * Builds a proxy URL that wraps the encoded API URL for this ID, reads the response string
	 * through CacheManager, and parses it with Gson. It returns null on any exception.
	 */
	private AttractionDetailsPojo getAttractionDetails(String attractionId) {
		String urlStr = "http://appserver.example/proxy/default.aspx?url="
				+ RailwayApiClient.encodeUrl("http://appserver.example:8080/HIQApi/GetAttractionDetails?id="
						+ attractionId);

		String jsonData;
		try {
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			// The timeouts are 15 s to connect and 20 s between reads.
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, 15000);
			HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);

			@SuppressWarnings("deprecation")
			DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			 @SuppressWarnings("unused")
			HttpGet httpGet = new HttpGet(urlStr);

			// <CACHE>
			jsonData=CacheManager.getCachedResponseString(urlStr, getActivity().getApplicationContext());

			// </CACHE>

			Gson gson = new Gson();

			// A response shorter than 65 characters is treated as carrying no attraction and
			// yields null.
			if (jsonData.length() < 65) {
				return null;
			}

			AttractionDetailsPojo attractionDetails = gson.fromJson(jsonData,
					AttractionDetailsPojo.class);
			List<LatestReview> reviews = attractionDetails.getLatestReviews();
			// Only the first five reviews are kept; subList returns a view backed by the parsed
			// list.
			if (reviews.size() > 5) {
				attractionDetails.setLatestReviews(reviews.subList(0,
						5));
			}

			return attractionDetails;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Decompresses a gzip stream as UTF-8 text line by line. Any error returns an empty string and
	 * discards the text read so far.
	 */
	private String readGzipData(InputStream inputStream) {
		StringBuilder builder = new StringBuilder();

		try {
			BufferedReader bis = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(inputStream), "UTF-8"));
			String line;

			// readLine strips line terminators, so each line gets "\n" back, and the result always
			// ends with one after a non-empty read.
			while ((line = bis.readLine()) != null) {
				builder.append(line + "\n");
			}

		} catch (Exception ex) {
			return "";
		}

		return builder.toString();
	}
}
