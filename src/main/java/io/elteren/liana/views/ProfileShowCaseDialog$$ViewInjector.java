/*
 * Binds the show-case dialog's views and buttons: inject stores the circle view in mCircle and
 * attaches debounced click listeners that call openChat and closeDialog, while reset clears
 * mCircle once the view is gone.
 */
package io.elteren.liana.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class ProfileShowCaseDialog$$ViewInjector<T extends ProfileShowCaseDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source, so the layout must contain circle,
    // iv_chat and btnClose.
    view = finder.findRequiredView(source, R.id.circle, "field 'mCircle'");
    target.mCircle = finder.castView(view, R.id.circle, "field 'mCircle'");
    view = finder.findRequiredView(source, R.id.iv_chat, "method 'openChat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openChat();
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
    target.mCircle = null;
  }
}
