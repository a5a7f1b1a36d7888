/*
 * Shows nearby users on a radar view that is centred on the user and turned with the device's
 * heading. On tablets the list loads when the view is created. It loads again whenever an
 * UpdateRadarEvent arrives on the bus while the fragment is resumed. Each load fetches two pages
 * in the background and computes every user's distance in kilometres, or in miles for a US locale.
 * It then sorts the list and hands it to the radar with ring radii taken from the farthest and
 * nearest users. Rotation-vector sensor events, received between onResume and onPause, set the
 * radar's angle.
 */
package io.elteren.liana.fragments;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.squareup.otto.Subscribe;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.BackgroundReadyEvent;
import io.elteren.liana.beans.UpdateRadarEvent;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LocationService;
import io.elteren.liana.views.RadarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RadarFragment extends Fragment implements SensorEventListener {

    @InjectView(R.id.radar)
    RadarView mRadar;

    @InjectView(R.id.actionBar)
    RelativeLayout mActionBar;

    private SupportMapFragment fragment;
    private GoogleMap map;

    /**
     * Obtained in onCreateView; onResume registers this fragment for rotation-vector events and
     * onPause unregisters it.
     */
    private SensorManager mSensorManager;
    /**
     * Reused buffers that each sensor event writes: the 3x3 rotation matrix and the azimuth, pitch
     * and roll.
     */
    float[] rMat = new float[9];
    float[] orientation = new float[3];
    private Profile mProfile;
    /**
     * Collects the pages emitted by one load and is sorted in place when the load completes.
     */
    ArrayList<UsersList> usersList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_radar, container, false);
        ButterKnife.inject(this, v);

        mSensorManager = (SensorManager) getActivity()
                .getSystemService(getActivity().SENSOR_SERVICE);

        locationService = new Intent(getActivity(), LocationService.class);
        mProfile = Profile.getInstance(getActivity());
        // The radar centre is set only when a latitude is stored; the profile keeps its
        // coordinates as strings.
        if (!mProfile.getLatitude().equals("")) {
            mRadar.setMyLocation(Double.parseDouble(mProfile.getLatitude()), Double.parseDouble(mProfile.getLongitude()));
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            mActionBar.setVisibility(View.VISIBLE);
            updateUsersList();

        }

        return v;
    }


    private void updateUsersList(){

        // Clearing here drops the previous result, so the list holds only this load's pages.
        usersList.clear();

        // The two calls to getNearbyUsersList, for pages 0 and 1, run on an io thread, and each
        // page is delivered to onNext on the main thread. Adding the subscription to
        // compositeSubscription lets onStop cancel it.
        compositeSubscription.add(Observable.create(new Observable.OnSubscribe<List<UsersList>>() {
                @Override
                public void call(Subscriber<? super List<UsersList>> subscriber) {
                    for (int i=0;i<2;i++){
                        subscriber.onNext(LianaApp.apiClient.getNearbyUsersList(i));
                    }
                    subscriber.onCompleted();
                }
            }).cache().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<UsersList>>() {
            @Override
            public void onCompleted() {
                // With no users, nothing on the radar changes.
                if (usersList.size() > 0) {

                    // sectionize sets each user's distance, which the sort below needs.
                    usersList = (ArrayList<UsersList>) sectionize(usersList);

                    // The list is sorted farthest first, so index 0 is the farthest user and the
                    // last index is the nearest.
                    Collections.sort(usersList, (lhs, rhs) -> (lhs.getDistance() > rhs.getDistance()) ? -1 : (lhs.getDistance() < rhs.getDistance()) ? 1 : 0);

                    // Outside a US locale, distances are kilometres scaled by 1000; in a US locale
                    // they are miles scaled by 1760. Example: for distances 3.2 and 0.3, the max
                    // radius is 5 × 1000 = 5000. The nearest user falls in the 0.5 bucket, so the
                    // min radius is its own distance, 0.3 × 1000 = 300; a nearest user at 1.5
                    // would instead give 2 × 1000 = 2000.
                    if (!Locale.getDefault().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country())) {
                        mRadar.setMaxRadius((int) (getValue(usersList.get(0)) * 1000));
                        if (getValue(usersList.get(usersList.size() - 1)) == 0.5) {
                            mRadar.setMinRadius((int) (usersList.get(usersList.size() - 1).getDistance() * 1000));
                        }
                        else {
                            mRadar.setMinRadius((int) (getValue(usersList.get(usersList.size() - 1)) * 1000));
                        }
                    }
                    else {
                        mRadar.setMaxRadius((int) (getValue(usersList.get(0)) * 1760)); // U.S Miles
                        if (getValue(usersList.get(usersList.size() - 1)) == 0.5) {
                            mRadar.setMinRadius((int) (usersList.get(usersList.size() - 1).getDistance() * 1760));
                        }
                        else {
                            mRadar.setMinRadius((int) (getValue(usersList.get(usersList.size() - 1)) * 1760));
                        }
                    }

                    mRadar.setUsers(usersList);
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<UsersList> usersLists) {
                // Pages arrive one at a time, and processing waits for onCompleted after both.
                usersList.addAll(usersLists);
            }
        }));

    }

    /**
     * Returns the smallest value in the series 0.5, 1, 2, 5, 10, … 10000 that is strictly greater
     * than the distance. For example, 3.2 gives 5. Distances of 10000 or more give the last, 10000.
     */
    double getValue(UsersList user) {
        for (int i = 0; i < 14; i++) {
            // The bucket is 10^(i/3) × 2^(i%3) / 2 with integer division, which gives the steps 1,
            // 2, 5 in each power of ten: i = 4 gives 10 × 2 / 2 = 10, and i = 13 gives 10000.
            double bucket = (Math.pow(10, i / 3) * Math.pow(2, i % 3)) / 2.0d;
            try {
                if (user.getDistance() < bucket) {
                    return bucket;
                }
            }catch (IndexOutOfBoundsException e){
                return bucket;
            }
        }
        return 10000;
    }

    final List<UsersList> sectionize(List<UsersList> usersLists) {
        Location myLocation = new Location("MY LOCATION");
        // If the stored coordinates don't parse, the exception is only logged and distances are
        // measured from the location's unset coordinates.
        try {
            myLocation.setLatitude(Double.valueOf(mProfile.getLatitude()));
            myLocation.setLongitude(Double.valueOf(mProfile.getLongitude()));
        }catch (Exception e){
            e.printStackTrace();
        }

        for (UsersList ul: usersLists) {
            Location othersLocation = new Location("OTHER LOCATION");
            othersLocation.setLatitude(ul.getLastCoordinate().getCoordinate().getLat());
            othersLocation.setLongitude(ul.getLastCoordinate().getCoordinate().getLng());
            // distanceTo gives metres, and dividing by 1000 gives kilometres. In a US locale, the
            // factor 0.62137 turns these into miles: 5000 m becomes 5 km, then 3.107 miles.
            float distance = (myLocation.distanceTo(othersLocation) / 1000);

            // FOR U.S
            if (Locale.getDefault().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country())){
                distance = (float) (distance * 0.62137);
            }

            // Each distance is written back onto its element, so the returned list is the same
            // list that was passed in.
            ul.setDistance(distance);
        }

        return usersLists;
    }

    private Intent locationService;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected views so they are not held after the view is destroyed.
        ButterKnife.reset(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private int count = 0;

    @Override
    public void onResume() {
        super.onResume();
        new Analytics().sendTracking("Radar", getActivity());
        BusProvider.getInstance().register(this);
        // SENSOR_DELAY_GAME asks for a fast update rate, so the radar angle follows the device
        // closely.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Cancels pending list loads so results don't reach the views after stop; clear() keeps
        // the composite usable for the loads after a restart.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.clear();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        mSensorManager.unregisterListener(this);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rMat, event.values);
            // getOrientation returns the azimuth first, in radians from -π to π. Converting to
            // degrees and adding 360 before the modulo maps it to 0 through 359; for example, -90°
            // becomes 270.
            mRadar.setAngle((int) ((Math.toDegrees(SensorManager.getOrientation(rMat, orientation)[0]) + 360) % 360));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Subscribe
    public void gotLocation(final UpdateRadarEvent loc) {
        try {
            // Recentres the radar on the new position and reloads nearby users; any failure is
            // only logged.
            mRadar.setMyLocation(loc.getLatitude(), loc.getLongitude());
            updateUsersList();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void gotBackground(final BackgroundReadyEvent event) {
    }
}
