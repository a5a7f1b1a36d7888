/*
 * Connects TourActivity's page indicator and return button to the views found in the given source,
 * and makes a click on that button call the activity's back(). reset later clears both fields so
 * the activity no longer refers to those views.
 */
package io.elteren.liana.activities;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

import me.relex.circleindicator.CircleIndicator;

public class TourActivity$$ViewInjector<T extends io.elteren.liana.activities.TourActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.indicator_default_tour, "field 'circleIndicator'");
    target.circleIndicator = finder.<CircleIndicator>castView(view, R.id.indicator_default_tour, "field 'circleIndicator'");
    // The description names both the field and the click method, so an error about a missing view
    // lists everything that depends on this id.
    view = finder.findRequiredView(source, R.id.btnReturnToLiana, "field 'mBtnReturnToLiana' and method 'back'");
    target.mBtnReturnToLiana = finder.<Button>castView(view, R.id.btnReturnToLiana, "field 'mBtnReturnToLiana'");
    // The listener is set on the view already found for the return button, so the click handler is
    // bound to that same view.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  /**
   * Only the two fields are cleared; the click listener set during inject stays on the button
   * view.
   */
  @Override public void reset(T target) {
    target.circleIndicator = null;
    target.mBtnReturnToLiana = null;
  }
}
