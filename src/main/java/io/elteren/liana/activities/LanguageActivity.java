/*
 * Lets the user pick several languages from a searchable list and returns their codes. The list
 * shows English display names with a "None" row first. selectedList holds the chosen names, which
 * lets a choice survive when the search field rebuilds the adapter with a filtered subset. On
 * start, the comma-separated codes in the LANGUAGES extra become ticked names; if the extra is
 * absent, None is ticked. done turns the names back into codes and returns them under "languages",
 * and both the back button and the system back key go through it.
 */
package io.elteren.liana.activities;

import android.content.Context;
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

public class LanguageActivity extends AppCompatActivity {
    /**
     * Intent extra key for the incoming comma-separated language codes; the result goes back under
     * the separate key "languages".
     */
    public static final String LANGUAGES = "SELECTED_LANGUAGES";
    @InjectView(R.id.list)
    ListView mList;
    /**
     * Replaced on every search keystroke, so positions always refer to the rows currently shown,
     * not to the full list.
     */
    private ArrayAdapter<String> adapter;
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    private DrawerArrowDrawable drawerArrowDrawable;
    @InjectView(R.id.search_users)
    EditText mSearchUsers;
    @InjectView(R.id.ClearButton)
    ImageView mClearButton;
    @InjectView(R.id.search_bar)
    LinearLayout mSearchBar;

    /**
     * Full, unfiltered list of names with None at index 0; every search filter starts from this
     * list.
     */
    private ArrayList<String> languages;
    /**
     * Chosen language names, never None. Ticks are redrawn from this list after each filter
     * change, so it decides what shows as selected.
     */
    private ArrayList<String> selectedList;
    private String selectedLanguages;
    private String[] selectedLanguagesList;
    private boolean isTablet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_country);
        ButterKnife.inject(this);
        // The isTablet bool resource decides orientation: tablets follow the sensor and phones are
        // locked to portrait. finish also drops the exit animation on tablets.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Analytics analytics = new Analytics();
        analytics.sendTracking("Picking languages", this);
        mTitle.setText(R.string.title_select_languages);
        setBackArrow();
        selectedList = new ArrayList<String>();
        selectedLanguages = getIntent().getStringExtra(LANGUAGES);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "None" clears every other choice and empties the selection. Any other row
                // unticks None, row 0 unless a search filter has left it out, and toggles itself.
                if (adapter.getItem(position).equalsIgnoreCase("None")) {
                    mList.clearChoices();
                    mList.setItemChecked(0, true);
                    selectedList.clear();
                } else {
                    if (adapter.getItem(0).equalsIgnoreCase("None")) {
                        mList.setItemChecked(0, false);
                    }
                    if (selectedList.contains(adapter.getItem(position))) {
                        selectedList.remove(adapter.getItem(position));
                        mList.setItemChecked(position, false);
                    } else {
                        selectedList.add(adapter.getItem(position));
                        mList.setItemChecked(position, true);
                    }
                }
            }
        });
        // Example: an extra of "fr, de" splits into "fr" and " de". After trimming, both codes
        // match, so French and German are added to selectedList and exactly those two rows are
        // ticked.
        if (selectedLanguages != null) {
            selectedLanguagesList = selectedLanguages.split(",");
            languages = new ArrayList<String>();
            for (Language l : getLanguages(Locale.US)) {
                languages.add(l.getName());
            }
            List<Language> allLanguages = getLanguages(Locale.US);
            for (int i = 0; i < selectedLanguagesList.length; i++) {
                for (int j = 1; j < allLanguages.size(); j++) {
                    // Incoming codes are compared exactly after trimming, past None at index 0. A
                    // code with no matching language, such as "00", is ignored.
                    if (selectedLanguagesList[i].trim().equals(allLanguages.get(j).getLanguageCode())) {
                        selectedList.add(allLanguages.get(j).getName());
                    }
                }
            }
            adapter = new ArrayAdapter<String>(this, R.layout.row_language, languages);
            mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mList.setAdapter(adapter);
            for (int i = 0; i < adapter.getCount(); i++) {
                if (selectedList.contains(adapter.getItem(i))) {
                    mList.setItemChecked(i, true);
                } else {
                    mList.setItemChecked(i, false);
                }
            }
        } else {
            languages = new ArrayList<String>();
            for (Language l : getLanguages(Locale.US)) {
                languages.add(l.getName());
            }
            adapter = new ArrayAdapter<String>(this, R.layout.row_language, languages);
            mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mList.setAdapter(adapter);
            // With no incoming codes the list opens with only None ticked and selectedList empty.
            mList.setItemChecked(0, true);
        }
        mSearchUsers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.GONE);
                }
                // Matching is a case-insensitive substring test, so "fr" keeps rows such as
                // Afrikaans and French, and an empty query restores the full list.
                ArrayList<String> filtered = new ArrayList<>();
                for (String language : languages) {
                    if (language.toLowerCase().contains(s.toString().toLowerCase()))
                        filtered.add(language);
                }
                adapter = new ArrayAdapter<String>(LanguageActivity.this, R.layout.row_language, filtered);
                mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mList.setAdapter(adapter);
                // clearChoices drops ticks tied to the old positions before rows are re-ticked by
                // name. Because None is never in selectedList, it shows unticked after any filter
                // change.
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
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // button and restores the full list.
                mSearchUsers.setText("");
            }
        });

    }


    @OnClick(R.id.btnBack)
    void back() {
        done();
    }

    /**
     * The selection is returned through done before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        done();
        super.onBackPressed();
    }

    /**
     * Builds the language table afresh on each call. Every two-letter ISO code is paired with its
     * display name in inLocale, and the pairs are sorted by name in case-sensitive String order.
     * None, with code "00", is then inserted at index 0. Example: "fr" with Locale.US becomes
     * French.
     */
    public static List<Language> getLanguages(Locale inLocale) {
        final String[] languageCodes = Locale.getISOLanguages();
        final List<Language> languages = new ArrayList<>(languageCodes.length);
        for (final String languageCode : languageCodes) {
            if (languageCode.length() <= 2) {
                languages.add(new Language(languageCode, new Locale(languageCode, "")
                        .getDisplayLanguage(inLocale)));
            }
        }
        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(final Language c1, final Language c2) {
                return c1.getName().compareTo(c2.getName());
            }
        });
        languages.add(0, new Language("00", "None"));
        return languages;
    }

    @OnClick(R.id.btnDone)
    void done() {
        // Each chosen name is matched case-insensitively against a freshly built table to recover
        // its code, so German becomes "de". An empty selection returns the single code "00", the
        // same code the None row carries.
        ArrayList<String> selected = new ArrayList<String>();
        Intent i = new Intent();
        if (selectedList.size() > 0) {
            for (String s : selectedList) {
                if (!s.equalsIgnoreCase("None")) {
                    for (Language l : getLanguages(Locale.US)) {
                        if (s.equalsIgnoreCase(l.getName())) {
                            selected.add(l.getLanguageCode());
                        }
                    }
                }
            }
        } else {
            selected.add("00");
        }
        i.putStringArrayListExtra("languages", selected);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Hides the keyboard before closing. On tablets the zero transition resources turn off the
     * exit animation, and that call has to follow super.finish to take effect.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        if (isTablet) {
            overridePendingTransition(0, 0);
        }
    }

    private void hideKeyboard() {
        // Only hide the keyboard when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves on screen a keyboard that the user opened explicitly.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds a white DrawerArrowDrawable for the back button, keeps it in drawerArrowDrawable and
     * sets its parameter to 1.
     */
    void setBackArrow() {
        Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }
}
