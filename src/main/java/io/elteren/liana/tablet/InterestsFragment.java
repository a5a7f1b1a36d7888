/*
 * Lets the user pick interests from the profile's interest list in a RoundedPicker, then stores
 * the choice through the API or hands it to the edit screen. onCreateView builds the picker items,
 * pre-checks any ids passed in the "interests" argument, and keeps interestsList in step with
 * picker clicks. The arguments choose the mode: "edit" returns the list to the fragment tagged
 * "edit" and closes, "third" stores it and closes, and with neither, next stores it and stays.
 * Every path accepts at most four interests and shows an alert otherwise.
 */
package io.elteren.liana.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.Item;
import io.elteren.liana.beans.requests.EditUser;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.views.DrawerArrowDrawable;
import io.elteren.liana.views.RoundedPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InterestsFragment extends Fragment {

    /**
     * Ids of the checked interests, in click order. It is replaced by the "interests" argument
     * when one is passed, and it is the list that next and finish send.
     */
    private ArrayList<String> interestsList = new ArrayList<String>();

    /**
     * Request code that finish passes to the edit fragment's onActivityResult so that fragment can
     * tell this result apart.
     */
    private static final int INTERESTS = 300;
    private static final int PREVIEW = 400;

    @InjectView(R.id.btnBack) ImageView mBtnBack;
    @InjectView(R.id.title) TextView mTitle;
    @InjectView(R.id.btnSkip) TextView mBtnSkip;
    @InjectView(R.id.textSelect) TextView mTextSelect;
    @InjectView(R.id.collection_item_picker) RoundedPicker mInterestsPicker;
    @InjectView(R.id.btnNext) Button mBtnAlmostThere;
    @InjectView(R.id.mainLayout) LinearLayout mMainLayout;

    private Profile mProfile;
    /**
     * Rebuilt on each onCreateView from the profile, so the picker always reflects the profile's
     * current interest list.
     */
    private ArrayList<Item> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_interests, container, false);

        ButterKnife.inject(this, v);

        mProfile = Profile.getInstance(getActivity());

        mTitle.setTypeface(LianaApp.fontRegular);
        mBtnSkip.setTypeface(LianaApp.fontRegular);
        mTextSelect.setTypeface(LianaApp.fontLight);
        mBtnAlmostThere.setTypeface(LianaApp.fontLight);

        // getArguments() is read without a null check, so this fragment must be created with an
        // arguments bundle. If both "edit" and "third" are set, "edit" wins.
        if(getArguments().getString("edit") != null) {

            mTitle.setText("Edit interests");
            mBtnAlmostThere.setText("Done");
            mBtnSkip.setVisibility(View.GONE);
            mTextSelect.setVisibility(View.GONE);

        } else if(getArguments().getString("third") != null) {

            mTitle.setText("Add interests");
            mBtnAlmostThere.setText("Save");
            mBtnSkip.setVisibility(View.GONE);
            mTextSelect.setVisibility(View.GONE);

        }
        items = new ArrayList<Item>();
        for(Interest interest : mProfile.getInterestsList()) {

            // Each item pairs the interest id with its English label.
            items.add(new Item(interest.getId(), interest.getLocalization().getEn().toString()));

        }

        mInterestsPicker.setItems(items);

        // Ids are matched ignoring case and stored under the argument's spelling. For example, an
        // argument "abc" checks the item whose id is "ABC" and stores it under the key "abc". An
        // id with no matching item is left out of the map but stays in interestsList.
        if(getArguments().getStringArrayList("interests") != null) {

            interestsList = getArguments().getStringArrayList("interests");
            HashMap<String, Object> checkedItems = new HashMap<String, Object>();
            for(String interestID : interestsList) {
                for(Item interest : mInterestsPicker.getItems()) {
                    if(interestID.equalsIgnoreCase(interest.id)) {
                        checkedItems.put(interestID, interest);
                    }
                }
            }
            mInterestsPicker.setCheckedItems(checkedItems);

        }

        // The list follows picker clicks. A selected item appends its id, and a deselected item
        // removes the first occurrence of its id if present.
        mInterestsPicker.setOnItemClickListener(new RoundedPicker.OnItemClickListener() {
            @Override
            public void onClick(Item item, int position) {
                if(item.isSelected) {
                    interestsList.add(item.id);
                } else if(interestsList.contains(item.id)) {
                    interestsList.remove(item.id);
                }
            }
        });

        mBtnAlmostThere.setVisibility(View.VISIBLE);

        // drawItemView waits for the first global layout, when the views have their sizes. The
        // listener then removes itself so the drawing runs only once.
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mInterestsPicker.drawItemView(true);
                mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        setBackArrow();

        return v;
    }

    @OnClick(R.id.btnSkip)
    void skip() {
    }

    /**
     * In "edit" and "third" modes the button defers to finish, which does its own limit check.
     * Only the plain mode stores the interests here and stays on the screen.
     */
    @OnClick(R.id.btnNext)
    void next() {

        if(getArguments().getString("edit") != null) {

            finish();

        } else if(getArguments().getString("third") != null) {

            finish();

        } else {

            // The limit is inclusive. Four ids are sent; five or more show the alert and nothing
            // is sent.
            if(interestsList.size() <= 4) {

                // Only the interests slot of EditUser is filled, and the other fields are passed
                // as null. On success the profile takes the interest ids the server returns,
                // turned into a set so duplicates collapse.
                LianaApp.apiClient.storeMyProperties(new EditUser(null, null, null, null, null, null, interestsList.toArray(new String[interestsList.size()]), null), new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {

                        Set<String> interestIds = new HashSet<>(Arrays.asList(user.getInterests()));
                        mProfile.setInterests(interestIds);

                    }

                    @Override
                    public void failure (RetrofitError error){
                        Toast.makeText(getActivity(), R.string.network_down_title, Toast.LENGTH_LONG).show();
                    }
                });

            } else {

                AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.alert_sorry)
                        .setMessage(R.string.alert_only_4_interests)
                        .setNeutralButton(R.string.OK, null).create();
                alert.show();

            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case PREVIEW:
                getActivity();
                break;
        }

    }

    /**
     * Back runs the same path as Done. In the plain mode finish matches no branch, so the press
     * has no effect.
     */
    @OnClick(R.id.btnBack)
    void back() {
        finish();
    }

    /**
     * Puts a white DrawerArrowDrawable on the back button, then applies setParameter(1.0f) once
     * the drawable is attached.
     */
    void setBackArrow() {

        final Resources resources = getResources();

        final DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);

        drawerArrowDrawable.setParameter(1.0f);

    }

    /**
     * Completes the "edit" and "third" modes, each capped at four interests, and then pops the
     * "interests" back-stack entry together with everything above it.
     */
    public void finish() {

        if(getArguments().getString("edit") != null) {

            if(interestsList.size() <= 4) {

                Intent i = new Intent();
                i.putExtra("interests", interestsList);

                // The fragment tagged "edit" must already be in the activity's fragment manager,
                // because the result is delivered to it directly through onActivityResult rather
                // than through an activity result.
                EditProfileFragment editProfileFragment = ((EditProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("edit"));
                getActivity();
                editProfileFragment.onActivityResult(INTERESTS, Activity.RESULT_OK, i);

                // The pop happens after the result is delivered, so the edit screen already holds
                // the new list when it returns to view.
                getActivity().getSupportFragmentManager().popBackStack("interests", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            } else {

                AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.alert_sorry)
                        .setMessage(R.string.alert_only_4_interests)
                        .setNeutralButton(R.string.OK, null).create();
                alert.show();
            }

        } else if(getArguments().getString("third") != null) {

            if(interestsList.size() <= 4) {

                // A failure arrives once this screen has been popped, so the activity is kept to
                // show it.
                final Activity activity = getActivity();
                // The request is sent before the pop and nothing waits for it. The success
                // callback writes to the shared Profile instance, which does not depend on this
                // screen still being shown.
                LianaApp.apiClient.storeMyProperties(new EditUser(null, null, null, null, null, null, interestsList.toArray(new String[interestsList.size()]), null), new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {

                        Set<String> interestIds = new HashSet<>(Arrays.asList(user.getInterests()));
                        mProfile.setInterests(interestIds);

                    }

                    @Override
                    public void failure (RetrofitError error){
                        Toast.makeText(activity, R.string.network_down_title, Toast.LENGTH_LONG).show();
                    }
                });

                getActivity().getSupportFragmentManager().popBackStack("interests", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            } else {

                AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.alert_sorry)
                        .setMessage(R.string.alert_only_4_interests)
                        .setNeutralButton(R.string.OK, null).create();
                alert.show();

            }

        }

    }

    /**
     * Clears the bound view fields so the fragment does not keep the destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Sends a tracking event each time the screen resumes, including on a return from another
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics analytics = new Analytics();
        analytics.sendTracking("Picking interests", getActivity());
    }

}
