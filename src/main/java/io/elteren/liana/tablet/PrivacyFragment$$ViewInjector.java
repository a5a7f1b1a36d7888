/*
 * Binds the privacy screen's back button and web view from an inflated layout by id, failing if
 * either view is missing, and routes debounced clicks on the back button to the fragment's back
 * method.
 */
package io.elteren.liana.tablet;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class PrivacyFragment$$ViewInjector<T extends PrivacyFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // The debouncing listener ignores a click that arrives while a previous one is still being
    // handled, so a double tap pops the back stack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
  }

  /**
   * Called on view teardown so the fragment stops referencing the destroyed views.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mWebView = null;
  }
}
