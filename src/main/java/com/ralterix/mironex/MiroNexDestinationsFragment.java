/*
 * Shows a ranked, endlessly scrolling list of destinations and a name search box, and both lead to
 * a details screen for the chosen destination ID. When the view is created it starts two
 * background tasks side by side. One decodes a gzip-compressed JSON asset into a name-to-ID map
 * that feeds the autocomplete. The other fetches the first ranking page through a proxy URL read
 * via the cache manager. The scroll listener requests each later page and appends it to the list
 * the adapter already shows, until the page count from the last reply is passed; fields outlive
 * the view, so a recreated view reuses them.
 */
package com.ralterix.mironex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.mironex.api.destinationbyranking.pojos.Destination;
import com.mironex.api.destinationbyranking.pojos.GetDestinationsByRankingPojo;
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
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Holds the loaded state in instance fields rather than in the view, so a view rebuilt from the
 * back stack can show the same data without refetching.
 */
public class MiroNexDestinationsFragment extends Fragment implements View.OnClickListener {
	AutoCompleteTextView autocompleteEditText;
	/**
	 * Maps each destination display name to its ID; the autocomplete shows the keys in insertion
	 * order and a picked key is looked up here to get the ID.
	 */
	LinkedHashMap<String, String> results = new LinkedHashMap<String, String>();
	ListView lstViewResults;
	public List<Destination> destinationsResults;
	public TopDestinationsAdapter adp;
	public ScaleInAnimationAdapter swingRightInAnimationAdapter; 
	private ProgressDialog progressDialog;
	private Tracker tracker;
	/**
	 * Set from the page count of each ranking reply on the background thread and compared against
	 * the requested page number before loading more.
	 */
	private Integer totalpages;
	/**
	 * Builds the view, wires the search box and endless list, configures the image loader and
	 * analytics, and either starts the first fetches or rebinds data already held in the fields.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		PreferenceManager.getDefaultSharedPreferences(getActivity());
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Top Destinations to visit");
		View view = inflater.inflate(R.layout.holiday_iq_main_fragment,
				container, false);
		autocompleteEditText = (AutoCompleteTextView) view.findViewById(R.id.etPnrNumber);

		autocompleteEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position,
					long id) {
				// The adapter yields the display name; its ID comes from the map, so a name absent
				// from the map would pass a null ID to the details screen.
				String choosenDest = (String) adapter.getItemAtPosition(position);
				String choosenDestID = results.get(choosenDest);
				FragmentManager fragmentManager = getFragmentManager();
				if (fragmentManager != null) {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					Bundle args = new Bundle();
					DestinationDetailsFragment fragment = new DestinationDetailsFragment();
					args.putString("destID", choosenDestID);
					fragment.setArguments(args);
					transaction.setCustomAnimations(R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
					// Replacing the container and adding to the back stack lets the back button
					// return here; the fragment instance and its fields are kept while it sits on
					// the stack.
					transaction.replace(R.id.llFragmentReplace, fragment, "mmm");
					transaction.addToBackStack("MiroNexDestinationsFragment");
					transaction.commit();
				}
				// Closes the soft keyboard that stayed open from typing in the search box.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autocompleteEditText.getApplicationWindowToken(), 0);

			}
		});
		lstViewResults = (ListView) view.findViewById(R.id.listViewHiq);
		lstViewResults.setDividerHeight(0);
		lstViewResults.setDivider(null);
		lstViewResults.setOnScrollListener(new EndlessScrollListener() {
			
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Triggered only when new data needs to be appended to the list
				if(page > totalpages){
					return;
				}
				// The page number travels as a string and is appended as a query parameter; for
				// example page 3 requests the ranking URL with "?page=3".
				FetchDestinationsByRankings fr = new FetchDestinationsByRankings();
				// From Honeycomb on, plain execute runs tasks one after another on a serial
				// executor, so the thread pool executor is used to let fetches run concurrently as
				// they did on older versions.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					fr.execute(page + "");
				} else {
					fr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page + "");
				}

			}
		});
		// Destroying an already initialised loader first lets the init below apply this
		// configuration instead of keeping the earlier one.
		if (ImageLoader.getInstance().isInited()) {
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();
		}
		// Rows show a loading drawable while fetching, a fallback drawable for an empty URL, cache
		// to disk, and fade in over 200 ms whether the image came from network, disk or memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading2)
		.showImageForEmptyUri(R.drawable.no_image)
		.cacheOnDisk(true)
		.displayer(new FadeInBitmapDisplayer(200,true, true, true)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
		.defaultDisplayImageOptions(options)
		.build();
		ImageLoader.getInstance().init(config);
		
		GlobalClass application = (GlobalClass) getActivity().getApplicationContext();
		tracker = application.getTracker();
		tracker.setScreenName("MiroNex Destinations by Ranks Fragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // The dialog is shown by every ranking fetch and dismissed in its post-execute; being
        // cancelable, a tap outside hides it without stopping the task.
        progressDialog = new ProgressDialog(getActivity());
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage("Loading");
	    progressDialog.setCancelable(true);
	    progressDialog.setCanceledOnTouchOutside(true);
	    // Fetch only when no rows are held; otherwise the saved adapter and map are rebound, which
	    // is the case when this fragment's view is recreated on return from the details screen.
	    if (destinationsResults == null || destinationsResults.size() <= 0  || adp == null || adp.getCount() <= 0) {
	    	 FetchDestinationsMappingsNew fdestinations = new FetchDestinationsMappingsNew();
			 FetchDestinationsByRankings fr = new FetchDestinationsByRankings();
			 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				 // The empty string means no page parameter, so the first request uses the bare
				 // ranking URL.
				 fdestinations.execute("");
				 fr.execute("");
			 } else {
				 fdestinations.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				 fr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			 }		
	    }
	    else {
	    	lstViewResults.setAdapter(adp);	    	
	    	// The map survives with the fragment, so the suggestions are rebuilt from it; a
	    	// threshold of 1 shows suggestions after the first typed character.
	    	if(results.size() > 0) {
	    		try {
	    			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
		    			    android.R.layout.simple_dropdown_item_1line, results.keySet().toArray(new String[results.size()]));
		    			autocompleteEditText.setAdapter(adapter);
		    			autocompleteEditText.setThreshold(1);	
	    		} catch(Exception e) {}		    			
    		} 	
	    }			 
		return view;
	}

	

	/**
	 * Reads the full destination mapping through the proxy from the cache manager and parses it as
	 * an array; a reply shorter than 65 characters, or any exception while reading or parsing,
	 * yields null.
	 */
	DestinationsPojo[] getDestinationsData() {
		String URL = "http://api-server.example:8080/HIQApi/GetAllDestinationsMappings";
		String uri = "http://api-server.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(URL);
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget1 = new HttpGet(uri);

			 // The response body comes from the cache manager, keyed by the proxied URL.
			 String text =	 CacheManager.getCachedResponseString(uri, getActivity().getApplicationContext());
			Gson gson = new Gson();
			if(text.length() < 65){
				return null;
			}
			return gson.fromJson(text, DestinationsPojo[].class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same proxy and cache path as the mapping call but for one ranking page; an empty or null
	 * page number leaves the query off, and a parsed reply also updates the stored page count.
	 */
	GetDestinationsByRankingPojo getDestinationsByRankingData(String pageNumber) {
		String URL = "http://api-server.example:8080/HIQApi/GetDestinationsByRanking";
		String uri = "http://api-server.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(URL);
		if(pageNumber != null && pageNumber.length() > 0){
			URL+= "?page=" + pageNumber;
			// The whole target URL, query included, is encoded into the proxy's url parameter, so
			// the page number reaches the ranking service rather than the proxy.
			uri = "http://api-server.example/proxy/default.aspx?url=" + RailwayApiClient.encodeUrl(URL);
		}
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget1 = new HttpGet(uri);

			String text =	 CacheManager.getCachedResponseString(uri, getActivity().getApplicationContext());
			Gson gson = new Gson();
			if(text.length() < 65){
				return null;
			}
			GetDestinationsByRankingPojo dests = gson.fromJson(text, GetDestinationsByRankingPojo.class);
			// Stored before returning so the scroll listener can stop asking once the requested
			// page exceeds this count.
			totalpages = dests.getPageCount();
			return dests;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	

	/**
	 * Decompresses a gzip stream as UTF-8 text line by line, ending every line with a newline, and
	 * returns an empty string on any error.
	 */
	private String readGzipData(InputStream stream)
	{
		try {
			StringBuilder content = new StringBuilder();
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(stream), "UTF-8"));
			String line = null;
			while ((line = bufReader.readLine()) != null) {
				content.append(line + "\n");
			}
			return content.toString();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void onClick(View clickedView) {
	}

	/**
	 * Gson fills these fields by matching their names to the JSON keys of the server mapping
	 * reply.
	 */
	class DestinationsPojo{ 
		private String destinationName;	    
		private String destinationID;	    
		private String destinationMapping; 
		
		public void setDestinationName(String destinationName ){
			this.destinationName = destinationName;
		}
		
		public String getDestinationName(){
			return this.destinationName;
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


	// Field names match the keys of the bundled JSON mapping (N = name, I = id)
	class DestinationsNewPojo{
		private String N;
		private String I;
		
		public void setN(String destinationName){
			this.N = destinationName;
		}
		
		public String getN(){
			return this.N;
		}
		
		public void setI(String destinationId){
			this.I = destinationId;
		}
		
		public String getI(){
			return this.I;
		}
	}

	/**
	 * This loads the same name-to-id map from the server rather than the asset; nothing in the
	 * app starts it.
	 */
	private class FetchDestinationsMappings extends AsyncTask<String , Void, DestinationsPojo[] > {

		@Override	
		protected DestinationsPojo[] doInBackground(String... params) {
			// Runs the network read off the main thread; the result is applied to the map and
			// autocomplete in post-execute.
			return getDestinationsData();
		}

		protected void onPostExecute(DestinationsPojo[] result) {
			if(result == null) return;
			try {
				
				for (DestinationsPojo destinationsPojo : result) {
					// Duplicate names overwrite the earlier ID but keep the first position in the
					// map's order.
					results.put(destinationsPojo.destinationName, destinationsPojo.destinationID);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_dropdown_item_1line, results.keySet().toArray(new String[results.size()]));
				autocompleteEditText.setAdapter(adapter);
				autocompleteEditText.setThreshold(1);	
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
		}

	}
	
	/**
	 * Loads the name-to-ID map from the bundled asset instead of the network, then installs it as
	 * the autocomplete source on the main thread.
	 */
	private class FetchDestinationsMappingsNew extends AsyncTask<String , Void, DestinationsNewPojo[] > {

		@Override	
		protected DestinationsNewPojo[] doInBackground(String... params) {
			return readFromLocalZippedFile();
		}
		
		private DestinationsNewPojo[] readFromLocalZippedFile() {
			try {

        		// The asset holds a gzip-compressed JSON array of objects whose keys match the
        		// fields of DestinationsNewPojo.
        		final InputStream assetsInputStream  = getActivity().getAssets().open("destinations_mappings");
        		// Both the stream buffer and the read chunk are 32 bytes. The chunks are kept as
        		// bytes and decoded once at the end, so a multi-byte character split across two
        		// chunks stays whole.
        		GZIPInputStream gzipStream = new GZIPInputStream(assetsInputStream, 32);
        		
        		int length;
        		ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();
        		byte[] data = new byte[32];

        		while ((length = gzipStream.read(data)) != -1) {
        			jsonBytes.write(data, 0, length);
        		}
        		
        		gzipStream.close();
        		assetsInputStream.close();
        		Gson gson = new Gson();
        		return gson.fromJson(jsonBytes.toString("UTF-8"), DestinationsNewPojo[].class);
        	} catch (Exception e) {
				// A missing asset, corrupt gzip data or malformed JSON all end here, and
				// post-execute then leaves the search box without suggestions.
				return null;
			}
			
		}

		protected void onPostExecute(DestinationsNewPojo[] result) {
			if(result == null) return;
			try {
				
				for (DestinationsNewPojo destinationsPojo : result) {
					// Entries are added on top of whatever the map already holds, so repeated
					// loads keep one entry per name with the latest ID.
					results.put(destinationsPojo.N, destinationsPojo.I);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_dropdown_item_1line, results.keySet().toArray(new String[results.size()]));
				autocompleteEditText.setAdapter(adapter);
				autocompleteEditText.setThreshold(1);	
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
		}

	}

	 /**
	  * Fetches one ranking page, showing the progress dialog while it runs, and either starts the
	  * list or appends to it.
	  */
	 private class FetchDestinationsByRankings extends AsyncTask<String , Void, GetDestinationsByRankingPojo > {

	        @Override
	        protected void onPreExecute() {
	        	progressDialog.show();
	        }

	        @Override
	        protected GetDestinationsByRankingPojo doInBackground(String... params) {
	        	// The first parameter is the page number string; an empty one requests the first
	        	// page.
	        	return getDestinationsByRankingData(params[0]);
	        }


	        protected void onPostExecute(GetDestinationsByRankingPojo result) {
	        	// Detached (rotated or left) before the reply: there is no screen to fill in.
	        	if (getActivity() == null) return;
	        	if(progressDialog != null) {
	    	         progressDialog.dismiss();
	    	     }
	        	// On failure the user sees a toast and, if anything is on the back stack, the
	        	// previous screen is restored immediately.
	        	if(result == null) {
	        		try{
	        		Toast.makeText(getActivity(),
	        				"Oops. Something went wrong..", Toast.LENGTH_SHORT).show();
	        		if(getFragmentManager().getBackStackEntryCount() > 0){
	        			getFragmentManager().popBackStackImmediate();
	        		}
	        		} catch(Exception ex){}
	        		return;
	        	}
	        	try {
	        		 // Later pages are appended to the same list object the adapter was built
	        		 // with, so notifying the adapter is enough to show the new rows.
	        		 if(destinationsResults != null && destinationsResults.size() > 0){
	        			 destinationsResults.addAll(result.getEmbedded().getDestinations());
	        			 adp.notifyDataSetChanged();
	        		 } else {
	        			 destinationsResults = result.getEmbedded().getDestinations(); 
	        			 // The first page creates the adapter, which is then kept in a field and
	        			 // reused when the view is rebuilt.
	        			 adp = new TopDestinationsAdapter(getActivity(), R.layout.mironex_destinations_ranking_list_item, destinationsResults);
	        			 lstViewResults.setAdapter(adp);
	        		 }
	        	} catch (Exception e) {
	        		
	        	}
	        	
	        }
	    }

	 /**
	  * Renders each ranked destination as a city and state label over a cover photo sized to
	  * screen width, and opens its details when the row is tapped.
	  */
	 class TopDestinationsAdapter extends ArrayAdapter<Destination>{
		 List<Destination> destinations;
		 private int width;
		 public TopDestinationsAdapter(Context context, int resource, List<Destination> destinations) {
			super(context, resource, destinations);
			this.destinations = destinations;
		}
		 
		 class ViewHolder{
			 TextView tvState;
			 TextView tvCity;
			 ImageView imageView;
		 }
		 
		 /**
		  * once is never read.
		  */
		 boolean once = true;
		 @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;
			 if(convertView == null){			
				 // Screen width is measured only when a new row is inflated and is kept in a field
				 // shared by all rows.
				 DisplayMetrics dm = new DisplayMetrics();
				 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				 width = dm.widthPixels;
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.mironex_destinations_ranking_list_item, null);
				holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
				holder.tvCity = (TextView) convertView.findViewById(R.id.tvcity);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			 } else {
				 holder = (ViewHolder) convertView.getTag();
			 }
			
			 final Destination des = destinations.get(position);
			 holder.tvCity.setText(des.getDisplayName());
			 holder.tvState.setText(des.getStateName());
			 // A final copy of the holder lets the image callback resize the image view once the
			 // bitmap arrives.
			 final ViewHolder holder1 = holder;
			 ImageLoader.getInstance().displayImage(des.getCoverPhotoUrl(), holder.imageView,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View imageView) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
					if(loadedImage == null) {
						return;
					}
					// Scale the image height to keep its aspect ratio at full screen width
                    int newHeight = width * loadedImage.getHeight() / loadedImage.getWidth();
                    // For a 1080-pixel wide screen and an 800 by 600 image, the height becomes
                    // 1080 * 600 / 800 = 810 pixels; integer division drops any fraction.
                    holder1.imageView.getLayoutParams().height = newHeight;
                    holder1.imageView.requestLayout();
				}
				@Override
				public void onLoadingCancelled(String imageUri, View imageView) {
					
				}
			});
			 // A fresh listener is set on every bind so a recycled row opens the destination it
			 // currently shows.
			 convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View clickedView) {
					FragmentManager fragmentManager = getFragmentManager();
					if (fragmentManager != null) {
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						Bundle args = new Bundle();
						transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						DestinationDetailsFragment fragment = new DestinationDetailsFragment();
						// The numeric ID is turned into a string because the details screen reads
						// it as the "destID" string argument.
						args.putString("destID", des.getId()+"");
						fragment.setArguments(args);
						transaction.replace(R.id.llFragmentReplace, fragment);
						transaction.addToBackStack("xyz");
						transaction.commit();
					}
				}
			 });
			 return convertView;
		}
	 }

}
