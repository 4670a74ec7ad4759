/*
 * Lists reviews for a destination, with a footer that opens the full reviews on the web.
 * onCreateView resets the shared image loader with a profile placeholder. It then either
 * reattaches the adapter kept from an earlier view or starts a background fetch of page 1. The
 * fetch reads the body from CacheManager through a proxy URL, parses it with Gson and keeps at
 * most five reviews. The reply either creates the adapter over reviewsResult or appends to it. A
 * failed fetch shows a toast and may pop the back stack, and destroying the view cancels the fetch
 * and closes its dialog.
 */
package com.ralterix.mironex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.mironex.api.destinationreviews.pojo.DestinationReview;
import com.mironex.api.destinationreviews.pojo.DestinationReviewsPojo;
import com.mironex.api.destinationreviews.pojo.Embedded;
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MiroNexDestinationReviewsFragment extends Fragment {
    ListView lstViewResults;
    public ReviewsAdapter adp;
    LinkedHashMap<String, String> results = new LinkedHashMap<>();
    View view;
    private ProgressDialog progressDialog;

    private Tracker tracker;
    private String destID;
    /**
     * Survives view recreation while this fragment instance lives. When it and adp are both
     * non-empty, a new list view reuses adp instead of fetching.
     */
    public List<DestinationReview> reviewsResult;
    public ScaleInAnimationAdapter swingRightInAnimationAdapter;
    /**
     * Set from each parsed reply on the background thread.
     */
    private Integer totalpages;

    /**
     * Web address of the full reviews, read from the arguments on a fresh load. It stays in the
     * field when the view is rebuilt from kept data.
     */
    private String url;
    /**
     * Kept so onDestroyView can cancel a fetch that is still running.
     */
    private FetchAllReviewsForDestination fdData;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.holiday_iq_reviews_main_fragment, container, false);
        lstViewResults = (ListView) view.findViewById(R.id.listViewHiq2);

        LayoutInflater inflater2 = getLayoutInflater(savedInstanceState);
        View footerView = inflater2.inflate(R.layout.hiq_more_reviews_listitem, lstViewResults, false);
        lstViewResults.addFooterView(footerView); // add this line before setAdapter()

        // Opens url with a fixed set of tracking query parameters appended, in whichever app
        // handles a VIEW intent for it.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url + "?utm_source=RalteRix&utm_medium=MWeb&utm_campaign=RalteRixApp")));
            }
        });

        lstViewResults.setOnScrollListener(new EndlessScrollListener() {
            @SuppressLint("NewApi")
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            }
        });

        // Resets the shared image loader with this screen's options: the profile drawable while
        // loading or for empty URLs, disk caching, and a 200 ms fade-in for images from network,
        // disk and memory.
        if (ImageLoader.getInstance().isInited()) {
            System.out.println("Flush/Reinit Imageloader");
            ImageLoader.getInstance().destroy();
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile)
                .showImageForEmptyUri(R.drawable.profile)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(200, true, true, true))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);

        GlobalClass application = (GlobalClass) getActivity().getApplicationContext();
        tracker = application.getTracker();
        tracker.setScreenName("MiroNex Destinations Reviews Fragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());


        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        // Reuses the kept data only when both the kept list and the kept adapter are non-empty. On
        // that path the title is not set again.
        if (reviewsResult != null && reviewsResult.size() > 0 && adp!=null && adp.getCount() > 0) {
            lstViewResults.setAdapter(adp);
        } else {
            Bundle b = getArguments();
            if (b != null) {
                destID = b.getString("destID");
                String name = b.getString("name");
                url = b.getString("url");
                // Sets the action-bar title from the name argument followed by " Reviews".
                if (name != null) {
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(name + " Reviews");
                }
                // Unlike the photo grid, an empty id still starts a fetch; only a null id is
                // skipped.
                if (destID != null) {

                    fdData = new FetchAllReviewsForDestination();

                    // From Honeycomb on, execute runs tasks one at a time, so the thread-pool
                    // executor is named here as well.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        fdData.execute(destID, "1");
                    } else {
                        fdData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destID, "1");
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The load and its dialog belong to this view; a view made again loads again if it has no
        // reviews.
        if (fdData != null) fdData.cancel(true);
        // The dialog is created in every onCreateView, so it exists here and its window closes
        // with the view.
        progressDialog.dismiss();
    }


    /**
     * Runs on the background thread. It wraps the encoded backend URL in the proxy address and
     * reads the body that CacheManager returns for it. A short body or any exception, including a
     * null body, yields null.
     */
    DestinationReviewsPojo getDestinationAllReviewsData(String destId, String page) {
        String urlWithoutProxy = "http://backend.example:8080/HIQApi/GetDestinationDetails?type=reviews&&id=" + destId;
        String reqUrl = "http://backend.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(urlWithoutProxy);

        // With page "1", the inner URL gains &&page=1 before it is encoded again into the proxy
        // URL.
        if (page != null && page.length() > 0){
            urlWithoutProxy += "&&page=" + page;
            reqUrl = "http://backend.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(urlWithoutProxy);
        }

        try {
            HttpParams httpParams = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);

            HttpClient client = new DefaultHttpClient(httpParams);
            HttpGet httpget = new HttpGet(reqUrl);
            String result = CacheManager.getCachedResponseString(reqUrl, getActivity().getApplicationContext());

            Gson gson = new Gson();
            DestinationReviewsPojo reviewsPojo = null;

            // Bodies under 65 characters count as no data and lead to the failure path in
            // onPostExecute.
            if(result.length() < 65)
            {
                reviewsPojo = null;
            }
            else {
                reviewsPojo = gson.fromJson(result, DestinationReviewsPojo.class);
                // Written from the background thread. No shown code reads it.
                totalpages = reviewsPojo.getPageCount();
                List<DestinationReview> reviewsTemp = reviewsPojo.getEmbedded().getDestinationReviews();
                // only the first five reviews are shown
                if(reviewsTemp.size() > 5)
                {
                    Embedded embedded = reviewsPojo.getEmbedded();
                    // subList is a view over the parsed list. For example, 12 parsed reviews leave
                    // indexes 0 to 4, and the adapter later holds that view.
                    embedded.setDestinationReviews(reviewsTemp.subList(0, 5));
                    reviewsPojo.setEmbedded(embedded);
                }

            }

            return reviewsPojo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds a destination's name, id and mapping string through plain getters and setters.
     */
    class DestinationsPojo {
        private String destinationName;
        private String destinationID;
        private String destinationMapping;

        public void setDestinationName(String destName) {
            this.destinationName = destName;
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

    /**
     * Adapter for review rows; reviews is the same list the superclass holds, so appends show after
     * notifyDataSetChanged().
     */
    class ReviewsAdapter extends ArrayAdapter<DestinationReview> {
        /**
         * The same list the superclass holds, so reads by position see appended reviews.
         */
        List<DestinationReview> reviews;
        private int width;

        public ReviewsAdapter(Context context, int resource, List<DestinationReview> list) {
            super(context, resource, list);
            this.reviews = list;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View v = convertView;

            ViewHolder viewHolder = null;
            // A new row is inflated and its views looked up only when there is no recycled row.
            // Recycled rows carry their holder as a tag.
            if (v == null) {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                width = metrics.widthPixels;


                viewHolder = new ViewHolder();

                LayoutInflater vi = getActivity().getLayoutInflater();
                v = vi.inflate(R.layout.mironex_destination_reviews_list_item, null);
                viewHolder.tvReviewerName = (TextView) v.findViewById(R.id.tvReviewerName);
                viewHolder.tvReviewTitle = (TextView) v.findViewById(R.id.tvReviewTitle);
                viewHolder.tvReviewData = (TextView) v.findViewById(R.id.tvReviewData);
                viewHolder.tvReviewTotalsInfo = (TextView) v.findViewById(R.id.tvTotalOutOf);
                viewHolder.ratingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
                viewHolder.imageView = (ImageView) v.findViewById(R.id.imageViewProfilePic);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            // Every field of the row is bound again on each call, so a recycled row shows nothing
            // from the review it held before.
            DestinationReview review = reviews.get(position);

            viewHolder.tvReviewData.setText(review.getFullComment());
            viewHolder.tvReviewerName.setText(review.getReviewer().getDisplayName());
            viewHolder.tvReviewTitle.setText(review.getTitle());
            // The rating string is shown as given plus "/7" and parsed for the bar. "5.5" shows
            // 5.5/7 and a bar rating of 5.5, while a non-numeric value throws
            // NumberFormatException out of getView.
            viewHolder.tvReviewTotalsInfo.setText(review.getOverAllRating() + "/7");
            viewHolder.ratingBar.setRating(Float.parseFloat(review.getOverAllRating()));
            // Reviewers without a photo get the bundled profile drawable.
            if (review.getReviewer().getProfilePhotoUrl() != null)
                ImageLoader.getInstance().displayImage(review.getReviewer().getProfilePhotoUrl(), viewHolder.imageView);
            else ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile, viewHolder.imageView);

            return v;

        }

        class ViewHolder {
            TextView tvReviewerName;
            TextView tvReviewTitle;
            TextView tvReviewData;
            ImageView imageView;
            TextView tvReviewTotalsInfo;
            RatingBar ratingBar;
        }

    }

    /**
     * Takes the destination id and the page string. The reply is handled on the main thread, where
     * the adapter is created or updated.
     */
    private class FetchAllReviewsForDestination extends AsyncTask<String, Void, DestinationReviewsPojo> {

        @Override
        protected void onPreExecute() {
            // Shown before the fetch starts. onDestroyView or onPostExecute closes it.
            progressDialog.show();
        }

        @Override
        protected DestinationReviewsPojo doInBackground(String... params) {

            return getDestinationAllReviewsData(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(final DestinationReviewsPojo result) {
            if (progressDialog != null)
                progressDialog.dismiss();

            // Covers both a short body and a fetch that threw.
            if (result == null) {

                try {
                    Toast.makeText(getActivity().getApplicationContext(), "Oops. Something went wrong..", Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception exc) {
                }
                // On failure the screen is left by popping the back stack when there is an entry,
                // while it is still shown and its state not yet saved.
                if (isAdded() && !isStateSaved() && getFragmentManager().getBackStackEntryCount() > 0) {
                    // Runs the pop at once while the fragment is still attached, so the failed
                    // screen is removed before anything else is queued.
                    getFragmentManager().popBackStackImmediate();
                }
            } else {

                try {
                    // A non-empty reviewsResult is already the adapter's list, so adding to it and
                    // notifying shows the new rows.
                    if (reviewsResult != null && reviewsResult.size() > 0) {
                        reviewsResult.addAll(result.getEmbedded().getDestinationReviews());
                        adp.notifyDataSetChanged();
                    } else {
                        // First reply for this fragment: the parsed list becomes both
                        // reviewsResult and the adapter's backing list.
                        reviewsResult = result.getEmbedded().getDestinationReviews();
                        adp = new ReviewsAdapter(getActivity()
                                , R.layout.mironex_destination_reviews_list_item, reviewsResult);
                        lstViewResults.setAdapter(adp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
