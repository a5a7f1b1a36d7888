/*
 * Binds StartShowCaseDialog's three view fields to views found by id in the given source. It wires
 * taps on the nearby and close buttons to goToNearby and closeDialog; reset sets the fields back
 * to null.
 */
package io.elteren.liana.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class StartShowCaseDialog$$ViewInjector<T extends StartShowCaseDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names what needed
    // it in that error.
    view = finder.findRequiredView(source, R.id.iv_nearby, "field 'mButtonNearby' and method 'goToNearby'");
    target.mButtonNearby = finder.castView(view, R.id.iv_nearby, "field 'mButtonNearby'");
    // ButterKnife's debouncing listener drops rapid repeat taps before calling the target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.goToNearby();
      }
    });
    view = finder.findRequiredView(source, R.id.btnClose, "field 'mBtnClose' and method 'closeDialog'");
    target.mBtnClose = finder.castView(view, R.id.btnClose, "field 'mBtnClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.closeDialog();
      }
    });
    // mCircle is only bound; no click is attached.
    view = finder.findRequiredView(source, R.id.circle, "field 'mCircle'");
    target.mCircle = finder.castView(view, R.id.circle, "field 'mCircle'");
  }

  @Override public void reset(T target) {
    target.mButtonNearby = null;
    target.mBtnClose = null;
    target.mCircle = null;
  }
}
