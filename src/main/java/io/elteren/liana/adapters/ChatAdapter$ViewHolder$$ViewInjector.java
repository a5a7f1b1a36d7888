/*
 * Binds the ten views of one chat row to the fields of a ChatAdapter.ViewHolder and clears them
 * again. ButterKnife.inject, called from the ViewHolder constructor, reaches inject with the row
 * view as source. For each field it looks the view up by id and then casts it to the field's type.
 * reset is the inverse and sets the same ten fields back to null.
 */
package io.elteren.liana.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.elteren.liana.R;

public class ChatAdapter$ViewHolder$$ViewInjector<T extends ChatAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the quoted field when the id is absent from
    // the source layout, so every id listed here must exist in the row layout.
    view = finder.findRequiredView(source, R.id.messageTo, "field 'mMessageTo'");
    // castView casts the found view to the declared type of the target field, for example TextView
    // for mMessageTo, and fails if the layout uses an incompatible widget.
    target.mMessageTo = finder.castView(view, R.id.messageTo, "field 'mMessageTo'");
    view = finder.findRequiredView(source, R.id.deliveryStatus, "field 'mDeliveryStatus'");
    target.mDeliveryStatus = finder.castView(view, R.id.deliveryStatus, "field 'mDeliveryStatus'");
    view = finder.findRequiredView(source, R.id.rightBubble, "field 'mRightBubble'");
    target.mRightBubble = finder.castView(view, R.id.rightBubble, "field 'mRightBubble'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.messageFrom, "field 'mMessageFrom'");
    target.mMessageFrom = finder.castView(view, R.id.messageFrom, "field 'mMessageFrom'");
    view = finder.findRequiredView(source, R.id.deliveryStatusLeft, "field 'mDeliveryStatusLeft'");
    target.mDeliveryStatusLeft = finder.castView(view, R.id.deliveryStatusLeft, "field 'mDeliveryStatusLeft'");
    view = finder.findRequiredView(source, R.id.leftBubble, "field 'mLeftBubble'");
    target.mLeftBubble = finder.castView(view, R.id.leftBubble, "field 'mLeftBubble'");
    view = finder.findRequiredView(source, R.id.daySection, "field 'mDaySection'");
    target.mDaySection = finder.castView(view, R.id.daySection, "field 'mDaySection'");
    view = finder.findRequiredView(source, R.id.pin_my, "field 'mMyPin'");
    target.mMyPin = finder.castView(view, R.id.pin_my, "field 'mMyPin'");
    view = finder.findRequiredView(source, R.id.pin_user, "field 'mUserPin'");
    target.mUserPin = finder.castView(view, R.id.pin_user, "field 'mUserPin'");
  }

  /**
   * Nulls every field that inject set, so the holder no longer references views of the row it was
   * bound to.
   */
  @Override public void reset(T target) {
    target.mMessageTo = null;
    target.mDeliveryStatus = null;
    target.mRightBubble = null;
    target.mImage = null;
    target.mMessageFrom = null;
    target.mDeliveryStatusLeft = null;
    target.mLeftBubble = null;
    target.mDaySection = null;
    target.mMyPin = null;
    target.mUserPin = null;
  }
}
