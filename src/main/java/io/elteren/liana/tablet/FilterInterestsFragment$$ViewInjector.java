/*
 * Binds the back button, title, action bar, list and done button of the interest filter screen to
 * the fragment's fields. Done clicks go to finish and back clicks go to back, each through a
 * listener that ignores rapid repeat clicks. reset nulls all five fields once the view is
 * destroyed. Each view is required, so a layout missing any of these ids makes inject throw.
 */
package io.elteren.liana.tablet;

import android.view.View;

import butterknife.ButterKnife;

import io.elteren.liana.R;

public class FilterInterestsFragment$$ViewInjector<T extends io.elteren.liana.tablet.FilterInterestsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.actionBar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    // Unlike the county picker's done button, this one calls finish directly.
    view = finder.findRequiredView(source, R.id.btnDone, "field 'mBtnDone' and method 'finish'");
    target.mBtnDone = finder.castView(view, R.id.btnDone, "field 'mBtnDone'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.finish();
        }
      });
  }

  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mActionBar = null;
    target.mList = null;
    target.mBtnDone = null;
  }
}
