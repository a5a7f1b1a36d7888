/*
 * Binds the sign-up screen's views to SignUpActivity's fields and wires its buttons to the
 * activity's handler methods. inject looks up each required view by resource id in the given
 * source, casts it to the field's type and stores it on the target. For clickable views it also
 * attaches a debouncing listener that calls the matching activity method, and three social buttons
 * get a listener but no field. reset nulls every field that inject stored. inject must run after
 * the layout is in place, because each lookup is required and fails when the id is absent.
 */
package io.elteren.liana.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;
import io.elteren.liana.R;

public class SignUpActivity$$ViewInjector<T extends SignUpActivity> implements ButterKnife.Injector<T> {
  /**
   * The description strings passed to findRequiredView and castView only name the field or method
   * for the failure message; they play no part in finding the view.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single local view is reused for every lookup, so each listener must be attached before
    // view is reassigned to the next id.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // DebouncingOnClickListener ignores repeated clicks delivered in quick succession, so a double
    // tap on Back reaches back() once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          // target is final so the anonymous listener can capture it; each listener keeps a
          // reference to the activity for as long as its view holds the listener.
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.firstName, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.firstName, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.lastName, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.lastName, "field 'mLastName'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'mEmailAddress'");
    target.mEmailAddress = finder.castView(view, R.id.emailAddress, "field 'mEmailAddress'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.btnSelectCountry, "field 'mBtnSelectCountry' and method 'selectCountry'");
    target.mBtnSelectCountry = finder.castView(view, R.id.btnSelectCountry, "field 'mBtnSelectCountry'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.selectCountry();
        }
      });
    // The switch is cast to the SwitchButton type of mSwitchShowMeOnMap; a view of another type
    // under this id fails the cast here rather than later in onCreate.
    view = finder.findRequiredView(source, R.id.switchShowMeOnMap, "field 'mSwitchShowMeOnMap'");
    target.mSwitchShowMeOnMap = finder.castView(view, R.id.switchShowMeOnMap, "field 'mSwitchShowMeOnMap'");
    view = finder.findRequiredView(source, R.id.btnNext, "field 'mBtnNext' and method 'signup'");
    target.mBtnNext = finder.castView(view, R.id.btnNext, "field 'mBtnNext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.signup();
        }
      });
    view = finder.findRequiredView(source, R.id.tvSignUp, "field 'mTvSignUp'");
    target.mTvSignUp = finder.castView(view, R.id.tvSignUp, "field 'mTvSignUp'");
    view = finder.findRequiredView(source, R.id.tvCreate, "field 'mTvCreate'");
    target.mTvCreate = finder.castView(view, R.id.tvCreate, "field 'mTvCreate'");
    view = finder.findRequiredView(source, R.id.showMeOnMap, "field 'mShowMeOnMap'");
    target.mShowMeOnMap = finder.castView(view, R.id.showMeOnMap, "field 'mShowMeOnMap'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
    // The three social-login buttons are looked up only to attach listeners; no field keeps them,
    // so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btnGooglePlus, "method 'connectWithGooglePlus'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.connectWithGooglePlus();
        }
      });
    view = finder.findRequiredView(source, R.id.btnLinkedIn, "method 'linkedInLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.linkedInLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.btnConnectWithFacebook, "method 'connectWithFacebook'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.connectWithFacebook();
        }
      });
  }

  /**
   * Clears exactly the thirteen fields that inject assigned; it does not remove the click
   * listeners, which stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mEmailAddress = null;
    target.mPassword = null;
    target.mBtnSelectCountry = null;
    target.mSwitchShowMeOnMap = null;
    target.mBtnNext = null;
    target.mTvSignUp = null;
    target.mTvCreate = null;
    target.mShowMeOnMap = null;
    target.mMainLayout = null;
  }
}
