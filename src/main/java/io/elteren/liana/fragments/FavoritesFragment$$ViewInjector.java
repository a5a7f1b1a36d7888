/*
 * Binds the eight view fields of a FavoritesFragment to views in its inflated layout, and clears
 * them again. inject looks up each id with findRequiredView and casts the result to the field's
 * declared type with castView. The quoted field name is passed along so that ButterKnife can name
 * the field in its error when a view is missing or has the wrong type. reset nulls the same eight
 * fields, so the fragment holds no views after its view is torn down.
 */
package io.elteren.liana.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.elteren.liana.R;

/**
 * Code-generated "injector" class for {@link FavoritesFragment}.  Do not modify!
 */
public class FavoritesFragment$$ViewInjector<T extends FavoritesFragment>
    implements ButterKnife.Injector<T> {
  /**
   * source is the root view that onCreateView passes to ButterKnife.inject; each pair of lines
   * repeats the find-then-cast step for one field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.list, "field 'mFavoritesList'");
    target.mFavoritesList = (ListView) finder.castView(view, R.id.list, "field 'mFavoritesList'");
    view = (View) finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    view = (View) finder.findRequiredView(source, R.id.noUsers, "field 'mNoUsers'");
    target.mNoUsers = (TextView) finder.castView(view, R.id.noUsers, "field 'mNoUsers'");
    view = (View) finder.findRequiredView(source, R.id.noUsersLayout, "field 'noUsersLayout'");
    target.noUsersLayout = (RelativeLayout) finder.castView(view, R.id.noUsersLayout, "field 'noUsersLayout'");
    view = (View) finder.findRequiredView(source, R.id.search_users, "field 'mSearchUsers'");
    target.mSearchUsers = (EditText) finder.castView(view, R.id.search_users, "field 'mSearchUsers'");
    view = (View) finder.findRequiredView(source, R.id.ClearButton, "field 'mClearButton'");
    target.mClearButton = (ImageView) finder.castView(view, R.id.ClearButton, "field 'mClearButton'");
    view = (View) finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mSearchBar = (LinearLayout) finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
    view = (View) finder.findRequiredView(source, R.id.noResultsLayout, "field 'noResultsLayout'");
    target.noResultsLayout = (RelativeLayout) finder.castView(view, R.id.noResultsLayout, "field 'noResultsLayout'");
  }

  /**
   * Runs through ButterKnife.reset in onDestroyView; a field added to inject needs a matching null
   * here.
   */
  @Override public void reset(T target) {
    target.mFavoritesList = null;
    target.mSwipeRefresh = null;
    target.mNoUsers = null;
    target.noUsersLayout = null;
    target.mSearchUsers = null;
    target.mClearButton = null;
    target.mSearchBar = null;
    target.noResultsLayout = null;
  }
}
