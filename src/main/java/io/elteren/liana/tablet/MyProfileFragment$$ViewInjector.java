/*
 * Binds MyProfileFragment's nine views from an inflated layout and clears them again. inject finds
 * each id in source, casts the view to the field's type and stores it. The view with id btnInvite
 * goes to mBtnEdit and gets a debounced listener that calls editProfile. reset sets all nine
 * fields to null so the fragment holds no views after its view is destroyed.
 */
package io.elteren.liana.tablet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;
import io.elteren.liana.views.RoundedPicker;

public class MyProfileFragment$$ViewInjector<T extends MyProfileFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in source, with the quoted text naming the field;
    // every binding here is required.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.btnInvite, "field 'mBtnEdit' and method 'editProfile'");
    target.mBtnEdit = finder.castView(view, R.id.btnInvite, "field 'mBtnEdit'");
    // The listener is attached to the same view stored in mBtnEdit and ignores rapid repeat
    // clicks, so one burst opens one editor.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editProfile();
        }
      });
    view = finder.findRequiredView(source, R.id.country, "field 'mCountry'");
    target.mCountry = finder.castView(view, R.id.country, "field 'mCountry'");
    view = finder.findRequiredView(source, R.id.lastSeen, "field 'mLastSeen'");
    target.mLastSeen = finder.castView(view, R.id.lastSeen, "field 'mLastSeen'");
    // collection_item_picker must be a RoundedPicker, since castView casts to the field's type.
    view = finder.findRequiredView(source, R.id.collection_item_picker, "field 'mInterests'");
    target.mInterests = finder.castView(view, R.id.collection_item_picker, "field 'mInterests'");
    view = finder.findRequiredView(source, R.id.aboutMe, "field 'mAboutMe'");
    target.mAboutMe = finder.castView(view, R.id.aboutMe, "field 'mAboutMe'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
  }

  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mBtnEdit = null;
    target.mCountry = null;
    target.mLastSeen = null;
    target.mInterests = null;
    target.mAboutMe = null;
    target.mImage = null;
    target.mMainLayout = null;
  }
}
