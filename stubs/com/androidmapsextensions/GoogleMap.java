// Stands in for android-maps-extensions' GoogleMap: wraps the Maps stand-in, handing out extended
// markers (with data) to the app's listeners.
package com.androidmapsextensions;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    final com.google.android.gms.maps.GoogleMap real;
    final Map<com.google.android.gms.maps.model.Marker, Marker> markers = new LinkedHashMap<>();

    GoogleMap(com.google.android.gms.maps.GoogleMap real) { this.real = real; }

    public UiSettings getUiSettings() { return real.getUiSettings(); }
    public Projection getProjection() { return real.getProjection(); }
    public void moveCamera(CameraUpdate update) { real.moveCamera(update); }
    public void animateCamera(CameraUpdate update) { real.animateCamera(update); }

    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        real.setOnCameraChangeListener(listener == null ? null : listener::onCameraChange);
    }

    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        real.setOnMarkerClickListener(listener == null ? null : m -> listener.onMarkerClick(markers.get(m)));
    }

    public void setInfoWindowAdapter(final InfoWindowAdapter adapter) {
        real.setInfoWindowAdapter(adapter == null ? null : new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {
            @Override public View getInfoWindow(com.google.android.gms.maps.model.Marker m) { return adapter.getInfoWindow(markers.get(m)); }
            @Override public View getInfoContents(com.google.android.gms.maps.model.Marker m) { return adapter.getInfoContents(markers.get(m)); }
        });
    }

    public void snapshot(SnapshotReadyCallback callback) { real.snapshot(callback::onSnapshotReady); }

    public Marker addMarker(MarkerOptions options) {
        com.google.android.gms.maps.model.Marker m = real.addMarker(options.real);
        Marker marker = new Marker(m, options.data, this);
        markers.put(m, marker);
        return marker;
    }

    public List<Marker> getMarkers() { return new ArrayList<>(markers.values()); }
}
