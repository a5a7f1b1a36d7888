/*
 * Binds the views of the edit-profile layout to the activity's fields and wires click handlers to
 * its methods. inject looks up each view by resource id in the source and casts it into the
 * matching field. For the back, country, language, save, about-me and interests views it also
 * attaches a listener that calls the matching activity method. reset clears every field that
 * inject assigned, so it is meant to run after inject on the same target.
 */
package io.elteren.liana.activities;

import android.view.View;

import butterknife.ButterKnife;

import io.elteren.liana.R;

/**
 * The type bound lets the injector write the package-private fields and call the package-private
 * click methods of EditProfileActivity directly.
 */
public class EditProfileActivity$$ViewInjector<T extends EditProfileActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so every view listed here must exist in the layout.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // ButterKnife's debouncing listener drops a click that arrives while a previous click is still
    // being handled, so a quick double tap calls back() only once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.firstName, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.firstName, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.lastName, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.lastName, "field 'mLastName'");
    // The same view is bound to a field and to a click method; the field is assigned before the
    // listener is attached, so both refer to one view.
    view = finder.findRequiredView(source, R.id.btnSelectCountry, "field 'mBtnSelectCountry' and method 'selectCountry'");
    target.mBtnSelectCountry = finder.castView(view, R.id.btnSelectCountry, "field 'mBtnSelectCountry'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.selectCountry();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSelectLanguage, "field 'mBtnSelectLanguage' and method 'selectLanguage'");
    target.mBtnSelectLanguage = finder.castView(view, R.id.btnSelectLanguage, "field 'mBtnSelectLanguage'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.selectLanguage();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSave, "field 'mBtnSave' and method 'save'");
    target.mBtnSave = finder.castView(view, R.id.btnSave, "field 'mBtnSave'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.changeProfilePicture, "field 'mChangeImage'");
    target.mChangeImage = finder.castView(view, R.id.changeProfilePicture, "field 'mChangeImage'");
    view = finder.findRequiredView(source, R.id.profileImage, "field 'mPicture'");
    target.mPicture = finder.castView(view, R.id.profileImage, "field 'mPicture'");
    // The about-me text view is both shown content and a button that opens the about editor
    // through setAboutMe.
    view = finder.findRequiredView(source, R.id.aboutMe, "field 'mAboutMe' and method 'setAboutMe'");
    target.mAboutMe = finder.castView(view, R.id.aboutMe, "field 'mAboutMe'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.setAboutMe();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSelectInterests, "field 'btnSelectInterests' and method 'selectInterests'");
    target.btnSelectInterests = finder.castView(view, R.id.btnSelectInterests, "field 'btnSelectInterests'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.selectInterests();
      }
    });
  }

  /**
   * Only the field references are nulled; the listeners set in inject stay attached to the views.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mBtnSelectCountry = null;
    target.mBtnSelectLanguage = null;
    target.mBtnSave = null;
    target.mChangeImage = null;
    target.mPicture = null;
    target.mAboutMe = null;
    target.btnSelectInterests = null;
  }
}
