/*
 * Adds a second hook set on top of ItemListAdapter. There are three groups: supplying the row
 * view, supplying the holder, and binding. View and holder hooks are tried in order and the first
 * non-null result wins. Every bind hook is called for each row, and all hooks default to null or a
 * no-op, so a subclass fills in just one per group. Data comes from updateItems, or from a
 * subclass that overrides getItems.
 */
package com.ixnotia.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器（ItemListAdapter 的另一套钩子）：数据可由 updateItems 设置或由 getItems 给出；
 * 条目视图由 newView / newItemView / createItemView 之一给出，视图持有者由 createHolder / createViewHolder / newView()
 * 之一给出，绑定由 bindView / bindViewHolder 之一完成。子类只需覆盖每组中的一个。
 */
public abstract class BaseListAdapter<T> extends ItemListAdapter<T> {
    private List<T> items = new ArrayList<T>();

    public void updateItems(List<T> items) {
        // Null becomes an empty list; the list passed in is kept by reference, not copied.
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    protected List<T> getItems() {
        return items;
    }

    @Override
    public T getItem(int position) {
        // Reads through getItems, so a subclass overriding getItems supplies the data.
        return getItems().get(position);
    }

    /** 返回 false 时不复用条目视图，每次都新建 */
    protected boolean useConvertView(ViewGroup parent) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When useConvertView returns false, the recycled view is dropped, so a new row view is
        // built every time.
        return super.getView(position, useConvertView(parent) ? convertView : null, parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected View createView(int position, ViewGroup parent) {
        // The item is looked up only for positions below getCount; otherwise the first hook
        // receives null.
        T item = position < getCount() ? getItem(position) : null;
        View view = newView(item, position, parent);
        if (view == null) {
            view = newView(LayoutInflater.from(parent.getContext()), position, parent);
        }
        if (view == null) {
            view = newItemView(position, parent);
        }
        if (view == null) {
            view = createItemView(position, parent);
        }
        return view;
    }

    @Override
    protected Holder createHolder(View view) {
        BaseViewHolder holder = createViewHolder(view);
        if (holder == null) {
            holder = newView();
        }
        // newView(item, position, parent) may have set its own holder as the view's tag
        if (holder == null && view.getTag() instanceof BaseViewHolder) {
            holder = (BaseViewHolder) view.getTag();
        }
        return holder;
    }

    @Override
    protected void bindView(View view, Holder holder, T item) {
        // A holder that is not a BaseViewHolder is passed as null to the three hooks that take
        // one.
        BaseViewHolder viewHolder = holder instanceof BaseViewHolder ? (BaseViewHolder) holder : null;
        int position = holder.getPosition();
        // All four bind hooks run for every row, in this order.
        bindView(item, position, view);
        bindView(view, viewHolder, item);
        bindView(view, viewHolder, item, position);
        bindViewHolder(view, viewHolder, item);
    }

    // ---- 条目视图 ----

    protected View newView(T item, int position, ViewGroup parent) {
        return null;
    }

    protected View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        return null;
    }

    protected View newItemView(int position, ViewGroup parent) {
        return null;
    }

    protected View createItemView(int position, ViewGroup parent) {
        return null;
    }

    // ---- 视图持有者 ----

    protected BaseViewHolder createViewHolder(View view) {
        return null;
    }

    protected BaseViewHolder newView() {
        return null;
    }

    // ---- 绑定 ----

    protected void bindView(T item, int position, View view) {
    }

    protected void bindView(View view, BaseViewHolder holder, T item) {
    }

    protected void bindView(View view, BaseViewHolder holder, T item, int position) {
    }

    protected void bindViewHolder(View view, BaseViewHolder holder, T item) {
    }

    /**
     * Adds nothing to Holder; it is the type the holder hooks return and that the tag and bindView
     * casts check for.
     */
    public static class BaseViewHolder extends Holder {
    }
}
