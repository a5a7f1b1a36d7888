/*
 * Binds the seven annotated fields of MessagesAdapter.ViewHolder to the views of a row. inject
 * looks up each id in source through the ButterKnife Finder, which fails on a missing view and
 * uses the quoted field description in the error, then casts the view to the field's type. reset
 * clears the same seven fields so the holder no longer references the row's views.
 */
package io.elteren.liana.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.elteren.liana.R;

public class MessagesAdapter$ViewHolder$$ViewInjector<T extends io.elteren.liana.adapters.MessagesAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of calls first finds the view by id, then casts it; the description string only
    // labels errors for that field.
    view = (View) finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = (ImageView) finder.castView(view, R.id.image, "field 'mImage'");
    view = (View) finder.findRequiredView(source, R.id.flagBg, "field 'mFlagBg'");
    target.mFlagBg = (ImageView) finder.castView(view, R.id.flagBg, "field 'mFlagBg'");
    view = (View) finder.findRequiredView(source, R.id.flag, "field 'mFlag'");
    target.mFlag = (ImageView) finder.castView(view, R.id.flag, "field 'mFlag'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = (TextView) finder.castView(view, R.id.name, "field 'mName'");
    view = (View) finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = (TextView) finder.castView(view, R.id.message, "field 'mMessage'");
    view = (View) finder.findRequiredView(source, R.id.lastSeen, "field 'mLastSeen'");
    target.mLastSeen = (TextView) finder.castView(view, R.id.lastSeen, "field 'mLastSeen'");
    view = (View) finder.findRequiredView(source, R.id.readFlag, "field 'mReadFlag'");
    target.mReadFlag = (ImageView) finder.castView(view, R.id.readFlag, "field 'mReadFlag'");
  }

  @Override
  public void reset(T target) {
    target.mImage = null;
    target.mFlagBg = null;
    target.mFlag = null;
    target.mName = null;
    target.mMessage = null;
    target.mLastSeen = null;
    target.mReadFlag = null;
  }
}
