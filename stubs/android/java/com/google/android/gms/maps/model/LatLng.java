// Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model): a latitude/longitude pair.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** e.g. "(19.4326, -99.1332)". */
    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + ")";
    }
}
