/*
 * Screen for editing the user's profile: it fills the form from the shared Profile, sends the user
 * to picker screens for country, languages, interests, about text and a gallery image, and stores
 * the edits on the server. Each picker is started with its own request code, and onActivityResult
 * routes the returned data into countryCode, langs, languageCodes and interestsList and into the
 * visible text. A picked image is decoded by Picasso into a Target that keeps it as a Base64 JPEG.
 * save, run by both the save and back buttons, sends the form, copies the server's answer into
 * Profile, uploads any picked avatar, and then finishes.
 */
package io.elteren.liana.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.requests.EditUser;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.beans.response.PostImage;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.views.DrawerArrowDrawable;
import io.elteren.liana.views.RoundedTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditProfileActivity extends AppCompatActivity {
    @InjectView(R.id.changeProfilePicture)
    TextView mChangeImage;

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.firstName)
    EditText mFirstName;
    @InjectView(R.id.lastName)
    EditText mLastName;
    @InjectView(R.id.btnSelectCountry)
    TextView mBtnSelectCountry;
    @InjectView(R.id.btnSelectLanguage)
    EditText mBtnSelectLanguage;
    @InjectView(R.id.btnSave)
    Button mBtnSave;
    @InjectView(R.id.profileImage)
    ImageView mPicture;
    @InjectView(R.id.aboutMe)
    TextView mAboutMe;

    /**
     * Request codes for startActivityForResult; each must differ from the others and from
     * RESULT_LOAD_IMAGE so onActivityResult can tell which picker answered.
     */
    final int LANGUAGE = 100;
    final int COUNTRY = 200;
    final int INTERESTS = 300;
    final int ABOUT_YOU = 400;
    private Profile mProfile;
    /**
     * Two-letter country code sent on save; "00" is treated as no country and shown as an empty
     * field.
     */
    private String countryCode;
    /**
     * Comma-and-space separated language codes, e.g. "en, fr", handed to the language picker as
     * the current selection; "00" means none.
     */
    private String languageCodes;
    /**
     * Only assigned when a language result arrives, so a save without a language pick sends null
     * here.
     */
    private String[] langs;
    final int RESULT_LOAD_IMAGE = 1;

    /**
     * Interest ids, sent on save, passed to the interests picker and replaced by its result.
     */
    private ArrayList<String> interestsList;
    private Interest[] allInterests;
    /**
     * Display text for the interests field, rebuilt from interestsList each time it changes.
     */
    private String interestsString = "";
    @InjectView(R.id.btnSelectInterests)
    EditText btnSelectInterests;

    /**
     * Uri of the gallery image picked last; returned to the caller in the result intent.
     */
    private Uri image = null;
    /**
     * Stays null until Picasso has delivered a picked image to target; save uploads an avatar only
     * when it is set.
     */
    private String base64ImageString;
    private DrawerArrowDrawable drawerArrowDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ButterKnife.inject(this);
        Analytics analytics = new Analytics();
        analytics.sendTracking("Edit profile screen", this);
        mProfile = Profile.getInstance(this);
        mAboutMe.setText(mProfile.getAboutMe());
        mFirstName.setText(mProfile.getFirstName());
        mLastName.setText(mProfile.getLastName());
        countryCode = mProfile.getCountry();

        // A missing or "00" country leaves the field blank; any other code is shown through
        // Locale, e.g. "de" gives "Germany" in an English default locale.
        if (countryCode == null || countryCode.equals("00")) {
            mBtnSelectCountry.setText("");
        } else {
            Locale locale = new Locale("", countryCode);
            String country = locale.getDisplayCountry();
            mBtnSelectCountry.setText(country);
        }

        // A stored language set that contains "00" counts as no languages, even if other codes are
        // also present.
        if (mProfile.getLanguages() == null || mProfile.getLanguages().contains("00")) {
            mBtnSelectLanguage.setText("");
            languageCodes = "00";
        } else {
            // The set is joined once for the codes and once again for the display text, which
            // fullLanguageName cuts to two names.
            languageCodes = formatedLanguagesList(mProfile.getLanguages());
            mBtnSelectLanguage.setText(fullLanguageName(formatedLanguagesList(mProfile.getLanguages())));
        }

        if (!TextUtils.isEmpty(mProfile.getAvatarUrl())) {
            Picasso.with(this)
                    .load(mProfile.getAvatarUrl())
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mPicture);
        } else {
            // Without an avatar URL in Profile the image comes from the "image" extra of the
            // starting intent.
            Picasso.with(this)
                    .load(getIntent().getStringExtra("image"))
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mPicture);
        }
        // Both the picture and the change-picture label start the same gallery pick under
        // RESULT_LOAD_IMAGE.
        mPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setType("image/*");
                startActivityForResult(i,
                        RESULT_LOAD_IMAGE);
            }
        });
        mChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setType("image/*");
                startActivityForResult(i,
                        RESULT_LOAD_IMAGE);
            }
        });
        // Copies the stored interest ids so later picker results can replace the list without
        // touching Profile.
        Set<String> userInterests = mProfile.getInterests();
        interestsList = new ArrayList<>();
        if (userInterests != null && userInterests.size() > 0) {
            for (String interestId : userInterests) {
                interestsList.add(interestId);
            }
            // The label is built 10 ms later on the main thread, after onCreate has returned,
            // rather than inline.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    boolean firstTime = true;

                    // Each selected id is compared, ignoring case, with every interest in
                    // Profile's list; ids with no match are skipped, and names are joined with ",
                    // " in the order of interestsList, e.g. ids a and b matching "Music" and
                    // "Sport" give "Music, Sport".
                    for (String i : interestsList) {
                        for (Interest interest : mProfile.getInterestsList()) {
                            if (i.equalsIgnoreCase(interest.getId())) {
                                if (firstTime) {
                                    interestsString = interest.getLocalization().getEn().toString();
                                    firstTime = false;
                                } else {
                                    interestsString = interestsString + ", " + interest.getLocalization().getEn().toString();
                                }
                            }
                        }
                    }
                    btnSelectInterests.setText(interestsString);
                }
            }, 10);
        }
        setBackArrow();

    }


    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Going back saves the form; the screen closes only through save's success path.
     */
    @OnClick(R.id.btnBack)
    void back() {
        save();
    }

    @OnClick(R.id.aboutMe)
    void setAboutMe() {
        Intent i = new Intent(this, AboutYouActivity.class);
        startActivityForResult(i, ABOUT_YOU);
    }

    @OnClick(R.id.btnSelectLanguage)
    void selectLanguage() {
        Intent i = new Intent(this, LanguageActivity.class);
        // The current codes are offered as a preselection only when the field shows text, so after
        // a "00" choice the picker opens without one.
        if (mBtnSelectLanguage.getText().toString().trim().length() > 0
                && !mBtnSelectLanguage.getText().toString().trim().equals("")) {
            i.putExtra("SELECTED_LANGUAGES", languageCodes);
        }
        startActivityForResult(i, LANGUAGE);
    }

    @OnClick(R.id.btnSelectInterests)
    void selectInterests() {
        Intent i = new Intent(this, SignUpInterestsActivity.class);
        if (interestsList != null) {
            i.putExtra("interests", interestsList);
        }
        // The "edit" extra with value "select" is always sent, whatever interests are present.
        i.putExtra("edit", "select");
        startActivityForResult(i, INTERESTS);
    }

    @OnClick(R.id.btnSelectCountry)
    void selectCountry() {
        Intent i = new Intent(this, CountryActivity.class);
        i.putExtra("SELECTED_COUNTRY", countryCode);
        startActivityForResult(i, COUNTRY);
    }

    /**
     * The profile request and the avatar upload run one after the other: the upload starts only
     * inside the profile request's success callback, and finish is called after the last request
     * that runs succeeds.
     */
    @OnClick(R.id.btnSave)
    void save() {
        // Country is sent lower-cased, and interestsList is copied into an array of its exact
        // size.
        LianaApp.apiClient.storeMyProperties(new EditUser(mFirstName.getText().toString(),
                mLastName.getText().toString(),
                mAboutMe.getText().toString(),
                countryCode.toLowerCase(),
                null,
                langs
                , interestsList.toArray(new String[interestsList.size()]), null), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mProfile.setAboutMe(user.getAboutMe());
                mProfile.setFirstName(user.getFirstname());
                mProfile.setLastName(user.getLastname());
                mProfile.setCountry(user.getCountry());
                // The server's answer, not the form, becomes the new Profile state; duplicate
                // language or interest ids collapse in the sets.
                Set<String> languageSet = new HashSet<String>(Arrays.asList(user.getLanguages()));
                mProfile.setLanguages(languageSet);
                Set<String> interestSet = new HashSet<String>(Arrays.asList(user.getInterests()));
                mProfile.setInterests(interestSet);
                // The avatar is uploaded only after the profile fields are stored. If the upload
                // fails, the error is shown and the screen stays open.
                if (base64ImageString != null) {
                    LianaApp.apiClient.postAvatarBase64(base64ImageString, new Callback<PostImage>() {
                        @Override
                        public void success(PostImage general, Response response) {
                            mProfile.setAvatarUrl(general.getAvatarUrl());
                            Log.d("avatar", "profile avatar: " + mProfile.getAvatarUrl());
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(EditProfileActivity.this, R.string.network_down_title, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(EditProfileActivity.this, R.string.network_down_title, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
            }
        });
        // The result is set at once, before either request answers, and a failed profile save sets
        // it back to cancelled.
        Intent i = getIntent();
        i.putExtra("display_name", mFirstName.getText().toString() + " " + mLastName.getText().toString());
        i.putExtra("about_you", mAboutMe.getText().toString());
        i.putExtra("country", countryCode.toLowerCase());
        i.putExtra("interests", interestsList);
        i.putExtra("image", image);
        setResult(RESULT_OK, i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A language result must carry a non-empty "languages" list to be applied here; a missing
        // list is handled by the next branch.
        if (requestCode == LANGUAGE && resultCode == RESULT_OK && data.getStringArrayListExtra("languages") != null
                && !data.getStringArrayListExtra("languages").isEmpty()) {
            List<String> languages = data.getStringArrayListExtra("languages");
            // When the first entry is "00" the whole choice counts as no languages, regardless of
            // any later entries.
            if (languages.get(0).equals("00")) {
                mBtnSelectLanguage.setText("");
                languageCodes = "00";
                langs = languages.toArray(new String[languages.size()]);
            } else {
                // Builds "en, fr, de, " in the field, then reads it back before overwriting it
                // with names, so languageCodes keeps the codes "en, fr, de" while the field shows
                // "English, French, ...".
                mBtnSelectLanguage.setText("");
                langs = languages.toArray(new String[languages.size()]);
                for (String s : languages) {
                    mBtnSelectLanguage.append(s + ", ");
                }
                String languageText = mBtnSelectLanguage.getText().toString();
                mBtnSelectLanguage.setText(fullLanguageName(languageText.substring(0, languageText.length() - 2)));
                languageCodes = languageText.substring(0, languageText.length() - 2);
            }
        }

        // A successful language result without a list clears the field, sets languageCodes to an
        // empty string and shows an error toast.
        if (requestCode == LANGUAGE && resultCode == RESULT_OK && data.getStringArrayListExtra("languages") == null) {
            mBtnSelectLanguage.setText("");
            languageCodes = "";
            Toast.makeText(this, R.string.language_pick_error, Toast.LENGTH_LONG).show();
        }

        // Only values longer than one character are applied; "00" blanks the field, and in every
        // case countryCode takes the returned value.
        if (requestCode == COUNTRY && resultCode == RESULT_OK && data.getStringExtra("country").length() > 1) {
            if (data.getStringExtra("country").equals("00")) {
                countryCode = "00";
                mBtnSelectCountry.setText("");
            } else {
                mBtnSelectCountry.setText((new Locale("", data.getStringExtra("country"))).getDisplayCountry());
            }
            countryCode = data.getStringExtra("country");
        }

        // An empty country result resets to "00" and shows an error toast; a one-character value
        // matches neither branch and changes nothing.
        if (requestCode == COUNTRY && resultCode == RESULT_OK && data.getStringExtra("country").equals("")) {
            countryCode = "00";
            mBtnSelectCountry.setText("");
            Toast.makeText(this, R.string.country_pick_error, Toast.LENGTH_LONG).show();
        }
        // The picked image is loaded twice: once unrounded into target to produce the Base64
        // upload, and once rounded for the on-screen picture, both cropped to 400 by 400.
        if (requestCode == RESULT_LOAD_IMAGE & resultCode == RESULT_OK & data != null) {
            image = data.getData();
            Picasso.with(this)
                    .load(data.getData())
                    .resize(400, 400)
                    .centerCrop()
                    .into(target);
            Picasso.with(this)
                    .load(data.getData())
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .centerCrop()
                    .into(mPicture);

        }
        // Replaces interestsList with the picker's ids and rebuilds the label the same way
        // onCreate does.
        if (requestCode == INTERESTS & resultCode == RESULT_OK & data != null) {
            interestsList = data.getStringArrayListExtra("interests");
            interestsString = "";
            boolean firstTime = true;
            for (String interetstID : interestsList) {
                for (Interest interest : mProfile.getInterestsList()) {
                    if (interetstID.equalsIgnoreCase(interest.getId())) {
                        if (firstTime) {
                            interestsString = interest.getLocalization().getEn().toString();
                            firstTime = false;
                        } else {
                            interestsString = interestsString + ", " + interest.getLocalization().getEn().toString();
                        }
                    }
                }
            }
            btnSelectInterests.setText(interestsString);
        }
        // The about text is read from Profile, not from the returned intent, and trimmed before it
        // is shown.
        if (requestCode == ABOUT_YOU & resultCode == RESULT_OK) {
            mAboutMe.setText(mProfile.getAboutMe().trim());
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // The exit animation is set on every pause, not only when the screen finishes.
        overridePendingTransition(R.anim.stay,
                R.anim.slide_out_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including after returning from a picker screen.
        hideKeyboard();
    }

    /**
     * Kept in a field because Picasso holds targets only weakly; a target held nowhere else could
     * be collected before the bitmap arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            base64ImageString = base64EncodeImage(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.d("picasso", "failed to load picture from gallery");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Installs a white arrow drawable as the back button image.
     */
    void setBackArrow() {
        final Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }


    /**
     * The whole bitmap is encoded as JPEG at quality 100; Base64.DEFAULT inserts line breaks into
     * the result.
     */
    private String base64EncodeImage(Bitmap bitmap) {
        Log.d("image", "image width:" + bitmap.getWidth() + "image height " + bitmap.getHeight());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteFormat = stream.toByteArray();
        // get the base 64 string
        return Base64.encodeToString(byteFormat, Base64.DEFAULT);
    }

    /**
     * Joins the set with ", " in its iteration order and drops the trailing separator, e.g.
     * {"en","fr"} gives "en, fr"; an empty set gives "".
     */
    private String formatedLanguagesList(Set<String> languages) {
        String fullText = "";
        String comma = ", ";
        for (String s : languages) {
            fullText = fullText + s + comma;
        }
        if (fullText.length() > 0)
            fullText = fullText.substring(0, fullText.length() - 2);
        return fullText;
    }

    /**
     * Decodes the file scaled down by sampleSize, rotates it by its EXIF orientation, and writes
     * it as a JPEG to scaledImage.jpg in the cache directory, replacing any earlier copy.
     */
    private File downscaleBitmapAndRotate(int sampleSize, File image) {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inDensity set to sampleSize and inTargetDensity set to 1, decoding scales by
        // 1/sampleSize, e.g. sampleSize 4 turns a 4000-pixel-wide image into 1000 pixels.
        bitmapOptions.inDensity = sampleSize;
        bitmapOptions.inTargetDensity = 1;
        Bitmap scaledBitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bitmapOptions);
        int orientation = getOrientatnion(image.getAbsolutePath());
        System.out.println("orientatnion: " + orientation);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // Creating the bitmap through the rotation matrix swaps width and height for 90 and 270
        // degrees; setDensity(0) removes the scaling density from the result.
        Bitmap finalBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        finalBitmap.setDensity(0);
        // An IOException while writing is only printed, and the File object is returned in any
        // case.
        File f = new File(getApplicationContext().getCacheDir(), "scaledImage.jpg");
        try {

            f.createNewFile();
//Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }


    /**
     * Maps the EXIF orientation tag to degrees: normal gives 0 and the three rotation tags give
     * 90, 180 or 270.
     */
    private int getOrientatnion(String imagePath) {

        ExifInterface exif;
        // Any other EXIF value, such as a flipped orientation, or a failure to read the file,
        // leaves -1.
        int orientatnion = -1;
        try {
            exif = new ExifInterface(imagePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientatnion = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientatnion = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientatnion = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientatnion = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientatnion;
    }

    /**
     * Turns comma-separated codes into English language names, e.g. "en, fr, de" gives "English,
     * French, ..." and "en" gives "English".
     */
    private String fullLanguageName(String langs) {
        int range;
        String[] languageList = langs.split(",");
        String out = "";
        // At most the first two codes are named; more than two codes adds ", ..." in place of the
        // rest.
        if (languageList.length > 2) {
            range = 2;
        } else {
            range = languageList.length;
        }
        for (int i = 0; i < range; i++) {
            out = out + new Locale(languageList[i].trim(), "").getDisplayLanguage(Locale.US) + ", ";
        }
        // Each name is followed by ", ", so the last two characters are cut before the ellipsis is
        // added or the string is returned.
        return languageList.length > 2 ? out.substring(0, out.length() - 2) + ", ..." : out.substring(0, out.length() - 2);
    }
}
