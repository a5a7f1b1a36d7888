/*
 * Arranges a list of Item chips into centred horizontal rows that wrap like text, stacked inside
 * this vertical LinearLayout. A caller sets the items, and optionally a map of checked ids, then
 * calls drawItemView or drawItemViewNotClickable. Both clear the old rows and inflate one chip per
 * item. Each estimates a chip's width from its measured text plus a fixed icon allowance, and
 * opens a new row once the running width would reach the width recorded in onSizeChanged. In the
 * clickable mode a tap flips the item's isSelected flag, adds or removes it in the checked map,
 * restyles the chip and notifies the listener.
 */
package io.elteren.liana.views;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.elteren.liana.LianaApp;
import io.elteren.liana.R;
import io.elteren.liana.beans.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoundedPicker extends LinearLayout {

    /**
     * Extra slack in dp, converted with Utils.dpToPx, added to the width test so a chip stays on
     * the current row only while this much room would remain.
     */
    public static final int LAYOUT_WIDTH_OFFSET = 10;
    private OnItemClickListener mClickListener;
    private List<Item> mItems = new ArrayList<Item>();
    /**
     * Maps item id to Item. Drawing reads it to mark items selected, and clicks add or remove
     * entries in place, so a map passed to setCheckedItems is itself changed by taps.
     */
    private HashMap<String, Object> mCheckedItems = new HashMap<>();
    private LayoutInflater mInflater;
    /**
     * Row currently being filled; clearUi sets it to null so the next addItemView starts a fresh
     * row.
     */
    private LinearLayout mRow;
    /**
     * Width in pixels from the last onSizeChanged. While it is still 0 the wrap test is always
     * true, so every chip gets its own row.
     */
    private int mWidth;
    private ViewTreeObserver mViewTreeObserver;
    private boolean mInitialized;
    /**
     * Horizontal gap in pixels between chips in a row; half of it becomes each chip's top and
     * bottom margin.
     */
    private int mItemMargin = 15;
    /**
     * These paddings are raw pixels, used both for setPadding and in the width estimate.
     */
    private int textPaddingLeft = 10;
    private int textPaddingRight = 10;
    private int textPaddingTop = 10;
    private int texPaddingBottom = 10;
    /**
     * getItemIcon shows mAddIcon for unselected items and mCancelIcon for selected ones.
     */
    private int mAddIcon = R.drawable.icon_plus;
    private int mCancelIcon = R.drawable.icon_select;
    private int mTextColor = android.R.color.white;
    /**
     * The other two constructors delegate here. Vertical orientation stacks each row below the
     * previous one, centred horizontally.
     */
    public RoundedPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public RoundedPicker(Context context){
        this(context, null);
    }

    public RoundedPicker(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }


    @Override
    protected void onSizeChanged(int w, final int h, int oldw, final int oldh){

        // Only records the width; nothing is redrawn here, so rows reflect a new size only after
        // the next draw call.
        mWidth = w;
    }


    public void setCheckedItems(HashMap<String, Object> checkedItems){
        this.mCheckedItems = checkedItems;
    }

    public HashMap<String, Object> getCheckedItems(){
        return this.mCheckedItems;
    }

    /**
     * Wraps chips using totalPadding as the running row width. Example with zero view padding and
     * density 2: the offset is 20px and the icon allowance is 60+10+10=80. Text measured at 100
     * gives tw=120 and w=200, with mWidth=600. Chip 0 fits (600 <= 220 is false), so the running
     * width becomes 200. Chip 1 fits (600 <= 420 is false); it gets the 15 margin, so the running
     * width reaches 415. Chip 2 fails (600 <= 635), so it starts a new row and the count restarts
     * at 200.
     */
    public void drawItemView(boolean animate){
        clearUi();
        mCheckedItems = getCheckedItems();

        float totalPadding = getPaddingLeft() + getPaddingRight();
        int index = 0;
        for(int i=0; i<mItems.size(); i++){
            LayoutParams mLayoutParams = getItemLayoutParams();
            final Item item = mItems.get(i);
            // Items found in the map are marked selected. An item not in the map keeps whatever
            // isSelected it already had.
            if(mCheckedItems!=null && mCheckedItems.containsKey(item.id)){
                item.isSelected = true;
            }
            final int position = i;

            final View itemLayout = createItemView(item);
            final TextView itemTextView = (TextView) itemLayout.findViewById(R.id.item_name);
            itemTextView.setTypeface(LianaApp.fontRegular);

            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    animateView(v);

                    // Toggle first, then keep the map in step, so the map always holds exactly the
                    // items flipped to selected since it was set.
                    item.isSelected = !item.isSelected;
                    if (item.isSelected) {
                        mCheckedItems.put(item.id, item);
                    } else {
                        mCheckedItems.remove(item.id);
                    }

                    if (!item.isSelected) {

                        // setBackground exists only from API 16; older versions go through
                        // setBackgroundDrawable. The styling mirrors createItemView.
                        if (isJellyBeanAndAbove()) {
                            itemLayout.setBackground(getResources().getDrawable(R.drawable.btn_rounded));
                            itemTextView.setTextColor(getResources().getColor(R.color.text_white));

                        } else {
                            itemLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded));
                            itemTextView.setTextColor(getResources().getColor(R.color.text_white));
                        }
                    } else {

                        if (isJellyBeanAndAbove()) {
                            itemLayout.setBackground(getResources().getDrawable(R.drawable.btn_rounded_selected));
                            itemTextView.setTextColor(getResources().getColor(R.color.blue));
                        } else {
                            itemLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded_selected));
                            itemTextView.setTextColor(getResources().getColor(R.color.blue));
                        }
                    }
                    ImageView iconView = (ImageView) itemLayout.findViewById(R.id.item_icon);
                    iconView.setBackgroundResource(getItemIcon(item.isSelected));
                    if (mClickListener != null) {
                        // position is the item's index in mItems, captured when the chips were
                        // drawn.
                        mClickListener.onClick(item, position);
                    }
                }
            });

            itemTextView.setText(item.text);
            itemTextView.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, texPaddingBottom);
            float mAddDrawableWidth = 0;
            float mTextWidth = itemTextView.getPaint().measureText(item.text) +
                    textPaddingLeft + textPaddingRight;

            ImageView mIconView = (ImageView) itemLayout.findViewById(R.id.item_icon);
            mIconView.setBackgroundResource(getItemIcon(item.isSelected));
            mIconView.setPadding(0, textPaddingTop, textPaddingRight, texPaddingBottom);
            // The chip is not laid out yet, so its icon width is estimated as 30dp plus both
            // paddings rather than measured.
            mAddDrawableWidth = Utils.dpToPx(getContext(), 30) + textPaddingLeft + textPaddingRight;


            float dw = mAddDrawableWidth;
            float tw = mTextWidth;
            float w = dw + tw;

            // The margin of the chip being placed is not part of this test; it is added to the
            // running width only after the chip is kept on the row.
            if (mWidth <= (totalPadding + w + Utils.dpToPx(getContext(), LAYOUT_WIDTH_OFFSET))){
                //Item doesn't fit on this row so lets move to a new one
                totalPadding = getPaddingLeft() + getPaddingRight();
                // index marks the first chip of the current row, which gets no left margin.
                index = i;
                addItemView(itemLayout, mLayoutParams, true, i);
                if(animate){
                    animateItemView(itemLayout, position);
                }
            }else{
                //Lets add some margin to the left but not if its the first
                if( i != index ) {
                    mLayoutParams.leftMargin = mItemMargin;
                    totalPadding += mItemMargin;
                }
                addItemView(itemLayout, mLayoutParams, false, i);
                if(animate){
                    animateItemView(itemLayout, position);
                }
            }
            // Every chip's estimated width is added, whichever branch it took.
            totalPadding += w;
        }
    }

    /**
     * Inflated with attachToRoot false, so the view comes back unattached. The background and text
     * colour follow the item's current isSelected.
     */
    private View createItemView(Item item){
        View mChip = mInflater.inflate(
                R.layout.rounded_list_item, this, false);
        TextView itemTextView = (TextView)mChip.findViewById(R.id.item_name);
        if (!item.isSelected) {

            if (isJellyBeanAndAbove()) {
                mChip.setBackground(getResources().getDrawable(R.drawable.btn_rounded));
                itemTextView.setTextColor(getResources().getColor(R.color.text_white));

            } else {
                mChip.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded));
                itemTextView.setTextColor(getResources().getColor(R.color.text_white));
            }
        } else {

            if (isJellyBeanAndAbove()) {
                mChip.setBackground(getResources().getDrawable(R.drawable.btn_rounded_selected));
                itemTextView.setTextColor(getResources().getColor(R.color.blue));
            } else {
                mChip.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded_selected));
                itemTextView.setTextColor(getResources().getColor(R.color.blue));
            }
        }
        return mChip;
    }

    /**
     * A fresh params object is needed per chip because drawItemView may set leftMargin on it.
     */
    private LayoutParams getItemLayoutParams() {
        LayoutParams mLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mLayoutParams.bottomMargin = mItemMargin/2;
        mLayoutParams.topMargin = mItemMargin/2;

        return mLayoutParams;
    }

    private int getItemIcon(Boolean isSelected) {
        return isSelected ? mCancelIcon : mAddIcon;
    }

    private void clearUi() {
        // Removing all rows and dropping mRow lets a redraw start from an empty picker.
        removeAllViews();
        this.mRow = null;
    }

    /**
     * A null mRow also forces a new row, which is how the very first chip gets one even when
     * isNewRow is false.
     */
    private void addItemView(View mChipView, ViewGroup.LayoutParams mLayoutParams, boolean isNewRow, int index) {

        if (this.mRow == null || isNewRow) {
            this.mRow = new LinearLayout(getContext());
            mRow.setGravity(Gravity.CENTER);
            mRow.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams mRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mRow.setLayoutParams(mRowParams);
            addView(mRow);
        }

        this.mRow.addView(mChipView, mLayoutParams);
    }

    public List<Item> getItems() {
        return mItems;
    }

    /**
     * Stores the caller's list itself, so clearItems later empties that same list.
     */
    public void setItems(List<Item> items) {
        this.mItems = items;
    }

    public void clearItems(){
        this.mItems.clear();
    }

    public void setOnItemClickListener(OnItemClickListener objItemClickListener){
        this.mClickListener = objItemClickListener;
    }

    /**
     * Receives the tapped item and its index after its selection state has already been toggled.
     */
    public interface OnItemClickListener {
        void onClick(Item item, int position);

    }


    private boolean isJellyBeanAndAbove(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * 100ms decelerating grow to 1.2x; when it ends, reverseAnimation shrinks the view back.
     */
    private void animateView(final View view){
        view.setScaleY(1.0f);
        view.setScaleX(1.0f);
        view.animate().scaleX(1.2f).scaleY(1.2f)
                .setDuration(100)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        reverseAnimation(view);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    private void reverseAnimation(final View view){
        view.setScaleY(1.2f);
        view.setScaleX(1.2f);
        // Clearing the listener matters because the view's animator keeps its listener; otherwise
        // this shrink's end would trigger another bounce.
        view.animate().scaleX(1.0f).scaleY(1.0f)
                .setDuration(100)
                .setListener(null)
                .start();
    }

    /**
     * Pops a chip in from scale 0 over 200ms after 600ms plus 30ms per position; for example,
     * position 5 starts at 750ms.
     */
    private void animateItemView(final View view, int position){
        long delay = 600;
        delay = delay + position * 30;
        view.setScaleY(0f);
        view.setScaleX(0f);
        view.animate().scaleY(1.0f).scaleX(1.0f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(null)
                .setStartDelay(delay)
                .start();
    }

    public static class Utils {
        /**
         * Rounds dp times screen density; for example, 30dp at density 1.5 gives 45px.
         */
        public static int dpToPx(Context context, int dp) {
            float density = context.getResources().getDisplayMetrics().density;
            return Math.round(dp * density);
        }
    }

    /**
     * Same wrapping as drawItemView, using the same width formula including the icon allowance, so
     * chips break at the same points, but no click handling is attached. isBlue picks the
     * border-style chip.
     */
    public void drawItemViewNotClickable(boolean animate, boolean isBlue) {
        clearUi();
        mCheckedItems = getCheckedItems();

        float totalPadding = getPaddingLeft() + getPaddingRight();
        int index = 0;
        for (int i = 0; i < mItems.size(); i++) {
            LayoutParams mLayoutParams = getItemLayoutParams();
            final Item item = mItems.get(i);
            // Both non-clickable creators ignore isSelected, so this flag does not change how
            // these chips look.
            if (mCheckedItems != null && mCheckedItems.containsKey(item.id)) {
                item.isSelected = true;
            }
            final int position = i;
            final View itemLayout;
            if (isBlue){
                itemLayout = createItemNotClickableViewBlue(item);
            }else {
                itemLayout = createItemNotClickableView(item);
            }
            final TextView itemTextView = (TextView) itemLayout.findViewById(R.id.item_name);
            itemTextView.setTypeface(LianaApp.fontRegular);
            itemTextView.setText(item.text);
            itemTextView.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, texPaddingBottom);
            float mAddDrawableWidth = 0;
            float mTextWidth = itemTextView.getPaint().measureText(item.text) +
                    textPaddingLeft + textPaddingRight;


            mAddDrawableWidth = Utils.dpToPx(getContext(), 30) + textPaddingLeft + textPaddingRight;


            float dw = mAddDrawableWidth;
            float tw = mTextWidth;
            float w = dw + tw;

            if (mWidth <= (totalPadding + w + Utils.dpToPx(getContext(), LAYOUT_WIDTH_OFFSET))) {
                //Item doesn't fit on this row so lets move to a new one
                totalPadding = getPaddingLeft() + getPaddingRight();
                index = i;
                addItemView(itemLayout, mLayoutParams, true, i);
                if (animate) {
                    animateItemView(itemLayout, position);
                }
            } else {
                //Lets add some margin to the left but not if its the first
                if (i != index) {
                    mLayoutParams.leftMargin = mItemMargin;
                    totalPadding += mItemMargin;
                }
                addItemView(itemLayout, mLayoutParams, false, i);
                if (animate) {
                    animateItemView(itemLayout, position);
                }
            }
            totalPadding += w;
        }
    }

    /**
     * Always uses the selected background with blue text, regardless of the item's state.
     */
    private View createItemNotClickableView(Item item) {
        View mChip = mInflater.inflate(
                R.layout.rounded_list_item_no_image, this, false);
        TextView itemTextView = (TextView)mChip.findViewById(R.id.item_name);
        if (isJellyBeanAndAbove()) {
            mChip.setBackground(getResources().getDrawable(R.drawable.btn_rounded_selected));
            itemTextView.setTextColor(getResources().getColor(R.color.blue));
        } else {
            mChip.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded_selected));
            itemTextView.setTextColor(getResources().getColor(R.color.blue));
        }
        return mChip;
    }

    /**
     * Same as createItemNotClickableView but with the blue-border background.
     */
    private View createItemNotClickableViewBlue(Item item) {
        View mChip = mInflater.inflate(
                R.layout.rounded_list_item_no_image, this, false);
        TextView itemTextView = (TextView)mChip.findViewById(R.id.item_name);
        if (isJellyBeanAndAbove()) {
            mChip.setBackground(getResources().getDrawable(R.drawable.btn_rounded_blue_border));
            itemTextView.setTextColor(getResources().getColor(R.color.blue));
        } else {
            mChip.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded_blue_border));
            itemTextView.setTextColor(getResources().getColor(R.color.blue));
        }
        return mChip;
    }
}
