// Stand-in for Google Maps: the callback that receives the (stand-in) map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
