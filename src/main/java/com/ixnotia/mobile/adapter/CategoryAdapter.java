/*
 * Spinner adapter over a list of product categories that shows each category's name. Both the
 * closed view and the drop-down rows go through bindName, using the platform spinner item and
 * drop-down layouts. A recycled view is reused when given, and its text is replaced.
 */
package com.ixnotia.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnotia.mobile.model.SupplyProductCate;

import java.util.List;

/**
 * 标题栏下拉列表中的商品分类（显示分类名）。
 */
public class CategoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Kept by reference; the count and items follow later changes to this list.
     */
    private final List<SupplyProductCate> categories;

    public CategoryAdapter(Context context, List<SupplyProductCate> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public SupplyProductCate getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindName(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindName(int position, View convertView, ViewGroup parent, int layout) {
        // A layout is inflated only when there is no view to recycle.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getCateName());
        return convertView;
    }
}
