/*
 * Lets the user choose a location deviation of none, 100, 250, 500 or 1000 metres. While the
 * fragment is resumed, it runs the location service when fine-location permission is granted, and
 * it receives Location events from the bus into currentLocation. Leaving by the back button calls
 * finish. finish saves the chosen deviation to the profile, stores the coordinates that
 * Utils.getLocationWithDeviation returns for the latest fix when one has arrived, stops the
 * service and pops the "deviation" back-stack entry.
 */
package io.elteren.liana.tablet;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LocationService;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviationFragment extends Fragment {

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.list)
    ListView mList;

    private DrawerArrowDrawable drawerArrowDrawable;

    /**
     * Holds the last Location from the bus. It stays null until one arrives, and then finish
     * leaves the stored coordinates unchanged.
     */
    private Location currentLocation;

    /**
     * Row order must match the index-to-metres mapping in onCreateView and finish, where index 0
     * means 0 and index 4 means 1000.
     */
    private ArrayList<String> deviations = new ArrayList<> (Arrays.asList("None", "100m", "250m", "500m", "1000m"));
    private ArrayAdapter adapter;

    private Intent locationService;
    private Profile mProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_deviation, container, false);
        ButterKnife.inject(this, v);

        setBackArrow();

        locationService = new Intent(getActivity(), LocationService.class);


        mProfile = Profile.getInstance(getActivity());

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_language, deviations);

        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(adapter);

        // A stored value outside 0, 100, 250, 500 and 1000, say 300, checks no row, and finish
        // then saves 0 unless the user picks a row.
        int currentDeviation = mProfile.getLocationDeviation();
        if (currentDeviation == 0){
            mList.setItemChecked(0, true);
        } else if (currentDeviation == 100){
            mList.setItemChecked(1, true);
        } else if (currentDeviation == 250){
            mList.setItemChecked(2, true);
        } else if (currentDeviation == 500){
            mList.setItemChecked(3, true);
        } else if (currentDeviation == 1000){
            mList.setItemChecked(4, true);
        }

        return v;
    }

    public void finish() {

        int cntChoice = mList.getCount();
        int deviation = 0;
        // In single choice mode at most one position is checked; with none checked, the loop
        // leaves deviation at 0.
        SparseBooleanArray sparseBooleanArray = mList.getCheckedItemPositions();
        for(int i = 0; i < cntChoice; i++){
            if(sparseBooleanArray.get(i)) {
                if (i == 0){
                    deviation = 0;
                } else if (i == 1){
                    deviation = 100;
                } else if (i == 2){
                    deviation = 250;
                } else if (i == 3){
                    deviation = 500;
                } else if (i == 4){
                    deviation = 1000;
                }
            }
        }

        mProfile.setLocationDeviation(deviation);

        if (currentLocation != null) {
            // The profile gets the coordinates of the returned location as decimal strings, not
            // those of the raw fix.
            Location locationWithDeviation = Utils.getLocationWithDeviation(currentLocation, deviation);

            mProfile.setLatitude(String.valueOf(locationWithDeviation.getLatitude()));
            mProfile.setLongitude(String.valueOf(locationWithDeviation.getLongitude()));
        }

        // The service is stopped here as well as in onPause, because this screen is leaving.
        getActivity().stopService(locationService);

        getActivity().getSupportFragmentManager().popBackStack("deviation", FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    @OnClick(R.id.btnBack)
    void back()
    {
        finish();
    }

    void setBackArrow()
    {
        final Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));

        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1.0f);
    }

    @Override
    public void onResume() {
        super.onResume();

        // gotLocation receives Location events only between this register call and the unregister
        // in onPause.
        BusProvider.getInstance().register(this);
        // Without the permission, the service is not started and currentLocation keeps whatever it
        // held, so finish may save only the deviation.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getActivity().startService(locationService);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().stopService(locationService);

        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void gotLocation(Location loc){

        currentLocation = loc;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
