/*
 * Exercises the signed-in user's own profile: viewing it, editing fields through the picker
 * screens, uploading a picked picture, and the toasts shown when a save fails. Each test starts
 * from a server profile with English, music and an about text. next() opens a child screen by a
 * click, and returnResult() hands its result back to the parent, so the parent's views can be
 * checked after each step. Saves go to the server and update the shared profile, which the tests
 * read back. A stale access token makes a save fail.
 */
package io.elteren.liana.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import io.elteren.liana.R;
import io.elteren.liana.activities.AboutYouActivity;
import io.elteren.liana.activities.CountryActivity;
import io.elteren.liana.activities.EditProfileActivity;
import io.elteren.liana.activities.LanguageActivity;
import io.elteren.liana.activities.MyProfileActivity;
import io.elteren.liana.activities.SignUpInterestsActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends SettingsBase {

    /** Ann's profile on the server; the main screen copies it to the device, which has no fix yet. */
    @Before
    public void ownProfile() {
        // English is the only language and music the only interest, and the later label checks
        // build on these.
        server.setLanguages(userId, "en");
        server.setInterests(userId, "music");
        server.setAboutMe(userId, "Hello");
        profile.setLatitude("");
        profile.setLongitude("");
    }

    /** Settings, then the own profile once the main screen has the interests catalogue and the user. */
    private MyProfileActivity openMyProfile() {
        Activity settings = openSettings();
        // The profile screen draws its chips from the interests catalogue and the user's
        // interests, so both must have loaded before it opens.
        waitFor(() -> profile.getInterestsList() != null && profile.getInterests() != null);
        return next(settings, settings.findViewById(R.id.btnProfile), MyProfileActivity.class);
    }

    @Test
    public void ownProfileShowsTheUserAndTheEditedValues() {
        MyProfileActivity my = openMyProfile();
        TextView title = (TextView) my.findViewById(R.id.title);
        ImageView avatar = (ImageView) my.findViewById(R.id.image);
        // The name and the avatar load asynchronously, and the wait ends once both are shown.
        waitWithClock(() -> title.getText().toString().equals("Ann S.") && avatar.getDrawable() != null);
        assertEquals("Hello", ((TextView) my.findViewById(R.id.aboutMe)).getText().toString());
        // The country is shown as the display name of code nl in the default locale, not as the
        // code.
        assertEquals(new Locale("", "nl").getDisplayCountry(), ((TextView) my.findViewById(R.id.country)).getText().toString());
        assertTrue(((TextView) my.findViewById(R.id.lastSeen)).getText().toString().startsWith("Last seen in"));
        // The interest appears as a chip under its catalogue name, Music for code music.
        assertNotNull(withText(my.findViewById(R.id.collection_item_picker), "Music"));
        MapFragment map = (MapFragment) my.getFragmentManager().findFragmentById(R.id.map);
        // The point's screen x equals half the map width, so the camera is centred horizontally on
        // it.
        Point here = map.getMap().getProjection().toScreenLocation(new LatLng(52.37, 4.89));
        assertEquals(map.getView().getWidth() / 2, here.x);

        // On this screen the btnInvite view opens the profile editor, which is started for a
        // result with request code 100.
        EditProfileActivity edit = next(my, my.findViewById(R.id.btnInvite), EditProfileActivity.class);
        assertEquals(100, shadowOf(my).getNextStartedActivityForResult().requestCode);
        ((EditText) edit.findViewById(R.id.firstName)).setText("Anna");
        click(edit.findViewById(R.id.btnSave));
        waitFor(edit::isFinishing);
        // returnResult passes the editor's result back to the profile screen, which then refreshes
        // its title.
        returnResult(my, edit);
        assertEquals("Anna Smith", title.getText().toString());
        assertEquals("Anna", profile.getFirstName());
        // The server copy still holds the music interest after a save that changed only the first
        // name.
        assertTrue(call(userId, "GET", "user").contains("\"interests\":[\"music\"]"));
    }

    @Test
    public void editProfileThroughItsScreens() {
        MyProfileActivity my = openMyProfile();
        EditProfileActivity edit = next(my, my.findViewById(R.id.btnInvite), EditProfileActivity.class);

        AboutYouActivity about = next(edit, edit.findViewById(R.id.aboutMe), AboutYouActivity.class);
        ((EditText) about.findViewById(R.id.txtAboutYou)).setText("I like maps");
        click(about.findViewById(R.id.btnBack));
        returnResult(edit, about);
        assertEquals("I like maps", ((TextView) edit.findViewById(R.id.aboutMe)).getText().toString());

        CountryActivity country = next(edit, edit.findViewById(R.id.btnSelectCountry), CountryActivity.class);
        ((EditText) country.findViewById(R.id.search_users)).setText("Germany");
        ((ListView) country.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Item 0 of the filtered list is Germany, shown as the display name of code de.
        returnResult(edit, country);
        assertEquals(new Locale("", "de").getDisplayCountry(), ((TextView) edit.findViewById(R.id.btnSelectCountry)).getText().toString());

        LanguageActivity language = next(edit, edit.findViewById(R.id.btnSelectLanguage), LanguageActivity.class);
        ((EditText) language.findViewById(R.id.search_users)).setText("French");
        ((ListView) language.findViewById(R.id.list)).performItemClick(null, 0, 0);
        click(language.findViewById(R.id.btnDone));
        returnResult(edit, language);
        // French is added to the existing English rather than replacing it, so the label lists
        // both.
        assertEquals("English, French", ((TextView) edit.findViewById(R.id.btnSelectLanguage)).getText().toString());

        SignUpInterestsActivity interests = next(edit, edit.findViewById(R.id.btnSelectInterests), SignUpInterestsActivity.class);
        // Tapping the Travel chip adds travel alongside music.
        click(chip(interests, "Travel"));
        click(interests.findViewById(R.id.btnNext));
        returnResult(edit, interests);
        assertEquals("Music, Travel", ((TextView) edit.findViewById(R.id.btnSelectInterests)).getText().toString());

        click(edit.findViewById(R.id.btnSave));
        waitFor(edit::isFinishing);
        // The profile holds codes, not names: de for the country, en and fr for the languages,
        // music and travel for the interests.
        assertEquals("I like maps", profile.getAboutMe());
        assertEquals("de", profile.getCountry());
        assertEquals(new HashSet<>(Arrays.asList("en", "fr")), profile.getLanguages());
        assertEquals(new HashSet<>(Arrays.asList("music", "travel")), profile.getInterests());
        returnResult(my, edit);
        assertEquals("I like maps", ((TextView) my.findViewById(R.id.aboutMe)).getText().toString());
        assertNotNull(withText(my.findViewById(R.id.collection_item_picker), "Travel"));
    }

    @Test
    public void pickedPictureIsUploadedAndServedBack() throws Exception {
        // The gallery hands over a picture of 800 x 600.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The source is 800 × 600, and the server check below expects 400 × 400 back.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", file);
        byte[] png = Files.readAllBytes(file.toPath());
        Uri picked = Uri.fromFile(file);
        // The content resolver then serves the PNG's bytes for the file URI, as a gallery result
        // would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        MyProfileActivity my = openMyProfile();
        EditProfileActivity edit = next(my, my.findViewById(R.id.btnInvite), EditProfileActivity.class);

        click(edit.findViewById(R.id.profileImage));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ImageView picture = (ImageView) edit.findViewById(R.id.profileImage);
        Drawable before = picture.getDrawable();
        // The pick result carries the file URI, and the editor must swap in a new drawable from
        // it.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitWithClock(() -> picture.getDrawable() != null && picture.getDrawable() != before);
        click(edit.findViewById(R.id.btnSave));
        waitFor(edit::isFinishing);

        // The message argument prints the URL if the prefix check fails.
        assertTrue(profile.getAvatarUrl(), profile.getAvatarUrl().startsWith(server.getBaseUrl() + "/avatars/"));
        try (InputStream in = new URL(profile.getAvatarUrl()).openStream()) {
            BufferedImage served = ImageIO.read(in);
            // Whatever the 800 × 600 source, the image as served must be a 400-pixel square.
            assertEquals(400, served.getWidth());
            assertEquals(400, served.getHeight());
        }
        ImageView shown = (ImageView) my.findViewById(R.id.image);
        // The current drawable is kept so the wait below can see the profile screen swap in the
        // new avatar.
        Drawable old = shown.getDrawable();
        returnResult(my, edit);
        waitWithClock(() -> shown.getDrawable() != old);
    }

    @Test
    public void failedSaveIsShownAndReportsNoChange() {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.firstName)).setText("Anna");
        // With a stale token the save request fails on the server.
        profile.setAccessToken("stale");
        click(edit.findViewById(R.id.btnSave));
        waitFor(() -> edit.getString(R.string.network_down_title).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // No result is set, so the profile screen sees a cancel and keeps its values.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void aboutTextIsStoredTrimmedEvenWhenEmpty() {
        profile.setAboutMe("Hello");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        for (String typed : new String[]{" I like maps ", ""}) {
            AboutYouActivity about = next(edit, edit.findViewById(R.id.aboutMe), AboutYouActivity.class);
            ((EditText) about.findViewById(R.id.txtAboutYou)).setText(typed);
            click(about.findViewById(R.id.btnBack));
            returnResult(edit, about);
            assertEquals(typed.trim(), profile.getAboutMe());
            assertEquals(typed.trim(), ((TextView) edit.findViewById(R.id.aboutMe)).getText().toString());
        }
    }

    @Test
    public void failedAboutSaveIsShown() {
        AboutYouActivity about = Robolectric.buildActivity(AboutYouActivity.class).setup().get();
        ((EditText) about.findViewById(R.id.txtAboutYou)).setText("I like maps");
        // Leaving the about screen saves, so the stale token shows up as the network toast.
        profile.setAccessToken("stale");
        click(about.findViewById(R.id.btnBack));
        waitFor(() -> about.getString(R.string.network_down_title).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void languagePickerTicksOnlyTheChosenLanguages() {
        // Coming in with no language ("00"), a language picked through the search leaves None unticked.
        LanguageActivity picker = languagePicker("00");
        ListView list = (ListView) picker.findViewById(R.id.list);
        EditText search = (EditText) picker.findViewById(R.id.search_users);
        search.setText("French");
        list.performItemClick(null, 0, 0);
        // Clearing the search brings back the full list, where item 0 is None, and None must now
        // be unticked.
        search.setText("");
        assertFalse(list.isItemChecked(0));

        // "fr" shows Afrikaans, French, Western Frisian: picking French leaves the chosen Afrikaans ticked.
        picker = languagePicker("af");
        list = (ListView) picker.findViewById(R.id.list);
        ((EditText) picker.findViewById(R.id.search_users)).setText("fr");
        // Item 1 is French in the filtered list, and item 0, Afrikaans, stays ticked as it was
        // passed in.
        list.performItemClick(null, 1, 1);
        assertTrue(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));
    }

    /** The phone language picker, opened with these codes as the edit and sign-up screens pass them. */
    private static LanguageActivity languagePicker(String codes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class).putExtra(LanguageActivity.LANGUAGES, codes);
        return Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
    }

    /** The interest chip with this name: the view that takes the tap. */
    private static View chip(Activity activity, String name) {
        // The match may be a label inside the chip, so the loop climbs to the nearest ancestor
        // that has a click listener.
        View view = withText(activity.findViewById(R.id.collection_item_picker), name);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }
}
