// Stands in for android-maps-extensions' Marker: a Maps marker that carries a data object.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class Marker {
    final com.google.android.gms.maps.model.Marker real;
    private final GoogleMap map;
    private final Object data;

    Marker(com.google.android.gms.maps.model.Marker real, Object data, GoogleMap map) {
        this.real = real;
        this.data = data;
        this.map = map;
    }

    /**
     * This returns Object, so callers must cast, whereas the library's getData is generic and
     * infers the type.
     */
    public Object getData() { return data; }

    public String getTitle() { return real.getTitle(); }

    public void setIcon(BitmapDescriptor icon) { real.setIcon(icon); }
    public void setVisible(boolean visible) { real.setVisible(visible); }
    public void setAlpha(float alpha) { real.setAlpha(alpha); }
    public void showInfoWindow() { real.showInfoWindow(); }

    public void remove() {
        real.remove();
        map.markers.remove(real);
    }
}
