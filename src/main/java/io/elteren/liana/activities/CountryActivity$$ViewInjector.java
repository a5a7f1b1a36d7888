/*
 * Binds the country picker's views onto a CountryActivity and unbinds them again. inject looks up
 * each required view by id in the source, casts it to the field's type and stores it on the
 * target. It also wires the back and done buttons to the activity's back() and done() methods.
 * reset clears every field that inject set, so inject must run before the activity touches any of
 * these fields.
 */
package io.elteren.liana.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class CountryActivity$$ViewInjector<T extends CountryActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup fails with its description string if the id is missing from the inflated layout,
   * so the layout must contain all nine ids.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // The debouncing listener drops a click that arrives right after another, so a double tap does
    // not run back() twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.btnDone, "field 'mBtnDone' and method 'done'");
    target.mBtnDone = finder.castView(view, R.id.btnDone, "field 'mBtnDone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.done();
        }
      });
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.actionBar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.search_icon, "field 'mSearchIcon'");
    target.mSearchIcon = finder.castView(view, R.id.search_icon, "field 'mSearchIcon'");
    // The search field sits under the search_users id but is stored as mSearchCountry.
    view = finder.findRequiredView(source, R.id.search_users, "field 'mSearchCountry'");
    target.mSearchCountry = finder.castView(view, R.id.search_users, "field 'mSearchCountry'");
    view = finder.findRequiredView(source, R.id.ClearButton, "field 'mClearButton'");
    target.mClearButton = finder.castView(view, R.id.ClearButton, "field 'mClearButton'");
    view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mSearchBar = finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
  }

  /**
   * Nulls the same nine fields that inject assigned; the click listeners set in inject are left on
   * the views.
   */
  @Override public void reset(T target) {
    target.mList = null;
    target.mBtnBack = null;
    target.mTitle = null;
    target.mBtnDone = null;
    target.mActionBar = null;
    target.mSearchIcon = null;
    target.mSearchCountry = null;
    target.mClearButton = null;
    target.mSearchBar = null;
  }
}
