/*
 * Shows the signed-in user's profile: avatar, name, country, an about text, and a map marking the
 * last stored position with a "Last seen in" place name. onCreateView and onResume first fill the
 * views from the cached Profile. Each of them also starts a user request, and success overwrites
 * the views with server data when that request returns. onActivityCreated adds the map fragment,
 * and onResume later picks up its GoogleMap, so that order is needed. gotLocation only receives
 * bus events between onResume and onPause; it moves the camera and refreshes the place name.
 */
package io.elteren.liana.fragments;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.EditProfileActivity;
import io.elteren.liana.beans.Location;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.views.RoundedTransform;

import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment implements Callback<User> {

    @InjectView(R.id.image) ImageView mImage;
    @InjectView(R.id.name) TextView mName;
    @InjectView(R.id.country) TextView mCountry;
    @InjectView(R.id.lastSeen)TextView mLastSeen;
    @InjectView(R.id.btnEditProfile) Button mBtnEditProfile;
    @InjectView(R.id.aboutMe) TextView mAboutMe;


    private SupportMapFragment fragment;
    /**
     * Stays null until onResume finds the map fragment's map, and gotLocation checks for that.
     */
    private GoogleMap map;
    /**
     * Text shown for the country when the stored code is "00".
     */
    private String noneCountry = "";

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.inject(this, v);

        // The request is asynchronous, and its result comes back to success or failure on this
        // fragment after the cached values below are already shown.
        LianaApp.apiClient.getUser(this);
        try {
            // The avatar is resized and center-cropped to 400 by 400 and passed through
            // RoundedTransform; a load error is only logged, so the rest of the view still fills.
            Picasso.with(getActivity())
                    .load(Profile.getInstance(getActivity()).getAvatarUrl())
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mName.setTypeface(LianaApp.fontRegular);
        mCountry.setTypeface(LianaApp.fontLight);
        mLastSeen.setTypeface(LianaApp.fontLight);

        mAboutMe.setText(Profile.getInstance(getActivity()).getAboutMe());
        mName.setText(Profile.getInstance(getActivity()).getFirstName()
                + " " + Profile.getInstance(getActivity()).getLastName());

        // A stored code of "00" shows noneCountry. Any other code becomes a country name in the
        // device language, through a Locale that has only a country part; for example, "DE" gives
        // "Germany" in English.
        if (Profile.getInstance(getActivity()).getCountry().equals("00")) {
            mCountry.setText(noneCountry);
        }
        else {
            mCountry.setText(new Locale("", Profile.getInstance(getActivity()).getCountry()).getDisplayCountry());
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // An existing map fragment is looked up first, so a fragment restored after recreation is
        // reused rather than a second one being added.
        fragment = (SupportMapFragment)fm.findFragmentById(R.id.map_container);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_container, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);

        LianaApp.apiClient.getUser(this);
        // getMap can still return null, so the setup runs on the first resume where a map is
        // available; after that map is non-null and the setup never repeats.
        if (map==null && fragment.getMap() != null) {
            map = fragment.getMap();

            try {
                Profile profile = Profile.getInstance(getActivity());
                // Double.valueOf throws on a missing or malformed stored coordinate, and the catch
                // then hides the last-seen line.
                double latitude = Double.valueOf(profile.getLatitude());
                double longitude = Double.valueOf(profile.getLongitude());
                // Zooms to level 10 around the stored position and adds a marker drawn with the
                // point drawable.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude),10);
                map.animateCamera(cameraUpdate);

                Marker m = map.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(profile.getLatitude()), Double.valueOf(profile.getLongitude()))));
                m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.point));
                m.setVisible(true);

                mLastSeen.setText("Last seen in "+getLocation(latitude, longitude));
            }catch (Exception e){
                e.printStackTrace();
                mLastSeen.setVisibility(View.GONE);
            }
            // With rotation disabled, the map keeps north at the top.
            map.getUiSettings().setRotateGesturesEnabled(false);
        }

        mName.setText(Profile.getInstance(getActivity()).getFirstName()
                + " " + Profile.getInstance(getActivity()).getLastName());

        try {
            // Unlike onCreateView, an empty cached avatar URL falls back to a fixed default avatar
            // image.
            Picasso.with(getActivity())
                    .load(TextUtils.isEmpty(Profile.getInstance(getActivity()).getAvatarUrl()) ? "https://avatars.example/api/v1/avatars/defaultAvatar.jpg" : Profile.getInstance(getActivity()).getAvatarUrl())
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mImage);

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (Profile.getInstance(getActivity()).getCountry().equals("00")) {
            mCountry.setText(noneCountry);
        }
        else {
            mCountry.setText(new Locale("", Profile.getInstance(getActivity()).getCountry()).getDisplayCountry());
        }

        mAboutMe.setText(Profile.getInstance(getActivity()).getAboutMe());

    }
    /**
     * The Otto bus calls this for each posted Location, but only while this fragment is
     * registered.
     */
    @Subscribe
    public void gotLocation(final Location loc){
        // Without a map (see onResume) there is nothing to move yet.
        if (map == null) {
            return;
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(),loc.getLongitude()),10);
        map.animateCamera(cameraUpdate);
        // Replaces any earlier listener. The camera change the animation causes runs one geocoder
        // lookup for loc; the listener then removes itself, so the user can pan the map.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                map.setOnCameraChangeListener(null);
                try {
                    mLastSeen.setText("Last seen in "+ getLocation(loc.latitude,loc.longitude));
                }catch(Exception e){
                    mLastSeen.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });

    }


    @OnClick(R.id.btnEditProfile)
    void editProfile() {
        // Opens the edit screen with a slide-up animation; onResume re-reads the cached Profile
        // when this fragment comes back.
        startActivity(new Intent(getActivity(), EditProfileActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    //GEOCODER

    public String getLocation(double latitude, double longitude){
        // Reverse-geocodes to at most one address in the default locale and formats it as
        // "locality, country name", for example "Utrecht, Netherlands". With no result or any
        // exception it returns an empty string, so the caller shows just "Last seen in ".
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude,longitude,1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                return address.getLocality() + ", " + address.getCountryName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }



    @Override
    public void success(User user, Response response) {

        try {
            // Server data replaces the cached avatar and name; the country still comes from the
            // cached Profile.
            Picasso.with(getActivity())
                    .load(user.getAvatarUrl())
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mName.setText(user.getDisplayName());

        if (Profile.getInstance(getActivity()).getCountry().equals("00")) {
            mCountry.setText(noneCountry);
        }
        else {
            mCountry.setText(new Locale("", Profile.getInstance(getActivity()).getCountry()).getDisplayCountry());
        }

    }

    @Override
    public void failure(RetrofitError retrofitError) {

    }



    @Override
    public void onPause() {
        super.onPause();
        // Undoes the register in onResume, so location events stop while the fragment is paused.
        BusProvider.getInstance().unregister(this);

    }
}
