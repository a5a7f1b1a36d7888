/*
 * Shows nearby users on a Google map as avatar markers and keeps them in step with the visible
 * area. onActivityCreated attaches a child map fragment. onResume takes the map from it and
 * centres the camera on the stored profile position. It then asks the API for users inside the
 * visible bounds, once after 100 ms and again on camera changes, with this fragment as the
 * callback. success keeps markers whose user id is already shown, starts avatar loads through
 * PoiTarget objects that add markers when a bitmap arrives, and fades out the rest. updateCamera,
 * markersInUse and newUsersSize are shared by these callbacks.
 */
package io.elteren.liana.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.beans.BackgroundReadyEvent;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LocationService;
import io.elteren.liana.views.LianaTransformationWithFlag;
import io.elteren.liana.views.LianaTransformationWithFlagTablet;
import io.elteren.liana.views.MapWindowAdapter;
import io.elteren.liana.views.TransformMarker;
import io.elteren.liana.views.TransformMarkerTablet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapFragment extends Fragment implements Callback<UsersList[]> {

    private SupportMapFragment fragment;
    /**
     * Map used by every callback; on phones it is set once and kept across resumes, while on
     * tablets onResume clears it and fetches it again each time.
     */
    private GoogleMap map;
    @InjectView(R.id.progressBar)
    ProgressBar mProgressBar;
    @InjectView(R.id.actionBar)
    RelativeLayout mActionBar;
    private Profile profile;
    /**
     * Markers to keep for the current API response; rebuilt in onResume and at the start of every
     * update, then filled with markers matched to returned users and markers added by PoiTarget.
     */
    private List<Marker> markersInUse;
    private Intent locationService;
    boolean shouldRefresh = true;
    private boolean firstTime = true;
    private boolean updateCamera = true;
    /**
     * Holds each PoiTarget until its load finishes, because Picasso keeps a Target only by weak
     * reference and could otherwise let it be collected before any callback.
     */
    private Set<PoiTarget> poiTargets = new HashSet<>();
    /**
     * Avatar loads still pending from the latest response; set in updateOldMarkersWithNewUsers and
     * counted down by each PoiTarget callback.
     */
    private int newUsersSize = 0;

    public MapFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.inject(this, v);

        // Intent reused by location() and onResume to start LocationService.
        locationService = new Intent(getActivity(), LocationService.class);

        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            mActionBar.setVisibility(View.VISIBLE);
        }

        return  v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        profile = Profile.getInstance(getActivity());

        FragmentManager fm = getChildFragmentManager();
        // After recreation the child manager already holds the map fragment, so it is reused
        // instead of a second one being added.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);

        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_container, fragment).commit();
        }
    }

    @OnClick(R.id.btnLocation)
    void location()
    {
        try {

            // Without fine-location permission the service is not started, but the camera still
            // moves to the stored profile position.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                System.out.println("start service");
                getActivity().startService(locationService);
            }

            // An empty or unparsable stored coordinate throws NumberFormatException here, which is
            // caught below, so the camera does not move and no marker is added.
            double latitude = Double.valueOf(profile.getLatitude());
            double longitude = Double.valueOf(profile.getLongitude());

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15);
            map.animateCamera(cameraUpdate);

            // The 'Me' marker carries no data, so the next response never matches it and
            // removeUnusedMarkers fades it out; each click adds a new one.
            Marker m = map.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(profile.getLatitude()), Double.valueOf(profile.getLongitude()))).title("Me"));
            m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.point));
            m.showInfoWindow();
            m.setVisible(true);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        new Analytics().sendTracking("Map with users", getActivity());

        // Registered only between onResume and onPause, so gotLocation receives bus Location
        // events only while the fragment is resumed.
        BusProvider.getInstance().register(this);
        markersInUse = new ArrayList<>();

        // Clearing the map on tablets makes the setup below (camera move, listeners and first
        // request) run on every resume; on phones it runs only the first time.
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            this.map = null;
        }

        try {
            if(this.map == null)
            {
                this.map = fragment.getExtendedMap();

                double latitude = 0, longitude = 0;

                // With no stored position the camera falls back to latitude 0, longitude 0 at zoom
                // 10, and the location service is started if permission is granted.
                if (profile.getLongitude().equals("")) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        getActivity().startService(locationService);
                    }
                } else {
                    latitude = Double.valueOf(profile.getLatitude());
                    longitude = Double.valueOf(profile.getLongitude());
                }

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10);

                // Tablets jump straight to the position; phones animate to it.
                if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                    this.map.moveCamera(cameraUpdate);
                } else {
                    this.map.animateCamera(cameraUpdate);
                }

                Handler handler = new Handler();

                // Waits 100 ms before reading the visible region. This request does not clear
                // updateCamera, but its success or failure still sets it true.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Arguments are the north latitude, west longitude, south latitude and
                        // east longitude of the visible bounds; results arrive in success or
                        // failure.
                        LianaApp.apiClient.getUsersInRange(
                                MapFragment.this.map.getProjection().getVisibleRegion().latLngBounds.northeast.latitude,
                                MapFragment.this.map.getProjection().getVisibleRegion().latLngBounds.southwest.longitude,
                                MapFragment.this.map.getProjection().getVisibleRegion().latLngBounds.southwest.latitude,
                                MapFragment.this.map.getProjection().getVisibleRegion().latLngBounds.northeast.longitude,
                                MapFragment.this
                        );
                    }
                }, 100);

                this.map.setInfoWindowAdapter(new MapWindowAdapter(getActivity()));
                this.map.getUiSettings().setRotateGesturesEnabled(false);
                this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Lets only one range request run at a time; success sets the flag back
                        // once the markers are updated, failure at once.
                        if(updateCamera) {
                            updateCamera = false;

                            // mProgressBar is null once onDestroyView has reset the views, so each
                            // use checks it.
                            if(mProgressBar != null) {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }

                            LianaApp.apiClient.getUsersInRange(
                                    MapFragment.this.map.getProjection().getVisibleRegion().latLngBounds.northeast.latitude,
                                    MapFragment.this.map.getProjection().getVisibleRegion().latLngBounds.southwest.longitude,
                                    MapFragment.this.map.getProjection().getVisibleRegion().latLngBounds.southwest.latitude,
                                    MapFragment.this.map.getProjection().getVisibleRegion().latLngBounds.northeast.longitude,
                                    MapFragment.this
                            );
                        }

                    }
                });
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void gotLocation(Location loc)
    {
        try {
            // Zooms to 15, closer than the zoom of 10 that onResume uses.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15);
            map.animateCamera(cameraUpdate);
        } catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void success(UsersList[] usersLists, Response response) {

        try {
            // Arrays.asList gives a fixed-size list; updateOldMarkersWithNewUsers copies it before
            // removing entries.
            updateOldMarkersWithNewUsers(Arrays.asList(usersLists));

            try {
                // Added after the update, so this round's removal does not see it; a parse failure
                // of the stored position skips only this marker.
                Marker m = map.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(profile.getLatitude()), Double.valueOf(profile.getLongitude()))).title("Me"));
                m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.point));
                m.showInfoWindow();
                m.setVisible(true);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
            // Reopens camera-driven requests; reached only when the marker update above completes
            // without throwing.
            updateCamera = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateOldMarkersWithNewUsers(List<UsersList> newUsers)
    {
        // Matching compares user ids with each map marker's data, and markers without data, such
        // as 'Me', never match. Example: markers exist for A and B and the response holds A and C.
        // A's marker is kept, C is loaded, and B and the old 'Me' are left for removal.
        markersInUse = new ArrayList<>();
        List<UsersList> leftoverUsers = new ArrayList<>(newUsers);

        for(UsersList user : newUsers)
        {
            for(Marker marker : map.getMarkers()){

                if(marker.getData() != null && ((UsersList)marker.getData()).getId().equals(user.getId()))
                {
                    markersInUse.add(marker);
                    // A user matched by several markers keeps all of them; the repeated remove
                    // drops nothing more unless the response lists that user twice.
                    leftoverUsers.remove(user);
                }
            }
        }

        // With no new users, the progress bar is hidden here, because no PoiTarget callback will
        // run to hide it or take a snapshot.
        newUsersSize = leftoverUsers.size();

        if(newUsersSize == 0 && mProgressBar != null)
        {
            mProgressBar.setVisibility(View.GONE);
        }

        addNewMarkers(leftoverUsers);
    }

    void addNewMarkers(List<UsersList> newUsers)
    {
        for(UsersList user : newUsers)
        {
            addUserToMap(user);
        }

        // Runs once the loads have only been started, so it sees the markers present now; any
        // marker a PoiTarget has already added is in markersInUse and is kept.
        removeUnusedMarkers();
    }

    void removeUnusedMarkers()
    {
        // Everything on the map minus markersInUse is what this round drops.
        List<Marker> unusedMarkers = new ArrayList<>(map.getMarkers());

        unusedMarkers.removeAll(markersInUse);

        for(final Marker m : unusedMarkers)
        {
            try {
                // Fades alpha from 1 to 0 over 200 ms; removal is posted at 201 ms so the marker
                // leaves the map just after the fade ends.
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(m, "alpha", 1, 0);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setDuration(200);
                fadeOut.start();

                Runnable removeMarker = new Runnable() {
                    @Override
                    public void run() {
                        m.remove();
                    }
                };

                new Handler().postDelayed(removeMarker, 201);

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts the avatar load for one user; the marker itself appears only when the PoiTarget
     * callback runs.
     */
    void addUserToMap(UsersList user)
    {
        PoiTarget pt = new PoiTarget(user);
        this.poiTargets.add(pt);
        // The map has a single marker click listener, so each call installs an equivalent one that
        // serves every marker.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    // A marker without data, such as 'Me', yields null here; the
                    // NullPointerException from the first getter is caught, and returning true
                    // still consumes the click.
                    UsersList user = (UsersList) marker.getData();

                    // Tablets open the profile in the detailsFrame pane with a back-stack entry,
                    // so Back closes it; phones start ProfileActivity with fewer extras.
                    if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                        Fragment profileFragment = new io.elteren.liana.tablet.ProfileFragment();
                        Bundle bundle = new Bundle();

                        String name = user.getDisplayName();
                        String image = user.getAvatarUrl();
                        String country = user.getCountry();
                        double latitude = user.getLastCoordinate().getCoordinate().getLat();
                        double longitude = user.getLastCoordinate().getCoordinate().getLng();
                        double secondsAgo = user.getLastCoordinate().getSecondsAgo();
                        String user_id = user.getId();
                        String aboutMe = user.getAboutMe();
                        boolean blocked = user.isBlocked();
                        boolean flagged = user.isFlagged();
                        String[] interests = user.getInterests();

                        bundle.putString("name", name);
                        bundle.putString("image", image);
                        bundle.putString("country", country);

                        bundle.putDouble("latitude", latitude);
                        bundle.putDouble("longitude", longitude);
                        bundle.putDouble("seconds_ago", secondsAgo);

                        bundle.putString("user_id", user_id);
                        bundle.putString("about_me", aboutMe);

                        bundle.putBoolean("block", blocked);
                        bundle.putBoolean("flag", flagged);

                        bundle.putStringArray("interests", interests);
                        profileFragment.setArguments(bundle);

                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
                        ft.add(R.id.detailsFrame, profileFragment).addToBackStack("profile").commit();
                    } else {

                        Intent i = new Intent(getActivity(), ProfileActivity.class);

                        i.putExtra("name", user.getDisplayName());
                        i.putExtra("user_id", user.getId());
                        i.putExtra("country", user.getCountry());
                        i.putExtra("image", user.getAvatarUrl());
                        i.putExtra("latitude", user.getLastCoordinate().getCoordinate().getLat());
                        i.putExtra("longitude", user.getLastCoordinate().getCoordinate().getLng());
                        i.putExtra("interests", user.getInterests());
                        startActivity(i);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
        // Looks up a drawable named after the user's country; 0 means there is no such flag, so a
        // plain pin is drawn.
        int flag = getActivity().getResources().getIdentifier(user.getCountry(), "drawable", getActivity().getPackageName());
        if (flag == 0) {
            if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                // Each branch drops any cached copy of the default avatar image before loading.
                Picasso.with(getActivity()).invalidate(Uri.parse("https://service.avatars.example/api/v1/avatars/defaultAvatar.jpg"));
                Picasso.with(getActivity())
                        .load(user.getAvatarUrl())
                        .transform(new TransformMarkerTablet(BitmapFactory.decodeResource(getResources(), R.drawable.map_profile_pin_filled), getActivity())).into(pt);
            } else {
                Picasso.with(getActivity()).invalidate(Uri.parse("https://service.avatars.example/api/v1/avatars/defaultAvatar.jpg"));
                Picasso.with(getActivity())
                        .load(user.getAvatarUrl())
                        .transform(new TransformMarker(BitmapFactory.decodeResource(getResources(), R.drawable.map_profile_pin))).into(pt);
            }
        } else {
            // Flagged markers skip both reading and writing Picasso's memory cache; tablets use
            // the filled pin and also pass the activity.
            if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                Picasso.with(getActivity()).invalidate(Uri.parse("https://service.avatars.example/api/v1/avatars/defaultAvatar.jpg"));
                Picasso.with(getActivity())
                        .load(user.getAvatarUrl())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .transform(new LianaTransformationWithFlagTablet(BitmapFactory.decodeResource(getResources(), R.drawable.map_profile_pin_filled), BitmapFactory.decodeResource(getResources(), flag), user.getId(), getActivity()))
                        .into(pt);
            } else {
                Picasso.with(getActivity()).invalidate(Uri.parse("https://service.avatars.example/api/v1/avatars/defaultAvatar.jpg"));
                Picasso.with(getActivity())
                        .load(user.getAvatarUrl())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .transform(new LianaTransformationWithFlag(BitmapFactory.decodeResource(getResources(), R.drawable.map_profile_pin), BitmapFactory.decodeResource(getResources(), flag), user.getId()))
                        .into(pt);
            }
        }

    }

    /**
     * Like success, lets the next camera change ask again, and hides the progress bar.
     */
    @Override
    public void failure(RetrofitError error) {
        updateCamera = true;
        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the views of the destroyed layout; a later onCreateView injects fresh ones.
        ButterKnife.reset(this);
    }

    // Places a user's marker once the avatar is loaded; after the last one, posts a map snapshot
    class PoiTarget implements Target {

        private UsersList user;

        public PoiTarget(UsersList user)
        {
            this.user = user;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                // Added hidden, with the user as data and the id as title; the data is what later
                // updates match by id and what the click listener reads.
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(user.getLastCoordinate().getCoordinate().getLat(), user.getLastCoordinate().getCoordinate().getLng()))
                        .visible(false)
                        .title(user.getId())
                        .data(user)
                );

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                try {
                    marker.setVisible(true);
                    // Fades in from alpha 0 to 1 over 200 ms, mirroring the fade-out in
                    // removeUnusedMarkers.
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(marker, "alpha", 0, 1);
                    fadeIn.setInterpolator(new AccelerateInterpolator());
                    fadeIn.setDuration(200);
                    fadeIn.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Keeps the marker if it is added before removeUnusedMarkers runs; later updates
                // keep it by matching its data.
                markersInUse.add(marker);
                shouldRefresh = true;
                System.out.println("SIZE: " + map.getMarkers().size() + " | " + markersInUse.size());
            }catch(Exception e)
            {
                e.printStackTrace();
            }

            // Runs even if adding the marker threw, so the target is released and the count still
            // reaches zero.
            poiTargets.remove(this);
            System.out.println(" @+ Set bitmap for " + user.getId() + " PT size: #" + poiTargets.size());
            // Example: three new users set the count to 3, and the third callback, success or
            // failure, brings it to 0.
            newUsersSize--;
            if(newUsersSize == 0 && mProgressBar != null)
            {
                mProgressBar.setVisibility(View.GONE);
                // The snapshot is posted only when the last pending load succeeds and mProgressBar
                // is still set; a failed last load sends no BackgroundReadyEvent.
                map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap pSnapshot) {
                        BusProvider.getInstance().post(new BackgroundReadyEvent(pSnapshot));
                    }
                });
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            System.out.println(" @+ [ERROR] Don't set bitmap for " + user.getId());
            poiTargets.remove(this);
            newUsersSize--;
            if(newUsersSize == 0 && mProgressBar != null)
            {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    }

}
