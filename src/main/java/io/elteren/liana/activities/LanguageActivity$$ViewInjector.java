/*
 * Binds LanguageActivity's list, back button, title, search field, clear button and search bar,
 * and routes taps on back and done to back() and done(). inject looks up each view by id in source
 * and casts it to its field's type, failing with the quoted description if a view is missing.
 * reset nulls those six fields so the views are released.
 */
package io.elteren.liana.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class LanguageActivity$$ViewInjector<T extends io.elteren.liana.activities.LanguageActivity>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = finder.castView(view, R.id.list, "field 'mList'");
        view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
        target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
        // Debounced, so a quick double tap calls back() once; back() in turn returns the selection
        // through done().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.search_users, "field 'mSearchUsers'");
        target.mSearchUsers = finder.castView(view, R.id.search_users, "field 'mSearchUsers'");
        // The clear button is only stored here; its click listener is set in onCreate, not by this
        // binding.
        view = finder.findRequiredView(source, R.id.ClearButton, "field 'mClearButton'");
        target.mClearButton = finder.castView(view, R.id.ClearButton, "field 'mClearButton'");
        view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
        target.mSearchBar = finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
        // Done is bound for clicks only, so reset has no field of it to clear.
        view = finder.findRequiredView(source, R.id.btnDone, "method 'done'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.done();
            }
        });
    }

    @Override
    public void reset(T target) {
        target.mList = null;
        target.mBtnBack = null;
        target.mTitle = null;
        target.mSearchUsers = null;
        target.mClearButton = null;
        target.mSearchBar = null;
    }
}
