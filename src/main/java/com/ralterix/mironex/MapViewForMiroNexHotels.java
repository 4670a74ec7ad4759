/*
 * Follows the same flow as the plain map screen, used for hotels. After getMapAsync delivers the
 * map to onMapReady, startWorking enables the location layer and compass and reads lat, lng and
 * name from the launching intent. It then plots a single red marker with its info window shown and
 * moves the camera there at zoom 15.
 */
package com.ralterix.mironex;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrodex.R;

import java.util.HashMap;

public class MapViewForMiroNexHotels extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Set only in onMapReady; startWorking and plotOnMap rely on it being non-null.
	 */
	private GoogleMap googleMap;
	private HashMap<String, String> data;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routes_mapview_fragment);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

	}

	private void startWorking() {

		try {
			googleMap.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		googleMap.getUiSettings().setCompassEnabled(true);

		// Without extras the map opens with no marker and the camera unmoved.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String lat = extras.getString("lat");
			String lng = extras.getString("lng");
			String name = extras.getString("name");

			try {
				plotOnMap(lat, lng, name);
			} catch (Exception e) {
				finish();
			}
		}

	}

	private void plotOnMap(String lat, String lng, String name) {

		MarkerOptions marker = new MarkerOptions();

		// parseDouble throws NullPointerException for a missing extra and NumberFormatException
		// for bad text; startWorking catches either and finishes the activity.
		double latt = Double.parseDouble(lat);
		double lngg = Double.parseDouble(lng);

		// Centre the map on the given location.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latt,
				lngg), 15f));

		marker.position(new LatLng(latt, lngg))
				.title(name)
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		googleMap.addMarker(marker).showInfoWindow();

	}

	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		startWorking();
	}

}
