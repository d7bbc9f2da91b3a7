/*
 * Centers a map on one company's coordinates and marks the spot with a half-size launcher icon.
 * onCreate only stores the four string extras and asks the fragment for its map; onMapReady,
 * called once the map is available, parses them and places the marker and the camera.
 */
package com.ixlalia.viga.view.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlalia.viga.R;

public class CompanyMapActy extends AppCompatActivity implements OnMapReadyCallback {

    /* Private Members */

    private String latSuc, lngSuc, zoomMap;
    private String compName;
    private Double mLat;
    private Double mLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Set Screen Layout */

        setContentView(R.layout.activity_company_map_acty);
        getSupportActionBar().setHomeButtonEnabled(true);

        /* Get Data And Params */

        Intent intData = getIntent();
        latSuc = intData.getStringExtra("latSucursal");
        lngSuc = intData.getStringExtra("lngSucursal");
        // Arrives as a string and is parsed with Float.parseFloat only when the map is ready.
        zoomMap = intData.getStringExtra("zoomMap");
        compName = intData.getStringExtra("compName");

        /* Obtain the SupportMapFragment */

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later on the main thread; the layout must contain the map fragment, or
        // findFragmentById returns null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap mGMap) {

        /* Set Map Marker and Camera Parameters */

        mLat = Double.parseDouble(latSuc);
        // Both strings must hold numbers, since parseDouble throws on null or non-numeric text;
        // "19.5" gives 19.5.
        mLng = Double.parseDouble(lngSuc);

        /* Create the marker icon from the launcher icon at half size */
        Bitmap bmpViga = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Integer division halves each side, so 144x144 becomes 72x72 and an odd width of 75
        // becomes 37; filter false scales without smoothing.
        bmpViga = Bitmap.createScaledBitmap(bmpViga, (bmpViga.getWidth()/2), (bmpViga.getHeight()/2), false);

        /* Adding the Marker */
        mGMap.addMarker(
            new MarkerOptions()
                .position(new LatLng(mLat, mLng)).title(compName)
                .icon(BitmapDescriptorFactory.fromBitmap(bmpViga))
                .flat(true)
        );

        /* Move the Camera */
        mGMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng),  Float.parseFloat(zoomMap)));

        /* Enable Zoom Controls */
        mGMap.getUiSettings().setZoomControlsEnabled(true);

        /* Set Map Type */
        mGMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Finishing returns to CompanyInfoActy, which started this screen without
                // finishing itself.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
