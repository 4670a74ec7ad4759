// Stand-in for Google Maps markers: nothing is drawn, so there is no info window to show.
package com.google.android.gms.maps.model;

public final class Marker {

    public void showInfoWindow() {
    }
}
