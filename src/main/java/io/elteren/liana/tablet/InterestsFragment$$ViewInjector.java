/*
 * Binds the views of an InterestsFragment layout to the fragment's fields and routes three button
 * clicks to its methods. inject finds each id, casts the view to the field's type and assigns it,
 * and attaches a DebouncingOnClickListener to btnBack, btnSkip and btnNext that calls back, skip
 * or next on the target. reset sets all seven fields back to null so the fragment keeps no
 * reference to a view hierarchy after it is torn down.
 */
package io.elteren.liana.tablet;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;
import io.elteren.liana.views.RoundedPicker;

public class InterestsFragment$$ViewInjector<T extends InterestsFragment>
        implements ButterKnife.Injector<T> {
    /**
     * Each description string names the field and method tied to the id, so a layout without that
     * id fails with a message that points to them.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
        target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a quick double tap calls back only once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.back();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.btnSkip, "field 'mBtnSkip' and method 'skip'");
        target.mBtnSkip = finder.castView(view, R.id.btnSkip, "field 'mBtnSkip'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.skip();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.textSelect, "field 'mTextSelect'");
        target.mTextSelect = finder.castView(view, R.id.textSelect, "field 'mTextSelect'");
        view = finder.findRequiredView(source, R.id.collection_item_picker, "field 'mInterestsPicker'");
        target.mInterestsPicker = finder.castView(view, R.id.collection_item_picker, "field 'mInterestsPicker'");
        // The btnNext id feeds the field mBtnAlmostThere and the method next, so the view id and
        // the names differ.
        view = finder.findRequiredView(source, R.id.btnNext, "field 'mBtnAlmostThere' and method 'next'");
        target.mBtnAlmostThere = finder.castView(view, R.id.btnNext, "field 'mBtnAlmostThere'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.next();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
        target.mMainLayout = finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
    }

    /**
     * Only the view fields are cleared; the click listeners remain on the views themselves.
     */
    @Override public void reset(T target) {
        target.mBtnBack = null;
        target.mTitle = null;
        target.mBtnSkip = null;
        target.mTextSelect = null;
        target.mInterestsPicker = null;
        target.mBtnAlmostThere = null;
        target.mMainLayout = null;
    }
}
