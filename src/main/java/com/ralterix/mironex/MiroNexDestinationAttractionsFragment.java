/*
 * Shows a ranked, paged list of attractions for one destination, whose id and name arrive in the
 * fragment arguments. The FetchDestinationAttractions task reads the response for each page's
 * proxied URL through CacheManager and parses it with Gson. The first page creates
 * AttractionsAdapter over the destinationsResults list, and later pages, requested by the scroll
 * listener, are appended to that same list. The latest parsed response sets totalpages, which
 * bounds further page requests. Tapping a row opens AttractionDetailsFragment for that attraction,
 * and FetchDestinationsMappings, when run, fills the hidden autocomplete field's dropdown with
 * destination names.
 */
package com.ralterix.mironex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.mironex.api.destinationattractions.pojos.Attraction;
import com.mironex.api.destinationattractions.pojos.DestinationAttractionsPojo;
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

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MiroNexDestinationAttractionsFragment extends Fragment implements View.OnClickListener {
	private Tracker tracker;
	AutoCompleteTextView autocompleteEditText;
	ListView lstViewResults;
	View view;

	public AttractionsAdapter adp;

	public ScaleInAnimationAdapter swingRightInAnimationAdapter;
	private ProgressDialog progressDialog;

	private String destID;

	private String name;

	/**
	 * Shared with adp, because the adapter is built over this same list. Appending here and
	 * calling notifyDataSetChanged is enough to show new pages.
	 */
	public List<Attraction> destinationsResults;

	/**
	 * Page count from the latest parsed response. It is null until the first page has been parsed.
	 */
	private Integer totalpages;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.holiday_iq_main_fragment, container, false);

		tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("MiroNex Destination Attractions Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		autocompleteEditText = (AutoCompleteTextView) view.findViewById(R.id.etPnrNumber);
		// The search field is hidden, and picking one of its suggestions does nothing here.
		autocompleteEditText.setVisibility(View.INVISIBLE);
		autocompleteEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			}
		});

		lstViewResults = (ListView) view.findViewById(R.id.listViewHiq);
		lstViewResults.setDividerHeight(0);
		lstViewResults.setDivider(null);
		lstViewResults.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// A page is fetched only while it does not exceed totalpages. For example, with 3
				// pages reported, page 4 is never requested.
				if (page <= totalpages) {
					FetchDestinationAttractions fetchAttractions = new FetchDestinationAttractions();
					// From Honeycomb on, plain execute runs tasks one at a time on a shared serial
					// executor, so the thread pool executor is chosen there instead.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
						fetchAttractions.execute(destID, ""+page);
					} else {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							fetchAttractions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destID, ""+page);
						}
					}
				}
			}
		});

		// The global loader is destroyed and re-initialized each time this view is built. That
		// makes the options below its defaults: loading and empty-URI placeholders, disk cache,
		// and a 200 ms fade-in.
		if (ImageLoader.getInstance().isInited()) {
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading2)
				.showImageForEmptyUri(R.drawable.no_image)
				.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(200, true, true, true)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).
						defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		// The same tracker is renamed and a second screen view hit is sent, so each view creation
		// reports two screen names.
		tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("MiroNex Destinations Attractions by Ranks Fragment");
		// Send initial screen screen view hit.
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// Cancelable by back or an outside touch. Cancelling only hides the dialog; the running
		// fetch continues and still updates the list.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);

		// When this fragment instance returns from the back stack, its fields still hold the
		// loaded list and adapter. The view is then rebuilt from them with no new fetch.
		if(destinationsResults!=null && destinationsResults.size()>0){
			if(adp!=null && adp.getCount()>0){
				if(name!=null)
					((MainActivity) getActivity()).getSupportActionBar().setTitle(name+" Sightseeings");
				lstViewResults.setAdapter(adp);
				return view;
			}
		}
			
		
		
		Bundle args = getArguments();
		if (args != null) {
			destID = args.getString("destID");
			name = args.getString("name");
			
			if (name != null)
				((MainActivity) getActivity()).getSupportActionBar().setTitle(name+" Sightseeings");
			// The first page is requested as the string "1". Without a destID no fetch starts and
			// the list stays empty.
			if (destID != null) {
				FetchDestinationAttractions fetchAttractions = new FetchDestinationAttractions();
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					fetchAttractions.execute(destID, ""+1);
				} else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						fetchAttractions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destID, ""+1);
					}
				}
			}
		}

		return view;
	}

	/**
	 * Keeps its own reference to the list it was given, so items later appended to
	 * destinationsResults are read by getView at their positions.
	 */
	class AttractionsAdapter extends ArrayAdapter<Attraction> {
		List<Attraction> attractions;
		/**
		 * Screen width in pixels. It is measured only when a row is inflated and is used to size
		 * every loaded image.
		 */
		private int width;

		public AttractionsAdapter(Context context, int textViewResourceId, List<Attraction> objects) {
			super(context, textViewResourceId, objects);
			this.attractions = objects;
		}

		class ViewHolder {
			TextView tvCity;
			RatingBar ratingBar;
			TextView tvInfo;
			TextView tvRatingsInfo;
			ImageView imageView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Each row is inflated once, with its child views cached in a ViewHolder on the tag,
			// so recycled rows skip the findViewById lookups.
			if (v == null) {
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				width = displaymetrics.widthPixels;
				LayoutInflater vi = getActivity().getLayoutInflater();
				holder = new ViewHolder();
				v = vi.inflate(R.layout.mironex_attractions_ranking_list_item, null);
				holder.tvInfo = (TextView) v.findViewById(R.id.tvInfo);
				holder.tvRatingsInfo = (TextView) v.findViewById(R.id.tvRatingsInfo);
				holder.tvCity = (TextView) v.findViewById(R.id.tvcity);
				holder.ratingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
				holder.imageView = (ImageView) v.findViewById(R.id.imageView1);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			final Attraction attraction = attractions.get(position);
			// A final copy so the image callback can reach this row's views after getView has
			// returned.
			final ViewHolder imageHolder = holder;

			holder.tvCity.setText(attraction.getDisplayName());
			
			holder.ratingBar.setRating(attraction.getRating().floatValue());
			// The rank is the list position plus one. For example, the first row of a destination
			// with 40 attractions reads "Ranked 1 of 40 Attractions".
			holder.tvInfo.setText("Ranked " + (position + 1) + " of " + attraction.getTotalAttractionInDestination() + " Attractions");
			holder.tvRatingsInfo.setText(attraction.getRatingsCount() + " Ratings & " + attraction.getReviewsCount() + " Reviews");

			ImageLoader.getInstance().displayImage(attraction.getBestPhotoUrl(), holder.imageView, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View loadedView) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View loadedView, Bitmap img) {
					if (img == null) {
						return;
					}

					// scale the image height to the screen width, keeping the aspect ratio
					int ih = img.getHeight();
					int iw = img.getWidth();
					// Example: on a 1080-pixel-wide screen, an 800 by 600 image gets height 1080 *
					// 600 / 800 = 810. Integer division drops any remainder.
					int ch = width * ih / iw;
					imageHolder.imageView.getLayoutParams().height = ch;
					imageHolder.imageView.requestLayout();

				}

				@Override
				public void onLoadingCancelled(String imageUri, View loadedView) {

				}
			});
			// Replaces the content container with the details fragment and adds it to the back
			// stack, so back returns here, where onCreateView reuses the loaded list. The
			// attraction id is passed as text under the key destID.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager fragMgr = getFragmentManager();
					if (fragMgr != null) {
						FragmentTransaction fragTxn = fragMgr.beginTransaction();

						Bundle args = new Bundle();
						AttractionDetailsFragment detailsFragment = new AttractionDetailsFragment();
						args.putString("name", attraction.getDisplayName());
						args.putString("destID",attraction.getId()+ "");
						detailsFragment.setArguments(args);
						fragTxn.replace(R.id.llFragmentReplace, detailsFragment);
						fragTxn.addToBackStack("xyz");
						fragTxn.commit();
					}
				}
			});
			return v;

		}

	}

	/**
	 * Reads the cached response for the proxied mappings URL and parses it into an array. Returns
	 * null when the text is shorter than 65 characters or when anything throws, including a null
	 * response.
	 */
	DestinationsPojo[] getDestinationsData() {
		String urlDestinationsMappings = "http://service.example:8080/HIQApi/GetAllDestinationsMappings";
		String urlDestinationsMappings_with_proxy = "http://service.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(urlDestinationsMappings);

		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// the client and request are never executed; the response comes from the cache manager
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet request = new HttpGet(urlDestinationsMappings_with_proxy);

			String api_json_response = CacheManager.getCachedResponseString(urlDestinationsMappings_with_proxy, getActivity().getApplicationContext());

			Gson gson = new Gson();

			if (api_json_response.length() < 65) {
				return null;
			}
			DestinationsPojo[] mappings = gson.fromJson(api_json_response, DestinationsPojo[].class);

			return mappings;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	DestinationAttractionsPojo getDestinationAttractionsData(String destId, String page) {
		String urlDestinationAttractions = "http://service.example:8080/HIQApi/GetDestinationAttractions?id=" + destId;
		// The page parameter is appended only when non-empty. For example, id 12 and page "2" give
		// "...GetDestinationAttractions?id=12&&page=2", and that whole URL is then encoded into
		// the proxy's url parameter.
		if(page!=null && page.length()>0)
			urlDestinationAttractions = urlDestinationAttractions+"&&page="+page;
		String urlDestinationAttractions_with_proxy = "http://service.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(urlDestinationAttractions);

		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// the client and request are never executed; the response comes from the cache manager
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet request = new HttpGet(urlDestinationAttractions_with_proxy);

			String api_json_response = CacheManager.getCachedResponseString(urlDestinationAttractions_with_proxy, getActivity().getApplicationContext());

			Gson gson = new Gson();

			// Responses under 65 characters are treated as no data, and the task then reports
			// failure.
			if (api_json_response.length() < 65) {
				return null;
			}
			DestinationAttractionsPojo attractionsPojo = gson.fromJson(api_json_response, DestinationAttractionsPojo.class);
			// A side effect the scroll listener reads to decide whether to request more pages.
			totalpages = attractionsPojo.getPageCount();
			return attractionsPojo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Maps destination name to id in insertion order, so the dropdown follows the response order.
	 * A repeated name keeps its first position and its last id.
	 */
	LinkedHashMap<String, String> results = new LinkedHashMap<String, String>();

	class DestinationsPojo {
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

		private String destinationName;
		private String destinationID;

		public void setDestinationMapping(String destinationMapping) {
			this.destinationMapping = destinationMapping;
		}

		public String getDestinationMapping() {
			return destinationMapping;
		}

		private String destinationMapping;
	}

	/**
	 * params[0] is the destination id and params[1] the page number as a string. The dialog is
	 * shown before the background read and dismissed on the UI thread afterwards.
	 */
	private class FetchDestinationAttractions extends AsyncTask<String, Void, DestinationAttractionsPojo> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected DestinationAttractionsPojo doInBackground(String... params) {
			return getDestinationAttractionsData(params[0],params[1]);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(DestinationAttractionsPojo resStatus) {
			progressDialog.dismiss();

			// A failed load shows a toast and, when the back stack has an entry, pops it so the
			// user leaves this screen. The calls are guarded because the fragment may already be
			// detached.
			if (resStatus == null) {
				try {
					Toast.makeText(getActivity().getApplicationContext(), "Oops. Something went wrong..", Toast.LENGTH_SHORT).show();
					if (getFragmentManager().getBackStackEntryCount() > 0)
						getFragmentManager().popBackStackImmediate();
				} catch (Exception e) {
				}
				return;
			}

			try {

				// A non-empty list means this is a later page, so its items are appended in place.
				// Otherwise it is the first page and the adapter is created and attached.
				// Exceptions, such as a response without embedded attractions, leave the list
				// unchanged.
				if(destinationsResults!=null && destinationsResults.size()>0){
					destinationsResults.addAll(resStatus.getEmbedded().getAttractions());
					adp.notifyDataSetChanged();
				}else{
					destinationsResults = resStatus.getEmbedded().getAttractions();
					adp = new AttractionsAdapter(getActivity(), R.layout.mironex_destinations_ranking_list_item, destinationsResults);
					lstViewResults.setAdapter(adp);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reads the destination mappings off the UI thread and, when the result is non-null, loads the
	 * names into the autocomplete dropdown.
	 */
	private class FetchDestinationsMappings extends AsyncTask<String, Void, DestinationsPojo[]> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected DestinationsPojo[] doInBackground(String... params) {
			return getDestinationsData();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(DestinationsPojo[] resStatus) {

			if (resStatus == null) {
				return;
			}

			try {
				for (DestinationsPojo res : resStatus) {
					results.put(res.destinationName, res.destinationID);
				}
				String[] array = results.keySet().toArray(new String[results.size()]);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, array);
				autocompleteEditText.setAdapter(adapter);
				// With a threshold of 1, suggestions appear after one typed character.
				autocompleteEditText.setThreshold(1);

			} catch (Exception e) {

			}
		}
	}

}
