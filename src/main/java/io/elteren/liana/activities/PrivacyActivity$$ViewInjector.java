/*
 * Binds PrivacyActivity's back button and web view from its layout, gives the button a debounced
 * click that calls back(), and reset nulls both fields again.
 */
package io.elteren.liana.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class PrivacyActivity$$ViewInjector<T extends PrivacyActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    // The webView id is bound to webViewPP, the same view PrivacyActivity also looks up into its
    // own webView field.
    view = finder.findRequiredView(source, R.id.webView, "field 'webViewPP'");
    target.webViewPP = finder.castView(view, R.id.webView, "field 'webViewPP'");
  }

  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.webViewPP = null;
  }
}
