// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): chained marker settings.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean flat;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    /** e.g. "Viga Centro (19.4326, -99.1332)"; the map stand-in shows this text. */
    @Override
    public String toString() {
        return title + " " + position;
    }
}
