/*
 * Shows the profile held in Profile (name, about text, country, interests, last-seen place, avatar
 * and a map) and opens the profile editor. onCreateView fills the views at once from the cached
 * Profile, starts a server fetch whose success refreshes avatar and name, and sets up the map in a
 * post. editProfile stacks an editor fragment tagged edit over this one, and the editor's results
 * come back through onActivityResult with code EDIT_PROFILE. The items list is shared by the first
 * fill and by later edit results, which clear and refill it.
 */
package io.elteren.liana.tablet;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.Item;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.views.RoundedPicker;
import io.elteren.liana.views.RoundedTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyProfileFragment extends Fragment implements Callback<User> {

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.btnInvite)
    TextView mBtnEdit;
    @InjectView(R.id.country)
    TextView mCountry;
    @InjectView(R.id.lastSeen)
    TextView mLastSeen;
    @InjectView(R.id.collection_item_picker)
    RoundedPicker mInterests;
    @InjectView(R.id.aboutMe)
    TextView mAboutMe;
    @InjectView(R.id.image)
    ImageView mImage;
    @InjectView(R.id.mainLayout)
    LinearLayout mMainLayout;

    /**
     * Cached profile from Profile.getInstance; read on create, in the map post and in the server
     * callback.
     */
    private Profile mProfile;
    private ArrayList<String> interestsList;
    /**
     * Text shown for country code 00.
     */
    private String noneCountry = "";
    /**
     * Request code that this class's onActivityResult accepts.
     */
    private static final int EDIT_PROFILE = 100;
    /**
     * Picker entries; created on every onCreateView, so the list exists before any edit result
     * clears it.
     */
    private ArrayList<Item> items;
    private SupportMapFragment fragment;
    private GoogleMap map;

    public MyProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_profile, container, false);
        ButterKnife.inject(this, v);
        // Asynchronous: the result arrives in success or failure, after the cached values below
        // are already shown.
        LianaApp.apiClient.getUser(this);
        mTitle.setTypeface(LianaApp.fontRegular);
        mCountry.setTypeface(LianaApp.fontLight);
        mLastSeen.setTypeface(LianaApp.fontLight);
        mAboutMe.setTypeface(LianaApp.fontLight);
        mBtnEdit.setTypeface(LianaApp.fontRegular);
        mProfile = Profile.getInstance(getActivity());

        mTitle.setText(mProfile.getFirstName() + " " + mProfile.getLastName());
        mAboutMe.setText(mProfile.getAboutMe());
        // Last seen is filled only when a longitude is stored; latitude is then parsed too, and
        // both must be numeric text.
        if (!mProfile.getLongitude().equals("")){
            mLastSeen.setText(String.format("%s %s", getString(R.string.profile_last_seen_in), getLocation(Double.valueOf(mProfile.getLatitude()), Double.valueOf(mProfile.getLongitude()))));
        }
        if (mProfile.getCountry().equals("00")) {
            mCountry.setText(noneCountry);
        } else {
            // Converts a two-letter region code to its name in the default locale, e.g. DE shows
            // Germany when that locale is English.
            mCountry.setText(new Locale("", mProfile.getCountry()).getDisplayCountry());
        }

        try {
            Picasso.with(getActivity())
                    .load(mProfile.getAvatarUrl())
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Set<String> userInterests = mProfile.getInterests();
        items = new ArrayList<Item>();
        // Each stored interest id is matched case-insensitively against the profile's interest
        // list and shown with its English text; ids without a match are left out.
        if (userInterests!=null && userInterests.size()>0) {
            interestsList = new ArrayList<String>();
            for ( String interestId : userInterests){
                interestsList.add(interestId);
            }
            for (String i : interestsList) {
                for (Interest interest : mProfile.getInterestsList()) {
                    if (i.equalsIgnoreCase(interest.getId())) {
                        items.add(new Item(interest.getId(), interest.getLocalization().getEn().toString()));
                    }
                }
            }
            mInterests.setItems(items);

            // The picker is drawn after the first layout pass, and the listener removes itself so
            // this runs only once.
            mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mInterests.drawItemViewNotClickable(true, true);
                            mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }

        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        // On recreation the child manager may already hold the map fragment under id map, so a new
        // one is made only when none is found.
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }
        // The map fragment's view, and so its map, is made only after this view is, so the map is
        // set up in a post. getMap returns null while the map is unavailable, and then the map is
        // left unconfigured.
        v.post(new Runnable() {
            @Override
            public void run() {
                map = fragment.getMap();
                if (map != null) {
                    map.getUiSettings().setRotateGesturesEnabled(false);

                    // Without a stored longitude the camera centres on 0,0 at zoom level 14 and no
                    // marker is added.
                    LatLng location = new LatLng(0.0,0.0);
                    if(!mProfile.getLongitude().equals("")){
                        location = new LatLng(Double.valueOf(mProfile.getLatitude()), Double.valueOf(mProfile.getLongitude()));
                        Marker m = map.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.valueOf(mProfile.getLatitude()), Double.valueOf(mProfile.getLongitude()))));
                        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.point));
                        m.setVisible(true);
                    }

                    CameraUpdate cameraUpdate = CameraUpdateFactory
                            .newLatLngZoom(location, 14);
                    map.moveCamera(cameraUpdate);
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Blocking reverse geocode of at most one address that joins locality and country name with a
     * comma, e.g. a point in Paris gives "Paris, France" with an English default locale. No
     * address, or any exception, gives the empty fallback.
     */
    public String getLocation(double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // Here 1
            // represent max  1 address
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                return address.getLocality()+", "+ address.getCountryName();
            }else{
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @OnClick(R.id.btnInvite)
    void editProfile() {
        // The editor is added, not replaced, so this fragment stays underneath; tag edit is how
        // LanguageFragment.finish finds the editor.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        EditProfileFragment editProfileFragment = new EditProfileFragment();
        // Argument order is enter, exit, popEnter, popExit: the editor slides in from the right
        // and out to the right on back, with no animation for this fragment.
        ft.setCustomAnimations(R.anim.enter_from_right,
                0, 0, R.anim.exit_to_right);
        ft.add(R.id.detailsFrame, editProfileFragment, "edit");
        // Back stack entry named edit, so Back or a pop removes the editor.
        ft.addToBackStack("edit");
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case EDIT_PROFILE:
                // Expects extras display_name, about_you, country, interests and an optional image
                // Uri; country and interests must be present, since both are dereferenced.
                if (resultCode == getActivity().RESULT_OK) {
                    mTitle.setText(data.getStringExtra("display_name"));
                    mAboutMe.setText(data.getStringExtra("about_you"));
                    if (data.getStringExtra("country").equals("00")) {
                        mCountry.setText(noneCountry);
                    } else {
                        mCountry.setText(new Locale("", data.getStringExtra("country")).getDisplayCountry());
                    }
                    interestsList = data.getStringArrayListExtra("interests");
                    // items is reused from onCreateView, so it is cleared before the interests are
                    // matched again the same way as on create.
                    items.clear();
                    for (String i : interestsList) {
                        for (Interest interest : mProfile.getInterestsList()) {
                            if (i.equalsIgnoreCase(interest.getId())) {
                                items.add(new Item(interest.getId(), interest.getLocalization().getEn().toString()));
                            }
                        }
                    }
                    mInterests.setItems(items);
                    // Unlike on create, no layout listener is used here.
                    mInterests.drawItemViewNotClickable(true, true);

                    // The avatar is reloaded only when the editor passes a new image Uri.
                    if (data.getParcelableExtra("image") != null) {
                        try {
                            Picasso.with(getActivity())
                                    .load((Uri) data.getParcelableExtra("image"))
                                    .centerCrop()
                                    .transform(new RoundedTransform(194, 0))
                                    .resize(400, 400)
                                    .into(mImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void success(User user, Response response) {
        // Any exception here is printed, and the remaining updates in the block are skipped, e.g.
        // a failure while setting up the avatar load leaves the old name.
        try {
            Picasso.with(getActivity())
                    .load(user.getAvatarUrl())
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mImage);

            mTitle.setText(user.getDisplayName());
            // The country still comes from the cached Profile, not from the fetched user.
            if (mProfile.getCountry().equals("00")) {
                mCountry.setText(noneCountry);
            } else {
                mCountry.setText(new Locale("", mProfile.getCountry()).getDisplayCountry());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On failure the values from the cached Profile stay as shown.
     */
    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters in onPause to match the register in onResume, so the fragment is on the bus
        // only while resumed.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a tracking event each time the screen resumes.
        new Analytics().sendTracking("My profile screen", getActivity());
        BusProvider.getInstance().register(this);
    }

}
