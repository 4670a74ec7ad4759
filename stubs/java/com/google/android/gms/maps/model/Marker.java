// Stand-in for Google Maps markers: the options the marker was added with, and whether its info window was shown.
package com.google.android.gms.maps.model;

public final class Marker {

    public final MarkerOptions options;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
