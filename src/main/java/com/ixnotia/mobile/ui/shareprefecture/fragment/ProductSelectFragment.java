/*
 * Shows a selectable list of products fetched from the product-selection endpoint and lets the
 * user tick items for the hosting ShareProductSelectListActivity. The arguments supply a class id
 * and an exclusion string, and both are sent as request parameters. A class id of 0 also shows an
 * add-product entry that opens the product editor and reloads the list when the editor returns.
 * Each tick or untick updates the activity, through addProduct or removeProduct, and also the list
 * of selected shelve ids that sets the check icons when rows are bound.
 */
package com.ixnotia.mobile.ui.shareprefecture.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.ui.productmanage.ProductEditActivity;
import com.ixnotia.mobile.ui.shareprefecture.ShareProductSelectListActivity;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSelectFragment extends BaseListFragment<ProductListModel> {
    /**
     * Request code for the product editor; onActivityResult reloads the list whenever a result
     * comes back with it.
     */
    public static final int REQUEST_ADD_PRODUCT = 1;
    /**
     * The same string is the Bundle key read in setArguments and the parameter name sent in
     * getRequestModel, as is EXCLUDE_PRODUCTS_KEY.
     */
    public static final String CLASS_ID_KEY = "classId";
    public static final String EXCLUDE_PRODUCTS_KEY = "excludeProducts";

    private TextView addText;
    private TextView emptyText;
    private LinearLayout contentLayout;

    /**
     * Stays an empty string unless an argument supplies one, and is sent as the exclusion
     * parameter either way.
     */
    private String excludeProducts = "";
    /**
     * Shelve ids currently ticked; setSelectedShelveIds can swap in a caller's list, after which
     * ticks here change that same list.
     */
    private List<Long> selectedShelveIds = new ArrayList<>();
    /**
     * Stays 0 unless the arguments carry a class id; 0 selects the add-product mode in
     * initFindView and is still sent in the request.
     */
    private int classId = 0;
    final class ProductViewHolder extends ItemListAdapter.Holder{

        ImageView selectIcon;
        ImageView productIcon;
        TextView titleText;
        TextView priceText;
        TextView displayPriceText;
        TextView commissionText;
        TextView stateText;
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        emptyText = (TextView) view.findViewById(R.id.emptyTextView1);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_context);
        // classId is read here, so setArguments must run before the view is built or this check
        // sees the default 0.
        if (classId == 0) {
           contentLayout.setVisibility(View.VISIBLE);
            addText = (TextView) view.findViewById(R.id.tv_add);
            addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor opens only when the current shop's deny flag is 0; any other
                    // value shows an explanatory dialog instead.
                    if(AppContext.getInstance().getRandomWeiShop().getPublishDenyFlag()==0){
                        Intent intent = new Intent(getActivity(), ProductEditActivity.class);
                        intent.putExtra("product_id", -1);
                        startActivityForResult(intent, REQUEST_ADD_PRODUCT);
                    }else{
                        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                        builder.setMessage("系统不支持普通微店主发布产品功能，如需要请进入“我的”-“供应商进驻”页面进行申请供应商进驻业务！");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            });
        } else {
            emptyText.setText("数据为空");
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so any return from the editor, including a cancel,
        // triggers a reload.
        if (requestCode == REQUEST_ADD_PRODUCT) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args.containsKey(CLASS_ID_KEY)) {
            classId = args.getInt(CLASS_ID_KEY, 0);
        }
        if (args.containsKey(EXCLUDE_PRODUCTS_KEY)) {
            excludeProducts = args.getString(EXCLUDE_PRODUCTS_KEY);
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup root) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_product_select_list, root, false);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, final ProductListModel data) {
        return inflater.inflate(R.layout.item_share_product_select, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder createHolder(View item) {
        ProductViewHolder holder = new ProductViewHolder();
        holder.selectIcon = (ImageView) item.findViewById(R.id.iv_select);
        holder.productIcon = (ImageView) item.findViewById(R.id.iv_icon);
        holder.titleText = (TextView) item.findViewById(R.id.tv_title);
        holder.priceText = (TextView) item.findViewById(R.id.tv_price);
        holder.displayPriceText = (TextView) item.findViewById(R.id.tv_display_price);
        holder.commissionText = (TextView) item.findViewById(R.id.tv_com);
        holder.stateText = (TextView) item.findViewById(R.id.tv_state);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, ItemListAdapter.Holder holder, final ProductListModel data) {
        final ProductViewHolder viewHolder = (ProductViewHolder) holder;

        aQuery.id(viewHolder.productIcon).image(data.getProductPicture(), true, true,
                DensityUtils.dip2px(getActivity(), 80f), R.drawable.ic_product);
        viewHolder.titleText.setText(data.getProductName());
        viewHolder.priceText.setText("￥" + data.getRetailPrice());
        viewHolder.displayPriceText.setText("￥" + data.getDisplayPrice());
        viewHolder.commissionText.setText("￥" + data.getCommission());
        // Type 1 gets one label and background colour, and every other type, including unknown
        // values, gets the other; the tag is made visible in both cases.
        if (data.getType()==1) {
            viewHolder.stateText.setText("自营");
            viewHolder.stateText.setBackgroundColor(0xff7fa3df);
            viewHolder.stateText.setVisibility(View.VISIBLE);
        }else{
            viewHolder.stateText.setText("分销");
            viewHolder.stateText.setBackgroundColor(0xff8cbe52);
            viewHolder.stateText.setVisibility(View.VISIBLE);
        }

        // The icon is set from the list on every bind because rows are reused, so a recycled row
        // does not keep the previous item's state.
        if (selectedShelveIds.contains(data.getShelveId())) {
            viewHolder.selectIcon.setImageResource(R.drawable.list_item_checked);
        } else {
            viewHolder.selectIcon.setImageResource(R.drawable.list_item_default);
        }

        final ShareProductSelectListActivity activity = (ShareProductSelectListActivity)getActivity();
        // The listener is replaced on each bind so it captures this row's data and holder.
        viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity and the local list change together so the activity's selection and
                // the icons agree; for example, ticking shelve id 42 calls addProduct and adds 42,
                // and a second tap removes it from both.
                if (selectedShelveIds.contains(data.getShelveId())) {
                    activity.removeProduct(data);
                    // Casting to Long makes this call remove(Object), which matches by value,
                    // rather than remove(int), which removes by index.
                    selectedShelveIds.remove((Long) data.getShelveId());
                    viewHolder.selectIcon.setImageResource(R.drawable.list_item_default);
                } else {
                    activity.addProduct(data);
                    selectedShelveIds.add(data.getShelveId());
                    viewHolder.selectIcon.setImageResource(R.drawable.list_item_checked);
                }
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestModel() {
        Map<String, Object> params = new HashMap<>();
        // The defaults 0 and empty string are sent when no arguments set these fields.
        params.put(CLASS_ID_KEY, classId);
        params.put(EXCLUDE_PRODUCTS_KEY, this.excludeProducts);
        return new AQUtil.RequestModel(ApiUrls.SELECT_PRODUCT_LIST, params);
    }

    /**
     * Stores the given list itself, not a copy, so later ticks and unticks here also change the
     * caller's list; rows bound before this call keep their old icons until rebound.
     */
    public void setSelectedShelveIds(List<Long> selectedShelveIds) {
        this.selectedShelveIds = selectedShelveIds;
    }
}
