/*
 * Binds the dialog's two buttons once its view is inflated: inject finds each required view in
 * source and gives it a debouncing click listener that calls goToChris or closeDialog on the
 * target, so both buttons lead into the dialog's tour-finishing code.
 */
package io.elteren.liana.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class ChatShowCaseDialog$$ViewInjector<T extends ChatShowCaseDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnGoHome, "method 'goToChris'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.goToChris();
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

  /**
   * Nothing to clear, because inject stores no view fields on the target.
   */
  @Override public void reset(T target) {
  }
}
