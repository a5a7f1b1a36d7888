/*
 * Wires the map dialog after inflation: inject finds the required circle view, casts it into the
 * target's mCircle field, and attaches debouncing click listeners that call goToNearby and
 * closeDialog. reset clears mCircle so the fragment stops holding the destroyed view.
 */
package io.elteren.liana.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class MapDialog$$ViewInjector<T extends MapDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circle, "field 'mCircle'");
    target.mCircle = finder.castView(view, R.id.circle, "field 'mCircle'");
    view = finder.findRequiredView(source, R.id.iv_nearby, "method 'goToNearby'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.goToNearby();
        }
      });
    view = finder.findRequiredView(source, R.id.btnClose, "method 'closeDialog'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.closeDialog();
        }
      });
  }

  @Override public void reset(T target) {
    target.mCircle = null;
  }
}
