// Stands in for the Android Wear UI library's WearableListView: a vertical RecyclerView whose rows
// are a third of its height, that snaps the nearest row to its centre and tells rows and listeners
// which one is central; tapping a row reports it to the ClickListener.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * Nothing in this stub ever calls this, whereas the Wear library's list calls it when the
         * empty area above the first row is tapped.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private ClickListener mClickListener;
    private View mCentralView;
    private int mAbsoluteScroll;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeight() / 3);
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                if (view instanceof OnCenterProximityListener) {
                    ((OnCenterProximityListener) view).onNonCenterPosition(false);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.onClick((ViewHolder) getChildViewHolder(v));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (view == mCentralView) {
                    mCentralView = null;
                }
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener l : mScrollListeners) {
                    l.onScrollStateChanged(newState);
                }
                if (newState == SCROLL_STATE_IDLE && mCentralView != null) {
                    int offset = (mCentralView.getTop() + mCentralView.getBottom()) / 2 - getHeight() / 2;
                    if (offset != 0) {
                        smoothScrollBy(0, offset);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mAbsoluteScroll += dy;
                for (OnScrollListener l : mScrollListeners) {
                    l.onScroll(dy);
                    l.onAbsoluteScrollChange(mAbsoluteScroll);
                }
                updateCentralView();
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A row's height of padding above and below lets the first and last rows reach the centre.
        setPadding(getPaddingLeft(), h / 3, getPaddingRight(), h / 3);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateCentralView();
    }

    private void updateCentralView() {
        View central = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - getHeight() / 2);
            if (distance < best) {
                best = distance;
                central = child;
            }
        }
        if (central == mCentralView) {
            return;
        }
        if (mCentralView instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) mCentralView).onNonCenterPosition(true);
        }
        mCentralView = central;
        if (central instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) central).onCenterPosition(true);
        }
        if (central != null) {
            for (OnScrollListener l : mScrollListeners) {
                l.onCentralPositionChanged(getChildAdapterPosition(central));
            }
        }
    }
}
