/*
 * Lets the user pick one country from all ISO country codes, shown by their display names in the
 * default locale, with a "None" row on top and a search box that filters the rows. onCreateView
 * builds the name list and a name-to-code map, and checks the row of the code passed in as
 * SELECTED_COUNTRY. selectedList holds the chosen display name and is shared by the row click
 * handler, the search filter and finish. Picking a row calls done, which hands the chosen code to
 * the fragment tagged "edit" and pops the "county" back-stack entry.
 */
package io.elteren.liana.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CountyFragment extends Fragment {

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.actionBar)
    RelativeLayout mActionBar;
    @InjectView(R.id.btnDone)
    TextView mBtnDone;
    @InjectView(R.id.list)
    ListView mList;
    @InjectView(R.id.search_icon)
    ImageView mSearchIcon;
    @InjectView(R.id.search_users)
    EditText mSearchCountry;
    @InjectView(R.id.ClearButton)
    ImageView mClearButton;
    @InjectView(R.id.search_bar)
    LinearLayout mSearchBar;

    /**
     * Request code handed with the result to the fragment tagged "edit".
     */
    private static final int COUNTRY = 200;

    private ArrayList<String> selectedList;

    private ArrayList<String> countries;

    private DrawerArrowDrawable drawerArrowDrawable;

    private String selectedCountry;

    private boolean isTablet = false;

    /**
     * Maps each display name to its two-letter code; a later code with the same display name would
     * replace the earlier entry.
     */
    private Map<String, String> map = new TreeMap<String, String>();

    private List<String> codesSortedList;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_country, container, false);
        ButterKnife.inject(this, v);

        setBackArrow();

        // The fragment must be created with arguments, since getArguments returns null otherwise
        // and this call throws. A missing key only leaves selectedCountry null, so no row starts
        // checked.
        selectedCountry = getArguments().getString("SELECTED_COUNTRY");

        selectedList = new ArrayList<String>();

        String [] countryCodes = Locale.getISOCountries();

        countries = new ArrayList<String>();
        mBtnDone.setVisibility(View.GONE);

        for (String countryCode : countryCodes)
        {
            Locale countryLocale = new Locale("", countryCode);
            countries.add(countryLocale.getDisplayName());
            map.put(countryLocale.getDisplayName(), countryCode);
            // The comparison ignores case, so a stored "nl" still matches the code "NL".
            if (selectedCountry != null && selectedCountry.equalsIgnoreCase(countryCode))
            {
                selectedList.add(countryLocale.getDisplayName());
            }
        }


        codesSortedList = new ArrayList<>(map.values());
        codesSortedList.add(0,"00");

        // Sorting runs before "None" is inserted, so "None" stays first whatever the alphabetical
        // order.
        Collections.sort(countries);

        countries.add(0, "None");

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_country, countries);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (selectedList.contains(adapter.getItem(i)))
            {

                mList.setItemChecked(i, true);

            }
            else
            {
                mList.setItemChecked(i, false);
            }
        }

        // Defines what to do when clicked
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row becomes the only selection, both in the list and in selectedList,
                // and the picker closes at once.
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
                if (s.length() > 0)
                {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.GONE);
                }
                // Each change rebuilds the rows from the full countries list, keeping names that
                // contain the text regardless of case. In an English locale, typing "land" keeps
                // "Finland" and "Iceland", while an empty text keeps every row, including "None".
                ArrayList<String> filtered = new ArrayList<String>();
                for (String country : countries)
                {
                    if (country.toLowerCase().contains(s.toString().toLowerCase()))
                    {
                        filtered.add(country);
                    }
                }

                // The field is reassigned so that later row clicks read names from the filtered
                // adapter, whose positions differ from the full list.
                adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_country, filtered);
                mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mList.setAdapter(adapter);


                // The selection is restored by name, because the old position no longer points at
                // the same country.
                mList.clearChoices();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (selectedList.contains(adapter.getItem(i))) {

                        mList.setItemChecked(i, true);

                    } else {
                        mList.setItemChecked(i, false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting empty text fires onTextChanged, which hides this button and restores the
                // full list.
                mSearchCountry.setText("");
            }
        });

        return v;
    }

    /**
     * The done button, a row click and back all end here, so leaving by either button reports the
     * current selection.
     */
    @OnClick(R.id.btnDone)
    void done()
    {
        finish();


    }

    @OnClick(R.id.btnBack)
    void back()
    {
        done();
    }

    /**
     * Needs mBtnBack, so it runs only after inject; it draws the back icon with a white stroke.
     */
    void setBackArrow()
    {
        final Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));

        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1.0f);
    }

    /**
     * Turns selectedList into a code string. Each name found in map adds its code, so
     * "Netherlands" gives "NL". A name not in map, such as "None", adds nothing and leaves an
     * empty string, and "00" is used only when selectedList is empty.
     */
    public void finish() {

        hideKeyboard();
        String selected = "";
        if (selectedList.size() > 0)
        {
            for (String s : selectedList)
            {
                if (map.containsKey(s)) {
                    selected += map.get(s);
                }
            }
        }
        else
        {
            selected = "00";
        }

        // The intent goes straight to the onActivityResult of the fragment tagged "edit". That
        // fragment must be an EditProfileFragment in the activity's fragment manager, or the cast
        // or the call fails.
        Intent i = new Intent();
        i.putExtra("country", selected);

        ((EditProfileFragment)getActivity().getSupportFragmentManager().findFragmentByTag("edit")).onActivityResult(COUNTRY, getActivity().RESULT_OK, i);

        // The inclusive pop removes the "county" entry and every entry added after it.
        getActivity().getSupportFragmentManager().popBackStack("county", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tracking event is sent on every resume, not only the first time the screen is shown.
        Analytics analytics = new Analytics();
        analytics.sendTracking("Picking country", getActivity());
    }

    private void hideKeyboard() {
        // Only hide when a view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps the keyboard open if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
