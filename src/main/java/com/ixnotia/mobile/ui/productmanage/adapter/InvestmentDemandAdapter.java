/*
 * Binds a list of MerchantInvestmentDemandModel entries to list rows, one row per entry in list
 * order. getView inflates item_product_select_demand only for a new row and keeps its five views
 * in a DemandViewHolder stored as the view's tag. On every call it then fills those views through
 * AQuery with the entry's image, name, area and two counts.
 */
package com.ixnotia.mobile.ui.productmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.productmanage.model.MerchantInvestmentDemandModel;

import java.util.List;

/**
 * 招商需求列表BaseAdapter
 */
public class InvestmentDemandAdapter extends BaseAdapter {
    /**
     * Held by reference, so later changes by the caller show up here; it must be non-null, since
     * getCount and getView read it without a check.
     */
    List<MerchantInvestmentDemandModel> demands;
    private LayoutInflater inflater;
    private AQuery aQuery;
    private Context context;

    public InvestmentDemandAdapter(List<MerchantInvestmentDemandModel> demands, Context context) {
        super();
        this.demands = demands;
        inflater = LayoutInflater.from(context);
        this.context = context;
        aQuery=new AQuery(context);
    }

    @Override
    public int getCount() {
        return demands.size();
    }

    @Override
    public Object getItem(int position) {
        return demands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MerchantInvestmentDemandModel model = demands.get(position);

        // Only a fresh row is inflated and searched with findViewById; a recycled convertView
        // already carries its holder in the tag, which the cast below relies on.
        if (convertView == null) {
            convertView=inflater.inflate(R.layout.item_product_select_demand,null);
            DemandViewHolder demandViewHolder=new DemandViewHolder();
            demandViewHolder.imageView=(ImageView)convertView.findViewById(R.id.img_produce_select_demand);
            demandViewHolder.nameView=(TextView)convertView.findViewById(R.id.txt_product_select_demand_name);
            demandViewHolder.areaView=(TextView)convertView.findViewById(R.id.txt_product_select_demand_area);
            demandViewHolder.agentCountView=(TextView)convertView.findViewById(R.id.txt_product_select_demand_agent_count);
            demandViewHolder.storeCountView=(TextView)convertView.findViewById(R.id.txt_product_select_demand_store_count);
            convertView.setTag(demandViewHolder);
        }
        DemandViewHolder demandViewHolder=(DemandViewHolder)convertView.getTag();
        // Every call overwrites all five views, so a recycled row keeps nothing from its previous
        // entry; the area and count lines put a fixed label in front of the value.
        aQuery.id(demandViewHolder.imageView).image(model.getImg());
        aQuery.id(demandViewHolder.nameView).text(model.getDemandName());
        aQuery.id(demandViewHolder.areaView).text("招商地区："+model.getAreaStr());
        aQuery.id(demandViewHolder.agentCountView).text("已加盟的代理商："+model.getAgentCount());
        aQuery.id(demandViewHolder.storeCountView).text("已经加盟的落地店："+model.getStoreCount());

        return convertView;
    }

    /**
     * Caches a row's views so that later binds skip the findViewById lookups.
     */
    public class DemandViewHolder{
        public ImageView imageView;
        public TextView nameView;//招商名称
        public TextView areaView;//招商地区
        public TextView agentCountView;//已加盟的代理商
        public TextView storeCountView;//已经加盟的落地店
    }
}
