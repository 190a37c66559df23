/*
 * Feeds an expandable list with a fixed two-level tree held in two in-code arrays: three group
 * names, each with four child names. Counts and items come straight from the arrays, with the
 * group index selecting a row of childNames and the child index selecting a cell in that row.
 * getGroupView and getChildView each inflate their own layout on first use and keep its single
 * TextView in a ClassViewHolder tag. They then set that view's text from getGroup or getChild.
 */
package com.ixnotia.mobile.ui.productmanage.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;

/**
 * 商品发布-分类选择列表适配器
 */
public class ProductClassSelectAdapter extends BaseExpandableListAdapter {

    /**
     * Index i here pairs with row i of childNames, so both arrays must keep the same length and
     * order, or getChildrenCount and getChild read the wrong row or run past the end.
     */
    private String[] groupNames = {"圣职者", "神枪手", "鬼剑士"};
    private String[][] childNames = {{"蓝拳", "驱魔", "圣骑士", "复仇者"}, {"漫游", "大枪", "弹药", "机械"}, {"剑魂", "红眼", "阿修罗", "鬼泣"}};
    private LayoutInflater inflater;

    private AQuery aQuery;
    private Context context;

    public ProductClassSelectAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        aQuery=new AQuery(context);
    }

    @Override
    public int getGroupCount() {
        return groupNames.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A groupPosition outside 0..2 throws ArrayIndexOutOfBoundsException; groupPosition 1, for
        // example, returns 4, the length of the second row.
        return childNames[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childNames[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returning true tells the list that an id stays
        // with the same item, which the fixed arrays keep true.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listview_product_publish_select_class_group_item, null);
            ClassViewHolder holder = new ClassViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.product_publish_slelect_class_name);
            convertView.setTag(holder);
        }

        ClassViewHolder holder = (ClassViewHolder) convertView.getTag();
        // getGroup returns Object, so toString turns the stored String back into text for the row.
        holder.nameView.setText(getGroup(groupPosition).toString());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_product_publish_select_class_group_child_item, null);
            ClassViewHolder holder = new ClassViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.product_publish_select_child_class_name);
            convertView.setTag(holder);
        }

        ClassViewHolder holder = (ClassViewHolder) convertView.getTag();
        // Uses the same pattern as the group row with the child layout; getChild(0, 1), for
        // example, yields the second name of the first row.
        holder.nameView.setText(getChild(groupPosition, childPosition).toString());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true for every child lets the list report a click on any child row.
        return true;
    }

    private TextView createGroupTextView() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setPadding(136, 10, 10, 10);
        textView.setTextSize(20.0f);
        return textView;
    }

    /**
     * Both group and child rows use this holder, each keeping only its one name TextView.
     */
    public class ClassViewHolder {
        public TextView nameView;
    }
}
