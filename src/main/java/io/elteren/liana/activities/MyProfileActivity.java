/*
 * Shows the signed-in user's profile (name, about text, country, last-seen place, avatar, chosen
 * interests and a map marker) and lets the user open the editor and apply its results. onCreate
 * first fills the views from the locally stored Profile and fires an API request whose success
 * callback later overwrites the avatar and name with the server's User. Stored interest ids are
 * matched against Profile's full interest list to build the Item list given to the RoundedPicker,
 * both at start and after editing. onResume starts LongpollService, sends a tracking event and
 * registers on the event bus, and onPause undoes the bus registration.
 */
package io.elteren.liana.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.google.android.gms.maps.MapFragment;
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
import io.elteren.liana.service.LongpollService;
import io.elteren.liana.views.DrawerArrowDrawable;
import io.elteren.liana.views.RoundedPicker;
import io.elteren.liana.views.RoundedTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This is the profile screen for the current user only.
 */
public class MyProfileActivity extends AppCompatActivity implements Callback<User> {

    /**
     * Request code passed to startActivityForResult in editProfile and checked in
     * onActivityResult; results with any other code are ignored there.
     */
    private final static int EDIT_PROFILE = 100;

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;

    @InjectView(R.id.title)
    TextView mTitle;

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

    @InjectView(R.id.btnInvite)
    TextView mEditProfile;

    @InjectView(R.id.mainLayout)
    LinearLayout mMainLayout;

    private Profile mProfile;

    /**
     * Text shown in place of a country name when the country code is "00", used in onCreate,
     * success and onActivityResult alike.
     */
    private String noneCountry = "";

    /**
     * Interests converted to picker items; kept as a field so onActivityResult can clear and
     * refill the same list.
     */
    private ArrayList<Item> items;

    private ArrayList<String> interestsList;

    private Interest[] allInterests;

    /**
     * Intent for the longpoll service
     */
    private Intent serviceIntent;

    /**
     * Null when the fragment returns no map, in which case all map setup in onCreate is skipped.
     */
    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        // Injections
        ButterKnife.inject(this);

        // Get User
        LianaApp.apiClient.getUser(this);

        // Fonts
        mTitle.setTypeface(LianaApp.fontRegular);
        // These views are only usable here because ButterKnife.inject above has already filled the
        // fields.
        mCountry.setTypeface(LianaApp.fontLight);
        mLastSeen.setTypeface(LianaApp.fontLight);
        mAboutMe.setTypeface(LianaApp.fontLight);
        mEditProfile.setTypeface(LianaApp.fontRegular);

        // The Profile read here supplies the data for the views below and the country again in
        // success and the interest list in onActivityResult.
        mProfile = Profile.getInstance(this);

        // Form Android side GoogleApi
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);

        // Form Android side GoogleApi
        map = mapFragment.getMap();

        // setting data on views
        mTitle.setText(mProfile.getFirstName() + " " + mProfile.getLastName());
        mAboutMe.setText(mProfile.getAboutMe());
        // A non-empty longitude is taken as the sign that a location is stored; both coordinates
        // are then parsed and the geocoded place is appended to the last-seen prefix, otherwise
        // the label is hidden.
        if (!mProfile.getLongitude().equals("")) {
            mLastSeen.setText(getString(R.string.profile_last_seen_in) + " " + getLocation(Double.valueOf(mProfile.getLatitude()), Double.valueOf(mProfile.getLongitude())));
        } else {
            mLastSeen.setVisibility(View.GONE);
        }
        // Country codes become display names through Locale, e.g. "DE" gives "Germany" under an
        // English default locale; the code "00" shows noneCountry instead.
        if (mProfile.getCountry().equals("00")) {
            mCountry.setText(noneCountry);
        } else
            mCountry.setText(new Locale("", mProfile.getCountry()).getDisplayCountry());

        // Any exception from building or starting the Picasso request is printed and the screen
        // carries on without an avatar.
        try {
            Picasso
                    .with(this)
                    .load(mProfile.getAvatarUrl())
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * View rendering picked interests
         */
        Set<String> userInterests = mProfile.getInterests();

        // init items
        items = new ArrayList<>();

        // When the stored set is null or empty nothing is added to the picker, leaving items empty
        // and interestsList unset.
        if (userInterests != null) {
            if (userInterests.size() > 0) {
                // Adding previously set interests
                interestsList = new ArrayList<>();
                for (String elem : userInterests) {
                    interestsList.add(elem);
                }

                // Each stored id is compared case-insensitively with every known interest, so
                // "music" matches an entry with id "MUSIC" and yields an Item with that entry's id
                // and English label; ids with no match are dropped, and duplicate entries in the
                // known list each add an Item.
                for (String i : interestsList) {
                    for (Interest interest : mProfile.getInterestsList()) {
                        if (i.equalsIgnoreCase(interest.getId())) {
                            items.add(new Item(interest.getId(), interest.getLocalization().getEn().toString()));
                        }
                    }
                }

                // setting item
                mInterests.setItems(items);
                // setting non clickable interests

                mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Runs after the next layout pass and then removes itself, so the
                    // non-clickable drawing happens once, after the layout has been measured.
                    @Override
                    public void onGlobalLayout() {
                        mInterests.drawItemViewNotClickable(true, true);
                        mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }

        // Disabling map rotation gestures
        if (map != null) {
            // With no stored longitude the camera centres on 0,0 with no marker; otherwise a
            // marker with the custom point icon is placed at the stored coordinates.
            map.getUiSettings().setRotateGesturesEnabled(false);

            // Getting latlon
            LatLng latLon = new LatLng(0, 0);

            // Adding marker
            if (!mProfile.getLongitude().equals("")) {
                latLon = new LatLng(Double.valueOf(mProfile.getLatitude()),
                        Double.valueOf(mProfile.getLongitude()));
                Marker m = map.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.valueOf(mProfile.getLatitude()), Double.valueOf(mProfile.getLongitude()))));
                // Setting custom pointer icon
                m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.point));
                m.setVisible(true);
            }

            // Rendering map and zooming on location
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    latLon, 14);
            // The camera moves with animation to latLon at zoom level 14.
            map.animateCamera(cameraUpdate);

        }

        // back button setup
        setBackArrow();
    }

    /**
     * Asks Geocoder for at most one address at the given coordinates and formats it as locality,
     * comma, country name, e.g. "Paris, France"; when no address comes back or the lookup throws,
     * it returns an empty string.
     */
    public String getLocation(double lat, double lng) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> listAddresses = geocoder.getFromLocation(lat, lng, 1);
            if (listAddresses.size() > 0) {
                Address address = listAddresses.get(0);
                return address.getLocality() + ", " + address.getCountryName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @OnClick(R.id.btnBack)
    void back() {
        // Closes the screen; the injector wires this to btnBack.
        finish();
    }

    @OnClick(R.id.btnInvite)
    void editProfile() {
        // The editor's result comes back to onActivityResult under EDIT_PROFILE; the slide-in
        // animation replaces the default transition.
        startActivityForResult(new Intent(this, EditProfileActivity.class), EDIT_PROFILE);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the editor request updates the views; any other result leaves
        // them as they were.
        if (requestCode == EDIT_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor's extras drive the update: display_name, about_you, country,
                // interests and an optional image Uri.
                mTitle.setText(data.getStringExtra("display_name"));
                mAboutMe.setText(data.getStringExtra("about_you"));
                if (data.getStringExtra("country").equals("00"))
                    mCountry.setText(noneCountry);
                else
                    mCountry.setText(new Locale("", data.getStringExtra("country")).getDisplayCountry());
                /**
                 * Refreshing rendered interests
                 */
                interestsList = data.getStringArrayListExtra("interests");
                // The shared items list is emptied before refilling so old interests do not stay
                // on the picker, then rebuilt with the same case-insensitive id match as in
                // onCreate.
                items.clear();
                for (String i : interestsList) {
                    for (Interest interest : mProfile.getInterestsList()) {
                        if (i.equalsIgnoreCase(interest.getId())) {
                            items.add(new Item(interest.getId(), interest.getLocalization().getEn().toString()));
                        }
                    }
                }
                mInterests.setItems(items);
                // Called directly here, unlike the deferred call in onCreate, since the screen has
                // already been laid out by the time the editor returns.
                mInterests.drawItemViewNotClickable(true, true);

                // The avatar is reloaded only when the editor returned an image Uri; otherwise the
                // current one stays.
                if (data.getParcelableExtra("image") != null) {
                    try {
                        Picasso
                                .with(this)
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
        }
    }

    /**
     * Setting up back button image drawer
     */
    void setBackArrow() {
        // Puts a white DrawerArrowDrawable on the back button, setting its parameter after it is
        // attached.
        Resources resources = getResources();
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    /**
     * Runs when the getUser request from onCreate succeeds and replaces the avatar and name with
     * the server's values; the country still comes from the stored Profile, not from user.
     */
    @Override
    public void success(User user, Response response) {
        try {
            Picasso
                    .with(this)
                    .load(user.getAvatarUrl())
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mTitle.setText(user.getDisplayName());
        if (mProfile.getCountry().equals("00"))
            mCountry.setText(noneCountry);
        else
            mCountry.setText(new Locale("", mProfile.getCountry()).getDisplayCountry());
    }

    /**
     * A failed request changes nothing, so the screen keeps the stored Profile data.
     */
    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the register call in onResume.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * Service init
         */
        serviceIntent = new Intent(this, LongpollService.class);
        // The longpoll service is started on every resume, with serviceIntent rebuilt each time.
        startService(serviceIntent);

        /**
         * Analytics tracking
         */
        Analytics analytics = new Analytics();
        analytics.sendTracking("My profile screen", this);
        // Registration comes after the service start and the tracking call and is undone in
        // onPause.
        BusProvider.getInstance().register(this);
    }
}
