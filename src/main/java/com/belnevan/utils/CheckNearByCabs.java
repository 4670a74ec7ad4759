/*
 * Shows a map with a pin image above it and, whenever the camera position changes, turns the map
 * centre into an address line and fetches nearby cabs for that point, listing them as tappable
 * cards in a horizontal strip. onCreateView builds the views, nests a map fragment, starts a
 * thread that waits for the map, configures the image loader and builds the location client, which
 * onStart and onStop connect and disconnect. onConnected stores the last known position in lat and
 * lng, used once to centre the map. onCameraChange then drives two background paths: a geocoding
 * thread answering through an AddressFetchHandler, and a FetchNearbyCabs task that calls
 * getNearbyCabs and rebuilds the card list.
 */
package com.belnevan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.garrodex.GlobalClass;
import com.garrodex.MainActivity;
import com.garrodex.R;
import com.garrodex.services.RailwayApiClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckNearByCabs extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationChangeListener {
	
	private GoogleMap googleMap;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last known device position; both start at 0.0 and change only in onConnected, and
	 * centerMapToCurrentUserLocation uses whatever they hold at that moment.
	 */
	private double lat=0.0, lng=0.0;
	/**
	 * Kept on the instance, so the camera is moved to the device position at most once even if
	 * onCreateView runs again.
	 */
	private boolean hasMapCenteredToCurrentLocationOnce = false;
	private ProgressBar progressDialog;
	private LinearLayout cabsListArea;
	View view;
	LayoutInflater inflater;
	TextView tvAddress;
	/**
	 * Card views of the results now shown; onPostExecute clears and refills it so the click
	 * highlight only walks the current cards.
	 */
	ArrayList<View> cabsResultViews = new ArrayList<View>();
	private HorizontalScrollView horizontalScrollView;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.check_nearby_cabs_fragment, container, false);
		cabsListArea = (LinearLayout) view.findViewById(R.id.cabsList);
		tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.HorizontalScrollView);
		// Stays hidden until a fetch returns at least one cab.
		horizontalScrollView.setVisibility(View.GONE);
		//Google Analytics Tracking
		GlobalClass application = (GlobalClass) getActivity().getApplicationContext();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("Check Nearby cabs Fragment");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        
        progressDialog = (ProgressBar) view.findViewById(R.id.progressDialog);
        progressDialog.setVisibility(View.INVISIBLE);
        // Added through the child fragment manager so the map lives inside this fragment's mapCabs
        // container; its getMap stays null until the map is ready.
        SupportMapFragment myMapFragment = SupportMapFragment.newInstance();
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.mapCabs, myMapFragment);
		fragmentTransaction.commit();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Polls once a second on this worker thread until a map is available; the map
					// setup must run on the UI thread, hence runOnUiThread below.
					while (googleMap == null) {
						Thread.sleep(1000);
						googleMap = myMapFragment.getMap();
					}
					// getActivity() is null once the fragment is detached; then there is no map to wire.
					Activity activity = getActivity();
					if (activity == null) return;
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								ImageView pin = (ImageView)view.findViewById(R.id.imageView1);
								// Keeps the pin image drawn above the map view in the shared
								// layout.
								pin.bringToFront();
								googleMap.setMyLocationEnabled(false);
								googleMap.getUiSettings().setZoomControlsEnabled(false);
								googleMap.setOnMyLocationChangeListener(CheckNearByCabs.this);
								// Registering this listener is what starts address lookups and cab
								// fetches, since every later camera move calls onCameraChange.
								googleMap.setOnCameraChangeListener(CheckNearByCabs.this);
								googleMap.setPadding(0, 0, 0, 0);
								if(!hasMapCenteredToCurrentLocationOnce){
									// The camera animation itself fires onCameraChange, which
									// triggers the first lookup and fetch.
									centerMapToCurrentUserLocation();
									hasMapCenteredToCurrentLocationOnce = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		((MainActivity)getActivity()).getSupportActionBar().setTitle("Nearby Cabs");

		// init keeps an earlier configuration if the loader is already set up, so it is destroyed
		// first to let the options below apply.
		if(ImageLoader.getInstance().isInited()){
			System.out.println("Flush/Reinit Imageloader");
			ImageLoader.getInstance().destroy();
		}
		// White placeholder while loading or for an empty URI, disk caching on, and a 200 ms
		// fade-in when the image arrives.
		DisplayImageOptions	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.white)
			.showImageForEmptyUri(R.color.white)
			.cacheOnDisk(true)
			.displayer(new FadeInBitmapDisplayer(200, true, true, true))
			.build();
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration
		.Builder(getActivity())
		.defaultDisplayImageOptions(options)
		.build();
		ImageLoader.getInstance().init(imageLoaderConfiguration);
		// Built here because onStart, which runs after onCreateView, calls connect on this client.
		buildGoogleApiClient();
		return view;
	}
	private View getCabInfoItem(){
		// Inflated without a parent; onPostExecute adds it to cabsListArea.
		return inflater.inflate(R.layout.check_nearby_cabs_item, null);
	}
	@SuppressWarnings("deprecation")
	private ArrayList<GetNearbyCabsPojo> getNearbyCabs(String lat, String lng){
		ArrayList<GetNearbyCabsPojo> nearbyCabs = new ArrayList<GetNearbyCabsPojo>();
		// The coordinates go into the service URL, which passes through encodeUrl and is then sent
		// as the url parameter of a proxy request.
		String url =  RailwayApiClient.encodeUrl("http://cabs.example:8080/CabsAPI/GetNearbyCabs?lat="+lat+"&lng="+lng);
		String link = "http://cabs.example/proxy/default.aspx?url="+url;
		try {
			final HttpParams httpParams = new BasicHttpParams();
			// Waits 15 s to connect and 20 s between reads; a timeout throws and is caught below,
			// giving an empty list.
			HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(new HttpGet(link));
			InputStream inputStream = response.getEntity().getContent();
			String body = readGzipData(inputStream);
			Gson gson = new Gson();
			// Bodies of 64 characters or fewer are not parsed, and the method returns null.
			if(body.length()>64){
				GetNearbyCabsPojo[] fetchNearbyCabsResponse =  gson.fromJson(body, GetNearbyCabsPojo[].class);
				nearbyCabs.addAll(Arrays.asList(fetchNearbyCabsResponse));
				return nearbyCabs;
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return nearbyCabs;
		}
	}
	/**
	 * Decompresses the stream as gzip and decodes it as UTF-8, adding a newline after each line.
	 * Any failure, including a reply that is not gzip, returns "" and drops partial text; that
	 * empty body then makes getNearbyCabs return null.
	 */
	private String readGzipData(InputStream inputStream)
    {
    	StringBuilder builder = new StringBuilder();
    	try{
    		BufferedReader bufferedReader = new BufferedReader(
    				new InputStreamReader(new GZIPInputStream(inputStream), "UTF-8"));
    		String line = null;
			while ((line = bufferedReader.readLine()) != null)
			{
				builder.append(line + "\n");
			}
    	}catch(Exception e){
    		return "";
    	}
     	return builder.toString();
    }
	protected synchronized void buildGoogleApiClient() {
		// Only the location services API is added; connection callbacks and failures come back to
		// this fragment.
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

	@Override
	public void onConnected(Bundle connectionHint) {
		// getLastLocation can return null; lat and lng then keep their earlier values.
		Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (mLastLocation != null) {
			lat = mLastLocation.getLatitude();
			lng = mLastLocation.getLongitude();
			System.out.println(lat+":"+lng);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	private void centerMapToCurrentUserLocation() {
		// Zoom level 15 around the stored position, which is (0.0, 0.0) if no location has arrived
		// yet.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(15).build();
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}
	/**
	 * Geocoding can block, so it runs on a new thread, and the result comes back as a message that
	 * the handler processes on its own looper thread.
	 */
	void getAddressFromLocation(final double latitude, final double longitude,
			final Context context, final Handler handler) {
		Thread thread = new Thread() {
	        @Override 
	        public void run() {
	            String result = null;
	            try {
	                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
	                // Asks for at most one result.
	                List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
	                if (list != null && list.size() > 0) {
	                    Address address = list.get(0);
	                    // address lines, then locality, postal code and country
	                    StringBuilder addressBuilder = new StringBuilder();
	                    // For two address lines A and B the text becomes "A,B,locality,postal
	                    // code,country"; a part that is null is appended as the word null.
	                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
	                    	addressBuilder.append(address.getAddressLine(i)).append(",");
	                    }
	                    addressBuilder.append(address.getLocality()).append(",").append(address.getPostalCode()).append(",").append(address.getCountryName());
	                    result = addressBuilder.toString();
	                }
	            } catch (Exception e) {
	                // result stays null, so "NA" is sent below
	            } finally {
	                // Sent from finally so the handler gets a reply even after an exception; both
	                // branches use what 1, so the handler's case 1 reads either the joined address
	                // or "NA".
	                Message msg = Message.obtain();
	                msg.setTarget(handler);
	                if (result != null) {
	                    msg.what = 1;
	                    Bundle bundle = new Bundle();
	                    bundle.putString("address", result);
	                    msg.setData(bundle);
	                } else{
	                    msg.what = 1;
	                    Bundle bundle = new Bundle();
	                    bundle.putString("address", "NA");
	                    msg.setData(bundle);
	                }
	                msg.sendToTarget();
	            }
	        }
	    };
	    thread.start();
	}
	
	/** The handler of the latest camera move; an older one's address comes too late to show. */
	private AddressFetchHandler addressHandler;
	private class AddressFetchHandler extends Handler{
		@Override
		public void handleMessage(Message message) {
			// Runs on the UI thread, since onCameraChange creates each handler there, so tvAddress
			// can be set directly.
			if (this != addressHandler) return;
			String fetchedAddress = null;
			switch (message.what) {
				case 1:
					Bundle bundle = message.getData();
					fetchedAddress = bundle.getString("address");
					break;
				default:
					fetchedAddress = null;
			}
			// Display the address string
			tvAddress.setText(fetchedAddress);
            	
		}
	}


	@Override
	public void onMyLocationChange(Location location) {
		
	}
	FetchNearbyCabs task = null;
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Every camera move starts a new geocoding thread; these are never cancelled, but only the
		// newest handler shows what its thread finds.
		addressHandler = new AddressFetchHandler();
		getAddressFromLocation(cameraPosition.target.latitude, cameraPosition.target.longitude, getActivity(), addressHandler);
		if (task != null) {
			// A cancelled AsyncTask skips onPostExecute, so a slow older response cannot overwrite
			// the list for the new position.
			task.cancel(true);
		}
		task = new FetchNearbyCabs();
		// Coordinates travel as strings and reach getNearbyCabs as params[0] and params[1].
		task.execute(""+cameraPosition.target.latitude,""+cameraPosition.target.longitude);
	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so only the network call leaves the UI thread.
	 */
	private class FetchNearbyCabs extends AsyncTask<String, Void, ArrayList<GetNearbyCabsPojo>>{
		@Override
		protected void onPreExecute() {
			horizontalScrollView.setVisibility(View.GONE);
			progressDialog.setVisibility(View.VISIBLE);
		}
		@Override
		protected ArrayList<GetNearbyCabsPojo> doInBackground(String... params) {
			return getNearbyCabs(params[0], params[1]);
		}
		@Override
		protected void onPostExecute(ArrayList<GetNearbyCabsPojo> result) {
			progressDialog.setVisibility(View.GONE);
			// Old cards and their references are removed before the early return, so a failed or
			// empty fetch leaves an empty, hidden strip.
			cabsListArea.removeAllViews();
			cabsResultViews.clear();
			if(result==null || result.size()==0){
				return;
			}
			horizontalScrollView.setVisibility(View.VISIBLE);
			for(GetNearbyCabsPojo item: result){
				final View itemView = getCabInfoItem();
				cabsResultViews.add(itemView);
				itemView.setOnClickListener(new View.OnClickListener() {
					
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_UP:
								break;
							case MotionEvent.ACTION_MOVE:
								break;
						}
						return true;
					}
					
				
					@Override
					public void onClick(View v) {
						// highlight only the tapped cab
						for(View tempView : cabsResultViews){
							tempView.setBackgroundColor(Color.parseColor("#FFFFFF"));
						}
						v.setBackgroundColor(Color.parseColor("#7FFF00"));
					}
				});
				TextView tvCabName = (TextView) itemView.findViewById(R.id.tvCarName);
				ImageView ivImage = (ImageView) itemView.findViewById(R.id.ivCar);
				TextView tvETA = (TextView) itemView.findViewById(R.id.tvETA);
				// getProvider must be non-null, since equalsIgnoreCase is called on it; for this
				// one provider value the card shows provider-displayName, otherwise only the
				// display name.
				if(item.getProvider().equalsIgnoreCase("ola")){
					tvCabName.setText(item.getProvider()+"-"+item.getDisplayName());
				}else{
					tvCabName.setText(item.getDisplayName());
				}
				// The ETA is shown in whole minutes, e.g. 4 becomes "4 mins".
				tvETA.setText(item.getEtaMins()+" mins");
				// Loads asynchronously with the options from onCreateView, showing white until the
				// image arrives.
				ImageLoader.getInstance().displayImage(item.getImageURL(), ivImage);
				cabsListArea.addView(itemView);
			}
		}
	}
}
