/*
 * Shows another user's profile from the values in the launching Intent (name, image, country,
 * coordinates, interests, block and flag state) and lets the viewer chat with, block, flag or
 * favorite that user. onCreate fills the injected views, starts a background reverse-geocode for
 * the last-seen line and centres the map on the same coordinates. The options popup routes to
 * blockUser, flagUser or the favorite API calls. block and mFlag start from the Intent and change
 * only after a server call succeeds. back() returns them to the caller, and both the on-screen and
 * the system back key go through it.
 */
package io.elteren.liana.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.Item;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LongpollService;
import io.elteren.liana.views.DrawerArrowDrawable;
import io.elteren.liana.views.ProfileShowCaseDialog;
import io.elteren.liana.views.RoundedBlockTransform;
import io.elteren.liana.views.RoundedPicker;
import io.elteren.liana.views.RoundedTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Request code for the chat screen that sayHello starts in the first-time state;
     * onActivityResult checks for it so that this screen closes too.
     */
    private static final int CHRIS = 100;
    @InjectView(R.id.title)
    TextView mTitle;

    @InjectView(R.id.country)
    TextView mCountry;

    @InjectView(R.id.lastSeen)
    TextView mLastSeen;

    @InjectView(R.id.image)
    ImageView mImage;

    @InjectView(R.id.btnSayHello)
    LinearLayout mBtnSayHello;

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;

    @InjectView(R.id.aboutMe)
    TextView mAboutMe;

    @InjectView(R.id.interests)
    RoundedPicker mInterests;

    @InjectView(R.id.flagBg)
    ImageView flagBg;

    @InjectView(R.id.flag)
    ImageView flag;

    @InjectView(R.id.btn_open_menu)
    ImageView btnOpenMenu;

    @InjectView(R.id.mainLayout)
    LinearLayout mMainLayout;

    private GoogleMap map;

    private Profile mProfile;

    private DrawerArrowDrawable drawerArrowDrawable;

    private ShowcaseView sv;

    private Intent serviceIntent;

    /**
     * Whether the viewed user is blocked. It starts from the "block" extra, is flipped by
     * blockUser after a successful server call, and chooses both the avatar transform and the
     * block/unblock label.
     */
    private boolean block;
    /**
     * Whether the viewed user has been flagged. It starts from the "flag" extra, is set by
     * flagUser and hides the flag button in the menu.
     */
    private boolean mFlag;
    /**
     * Set to true while the menu is built if the user id is among the stored favorites, and
     * toggled by the add and remove callbacks; it decides which API call the favorite button
     * makes.
     */
    private boolean mFavorite = false;

    /**
     * Holds the geocoder subscription so onDestroy can cancel it, which keeps a late result from
     * writing to the views of a finished activity.
     */
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must follow setContentView, because the views are looked up in the inflated layout;
        // every @InjectView field is null until this call.
        ButterKnife.inject(this);
        Analytics analytics = new Analytics();
        analytics.sendTracking("Viewing profile from another user", this);
        block = getIntent().getBooleanExtra("block", false);
        mFlag = getIntent().getBooleanExtra("flag", false);
        setBackArrow();
        mProfile = Profile.getInstance(ProfileActivity.this);
        // The map setup further down runs only when this is non-null.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        mTitle.setText(getIntent().getStringExtra("name"));
        // Blocked users get the same crop and size but RoundedBlockTransform instead of
        // RoundedTransform; blockUser reloads the avatar the same way when the state changes.
        if (!block) {
            Picasso.with(this)
                    .load(getIntent().getStringExtra("image"))
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mImage);
        }
        else {
            Picasso.with(this)
                    .load(getIntent().getStringExtra("image"))
                    .centerCrop()
                    .transform(new RoundedBlockTransform(194, 0))
                    .resize(400, 400)
                    .into(mImage);
        }

        if (getIntent().getStringArrayExtra("interests") != null && getIntent().getStringArrayExtra("interests").length > 0) {
            ArrayList<Item> items = new ArrayList<>();
            // Each id from the Intent is matched against the profile's full interest list,
            // ignoring case. Ids with no match are dropped, items follow the order of the Intent
            // array, and an id listed twice gives two items. The label comes from the English
            // localization.
            for (String interestId : getIntent().getStringArrayExtra("interests")) {
                for (Interest interest : mProfile.getInterestsList()) {
                    if (interestId.equalsIgnoreCase(interest.getId())) {
                        items.add(new Item(interest.getId(), interest.getLocalization().getEn().toString()));
                    }
                }
            }
            mInterests.setItems(items);

            // Draw the interests once the layout has been measured
            mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mInterests.drawItemViewNotClickable(true, true);
                    // Removing the listener after its first call makes the items draw once; left
                    // in place, every later layout pass would draw them again.
                    mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // A longitude of exactly 0 counts as no location, so the last-seen line is hidden and no
        // geocoding runs; latitude is not checked.
        if (getIntent().getDoubleExtra("longitude", 0) != 0) {
            // The lookup runs on the io scheduler and results arrive on the main thread, where
            // mLastSeen may be changed. Only the first address is used; an empty list makes get(0)
            // throw, which goes to onError and leaves the text as it was.
            subscription = getObservable()
                    .map(addresses -> addresses.get(0))
                    .subscribeOn(Schedulers.io())
                    .cache()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Address>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Address address) {
                            // Joins the string resource, the locality and the country name, giving
                            // for example "<last seen in> Lyon, France".
                            mLastSeen.setText(getString(R.string.profile_last_seen_in) + " " + address.getLocality() + ", " + address.getCountryName());
                        }
                    });

        }
        else {
            mLastSeen.setVisibility(View.GONE);
        }
        // The code "00" hides the flag and leaves mCountry unset; any other code is looked up as a
        // drawable resource of the same name.
        if (getIntent().getStringExtra("country").equals("00")) {
            flag.setVisibility(View.GONE);
            flagBg.setVisibility(View.GONE);
        }
        else {
            // getIdentifier returns 0 when no drawable has that name, so an unknown code also
            // hides the flag while the country name is still shown.
            int flagID = getResources().getIdentifier(getIntent().getStringExtra("country"), "drawable", getPackageName());
            if (flagID != 0) {
                flag.setVisibility(View.VISIBLE);
                flagBg.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(flagID)
                        .into(flag);
            }
            else {
                flag.setVisibility(View.GONE);
                flagBg.setVisibility(View.GONE);
            }
            // A Locale with only the country set gives that country's name in the device language;
            // for example "FR" shows as "France" on an English device.
            mCountry.setText(new Locale("", getIntent().getStringExtra("country")).getDisplayName());
        }
        mAboutMe.setText(getIntent().getStringExtra("about_me"));

        if (map != null) {
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);

            // Uses the same latitude and longitude extras as the geocoder, each defaulting to 0
            // when absent.
            LatLng location = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 10);
            map.animateCamera(cameraUpdate);
            map.addMarker(new MarkerOptions().position(location));
        }

        // On a first visit a showcase dialog that cannot be cancelled is shown and the say-hello
        // button is hidden.
        if (mProfile.isFirstTime()) {

            ProfileShowCaseDialog profileDialog = new ProfileShowCaseDialog();
            profileDialog = ProfileShowCaseDialog.newInstance();
            profileDialog.setCancelable(false);
            profileDialog.show(getFragmentManager(), "profile_dialog");

            mBtnSayHello.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // subscription stays null when no longitude was passed, and the isUnsubscribed check skips
        // a second unsubscribe.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Wraps the blocking Geocoder lookup so it runs on whatever scheduler subscribeOn chooses. It
     * asks for at most one address for the Intent's coordinates and emits the list once; on
     * IOException it only prints the stack trace and emits nothing.
     */
    private Observable<List<Address>> getObservable() {
        return Observable.create(new Observable.OnSubscribe<List<Address>>() {
            @Override
            public void call(Subscriber<? super List<Address>> subscriber) {
                Geocoder geo = new Geocoder(ProfileActivity.this, Locale.getDefault());

                try {
                    List<Address> addresses = geo.getFromLocation(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0), 1);
                    subscriber.onNext(addresses);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the viewed user's id, name, avatar and coordinates to ChatActivity under the keys
     * listed here. In the first-time state the chat is started for a result with CHRIS, so
     * onActivityResult can close this profile when the chat returns RESULT_OK.
     */
    @OnClick(R.id.btnSayHello)
    public void sayHello() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("Say hello", "Profile", this);
        Intent i = new Intent(ProfileActivity.this, ChatActivity.class);
        i.putExtra("user_id", getIntent().getStringExtra("user_id"));
        i.putExtra("display_name", getIntent().getStringExtra("name"));
        i.putExtra("avatar_url", getIntent().getStringExtra("image"));
        i.putExtra("latitude", getIntent().getDoubleExtra("latitude", 0));
        i.putExtra("longitude", getIntent().getDoubleExtra("longitude", 0));

        if (mProfile.isFirstTime()) {
            startActivityForResult(i, CHRIS);
        }
        else {
            startActivity(i);
        }
    }

    /**
     * Returns the current block and flag state, plus the caller's "position" extra unchanged (0
     * when absent), as a RESULT_OK result before finishing.
     */
    @OnClick(R.id.btnBack)
    void back() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("Profile Back", "Profile", this);
        Intent intent = new Intent();
        intent.putExtra("block", block);
        intent.putExtra("flag", mFlag);
        intent.putExtra("position", getIntent().getIntExtra("position", 0));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key hands block and flag back like the on-screen one.
        back();
    }

    /**
     * Sets a DrawerArrowDrawable, stroked in the colour parsed from the hex string, as the back
     * button's image, then sets its parameter to 1.
     */
    void setBackArrow() {
        Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    /**
     * A new popup is built on every call, so the labels and visibility are worked out from block,
     * mFlag and the stored favorites each time the menu opens. Being outside-touchable and
     * focusable lets a tap outside the popup dismiss it.
     */
    @OnClick(R.id.btn_open_menu)
    void openMenu() {
        final PopupWindow popup = new PopupWindow(this);
        final View layout = getLayoutInflater().inflate(R.layout.options_menu_popup, null);

        popup.setContentView(layout);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 0);
        popup.setBackgroundDrawable(new BitmapDrawable(bitmap));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        Button mBtnFavorite = (Button) layout.findViewById(R.id.btnFavorite);
        Button mBtnBlock= (Button) layout.findViewById(R.id.btnBlock);
        Button mBtnFlag = (Button) layout.findViewById(R.id.btnFlag);

        if (!block) {
            mBtnBlock.setText(R.string.profile_block);
        }
        else {
            mBtnBlock.setText(R.string.profile_unblock);
        }
        // Each action dismisses the popup at once; the state itself changes later, inside the
        // server callbacks.
        mBtnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockUser();
                popup.dismiss();
            }
        });

        // A user who is already flagged gets no flag button, so the flag action is only offered
        // while mFlag is false.
        if (mFlag) {
            mBtnFlag.setVisibility(View.GONE);
        }
        mBtnFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagUser();
                popup.dismiss();
            }
        });

        mBtnFavorite.setText(R.string.profile_favorite);
        // Compares each stored favorite's id with the viewed user's id, ignoring case; this loop
        // can only set mFavorite to true, never back to false.
        for (UsersList favorite : mProfile.getFavorites()) {
            if (favorite.getId().equalsIgnoreCase(getIntent().getStringExtra("user_id"))) {
                mBtnFavorite.setText(R.string.profile_unfavorite);
                mFavorite = true;
            }
        }

        mBtnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

                // mFavorite chooses between the add call and the remove call for the same user id.
                if (!mFavorite) {
                    LianaApp.apiClient.addToFavorite(getIntent().getStringExtra("user_id"), new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            mBtnFavorite.setText(R.string.profile_unfavorite);
                            mFavorite = true;

                            // The new entry is built from the Intent extras (id, name, avatar,
                            // country, coordinates and seconds_ago), appended to the stored list
                            // and saved with setFavorites, so the next menu opening finds it.
                            ArrayList<UsersList> favorites = mProfile.getFavorites();
                            UsersList user = new UsersList();
                            user.setId(getIntent().getStringExtra("user_id"));
                            user.setDisplayName(getIntent().getStringExtra("name"));
                            user.setAvatarUrl(getIntent().getStringExtra("image"));
                            user.setCountry(getIntent().getStringExtra("country"));
                            UsersList.LastCoordinate lastCoordinate = new UsersList.LastCoordinate();
                            UsersList.Coordinate coordinate = new UsersList.Coordinate();
                            coordinate.setLat(getIntent().getDoubleExtra("latitude", 0));
                            coordinate.setLng(getIntent().getDoubleExtra("longitude", 0));
                            lastCoordinate.setSecondsAgo(getIntent().getDoubleExtra("seconds_ago", 0));
                            lastCoordinate.setCoordinate(coordinate);
                            user.setLastCoordinate(lastCoordinate);
                            favorites.add(user);
                            mProfile.setFavorites(favorites);

                            Toast.makeText(
                                    ProfileActivity.this,
                                    getIntent().getStringExtra("name") + " " + getResources().getString(R.string.profile_added_favorites),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
                else {
                    LianaApp.apiClient.removeUserFromFavorites(getIntent().getStringExtra("user_id"), new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            ArrayList<UsersList> favorites = mProfile.getFavorites();

                            UsersList remove = null;

                            // Keeps the last entry whose id matches, ignoring case, so if the id
                            // appears twice only that entry is removed. With no match the list is
                            // saved unchanged.
                            for (UsersList f : favorites) {
                                if (f.getId().equalsIgnoreCase(getIntent().getStringExtra("user_id"))) {
                                    remove = f;
                                }
                            }

                            if (remove != null) {
                                favorites.remove(remove);
                            }

                            mProfile.setFavorites(favorites);
                            mBtnFavorite.setText(R.string.profile_favorite);
                            mFavorite = false;

                            Toast.makeText(
                                    ProfileActivity.this,
                                    getIntent().getStringExtra("name") + " " + getResources().getString(R.string.profile_removed_favorites),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            }
        });

        popup.showAsDropDown(btnOpenMenu);
    }

    /**
     * Asks for confirmation and then calls blockUser or unblockUser on the API. Only on success
     * does block flip and the avatar reload with the matching transform; choosing no does nothing.
     */
    void blockUser() {
        if (!block) {
            AlertDialog alert = new AlertDialog.Builder(ProfileActivity.this)
                    .setTitle(R.string.profile_block)
                    .setMessage(R.string.profile_block_communication)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            LianaApp.apiClient.blockUser(getIntent().getStringExtra("user_id"), new Callback<General>() {
                                @Override
                                public void success(General general, Response response) {
                                    block = true;
                                    Picasso.with(ProfileActivity.this)
                                            .load(getIntent().getStringExtra("image"))
                                            .centerCrop()
                                            .transform(new RoundedBlockTransform(194, 0))
                                            .resize(400, 400)
                                            .into(mImage);
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();

            alert.show();
        }
        else {
            AlertDialog alert = new AlertDialog.Builder(ProfileActivity.this)
                    .setTitle(R.string.profile_unblock_user)
                    .setMessage(R.string.profile_unblock_text)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            LianaApp.apiClient.unblockUser(getIntent().getStringExtra("user_id"), new Callback<General>() {
                                @Override
                                public void success(General general, Response response) {
                                    block = false;
                                    Picasso.with(ProfileActivity.this)
                                            .load(getIntent().getStringExtra("image"))
                                            .centerCrop()
                                            .transform(new RoundedTransform(194, 0))
                                            .resize(400, 400)
                                            .into(mImage);
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();

            alert.show();
        }
    }

    /**
     * Does nothing when mFlag is already true. After confirmation it sends the flag call, and
     * mFlag becomes true only when that call succeeds.
     */
    void flagUser() {
        if (!mFlag) {
            AlertDialog alert = new AlertDialog.Builder(ProfileActivity.this)
                    .setTitle(R.string.profile_flag)
                    .setMessage(R.string.profile_flag_text)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            LianaApp.apiClient.flagUser(getIntent().getStringExtra("user_id"), new Callback<General>() {
                                @Override
                                public void success(General general, Response response) {
                                    mFlag = true;
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();

            alert.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The long-poll service is started on every resume; calling startService for a service
        // that is already running only sends it another start request.
        serviceIntent = new Intent(ProfileActivity.this, LongpollService.class);
        startService(serviceIntent);

        // Paired with the unregister in onPause, so the bus delivers events to this screen only
        // while it is in the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes the profile when the first-time chat started by sayHello ends with RESULT_OK; any
        // other request code or result leaves it open.
        if (requestCode == CHRIS && resultCode == RESULT_OK) {
            finish();
        }
    }
}
