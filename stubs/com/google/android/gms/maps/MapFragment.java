// Stands in for Maps' MapFragment (framework fragment): its view is the stand-in map's view;
// getMap() is null until that view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    public GoogleMap getMap() { return getView() == null ? null : map; }
}
