/*
 * Binds the about screen's views for ButterKnife. inject looks up the back button, title and text
 * field by id in the given source and stores each in the target's field. It also wires the back
 * button to target.back through a debouncing click listener. reset nulls the three fields, so the
 * target holds no views once its view is torn down.
 */
package io.elteren.liana.tablet;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class AboutFragment$$ViewInjector<T extends AboutFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout, so
    // every id used here must exist in it.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.txtAboutYou, "field 'mTxtAboutYou'");
    target.mTxtAboutYou = finder.castView(view, R.id.txtAboutYou, "field 'mTxtAboutYou'");
  }

  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.title = null;
    target.mTxtAboutYou = null;
  }
}
