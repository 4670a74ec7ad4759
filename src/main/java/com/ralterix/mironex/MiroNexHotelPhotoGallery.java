/*
 * Shows a hotel's photos in a paged grid, using a hotel id and a type from the arguments, where 1
 * asks for admin photos and any other value asks for user photos. onCreateView starts a background
 * FetchHotelPhotos task for page 1. An endless scroll listener then starts one task per later page
 * until the page count from the latest response is passed. Each task builds a proxied request URL,
 * gets the response text through CacheManager and parses it with Gson into the pojo that matches
 * the type. On the UI thread the photos become ImageItem entries that either seed a new
 * GridViewAdapter or are appended to the list it already shows, and tapping a cell opens a
 * full-screen gallery over that list.
 */
package com.ralterix.mironex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.mironex.api.destinationphotos.pojos.DestinationPhoto;
import com.mironex.hotels.api.hotelphotos.pojos.HotelAdminPhoto;
import com.mironex.hotels.api.hotelphotos.pojos.HotelAdminPhotosPojo;
import com.mironex.hotels.api.hoteluserphotos.pojos.HotelUgcPhoto;
import com.mironex.hotels.api.hoteluserphotos.pojos.HotelUserPhotosPojo;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.garrodex.services.RailwayApiClient;
import com.network.utils.CacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Grid of photos for one hotel, paged from a proxied API; "type" 1 selects admin
 * photos, anything else user photos.
 */
public class MiroNexHotelPhotoGallery extends Fragment {
	
	private GridView gridView;
	private ProgressDialog progressDialog;
	private View view;
	private String hotelID;
	/**
	 * Photo type from the arguments. getHotelPhotos sends it in the request and picks the pojo
	 * class by it, and onPostExecute casts by the same value, so it must not change while a fetch
	 * runs.
	 */
	private int type;
	/**
	 * Items shown by the grid. The adapter is built on this same list, so appending to it and
	 * calling notifyDataSetChanged updates the grid without a new adapter.
	 */
	public ArrayList<ImageItem> imageData;
	public List<DestinationPhoto> destinationPhotos;
	public GridViewAdapter customGridAdapter;
	/**
	 * Page count from the latest response, null until the first one arrives; onLoadMore stops
	 * fetching past it.
	 */
	public Integer totalpages;

	View popupView;
	PopupWindow popupWindow;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.holiday_iq_gallery_main, container, false);

		gridView = (GridView) view.findViewById(R.id.gridView);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Photo Gallery");

		if(destinationPhotos!=null && destinationPhotos.size()>0)
		{
			destinationPhotos.clear();
		}
		
		// Capture Transactions for Tracking
	    Tracker tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("MiroNex Destinations Photo Gallery Fragment");
	    tracker.send(new HitBuilders.AppViewBuilder().build()); // Send and Analytics Event For Trascking
		
		//initialize and set the progress dialog
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		
		// Emptying the list makes the next result take the branch that builds a new adapter for
		// this newly inflated grid, instead of appending to an adapter bound to an earlier view.
		if(imageData!=null){
			imageData.clear(); // Clear Old Data
		}
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
		    hotelID = bundle.getString("destID");
			type = bundle.getInt("type");
			if(hotelID!=null && hotelID.length()>0){
				FetchHotelPhotos fetchHotelPhotos = new FetchHotelPhotos();
				// Since Honeycomb, execute runs AsyncTasks one after another on a shared serial
				// executor; the thread pool lets this fetch start without waiting behind other
				// tasks.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
					fetchHotelPhotos.execute(hotelID,"1");
				else 
					fetchHotelPhotos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,hotelID,"1");
			}
			else{
				// With no hotel id there is nothing to show, so the fragment steps back
				// instead of leaving an empty grid.
				if(getFragmentManager().getBackStackEntryCount() > 0)
				{
					getFragmentManager().popBackStackImmediate();
				}
			}
		}
		
		// The image loader is a process-wide singleton, so an earlier initialisation is torn down
		// first to let this configuration, with its placeholder and disk-cache options, take
		// effect.
		if(ImageLoader.getInstance().isInited()){
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();	
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading2)
				.showImageForEmptyUri(R.drawable.loading2)
				.cacheOnDisk(true)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options)
				.build();

		ImageLoader.getInstance().init(config);
		
		gridView.setOnScrollListener(new EndlessScrollListener() {
			@SuppressLint("NewApi")
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Page numbers come from EndlessScrollListener. With a page count of 3, page 4
				// returns here without a request, so scrolling past the end starts no more
				// fetches.
				if(page>totalpages)
				{
					return;
				}
				FetchHotelPhotos fetchHotelPhotos = new FetchHotelPhotos();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					fetchHotelPhotos.execute(hotelID,page+"");
				else 
					fetchHotelPhotos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,hotelID,page+"");
			}
		});

		return view;
	}
	
	// Convert destination photos into grid items
	private ArrayList<ImageItem> getData(List<DestinationPhoto> photos) {
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

		Iterator<DestinationPhoto> it = photos.iterator();

		while (it.hasNext()) {
			DestinationPhoto dp = it.next();
			imageItems.add(new ImageItem(dp.getUrl(), dp.getCaption()));
		}
		return imageItems;
	}
	
	
	/**
	 * Adapter over the shared imageData list; each cell loads its image by URL and opens the
	 * full-screen view when tapped.
	 */
	class GridViewAdapter extends ArrayAdapter<ImageItem> {
		private Context context;
		private int layoutResourceId;
		private ArrayList<ImageItem> data = new ArrayList<ImageItem>();

		public GridViewAdapter(Context context, int layoutResourceId,
				ArrayList<ImageItem> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			// A recycled row already carries its ViewHolder in its tag, so only new rows are
			// inflated and looked up.
			if (row == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) row.findViewById(R.id.image);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			ImageItem item = data.get(position);

			com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
					.getInstance();

			// The click listener is set on every bind because a recycled row must open the
			// position it now shows, not the one it was first built for.
			imageLoader.displayImage(item.getImage(), holder.image);
			 row.setOnClickListener(new View.OnClickListener() {
				  
				 @Override 
				 public void onClick(View row) { 
					 
					 FragmentManager fragmentManager = getFragmentManager();
					 if(fragmentManager!=null){
						 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						 Bundle bundle = new Bundle();                 
						 fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
						 FullScreenPhotoGalleryFragment fullscreenImage = new FullScreenPhotoGalleryFragment();                    
						 // The full-screen fragment gets the whole list and the tapped position,
						 // so it starts at this photo and can page through the rest; the
						 // back-stack entry returns to this grid.
						 bundle.putParcelableArrayList("images", data);
						 bundle.putInt("position",position); 
						 fullscreenImage.setArguments(bundle);
						 fragmentTransaction.replace(R.id.llFragmentReplace, fullscreenImage); 
						 fragmentTransaction.addToBackStack("xyz");
						 fragmentTransaction.commit();
					 }
				 } }); 

			return row;
		}

		class ViewHolder {
			ImageView image;
		}
	}
	
	/**
	 * Runs one page fetch; params are the hotel id and the page number as strings.
	 */
	private class FetchHotelPhotos extends AsyncTask<String, Void, Object> { // <Input, Progress, Result>

		@Override
		protected void onPreExecute() {
			// Every page fetch, including those started by scrolling, shows the same shared
			// dialog, and each finished task dismisses it.
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {

			return getHotelPhotos(params[0],params[1]);
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(Object result) {
	
			progressDialog.dismiss();
	
			if(result == null){
				// Show Error Message
				try{
					Toast.makeText(getActivity().getApplicationContext(), "Oops. Something went wrong..", Toast.LENGTH_SHORT).show();
				}
				catch(Exception e){
	
				}
			}
			else{
				if(type==1)
				{
					// Each response refreshes the page count. A non-empty list means an earlier
					// page is on screen, so the new photos are appended; otherwise this is the
					// first page, and a new list and adapter are set.
					totalpages = ((HotelAdminPhotosPojo) result).getPageCount();
					if(imageData!=null && imageData.size()>0)
					{
						imageData.addAll(getAdminPhotos(((HotelAdminPhotosPojo) result).getEmbedded().getHotelAdminPhotos()));
						customGridAdapter.notifyDataSetChanged();
					}
					else
					{
						imageData = getAdminPhotos(((HotelAdminPhotosPojo) result).getEmbedded().getHotelAdminPhotos()); 
						// If building the adapter throws, for example with getActivity() null
						// after detaching, the exception is swallowed and whatever adapter value
						// the field holds is set on the grid.
						try{
							customGridAdapter = new GridViewAdapter(getActivity().getApplicationContext(), R.layout.hiq_gallery_row_grid, imageData);
						}
						catch(Exception e){
							
						}	
						gridView.setAdapter(customGridAdapter);	
					}
				}
				else
				{
					// Same flow as the admin branch, with the user-photo pojo and its list.
					totalpages = ((HotelUserPhotosPojo) result).getPageCount();
					if(imageData!=null && imageData.size()>0)
					{
						imageData.addAll(getUserPhotos(((HotelUserPhotosPojo) result).getEmbedded().getHotelUgcPhotos()));
						customGridAdapter.notifyDataSetChanged();
					}
					else
					{
						imageData = getUserPhotos(((HotelUserPhotosPojo) result).getEmbedded().getHotelUgcPhotos());
						try{
							customGridAdapter = new GridViewAdapter(getActivity().getApplicationContext(), R.layout.hiq_gallery_row_grid, imageData);
						}
						catch(Exception e){
							
						}				
						gridView.setAdapter(customGridAdapter);	
					}
				}
			}
		}
		/**
		 * Turns user photos into ImageItem entries of URL and caption, in response order.
		 */
		private ArrayList<ImageItem> getUserPhotos(List<HotelUgcPhoto> list) {

			ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

			Iterator<HotelUgcPhoto> it = list.iterator();

			while (it.hasNext()) {
				HotelUgcPhoto dp = it.next();
				imageItems.add(new ImageItem(dp.getUrl(), dp.getCaption()));
			}
			return imageItems;
		
		}
		/**
		 * Same mapping for admin photos.
		 */
		private ArrayList<ImageItem> getAdminPhotos(List<HotelAdminPhoto> list) {
			ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

			Iterator<HotelAdminPhoto> it = list.iterator();

			while (it.hasNext()) {
				HotelAdminPhoto dp = it.next();
				imageItems.add(new ImageItem(dp.getUrl(), dp.getCaption()));
			}
			return imageItems;
		}
	}
	
	/**
	 * Dismisses the popup only when one exists and is showing, so pausing with no popup does
	 * nothing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(popupWindow!=null)
		{
			if(popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}
		}
		
	}
	
	/**
	 * Runs on the background thread. Returns a HotelAdminPhotosPojo when type is 1 and a
	 * HotelUserPhotosPojo otherwise. It returns null on a short response or any exception, which
	 * onPostExecute reports as an error.
	 */
	Object getHotelPhotos(String id,String page) { // Fetch Data from JSON using HTTP Request
		
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used. 
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			
			// The inner API URL carries the id, the type and, when given, the page. It is encoded
			// into the url parameter of the proxy address, and that address is what CacheManager
			// is asked for.
			String apiUrl = "http://service.example:8080/HIQApi/GetHotelPhotos?id="+id+"&&type="+type;
			if(page!=null && page.length()>0)
				apiUrl+="&&page="+page;
			String url = "http://service.example/proxy/default.aspx?url="+ RailwayApiClient.encodeUrl(apiUrl);
			HttpGet httpGet = new HttpGet(url);

			String result = CacheManager.getCachedResponseString(
					url, getActivity()
							.getApplicationContext());

			Gson gson = new Gson();
			
			// Text shorter than 65 characters counts as a failed fetch and is not parsed. A null
			// result throws here instead, and the catch also turns that into null.
			if(result.length()<65){
				return null;
			}
			else if(type==1)
			{
				return gson.fromJson(result, HotelAdminPhotosPojo.class);
			}
			else
			{
				return gson.fromJson(result, HotelUserPhotosPojo.class);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		return null;
	}
}
