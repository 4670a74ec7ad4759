// Stand-in for Google Maps' CameraPosition: the target the camera looks at (nothing is drawn, so the zoom is not kept).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    private CameraPosition(LatLng target) {
        this.target = target;
    }

    public static final class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target);
        }
    }
}
