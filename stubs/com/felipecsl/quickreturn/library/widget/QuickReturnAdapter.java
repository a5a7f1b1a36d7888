// Stands in for the quickreturn library's adapter: the wrapped adapter's rows below one empty
// header row as high as the quick return view, which covers it.
package com.felipecsl.quickreturn.library.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class QuickReturnAdapter extends BaseAdapter {
    private final BaseAdapter wrappedAdapter;
    private int headerHeight;

    public QuickReturnAdapter(BaseAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { notifyDataSetChanged(); }
            @Override public void onInvalidated() { notifyDataSetInvalidated(); }
        });
    }

    // Called by QuickReturnAttacher.addTargetView.
    public void setTargetViewHeight(int height) {
        headerHeight = height;
        notifyDataSetChanged();
    }

    @Override public int getCount() { return wrappedAdapter.getCount() + 1; }
    @Override public Object getItem(int position) { return position == 0 ? null : wrappedAdapter.getItem(position - 1); }
    @Override public long getItemId(int position) { return position == 0 ? -1 : wrappedAdapter.getItemId(position - 1); }
    @Override public int getViewTypeCount() { return wrappedAdapter.getViewTypeCount() + 1; }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? wrappedAdapter.getViewTypeCount() : wrappedAdapter.getItemViewType(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > 0) return wrappedAdapter.getView(position - 1, convertView, parent);
        View header = convertView != null ? convertView : new View(parent.getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        return header;
    }
}
