/*
 * Shows a searchable single-choice list of every ISO country, by display name in the device's
 * default locale, with a leading "None" row, and returns the pick to the caller. onCreate builds
 * the list and a display-name-to-code map, pre-checks the country whose code came in the
 * SELECTED_COUNTRY extra, and wires a row click listener and a search filter. A row click, the
 * done or back button and the system back key all go through done(). done() turns the picked name
 * back into its code and puts it in the result's "country" extra before finishing.
 */
package io.elteren.liana.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.R;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CountryActivity extends AppCompatActivity {

    @InjectView(R.id.list)
    ListView mList;
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.btnDone)
    TextView mBtnDone;
    @InjectView(R.id.actionBar)
    RelativeLayout mActionBar;
    @InjectView(R.id.search_icon)
    ImageView mSearchIcon;
    @InjectView(R.id.search_users)
    EditText mSearchCountry;
    @InjectView(R.id.ClearButton)
    ImageView mClearButton;
    @InjectView(R.id.search_bar)
    LinearLayout mSearchBar;

    /**
     * Code passed in by the caller; when it is null, no row starts checked.
     */
    private String selectedCountry;
    private ArrayAdapter<String> adapter;

    /**
     * Holds display names rather than list positions, so the choice survives filtering. It holds
     * at most one name, because codes are unique and a click replaces its contents.
     */
    private ArrayList<String> selectedList;

    private final String COUNTRY = "SELECTED_COUNTRY";

    private ArrayList<String> countries;

    private List<String> codesSortedList;

    private boolean isTablet = false;

    private DrawerArrowDrawable drawerArrowDrawable;

    /**
     * Maps each display name to its two-letter code, and done() reads it back. Being a TreeMap, it
     * keeps names in sorted order, and if two countries shared a display name only the later code
     * would be kept.
     */
    private Map<String, String> map = new TreeMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_country);

        ButterKnife.inject(this);

        new Analytics().sendTracking("Picking country", this);

        // isTablet is also read in finish() to drop the closing animation.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setBackArrow();

        selectedCountry = getIntent().getStringExtra(COUNTRY);
        selectedList = new ArrayList<>();

        String[] countryCodes = Locale.getISOCountries();

        countries = new ArrayList<>();
        for (String countryCode : countryCodes) {

            Locale locale = new Locale("", countryCode);
            countries.add(locale.getDisplayName());

            map.put(locale.getDisplayName(), countryCode);

            // The extra is matched case-insensitively, so "nl" checks the same row as "NL".
            if(selectedCountry != null) {
                if (selectedCountry.equalsIgnoreCase(countryCode))
                    selectedList.add(locale.getDisplayName());
            }
        }

        // While display names are distinct, this lists codes in the same order as the sorted names
        // below, and the "00" in front lines up with the "None" row.
        codesSortedList = new ArrayList<>(map.values());
        codesSortedList.add(0, "00");

        Collections.sort(countries);
        // "None" is added after sorting so it stays the first row whatever the locale's names sort
        // to.
        countries.add(0, "None");

        adapter = new ArrayAdapter<String>(this, R.layout.row_country, countries);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            if (selectedList.contains(adapter.getItem(i))) {
                mList.setItemChecked(i, true);
            } else
                mList.setItemChecked(i, false);
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter is whichever list is shown, possibly filtered, so the position is turned
                // into a name before it is stored. Choosing a row ends the screen at once.
                mList.clearChoices();
                mList.setItemChecked(position, true);
                selectedList.clear();
                selectedList.add(adapter.getItem(position));
                done();
            }
        });

        mSearchCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else
                    mClearButton.setVisibility(View.GONE);

                // Matching is a case-insensitive substring test against the full list. For
                // example, typing "an" keeps every name containing "an" anywhere, and an empty
                // query brings back all rows including "None".
                ArrayList<String> filtered = new ArrayList<String>();
                for (String country : countries) {
                    if (country.toLowerCase().contains(s.toString().toLowerCase()))
                        filtered.add(country);
                }

                // Replacing the adapter shifts positions, so the checked row below is found again
                // by its name rather than by its old index.
                adapter = new ArrayAdapter<String>(CountryActivity.this, R.layout.row_country, filtered);
                mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mList.setAdapter(adapter);

                // Make sure the correct list items are checked.
                mList.clearChoices();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (selectedList.contains(adapter.getItem(i))) {
                        mList.setItemChecked(i, true);
                    } else
                        mList.setItemChecked(i, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // button and restores the full list.
                mSearchCountry.setText("");
            }
        });

    }

    @Override
    public void finish() {
        // The keyboard is hidden first so it does not stay up after the screen closes.
        hideKeyboard();
        super.finish();
        // On tablets the screen closes with no transition animation; the call has to come after
        // super.finish() to apply to this close.
        if(isTablet)
            overridePendingTransition(0, 0);
    }

    private void hideKeyboard() {

        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {

            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick(R.id.btnDone)
    void done() {

        // Concatenates the code of each selected name, skipping names that are not map keys; with
        // the single-choice list this is one two-letter code.
        String selected = "";
        if(selectedList.size() > 0 && !selectedList.contains("None")) {
            for(String s : selectedList) {
                if(map.containsKey(s)) {
                    selected += map.get(s);
                }
            }
        } else {
            // "00" is returned when nothing, or the "None" row, was selected.
            selected = "00";
        }

        Intent intent = new Intent();
        intent.putExtra("country", selected);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The back button reports the current choice with RESULT_OK, just like the done button, rather
     * than cancelling.
     */
    @OnClick(R.id.btnBack)
    void back() {
        done();
    }

    @Override
    public void onBackPressed() {
        // The system back key also reports the current choice before the default handling runs.
        done();
        super.onBackPressed();
    }

    void setBackArrow() {
        Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        // Gives the back button a white DrawerArrowDrawable; DeviationActivity sets up its back
        // button the same way.
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

}
