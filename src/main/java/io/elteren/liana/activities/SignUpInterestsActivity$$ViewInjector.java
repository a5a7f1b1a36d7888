/*
 * Binds the views of SignUpInterestsActivity's layout to the activity's fields and wires three of
 * them to its methods. inject looks up each required id in source, casts the view to the field's
 * widget type and stores it on target. The back, skip and next views also get click listeners that
 * call back(), skip() and next(). reset nulls the same seven fields, so inject must run before any
 * of them is used.
 */
package io.elteren.liana.activities;

import android.view.View;

import butterknife.ButterKnife;

import io.elteren.liana.R;

public class SignUpInterestsActivity$$ViewInjector<T extends io.elteren.liana.activities.SignUpInterestsActivity>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is missing from source, so
        // a layout without btnBack stops injection here rather than leaving a null field.
        view = (View) finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
        target.mBtnBack = (android.widget.ImageView) finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a rapid double tap does not run back() twice.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View p0) {
                        target.back();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = (android.widget.TextView) finder.castView(view, R.id.title, "field 'mTitle'");
        view = (View) finder.findRequiredView(source, R.id.btnSkip, "field 'mBtnSkip' and method 'skip'");
        target.mBtnSkip = (android.widget.TextView) finder.castView(view, R.id.btnSkip, "field 'mBtnSkip'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View p0) {
                        target.skip();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.textSelect, "field 'mTextSelect'");
        target.mTextSelect = (android.widget.TextView) finder.castView(view, R.id.textSelect, "field 'mTextSelect'");
        view = (View) finder.findRequiredView(source, R.id.collection_item_picker, "field 'mInterestsPicker'");
        target.mInterestsPicker = (io.elteren.liana.views.RoundedPicker) finder.castView(view, R.id.collection_item_picker, "field 'mInterestsPicker'");
        // The field is named mBtnAlmostThere but the view id is btnNext; both the field and the
        // next() listener hang off this one view.
        view = (View) finder.findRequiredView(source, R.id.btnNext, "field 'mBtnAlmostThere' and method 'next'");
        target.mBtnAlmostThere = (android.widget.Button) finder.castView(view, R.id.btnNext, "field 'mBtnAlmostThere'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View p0) {
                        target.next();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
        target.mMainLayout = (android.widget.LinearLayout) finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
    }

    /**
     * Clears every field that inject set, dropping the activity's references to the views.
     */
    @Override
    public void reset(T target) {
        target.mBtnBack = null;
        target.mTitle = null;
        target.mBtnSkip = null;
        target.mTextSelect = null;
        target.mInterestsPicker = null;
        target.mBtnAlmostThere = null;
        target.mMainLayout = null;
    }
}
