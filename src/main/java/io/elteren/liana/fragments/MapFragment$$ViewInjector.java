/*
 * Binds a MapFragment to its inflated layout. inject finds the progress bar and action bar by id,
 * casts them and stores them in the target's fields, then wires the location button to call
 * target.location() through a debouncing click listener. reset nulls the two view fields so the
 * fragment no longer holds the views.
 */
package io.elteren.liana.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class MapFragment$$ViewInjector<T extends io.elteren.liana.fragments.MapFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from source, instead
    // of returning null.
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
    target.mActionBar = (RelativeLayout) finder.castView(view, R.id.actionBar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.btnLocation, "method 'location'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.location();
        }
      });
  }

  @Override public void reset(T target) {
    target.mProgressBar = null;
    target.mActionBar = null;
  }
}
