package com.ixnotia.mobile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器：子类给出数据（getItems）、新建条目视图（createView）、视图持有者（createHolder）和绑定（bindView）。
 * 视图持有者保存在条目视图的 tag 里，条目视图复用时不再新建。
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected abstract List<T> getItems();

    protected abstract View createView(int position, ViewGroup parent);

    protected abstract Holder createHolder(View view);

    protected abstract void bindView(View view, Holder holder, T item);

    @Override
    public int getCount() {
        List<T> items = getItems();
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null || !(convertView.getTag() instanceof Holder)) {
            convertView = createView(position, parent);
            holder = createHolder(convertView);
            if (holder == null) {
                holder = new Holder();
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.position = position;
        holder.view = convertView;
        bindView(convertView, holder, (T) getItem(position));
        return convertView;
    }

    /**
     * 条目视图的持有者。
     */
    public static class Holder {
        int position;
        View view;

        /** 条目视图 */
        public View getView() {
            return view;
        }

        public View getItemView() {
            return view;
        }

        public int getPosition() {
            return position;
        }
    }
}
