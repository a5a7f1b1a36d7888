/*
 * Runs the tablet settings pane: it shows two switches and a column of buttons, keeps the switch
 * state in Profile and pushes every switch change to the server through LianaApp.apiClient.
 * Profile is read when the view is built, and a stored flag changes only after the server accepts
 * the new value. Button handlers, bound by SettingsFragment$$ViewInjector, open detail fragments
 * in the activity's detailsFrame, start the tour, an email chooser or a Facebook share, or clear
 * the session and restart at SplashActivity. A Google API client is built in onCreateView,
 * connected in onStart and disconnected in onStop; logout and account deletion use it to drop the
 * Plus account.
 */
package io.elteren.liana.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.kyleduo.switchbutton.Configuration;
import com.kyleduo.switchbutton.SwitchButton;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.SplashActivity;
import io.elteren.liana.activities.TourActivity;
import io.elteren.liana.beans.General;
import io.elteren.liana.fragments.NearbyListFragment;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.views.DrawerArrowDrawable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends Fragment {

    /**
     * Shared Profile instance, taken in onCreateView. The switch callbacks, share, logout and
     * delete read or write it, and it stays null until onCreateView runs.
     */
    private Profile profile;

    /**
     * These fields are set by ButterKnife.inject and set back to null by ButterKnife.reset in
     * onDestroyView. Any code that can run after the view is gone must check them first.
     */
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.actionBar)
    RelativeLayout mActionBar;
    @InjectView(R.id.btnProfile)
    TextView mBtnProfile;
    @InjectView(R.id.filterByLanguage)
    TextView mFilterByLanguage;
    @InjectView(R.id.switchFilterByLanguage)
    SwitchButton mSwitchFilterByLanguage;
    @InjectView(R.id.showMeOnMap)
    TextView mShowMeOnMap;
    @InjectView(R.id.switchShowMeOnMap)
    SwitchButton mSwitchShowMeOnMap;
    @InjectView(R.id.btnDeviation)
    TextView mBtnDeviation;
    @InjectView(R.id.btnShare)
    TextView mBtnShare;
    @InjectView(R.id.btnInvite)
    TextView mBtnEdit;
    @InjectView(R.id.btnLogout)
    TextView mBtnLogout;
    @InjectView(R.id.btnRetakeTour)
    TextView mBtnRetakeTour;
    @InjectView(R.id.btnContact)
    TextView mBtnContact;
    @InjectView(R.id.btnPrivacy)
    TextView mBtnPrivacy;
    @InjectView(R.id.btnDeleteAccount)
    TextView mBtnDeleteAccount;

    /**
     * Built in onCreateView and tied to onStart and onStop. logout and delete read it to clear and
     * revoke the Plus account.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The share dialog reports its outcome through this manager, and the registered callback only
     * prints the result.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    private DrawerArrowDrawable drawerArrowDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager attaches the returned view.
        View v = inflater.inflate(R.layout.activity_settings, container, false);
        // This must come before any field use below, because every bound field is null until then.
        ButterKnife.inject(this, v);
        // The pane hides its own action bar view.
        mActionBar.setVisibility(View.GONE);

		profile = Profile.getInstance(getActivity());

        // The stored value is applied before the listener is attached, so restoring it does
        // not send a request to the server.
        if (profile.isFilterUserByLanguage()) {
            mSwitchFilterByLanguage.setChecked(true);
        } else {
            mSwitchFilterByLanguage.setChecked(false);
        }
        // One switch style, built for the screen density with light gray for off and blue for on,
        // is shared by both switches.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Configuration conf = Configuration.getDefault(metrics.density);
        conf.setOffColor(getResources().getColor(R.color.light_gray));
        conf.setOnColor(getResources().getColor(R.color.blue));
        mSwitchFilterByLanguage.setConfiguration(conf);
        mSwitchFilterByLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The server receives "1" or "0". Profile changes only in success(). On failure
                // Profile keeps the old value and the switch is set back to it (no view when the
                // pane was left before the reply).
                if (isChecked) {
                    LianaApp.apiClient.filterUserByLanguage("1", new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            profile.setFilterUserByLanguage(true);

                            // The fragment found under the tag "NEARBY" is told about the change
                            // through its onActivityResult, with request code
                            // NearbyListFragment.SETTINGS and RESULT_OK.
                            NearbyListFragment nearbyListFragment = (NearbyListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("NEARBY");
                            nearbyListFragment.onActivityResult(NearbyListFragment.SETTINGS, Activity.RESULT_OK, null);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (mSwitchFilterByLanguage == null) return;
                            Toast.makeText(getActivity(), R.string.network_down_title, Toast.LENGTH_LONG).show();
                            mSwitchFilterByLanguage.setChecked(profile.isFilterUserByLanguage());
                        }
                    });
                } else {
                    LianaApp.apiClient.filterUserByLanguage("0", new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            profile.setFilterUserByLanguage(false);

                            NearbyListFragment nearbyListFragment = (NearbyListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("NEARBY");
                            nearbyListFragment.onActivityResult(NearbyListFragment.SETTINGS, Activity.RESULT_OK, null);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (mSwitchFilterByLanguage == null) return;
                            Toast.makeText(getActivity(), R.string.network_down_title, Toast.LENGTH_LONG).show();
                            mSwitchFilterByLanguage.setChecked(profile.isFilterUserByLanguage());
                        }
                    });
                }
            }
        });

        // As with the language switch, the checked state is set before the listener is
        // attached, so no request goes out.
        if (profile.getShowOnMap()) {
            mSwitchShowMeOnMap.setChecked(true);
        } else {
            mSwitchShowMeOnMap.setChecked(false);
        }
        mSwitchShowMeOnMap.setConfiguration(conf);
        mSwitchShowMeOnMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Follows the same request pattern as the language switch, with "1" for on and "0"
                // for off. Here success only updates Profile, and no other pane is notified.
                if (isChecked) {
                    LianaApp.apiClient.showMeOnMap("1", new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            profile.setShowOnMap(true);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Stops when the reply comes after onDestroyView has nulled the
                            // switch. Otherwise the switch goes back to the value Profile still
                            // holds, since Profile changes only in success.
                            if (mSwitchShowMeOnMap == null) return;
                            Toast.makeText(getActivity(), R.string.network_down_title, Toast.LENGTH_LONG).show();
                            mSwitchShowMeOnMap.setChecked(profile.getShowOnMap());
                        }
                    });
                } else {
                    LianaApp.apiClient.showMeOnMap("0", new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            profile.setShowOnMap(false);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (mSwitchShowMeOnMap == null) return;
                            Toast.makeText(getActivity(), R.string.network_down_title, Toast.LENGTH_LONG).show();
                            mSwitchShowMeOnMap.setChecked(profile.getShowOnMap());
                        }
                    });
                }
            }
        });



        // The client asks for the Plus API with the login scope. It is only built here and gets
        // connected in onStart, which runs after onCreateView.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // facebook
        callbackManager = CallbackManager.Factory.create();
        // The dialog is tied to this fragment and its results reach callbackManager. All three
        // outcomes are only printed to standard output.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                System.out.println("facebook share success");
            }

            @Override
            public void onCancel() {
                System.out.println("facebook share canceled");
            }

            @Override
            public void onError(FacebookException e) {
                System.out.println("facebook share error");
            }
        });


        return v;
    }

    /**
     * Super runs first, then the bindings are cleared. From here on the bound fields are null,
     * which the switch failure callbacks rely on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Closes the whole host activity with RESULT_OK, not just this pane.
     */
    @OnClick(R.id.btnBack)
    void back() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Each resume sends a "Settings screen" tracking event and registers with the bus. onPause
     * unregisters, so the bus registration stays paired with the resumed state.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Analytics().sendTracking("Settings screen", getActivity());
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Only calls super; the bindings are cleared in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shares only when the Facebook dialog can show link content; otherwise the click does
     * nothing. The description is the first name, a space, the last name, and then the
     * facebook_share_message text with no separator before it.
     */
    @OnClick(R.id.btnShare)
    void share() {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Liana")
                    .setContentDescription(profile.getFirstName() + " " + profile.getLastName() + getString(R.string.facebook_share_message))
                    .setContentUrl(Uri.parse("http://bit.ly/1FU6th3"))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * Finishes the host activity first; finish only schedules the close, so getActivity still
     * returns the host below. The session is then cleared locally before any network call, so the
     * local logout does not depend on the server.
     */
    @OnClick(R.id.btnLogout)
    void logout() {
		getActivity().finish();


        profile.setLoggedIn(false);
        profile.clearSharedPreferences();

        // Google sign-out is best effort: any exception is printed and logout continues, and the
        // revoke result is ignored.
        try {
            if (mGoogleApiClient != null) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server logout is sent without waiting, and both its success and its failure are
        // ignored.
        LianaApp.apiClient.logoutUser(new Callback<General>() {
            @Override
            public void success(General general, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        // NEW_TASK with CLEAR_TASK starts SplashActivity in a fresh task and removes all existing
        // activities, so Back cannot return to the logged-out screens.
        Intent i = new Intent(getActivity(), SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @OnClick(R.id.btnRetakeTour)
    void retakeTour() {
        Intent i = new Intent(getActivity(), TourActivity.class);
        startActivity(i);
    }

    /**
     * The message/rfc822 type limits the chooser to mail apps. The recipient is preset, and the
     * subject and body are empty. If no activity can take the intent, the exception is swallowed
     * and the click does nothing.
     */
    @OnClick(R.id.btnContact)
    void contactUs() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, "");

        try {
            startActivity(Intent.createChooser(i, "Send email"));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Does nothing when a PrivacyFragment is already the current fragment in detailsFrame, so
     * repeated clicks do not stack copies. Otherwise it is added over what is there, with a back
     * stack entry so Back removes it.
     */
    @OnClick(R.id.btnPrivacy)
    void privacy() {
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.detailsFrame) instanceof PrivacyFragment) {

        } else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // The arguments are enter, exit, pop enter and pop exit. The new pane slides in from
            // the right and slides out to the right when popped, and 0 means no animation.
            ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            ft.add(R.id.detailsFrame, new PrivacyFragment(), "privacy");
            ft.addToBackStack("privacy");
            ft.commit();
        }
    }

    /**
     * Same pattern as privacy, with DeviationFragment under the tag and back stack name
     * "deviation".
     */
    @OnClick(R.id.btnDeviation)
    void deviation() {
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.detailsFrame) instanceof DeviationFragment) {

        } else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            ft.add(R.id.detailsFrame, new DeviationFragment(), "deviation");
            ft.addToBackStack("deviation");
            ft.commit();
        }
    }

    /**
     * Asks for confirmation first, and No only closes the dialog. On Yes the delete request is
     * sent. Only its success clears Profile, drops the Google account and restarts at
     * SplashActivity in a cleared task. On failure nothing changes and no message is shown.
     */
    @OnClick(R.id.btnDeleteAccount)
    void delete() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setMessage(getString(R.string.settings_delete_account_text));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LianaApp.apiClient.deleteAccount(new Callback<General>() {
                    @Override
                    public void success(General general, Response response) {
                        profile.setLoggedIn(false);
                        profile.clearSharedPreferences();

                        try {
                            if (mGoogleApiClient != null) {
                                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                                        .setResultCallback(new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(Status status) {
                                            }

                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Unlike logout, the activity is not finished explicitly here; CLEAR_TASK
                        // removes it together with the rest of the task.
                        Intent i = new Intent(getActivity(), SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        System.out.println("Account deleted!");
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Unlike the other detail buttons, this uses replace, so it removes every fragment in
     * detailsFrame, including ones added by the other buttons. No back stack entry is recorded for
     * this change.
     */
    @OnClick(R.id.btnProfile)
    void profile() {

        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.detailsFrame) instanceof MyProfileFragment) {

        } else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            ft.replace(R.id.detailsFrame, new MyProfileFragment(), "profile");
            ft.commit();
        }
    }

    /**
     * Same pattern as privacy, with InviteFriendsFragment under the tag and back stack name
     * "invite".
     */
    @OnClick(R.id.btnInvite)
    void inviteFriends() {
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.detailsFrame) instanceof InviteFriendsFragment) {

        } else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            ft.add(R.id.detailsFrame, new InviteFriendsFragment(), "invite");
            ft.addToBackStack("invite");
            ft.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mGoogleApiClient is already built here, because onCreateView runs before onStart.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only a connected client, and the next onStart connects it again.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
}
