/*
 * Binds SettingsActivity's layout views to its fields and attaches its click handlers, as the
 * ButterKnife Injector for that class. inject looks up each view by resource id in source, casts
 * it into the matching target field, and for clickable views attaches a DebouncingOnClickListener
 * that calls the target's handler method. reset clears the fields again. inject must run only
 * after the target's layout has been set, because every lookup is required.
 */
package io.elteren.liana.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class SettingsActivity$$ViewInjector<T extends SettingsActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup uses findRequiredView, so one missing id fails the whole injection with an
   * exception whose message includes the quoted field and method description. The single view
   * variable is reused for each lookup, so each setOnClickListener has to come right after its own
   * lookup and before view is reassigned.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a double tap
    // that lands before then calls back() only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // target is a final parameter so the anonymous listener can capture it; the clicked view
          // p0 is ignored.
          target.back();
        }
      });
    // The title, the two labels and, further down, the two switches only get fields; no click
    // listener is set on them here.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.filterByLanguage, "field 'mFilterByLanguage'");
    target.mFilterByLanguage = finder.castView(view, R.id.filterByLanguage, "field 'mFilterByLanguage'");
    view = finder.findRequiredView(source, R.id.showMeOnMap, "field 'mShowMeOnMap'");
    target.mShowMeOnMap = finder.castView(view, R.id.showMeOnMap, "field 'mShowMeOnMap'");
    // The btnShare view is stored in mShareOnFacebook, so the id and the field name differ; a
    // click calls share().
    view = finder.findRequiredView(source, R.id.btnShare, "field 'mShareOnFacebook' and method 'share'");
    target.mShareOnFacebook = finder.castView(view, R.id.btnShare, "field 'mShareOnFacebook'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.share();
        }
      });
    view = finder.findRequiredView(source, R.id.btnLogout, "field 'mLogout' and method 'logout'");
    target.mLogout = finder.castView(view, R.id.btnLogout, "field 'mLogout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.logout();
        }
      });
    view = finder.findRequiredView(source, R.id.btnRetakeTour, "field 'mRetakeTour' and method 'retakeTour'");
    target.mRetakeTour = finder.castView(view, R.id.btnRetakeTour, "field 'mRetakeTour'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.retakeTour();
        }
      });
    view = finder.findRequiredView(source, R.id.btnContact, "field 'mContact' and method 'contactUs'");
    target.mContact = finder.castView(view, R.id.btnContact, "field 'mContact'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.contactUs();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPrivacy, "field 'mPrivacy' and method 'privacy'");
    target.mPrivacy = finder.castView(view, R.id.btnPrivacy, "field 'mPrivacy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.privacy();
        }
      });
    // castView casts to the field's declared type, so these fields must stay SwitchButton, or
    // injection fails with this description string.
    view = finder.findRequiredView(source, R.id.switchFilterByLanguage, "field 'mSwitchFilterByLanguage'");
    target.mSwitchFilterByLanguage = finder.castView(view, R.id.switchFilterByLanguage, "field 'mSwitchFilterByLanguage'");
    view = finder.findRequiredView(source, R.id.switchShowMeOnMap, "field 'mSwitchShowMeOnMap'");
    target.mSwitchShowMeOnMap = finder.castView(view, R.id.switchShowMeOnMap, "field 'mSwitchShowMeOnMap'");
    view = finder.findRequiredView(source, R.id.btnDeviation, "field 'mBtnDeviation' and method 'deviation'");
    target.mBtnDeviation = finder.castView(view, R.id.btnDeviation, "field 'mBtnDeviation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.deviation();
        }
      });
    // From here on the fields have no m prefix; the description strings use the names as they are,
    // and reset must clear these same names.
    view = finder.findRequiredView(source, R.id.btnDeleteAccount, "field 'btnDeleteAccount' and method 'delete'");
    target.btnDeleteAccount = finder.castView(view, R.id.btnDeleteAccount, "field 'btnDeleteAccount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.delete();
        }
      });
    view = finder.findRequiredView(source, R.id.btnProfile, "field 'btnProfile' and method 'profile'");
    target.btnProfile = finder.castView(view, R.id.btnProfile, "field 'btnProfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.profile();
        }
      });
    view = finder.findRequiredView(source, R.id.btnInvite, "field 'btnInvite' and method 'inviteFriends'");
    target.btnInvite = finder.castView(view, R.id.btnInvite, "field 'btnInvite'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.inviteFriends();
        }
      });
  }

  /**
   * Nulls all fifteen fields that inject sets, so the target no longer holds the views. The click
   * listeners stay on the views and still call the target's methods if those views get clicked.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mFilterByLanguage = null;
    target.mShowMeOnMap = null;
    target.mShareOnFacebook = null;
    target.mLogout = null;
    target.mRetakeTour = null;
    target.mContact = null;
    target.mPrivacy = null;
    target.mSwitchFilterByLanguage = null;
    target.mSwitchShowMeOnMap = null;
    target.mBtnDeviation = null;
    target.btnDeleteAccount = null;
    target.btnProfile = null;
    target.btnInvite = null;
  }
}
