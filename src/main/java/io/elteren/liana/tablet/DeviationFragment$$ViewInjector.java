/*
 * Binds the back button and list of the deviation picker to its fields, and sends back-button
 * clicks to back through a listener that ignores rapid repeat clicks. reset clears both fields
 * once the view is destroyed.
 */
package io.elteren.liana.tablet;

import android.view.View;

import butterknife.ButterKnife;

import io.elteren.liana.R;

public class DeviationFragment$$ViewInjector<T extends io.elteren.liana.tablet.DeviationFragment> implements ButterKnife.Injector<T> {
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
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
  }

  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mList = null;
  }
}
