// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): no rendering; it keeps the markers,
// camera and settings and writes them as text into the SupportMapFragment's TextView.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraUpdate camera;
    private int mapType = MAP_TYPE_NORMAL;
    TextView view;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        render();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        render();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        render();
    }

    /**
     * One line each: "Marcador: <title> (<lat>, <lng>)" per marker, then
     * "Cámara: (<lat>, <lng>) zoom <zoom>", "Tipo: <normal|n>", "Controles de zoom: sí|no".
     */
    String describe() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append("Marcador: ").append(marker).append('\n');
        }
        if (camera != null) {
            text.append("Cámara: ").append(camera.target).append(" zoom ").append(camera.zoom).append('\n');
        }
        text.append("Tipo: ").append(mapType == MAP_TYPE_NORMAL ? "normal" : String.valueOf(mapType)).append('\n');
        text.append("Controles de zoom: ").append(uiSettings.zoomControlsEnabled ? "sí" : "no");
        return text.toString();
    }

    void render() {
        if (view != null) {
            view.setText(describe());
        }
    }
}
