/*
 * Lists the user's collected products through BaseListFragment, which pages the request built by
 * getListRequest and reads the "pclist" array from its response. Each row shows supplier and
 * product images, price, supplier name, collect time and title, plus a delete icon that asks for
 * confirmation, sends a "cancel" request and refreshes the list on success. In pick mode, set
 * through the fragment arguments, a row tap returns the item as the activity result and the delete
 * icon is hidden; otherwise the tap opens the goods detail screen.
 */
package com.ixnotia.mobile.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.CollectModel;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.HashMap;

public class CollectFragment extends BaseListFragment<CollectModel> {

    /**
     * When true, clicking an item returns it as the activity result
     * instead of opening the goods details.
     */
    public static final String PICK_MODE_KEY = "pick_mode";

    /**
     * Read once from the arguments in initFindView; the holders created later read it to hide the
     * delete icon.
     */
    private Boolean pickMode = false;

    private BitmapDrawable placeholderDrawable;

    private AQuery aQuery2;

    @Override
    protected BaseListAdapter.Holder setView(View itemLayoutView) {
        return initViewHolder(itemLayoutView);
    }

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);
        if (getArguments() != null) {
            pickMode = getArguments().getBoolean(PICK_MODE_KEY, false);
        }
        placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        aQuery2 = new AQuery(getActivity());
        // Registers with the base class for this push-message action string.
        registerReceiver("com.ixnotia.mobile.action.PUSH_MESSAGE");
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, CollectModel data) {
        super.onItemClicked(parent, view, data);
        // The result carries the ticket, a data type of 1 and a JSON string with the product ID as
        // "pid" and the seller ID as "shopNo", then finishes the host activity.
        if (pickMode) {
            Intent intent = new Intent();
            JSONObject object = new JSONObject();
            object.put("pid", data.getProductId());
            object.put("shopNo", data.getSellerWeiId());
            intent.putExtra("data_tiket", AppContext.getInstance().getTicket());
            intent.putExtra("data_type", 1);
            intent.putExtra("data_param", object.toJSONString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            intent.putExtra("title", data.getProductTitle());
            intent.putExtra("extra_proid", data.getProductId());
            intent.putExtra("extra_pro_weino", data.getSellerWeiId());
            startActivity(intent);
        }

    }

    /**
     * The "query" key asks for the list; pageIndex and pageSize come from the base class, which
     * moves them as pages load.
     */
    @Override
    protected AQUtil.RequestModel getListRequest() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        params.put("key", "query");
        return new AQUtil.RequestModel(ApiUrls.PRODUCT_COLLECT, params);
    }

    /**
     * Name of the array in the list response that holds the collect entries.
     */
    @Override
    protected String getListKey() {
        return "pclist";
    }

    /**
     * Uses the same endpoint as the list with key "cancel" and the collect ID sent as a string;
     * success shows a toast and reloads the list, and an error shows the response text.
     */
    private void deleteCollect(int cid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("cid", "" + cid);
        params.put("key", "cancel");

        request(new AQUtil.RequestModel(ApiUrls.PRODUCT_COLLECT, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                onRefresh();
            }

            @Override
            public void onError(int requestCode, String responseString) {
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    protected View inflateItemView(LayoutInflater inflater, ViewGroup parent, CollectModel model) {
        return inflater.inflate(R.layout.item_collect_list, parent, false);
    }

    /**
     * Per-row view references built once by initViewHolder and reused by bindItem.
     */
    class CollectViewHolder extends BaseListAdapter.Holder {
        ImageView supplierLogo;

        ImageView productLogo;
        /**
         * 商品价格
         */
        TextView priceView;
        /**
         * 供应商名称
         */
        TextView supplierNameView;

        /**
         * 收藏时间
         */
        TextView createTimeView;

        /**
         * 商品标题
         */
        TextView productTitleView;

        ImageView deleteIcon;

    }

    protected CollectViewHolder initViewHolder(View itemLayoutView) {
        CollectViewHolder holder = new CollectViewHolder();
        holder.supplierLogo = (ImageView) itemLayoutView.findViewById(R.id.iv_logo);
        holder.productLogo = (ImageView) itemLayoutView.findViewById(R.id.iv_pro_logo);
        holder.priceView = (TextView) itemLayoutView.findViewById(R.id.tv_product_price);
        holder.supplierNameView = (TextView) itemLayoutView.findViewById(R.id.tv_supplier_name);
        holder.createTimeView = (TextView) itemLayoutView.findViewById(R.id.tv_create_time);
        holder.productTitleView = (TextView) itemLayoutView.findViewById(R.id.tv_product_title);
        holder.deleteIcon = (ImageView) itemLayoutView.findViewById(R.id.iv_del);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model comes from the icon's tag, set in bindItem, so a recycled row deletes
                // the item it shows now.
                final CollectModel model = (CollectModel) v.getTag();
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                builder.setTitle("确认删除？");
                builder.setMessage(model.getProductTitle());
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteCollect(model.getCid());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // INVISIBLE rather than GONE keeps the icon's space, so rows lay out the same in both
        // modes.
        if (pickMode)
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        return holder;
    }

    @Override
    protected void bindItem(View convertView, BaseListAdapter.Holder holder, CollectModel model) {
        CollectViewHolder collectHolder = (CollectViewHolder) holder;
        // Both images use avatar_size as the target width, with the product placeholder bitmap
        // shown while loading and a fade-in for network loads.
        aQuery2.id(collectHolder.supplierLogo).image(model.getSupplierImgae(), true, true, this.getResources().getDimensionPixelSize(R.dimen.avatar_size), R.drawable.ic_shop, placeholderDrawable.getBitmap(), AQuery.FADE_IN_NETWORK);
        aQuery2.id(collectHolder.productLogo).image(model.getProductImage(), true, true, this.getResources().getDimensionPixelSize(R.dimen.avatar_size), R.drawable.ic_product, placeholderDrawable.getBitmap(), AQuery.FADE_IN_NETWORK);
        aQuery2.id(collectHolder.priceView).text(String.format(getString(R.string.added_pro_price), model.getPrice()));
        collectHolder.supplierNameView.setText(model.getSupplierName());
        collectHolder.createTimeView.setText(DensityUtils.formatTime(model.getCreatetime()));
        collectHolder.productTitleView.setText(model.getProductTitle());
        // Stores the model on the delete icon for the click handler set in initViewHolder.
        collectHolder.deleteIcon.setTag(model);
    }
}
