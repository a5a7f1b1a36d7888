/*
 * Binds the settings pane's views to the fields of a SettingsFragment and routes its button clicks
 * to the fragment's methods. inject looks up each id in source, casts the view to the field's type
 * and stores it, and for the ten clickable views it also attaches a listener that calls the
 * matching method on target. reset sets all sixteen fields back to null. SettingsFragment calls
 * inject from onCreateView and reset from onDestroyView.
 */
package io.elteren.liana.tablet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

/**
 * T is bound to SettingsFragment so the generated code can write its package-private fields and
 * call its package-private click methods directly.
 */
public class SettingsFragment$$ViewInjector<T extends io.elteren.liana.tablet.SettingsFragment> implements ButterKnife.Injector<T> {
  /**
   * A single view local is reused for every lookup. target is final so the anonymous listeners can
   * capture it and later call into the same fragment instance.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in source. The third argument names the binding in
    // that error, so a missing layout id points to the field and method that needed it.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // The listener goes on view before the next lookup overwrites the local, which is why each
    // click wiring sits right after its cast.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // ButterKnife's debouncing listener filters out rapid repeated clicks before calling
        // doClick, so a quick double tap runs target.back() once. The clicked view p0 is not used.
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    // Views with no click method, such as the title and the action bar, are only found and cast.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.actionBar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.btnProfile, "field 'mBtnProfile' and method 'profile'");
    target.mBtnProfile = finder.castView(view, R.id.btnProfile, "field 'mBtnProfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.profile();
        }
      });
    view = finder.findRequiredView(source, R.id.filterByLanguage, "field 'mFilterByLanguage'");
    target.mFilterByLanguage = finder.castView(view, R.id.filterByLanguage, "field 'mFilterByLanguage'");
    view = finder.findRequiredView(source, R.id.switchFilterByLanguage, "field 'mSwitchFilterByLanguage'");
    target.mSwitchFilterByLanguage = finder.castView(view, R.id.switchFilterByLanguage, "field 'mSwitchFilterByLanguage'");
    view = finder.findRequiredView(source, R.id.showMeOnMap, "field 'mShowMeOnMap'");
    target.mShowMeOnMap = finder.castView(view, R.id.showMeOnMap, "field 'mShowMeOnMap'");
    view = finder.findRequiredView(source, R.id.switchShowMeOnMap, "field 'mSwitchShowMeOnMap'");
    target.mSwitchShowMeOnMap = finder.castView(view, R.id.switchShowMeOnMap, "field 'mSwitchShowMeOnMap'");
    view = finder.findRequiredView(source, R.id.btnDeviation, "field 'mBtnDeviation' and method 'deviation'");
    target.mBtnDeviation = finder.castView(view, R.id.btnDeviation, "field 'mBtnDeviation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.deviation();
        }
      });
    view = finder.findRequiredView(source, R.id.btnShare, "field 'mBtnShare' and method 'share'");
    target.mBtnShare = finder.castView(view, R.id.btnShare, "field 'mBtnShare'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.share();
        }
      });
    // The btnInvite view is stored in mBtnEdit, and its click calls inviteFriends. The description
    // strings use those names, so an error for a missing btnInvite mentions mBtnEdit.
    view = finder.findRequiredView(source, R.id.btnInvite, "field 'mBtnEdit' and method 'inviteFriends'");
    target.mBtnEdit = finder.castView(view, R.id.btnInvite, "field 'mBtnEdit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.inviteFriends();
        }
      });
    view = finder.findRequiredView(source, R.id.btnLogout, "field 'mBtnLogout' and method 'logout'");
    target.mBtnLogout = finder.castView(view, R.id.btnLogout, "field 'mBtnLogout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.logout();
        }
      });
    view = finder.findRequiredView(source, R.id.btnRetakeTour, "field 'mBtnRetakeTour' and method 'retakeTour'");
    target.mBtnRetakeTour = finder.castView(view, R.id.btnRetakeTour, "field 'mBtnRetakeTour'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.retakeTour();
        }
      });
    view = finder.findRequiredView(source, R.id.btnContact, "field 'mBtnContact' and method 'contactUs'");
    target.mBtnContact = finder.castView(view, R.id.btnContact, "field 'mBtnContact'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.contactUs();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPrivacy, "field 'mBtnPrivacy' and method 'privacy'");
    target.mBtnPrivacy = finder.castView(view, R.id.btnPrivacy, "field 'mBtnPrivacy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.privacy();
        }
      });
    view = finder.findRequiredView(source, R.id.btnDeleteAccount, "field 'mBtnDeleteAccount' and method 'delete'");
    target.mBtnDeleteAccount = finder.castView(view, R.id.btnDeleteAccount, "field 'mBtnDeleteAccount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.delete();
        }
      });
  }

  /**
   * Clears the same sixteen fields that inject set, so the fragment holds no views after
   * onDestroyView. The click listeners stay on the views themselves. SettingsFragment's network
   * failure callbacks check the switch fields for null because of this.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mActionBar = null;
    target.mBtnProfile = null;
    target.mFilterByLanguage = null;
    target.mSwitchFilterByLanguage = null;
    target.mShowMeOnMap = null;
    target.mSwitchShowMeOnMap = null;
    target.mBtnDeviation = null;
    target.mBtnShare = null;
    target.mBtnEdit = null;
    target.mBtnLogout = null;
    target.mBtnRetakeTour = null;
    target.mBtnContact = null;
    target.mBtnPrivacy = null;
    target.mBtnDeleteAccount = null;
  }
}
