// Stands in for android-maps-extensions' MarkerOptions: Maps' options plus a data object.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    final com.google.android.gms.maps.model.MarkerOptions real = new com.google.android.gms.maps.model.MarkerOptions();
    Object data;

    public MarkerOptions position(LatLng position) { real.position(position); return this; }
    public MarkerOptions title(String title) { real.title(title); return this; }
    public MarkerOptions visible(boolean visible) { real.visible(visible); return this; }
    public MarkerOptions data(Object data) { this.data = data; return this; }
}
