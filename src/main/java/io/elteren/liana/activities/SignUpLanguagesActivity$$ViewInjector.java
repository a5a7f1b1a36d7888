/*
 * Binds the views of SignUpLanguagesActivity's layout to the activity's fields and routes three
 * buttons to its methods. inject looks up each view by id in source through the finder, casts it
 * to the field's type and stores it on target. Along the way it attaches click listeners that call
 * next, skip and selectLanguage. reset undoes only the field assignments, so it belongs after the
 * activity is finished with its views.
 */
package io.elteren.liana.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

// Generated code from Butter Knife. Do not modify!
public class SignUpLanguagesActivity$$ViewInjector<T extends io.elteren.liana.activities.SignUpLanguagesActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup uses findRequiredView, whose description string names the field or method that
   * needed the missing id.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'next'");
    target.btnNext = finder.castView(view, R.id.btnNext, "field 'btnNext'");
    // The debouncing listener lets rapid repeated taps through only once, so a double tap does not
    // call next twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.next();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSkip, "field 'btnSkip' and method 'skip'");
    target.btnSkip = finder.castView(view, R.id.btnSkip, "field 'btnSkip'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.skip();
        }
      });
    view = finder.findRequiredView(source, R.id.textSelect, "field 'textSelect'");
    target.textSelect = finder.castView(view, R.id.textSelect, "field 'textSelect'");
    view = finder.findRequiredView(source, R.id.collection_item_picker, "field 'mLanguagePicker'");
    target.mLanguagePicker = finder.castView(view, R.id.collection_item_picker, "field 'mLanguagePicker'");
    view = finder.findRequiredView(source, R.id.txtLoadMore, "field 'txtLoadMore'");
    target.txtLoadMore = finder.castView(view, R.id.txtLoadMore, "field 'txtLoadMore'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
    // loadMore has no field, only a click handler, which is why reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.loadMore, "method 'selectLanguage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectLanguage();
        }
      });
  }

  /**
   * Only the eight fields are nulled; the listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.btnBack = null;
    target.mTitle = null;
    target.btnNext = null;
    target.btnSkip = null;
    target.textSelect = null;
    target.mLanguagePicker = null;
    target.txtLoadMore = null;
    target.mMainLayout = null;
  }
}
