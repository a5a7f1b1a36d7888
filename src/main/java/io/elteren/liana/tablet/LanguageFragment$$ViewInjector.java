/*
 * Binds LanguageFragment's five views from an inflated layout and clears them again. inject looks
 * up each id in source, casts the view to the field's type and stores it, and attaches a debounced
 * click listener to the back button that calls back(). reset nulls the same fields so the fragment
 * holds no views after its view is destroyed.
 */
package io.elteren.liana.tablet;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class LanguageFragment$$ViewInjector<T extends LanguageFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source; the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // The listener goes on the same view stored in mBtnBack and ignores rapid repeat clicks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.search_users, "field 'mSearchLanguages'");
    target.mSearchLanguages = finder.castView(view, R.id.search_users, "field 'mSearchLanguages'");
    view = finder.findRequiredView(source, R.id.ClearButton, "field 'mClearButton'");
    target.mClearButton = finder.castView(view, R.id.ClearButton, "field 'mClearButton'");
  }

  @Override public void reset(T target) {
    target.mList = null;
    target.mBtnBack = null;
    target.mTitle = null;
    target.mSearchLanguages = null;
    target.mClearButton = null;
  }
}
