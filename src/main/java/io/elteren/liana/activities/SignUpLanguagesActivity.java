/*
 * Lets a new user choose spoken languages on a RoundedPicker, keeping the chosen codes in
 * languagesSet. onCreate fills the picker with a fixed list, then applies the codes stored in
 * Profile and, after that, any codes in the saved state; item clicks keep the set in step with the
 * picker. "Load more" opens LanguageActivity with the current codes and rebuilds the picker from
 * the list it returns. That list can add languages that are not in the fixed list. Next sends the
 * set to the API and opens the interests screen, while skip clears the profile's languages; the
 * interests list comes back through onActivityResult and is passed along again on the next visit.
 */
package io.elteren.liana.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.Item;
import io.elteren.liana.beans.Language;
import io.elteren.liana.beans.requests.EditUser;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.views.RoundedPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpLanguagesActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell the language result from the interests
     * result.
     */
    private static final int LANGUAGE = 200;
    private static final int INTERESTS = 300;

    @InjectView(R.id.btnBack)
    ImageView btnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.btnNext)
    Button btnNext;
    @InjectView(R.id.btnSkip)
    TextView btnSkip;
    @InjectView(R.id.textSelect)
    TextView textSelect;
    @InjectView(R.id.collection_item_picker)
    RoundedPicker mLanguagePicker;
    @InjectView(R.id.txtLoadMore)
    TextView txtLoadMore;
    @InjectView(R.id.mainLayout)
    LinearLayout mMainLayout;

    /**
     * Codes of the selected languages, as sent to the server and saved in instance state; being a
     * set, a code chosen twice is kept once and no order is kept.
     */
    private HashSet<String> languagesSet = new HashSet<>();
    /**
     * Last list returned by SignUpInterestsActivity, or null until it returns one; it is handed
     * back to that screen when it is opened again.
     */
    private ArrayList<String> interestsList;
    /**
     * Working copy of whichever code list is being applied to the picker.
     */
    private String[] langs;
    private String languageCodes;
    private Profile mProfile;
    private boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_languages);
        ButterKnife.inject(this);

        // Tablets may rotate with the sensor, while phones are held in portrait.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mTitle.setTypeface(LianaApp.fontRegular);
        btnSkip.setTypeface(LianaApp.fontRegular);
        textSelect.setTypeface(LianaApp.fontLight);
        btnNext.setTypeface(LianaApp.fontLight);
        txtLoadMore.setTypeface(LianaApp.fontLight);

        mProfile = Profile.getInstance(this);

        // Starts with the seventeen fixed languages, all unselected; the profile and saved-state
        // blocks below can replace this selection.
        mLanguagePicker.setItems(generateItems());
        mLanguagePicker.setOnItemClickListener(new RoundedPicker.OnItemClickListener() {
            @Override
            public void onClick(Item item, int position) {
                // The picker reports the item's isSelected state, and the code is added or removed
                // to match it.
                if (item.isSelected) {
                    languagesSet.add(item.id);
                } else {
                    if (languagesSet.contains(item.id)) {
                        languagesSet.remove(item.id);
                    }
                }
            }
        });

        // Example: profile codes ["EN", "ja"] give "EN" a match on the fixed "en" item, so it is
        // checked under the key "EN", while "ja" is found among the ISO languages and appended as
        // a new item, then checked. A code with no item in either list still goes into
        // languagesSet but is shown as nothing.
        if (mProfile.getLanguages() != null) {
            List<Language> allLanguages = getLanguages(Locale.US);
            List<String> languages = new ArrayList<>(mProfile.getLanguages());
            langs = languages.toArray(new String[languages.size()]);
            List<Item> itemList = generateItems();
            for (Item item : itemList) {
                item.isSelected = false; // Reset all the items
            }

            // The picker's own map is cleared and refilled in place, then handed back through
            // setCheckedItems.
            HashMap<String, Object> checkedItems = mLanguagePicker.getCheckedItems();
            checkedItems.clear();
            languagesSet.clear();
            for (int i = 0; i < langs.length; i++) {
                if (langs[i] != null) {
                    languagesSet.add(langs[i]);
                    // The exists check stops a code that is already in the list, such as "en",
                    // from being added a second time.
                    for (Language l : allLanguages) {
                        if (langs[i].equalsIgnoreCase(l.getLanguageCode())) {
                            Item item = new Item(l.getLanguageCode(), l.getName());
                            boolean exists = false;
                            for (Item newItem : itemList) {
                                if (newItem.id.equalsIgnoreCase(l.getLanguageCode())) {
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                itemList.add(item);
                            }
                        }
                    }
                    // Check if item is in the list and select it
                    for (Item item : itemList) {
                        if (langs[i].equalsIgnoreCase(item.id)) {
                            item.isSelected = true;
                            checkedItems.put(langs[i], item);
                        }
                    }
                }
            }
            mLanguagePicker.setItems(itemList);
            mLanguagePicker.setCheckedItems(checkedItems);
            mLanguagePicker.drawItemView(false);
        }

        // Runs once after the first layout pass, when the layout has its size, and then removes
        // itself so later layouts do not redraw the picker again.
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLanguagePicker.drawItemView(true);
                mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Runs after the profile block, so the saved codes replace what the profile put in the set
        // and the picker. The key is always written by onSaveInstanceState.
        if (savedInstanceState != null) {
            languagesSet.clear();
            mLanguagePicker.getCheckedItems().clear();
            for (Item item : mLanguagePicker.getItems()) {
                item.isSelected = false;
            }
            // Saved codes with no matching item in the current picker list stay in languagesSet
            // without being shown as checked.
            Collections.addAll(languagesSet, savedInstanceState.getStringArray("languagesSet"));
            if (languagesSet != null && languagesSet.size() > 0) {
                List<Item> itemList = mLanguagePicker.getItems();
                HashMap<String, Object> checkedItems = mLanguagePicker.getCheckedItems();
                for (String language : languagesSet) {
                    // Check if item is in the list and select it
                    for (Item item : itemList) {
                        if (language.equalsIgnoreCase(item.id)) {
                            item.isSelected = true;
                            checkedItems.put(language, item);
                        }
                    }

                }
                mLanguagePicker.setCheckedItems(checkedItems);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads back.
        outState.putStringArray("languagesSet", languagesSet.toArray(new String[languagesSet.size()]));
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a new list on each call, so callers can reset or extend its items without touching
     * the picker's current items.
     */
    private List<Item> generateItems() {
        List<Item> items = new ArrayList<>();
        items.add(new Item("en", "English"));
        items.add(new Item("de", "German"));
        items.add(new Item("es", "Spanish"));
        items.add(new Item("zh", "Chinese"));
        items.add(new Item("it", "Italian"));
        items.add(new Item("fr", "French"));
        items.add(new Item("ru", "Russian"));
        items.add(new Item("ar", "Arabic"));
        items.add(new Item("nl", "Dutch"));
        items.add(new Item("pl", "Polish"));
        items.add(new Item("pt", "Portuguese"));
        items.add(new Item("bn", "Bengali"));
        items.add(new Item("hi", "Hindi"));
        items.add(new Item("tr", "Turkish"));
        items.add(new Item("el", "Greek"));
        items.add(new Item("hu", "Hungarian"));
        items.add(new Item("sv", "Swedish"));
        return items;
    }

    /**
     * Example: the set {"en", "de"} is sent as "en, de" in the set's iteration order, and an empty
     * set is sent as "00", the code getLanguages gives to "None".
     */
    @OnClick(R.id.loadMore)
    void selectLanguage() {
        Intent i = new Intent(this, LanguageActivity.class);
        if (languagesSet.size() > 0) {
            languageCodes = formatedLanguagesList(languagesSet);
        } else {
            languageCodes = "00"; //no language selected
        }
        i.putExtra("SELECTED_LANGUAGES", languageCodes);
        startActivityForResult(i, LANGUAGE);
        if (isTablet) this.overridePendingTransition(0, 0);
    }

    @OnClick(R.id.btnSkip)
    void skip() {
        // Skipping clears the profile's languages locally only, with no API call; languagesSet is
        // left as it is.
        mProfile.setLanguages(new HashSet<String>());
        Intent i = new Intent(this, SignUpInterestsActivity.class);
        if (interestsList != null) i.putExtra("interests", interestsList);
        startActivityForResult(i, INTERESTS);
        if (isTablet) this.overridePendingTransition(0, 0);
    }

    @OnClick(R.id.btnNext)
    void next() {
        // The request carries only the languages array. The call is asynchronous and the interests
        // screen opens without waiting for it. On success the profile takes the server's list, and
        // a failure is ignored, leaving the profile unchanged.
        LianaApp.apiClient.storeMyProperties(new EditUser(null, null, null, null, null, languagesSet.toArray(new String[languagesSet.size()]), null, null), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mProfile.setLanguages(new HashSet<>(Arrays.asList(user.getLanguages())));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        Intent i = new Intent(this, SignUpInterestsActivity.class);
        if (interestsList != null) i.putExtra("interests", interestsList);
        startActivityForResult(i, INTERESTS);
        if (isTablet) this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result of RESULT_OK must carry a non-null intent with a "languages" list. If the first
        // entry is "00", no language was chosen and the picker goes back to the fixed list with
        // nothing checked.
        if (requestCode == LANGUAGE && resultCode == RESULT_OK && !data.getStringArrayListExtra("languages").isEmpty()) {
            List<String> languages = data.getStringArrayListExtra("languages");
            langs = languages.toArray(new String[languages.size()]);
            List<Item> itemList = generateItems();
            for (Item item : itemList) {
                item.isSelected = false; // Reset all the items
            }
            HashMap<String, Object> checkedItems = mLanguagePicker.getCheckedItems();
            if (languages.get(0).equals("00")) { //no language selected
                languageCodes = "00";
                languagesSet.clear();
                checkedItems = mLanguagePicker.getCheckedItems();
                checkedItems.clear();
                mLanguagePicker.setItems(itemList);
                mLanguagePicker.setCheckedItems(checkedItems);
                mLanguagePicker.drawItemView(false);
            } else {
                // Rebuilds the picker the same way onCreate does from the profile, replacing
                // whatever was selected before.
                List<Language> allLanguages = getLanguages(Locale.US);
                checkedItems.clear();
                languagesSet.clear();
                for (int i = 0; i < langs.length; i++) {
                    if (langs[i] != null) {
                        languagesSet.add(langs[i]);
                        for (Language l : allLanguages) {
                            if (langs[i].equalsIgnoreCase(l.getLanguageCode())) {
                                Item item = new Item(l.getLanguageCode(), l.getName());
                                boolean exists = false;
                                for (Item newItem : itemList) {
                                    if (newItem.id.equalsIgnoreCase(l.getLanguageCode())) {
                                        exists = true;
                                    }
                                }
                                if (!exists) {
                                    itemList.add(item);
                                }
                            }
                        }
                        // Check if item is in the list and select it
                        for (Item item : itemList) {
                            if (langs[i].equalsIgnoreCase(item.id)) {
                                item.isSelected = true;
                                checkedItems.put(langs[i], item);
                            }
                        }
                    }
                }
                mLanguagePicker.setItems(itemList);
                mLanguagePicker.setCheckedItems(checkedItems);
                mLanguagePicker.drawItemView(false);
            }
        }
        // Kept so the interests chosen earlier are passed back when that screen is opened again.
        if (requestCode == INTERESTS && resultCode == RESULT_OK) {
            interestsList = data.getStringArrayListExtra("interests");
        }
    }

    /**
     * Example: {"en", "fr"} builds "en, fr, " and the last two characters are cut, giving "en,
     * fr". The caller passes only a non-empty set, because an empty one would make the substring
     * end negative.
     */
    private String formatedLanguagesList(Set<String> languages) {
        String fullText = "";
        for (String s : languages) {
            fullText = fullText + s + ", ";
        }
        return fullText.substring(0, fullText.length() - 2);
    }

    /**
     * Each ISO code of at most two letters is named in inLocale, and the list is sorted by those
     * names with String.compareTo, which compares character values and is case-sensitive. "None"
     * with code "00" is inserted after sorting, so it is always first.
     */
    public static List<Language> getLanguages(Locale inLocale) {
        String[] languageCodes = Locale.getISOLanguages();
        List<Language> languages = new ArrayList<>(languageCodes.length);
        for (String languageCode : languageCodes) {
            if (languageCode.length() <= 2) { //strangely there are some 3 letter codes
                Locale locale = new Locale(languageCode, "");
                languages.add(new Language(languageCode, locale.getDisplayLanguage(inLocale)));
            }
        }
        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(Language c1, Language c2) {
                return c1.getName().compareTo(c2.getName());
            }
        });
        languages.add(0, new Language("00", "None"));
        return languages;
    }
}
