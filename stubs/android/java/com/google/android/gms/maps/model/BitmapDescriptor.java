// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): holds a marker icon bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** e.g. "icono 72x72". */
    @Override
    public String toString() {
        return bitmap == null ? "icono (ninguno)" : "icono " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
