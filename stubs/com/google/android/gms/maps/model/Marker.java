// Stands in for Maps' Marker: a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private boolean visible;
    private float alpha = 1;
    private BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        visible = options.isVisible();
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }
    /**
     * Unlike Maps, this stub has no getAlpha; alpha and icon are only kept.
     */
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public void showInfoWindow() { map.showInfoWindow(this); }

    public void remove() { map.removeMarker(this); }
}
