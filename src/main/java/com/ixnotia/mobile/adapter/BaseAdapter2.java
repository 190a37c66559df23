package com.ixnotia.mobile.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 的列表适配器：保存数据，getHeaderCount() 个头部位置排在数据前面。
 */
public abstract class BaseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Object> items = new ArrayList<Object>();

    /** 数据前面的头部个数 */
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + items.size();
    }

    /** 适配器位置上的数据（头部位置为 null） */
    public Object getItem(int position) {
        int index = position - getHeaderCount();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void clear() {
        items.clear();
    }

    public void addItems(List<?> list) {
        items.addAll(list);
    }
}
