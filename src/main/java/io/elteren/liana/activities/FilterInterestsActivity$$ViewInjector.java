/*
 * Binds FilterInterestsActivity's views and click handlers. inject looks up each required view by
 * id in source, casts it into the matching field and attaches the listeners. reset clears the same
 * fields so the activity stops holding the views. inject has to run after the layout is set,
 * because a missing id makes findRequiredView fail with the quoted description.
 */
package io.elteren.liana.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class FilterInterestsActivity$$ViewInjector<T extends io.elteren.liana.activities.FilterInterestsActivity>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
        target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
        // The debounced listener folds a rapid double tap on the back button into one call to
        // back().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = finder.castView(view, R.id.list, "field 'mList'");
        // The done button is bound for clicks only, with no field, so reset has nothing of it to
        // clear.
        view = finder.findRequiredView(source, R.id.btnDone, "method 'search'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.search();
            }
        });
    }

    @Override
    public void reset(T target) {
        target.mBtnBack = null;
        target.title = null;
        target.mList = null;
    }
}
