/*
 * Binds SupportShowCaseDialog's avatar, button, close and flag views by id from the given source.
 * It routes taps on btnChris to goToChris and on btnClose to closeDialog; reset nulls all five
 * fields.
 */
package io.elteren.liana.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class SupportShowCaseDialog$$ViewInjector<T extends SupportShowCaseDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails if its id is missing from the inflated layout; the string names
    // the field for that error.
    view = finder.findRequiredView(source, R.id.iv_chris, "field 'ivChris'");
    target.ivChris = finder.castView(view, R.id.iv_chris, "field 'ivChris'");
    view = finder.findRequiredView(source, R.id.btnChris, "field 'btnChris' and method 'goToChris'");
    target.btnChris = finder.castView(view, R.id.btnChris, "field 'btnChris'");
    // Debounced so a quick double tap does not call goToChris twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.goToChris();
      }
    });
    view = finder.findRequiredView(source, R.id.btnClose, "field 'mBtnClose' and method 'closeDialog'");
    target.mBtnClose = finder.castView(view, R.id.btnClose, "field 'mBtnClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.closeDialog();
      }
    });
    // The flag views are only bound here; the dialog decides their visibility.
    view = finder.findRequiredView(source, R.id.flagBg, "field 'mFlagBg'");
    target.mFlagBg = finder.castView(view, R.id.flagBg, "field 'mFlagBg'");
    view = finder.findRequiredView(source, R.id.flag, "field 'mFlag'");
    target.mFlag = finder.castView(view, R.id.flag, "field 'mFlag'");
  }

  @Override public void reset(T target) {
    target.ivChris = null;
    target.btnChris = null;
    target.mBtnClose = null;
    target.mFlagBg = null;
    target.mFlag = null;
  }
}
