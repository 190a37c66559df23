/*
 * Feeds a RecyclerView with one header row followed by one row per product. getItemViewType picks
 * the header type for position 0 and, for products, a grid or list type by the template fixed at
 * construction. onCreateViewHolder inflates the matching layout into a HeaderHolder or
 * ProductHolder, and onBindViewHolder fills them from pageDetail or the product list. setProducts
 * swaps the list without notifying the RecyclerView, so the caller has to trigger the refresh.
 */
package com.ixnotia.mobile.ui.shareprefecture.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;

import java.util.List;

/**
 * 分享专区详情列表
 *
 * Position 0 is the page header (shop, title, description, counters); every later position is a
 * product. Template 1 shows the products as grid cells, the other templates as full-width rows.
 * The click listener gets the product index (adapter position minus the header).
 */
public class SharePageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GRID = 1;
    private static final int TYPE_LIST = 2;
    /**
     * Product positions are offset by this; for example, position 3 binds products.get(2).
     */
    private static final int HEADER_COUNT = 1;

    private final LayoutInflater inflater;
    private final AQuery aQuery;
    private final SharePageDetailModel pageDetail;
    /**
     * Not final because setProducts replaces it; a null list is counted as empty.
     */
    private List<ProductListModel> products;
    private final int pageTemplate;
    private OnItemClickListener onItemClickListener;

    public SharePageDetailAdapter(Context context, AQuery aQuery, SharePageDetailModel pageDetail,
                                  List<ProductListModel> products, int pageTemplate) {
        this.inflater = LayoutInflater.from(context);
        this.aQuery = aQuery;
        this.pageDetail = pageDetail;
        this.products = products;
        this.pageTemplate = pageTemplate;
    }

    public void setProducts(List<ProductListModel> products) {
        // The RecyclerView is not notified here.
        this.products = products;
    }

    public boolean isHeaderPosition(int position) {
        return position < HEADER_COUNT;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        // Template 1 gives grid cells and any other value gives list rows, so templates 2 and 3
        // look the same here.
        return pageTemplate == 1 ? TYPE_GRID : TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // With a null or empty list the count is 1, and only the header shows.
        return HEADER_COUNT + (products == null ? 0 : products.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_share_page_detail_header, parent, false));
        }
        int layout = viewType == TYPE_GRID ? R.layout.item_share_page_detail_grid : R.layout.item_share_page_detail_list;
        return new ProductHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch goes by holder class rather than view type; the two match because
        // onCreateViewHolder maps them one to one.
        if (holder instanceof HeaderHolder) {
            HeaderHolder h = (HeaderHolder) holder;
            // With no page detail the header keeps its inflated placeholder content.
            if (pageDetail == null) {
                return;
            }
            // AQuery loads the image with memory and file cache on and no target width, falling
            // back to ic_shop.
            aQuery.id(h.avatar).image(pageDetail.getShareOneImgUrl(), true, true, 0, R.drawable.ic_shop);
            h.shopName.setText(pageDetail.getShareOneShopName());
            // The share date is used when present, otherwise the last edit date.
            h.date.setText(pageDetail.getShareDate() != null ? pageDetail.getShareDate() : pageDetail.getLastEditDate());
            h.title.setText(pageDetail.getPageTitle());
            h.description.setText(pageDetail.getPageDescription());
            // The counts are turned into strings, because setText with an int would be read as a
            // resource id.
            h.goodCount.setText(String.valueOf(pageDetail.getLikeCount()));
            h.shareCount.setText(String.valueOf(pageDetail.getShareCount()));
            return;
        }
        // Captured as final for the listener; for example, position 1 gives product index 0.
        final int index = position - HEADER_COUNT;
        ProductListModel product = products.get(index);
        ProductHolder h = (ProductHolder) holder;
        aQuery.id(h.picture).image(product.getProductPicture(), true, true, 0, R.drawable.ic_product);
        h.name.setText(product.getProductName());
        // The double is joined to the text as it is, so 12.5 shows "￥12.5" and 10 shows "￥10.0".
        h.priceNow.setText("￥" + product.getRetailPrice());
        h.priceBefore.setText("￥" + product.getDisplayPrice());
        // A new listener is set on every bind, so a recycled row reports its current index, not
        // the one from its earlier bind.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, index);
                }
            }
        });
    }

    /**
     * position is the product index (adapter position minus the header), not the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView shopName;
        TextView date;
        TextView title;
        TextView description;
        TextView goodCount;
        TextView shareCount;

        HeaderHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.iv_icon);
            shopName = (TextView) v.findViewById(R.id.tv_prefecture_name);
            date = (TextView) v.findViewById(R.id.tv_time);
            title = (TextView) v.findViewById(R.id.tv_title);
            description = (TextView) v.findViewById(R.id.tv_introduce);
            goodCount = (TextView) v.findViewById(R.id.tv_good);
            shareCount = (TextView) v.findViewById(R.id.tv_share);
        }
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView name;
        TextView priceNow;
        TextView priceBefore;

        ProductHolder(View v) {
            super(v);
            picture = (ImageView) v.findViewById(R.id.iv_pic);
            name = (TextView) v.findViewById(R.id.tv_name);
            priceNow = (TextView) v.findViewById(R.id.tv_price_now);
            priceBefore = (TextView) v.findViewById(R.id.tv_price_before);
        }
    }
}
