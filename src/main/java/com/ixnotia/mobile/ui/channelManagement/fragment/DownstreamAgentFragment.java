package com.ixnotia.mobile.ui.channelManagement.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter.Holder;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.ui.channelManagement.MyApplyForAgentDetailActivity;
import com.ixnotia.mobile.ui.channelManagement.model.DownstreamAgentListModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DateUtil;
import com.ixnotia.mobile.utils.ImManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Paged list of my own agent applications (the applicant's side), filtered by the "status"
 * argument. A tap opens the application's detail, and the chat icon opens a chat with the merchant.
 */
public class DownstreamAgentFragment extends BaseListFragment<DownstreamAgentListModel> {
	private int status=-1;

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);
		// getArguments() must be non-null. A missing "status" key gives 0, not the field's initial
		// -1.
		status=getArguments().getInt("status");
	}

	@Override
	protected View getItemView(LayoutInflater inflater, ViewGroup parent,
			DownstreamAgentListModel t) {
		return inflater.inflate(R.layout.item_my_agent_apply_fragment, parent, false);
	}

	@Override
	protected Holder setView(View view) {
		AgentApplyViewHolder holder=new AgentApplyViewHolder();
		holder.platformNameView=(TextView) view.findViewById(R.id.tv_platform_name);
		holder.identityLogoView=(ImageView) view.findViewById(R.id.iv_identity_logo);
		holder.applyTimeView=(TextView) view.findViewById(R.id.tv_apply_time);
		holder.productCountView=(TextView) view.findViewById(R.id.tv_product_count);
		holder.applyStatusView=(TextView) view.findViewById(R.id.tv_apply_status);
		holder.areaView=(TextView) view.findViewById(R.id.tv_area_str);
		holder.imView=(ImageView) view.findViewById(R.id.iv_im);
		
		return holder;
	}

	@Override
	protected void fillItem(View view, Holder holder, DownstreamAgentListModel t) {
		// The ids are copied into finals so the listeners set below capture this row's item. Those
		// listeners are replaced on every bind, so a recycled row never keeps an earlier target.
		final int agentId=t.agentId;
		final long developmentWeiId=t.followVerifyWeiId;
		final long merchantWeiId=t.merchantWeiId;
		AgentApplyViewHolder agentApplyViewHolder=(AgentApplyViewHolder) view.getTag();
		
		aQuery.id(agentApplyViewHolder.platformNameView).text(t.merchantWeiName);
		aQuery.id(agentApplyViewHolder.identityLogoView).image(t.merchantIdentityLogo);
		// The apply time is shown as year-month-day only.
		aQuery.id(agentApplyViewHolder.applyTimeView).text(DateUtil.format("yyyy-MM-dd", t.applyTime));
		aQuery.id(agentApplyViewHolder.productCountView).text(t.demandProductCount+"款产品");
		
		// Statuses 0, 1 and 2 get a label with red, green and red text. Any other value blanks the
		// label without setting a colour, so the text keeps whatever colour the recycled view last
		// had.
		switch(t.status){
		case 0:
			aQuery.id(agentApplyViewHolder.applyStatusView).text("待审核");
			agentApplyViewHolder.applyStatusView.setTextColor(view.getResources().getColor(R.color.ixnotia_red));
			break;
		case 1:
			aQuery.id(agentApplyViewHolder.applyStatusView).text("已通过");
			agentApplyViewHolder.applyStatusView.setTextColor(view.getResources().getColor(R.color.ixnotia_green));
			break;
		case 2:
			aQuery.id(agentApplyViewHolder.applyStatusView).text("未通过");
			agentApplyViewHolder.applyStatusView.setTextColor(view.getResources().getColor(R.color.ixnotia_red));
			break;
		default:
			aQuery.id(agentApplyViewHolder.applyStatusView).text("");
			break;
		}
		
		aQuery.id(agentApplyViewHolder.areaView).text(t.areaStr);
		
		agentApplyViewHolder.imView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chat is keyed by the merchant id written as a decimal string.
				ImManager.getInstance().openChat(getActivity(), String.valueOf(merchantWeiId));
			}
		});
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),MyApplyForAgentDetailActivity.class);
				intent.putExtra("agentId", agentId);
				intent.putExtra("developmentWeiId", developmentWeiId);
				// onActivityResult only delegates to super, so returning from the detail screen
				// does not reload this list.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected AQUtil.RequestModel getRequestModel() {
		// Ten items per page, with the status taken from the arguments sent as the filter.
		this.pageSize = 10;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status",status);
		String url = ApiUrls.DOWNSTREAM_AGENT_LIST;
		return new AQUtil.RequestModel(url, map);
	}

	private class AgentApplyViewHolder extends Holder{
		TextView platformNameView;
		ImageView identityLogoView;
		TextView applyTimeView;
		TextView productCountView;
		TextView applyStatusView;
		TextView areaView;
		ImageView imView;
	}

}
