/*
 * Binds the fragment's views from a layout source into its fields and attaches two click handlers,
 * then clears those fields again on reset. inject runs once the layout exists, since every lookup
 * is required. reset is its counterpart for when the view is torn down.
 */
package io.elteren.liana.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class NearbyListFragment$$ViewInjector<T extends NearbyListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView call throws if the id is absent, so every view listed here must exist
    // in the inflated layout. castView then checks the view against the field's type.
    view = finder.findRequiredView(source, R.id.pagingList, "field 'mList'");
    target.mList = finder.castView(view, R.id.pagingList, "field 'mList'");
    view = finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = finder.castView(view, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    view = finder.findRequiredView(source, R.id.btnFilter, "field 'mBtnFilter' and method 'filter'");
    target.mBtnFilter = finder.castView(view, R.id.btnFilter, "field 'mBtnFilter'");
    // The filter button is stored in a field and also gets a debounced click handler that calls
    // filter(), so closely spaced repeat taps are dropped.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.filter();
        }
      });
    view = finder.findRequiredView(source, R.id.search_users, "field 'mSearchUsers'");
    target.mSearchUsers = finder.castView(view, R.id.search_users, "field 'mSearchUsers'");
    view = finder.findRequiredView(source, R.id.ClearButton, "field 'mClearButton'");
    target.mClearButton = finder.castView(view, R.id.ClearButton, "field 'mClearButton'");
    view = finder.findRequiredView(source, R.id.nearbyLayout, "field 'mNearbyLayout'");
    target.mNearbyLayout = finder.castView(view, R.id.nearbyLayout, "field 'mNearbyLayout'");
    view = finder.findRequiredView(source, R.id.rootLayout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.rootLayout, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.noResultsLayout, "field 'noResultsLayout'");
    target.noResultsLayout = finder.castView(view, R.id.noResultsLayout, "field 'noResultsLayout'");
    // The edit-profile view is looked up only to attach a click handler. It has no field, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tvEditProfile, "method 'editProfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editProfile();
        }
      });
  }

  /**
   * Clears only the stored view fields. Listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.mList = null;
    target.mSwipeRefresh = null;
    target.mBtnFilter = null;
    target.mSearchUsers = null;
    target.mClearButton = null;
    target.mNearbyLayout = null;
    target.rootLayout = null;
    target.noResultsLayout = null;
  }
}
