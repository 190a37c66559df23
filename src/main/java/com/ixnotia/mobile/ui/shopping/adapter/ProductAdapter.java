/*
 * Supplies RecyclerView rows for a list of ProductModel entries, each showing a picture, the name,
 * a struck-through original price, the sold count and the current price. onCreateViewHolder
 * delegates to createHolder, which inflates the row and fills the holder's fields;
 * onBindViewHolder casts the holder to SellingViewHolder and passes it to bindHolder. An optional
 * OnItemClickListener receives the row view and its position when a row is tapped.
 */
package com.ixnotia.mobile.ui.shopping.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.shopping.model.ProductModel;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表的适配器
 */
public class ProductAdapter extends RecyclerView.Adapter {

    /**
     * getItemCount returns this list's size; setProducts replaces it by reference.
     */
    private List<ProductModel> products;
    private LayoutInflater inflater;
    private AQuery imageLoader;
    private Context context;
    private OnItemClickListener itemClickListener;
    public ProductAdapter(Context context,List<ProductModel> products,AQuery imageLoader)
    {
        this.products = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, so changes the caller makes to it appear once the
        // adapter is notified.
        this.products = products;
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds holders through createHolder,
        // which returns a SellingViewHolder.
        bindHolder((SellingViewHolder)holder,position);
    }

    /**
     * bindHolder attaches a click handler only when a listener is set at bind time, so set this
     * before rows bind; a handler already attached calls whichever listener is current when the
     * row is tapped.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Replaces the list reference only; the adapter must be notified for the RecyclerView to
     * redraw.
     */
    public void setProducts(List<ProductModel> products)
    {
        this.products = products;
    }



    public SellingViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View itemView = inflater.inflate(R.layout.item_selling_shopping,parent,false);
        SellingViewHolder holder = new SellingViewHolder(itemView);
        // The child views are looked up here and assigned into the holder, because the
        // SellingViewHolder constructor only stores the item view.
        holder.productImage = (RoundImageView) itemView.findViewById(R.id.iv_shopping_image);
        holder.titleText = (TextView) itemView.findViewById(R.id.tv_title);
        holder.originalPriceText = (TextView) itemView.findViewById(R.id.tv_original_price);
        holder.soldText = (TextView) itemView.findViewById(R.id.tv_sold);
        holder.presentPriceText = (TextView) itemView.findViewById(R.id.tv_present_price);
        return holder;
    }

    public void bindHolder(final SellingViewHolder holder,final int position)
    {
        imageLoader.id(holder.productImage).image(products.get(position).getProductPicture(), true, true, DensityUtils.dip2px(context, 200.0F), R.drawable.ic_product);
        holder.titleText.setText(products.get(position).getProductName());
        holder.originalPriceText.setText("￥"+products.get(position).getDisplayPrice());
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint's other flags while drawing a line
        // through the original price; rebinding a recycled row sets a bit that is already on,
        // which changes nothing.
        holder.originalPriceText.getPaint().setFlags(holder.originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Wraps the count in the sold label; for example, a count of 35 gives 已售出35件.
        holder.soldText.setText("已售出" + products.get(position).getSaleCount() + "件");
        holder.presentPriceText.setText("￥" + products.get(position).getRetailPrice());
        if(itemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound, not one looked up at
                    // click time.
                    itemClickListener.onItemClick(holder.itemView,position);
                }
            });
        }
    }

    /**
     * Static, so it holds no reference to the adapter; createHolder fills its fields rather than
     * the constructor.
     */
    public static class SellingViewHolder extends RecyclerView.ViewHolder{

        RoundImageView productImage;//商品照片
        TextView titleText;//标题（商品名称）
        TextView originalPriceText;//商品价格（划线价格）
        TextView soldText;//已售出x件
        TextView presentPriceText;//现价

        public SellingViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Callback for taps on a product row, given the row view and its bound position.
     */
    public interface OnItemClickListener{
        void onItemClick( View view,int position);
    }
}
