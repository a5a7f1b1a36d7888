/*
 * Binds the splash layout's main layout, bottom layout, page indicator and sign-up button to the
 * activity's fields. It also routes debounced clicks on the sign-up, login and privacy-policy
 * buttons to the matching methods.
 */
package io.elteren.liana.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class SplashActivity$$ViewInjector<T extends io.elteren.liana.activities.SplashActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Any of these ids missing from the layout makes findRequiredView fail with the quoted
    // description.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
    view = finder.findRequiredView(source, R.id.bottomLayout, "field 'mBottomLayout'");
    target.mBottomLayout = finder.castView(view, R.id.bottomLayout, "field 'mBottomLayout'");
    view = finder.findRequiredView(source, R.id.indicator_default, "field 'countIndicator'");
    target.countIndicator = finder.castView(view, R.id.indicator_default, "field 'countIndicator'");
    view = finder.findRequiredView(source, R.id.btnSignUp, "field 'mBtnSignUp' and method 'signup'");
    target.mBtnSignUp = finder.castView(view, R.id.btnSignUp, "field 'mBtnSignUp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signup();
        }
      });
    // Login and privacy-policy buttons are looked up only to attach their handlers; no field holds
    // them, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btnLogin, "method 'login'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPrivacyPolicy, "method 'privacyPolicy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.privacyPolicy();
        }
      });
  }

  /**
   * Nulls the four bound fields; the click listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.mMainLayout = null;
    target.mBottomLayout = null;
    target.countIndicator = null;
    target.mBtnSignUp = null;
  }
}
