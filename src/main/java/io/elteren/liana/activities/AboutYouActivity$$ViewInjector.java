/*
 * Binds the three views of the about-you screen to the activity's fields and routes taps on the
 * back button to the activity's back method. The reset method clears those same fields, so inject
 * and reset must stay in step with the fields declared in the activity.
 */
package io.elteren.liana.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;

public class AboutYouActivity$$ViewInjector<T extends io.elteren.liana.activities.AboutYouActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup fails if the id is absent from the inflated layout, and the quoted text names the
    // field and method in that error.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    // The debouncing listener drops a further tap that arrives just after one has been handled, so
    // back is not run twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.txtAboutYou, "field 'mTxtAboutYou'");
    target.mTxtAboutYou = finder.castView(view, R.id.txtAboutYou, "field 'mTxtAboutYou'");
  }

  /**
   * Nulls each injected field so the activity no longer holds its views after being unbound.
   */
  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.title = null;
    target.mTxtAboutYou = null;
  }
}
