/*
 * Lets the user build a share list of several products shown in a grid. The fragment owns a
 * product list whose last entry is an empty placeholder drawn as an add button; each other entry
 * is drawn as a product cell with a delete button. Tapping add opens
 * ShareProductSelectListActivity for a result, first showing a prompt when the FIRST_CLICK
 * argument is true. The returned products, or a list passed to addProducts, are inserted just
 * before the placeholder and the grid is refreshed. The adapter holds the same list object as the
 * fragment, so a change made through either one shows in the other.
 */
package com.ixnotia.mobile.ui.shareprefecture.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.shareprefecture.ShareProductSelectListActivity;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.MyGridView;
import com.ixnotia.mobile.widget.RoundImageView;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class AddShareSimpleFragment extends BaseAQFragment {
    /**
     * Request code that onActivityResult matches to recognise the selector's reply.
     */
    private final static int REQUEST_SELECT_PRODUCT = 1;
    private MyGridView gridView;

    /**
     * Shared with ProductAdapter by reference; it starts with one placeholder, so size() is the
     * real product count plus one.
     */
    private List<ProductListModel> products = new ArrayList<>();
    private ProductAdapter adapter;
    private AQuery imageQuery;
    private LayoutInflater inflater;
    /**
     * Read from the FIRST_CLICK argument; when true, the add button first shows a dialog offering
     * the cloud product library.
     */
    private boolean isFromUpdate = false;

    public AddShareSimpleFragment() {
        // the last entry is a placeholder shown as the "add" button
        ProductListModel model = new ProductListModel();
        // Insertions use index size()-1 and only non-last cells offer delete, so this entry stays
        // at the end of the list.
        products.add(model);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Kept so ProductAdapter.getView can inflate grid cells later.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_add_share_simple, container, false);
    }

    @Override
    protected void initFindView(View view) {
        gridView = (MyGridView) view.findViewById(R.id.gv_product);

        adapter = new ProductAdapter(products);
        // getArguments() must be non-null here; a fragment created without arguments fails at this
        // call.
        isFromUpdate = getArguments().getBoolean("FIRST_CLICK", false);
        imageQuery = new AQuery(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    protected AQUtil.RequestModel getPageRequest() {
        return null;
    }

    /**
     * Joins the shelve ids of the first size()-1 entries, each followed by a comma, then appends
     * the last entry (the placeholder) with no comma. For example, products A and B plus the
     * placeholder give A's id, B's id, then the placeholder's id. The constructor puts in at least
     * one entry, so get(size) never reads index -1.
     */
    public String getShelveIds() {
        int size = products.size() - 1;
        String shleveIds = "";
        for (int i = 0; i < size; i++) {
            shleveIds += products.get(i).getShelveId() + ",";
        }
        shleveIds += products.get(size).getShelveId();
        return shleveIds;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_PRODUCT) {
            // Expects the selector to put a JSON array of ProductListModel under "products". The
            // models are inserted before the placeholder so that it stays last.
            List<ProductListModel> productListModels = JSON.parseArray(data.getStringExtra("products"), ProductListModel.class);
            products.addAll(products.size() - 1, productListModels);
            // setProducts hands back the same list the adapter already holds; notifyDataSetChanged
            // is what redraws the grid.
            adapter.setProducts(products);
            adapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the same insertion as the selector result path. The adapter is created in initFindView,
     * so this must not run before the view is set up.
     */
    public void addProducts(List<ProductListModel> productListModels){
        products.addAll(products.size() - 1, productListModels);
        adapter.setProducts(products);
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts the placeholder too, so an empty share list reports 1.
     */
    public int getProductCount(){
        return products.size();
    }

    /**
     * Returns the live list, placeholder included; a caller's edits show in the grid after the
     * next refresh.
     */
    public List<ProductListModel> getProducts(){
        return products;
    }

    private class ProductAdapter extends BaseAdapter {
        private List<ProductListModel> products;

        public ProductAdapter(List<ProductListModel> products) {
            this.products = products;
        }

        public void setProducts(List<ProductListModel> products) {
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled cell keeps its ViewHolder in the view tag. Visibility and listeners are set
         * again on every bind, because a recycled view may last have shown the other kind of cell.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_share_prefecture_add_gridview, null);
                holder.icon = (RoundImageView) convertView.findViewById(R.id.iv_icon);
                holder.describeText = (TextView) convertView.findViewById(R.id.tv_describe);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                holder.displayPriceText = (TextView) convertView.findViewById(R.id.tv_display_price);
                holder.llContext = (LinearLayout) convertView.findViewById(R.id.ll_context);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.addIcon = (RoundImageView) convertView.findViewById(R.id.iv_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last position is the placeholder, so only the add icon is visible.
            if (position == products.size() - 1) {
                holder.llContext.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
                holder.addIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The size check counts the placeholder. With 99 products, size() is 100
                        // and the selector opens; with 100 products, size() is 101 and the toast
                        // appears instead.
                        if (AddShareSimpleFragment.this.products.size() > 100) {
                            Toast.makeText(getActivity(), "分享商品不得多于100个", Toast.LENGTH_SHORT).show();
                        } else {
                            if (isFromUpdate) {
                                CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(getActivity());
                                dialogBuilder.setMessage("你除了选取自己的商品外你还可以去云端产品库挑选有竞争力的产品进行上架后制作分享页哦！");
                                dialogBuilder.setTitle("");
                                // Goes to the cloud goods screen without waiting for a result, so
                                // nothing is added to the list on this path.
                                dialogBuilder.setPositiveButton("去上架", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getActivity(), HomePageCloudGoodsActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                // Continues to the selector just as the branch without the prompt
                                // does.
                                dialogBuilder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getActivity(), ShareProductSelectListActivity.class);
                                        intent.putExtra("shelveIds", getShelveIds());
                                        intent.putExtra("type_id", 1);
                                        startActivityForResult(intent, REQUEST_SELECT_PRODUCT);
                                    }
                                });
                                dialogBuilder.create().show();
                            } else {
                                Intent intent = new Intent(getActivity(), ShareProductSelectListActivity.class);
                                // The current id string and type 1 are the extras the selector
                                // receives; AddShareSingleFragment sends type 2.
                                intent.putExtra("shelveIds", getShelveIds());
                                intent.putExtra("type_id", 1);
                                startActivityForResult(intent, REQUEST_SELECT_PRODUCT);
                            }

                        }
                    }
                });
            } else {
                holder.addIcon.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.llContext.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(getActivity());
                        dialogBuilder.setMessage("是否删除商品");
                        dialogBuilder.setTitle("提示");
                        dialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // position is the one captured when this cell was bound.
                                // notifyDataSetChanged rebinds every cell, so later taps capture
                                // fresh positions. The placeholder never sits at a delete cell's
                                // position, so it is not removed.
                                products.remove(position);
                                AddShareSimpleFragment.this.products = products;
                                notifyDataSetChanged();
                            }
                        });
                        dialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.create().show();
                    }
                });
                ProductListModel model = products.get(position);
                // AQuery loads the picture with memory and file caching and a target width of 200
                // dp converted to pixels, falling back to ic_product.
                imageQuery.id(holder.icon).image(model.getProductPicture(), true, true, DensityUtils.dip2px(getActivity(), 200.0F), R.drawable.ic_product);
                holder.describeText.setText(model.getProductName());
                // Both prices are shown as their raw values prefixed with ￥.
                holder.priceText.setText("￥" + model.getRetailPrice());
                holder.displayPriceText.setText("￥" + model.getDisplayPrice());
            }
            return convertView;
        }

        class ViewHolder {
            RoundImageView icon;
            TextView describeText;
            TextView priceText;
            TextView displayPriceText;
            LinearLayout llContext;
            ImageView deleteIcon;
            RoundImageView addIcon;
        }
    }

    /**
     * Same text as the argument key that initFindView reads as a literal.
     */
    public static final String FIRST_CLICK_KEY = "FIRST_CLICK";
}
