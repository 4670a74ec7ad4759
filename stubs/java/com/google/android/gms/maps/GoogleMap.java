// Stand-in for Google Maps' GoogleMap: draws nothing; keeps the markers, polylines and camera it is given (public, for tests).
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    /** The last camera update given to moveCamera or animateCamera, or null. */
    public CameraUpdate lastCameraUpdate;

    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap() {
    }

    /** There is no location layer here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker();
    }

    /**
     * Returns nothing here; Google Maps returns the Polyline it adds.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        lastCameraUpdate = update;
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(update.position);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once; Google Maps animates the camera to the update.
        moveCamera(update);
    }

    /** There is no location layer here, so the location never changes. */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }
}
