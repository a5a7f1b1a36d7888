/*
 * Shows another user's profile on tablets from the fragment's argument Bundle. onCreateView reads
 * the name, image, interests, coordinates, country and about text, fills the injected views,
 * places a map marker and, on first use, shows a showcase dialog. back() pops the "profile" back
 * stack entry, and openMenu() builds a popup whose block, flag and favorite actions call the API
 * client asynchronously. Their success callbacks update the block, flag and favorite flags and the
 * shared Profile favorites list. sayHello() stacks a ChatFragment built from the same arguments.
 * The fragment listens on the event bus only between onResume and onPause.
 */
package io.elteren.liana.tablet;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.FavoritesEvent;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.Item;
import io.elteren.liana.beans.MapExitedEvent;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.views.DrawerArrowDrawable;
import io.elteren.liana.views.ProfileShowCaseDialog;
import io.elteren.liana.views.RoundedBlockTransform;
import io.elteren.liana.views.RoundedPicker;
import io.elteren.liana.views.RoundedTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment {
    /**
     * Stays null when the map fragment has no map ready; then no camera move or marker is done.
     */
    private GoogleMap                map;
    private Profile                  mProfile;
    /**
     * Arguments kept from onCreateView; every click handler and API callback reads user_id, name
     * and image from here, so onCreateView must have run first.
     */
    private Bundle                   bundle;
    private SupportMapFragment       fragment;
    /**
     * Whether the shown user is blocked; it picks the avatar transform and the block/unblock menu
     * label, and blockUser's callbacks flip it.
     */
    private boolean block;
    /**
     * Set from the "flag" argument or after a successful flag request; when true the menu hides
     * the flag button and flagUser does nothing.
     */
    private boolean mFlag;
    /**
     * Raised when the menu finds this user in Profile favorites and lowered after a successful
     * removal; it decides whether the favorite button removes or adds.
     */
    private boolean mFavorite = false;

    /**
     * Filled by ProfileFragment$$ViewInjector during onCreateView and nulled in onDestroyView, so
     * code that runs after the view is gone finds these null.
     */
    @InjectView(R.id.btnBack) ImageView             mBtnBack;
    @InjectView(R.id.title) TextView                mTitle;
    @InjectView(R.id.btn_open_menu) ImageView       btnOpenMenu;
    @InjectView(R.id.actionBar) RelativeLayout      mActionBar;
    @InjectView(R.id.country) TextView              mCountry;
    @InjectView(R.id.lastSeen) TextView             mLastSeen;
    @InjectView(R.id.interests) RoundedPicker        mInterests;
    @InjectView(R.id.aboutMe) TextView              mAboutMe;
    @InjectView(R.id.btnSayHello) LinearLayout      mBtnSayHello;
    @InjectView(R.id.image) ImageView               mImage;
    @InjectView(R.id.flagBg) ImageView flagBg;
    @InjectView(R.id.flag) ImageView flag;
    @InjectView(R.id.mainLayout) LinearLayout mMainLayout;

    private DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Request code checked in onActivityResult; a RESULT_OK result with it finishes the host
     * activity.
     */
    private static final int CHRIS = 100;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_profile_tablet, container, false);
        // Must come before any use of the view fields, including setBackArrow just below.
        ButterKnife.inject(this, v);
        // The fragment must be created with arguments; every read here and in the later handlers
        // goes through this Bundle.
        bundle = getArguments();
        block = bundle.getBoolean("block", false);
        mFlag = bundle.getBoolean("flag", false);
        setBackArrow();
        mBtnBack.setVisibility(View.VISIBLE);
        mProfile = Profile.getInstance(getActivity());
        mTitle.setText(bundle.getString("name"));
        // Both branches crop and resize to 400x400 with the same transform arguments and differ
        // only in the transform class; blockUser reuses these exact chains so the avatar matches
        // after a block change.
        if(!block) {
            Picasso.with(getActivity())
                    .load(bundle.getString("image"))
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400,400)
                    .into(mImage);
        } else {
            Picasso.with(getActivity())
                    .load(bundle.getString("image"))
                    .centerCrop()
                    .transform(new RoundedBlockTransform(194, 0))
                    .resize(400,400)
                    .into(mImage);
        }

        // Each interest id from the arguments is matched case-insensitively against the profile's
        // interest list and labelled with its English text. Ids with no match are skipped, so
        // ["a","b"] against a list holding only "a" yields one item.
        if (bundle.getStringArray("interests") != null && bundle.getStringArray("interests").length > 0) {
            ArrayList<Item> items = new ArrayList<Item>();
            for(String interestId : bundle.getStringArray("interests")) {
                for(Interest interest : mProfile.getInterestsList()) {
                    if (interestId.equalsIgnoreCase(interest.getId())) {
                        items.add(new Item(interest.getId(), interest.getLocalization().getEn().toString()));
                    }
                }
            }

            // The items are drawn now and again once after the first layout pass, when sizes are
            // known; the listener removes itself so the redraw happens only once.
            mInterests.setItems(items);
            mInterests.drawItemViewNotClickable(true, true);
            mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mInterests.drawItemViewNotClickable(true, true);
                    mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // A longitude of exactly 0, which is also the default when the key is missing, counts as
        // no position and hides the line whatever the latitude is.
        if(bundle.getDouble("longitude", 0) != 0) {
            // getLocation returns "" when nothing is found, so the line then shows only the
            // prefix.
            mLastSeen.setText(String.format("%s %s", getString(R.string.profile_last_seen_in),
                    getLocation(bundle.getDouble("latitude",0),bundle.getDouble("longitude",0))));
        } else {
            mLastSeen.setVisibility(View.GONE);
        }

        // Country "00" or none hides the flag and leaves the country text unset.
        if (bundle.getString("country") == null || bundle.getString("country").equals("00")) {
            flag.setVisibility(View.GONE);
            flagBg.setVisibility(View.GONE);
        } else {
            // The country code is used as a drawable name; getIdentifier returns 0 when no such
            // drawable exists, which hides the flag but still sets the country text below.
            int flagID = getResources().getIdentifier(bundle.getString("country"), "drawable", getActivity().getPackageName());
            if (flagID != 0) {
                flag.setVisibility(View.VISIBLE);
                flagBg.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(flagID).into(flag);
            } else {
                flag.setVisibility(View.GONE);
                flagBg.setVisibility(View.GONE);
            }
            // A Locale with only a country gives that country's name in the default locale, e.g.
            // "fr" shows "France" in an English locale.
            mCountry.setText(new Locale("", bundle.getString("country")).getDisplayName());
        }

        mAboutMe.setText(bundle.getString("about_me"));
        // The map lives in a child fragment; looking it up first reuses the one restored with the
        // fragment instead of adding a second.
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }
        // The transaction above is committed asynchronously, so a freshly created map fragment can
        // give null here and the map then gets no marker.
        map = fragment.getMap();
        if (map != null) {
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            // Missing coordinates default to 0,0, so the camera and marker go there.
            LatLng location = new LatLng(bundle.getDouble("latitude", 0), bundle.getDouble("longitude", 0));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 10);
            map.moveCamera(cameraUpdate);
            map.addMarker(new MarkerOptions().position(location));
        }

        // The dialog goes on the activity's platform fragment manager and cannot be cancelled;
        // say-hello stays hidden for this whole view.
        if (mProfile.isFirstTime()) {
            ProfileShowCaseDialog dialog = ProfileShowCaseDialog.newInstance();
            dialog.setCancelable(false);
            dialog.show(getActivity().getFragmentManager(), "profile_dialog");
            mBtnSayHello.setVisibility(View.GONE);

        }
        return v;
    }

    @OnClick(R.id.btnSayHello)
    public void sayHello() {
        new Analytics().sendEvent("Say hello", "Profile", getActivity());
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("user_id", this.bundle.getString("user_id"));
        bundle.putString("display_name", this.bundle.getString("name"));
        bundle.putString("avatar_url", this.bundle.getString("image"));
        bundle.putDouble("latitude", this.bundle.getDouble("latitude"));
        bundle.putDouble("longitude", this.bundle.getDouble("longitude"));
        bundle.putString("back", "true");

        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);

        // Slides the chat in from the right and out to the right on pop; the 0 values give no
        // animation for the profile itself.
        ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        // add rather than replace keeps the profile under the chat, and the "chat" back stack
        // entry lets back return to it.
        ft.add(R.id.detailsFrame, chatFragment);
        ft.addToBackStack("chat");
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields after the base class has destroyed the view.
        ButterKnife.reset(this);
    }

    /**
     * Runs a blocking reverse-geocode lookup for at most one address and returns "locality,
     * country". An empty result or any exception, such as a missing geocoder service, gives "".
     */
    public String getLocation(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if(addresses.size() > 0) {
                Address address = addresses.get(0);
                return address.getLocality() + ", " +  address.getCountryName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Draws the back button as a white DrawerArrowDrawable; needs mBtnBack, so it runs only after
     * injection.
     */
    void setBackArrow() {
        Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    /**
     * A new popup is built on each open, so its labels reflect the block, flag and favorite state
     * at that moment.
     */
    @OnClick(R.id.btn_open_menu)void openMenu() {
        final PopupWindow popup = new PopupWindow(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.options_menu_popup, null);
        popup.setContentView(layout);
        Bitmap b = BitmapFactory.decodeResource(getResources() , 0);
        popup.setBackgroundDrawable(new BitmapDrawable(b));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // With outside touches allowed and focus taken, a tap outside or the back key closes the
        // popup.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        // Cache View
        final Button mBtnFavorite = (Button) layout.findViewById(R.id.btnFavorite);
        final Button mBtnBlock    = (Button) layout.findViewById(R.id.btnBlock);
        final Button mBtnFlag     = (Button) layout.findViewById(R.id.btnFlag);

        // Read on every open, so a finished block or unblock shows the opposite action next time.
        if (!block) {
            mBtnBlock.setText(getString(R.string.profile_block));
        } else {
            mBtnBlock.setText(getString(R.string.profile_unblock));
        }

        mBtnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockUser();
                popup.dismiss();
            }
        });

        // Checked only when the menu opens; a flag that succeeds while the popup is open does not
        // hide the button.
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

        // Starts from the add label and switches to remove if any stored favorite matches the user
        // id case-insensitively. mFavorite is only raised here, never lowered, so a true value
        // stays until the remove callback clears it.
        mBtnFavorite.setText(getString(R.string.profile_favorite));
        for(UsersList favorite : mProfile.getFavorites()) {
            if (favorite.getId().equalsIgnoreCase(bundle.getString("user_id"))) {
                mBtnFavorite.setText(R.string.profile_unfavorite);
                mFavorite = true;
            }
        }

        mBtnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes at once; the label and flag change only when the request
                // succeeds, and a failed request changes nothing.
                popup.dismiss();
                if (mFavorite) {
                    LianaApp.apiClient.removeUserFromFavorites(bundle.getString("user_id"), new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            // The loop keeps the last entry matching the id; that one entry is
                            // dropped and the list is written back to the Profile.
                            ArrayList<UsersList> favorites = mProfile.getFavorites();
                            UsersList remove = null;
                            for (UsersList f : favorites) {
                                if (f.getId().equalsIgnoreCase(bundle.getString("user_id"))) {
                                    remove = f;
                                }
                            }
                            if (remove != null) {
                                favorites.remove(remove);
                            }
                            mProfile.setFavorites(favorites);
                            mBtnFavorite.setText(R.string.profile_favorite);
                            mFavorite = false;
                            // On tablets a FavoritesEvent is posted so other panes listening on
                            // the bus can refresh their favorites.
                            if (mBtnFavorite.getResources().getBoolean(R.bool.isTablet)) {
                                BusProvider.getInstance().post(new FavoritesEvent(true));
                            }
                            // The profile may have been left before the reply.
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(), bundle.getString("name")+ getString(R.string.profile_remove_favorites), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                } else {
                    // Nothing here checks for an existing entry; the mFavorite test above is the
                    // only guard against adding the same user twice.
                    LianaApp.apiClient.addToFavorite(bundle.getString("user_id"), new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            mBtnFavorite.setText(R.string.profile_unfavorite);
                            mFavorite = true;
                            // Builds the stored entry from the profile arguments, with coordinates
                            // and seconds_ago defaulting to 0, so the local favorites list gains
                            // this user without reloading from the server.
                            ArrayList<UsersList> favorites = mProfile.getFavorites();
                            UsersList user = new UsersList();
                            user.setId(bundle.getString("user_id"));
                            user.setDisplayName(bundle.getString("name"));
                            user.setAvatarUrl(bundle.getString("image"));
                            user.setCountry(bundle.getString("country"));
                            UsersList.LastCoordinate lastCoordinate = new UsersList.LastCoordinate();
                            UsersList.Coordinate coordinate = new UsersList.Coordinate();
                            coordinate.setLat(bundle.getDouble("latitude", 0));
                            coordinate.setLng(bundle.getDouble("longitude", 0));
                            lastCoordinate.setSecondsAgo(bundle.getDouble("seconds_ago", 0));
                            lastCoordinate.setCoordinate(coordinate);
                            user.setLastCoordinate(lastCoordinate);
                            favorites.add(user);
                            mProfile.setFavorites(favorites);
                            // The profile may have been left before the reply.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), bundle.getString("name") + getString(R.string.profile_added_favorites), Toast.LENGTH_SHORT).show();
                            if(mBtnFavorite.getResources().getBoolean(R.bool.isTablet))
                                BusProvider.getInstance().post(new FavoritesEvent(true));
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
     * Asks for confirmation first; only Yes sends the block or unblock request, and No just closes
     * the dialog. A failed request leaves the state unchanged.
     */
    void blockUser() {
        if (!block) {
            AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.profile_block)).setMessage(getString(R.string.profile_block_communication))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LianaApp.apiClient.blockUser(bundle.getString("user_id"), new Callback<General>() {
                                @Override
                                public void success(General general, Response response) {
                                    // The flag is set before the view check so the menu label is
                                    // right even if the profile was left before the reply.
                                    block = true;
                                    // No view when the profile was left before the reply.
                                    if (mImage == null) return;
                                    Picasso.with(getActivity())
                                            .load(bundle.getString("image"))
                                            .centerCrop()
                                            .transform(new RoundedBlockTransform(194, 0))
                                            .resize(400,400)
                                            .into(mImage);
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });

                        }
                    }).setNegativeButton(getString(R.string.no), null).create();
            alert.show();
        } else {
            AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.profile_unblock_user)).setMessage(getString(R.string.profile_unblock_text))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LianaApp.apiClient.unblockUser(bundle.getString("user_id"), new Callback<General>() {
                                @Override
                                public void success(General general, Response response) {
                                    // Cleared before the view check for the same reason as in the
                                    // block branch.
                                    block = false;
                                    // No view when the profile was left before the reply.
                                    if (mImage == null) return;
                                    Picasso.with(getActivity())
                                            .load(bundle.getString("image"))
                                            .centerCrop()
                                            .transform(new RoundedTransform(194, 0))
                                            .resize(400,400)
                                            .into(mImage);
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                    }).setNegativeButton(getString(R.string.no), null).create();
            alert.show();
        }
    }

    /**
     * Does nothing once the user is flagged; a successful request sets mFlag, so the next menu
     * open hides the flag button.
     */
    void flagUser() {
        if (!mFlag) {
            AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.profile_flag)).setMessage(R.string.profile_flag_text)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LianaApp.apiClient.flagUser(bundle.getString("user_id"), new Callback<General>() {
                                @Override
                                public void success(General general, Response response) {
                                    mFlag = true;
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                        }
                    }).setNegativeButton(R.string.no, null).create();
            alert.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so bus events reach this fragment only while
        // it is resumed.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Track screen view
        new Analytics().sendTracking("Viewing profile from another user", getActivity());

        BusProvider.getInstance().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK closes the host activity; other codes or results
        // are ignored.
        if(requestCode == CHRIS) {
            if(resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
    }

    @OnClick(R.id.btnBack)
    void back() {
        new Analytics().sendEvent("Profile back", "Profile", getActivity());
        // The map-exited event is posted before the pop, so listeners hear it while the profile is
        // still on the stack.
        BusProvider.getInstance().post(new MapExitedEvent(true));
        // POP_BACK_STACK_INCLUSIVE pops the "profile" entry itself too, along
        // with anything above it.
        getActivity().getSupportFragmentManager().popBackStack("profile", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

}
