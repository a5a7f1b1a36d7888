package io.elteren.liana.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.elteren.liana.R;
import io.elteren.liana.service.LocationService;

/**
 * Holds the map and the radar: one of them is shown in mapRadarFrame, the bar above switches.
 * The map comes first.
 */
public class MapRadarFragment extends Fragment {

    private TextView mBtnMap;
    private TextView mBtnRadar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_radar, container, false);
        mBtnMap = (TextView) v.findViewById(R.id.btnShowMap);
        mBtnRadar = (TextView) v.findViewById(R.id.btnShowRadar);
        mBtnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                map();
            }
        });
        mBtnRadar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radar();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After re-creation the child manager brings back whichever of the two was shown.
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.mapRadarFrame);
        if (shown == null) {
            map();
        } else {
            select(shown instanceof RadarFragment);
        }
    }

    public void map() {
        select(false);
        getChildFragmentManager().beginTransaction().replace(R.id.mapRadarFrame, new MapFragment()).commit();
    }

    /**
     * On phones the radar loads its users on the first UpdateRadarEvent, which the main screen
     * posts for each Location; so a fresh fix is asked for here.
     */
    public void radar() {
        select(true);
        getChildFragmentManager().beginTransaction().replace(R.id.mapRadarFrame, new RadarFragment()).commit();
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getActivity().startService(new Intent(getActivity(), LocationService.class));
        }
    }

    private void select(boolean radar) {
        mBtnMap.setActivated(!radar);
        mBtnMap.setEnabled(radar);
        mBtnRadar.setActivated(radar);
        mBtnRadar.setEnabled(!radar);
        mBtnMap.setTextColor(getResources().getColor(radar ? R.color.blue_lighten : R.color.white));
        mBtnRadar.setTextColor(getResources().getColor(radar ? R.color.white : R.color.blue_lighten));
    }
}
