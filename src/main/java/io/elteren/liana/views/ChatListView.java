package io.elteren.liana.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import io.elteren.liana.adapters.ChatAdapter;
import io.elteren.liana.beans.response.Message;

/**
 * Chat list that asks for older messages when it is scrolled to the top. One request runs at a
 * time: after onLoadMoreItems the list waits for onFinishLoading before it asks again.
 */
public class ChatListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable pagingableListener;
    private boolean isLoading;
    private boolean hasMoreItems;

    public ChatListView(Context context) {
        super(context);
        init();
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0 && totalItemCount > 0 && !isLoading && hasMoreItems && pagingableListener != null) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /**
     * Prepends the older page through the adapter (ChatAdapter.addNextPage puts the shown
     * messages after it) and allows the next request.
     */
    public void onFinishLoading(boolean hasMoreItems, ArrayList<Message> newItems) {
        setHasMoreItems(hasMoreItems);
        isLoading = false;
        if (newItems != null && getAdapter() != null) {
            ((ChatAdapter) getAdapter()).addNextPage(newItems);
        }
    }
}
