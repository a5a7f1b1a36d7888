/*
 * Binds the views of an inflated EditProfileFragment layout to the fragment's fields and connects
 * click handlers to its methods. In inject, each id is looked up in source through the finder and
 * cast to the field's declared type; six of those views also get a debouncing click listener that
 * calls a fragment method. inject has to run after the layout is inflated and before the fragment
 * touches any of these fields. reset undoes the field half of that work, so it belongs in the
 * fragment's view teardown.
 */
package io.elteren.liana.tablet;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

/**
 * Generic over T so a subclass of EditProfileFragment reuses the same bindings; every field it
 * writes must be visible from this package, which is why the fragment's fields carry no access
 * modifier.
 */
public class EditProfileFragment$$ViewInjector<T extends EditProfileFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable serves every lookup, so each listener must be attached before the
        // next findRequiredView call overwrites it.
        View view;
        view = (View) finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
        // castView checks the view's class, so a layout that uses a different widget for this id
        // fails here with the field named, rather than later with a ClassCastException.
        target.mBtnBack = (ImageView) finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
        // A debouncing listener drops a repeat click that arrives before the first one has been
        // handled, so a double tap does not run the target method twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                // back() calls save() in the fragment, so this arrow both submits the profile and
                // closes the screen.
                target.back();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.title, "field 'mTitle'");
        view = (View) finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
        target.mActionBar = (RelativeLayout) finder.castView(view, R.id.actionBar, "field 'mActionBar'");
        view = (View) finder.findRequiredView(source, R.id.profileImage, "field 'mProfileImage'");
        target.mProfileImage = (ImageView) finder.castView(view, R.id.profileImage, "field 'mProfileImage'");
        view = (View) finder.findRequiredView(source, R.id.changeProfilePicture, "field 'mChangeProfilePicture'");
        target.mChangeProfilePicture = (TextView) finder.castView(view, R.id.changeProfilePicture, "field 'mChangeProfilePicture'");
        view = (View) finder.findRequiredView(source, R.id.firstName, "field 'mFirstName'");
        target.mFirstName = (EditText) finder.castView(view, R.id.firstName, "field 'mFirstName'");
        view = (View) finder.findRequiredView(source, R.id.lblFirstNameUnder, "field 'mLblFirstNameUnder'");
        target.mLblFirstNameUnder = (TextView) finder.castView(view, R.id.lblFirstNameUnder, "field 'mLblFirstNameUnder'");
        view = (View) finder.findRequiredView(source, R.id.lastName, "field 'mLastName'");
        target.mLastName = (EditText) finder.castView(view, R.id.lastName, "field 'mLastName'");
        view = (View) finder.findRequiredView(source, R.id.lblLastNameUnder, "field 'mLblLastNameUnder'");
        target.mLblLastNameUnder = (TextView) finder.castView(view, R.id.lblLastNameUnder, "field 'mLblLastNameUnder'");
        view = (View) finder.findRequiredView(source, R.id.btnSelectInterests, "field 'mBtnSelectInterests' and method 'selectInterests'");
        // This "button" is an EditText in the layout, so the cast and the field type must both say
        // EditText; changing either alone breaks injection.
        target.mBtnSelectInterests = (EditText) finder.castView(view, R.id.btnSelectInterests, "field 'mBtnSelectInterests'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.selectInterests();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.lblInterestsUnder, "field 'mLblInterestsUnder'");
        target.mLblInterestsUnder = (TextView) finder.castView(view, R.id.lblInterestsUnder, "field 'mLblInterestsUnder'");
        view = (View) finder.findRequiredView(source, R.id.btnSelectCountry, "field 'mBtnSelectCountry' and method 'selectCountry'");
        // Unlike the interests and language pickers, the country picker is bound as a plain
        // TextView.
        target.mBtnSelectCountry = (TextView) finder.castView(view, R.id.btnSelectCountry, "field 'mBtnSelectCountry'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.selectCountry();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.lblCountryUnder, "field 'mLblCountryUnder'");
        target.mLblCountryUnder = (TextView) finder.castView(view, R.id.lblCountryUnder, "field 'mLblCountryUnder'");
        view = (View) finder.findRequiredView(source, R.id.btnSelectLanguage, "field 'mBtnSelectLanguage' and method 'selectLanguage'");
        target.mBtnSelectLanguage = (EditText) finder.castView(view, R.id.btnSelectLanguage, "field 'mBtnSelectLanguage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.selectLanguage();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.lblLanguageUnder, "field 'mLblLanguageUnder'");
        target.mLblLanguageUnder = (TextView) finder.castView(view, R.id.lblLanguageUnder, "field 'mLblLanguageUnder'");
        view = (View) finder.findRequiredView(source, R.id.aboutMe, "field 'mAboutMe' and method 'setAboutMe'");
        // aboutMe is a TextView, not an input; tapping it runs setAboutMe(), which opens a
        // separate editor rather than setting text.
        target.mAboutMe = (TextView) finder.castView(view, R.id.aboutMe, "field 'mAboutMe'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.setAboutMe();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.lblAboutMeUnder, "field 'mLblAboutMeUnder'");
        target.mLblAboutMeUnder = (TextView) finder.castView(view, R.id.lblAboutMeUnder, "field 'mLblAboutMeUnder'");
        view = (View) finder.findRequiredView(source, R.id.btnSave, "field 'mBtnSave' and method 'save'");
        target.mBtnSave = (Button) finder.castView(view, R.id.btnSave, "field 'mBtnSave'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                // Runs the same save() that the back arrow reaches through back().
                target.save();
            }
        });
    }

    @Override
    public void reset(T target) {
        target.mBtnBack = null;
        target.mTitle = null;
        target.mActionBar = null;
        target.mProfileImage = null;
        target.mChangeProfilePicture = null;
        target.mFirstName = null;
        target.mLblFirstNameUnder = null;
        target.mLastName = null;
        target.mLblLastNameUnder = null;
        target.mBtnSelectInterests = null;
        target.mLblInterestsUnder = null;
        target.mBtnSelectCountry = null;
        target.mLblCountryUnder = null;
        target.mBtnSelectLanguage = null;
        target.mLblLanguageUnder = null;
        target.mAboutMe = null;
        target.mLblAboutMeUnder = null;
        target.mBtnSave = null;
    }
}
