/*
 * Binds the radar profile dialog's eight views and two buttons: inject finds each id in source,
 * casts the view to its field's type and stores it, then attaches debounced listeners that call
 * profile for btnVisitProfile and closeDialog for btnClose. reset nulls all eight view fields.
 */
package io.elteren.liana.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class RadarProfileDialog$$ViewInjector<T extends RadarProfileDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.display_name, "field 'mDisplayName'");
    // castView casts to the field's declared type, so display_name must be a TextView in the
    // layout; likewise interests must be a RoundedPicker and mainLayout a RelativeLayout.
    target.mDisplayName = finder.castView(view, R.id.display_name, "field 'mDisplayName'");
    view = finder.findRequiredView(source, R.id.tv_distanceFromYou, "field 'mTvDistanceFromYou'");
    target.mTvDistanceFromYou = finder.castView(view, R.id.tv_distanceFromYou, "field 'mTvDistanceFromYou'");
    view = finder.findRequiredView(source, R.id.interests, "field 'mInterests'");
    target.mInterests = finder.castView(view, R.id.interests, "field 'mInterests'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.flagBg, "field 'mFlagBg'");
    target.mFlagBg = finder.castView(view, R.id.flagBg, "field 'mFlagBg'");
    view = finder.findRequiredView(source, R.id.flag, "field 'mFlag'");
    target.mFlag = finder.castView(view, R.id.flag, "field 'mFlag'");
    view = finder.findRequiredView(source, R.id.rm_image, "field 'mRmImage'");
    target.mRmImage = finder.castView(view, R.id.rm_image, "field 'mRmImage'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
    view = finder.findRequiredView(source, R.id.btnVisitProfile, "method 'profile'");
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap calls profile only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.profile();
      }
    });
    view = finder.findRequiredView(source, R.id.btnClose, "method 'closeDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override public void reset(T target) {
    // Only the field references are cleared here; the click listeners stay attached to their
    // views.
    target.mDisplayName = null;
    target.mTvDistanceFromYou = null;
    target.mInterests = null;
    target.mImage = null;
    target.mFlagBg = null;
    target.mFlag = null;
    target.mRmImage = null;
    target.mMainLayout = null;
  }
}
