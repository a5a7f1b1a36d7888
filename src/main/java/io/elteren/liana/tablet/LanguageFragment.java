/*
 * Shows a searchable multi-choice list of language names, with a None row first, and sends the
 * chosen two-letter codes back to the profile editor. onCreateView builds the name list from
 * getLanguages and checks the rows matching the comma-separated codes passed in as
 * SELECTED_LANGUAGES. The choice is kept by name in selectedList, which row clicks and the search
 * box both read and write. Each search keystroke swaps in a new adapter over the matching names
 * and re-checks rows from selectedList, since row positions change. finish turns the names back
 * into codes, hands them to the fragment tagged edit through its onActivityResult, and pops this
 * screen.
 */
package io.elteren.liana.tablet;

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
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.R;
import io.elteren.liana.beans.Language;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LanguageFragment extends Fragment {

    @InjectView(R.id.list)
    ListView mList;
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.search_users)
    EditText mSearchLanguages;
    @InjectView(R.id.ClearButton)
    ImageView mClearButton;

    /**
     * Replaced on every search change, and the click listener reads the current one, so a position
     * is a position within the filtered list.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Full list of names in getLanguages order, None first; the search filter always starts from
     * it, not from the adapter.
     */
    private ArrayList<String> languages;
    /**
     * Request code passed to the editor's onActivityResult in finish.
     */
    final int LANGUAGE=100;
    private String selectedLanguages;
    /**
     * Chosen language names, never None; unlike the ListView's checked positions, this survives
     * filtering.
     */
    private ArrayList<String> selectedList;
    private DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Raw entries of SELECTED_LANGUAGES split on commas, still untrimmed.
     */
    private String[] selectedLanguagesList;

    public LanguageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_language, container, false);
        ButterKnife.inject(this, v);
        mTitle.setText("Select Languages");
        setBackArrow();
        selectedList = new ArrayList<String>();

        // getArguments must return a bundle here; a missing SELECTED_LANGUAGES key gives null and
        // takes the branch that checks only None.
        selectedLanguages = getArguments().getString("SELECTED_LANGUAGES");
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                // Picking None unchecks everything, checks only row 0 and empties selectedList.
                // Any other row unchecks None and toggles that name. None is row 0 because
                // getLanguages puts it first, unless a search filter has left it out.
                if (adapter.getItem(position).equalsIgnoreCase("None")) {
                    mList.clearChoices();
                    mList.setItemChecked(0, true);
                    selectedList.clear();

                }else{
                    if (adapter.getItem(0).equalsIgnoreCase("None")) {
                        mList.setItemChecked(0, false);
                    }
                    // Because the selection is kept by name, toggling works the same on a filtered
                    // list.
                    if(selectedList.contains(adapter.getItem(position))){
                        selectedList.remove(adapter.getItem(position));
                        mList.setItemChecked(position, false);
                    }else{
                        selectedList.add(adapter.getItem(position));
                        mList.setItemChecked(position, true);
                    }
                }

            }
        });
        if (selectedLanguages!=null){

            // Codes are matched against the two-letter list, past None at index 0. A code with no
            // match, such as "00", adds nothing, so "00" alone leaves every row unchecked.
            selectedLanguagesList=selectedLanguages.split(",");

            //Setting values
            languages = new ArrayList<String>();
            for ( Language l : this.getLanguages(Locale.US)) {
                languages.add(l.getName());
            }

            List<Language> allLanguages = this.getLanguages(Locale.US);
            for ( int i=0;i<selectedLanguagesList.length;i++){
                for (int j =1; j<allLanguages.size(); j++){
                    // Example: SELECTED_LANGUAGES "en, fr" splits to "en" and " fr"; trim lets the
                    // second match, so selectedList becomes English and French, the Locale.US
                    // names.
                    if(selectedLanguagesList[i].trim().equals(allLanguages.get(j).getLanguageCode())){
                        selectedList.add(allLanguages.get(j).getName());
                    }
                }
            }

            adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_language,languages);
            mList.setChoiceMode(mList.CHOICE_MODE_MULTIPLE);
            mList.setAdapter(adapter);

            // Checks exactly the rows whose name is in selectedList; with the example above, the
            // English and French rows.
            for (int i=0;i<adapter.getCount();i++){
                if(selectedList.contains(adapter.getItem(i))){
                    mList.setItemChecked(i, true);
                }else{
                    mList.setItemChecked(i, false);
                }
            }

        }else{
            //Setting values
            languages = new ArrayList<String>();
            for ( Language l : this.getLanguages(Locale.US)) {
                languages.add(l.getName());
            }
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_language,languages);
            mList.setChoiceMode(mList.CHOICE_MODE_MULTIPLE);
            mList.setAdapter(adapter);
            // With no codes passed in, only the None row starts checked and selectedList stays
            // empty.
            mList.setItemChecked(0, true);
        }

        mSearchLanguages.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box holds text.
                if (s.length() > 0) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.GONE);
                }
                ArrayList<String> filtered = new ArrayList<String>();
                for (String language : languages) {
                    // Case-insensitive substring match using the default locale; empty text
                    // matches every name, so clearing the box restores the full list.
                    if (language.toLowerCase().contains(s.toString().toLowerCase())) {
                        filtered.add(language);
                    }
                }

                // A new adapter brings new positions, so the old checked positions are cleared and
                // rebuilt from selectedList; a chosen French row keeps its check at whatever row
                // it lands on.
                adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_language,filtered);
                mList.setChoiceMode(mList.CHOICE_MODE_MULTIPLE);
                mList.setAdapter(adapter);
                mList.clearChoices();
                for (int i=0;i<adapter.getCount();i++){
                    if(selectedList.contains(adapter.getItem(i))){
                        mList.setItemChecked(i, true);
                    }else{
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
                // Setting the text fires onTextChanged, which hides this button and restores every
                // row.
                mSearchLanguages.setText("");
            }
        });
        return v;
    }

    @OnClick(R.id.btnBack)
    void back(){
        finish();
    }

    public static List<Language> getLanguages(Locale inLocale) {

        // Keeps only codes of at most two letters and names each in inLocale, e.g. "de" with
        // Locale.US gives "German".
        String[] languageCodes = Locale.getISOLanguages();
        List<Language> languages = new ArrayList<>(languageCodes.length);

        for (String languageCode : languageCodes) {
            if(languageCode.length()<=2){
                final Locale locale = new Locale(languageCode, "");
                languages.add(new Language(languageCode, locale.getDisplayLanguage(inLocale)));
            }
        }

        // Sorts by display name with String.compareTo, which is case-sensitive and compares
        // character codes.
        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(final Language c1, final Language c2) {
                return c1.getName().compareTo(c2.getName());
            }
        });
        // None is inserted after sorting, so it is always at index 0 with code 00; callers skip or
        // special-case that index.
        languages.add(0, new Language("00","None"));
        return languages;
    }

    public void finish() {
        hideKeyboard();
        // Maps each chosen name back to its code by case-insensitive name match, e.g. French
        // becomes fr. An empty selection sends the single code 00, the code None carries.
        final ArrayList<String> selected = new ArrayList<>();

        if (selectedList.size()>0){
            for (final String s : selectedList) {
                for ( Language l : this.getLanguages(Locale.US)) {
                    if(s.equalsIgnoreCase(l.getName())){
                        selected.add(l.getLanguageCode());
                    }
                }
            }
        }else{
            selected.add("00");
        }



        final Intent i = new Intent();
        i.putStringArrayListExtra("languages", selected);
        // Hands the result straight to the fragment added under tag edit rather than through the
        // activity, so that fragment must be on the activity's fragment manager when finish runs.
        EditProfileFragment editProfileFragment = (EditProfileFragment)getActivity().getSupportFragmentManager().findFragmentByTag("edit");
        editProfileFragment.onActivityResult(LANGUAGE, getActivity().RESULT_OK, i);
        // Pops back stack entries down to and including the one named language, removing this
        // screen.
        getActivity().getSupportFragmentManager().popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    void setBackArrow() {
        Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        // #FFFFFF is opaque white.
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1.0f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tracking event is sent on every resume, not once per creation.
        new Analytics().sendTracking("Picking languages",getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs the injector's reset, nulling the bound views so they are not used after the view
        // is gone.
        ButterKnife.reset(this);
    }

    private void hideKeyboard() {
        // Only possible when a view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(getActivity().INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
