/*
 * Shows a paged, sortable and filterable list of hotels for one destination and opens a detail
 * screen when a row is tapped. onCreateView wires the sort, filter and retry controls, then either
 * reattaches the kept adapter or reads destID, name, cin and cout from the arguments and starts
 * FetchHotelsForADestination for page 1. That task snapshots the static sort and filter choices of
 * MiroNexHotelsSortActivity and MiroNexHotelsFilterActivity when it is constructed, runs getHotels
 * off the UI thread, and then appends to destinationsResults or builds a new HotelsAdapter. The
 * endless scroll listener asks for later pages until totalpages, which getHotels updates from each
 * response. A GoogleApiClient, connected between onStart and onStop, supplies the lat and lng used
 * by the distance sort.
 */
package com.ralterix.mironex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.mironex.hotels.api.destinationhotels.pojos.DestinationHotelsPojo;
import com.mironex.hotels.api.destinationhotels.pojos.Hotel;
import com.mironex.hotels.api.destinationhotels.pojos.LatestReview;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MiroNexDestinationHotelsFragment extends Fragment implements
OnClickListener,ConnectionCallbacks,
OnConnectionFailedListener {
	View view;
	private LinearLayout hiqHotelsSortFilterMenu;
	LinkedHashMap<String,String> results=new LinkedHashMap<String,String>();
	AutoCompleteTextView autocompleteEditText;
	ListView lstViewResults;
	private Tracker tracker;
	private RelativeLayout rlSort,rlFilter,rlMap;
	private Button btntryAgain,btnResetFilters;
	private RelativeLayout rlRetryButtons;
	/**
	 * Page count from the latest parsed response, written by getHotels on the background thread;
	 * onLoadMore stops asking for pages once the page number exceeds it.
	 */
	private Integer totalpages;
	/**
	 * One dialog shared by every fetch task: each task shows it in onPreExecute and dismisses it
	 * in onPostExecute.
	 */
	private ProgressDialog progressDialog;
	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.holiday_iq_main_fragment, container,
				false);
		Tracker tracker = ((GlobalClass) getActivity().getApplicationContext()).getTracker();
		tracker.setScreenName("MiroNex Destination Hotels Fragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		// Must run before onStart, which calls connect on the client built here.
		buildGoogleApiClient();
		hiqHotelsSortFilterMenu=(LinearLayout)view.findViewById(R.id.linerLayoutHiqSort);
		// A null listener still marks the view clickable, so taps on the sort/filter bar are taken
		// by the bar itself.
		hiqHotelsSortFilterMenu.setOnClickListener(null);
		rlRetryButtons=(RelativeLayout)view.findViewById(R.id.rlRetryButtons);
		btntryAgain=(Button)view.findViewById(R.id.btnTryAgain);
		btnResetFilters=(Button)view.findViewById(R.id.btnResetFilters);
		// Clearing destinationsResults makes onPostExecute build a fresh adapter instead of
		// appending, so page 1 is fetched again with the current sort and filter.
		btntryAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				destinationsResults=null;
				FetchHotelsForADestination f=new FetchHotelsForADestination();
				// From Honeycomb on, execute runs tasks one at a time, so executeOnExecutor with
				// THREAD_POOL_EXECUTOR lets fetches run in parallel; older versions already ran
				// execute in parallel.
				if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB)
					f.execute(destID,"1",cin,cout);
				else
					f.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,destID,"1",cin,cout);
			}
		});
		btnResetFilters.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				destinationsResults=null;
				// The task constructor reads these static selections, so they must be cleared
				// before new FetchHotelsForADestination() is called, or the old sort and filter
				// would still be sent.
				MiroNexHotelsSortActivity.selectedSortType="";
				MiroNexHotelsFilterActivity.classFilter="";
				MiroNexHotelsFilterActivity.priceFilter="";
				MiroNexHotelsFilterActivity.groupFilter="";
				FetchHotelsForADestination f=new FetchHotelsForADestination();
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
				f.execute(destID,"1",cin,cout);
				else
					f.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,destID,"1",cin,cout);
			}
		});
		
		rlSort=(RelativeLayout)view.findViewById(R.id.rlSort);
		rlFilter=(RelativeLayout)view.findViewById(R.id.rlFilter);
		rlMap=(RelativeLayout)view.findViewById(R.id.rlMap);
		rlSort.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result comes back to onActivityResult under this request code, which reloads
				// page 1.
				Intent i=new Intent(getActivity(),MiroNexHotelsSortActivity.class);
				startActivityForResult(i,HIQ_HOTELS_SORT_FILTER_ACTIVITY_SORT);
			}
		});
		rlFilter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),MiroNexHotelsFilterActivity.class);
				startActivityForResult(i,HIQ_HOTELS_SORT_FILTER_ACTIVITY_FILTER);
			}
		});
		rlMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		autocompleteEditText=(AutoCompleteTextView)view.findViewById(R.id.etPnrNumber);
		autocompleteEditText.setVisibility(View.INVISIBLE);
		autocompleteEditText.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				

				}
			});
		lstViewResults=(ListView)view.findViewById(R.id.listViewHiq);
		lstViewResults.setDividerHeight(0);
		lstViewResults.setDivider(null);
		// The listener passes a 1-based page number; pages past totalpages are ignored, and the
		// rest are requested with the same destination and dates.
		lstViewResults.setOnScrollListener(new EndlessScrollListener(){
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				if(page>totalpages)
               		return;
           		FetchHotelsForADestination f=new FetchHotelsForADestination();
           		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
				f.execute(destID,""+page,cin,cout);
           		else  f.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,destID,""+page,cin,cout);
			}
		
			
		
		});
		// The library ignores init on an instance that is already initialised, so the instance is
		// destroyed first to make the configuration below take effect.
		if (ImageLoader.getInstance().isInited())
		{
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();
		}

		// Rows show a loading image while fetching and a fallback image for an empty URL; images
		// are cached on disk and faded in over 200 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading2)
		.showImageForEmptyUri(R.drawable.no_image)
		.cacheOnDisk(true)
		.displayer(new FadeInBitmapDisplayer(200,true,true,true))
		.build();

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options)
				.build();


		ImageLoader.getInstance().init(config);
		progressDialog=new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		// The dialog can be cancelled with Back or an outside touch, but the task keeps running
		// and onPostExecute still dismisses it.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		// When the view is recreated, for example after Back from the details screen, the fields
		// still hold the list and adapter, so the adapter is reattached without refetching.
		if(destinationsResults!=null && destinationsResults.size()>0 && adp!=null && adp.getCount()>0)
		{
			if(name!=null)
				((MainActivity)getActivity()).getSupportActionBar().setTitle(name+" hotels");
			lstViewResults.setAdapter(adp);
			hiqHotelsSortFilterMenu.setVisibility(View.VISIBLE);
			return view;
		}
		Bundle b=getArguments();
		if (b != null)
		{
			destID=b.getString("destID");
			name=b.getString("name");
			cin=b.getString("cin");
			cout=b.getString("cout");
			// If either date is missing, both are cleared, because getHotels adds date parameters
			// only when both are non-empty.
			if(cin==null || cout==null) {
				cin="";
				cout="";
			}
			if(name!=null)
				((MainActivity)getActivity()).getSupportActionBar().setTitle(name+" Hotels");
			if(destID!=null)
			{
				 FetchHotelsForADestination f=new FetchHotelsForADestination();
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
					 f.execute(destID,"1",cin,cout);
				else
					f.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,destID,"1",cin,cout);
			}
			
		}
		return view;

	}
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Registers this fragment for connection callbacks and failures and adds the location API,
	 * which onConnected uses for the last known position.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
	}
	@Override
	public void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}
	@Override
	public void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}
	/**
	 * Plain holder of destination name, id and mapping strings, set and read through its
	 * accessors.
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
	@Override
	public void onClick(View v) {
		

	}
	/**
	 * Builds the query from the destination id, optional dates, page, sort and filter fragments;
	 * for example, id 12, page "2", no dates, no sort and the default filter give
	 * id=12&&page=2&stars=1,2,3,4,5. The whole URL is then wrapped in the proxy URL, and the JSON
	 * response is parsed into DestinationHotelsPojo.
	 */
	DestinationHotelsPojo getHotels(String destID,String pageno,String cin,String cout,
			String sortURL,String filterURL) {
		String apiUrl="http://hotels-api.example:8080/HIQApi/GetDestinationHotels?id="+destID;
		// Dates arrive as "dd MMM yyyy" and are rewritten as "yyyy-MM-dd"; if either date fails to
		// parse, the exception is swallowed and neither date parameter is added, since the append
		// comes after both parses.
		if((cin.length()>0) && cout.length()>0) {
			try {
				SimpleDateFormat inputFormat=new SimpleDateFormat("dd MMM yyyy");
				SimpleDateFormat outputFormat=new SimpleDateFormat("yyyy-MM-dd");
				cin=outputFormat.format(inputFormat.parse(cin));
				cout=outputFormat.format(inputFormat.parse(cout));
				apiUrl=apiUrl+"&&cin="+cin+"&&cout="+cout;
			}
			catch(Exception e)
			{
				
			}
		}
		if(pageno!=null&& pageno.length()>0)
			apiUrl=apiUrl+"&&page="+pageno;
		if(sortURL!=null&& sortURL.length()>0)
		{
			apiUrl=apiUrl+""+sortURL;
		}
		if(filterURL!=null&&filterURL.length()>0)
		{
			apiUrl=apiUrl+""+filterURL;
		}
		Gson gson;
		try {
			
			// The full query URL is encoded and passed as the url parameter of the proxy endpoint;
			// this final string is what CacheManager is asked for.
			apiUrl="http://hotels-api.example/proxy/default.aspx?url="+RailwayApiClient.encodeUrl(apiUrl);
	        HttpParams params=new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			DefaultHttpClient httpClient = new DefaultHttpClient(params);
	        final HttpGet httpGet = new HttpGet(apiUrl);
            String json=CacheManager.getCachedResponseString(apiUrl,getActivity().getApplicationContext());
			 gson = new Gson();
			 // Any response shorter than 65 characters is treated as no result, and onPostExecute
			 // reports that null as an error.
			 if(json.length()<65) {
				 return null;
			 }
			DestinationHotelsPojo res = gson.fromJson(json,DestinationHotelsPojo.class);
			// Side effect shared with the scroll listener: the page count of every successful
			// response replaces totalpages.
			totalpages=res.getPageCount();
			return res;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Titles longer than 30 characters are cut to 29 plus "..." and then quoted, so a 40-character
	 * title becomes 34 characters; a 10-character title becomes 12 with quotes and is padded with
	 * spaces to 33, so the review lines line up.
	 */
	String getFormattedReview(LatestReview latestReview) {
		String title=latestReview.getTitle();
		if(title.length()>30)
		{
			title=title.substring(0,29)+"...";
		}
		title="\""+title+"\"";
		if(title.length()<33)
		title=padRight(title,33);
		return title;
	}
	/**
	 * Parses the server's "yyyy-MM-dd HH:mm:ss" timestamp in English and rewrites it as "d MMM
	 * yyyy"; if parsing fails, the trace is printed and an empty string is returned.
	 */
	String formatDate(String timeStampServer) {
		 DateFormat readFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		    DateFormat writeFormat = new SimpleDateFormat( "d MMM yyyy");
		    Date date=null;
		    String formattedDate="";
		    try {
		      date = readFormat.parse( timeStampServer );
		    } catch ( ParseException e ) {
		        e.printStackTrace();
		    }

		    if( date != null ) {
		       formattedDate = writeFormat.format( date );
		    }
		    return formattedDate;
	}
	 /**
	  * For n = 33 the format string is "%1$-33s", which left-justifies s and pads it with spaces
	  * to 33 characters; longer strings are returned unchanged.
	  */
	 public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);  
 }
	 /**
	  * Hotels collected over all loaded pages, and the list the adapter displays; when it is null
	  * or empty, the next successful fetch replaces the adapter instead of appending to it.
	  */
	 public List<Hotel> destinationsResults;
	 public HotelsAdapter adp;
	/**
	 * Binds each Hotel to a row through a view holder; a new row is inflated only when no recycled
	 * view is supplied.
	 */
	class HotelsAdapter extends ArrayAdapter<Hotel> {
		/**
		 * Screen width in pixels, taken when a row is inflated and used to scale the height of
		 * each loaded photo.
		 */
		private int width;

		List<Hotel> hotelList;
		public HotelsAdapter(Context context, int textViewResourceId,
				List<Hotel> hotels) {
			super(context, textViewResourceId, hotels);
			this.hotelList = hotels;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView==null) {
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				width=displaymetrics.widthPixels;
				holder = new ViewHolder();
				LayoutInflater inf = getActivity().getLayoutInflater();
				convertView=inf.inflate(R.layout.mironex_destination_hotels_list_item, null);
				holder.tvInfo=(TextView)convertView.findViewById(R.id.tvInfo);
				holder.tvLatestRatings=(TextView)convertView.findViewById(R.id.tvLatestRatings);
				holder.tvReviewDate=(TextView)convertView.findViewById(R.id.tvReviewDate);
				holder.tvRatingsInfo=(TextView)convertView.findViewById(R.id.tvRatingsInfo);
				holder.tvCity=(TextView)convertView.findViewById(R.id.tvcity);
				holder.tvPrice=(TextView)convertView.findViewById(R.id.tvPrice);
				holder.ratingBar=(RatingBar)convertView.findViewById(R.id.ratingBar1);
				holder.ratingBar2=(RatingBar)convertView.findViewById(R.id.ratingBar2);
				 // In a RatingBar's progress drawable, layer 2 is the filled stars and layer 0 the
				 // background; these are tinted yellow and white once per new row.
				 LayerDrawable starsDrawable = (LayerDrawable) holder.ratingBar2.getProgressDrawable();
			        starsDrawable.getDrawable(2).setColorFilter(Color.YELLOW, Mode.SRC_ATOP);
			        starsDrawable.getDrawable(0).setColorFilter(Color.WHITE, Mode.SRC_ATOP);
				holder.imageView=(ImageView)convertView.findViewById(R.id.imageView1);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Hotel hotel=hotelList.get(position);
			//Latest reviews
			String totalTitles="";
			String totalDates="";
			for(LatestReview latestReview:hotel.getLatestReviews()) {
				String title=getFormattedReview(latestReview);
				String readableDate=formatDate(latestReview.getReviewDate());
				totalTitles+=title+"\n";
				totalDates+=readableDate+"\n";
			}
			try {
			// This removes the trailing newline; with no reviews the strings are empty,
			// substring(0,-1) throws, and the catch leaves both texts empty.
			totalTitles=totalTitles.substring(0,totalTitles.length()-1);
			totalDates=totalDates.substring(0,totalDates.length()-1);
			}
			catch(Exception ee) {
				totalTitles="";
				totalDates="";
			}
			holder.tvLatestRatings.setText(totalTitles);
			holder.tvReviewDate.setText(totalDates);
			// Star class and user rating come as strings and are parsed to floats for the two
			// rating bars.
			holder.ratingBar2.setRating(Float.parseFloat(hotel.getStarRating()));
			// Prefixes the Indian rupee sign to the price and adds "Onwards" on a second line.
			holder.tvPrice.setText("\u20B9 "+hotel.getPrice()+"\nOnwards");
			holder.tvCity.setText(hotel.getName());
			holder.ratingBar.setRating(Float.parseFloat(hotel.getRating()));

			holder.tvInfo.setText("Ranked "+hotel.getRank()+" of "+hotel.getTotalHotelsCountInDestination()+" Hotels");
			holder.tvRatingsInfo.setText(hotel.getRatingsCount()+" Ratings & "+hotel.getReviewsCount()+" Reviews");
			//use ImageLoader to fill in image
			ImageLoader.getInstance().displayImage(hotel.getBestPhotoUrl(), holder.imageView,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(loadedImage==null)
						return;
					int width0=loadedImage.getWidth();
					int height0=loadedImage.getHeight();
					// Keeps the photo's aspect ratio at screen width: with width 1080 and an
					// 800x600 bitmap, the height becomes 1080*600/800 = 810.
					int finalHeight=(width*height0)/width0;
					holder.imageView.getLayoutParams().height= finalHeight;
					holder.imageView.requestLayout();
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			
			// Opens the details fragment with the hotel's name, its id as a string and the current
			// dates; adding it to the back stack lets Back return here, where onCreateView reuses
			// the kept list.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					FragmentManager fragmentManager=getFragmentManager();
					// getFragmentManager returns null once the fragment is detached, and then the
					// tap does nothing.
					if(fragmentManager!=null) {
						FragmentTransaction transFragment=fragmentManager.beginTransaction();
						Bundle b=new Bundle();
						Fragment f=new MiroNexHotelDetailsFragment();
						b.putString("name",hotel.getName());
						b.putString("hotelID",""+hotel.getId());
						b.putString("cin", cin);
						b.putString("cout",cout);
						f.setArguments(b);
						transFragment.replace(R.id.llFragmentReplace, f);
						transFragment.addToBackStack("xyz");
						transFragment.commit();
					}
				}
			});
			return convertView;
		}
		/**
		 * Caches the row's child views on its tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView tvLatestRatings;
			TextView tvReviewDate;
			TextView tvCity;
			TextView tvPrice;
			TextView tvRatingsInfo;
			TextView tvInfo;
			ImageView imageView;
			RatingBar ratingBar;
			RatingBar ratingBar2;
		}

	}
	public ScaleInAnimationAdapter swingRightInAnimationAdapter;
	@Override
	public void onConnected(Bundle arg0) {
		Location mLastLocation;
		try {
			 mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
					 mGoogleApiClient);
		}
		catch(SecurityException ss)
		{
			ss.printStackTrace();
			mLastLocation=null;
		}
		  if (mLastLocation != null) {
			   lat =String.valueOf(mLastLocation.getLatitude());
			   lng = String.valueOf(mLastLocation.getLongitude());
			   System.out.println(lat+":"+lng);
		  }
	}
	/**
	 * Empty until onConnected finds a location; the distance sort copies them into the query as
	 * they are.
	 */
	private String lat="",lng="";
	@Override
	public void onConnectionSuspended(int arg0) {
		System.out.println(""+arg0);		
	}

	@Override
	public void onConnectionFailed(ConnectionResult cr) {
		System.out.println(cr.getErrorCode());
	}
	private String destID;
	private String name;
	/**
	 * Dates in "dd MMM yyyy" form as taken from the arguments; both are empty when no stay dates
	 * were given.
	 */
	private String cin="",cout="";

	/**
	 * Its params are destID, page number, cin and cout, in that order. The constructor runs on the
	 * caller's thread, hides the retry buttons and fixes sortURL and filterURL from the static
	 * selections, so later changes to those selections do not affect a task already created.
	 */
	private class FetchHotelsForADestination extends AsyncTask<String,Void,DestinationHotelsPojo> {
		private String sortURL="";
		private String filterURL="";
		FetchHotelsForADestination() {
			rlRetryButtons.setVisibility(View.GONE);
			String selectedSortType=MiroNexHotelsSortActivity.selectedSortType;
			if(selectedSortType!=null && selectedSortType.length()>0)
			{
				// "ph2l" and "pl2h" select descending and ascending price, "dist" sends the
				// current coordinates with dist_latlng=40; "rank" and unknown codes leave sortURL
				// empty, so no sort parameters are sent.
				if(selectedSortType.equalsIgnoreCase("ph2l"))
				{
					//Sort by price high to low
					sortURL="&sort_by=price&sort_type=d";
				}
				else if(selectedSortType.equalsIgnoreCase("pl2h"))
				{
					//Sort by price low to high
					sortURL="&sort_by=price&sort_type=a";
				}
				else if(selectedSortType.equalsIgnoreCase("dist"))
				{
					//Sort by distance
					sortURL="&lat="+lat+"&lng="+lng+"&dist_latlng=40";
					
				}
				else if(selectedSortType.equalsIgnoreCase("rank"))
				{
					//default
				}
			}
			String classFilter=MiroNexHotelsFilterActivity.classFilter;
			// With no class filter chosen, all star classes 1 to 5 are sent, so filterURL always
			// holds a stars parameter.
			if(classFilter!=null && classFilter.length()>0)
				filterURL+="&stars="+classFilter;
			else
				filterURL+="&stars=1,2,3,4,5";
			// Price parameters come ready-formatted from the filter activity and are appended
			// unchanged.
			String priceFilter=MiroNexHotelsFilterActivity.getPriceFilterUrlParams();
			if(priceFilter!=null && priceFilter.length()>0)
				filterURL=filterURL+priceFilter;
			String groupFilter=MiroNexHotelsFilterActivity.groupFilter;
			if(groupFilter!=null && groupFilter.length()>0)
			{
				filterURL+="&grpid="+groupFilter;
			}
			
		}
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		@Override
		protected DestinationHotelsPojo doInBackground(String... params) {
			return getHotels(params[0],params[1],params[2],params[3],sortURL,filterURL);
		}

		@Override
		protected void onPostExecute(DestinationHotelsPojo destinationHotels) {
			// Dismissed before the null check, so the spinner closes on both failure and success.
			progressDialog.dismiss();
			if(destinationHotels==null) {
				// On failure the user is told and the fragment is popped from the back stack; the
				// try keeps a detached fragment, whose activity or manager is null, from crashing.
				try {
					Toast.makeText(getActivity().getApplicationContext(),"Oops. Something went wrong..",Toast.LENGTH_SHORT).show();
					if(getFragmentManager().getBackStackEntryCount()>0)
						getFragmentManager().popBackStackImmediate();
				}
				catch(Exception er){}
				return;
			}
			hiqHotelsSortFilterMenu.setVisibility(View.VISIBLE);
		try {
			// Pages after the first are appended to the existing list, which the adapter shares,
			// so notifyDataSetChanged shows them; for example, a second page of 10 hotels grows
			// the list to 20 rows.
			if(destinationsResults!=null && destinationsResults.size()>0)
			{
			  destinationsResults.addAll(destinationHotels.getEmbedded().getHotels());
			  adp.notifyDataSetChanged();
			}
			else
			{
			 destinationsResults=destinationHotels.getEmbedded().getHotels();
        adp = new HotelsAdapter(getActivity(), R.layout.mironex_destination_hotels_list_item,destinationsResults);
		        lstViewResults.setAdapter(adp);
		        // An empty first page shows the retry and reset buttons instead of a blank list.
		        if(destinationsResults.size()==0)
		        {
		        	rlRetryButtons.setVisibility(View.VISIBLE);
		        }
			}
		}
		catch(Exception nn)
		{}
		}

	}
	/**
	 * Request codes for the sort and filter screens, matched in onActivityResult.
	 */
	private static final int HIQ_HOTELS_SORT_FILTER_ACTIVITY_SORT=191;
	private static final int HIQ_HOTELS_SORT_FILTER_ACTIVITY_FILTER=192;
    @SuppressLint("NewApi") @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads; a cancelled sort or filter screen leaves the current list as it
        // is.
        if(resultCode==Activity.RESULT_OK)
        {
            switch(requestCode) {
                case HIQ_HOTELS_SORT_FILTER_ACTIVITY_SORT: {
                    // Clearing the list and adapter before the fetch makes onPostExecute build a
                    // new adapter for page 1 with the newly chosen sort.
                    destinationsResults=null;
                    adp.clear();
                    adp.notifyDataSetChanged();
                    FetchHotelsForADestination f=new FetchHotelsForADestination();
                    if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB)
                        f.execute(destID,"1",cin,cout);
                    else
                        f.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,destID,"1",cin,cout);
                }
                break;
                case HIQ_HOTELS_SORT_FILTER_ACTIVITY_FILTER: {
                    // Same reload as for sort: the constructor below reads the filter values just
                    // set by the filter screen.
                    destinationsResults=null;
                    adp.clear();
                    adp.notifyDataSetChanged();
                    FetchHotelsForADestination f=new FetchHotelsForADestination();
                    if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB)
                        f.execute(destID,"1",cin,cout);
                    else
                        f.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,destID,"1",cin,cout);
                }break;
            }
        }
    }
}
