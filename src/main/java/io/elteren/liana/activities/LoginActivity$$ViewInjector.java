/*
 * Attaches the login screen's views to a LoginActivity and wires its click handlers. inject looks
 * up each view by id in the source, stores seven of them in the target's fields, and gives buttons
 * a debounced listener that calls the matching target method. Four buttons get only a listener and
 * no field. reset nulls the seven fields so the target no longer holds those views; it does not
 * touch the listeners.
 */
package io.elteren.liana.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class LoginActivity$$ViewInjector<T extends io.elteren.liana.activities.LoginActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws when the id is absent from the layout, and the description string
   * names the field or method so that error says which binding failed.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the click binding, so the listener is attached to the
    // same view that was just stored.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
    // normally reaches back() once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'mEmailAddress'");
    target.mEmailAddress = finder.castView(view, R.id.emailAddress, "field 'mEmailAddress'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'mBtnLogin' and method 'login'");
    target.mBtnLogin = finder.castView(view, R.id.btnLogin, "field 'mBtnLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.btnLinkedIn, "field 'mBtnLinkedIn' and method 'linkedInLogin'");
    target.mBtnLinkedIn = finder.castView(view, R.id.btnLinkedIn, "field 'mBtnLinkedIn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.linkedInLogin();
        }
      });
    // No field is kept for this button or the three after it; only the listener refers to the
    // target.
    view = finder.findRequiredView(source, R.id.btnGooglePlus, "method 'connectWithGooglePlus'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.connectWithGooglePlus();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSignUp, "method 'signup'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signup();
        }
      });
    view = finder.findRequiredView(source, R.id.btnConnectWithFacebook, "method 'connectWithFacebook'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.connectWithFacebook();
        }
      });
    view = finder.findRequiredView(source, R.id.btnResetPassword, "method 'resetPassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.resetPassword();
        }
      });
  }

  /**
   * Only the fields assigned in inject are cleared; the four listener-only buttons have nothing to
   * reset.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mEmailAddress = null;
    target.mPassword = null;
    target.mBtnLogin = null;
    target.mProgressBar = null;
    target.mBtnLinkedIn = null;
  }
}
