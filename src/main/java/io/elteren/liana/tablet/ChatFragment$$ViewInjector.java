/*
 * Binds the chat screen's views for ButterKnife. inject looks up the back button, new-message
 * field, location toggle, message list (under the platform id android.R.id.list), title and
 * progress bar in the given source and stores each in the target's field. A missing id fails with
 * the quoted description. It wires back, location and send to the target's methods through
 * debouncing click listeners. The send button is looked up only for its click handler, so no field
 * holds it. reset nulls the six view fields and leaves the click listeners on the views.
 */
package io.elteren.liana.tablet;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.elteren.liana.R;
import io.elteren.liana.views.ChatListView;

public class ChatFragment$$ViewInjector<T extends ChatFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = finder.castView(view, R.id.btnBack, "field 'mBtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.newMsg, "field 'mNewMsg'");
    target.mNewMsg = finder.castView(view, R.id.newMsg, "field 'mNewMsg'");
    view = finder.findRequiredView(source, R.id.btnLocation, "field 'mBtnLocation' and method 'location'");
    target.mBtnLocation = finder.castView(view, R.id.btnLocation, "field 'mBtnLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.location();
      }
    });
    view = finder.findRequiredView(source, android.R.id.list, "field 'mList'");
    target.mList = finder.castView(view, android.R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    // Only the listener is attached here; the send button view is not stored anywhere on the
    // target.
    view = finder.findRequiredView(source, R.id.btnSend, "method 'send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.send();
      }
    });
  }

  @Override public void reset(T target) {
    target.mBtnBack = null;
    target.mNewMsg = null;
    target.mBtnLocation = null;
    target.mList = null;
    target.mTitle = null;
    target.mProgressBar = null;
  }
}
