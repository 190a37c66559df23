/*
 * Supplies rows for an AdapterView, one per SaleAreaModel, each with a picture, an optional corner
 * tag image, a title and a subtitle. Rows are recycled through convertView, and the child views
 * found on first inflation are kept in a PlateHolder stored as the view's tag, so a bind only sets
 * content.
 */
package com.ixnotia.mobile.ui.shopping.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.shopping.model.SaleAreaModel;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.List;

/**
 * 板块列表适配器
 */
public class PlateAdapter extends BaseAdapter {

    /**
     * getCount, getItem and getView all read this list directly; setSaleAreas swaps it by
     * reference.
     */
    private List<SaleAreaModel> saleAreas;
    private Context context;
    private LayoutInflater inflater;
    private AQuery imageLoader;

    public PlateAdapter(Context context, List<SaleAreaModel> saleAreas, AQuery imageLoader)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.saleAreas = saleAreas;
        this.imageLoader = imageLoader;
    }

    /**
     * Replaces only the reference; the owner must call notifyDataSetChanged afterwards for the
     * view to show the new list.
     */
    public void setSaleAreas(List<SaleAreaModel> saleAreas)
    {
        this.saleAreas = saleAreas;
    }

    @Override
    public int getCount() {
        return saleAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return saleAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay attached to an area when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlateHolder holder;
        if(convertView == null)
        {
            holder = new PlateHolder();
            convertView = inflater.inflate(R.layout.item_shopping_plate,null);
            holder.image = (ImageView)convertView.findViewById(R.id.iv_img);
            holder.tagImage = (ImageView)convertView.findViewById(R.id.iv_tag_img);
            holder.titleText = (TextView)convertView.findViewById(R.id.tv_name);
            holder.explainText = (TextView)convertView.findViewById(R.id.tv_explain);
            convertView.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder that the branch above stored as its tag.
            holder = (PlateHolder)convertView.getTag();
        }
        SaleAreaModel model = saleAreas.get(position);
        holder.titleText.setText(model.getTitle());
        imageLoader.id(holder.image).image(model.getImageUrl(), true, true, DensityUtils.dip2px(context, 200.0F), R.drawable.ic_product);

        // The tag image is cleared when the model has no tag URL, so a recycled row does not keep
        // the previous area's corner badge.
        if(!TextUtils.isEmpty(model.getTagImageUrl()))
        {
            // Passes 0 as the fallback instead of ic_product, unlike the main picture.
            imageLoader.id(holder.tagImage).image(model.getTagImageUrl(), true, true, DensityUtils.dip2px(context, 200.0F), 0);
        }
        else
        {
            holder.tagImage.setImageDrawable(null);
        }
        holder.explainText.setText(model.getSubTitle());
        return convertView;
    }

    class PlateHolder{
        ImageView image;    //图片
        ImageView tagImage; //图片上角标
        TextView titleText; //标题
        TextView explainText; //说明
    }
}
