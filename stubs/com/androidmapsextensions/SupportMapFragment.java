// Stands in for android-maps-extensions' SupportMapFragment: the Maps fragment with an extended map.
package com.androidmapsextensions;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {
    private GoogleMap extendedMap;

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    public GoogleMap getExtendedMap() {
        com.google.android.gms.maps.GoogleMap map = getMap();
        if (map == null) return null;
        if (extendedMap == null || extendedMap.real != map) extendedMap = new GoogleMap(map);
        return extendedMap;
    }
}
