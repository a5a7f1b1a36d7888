/*
 * Binds RadarFragment's radar view and action bar from an inflated layout. inject finds each
 * required id in source and casts it onto the target field, and reset clears both fields so the
 * views can be released after the fragment's view is destroyed.
 */
package io.elteren.liana.fragments;

import android.view.View;

import butterknife.ButterKnife;

import io.elteren.liana.R;

public class RadarFragment$$ViewInjector<T extends io.elteren.liana.fragments.RadarFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radar, "field 'mRadar'");
    target.mRadar = finder.castView(view, R.id.radar, "field 'mRadar'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.actionBar, "field 'mActionBar'");
  }

  @Override public void reset(T target) {
    target.mRadar = null;
    target.mActionBar = null;
  }
}
