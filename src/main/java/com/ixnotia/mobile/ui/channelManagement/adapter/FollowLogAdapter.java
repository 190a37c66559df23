/*
 * Adapter that shows a list of follow-up log entries, one row per model, with the creation time
 * and remarks text in each row. The list is kept by reference from the constructor, so getCount,
 * getItem and getView all read the same list, and recycled row views keep their looked-up text
 * views in a holder stored as the view tag.
 */
package com.ixnotia.mobile.ui.channelManagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.channelManagement.model.FollowLogModel;

import java.util.List;

public class FollowLogAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FollowLogModel> logs;
	private Context context;
	private AQuery query;

	
	/**
	 * Keeps the caller's list as given, so changes the caller makes to that list show up after the
	 * next data-change notification; the AQuery instance is reused for every row's text binding.
	 */
	public FollowLogAdapter(Context context,List<FollowLogModel> models){
		inflater=LayoutInflater.from(context);
		this.logs=models;
		this.query=new AQuery(context);
		this.context=context;
	}
	
	public void setLogs(List<FollowLogModel> models){
		
	}
	
	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its two text views are looked up only when no recycled view is
		// passed in; reused views take their holder from the tag, so every recycled row skips the
		// findViewById calls.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_follow_log, null);
			FollowLogViewHolder holder=new FollowLogViewHolder();
			holder.followTimeView=(TextView) convertView.findViewById(R.id.tv_follow_time);
			holder.remarksView=(TextView) convertView.findViewById(R.id.tv_follow_remarks);
			convertView.setTag(holder);
		}
		FollowLogViewHolder holder=(FollowLogViewHolder) convertView.getTag();
		
		FollowLogModel model = this.logs.get(position);
		query.id(holder.followTimeView).text(model.getCreateTime());
		query.id(holder.remarksView).text(model.getRemaks());
		
		return convertView;
	}
	
	private class FollowLogViewHolder{
		TextView followTimeView;
		TextView remarksView;
	}

}
