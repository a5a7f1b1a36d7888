/*
 * Binds the views of ProfileActivity's layout to its fields and click handlers. inject looks up
 * each id in source through the Finder, casts the view and stores it on the target. For the
 * say-hello, back and menu buttons it also attaches a listener that calls sayHello, back or
 * openMenu. reset sets the same twelve fields back to null, so the activity stops holding its
 * views.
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

public class ProfileActivity$$ViewInjector<T extends io.elteren.liana.activities.ProfileActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws when an id is missing from source, and the quoted text names the field
   * in that error; castView converts the view to the field's declared type. The one local view is
   * reused for every lookup, so each listener must be attached right after its own lookup and
   * before the next one.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.country, "field 'mCountry'");
    target.mCountry = finder.castView(view, R.id.country, "field 'mCountry'");
    view = finder.findRequiredView(source, R.id.lastSeen, "field 'mLastSeen'");
    target.mLastSeen = finder.castView(view, R.id.lastSeen, "field 'mLastSeen'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.btnSayHello, "field 'mBtnSayHello' and method 'sayHello'");
    target.mBtnSayHello = finder.castView(view, R.id.btnSayHello, "field 'mBtnSayHello'");
    // DebouncingOnClickListener ignores further clicks until the previous one has been handled, so
    // a quick double tap calls sayHello only once; the same holds for the back and menu buttons
    // below.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sayHello();
        }
      });
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.aboutMe, "field 'mAboutMe'");
    target.mAboutMe = finder.castView(view, R.id.aboutMe, "field 'mAboutMe'");
    view = finder.findRequiredView(source, R.id.interests, "field 'mInterests'");
    target.mInterests = finder.castView(view, R.id.interests, "field 'mInterests'");
    view = finder.findRequiredView(source, R.id.flagBg, "field 'flagBg'");
    target.flagBg = finder.castView(view, R.id.flagBg, "field 'flagBg'");
    view = finder.findRequiredView(source, R.id.flag, "field 'flag'");
    target.flag = finder.castView(view, R.id.flag, "field 'flag'");
    view = finder.findRequiredView(source, R.id.btn_open_menu, "field 'btnOpenMenu' and method 'openMenu'");
    target.btnOpenMenu = finder.castView(view, R.id.btn_open_menu, "field 'btnOpenMenu'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openMenu();
        }
      });
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
  }

  /**
   * Clears exactly the twelve fields that inject set; the click listeners stay on the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.mTitle = null;
    target.mCountry = null;
    target.mLastSeen = null;
    target.mImage = null;
    target.mBtnSayHello = null;
    target.mBtnBack = null;
    target.mAboutMe = null;
    target.mInterests = null;
    target.flagBg = null;
    target.flag = null;
    target.btnOpenMenu = null;
    target.mMainLayout = null;
  }
}
