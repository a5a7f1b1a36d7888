/*
 * Lets the user edit a stored profile (names, about text, country, languages, interests and
 * avatar) inside an activity that hosts a details frame. onCreateView fills the fields from
 * Profile, and each picker opens a child fragment in R.id.detailsFrame; results come back through
 * onActivityResult, keyed by the request-code fields, and update countryCode, languageCodes,
 * langs, interestsList and the visible text. A picked image is loaded twice by Picasso: once into
 * target, which keeps it as a Base64 JPEG, and once into the rounded preview. save() sends the
 * fields to the API; on success it copies the server's user into Profile and, if an image was
 * loaded, uploads it. Without waiting for that reply, save() hands the local values to the
 * "profile" MyProfileFragment and pops the "edit" back stack entry.
 */
package io.elteren.liana.tablet;

import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditProfileFragment extends Fragment {

    /**
     * Request codes compared in onActivityResult; LANGUAGE shares the value 100 with EDIT_PROFILE,
     * which only ever goes to MyProfileFragment.
     */
    final int LANGUAGE = 100;
    final int COUNTRY = 200;
    final int INTERESTS = 300;
    final int ABOUT_YOU = 400;
    /**
     * Used both to start the system image picker and to recognise its result.
     */
    final int RESULT_LOAD_IMAGE = 1;
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.actionBar)
    RelativeLayout mActionBar;
    @InjectView(R.id.profileImage)
    ImageView mProfileImage;
    @InjectView(R.id.changeProfilePicture)
    TextView mChangeProfilePicture;
    @InjectView(R.id.firstName)
    EditText mFirstName;
    @InjectView(R.id.lblFirstNameUnder)
    TextView mLblFirstNameUnder;
    @InjectView(R.id.lastName)
    EditText mLastName;
    @InjectView(R.id.lblLastNameUnder)
    TextView mLblLastNameUnder;
    @InjectView(R.id.btnSelectInterests)
    EditText mBtnSelectInterests;
    @InjectView(R.id.lblInterestsUnder)
    TextView mLblInterestsUnder;
    @InjectView(R.id.btnSelectCountry)
    TextView mBtnSelectCountry;
    @InjectView(R.id.lblCountryUnder)
    TextView mLblCountryUnder;
    @InjectView(R.id.btnSelectLanguage)
    EditText mBtnSelectLanguage;
    @InjectView(R.id.lblLanguageUnder)
    TextView mLblLanguageUnder;
    @InjectView(R.id.aboutMe)
    TextView mAboutMe;
    @InjectView(R.id.lblAboutMeUnder)
    TextView mLblAboutMeUnder;
    @InjectView(R.id.btnSave)
    Button mBtnSave;
    /**
     * Comma-separated English names of the selected interests, rebuilt from interestsList whenever
     * it changes.
     */
    private String interestsString = "";
    private Profile mProfile;
    /**
     * Codes joined with ", " (for example "en, fr"), or "00" when the field is blank; passed to
     * LanguageFragment as SELECTED_LANGUAGES.
     */
    private String languageCodes;
    /**
     * Interest ids sent by save(); onCreateView always creates it, but an interests result
     * replaces it with the list from the intent.
     */
    private ArrayList<String> interestsList;
    private Interest[] allInterests;
    private DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Stays null until a picked image finishes loading into target; save() uploads an avatar only
     * when this is set.
     */
    private String base64ImageString;
    /**
     * URI of the last picked image, forwarded to MyProfileFragment as the "image" extra.
     */
    private Uri image = null;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local anonymous Target could
     * be collected before the load finishes.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap arrives already resized and centre-cropped to 400x400 by the request in
            // onActivityResult, without the rounding used for the preview.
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
     * Country code from Profile or from the country picker; "00" is shown as a blank field.
     */
    private String countryCode;
    /**
     * Language array sent in EditUser; it stays null until a language result arrives in
     * onActivityResult.
     */
    private String[] langs;
    /**
     * Request code passed directly to MyProfileFragment.onActivityResult from save().
     */
    private static final int EDIT_PROFILE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View v = inflater.inflate(R.layout.activity_edit_profile, container, false);
        // Must run before any m-prefixed field is used below.
        ButterKnife.inject(this, v);

        mProfile = Profile.getInstance(getActivity());

        mAboutMe.setText(mProfile.getAboutMe());
        mFirstName.setText(mProfile.getFirstName());
        mLastName.setText(mProfile.getLastName());

        countryCode = mProfile.getCountry();

        // A null code and "00" both leave the field blank; any other code is shown as a country
        // name in the default locale, e.g. "DE" becomes "Germany" under an English locale.
        if (countryCode != null && !countryCode.equals("00")) {
            mBtnSelectCountry.setText(new Locale("", countryCode).getDisplayCountry());
        } else {
            mBtnSelectCountry.setText("");
        }

        // If "00" is anywhere in the stored set, the whole field is blank, even when real codes
        // are also present.
        if (mProfile.getLanguages() == null || mProfile.getLanguages().contains("00")) {
            mBtnSelectLanguage.setText("");
            languageCodes = "00";
        } else {
            // The set is joined in its iteration order, e.g. {en, fr} gives "en, fr", and
            // fullLanguageName turns the same string into "English, French".
            languageCodes = formatedLanguagesList(mProfile.getLanguages());
            mBtnSelectLanguage.setText(fullLanguageName(formatedLanguagesList(mProfile.getLanguages())));
        }

        //image
        if (!TextUtils.isEmpty(mProfile.getAvatarUrl())) {
            Picasso.with(getActivity())
                    .load(mProfile.getAvatarUrl())
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mProfileImage);
        } else {
            Picasso.with(getActivity())
                    .load(getActivity().getIntent().getStringExtra("image"))
                    .centerCrop()
                    .transform(new RoundedTransform(194, 0))
                    .resize(400, 400)
                    .into(mProfileImage);
        }

        // The preview and the label below both launch the same ACTION_PICK intent for any image
        // type.
        mProfileImage.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
            }
        });

        mChangeProfilePicture.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
            }

        });

        //interests
        Set<String> userInterests = mProfile.getInterests();
        // Copied into an ArrayList because selectInterests puts it into a Bundle with
        // putStringArrayList.
        interestsList = new ArrayList<String>();

        if (userInterests != null && userInterests.size() > 0) {

            for (String interestId : userInterests) {
                interestsList.add(interestId);
            }

            // builds the interest names once the view is laid out
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each stored id is matched case-insensitively against Profile's interest
                    // catalogue, and ids with no match are skipped; with ids [a, b] and only b in
                    // the catalogue, the field shows just b's English name.
                    boolean firstTime = true;
                    for (String i : interestsList) {
                        for (Interest interest : mProfile.getInterestsList()) {
                            if (i.equalsIgnoreCase(interest.getId())) {
                                if (firstTime) {
                                    interestsString = interest.getLocalization().getEn().toString();
                                    firstTime = false;
                                } else {
                                    interestsString += ", " + interest.getLocalization().getEn().toString();
                                }
                            }
                        }
                    }
                    mBtnSelectInterests.setText(interestsString);
                }
            }, 10);
        }

        // The back arrow is drawn in code rather than taken from the layout.
        setBackArrow();

        return v;
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a tracking event on every resume, not only the first.
        new Analytics().sendTracking("Edit profile screen", getActivity());
    }

    @OnClick(R.id.btnBack)
    void back() {
        save();
    }

    @OnClick(R.id.aboutMe)
    void setAboutMe() {
        // add() rather than replace() keeps this fragment, and its field values, underneath the
        // editor.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        AboutFragment aboutFragment = new AboutFragment();
        // The arguments are enter, exit, popEnter and popExit, so the editor slides in from the
        // right and slides back out to the right when popped.
        ft.setCustomAnimations(R.anim.enter_from_right,0,0,R.anim.exit_to_right);
        ft.add(R.id.detailsFrame, aboutFragment,"about");
        ft.addToBackStack("about");
        ft.commit();
    }

    @OnClick(R.id.btnSelectLanguage)
    void selectLanguage() {
        Bundle bundle = new Bundle();

        // Current codes are passed only when the field shows text; after a "00" selection the
        // field is blank, so LanguageFragment starts with nothing preselected.
        if ((mBtnSelectLanguage.getText().toString().trim().length()) > 0 && (!mBtnSelectLanguage.getText().toString().trim().equals(""))) {
            bundle.putString("SELECTED_LANGUAGES", languageCodes);
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        LanguageFragment languageFragment = new LanguageFragment();
        languageFragment.setArguments(bundle);
        ft.setCustomAnimations(R.anim.enter_from_right,0,0,R.anim.exit_to_right);
        ft.add(R.id.detailsFrame, languageFragment);
        ft.addToBackStack("language");
        ft.commit();
    }

    @OnClick(R.id.btnSelectInterests)
    void selectInterests() {
        Bundle bundle = new Bundle();
        if (interestsList != null) {
            // interestsList is passed by reference in the Bundle, so the picker sees the current
            // ids.
            bundle.putStringArrayList("interests", interestsList);
        }
        // Marks the interests picker as opened from profile editing with the value "select".
        bundle.putString("edit", "select");
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        InterestsFragment interestsFragment = new InterestsFragment();
        interestsFragment.setArguments(bundle);
        ft.setCustomAnimations(R.anim.enter_from_right,0,0,R.anim.exit_to_right);
        ft.add(R.id.detailsFrame, interestsFragment, "interests");
        ft.addToBackStack("interests");
        ft.commit();
    }

    @OnClick(R.id.btnSelectCountry)
    void selectCountry() {

        Bundle bundle = new Bundle();
        // Passed as is, which may be "00" or whatever Profile held.
        bundle.putString("SELECTED_COUNTRY", countryCode);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        CountyFragment countyFragment = new CountyFragment();
        countyFragment.setArguments(bundle);
        ft.setCustomAnimations(R.anim.enter_from_right,0,0,R.anim.exit_to_right);
        ft.add(R.id.detailsFrame, countyFragment);
        ft.addToBackStack("county");
        ft.commit();
    }

    @OnClick(R.id.btnSave)
    void save() {

        // This screen is gone by the time a request fails, so the activity is kept to show it.
        final Context context = getActivity();
        // The request carries the current field text, the lower-cased country code, langs as the
        // last language result left it, and the interest ids as an array; the two null arguments
        // are sent as null.
        LianaApp.apiClient.storeMyProperties(new EditUser(mFirstName.getText().toString(),
                        mLastName.getText().toString(),
                        mAboutMe.getText().toString(),
                        countryCode.toLowerCase(),
                        null,
                        langs,
                        interestsList.toArray(new String[interestsList.size()]),
                        null
                ),
                new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        // Profile is refreshed from the server's reply, not from the local fields,
                        // so it stores what the server returned.
                        mProfile.setAboutMe(user.getAboutMe());
                        mProfile.setFirstName(user.getFirstname());
                        mProfile.setLastName(user.getLastname());
                        mProfile.setCountry(user.getCountry());

                        // Converting to sets collapses duplicate language or interest ids in the
                        // reply.
                        Set<String> languageSet = new HashSet<String>(Arrays.asList(user.getLanguages()));
                        mProfile.setLanguages(languageSet);

                        Set<String> interestSet = new HashSet<String>(Arrays.asList(user.getInterests()));
                        mProfile.setInterests(interestSet);
                        // The avatar upload is chained after a successful profile save and is
                        // skipped when no picked image has loaded.
                        if(base64ImageString != null) {
                            LianaApp.apiClient.postAvatarBase64(base64ImageString, new Callback<PostImage>() {
                                @Override
                                public void success(PostImage general, Response response) {
                                    // Only the new URL is stored; the preview already shows the
                                    // picked image.
                                    mProfile.setAvatarUrl(general.getAvatarUrl());
                                    Log.d("avatar", "profile avatar: " + mProfile.getAvatarUrl());
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Toast.makeText(context, R.string.network_down_title, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(context, R.string.network_down_title, Toast.LENGTH_LONG).show();
                    }
                });

        // This runs as soon as the request is queued, not after the reply, so MyProfileFragment
        // receives the local values; first name "A" and last name "B" give display_name "A B". The
        // fragment tagged "profile" must exist and be a MyProfileFragment for the direct
        // onActivityResult call that follows.
        Intent i = new Intent();
        i.putExtra("display_name", mFirstName.getText().toString() + " " + mLastName.getText().toString());
        i.putExtra("about_you", mAboutMe.getText().toString());
        i.putExtra("country", countryCode.toLowerCase());
        i.putExtra("interests", interestsList);
        i.putExtra("image",image);
        ((MyProfileFragment)getActivity().getSupportFragmentManager().findFragmentByTag("profile")).onActivityResult(EDIT_PROFILE, getActivity().RESULT_OK, i);
        // Inclusive pop removes the entry named "edit" and every entry above it, closing this
        // screen together with any picker still stacked on it.
        getActivity().getSupportFragmentManager().popBackStack("edit", FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //language

        if (requestCode == LANGUAGE) {
            // For a non-empty list, a first code of "00" clears the field; otherwise each code is
            // appended with ", ", giving "en, fr, ", and the trailing two characters are cut off.
            if (resultCode == getActivity().RESULT_OK && data.getStringArrayListExtra("languages") != null
                    && !data.getStringArrayListExtra("languages").isEmpty()) {
                List<String> languages = data.getStringArrayListExtra("languages");
                if (languages.get(0).equals("00")) {
                    mBtnSelectLanguage.setText("");
                    languageCodes = "00";
                    langs = languages.toArray(new String[languages.size()]);
                } else {
                    mBtnSelectLanguage.setText("");
                    langs = languages.toArray(new String[languages.size()]);
                    for (String s : languages) {
                        mBtnSelectLanguage.append(s + ", ");
                    }

                    String languageText = mBtnSelectLanguage.getText().toString();

                    // The cut is safe here because at least one code plus ", " was appended; "en,
                    // fr, de" is shown as "English, French, ...".
                    mBtnSelectLanguage.setText(fullLanguageName(languageText.substring(0, languageText.length() - 2)));

                    languageCodes = languageText.substring(0, languageText.length() - 2);
                }
            }
        }

        // An OK result with no list at all is handled like a "00" choice, and langs becomes the
        // one-element array {"00"}.
        if (requestCode == LANGUAGE) {
            if (resultCode == getActivity().RESULT_OK && data.getStringArrayListExtra("languages") == null) {
                mBtnSelectLanguage.setText("");
                languageCodes = "00";
                langs = new String[]{"00"};
            }
        }

        //country
        if (requestCode == COUNTRY) {
            // Codes of two or more characters are accepted; "00" clears the text, any other code
            // shows its country name, and both branches then store the code from the intent.
            if (resultCode == getActivity().RESULT_OK && data.getStringExtra("country").length() > 1) {
                if (data.getStringExtra("country").equals("00")) {
                    countryCode = "00";
                    mBtnSelectCountry.setText("");
                } else {
                    mBtnSelectCountry.setText(new Locale("", data.getStringExtra("country")).getDisplayCountry());
                }
                countryCode = data.getStringExtra("country");
            }
        }

        // An empty code shows an error toast and resets to "00"; a one-character code matches
        // neither block and leaves the previous country unchanged.
        if (requestCode == COUNTRY) {
            if (resultCode == getActivity().RESULT_OK && data.getStringExtra("country").equals("")) {
                Toast.makeText(getActivity(), R.string.country_pick_error, Toast.LENGTH_LONG).show();
                countryCode = "00";
                mBtnSelectCountry.setText("");
            }
        }

        if (requestCode == RESULT_LOAD_IMAGE) {

            // The non-short-circuit & still evaluates both sides, but neither side dereferences
            // data, so a null data simply makes the test false.
            if (resultCode == getActivity().RESULT_OK & data != null) {
                image = data.getData();
                // The first load feeds target to build the Base64 upload; the second draws the
                // rounded preview. Both use the same size and crop.
                Picasso.with(getActivity())
                        .load(data.getData())
                        .resize(400,400)
                        .centerCrop()
                        .into(target);

                Picasso.with(getActivity())
                        .load(data.getData())
                        .transform(new RoundedTransform(194, 0))
                        .resize(400, 400)
                        .centerCrop()
                        .into(mProfileImage);
            }
        }

        //interests
        if (requestCode == INTERESTS) {

            if (resultCode == getActivity().RESULT_OK & data != null) {
                // The new list replaces the old one, and interestsString is rebuilt with the same
                // catalogue lookup as onCreateView.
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
                                interestsString += ", " + interest.getLocalization().getEn().toString();
                            }
                        }
                    }
                }
                mBtnSelectInterests.setText(interestsString);
            }
        }

        if (requestCode == ABOUT_YOU) {
            if (resultCode == getActivity().RESULT_OK) {
                // The text is read back from Profile, not from data, so it reflects whatever the
                // about editor stored there before returning.
                String txt = mProfile.getAboutMe().trim();
                mAboutMe.setText(txt);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the animations for the hosting activity's next window transition.
        getActivity().overridePendingTransition(R.anim.stay,R.anim.slide_out_down);
    }

    void setBackArrow() {
        final Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        // Draws the arrow with a white stroke; setParameter is called only after the drawable is
        // attached to the button.
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1.0f);
    }

    /**
     * Encodes at full JPEG quality. Base64.DEFAULT wraps lines every 76
     * characters and ends with a newline.
     */
    private String base64EncodeImage(Bitmap bitmap) {
        // Bytes and string are both held in memory; every 3 bytes become 4 characters, so a
        // 30,000-byte JPEG gives 40,000 characters plus line breaks.
        Log.d("image", "image width:" + bitmap.getWidth() + "image height " + bitmap.getHeight());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] image = stream.toByteArray();

        return Base64.encodeToString(image, Base64.DEFAULT);
    }

    /**
     * Joins in iteration order with ", " and trims the last separator: {en} gives "en", and an
     * empty set gives an empty string.
     */
    private String formatedLanguagesList(Set<String> languages) {
        String fullText = "";

        for (Iterator<String> iterator = languages.iterator(); iterator.hasNext(); ) {
            String s = iterator.next();

            fullText += s + ", ";
        }

        if (fullText.length() > 0) {
            fullText = fullText.substring(0, fullText.length() - 2);
        }

        return fullText;
    }

    /**
     * With inDensity = sampleSize and inTargetDensity = 1, the decoder scales by 1/sampleSize, so
     * a sampleSize of 4 turns a 4000x3000 file into 1000x750.
     */
    private File downscaleBitmapAndRotate(int sampleSize, File image) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inDensity = sampleSize;
        bitmapOptions.inTargetDensity = 1;

        Bitmap scaledBitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bitmapOptions);

        // Reads the rotation from the file's EXIF data, before the rotation matrix is built.
        int orientatnion = getOrientatnion(image.getAbsolutePath());
        System.out.println("orientatnion: " + orientatnion);

        Matrix matrix = new Matrix();
        matrix.postRotate(orientatnion);

        // Filtering is on so the rotated copy is smoothed.
        Bitmap finalBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        // Density 0 marks the bitmap as having no density, so it is not rescaled again when drawn.
        finalBitmap.setDensity(0);

        // The same cache file name is used on every call, so each call overwrites the previous
        // output.
        File f = new File(getActivity().getCacheDir(), "scaledImage.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);

        } catch (IOException e) {
            // The file is returned even after a write error, so a caller may receive an empty or
            // partial file.
            e.printStackTrace();
        }

        return f;
    }

    private int getOrientatnion(String imagePath) {
        // ROTATE_90, ROTATE_180 and ROTATE_270 map to their angles, NORMAL or a missing tag maps
        // to 0, and other values or a read error leave -1.
        int orientatnion = -1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientatnion = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientatnion = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientatnion = 270;
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                    orientatnion = 0;
                    break;

                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return orientatnion;
    }

    private String fullLanguageName(String langs) {

        // Splits on commas only and trims each part, so "en, fr" and "en,fr" give the same result.
        String[] languageList = langs.split(",");

        String out = "";
        int range;

        // At most the first two codes are named, in English through Locale.US; with more than two,
        // ", ..." is appended, so "en, fr, de" gives "English, French, ...".
        if (languageList.length > 2) {
            range = 2;
        } else {
            range = languageList.length;
        }

        for (int i = 0; i < range; i++) {
            out += new Locale(languageList[i].trim(), "").getDisplayLanguage(Locale.US) + ", ";
        }

        return languageList.length > 2 ? out.substring(0, out.length() - 2) + ", ..." : out.substring(0, out.length() - 2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView so the injected fields no longer reference views that are
        // being destroyed.
        ButterKnife.reset(this);
    }

}
