/*
 * Binds the social sign-up layout's views to fields on the activity, routes taps on the country
 * and next buttons to its methods, and clears those fields again on reset. Each lookup goes
 * through findRequiredView, which fails with the quoted description when the id is absent from the
 * layout. castView then fails when the view does not match the field's type.
 */
package io.elteren.liana.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class SignUpSocialActivity$$ViewInjector<T extends io.elteren.liana.activities.SignUpSocialActivity> implements ButterKnife.Injector<T> {
  /**
   * The single `view` local is reused for every id, and each listener is attached after the cast,
   * so a field and its handler always refer to the same view.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.firstName, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.firstName, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.lastName, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.lastName, "field 'mLastName'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'mEmailAddress'");
    target.mEmailAddress = finder.castView(view, R.id.emailAddress, "field 'mEmailAddress'");
    view = finder.findRequiredView(source, R.id.btnSelectCountry, "field 'mBtnSelectCountry' and method 'selectCountry'");
    target.mBtnSelectCountry = finder.castView(view, R.id.btnSelectCountry, "field 'mBtnSelectCountry'");
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a burst of taps on the country button calls selectCountry once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.selectCountry();
        }
      });
    view = finder.findRequiredView(source, R.id.switchShowMeOnMap, "field 'mSwitchShowMeOnMap'");
    target.mSwitchShowMeOnMap = finder.castView(view, R.id.switchShowMeOnMap, "field 'mSwitchShowMeOnMap'");
    view = finder.findRequiredView(source, R.id.btnNext, "field 'mBtnNext' and method 'signup'");
    target.mBtnNext = finder.castView(view, R.id.btnNext, "field 'mBtnNext'");
    // The next button is debounced the same way, so one burst of taps does not enter signup()
    // twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signup();
        }
      });
    view = finder.findRequiredView(source, R.id.textSelect, "field 'textSelect'");
    target.textSelect = finder.castView(view, R.id.textSelect, "field 'textSelect'");
    view = finder.findRequiredView(source, R.id.showMeOnMap, "field 'mShowMeOnMap'");
    target.mShowMeOnMap = finder.castView(view, R.id.showMeOnMap, "field 'mShowMeOnMap'");
  }

  /**
   * Nulls every field set in inject, including the two buttons with handlers; the click listeners
   * stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mEmailAddress = null;
    target.mBtnSelectCountry = null;
    target.mSwitchShowMeOnMap = null;
    target.mBtnNext = null;
    target.textSelect = null;
    target.mShowMeOnMap = null;
  }
}
