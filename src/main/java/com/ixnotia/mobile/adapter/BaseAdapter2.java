/*
 * Holds the data rows in an untyped list, with header views placed before them. Header positions
 * get view types counting down from HEADER_VIEW_TYPE, and data rows keep the default type.
 * Subclasses pair isHeaderViewType with getHeaderView in onCreateViewHolder.
 */
package com.ixnotia.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 的列表适配器：保存数据；addHeaderView 添加的头部视图排在数据前面。
 * 头部位置的 viewType 为 HEADER_VIEW_TYPE - 头部序号，子类在 onCreateViewHolder 中用 isHeaderViewType / getHeaderView 处理。
 */
public abstract class BaseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i gets type -1000 - i; for example, the third header (index 2) has type -1002.
     */
    public static final int HEADER_VIEW_TYPE = -1000;
    private final List<Object> items = new ArrayList<Object>();
    private final List<View> headers = new ArrayList<View>();

    /** 数据前面的头部个数 */
    public int getHeaderCount() {
        return headers.size();
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // Refreshes the whole list, because adding a header shifts every data position.
        notifyDataSetChanged();
    }

    public boolean isHeaderViewType(int viewType) {
        // With 3 headers, this accepts exactly -1000, -1001 and -1002.
        return viewType <= HEADER_VIEW_TYPE && viewType > HEADER_VIEW_TYPE - headers.size();
    }

    public View getHeaderView(int viewType) {
        // Reverses the type mapping: type -1002 gives index 2.
        return headers.get(HEADER_VIEW_TYPE - viewType);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return HEADER_VIEW_TYPE - position;
        }
        // Data rows use the base class's default type of 0.
        return super.getItemViewType(position);
    }

    /** 适配器位置上的数据（头部位置为 null） */
    public Object getItem(int position) {
        // The header count is subtracted to map adapter positions to data indices; out-of-range
        // and header positions give null.
        int index = position - getHeaderCount();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void clear() {
        // clear and addItems do not notify; callers must call notifyDataSetChanged afterwards.
        items.clear();
    }

    public void addItems(List<?> list) {
        items.addAll(list);
    }
}
