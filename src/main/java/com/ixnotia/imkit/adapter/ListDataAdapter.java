/*
 * Supplies a reusable ListView adapter skeleton: subclasses give the backing list, build a row
 * view and a holder for it, and may fill the row in bindItem. getView builds the view and holder
 * only for a fresh row and keeps the holder in the view's tag. On every call it refreshes the
 * holder's position before binding. Counts and items come from whatever getItems returns at that
 * moment.
 */
package com.ixnotia.imkit.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 用于管理列表数据的基础Adapter，它提供了一个ListViewHolder来持有当前列表View的位置。
 * ListViewHolder可以替换为自己的来持有其他对象。
 *
 */
public abstract class ListDataAdapter<K> extends BaseAdapter {

	@Override
	public int getCount() {
		return getItems().size();
	}

	/**
	 * 返回指定位置的数据对象，位置越界时返回null
	 * @param position 数据项位置
	 * @return
	 */
	@Override
	public K getItem(int position) {
		// Out-of-range positions, negative ones included, give null instead of an exception; for a
		// list of 3, position 3 returns null.
		return position >= 0 && position < getCount() ? getItems().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		if(convertView == null){
			convertView = createView(position, parent);
			holder = createHolder(convertView);
			holder.setView(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ListViewHolder)convertView.getTag();
		}
		// Set on every call because a recycled holder still carries the position of the row it
		// last showed.
		holder.setPosition(position);
		if(position >= 0){
			bindItem(convertView, holder, getItem(position));
		}
		return convertView;
	}
	
	/**
	 * 填充指定项数据到界面
	 * @param itemView 列表项视图
	 * @param holder 列表项视图持有者
	 * @param item 指定项数据对象
	 */
	protected void bindItem(View itemView, ListViewHolder holder, K item){

	}

	/**
	 * 返回所有数据对象的列表
	 * @return 数据对象列表
	 */
	protected abstract List<K> getItems();
	
	/**
	 * 创建列表项视图
	 * @param position 欲设置数据项序号
	 * @param parent 父容器
	 * @return 创建的列表项视图
	 */
	protected abstract View createView(int position, ViewGroup parent);
	
	/**
	 * 创建列表项视图持有者
	 * @param itemView 由createView方法创建的视图
	 * @return 创建的列表项视图持有者
	 */
	protected abstract ListViewHolder createHolder(View itemView);

    /**
     * 用于持有列表View的持有者基础类
     */
	public static class ListViewHolder {

        /**
         * 列表项View
         */
		private View view;

        /**
         * 列表项View的位置
         */
		private int position;

		public void setView(View aView) {
			view = aView;
		}

		public View getView() {
			return view;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}
}
