// Stands in for the quickreturn library's attacher: as the list scrolls, the target view slides
// out of sight by the distance scrolled down (up to its height) and back in when scrolling up.
package com.felipecsl.quickreturn.library;

import android.view.View;
import android.widget.AbsListView;

import com.felipecsl.quickreturn.library.widget.QuickReturnAdapter;

public class QuickReturnAttacher implements AbsListView.OnScrollListener {
    private static final int POSITION_TOP = 0;

    private final AbsListView listView;
    private View targetView;
    private int position;
    private int height;
    private int lastOffset;

    private QuickReturnAttacher(AbsListView listView) { this.listView = listView; }

    public static QuickReturnAttacher forView(AbsListView listView) {
        QuickReturnAttacher attacher = new QuickReturnAttacher(listView);
        listView.setOnScrollListener(attacher);
        return attacher;
    }

    public void addTargetView(View view, int position, int height) {
        targetView = view;
        this.position = position;
        this.height = height;
        if (position == POSITION_TOP && listView.getAdapter() instanceof QuickReturnAdapter) {
            ((QuickReturnAdapter) listView.getAdapter()).setTargetViewHeight(height);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (targetView == null || view.getChildCount() == 0) return;
        // Scrolled distance: the header row, then rows as high as the first visible one.
        View first = view.getChildAt(0);
        int rows = firstVisibleItem == 0 ? 0 : height + (firstVisibleItem - 1) * first.getHeight();
        int offset = rows - first.getTop();
        int delta = offset - lastOffset;
        lastOffset = offset;
        float y = targetView.getTranslationY() + (position == POSITION_TOP ? -delta : delta);
        targetView.setTranslationY(position == POSITION_TOP ? Math.max(-height, Math.min(0, y)) : Math.max(0, Math.min(height, y)));
    }
}
