/*
 * Binds the views of MyProfileActivity's layout to its fields and wires its two click handlers.
 * inject looks up each required view by id in source, casts it to the field's type and stores it
 * on target. reset later nulls the same nine fields so the activity no longer holds the views. The
 * activity reaches this class through ButterKnife.inject(this), so its fields stay null until that
 * call.
 */
package io.elteren.liana.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;
import io.elteren.liana.views.RoundedPicker;

public class MyProfileActivity$$ViewInjector<T extends MyProfileActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout, so
    // every view bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // The listener goes on the same view just stored in mBtnBack; the debouncing base class drops
    // clicks that arrive too soon after one already handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.country, "field 'mCountry'");
    target.mCountry = finder.castView(view, R.id.country, "field 'mCountry'");
    view = finder.findRequiredView(source, R.id.lastSeen, "field 'mLastSeen'");
    target.mLastSeen = finder.castView(view, R.id.lastSeen, "field 'mLastSeen'");
    view = finder.findRequiredView(source, R.id.collection_item_picker, "field 'mInterests'");
    target.mInterests = finder.castView(view, R.id.collection_item_picker, "field 'mInterests'");
    view = finder.findRequiredView(source, R.id.aboutMe, "field 'mAboutMe'");
    target.mAboutMe = finder.castView(view, R.id.aboutMe, "field 'mAboutMe'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    // The btnInvite id is bound to mEditProfile, and its click runs editProfile, not an invite
    // action.
    view = finder.findRequiredView(source, R.id.btnInvite, "field 'mEditProfile' and method 'editProfile'");
    target.mEditProfile = finder.castView(view, R.id.btnInvite, "field 'mEditProfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editProfile();
        }
      });
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
  }

  /**
   * Clears every field filled in inject; the click listeners set there stay on the views.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mCountry = null;
    target.mLastSeen = null;
    target.mInterests = null;
    target.mAboutMe = null;
    target.mImage = null;
    target.mEditProfile = null;
    target.mMainLayout = null;
  }
}
