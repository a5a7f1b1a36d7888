/*
 * Drives the onboarding screens (social profile, languages, interests, preview) against the local
 * server. It checks both what the profile stores locally and what GET /user returns. A screen is
 * built either directly with show or with open after the screen before it started it, and results
 * go back with returnTo. Tests that pick interests first call loadCatalogue, since the chips come
 * from the catalogue the splash screen loads. The interests screen is run in three ways: plain
 * onboarding, an "edit" extra that returns the picks as a result, and a "third" extra that stores
 * the picks and finishes.
 */
package io.elteren.liana.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.LanguageActivity;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.SignUpInterestsActivity;
import io.elteren.liana.activities.SignUpLanguagesActivity;
import io.elteren.liana.activities.SignUpPreviewActivity;
import io.elteren.liana.activities.SignUpSocialActivity;
import io.elteren.liana.activities.SplashActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends SignUpFlowTest {

    private Profile profile() {
        return Profile.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the screen from a plain explicit intent with no extras and runs it through setup.
     */
    private static <T extends Activity> T show(Class<T> screen) {
        return show(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static <T extends Activity> T show(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The interests catalogue, as the launch screen loads it. */
    private void loadCatalogue() {
        // The wait ends once the splash screen's load has put the interests list into the profile.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> profile().getInterestsList() != null);
    }

    @Test
    public void socialProfileIsCompletedAndStored() throws Exception {
        signIn("eli.moreau@example.com", "Eli", "Moreau", 48.85, 2.35);
        profile().setFirstName("Eli");
        profile().setLastName("Moreau");
        profile().setCountry("fr");

        SignUpSocialActivity social = show(SignUpSocialActivity.class);
        assertEquals("Eli", text(social, R.id.firstName));
        // The stored code fr is shown as a country name on the country button.
        assertEquals("France", text(social, R.id.btnSelectCountry));
        type(social, R.id.lastName, "Moreau-Blanc");
        type(social, R.id.emailAddress, "eli@example.org");
        // This turns show-on-map off, which is checked below both in the profile and on the
        // server.
        click(social, R.id.switchShowMeOnMap);
        click(social, R.id.btnNext);

        Intent languages = started(SignUpLanguagesActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, languages.getFlags());
        waitFor(() -> !profile().getShowOnMap());
        JsonObject me = me();
        assertEquals("Moreau-Blanc", me.get("lastname").getAsString());
        assertEquals("fr", me.get("country").getAsString());
        assertFalse(me.get("shownOnMap").getAsBoolean());
        // Polled until the server answers 200 to a reset request for the address typed above, with
        // @ form-encoded as %40.
        waitFor(() -> answers("POST", "user/initiatePasswordReset", "email=eli%40example.org"));
    }

    @Test
    public void pickedLanguagesAreStoredAndInterestsFollow() throws Exception {
        signIn("gus.brandt@example.com", "Gus", "Brandt", 52.52, 13.40);
        SignUpLanguagesActivity languages = show(SignUpLanguagesActivity.class);
        pick(languages, "German");
        pick(languages, "Dutch");

        click(languages, R.id.loadMore);
        Intent request = started(LanguageActivity.class);
        // The two picks may be passed in either order, so both joined forms are accepted.
        assertTrue(Arrays.asList("de, nl", "nl, de").contains(request.getStringExtra("SELECTED_LANGUAGES")));
        LanguageActivity more = show(LanguageActivity.class, request);
        type(more, R.id.search_users, "japan");
        ListView list = (ListView) more.findViewById(R.id.list);
        assertEquals("Japanese", list.getAdapter().getItem(0));
        // Once the search has narrowed the list, its first row is clicked; performItemClick needs
        // a row view, which is built here from the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(more, R.id.btnDone);
        // The language screen finished on Done; its result goes back with the original request,
        // adding ja to de and nl.
        returnTo(languages, request, more);

        click(languages, R.id.btnNext);
        started(SignUpInterestsActivity.class);
        waitFor(() -> profile().getLanguages() != null);
        // Compared as sets, locally and on the server, so the order of the picks does not matter.
        assertEquals(set("de", "nl", "ja"), profile().getLanguages());
        assertEquals(set("de", "nl", "ja"), set(me().getAsJsonArray("languages")));
    }

    @Test
    public void upToFourInterestsAreStoredThenPreviewOpensMainScreen() throws Exception {
        loadCatalogue();
        signIn("hana.sato@example.com", "Hana", "Sato", 35.68, 139.69);
        SignUpInterestsActivity interests = show(SignUpInterestsActivity.class);
        // Five picks, one more than the alert allows, so Next shows the four-interest alert
        // instead of moving on.
        for (String label : new String[]{"Music", "Travel", "Books", "Art", "Games"}) pick(interests, label);
        click(interests, R.id.btnNext);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.alert_only_4_interests), shadowOf(alert).getMessage().toString());

        // Picking Games again unselects it, which leaves four, so Next now passes to the preview.
        pick(interests, "Games");
        click(interests, R.id.btnNext);
        SignUpPreviewActivity preview = open(SignUpPreviewActivity.class);
        // The preview lists the labels in picking order, while the server holds them in lowercase.
        assertEquals("Music, Travel, Books, Art", text(preview, R.id.previewInterests));
        assertEquals(set("music", "travel", "books", "art"), set(me().getAsJsonArray("interests")));

        click(preview, R.id.btnStart);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started(MainActivity.class).getFlags());
    }

    @Test
    public void skippingLanguagesAndInterestsStoresNone() throws Exception {
        String id = signIn("ida.berg@example.com", "Ida", "Berg", 59.91, 10.75);
        server.setLanguages(id, "no");
        server.setInterests(id, "nature");

        // Skipping stores empty sets locally, while the languages and interests set on the server
        // beforehand are left as they were.
        click(show(SignUpLanguagesActivity.class), R.id.btnSkip);
        click(open(SignUpInterestsActivity.class), R.id.btnSkip);
        started(SignUpPreviewActivity.class);
        assertTrue(profile().getLanguages().isEmpty());
        assertTrue(profile().getInterests().isEmpty());
        JsonObject me = me();
        assertEquals(set("no"), set(me.getAsJsonArray("languages")));
        assertEquals(set("nature"), set(me.getAsJsonArray("interests")));
    }

    @Test
    public void editModeReturnsInterestsAndThirdModeStoresThem() throws Exception {
        loadCatalogue();
        signIn("jan.kowal@example.com", "Jan", "Kowal", 52.23, 21.01);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SignUpInterestsActivity.class)
                .putExtra("edit", "edit").putStringArrayListExtra("interests", new ArrayList<>(Arrays.asList("music")));
        SignUpInterestsActivity editing = show(SignUpInterestsActivity.class, edit);
        assertEquals(View.GONE, editing.findViewById(R.id.btnSkip).getVisibility());
        pick(editing, "Art");
        click(editing, R.id.btnNext);
        assertTrue(editing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editing).getResultCode());
        // The result list keeps the starting interest first and puts the new pick after it.
        assertEquals(Arrays.asList("music", "art"), shadowOf(editing).getResultIntent().getStringArrayListExtra("interests"));

        // With "third", the picks are stored locally and on the server, and the screen finishes
        // without a result list.
        Intent thirdTime = new Intent(RuntimeEnvironment.getApplication(), SignUpInterestsActivity.class).putExtra("third", "third");
        SignUpInterestsActivity third = show(SignUpInterestsActivity.class, thirdTime);
        pick(third, "Sports");
        click(third, R.id.btnNext);
        assertTrue(third.isFinishing());
        waitFor(() -> profile().getInterests() != null);
        assertEquals(set("sports"), profile().getInterests());
        assertEquals(set("sports"), set(me().getAsJsonArray("interests")));
    }

    @Test
    public void everyStoredLanguageShowsSelected() {
        // Codes as they may be stored, in capitals: matching ignores case.
        profile().setLanguages(set("DE", "NL"));
        assertEquals(set("German", "Dutch"), picked(show(SignUpLanguagesActivity.class)));
    }

    @Test
    public void recreatedScreensKeepTheChoiceMade() {
        // With de stored, German starts selected, so picking German unselects it and picking Dutch
        // selects it, which leaves only Dutch.
        profile().setLanguages(set("de"));
        ActivityController<SignUpLanguagesActivity> languages = Robolectric.buildActivity(SignUpLanguagesActivity.class).setup();
        pick(languages.get(), "German");
        pick(languages.get(), "Dutch");
        languages.recreate();
        assertEquals(set("Dutch"), picked(languages.get()));
        // The screen's own languagesSet field is read too, to show that recreating it kept the
        // choice instead of reloading the stored de.
        assertEquals(set("nl"), field(languages.get(), "languagesSet"));

        loadCatalogue();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SignUpInterestsActivity.class).putExtra("edit", "edit");
        ActivityController<SignUpInterestsActivity> interests = Robolectric.buildActivity(SignUpInterestsActivity.class,
                new Intent(edit).putStringArrayListExtra("interests", new ArrayList<>(Arrays.asList("music")))).setup();
        pick(interests.get(), "Music");
        pick(interests.get(), "Art");
        Bundle saved = new Bundle();
        // Music starts selected from the intent, the first pick unselects it and Art is added, so
        // the saved state holds only Art. The fresh screen gets an identical intent, so only this
        // bundle can account for the result.
        interests.saveInstanceState(saved);
        // Restored in a new process: the intent comes back as it was sent.
        SignUpInterestsActivity restored = Robolectric.buildActivity(SignUpInterestsActivity.class,
                new Intent(edit).putStringArrayListExtra("interests", new ArrayList<>(Arrays.asList("music")))).setup(saved).get();
        assertEquals(set("Art"), picked(restored));
    }

    @Test
    public void failedStoreOfInterestsIsShown() {
        loadCatalogue();
        signIn("rui.costa@example.com", "Rui", "Costa", 38.72, -9.14);
        // Only storeMyProperties fails; every other API call still reaches the server.
        failing("storeMyProperties");
        SignUpInterestsActivity interests = show(SignUpInterestsActivity.class);
        pick(interests, "Music");
        click(interests, R.id.btnNext);
        // The failure shows as a toast, and the onboarding does not move on to another screen.
        assertEquals(string(R.string.network_down_title), toast());
        assertNull(shadowOf(interests).getNextStartedActivity());

        ShadowToast.reset();
        // The third mode is checked the same way, with toasts reset so that the assertion reads a
        // new one.
        Intent thirdTime = new Intent(RuntimeEnvironment.getApplication(), SignUpInterestsActivity.class).putExtra("third", "third");
        SignUpInterestsActivity third = show(SignUpInterestsActivity.class, thirdTime);
        pick(third, "Sports");
        click(third, R.id.btnNext);
        assertEquals(string(R.string.network_down_title), toast());
    }
}
