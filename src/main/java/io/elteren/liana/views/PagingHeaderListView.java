/*
 * Installs its own scroll listener on the superclass in init; the overridden setOnScrollListener
 * only stores the caller's listener, which the wrapper forwards to before checking for paging.
 * isLoading is set when a page is asked for and cleared only by onFinishLoading, so the owner must
 * call it after every load, successful or not, or paging stops. hasMoreItems starts false, so
 * nothing loads until setHasMoreItems(true).
 */
package io.elteren.liana.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import java.util.List;

import io.elteren.liana.adapters.NearbyAdapter;
import io.elteren.liana.beans.UsersList;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Sticky-header list that asks for the next page when its last row comes into view. A scroll
 * listener set by the caller still gets every scroll event.
 */
public class PagingHeaderListView extends StickyListHeadersListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable pagingableListener;
    private AbsListView.OnScrollListener onScrollListener;
    private boolean isLoading;
    private boolean hasMoreItems;

    public PagingHeaderListView(Context context) {
        super(context);
        init();
    }

    public PagingHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls super because this class's setOnScrollListener would only store the listener
        // instead of installing it.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Fires once the last row is at least partly visible: rows 20 to 29 shown of 30
                // gives 20 + 10 >= 30.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !isLoading && hasMoreItems && pagingableListener != null) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // Stored for forwarding; the paging listener set in init stays installed.
        this.onScrollListener = onScrollListener;
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /**
     * Hands the whole list (earlier pages plus the new one) to the adapter and allows the next
     * request.
     */
    public void onFinishLoading(boolean hasMoreItems, List<UsersList> newItems) {
        setHasMoreItems(hasMoreItems);
        isLoading = false;
        // A null list only clears the loading flag; otherwise the adapter, cast to NearbyAdapter,
        // takes the rows.
        if (newItems != null && getAdapter() != null) {
            ((NearbyAdapter) getAdapter()).addNew(newItems);
        }
    }
}
