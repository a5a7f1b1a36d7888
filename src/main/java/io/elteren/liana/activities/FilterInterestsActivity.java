/*
 * Lets the user tick interests to filter by and returns their ids to the caller. onCreate lists
 * the English name of each interest from the shared Profile, in the Profile's order. It then ticks
 * the rows whose id appears in the incoming "filter" extra. search maps the ticked rows back to
 * ids and returns them under the same "filter" key with RESULT_OK, while back returns
 * RESULT_CANCELED with no data.
 */
package io.elteren.liana.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.ArrayList;

public class FilterInterestsActivity extends AppCompatActivity {
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.list)
    ListView mList;
    private Profile mProfile;
    /**
     * Kept in the same order as the adapter rows, so a row position also indexes this list.
     */
    private ArrayList<Interest> interests;
    private ArrayList<String> filterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_interests);
        Analytics analytics = new Analytics();
        analytics.sendTracking("Filter by interests", this);
        ButterKnife.inject(this);
        setBackArrow();
        mProfile = Profile.getInstance(this);
        interests = mProfile.getInterestsList();
        filterList = getIntent().getStringArrayListExtra("filter");
        ArrayList<String> interestsName = new ArrayList<String>();
        for (Interest i : interests) {
            interestsName.add(i.getLocalization().getEn());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_language, interestsName);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(adapter);
        // Ids are compared case-insensitively, and the row ticked is the interest's own index
        // because the adapter and the list share one order. An incoming id that matches no
        // interest ticks nothing.
        for (String filter : filterList) {
            for (int i = 0; i < mList.getAdapter().getCount(); i++) {
                if (filter.equalsIgnoreCase(interests.get(i).getId())) {
                    mList.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @OnClick(R.id.btnBack)
    void back() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.btnDone)
    void search() {
        ArrayList<String> selected = new ArrayList<String>();
        // Ticked rows become ids again by matching each row's English name against every interest.
        // If two interests share a name, both ids are added.
        int cntChoice = mList.getCount();
        SparseBooleanArray sparseBooleanArray = mList.getCheckedItemPositions();
        for (int i = 0; i < cntChoice; i++) {
            if (sparseBooleanArray.get(i)) {
                String item = (String) mList.getItemAtPosition(i);
                for (Interest interest : interests) {
                    if (item.equalsIgnoreCase(interest.getLocalization().getEn())) {
                        selected.add(interest.getId());
                    }
                }
            }
        }
        Intent i = new Intent();
        i.putExtra("filter", selected);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Gives the back button a white DrawerArrowDrawable built from this activity's resources, then
     * sets its parameter to 1.
     */
    void setBackArrow() {
        Resources resources = getResources();
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }
}
