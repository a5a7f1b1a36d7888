/*
 * Screen where the user picks up to four interests from the profile's interest catalogue, in one
 * of three modes chosen by intent extras: editing ("edit"), adding ("third"), or the sign-up flow
 * when neither is present. onCreate fills the RoundedPicker and preselects ids from the
 * "interests" extra or, after recreation, from saved state, then keeps interestsList in step with
 * picker clicks. next() and the back button both end in the overridden finish(), which checks the
 * four-interest limit in edit and add modes and returns the result to the caller; in sign-up mode
 * next() instead stores the list on the server and opens the preview screen.
 */
package io.elteren.liana.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpInterestsActivity extends AppCompatActivity
{
    @InjectView(R.id.btnBack) ImageView mBtnBack;
    @InjectView(R.id.title) TextView mTitle;
    @InjectView(R.id.btnSkip) TextView mBtnSkip;
    @InjectView(R.id.textSelect) TextView mTextSelect;
    @InjectView(R.id.collection_item_picker) RoundedPicker mInterestsPicker;
    @InjectView(R.id.btnNext) Button mBtnAlmostThere;
    @InjectView(R.id.mainLayout) LinearLayout mMainLayout;

    /**
     * Ids of the selected interests; this is what is saved across recreation, sent to the server
     * and returned to the caller, and onCreate replaces it outright with the intent extra or the
     * saved state.
     */
    private ArrayList<String> interestsList = new ArrayList<String>();

    private Profile mProfile;
    /**
     * Request code for SignUpPreviewActivity; onActivityResult only passes results to the
     * superclass, so the preview's result is not acted on here.
     */
    private static final int PREVIEW = 400;

    private ArrayList<Item> items;
    private boolean isTablet=false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_interests);
        ButterKnife.inject(this);

        mProfile = Profile.getInstance(this);

        // Tablets may rotate with the sensor; phones are locked to portrait.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Analytics analytics = new Analytics();
        analytics.sendTracking("Picking interests", this);

        mTitle.setTypeface(LianaApp.fontRegular);
        mBtnSkip.setTypeface(LianaApp.fontRegular);
        mTextSelect.setTypeface(LianaApp.fontLight);
        mBtnAlmostThere.setTypeface(LianaApp.fontLight);
        // Only the presence of these extras matters, not their values; when both are present
        // "edit" wins, and with neither the skip button and hint stay visible for sign-up.
        if(getIntent().getStringExtra("edit")!=null)
        {
            mTitle.setText(R.string.title_edit_interests);
            mBtnAlmostThere.setText(R.string.done);
            mBtnSkip.setVisibility(View.GONE);
            mTextSelect.setVisibility(View.GONE);
        }
        else if(getIntent().getStringExtra("third")!=null)
        {
            mTitle.setText(R.string.title_add_interests);
            mBtnAlmostThere.setText(R.string.save);
            mBtnSkip.setVisibility(View.GONE);
            mTextSelect.setVisibility(View.GONE);
        }

        try
        {
            items = new ArrayList<Item>();
            for (Interest interest : mProfile.getInterestsList())
            { 
                // Each picker item pairs the interest id with its English name; any exception
                // while building the list is printed and leaves setItems uncalled.
                items.add(new Item(interest.getId(),interest.getLocalization().getEn().toString()));
            }
            mInterestsPicker.setItems(items);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if(getIntent().getStringArrayListExtra("interests")!=null)
        {
            interestsList = getIntent().getStringArrayListExtra("interests");

            HashMap<String, Object> checkedItems = new HashMap<String, Object>();
            for(String interestID : interestsList)
            {
                for(Item interest : mInterestsPicker.getItems())
                {
                    // Ids are matched case-insensitively and keyed by the id from the extra; an id
                    // with no matching item is not checked in the picker but stays in
                    // interestsList.
                    if(interestID.equalsIgnoreCase(interest.id))
                    {
                        checkedItems.put(interestID,interest);
                    }
                }
            }
            mInterestsPicker.setCheckedItems(checkedItems);
        }

        mInterestsPicker.setOnItemClickListener(new RoundedPicker.OnItemClickListener()
        {
            @Override
            public void onClick(Item item, int position)
            {
                // A selected item appends its id and a deselected one removes its first
                // occurrence, so tapping an item on and then off leaves the list as it was.
                if(item.isSelected)
                {
                    interestsList.add(item.id);
                }
                else if(interestsList.contains(item.id))
                {
                    interestsList.remove(item.id);
                }
            }
        });
        mBtnAlmostThere.setVisibility(View.VISIBLE);

        // Item views are drawn only once the main layout has been laid out; the listener removes
        // itself, so this happens on the first layout pass only.
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                mInterestsPicker.drawItemView(true);
                mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        setBackArrow();

        // This runs after the intent preselection, so the saved list replaces the one from the
        // intent, in the picker too.
        if (savedInstanceState != null)
        {
            // getStringArrayList returns null if the key is absent, which the check below guards;
            // the picker's checked map is cleared first so selections from the intent do not
            // survive.
            interestsList = savedInstanceState.getStringArrayList("interestsList");
            mInterestsPicker.getCheckedItems().clear();

            if (interestsList != null && interestsList.size() > 0)
            {
                List<Item> itemList = mInterestsPicker.getItems();
                HashMap<String, Object> checkedItems = mInterestsPicker.getCheckedItems();


                for(String interest : interestsList)
                {
                    for(Item item : itemList)
                    {
                        if(interest.equalsIgnoreCase(item.id))
                        {
                            // Unlike the intent path, restored items are also marked isSelected
                            // directly, then the map is handed back to the picker.
                            item.isSelected = true;
                            checkedItems.put(interest, item);
                        }
                    }
                }
                mInterestsPicker.setCheckedItems(checkedItems);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the current ids so onCreate can restore them after recreation, for example a
        // tablet rotation.
        outState.putStringArrayList("interestsList",interestsList);
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.btnSkip)
    void skip()
    {
        // Skipping stores an empty interest set locally and opens the preview without contacting
        // the server.
        mProfile.setInterests(new HashSet<String>());
        Intent intent = new Intent(SignUpInterestsActivity.this, SignUpPreviewActivity.class);
        startActivityForResult(intent, PREVIEW);
        // On tablets the screen change has no transition animation.
        if(isTablet)
        {
            overridePendingTransition(0, 0);
        }
    }

    @OnClick(R.id.btnNext)
    void next()
    {
        // In edit and add modes next() only calls the overridden finish(), which does the limit
        // check and returns the result.
        if(getIntent().getStringExtra("edit")!=null)
            {
                finish();
            }
        else if(getIntent().getStringExtra("third")!=null)
            {
                finish();
            }
        else
        {
            // Zero to four ids go through; five or more show the alert and keep the user on this
            // screen.
            if(interestsList.size()<=4)
            {
                // Only the seventh EditUser argument, the id array, is non-null.
                LianaApp.apiClient.storeMyProperties(new EditUser(null,null, null,null,null,null,interestsList.toArray(new String[interestsList.size()]),null), new Callback<User>(){
                    @Override
                    public void success(User user, Response response)
                    {
                        // The profile is refilled from the interests in the server's response, not
                        // from interestsList, before the preview opens.
                        mProfile.setInterests(new HashSet<String>( Arrays.asList(user.getInterests()) ));

                        Intent intent = new Intent(SignUpInterestsActivity.this, SignUpPreviewActivity.class);
                        startActivityForResult(intent, PREVIEW);
                        if(isTablet)
                        {
                            overridePendingTransition(0, 0);
                        }
                    }
                    @Override
                    public void failure(RetrofitError error)
                    {
                        // On failure the user stays here and can press next again.
                        Toast.makeText(SignUpInterestsActivity.this, R.string.network_down_title, Toast.LENGTH_LONG).show();
                    }
                });
            }
            else
            {
                AlertDialog alert = new AlertDialog.Builder(SignUpInterestsActivity.this)
                        .setTitle(R.string.alert_sorry)
                        .setMessage(R.string.alert_only_4_interests)
                        .setNeutralButton(R.string.OK, null).create();
                alert.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.btnBack)
    void back()
    {
        // Goes through the overridden finish(), so in edit and add modes the back button is also
        // blocked while more than four interests are selected.
        finish();
    }

    void setBackArrow()
    {
        // Replaces the back button's image with a white DrawerArrowDrawable.
        Resources resources = getResources();
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    @Override
    public void finish()
    {
        System.out.println("finish");
        if(getIntent().getStringExtra("edit")!=null)
            {
                // Returns the ids under "interests" with RESULT_OK; with five or more the alert
                // shows and the activity stays open, so super.finish() is reached only within the
                // limit.
                if(interestsList.size()<=4)
                {
                    Intent i = new Intent();
                    i.putExtra("interests", interestsList);
                    setResult(RESULT_OK, i);
                    super.finish();
                }
                else
                {
                    AlertDialog alert = new AlertDialog.Builder(SignUpInterestsActivity.this)
                            .setTitle(R.string.alert_sorry)
                            .setMessage(R.string.alert_only_4_interests)
                            .setNeutralButton(R.string.OK, null).create();
                    alert.show();
                }
            }
        else if(getIntent().getStringExtra("third")!=null)
            {
                if(interestsList.size()<=4)
                {
                    // Local interests are cleared before the request and refilled only from a
                    // successful response. The activity closes without waiting for that response;
                    // a failure shows a toast.
                    mProfile.clearInterests();
                    LianaApp.apiClient.storeMyProperties(new EditUser(null,null, null,null,null,null,interestsList.toArray(new String[interestsList.size()]),null), new Callback<User>(){
                        @Override
                        public void success(User user, Response response)
                        {
                            mProfile.setInterests(new HashSet<String>( Arrays.asList(user.getInterests()) ));
                        }
                        @Override
                        public void failure(RetrofitError error)
                        {
                            Toast.makeText(SignUpInterestsActivity.this, R.string.network_down_title, Toast.LENGTH_LONG).show();
                        }

                    });
                    // RESULT_OK is set without data, so the caller gets no list back in add mode.
                    setResult(RESULT_OK);
                    super.finish();
                }
                else
                {
                    AlertDialog alert = new AlertDialog.Builder(SignUpInterestsActivity.this)
                            .setTitle(R.string.alert_sorry)
                            .setMessage(R.string.alert_only_4_interests)
                            .setNeutralButton(R.string.OK, null).create();
                    alert.show();
                }
            }
        else
        {
            // Sign-up mode has no limit check here: going back returns whatever is selected.
            Intent i = new Intent();
            i.putExtra("interests",interestsList);
            setResult(RESULT_OK, i);
            super.finish();
            if(isTablet)
            {
                overridePendingTransition(0, 0);
            }
        }
    }
}
