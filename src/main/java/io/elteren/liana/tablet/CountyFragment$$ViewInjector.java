/*
 * Binds each view of the county picker layout to the matching field of the fragment, and sends
 * clicks on the back and done buttons to its back and done methods. The fragment calls inject from
 * onCreateView and reset from onDestroyView, so the fields hold views only between those two
 * calls.
 */
package io.elteren.liana.tablet;

import android.view.View;

import butterknife.ButterKnife;

import io.elteren.liana.R;

public class CountyFragment$$ViewInjector<T extends io.elteren.liana.tablet.CountyFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming this description, when the layout lacks the id, so every id
    // bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // The debouncing listener ignores further clicks until the main thread has run again, so a
    // quick double tap calls back only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.actionBar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.btnDone, "field 'mBtnDone' and method 'done'");
    target.mBtnDone = finder.castView(view, R.id.btnDone, "field 'mBtnDone'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.done();
        }
      });
    view = finder.findRequiredView(source, R.id.search_icon, "field 'mSearchIcon'");
    target.mSearchIcon = finder.castView(view, R.id.search_icon, "field 'mSearchIcon'");
    // The search_users view fills mSearchCountry, although the id and field name differ.
    view = finder.findRequiredView(source, R.id.search_users, "field 'mSearchCountry'");
    target.mSearchCountry = finder.castView(view, R.id.search_users, "field 'mSearchCountry'");
    view = finder.findRequiredView(source, R.id.ClearButton, "field 'mClearButton'");
    target.mClearButton = finder.castView(view, R.id.ClearButton, "field 'mClearButton'");
    view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mSearchBar = finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
  }

  /**
   * Nulls every bound field so the fragment keeps no reference to views of a destroyed layout.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mTitle = null;
    target.mActionBar = null;
    target.mList = null;
    target.mBtnDone = null;
    target.mSearchIcon = null;
    target.mSearchCountry = null;
    target.mClearButton = null;
    target.mSearchBar = null;
  }
}
