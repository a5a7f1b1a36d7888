/*
 * Shows all interests of the profile as a multi-choice list of English names and checks those
 * whose ids are in the incoming filter. The filter comes from the fragment arguments on tablets
 * and from the activity intent otherwise. The done button maps checked names back to interest ids
 * and hands them to the NearbyListFragment in R.id.listFrame as an activity result, leaving this
 * screen open. The back button only pops the "filter" back-stack entry.
 */
package io.elteren.liana.tablet;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.fragments.NearbyListFragment;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.ArrayList;

public class FilterInterestsFragment extends Fragment {

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.actionBar)
    RelativeLayout mActionBar;
    @InjectView(R.id.list)
    ListView mList;
    @InjectView(R.id.btnDone)
    TextView mBtnDone;
    private ArrayList<Interest> interests;
    private ArrayList<String> filterList;
    /**
     * Request code sent with the result to NearbyListFragment.
     */
    private static int FILTER = 200;

    private Profile mProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_filter_interests, container, false);
        ButterKnife.inject(this, v);
        setBackArrow();

        mProfile = Profile.getInstance(getActivity());
        interests = mProfile.getInterestsList();
        mBtnDone.setVisibility(View.VISIBLE);

        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            // A list must be present under "filter", because the loop below iterates it without a
            // null check.
            filterList = getArguments().getStringArrayList("filter");
        } else {
            filterList = getActivity().getIntent().getStringArrayListExtra("filter");

        }


        ArrayList<String> interestsName = new ArrayList<>();
        for (Interest i : interests) {
            // Row i shows interest i, which lets the preselection loop index interests by row
            // position.
            interestsName.add(i.getLocalization().getEn());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_language, interestsName);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mList.setAdapter(adapter);


        // Entries are interest ids; the rows of those interests are checked.
        for (String filter : filterList){
            for (int i = 0; i < mList.getAdapter().getCount(); i++)
            {
                // Ids compare ignoring case, and a filter id that matches no interest checks
                // nothing.
                if (filter.equalsIgnoreCase(interests.get(i).getId()))
                {
                    mList.setItemChecked(i, true);
                }
            }
        }


		return v;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @OnClick(R.id.btnDone)
    void finish()
    {
        ArrayList<String> selected = new ArrayList<>();
        int cntChoice = mList.getCount();
        SparseBooleanArray sparseBooleanArray = mList.getCheckedItemPositions();

        for(int i = 0; i < cntChoice; i++){
            if(sparseBooleanArray.get(i)) {
                String item = (String) mList.getItemAtPosition(i);
                for (Interest interest : interests){
                    // Checked names are matched back to interests ignoring case, so two interests
                    // with the same English name would both add their ids.
                    if (item.equalsIgnoreCase(interest.getLocalization().getEn())){
                        selected.add(interest.getId());
                    }
                }
            }
        }

        // The list fragment must sit in R.id.listFrame; its onActivityResult is called directly
        // with the ids under "filter".
        NearbyListFragment nearbyListFragment = (NearbyListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listFrame);
        Intent data = new Intent();
        data.putExtra("filter", selected);
        nearbyListFragment.onActivityResult(FILTER, getActivity().RESULT_OK, data);

    }

    @OnClick(R.id.btnBack)
    void back()
    {

        // Pops the "filter" entry and any entry above it without sending a result, so checks not
        // yet sent with done are dropped.
        getActivity().getSupportFragmentManager().popBackStack("filter", FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    void setBackArrow()
    {
        final Resources resources = getResources();
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));

        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1.0f);
    }

}
