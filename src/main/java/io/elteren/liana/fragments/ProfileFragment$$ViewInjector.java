/*
 * Connects ProfileFragment's six view fields to the views of an inflated layout and wires up the
 * edit-profile button. inject looks up each id in source through the finder, which fails when a
 * required view is missing. It then casts the view to the field's type and stores it on the
 * target. reset nulls the same fields so the fragment no longer holds the views. The quoted
 * strings only name the field or method in the finder's error message.
 */
package io.elteren.liana.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class ProfileFragment$$ViewInjector<T extends io.elteren.liana.fragments.ProfileFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.country, "field 'mCountry'");
    target.mCountry = finder.castView(view, R.id.country, "field 'mCountry'");
    view = finder.findRequiredView(source, R.id.lastSeen, "field 'mLastSeen'");
    target.mLastSeen = finder.castView(view, R.id.lastSeen, "field 'mLastSeen'");
    // One lookup serves both the field and the click binding, so the message names both.
    view = finder.findRequiredView(source, R.id.btnEditProfile, "field 'mBtnEditProfile' and method 'editProfile'");
    target.mBtnEditProfile = finder.castView(view, R.id.btnEditProfile, "field 'mBtnEditProfile'");
    // The debouncing listener filters a burst of taps before editProfile is called on the target.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.editProfile();
        }
      });
    view = finder.findRequiredView(source, R.id.aboutMe, "field 'mAboutMe'");
    target.mAboutMe = finder.castView(view, R.id.aboutMe, "field 'mAboutMe'");
  }

  @Override public void reset(T target) {
    target.mImage = null;
    target.mName = null;
    target.mCountry = null;
    target.mLastSeen = null;
    target.mBtnEditProfile = null;
    target.mAboutMe = null;
  }
}
