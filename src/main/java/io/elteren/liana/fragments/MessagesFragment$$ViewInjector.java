/*
 * Binds the conversation screen's views to the matching fields of a MessagesFragment and clears
 * them again. inject() runs first: for each of the seven fields it looks up the view by resource
 * id in the given source and casts it to the field's type. reset() later sets those same seven
 * fields back to null. The quoted field name passed with each id serves as the description in any
 * lookup or cast error. The pairing with ButterKnife.inject and ButterKnife.reset is shown in
 * MessagesFragment.
 */
package io.elteren.liana.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import io.elteren.liana.R;

public class MessagesFragment$$ViewInjector<T extends io.elteren.liana.fragments.MessagesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    view = (View) finder.findRequiredView(source, android.R.id.list, "field 'list'");
    target.list = (ListView) finder.castView(view, android.R.id.list, "field 'list'");
    view = (View) finder.findRequiredView(source, R.id.search_users, "field 'mSearchUsers'");
    target.mSearchUsers = (EditText) finder.castView(view, R.id.search_users, "field 'mSearchUsers'");
    view = (View) finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mSearchBar = (LinearLayout) finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
    view = (View) finder.findRequiredView(source, R.id.ClearButton, "field 'mClearButton'");
    target.mClearButton = (ImageView) finder.castView(view, R.id.ClearButton, "field 'mClearButton'");
    view = (View) finder.findRequiredView(source, R.id.noUsersLayout, "field 'noUsersLayout'");
    target.noUsersLayout = (RelativeLayout) finder.castView(view, R.id.noUsersLayout, "field 'noUsersLayout'");
    view = (View) finder.findRequiredView(source, R.id.noResultsLayout, "field 'noResultsLayout'");
    target.noResultsLayout = (RelativeLayout) finder.castView(view, R.id.noResultsLayout, "field 'noResultsLayout'");
  }

  /**
   * Undoes inject() field by field, so the fragment keeps no references to views of a layout it no
   * longer shows.
   */
  @Override public void reset(T target) {
    target.mSwipeRefresh = null;
    target.list = null;
    target.mSearchUsers = null;
    target.mSearchBar = null;
    target.mClearButton = null;
    target.noUsersLayout = null;
    target.noResultsLayout = null;
  }
}
