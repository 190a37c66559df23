/*
 * Shows a paged list of the seller's products with a checkbox on each row and a select-all
 * control, and sends batch actions for the ticked rows: put on top, take off shelf, delete, and
 * move to another class. initData reads the filter extras and fetches page 1 through loadProducts.
 * Scrolling to the end while the list is idle fetches the next page and appends it. productList,
 * selectedItems and the Boolean tag on selectAllIv are shared by the click handlers, the server
 * callbacks and ProductAdapter, which redraws from them after each change. Each server call is
 * made only while AppContext has a login user, and each successful batch call sets RESULT_OK on
 * this activity.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.ChageProductClassActivity;
import com.ixnotia.mobile.ui.productmanage.model.ProductItem;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own click listener for the bottom action buttons and its own scroll listener
 * for paging the list.
 */
public class ProductBatchOptActivity extends BaseAQActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Rows loaded so far, in display order; the adapter reads this list directly, so each change
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
    /**
     * Request code for the class picker; onActivityResult matches on it.
     */
    public static final int REQUEST_CHANGE_CLASS = 0x4001 ;
    private DisplayImageOptions displayOptions;
    private ImageView selectAllIv;
    private ListView listView;
    /**
     * Attached to the ListView after a full first page and removed once the last page has been
     * reached.
     */
    private View loadMoreFooter;
    private ConfirmDialog confirmDialog;
    /**
     * Set by onScroll when the last item is in view, and reset by onScrollStateChanged once
     * scrolling stops.
     */
    private boolean isScrollAtEnd;
    /**
     * Rows per page sent to the server, and the unit for all page arithmetic after deletes and
     * reloads.
     */
    private int pageSize = 10;
    /**
     * 1-based index of the last page requested; it is advanced before a request and stepped back
     * if that request fails.
     */
    private int pageIndex = 1;
    /**
     * Page count from the last list response; it stays 0 until the first response arrives, so no
     * next page is requested before then.
     */
    private int totalPage = 0;
    /**
     * Filter values copied from the launching intent, where -1 means the extra was absent; a
     * classId of -1 leaves the class filter out of every request.
     */
    private int type;
    private int state;
    private int classId;
    /**
     * When false, the off-shelf button is hidden and disabled.
     */
    private boolean onSale;
    /**
     * When true, the put-on-top and change-class buttons are made visible.
     */
    private boolean onSaleDetail;

    private ProductAdapter adapter;

    /**
     * Ticked rows; membership uses ProductItem's equals and hashCode, and as a HashSet it iterates
     * in no defined order.
     */
    private Set<ProductItem> selectedItems;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_batch_opt);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The no-title feature is requested right after construction, because Android accepts
        // window features only before a dialog's content view is set.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // use image loader to load image
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_product)
                .showImageForEmptyUri(R.drawable.ic_product)
                .showImageOnFail(R.drawable.ic_product)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        listView = (ListView) findViewById(R.id.batch_lv);
        // Inflated with no parent; loadProducts attaches it as a footer only after a full first
        // page.
        loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);

        selectAllIv = (ImageView) findViewById(R.id.selected_all_iv);
        // The Boolean tag holds the select-all state, and every handler casts it to Boolean, so it
        // must be set here before any click or response reads it.
        selectAllIv.setTag(false);

        bindClickListeners();
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Supplies no request info to the base class; the list is fetched by loadProducts from
        // initData instead.
        return null;
    }

    private void bindClickListeners() {
        // The select-all icon and the batch_operation view both toggle select-all, because onClick
        // handles the two ids in one case.
        aQuery.id(R.id.selected_all_iv).clicked(this);
        aQuery.id(R.id.batch_operation).clicked(this);
        aQuery.id(R.id.put_top).clicked(this);
        aQuery.id(R.id.shelve_product).clicked(this);
        aQuery.id(R.id.delete_product).clicked(this);
        aQuery.id(R.id.change_class).clicked(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();

        // Without the onsale flag, the off-shelf button is blanked, disabled and removed from
        // layout, so the offSell action cannot be sent.
        onSale = intent.getBooleanExtra("onsale", false);
        if (!onSale) {
            aQuery.id(R.id.shelve_product).text("");
            aQuery.id(R.id.shelve_product).enabled(false);
            aQuery.id(R.id.shelve_product).gone();
        }
        
        onSaleDetail = intent.getBooleanExtra("onsale_detail", false);
        if (onSaleDetail) {
            aQuery.id(R.id.put_top).visible();
            aQuery.id(R.id.change_class).visible();
        }

        // These filters are read once here and reused by every later page load and batch request.
        type = intent.getIntExtra("type", -1);
        state = intent.getIntExtra("state", -1);
        classId = intent.getIntExtra("classId", -1);

        // The set and the adapter are created before the adapter is attached and page 1 is
        // requested, since getView and the load callback both read them.
        selectedItems = new HashSet<ProductItem>();

        adapter = new ProductAdapter();

        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        // pageIndex starts at 1, so this first load replaces productList rather than appending to
        // it.
        loadProducts(pageIndex, pageSize);
    }

    @Override
    public void onClick(View v) {
        // Each case that sends ids turns the selection into a JSON list first; a null result from
        // buildSelectedIdsJson means nothing is ticked and shows the select_none toast instead.
        switch (v.getId()) {
            case R.id.selected_all_iv:
            case R.id.batch_operation:
                //全选功能实现
                if ((Boolean) selectAllIv.getTag()) { //对应取消全选状态
                    selectAllIv.setTag(false);
                    selectAllIv.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                } else {
                    selectAllIv.setTag(true);
                    selectAllIv.setBackgroundResource(R.drawable.ic_checkbox_checked);
                }
                // Rows loaded later are ticked by loadProducts for as long as the tag stays true.
                if ((Boolean) selectAllIv.getTag()) {
                    for (int i = 0; i < productList.size(); i++) {
                        selectedItems.add(productList.get(i));
                    }
                } else {
                    selectedItems.clear();
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.put_top:

                //置顶选择后的功能
                if ((Boolean) selectAllIv.getTag()) {
                    ToastUtils.show(this, getResources().getString(R.string.top_success));
                    break;
                }
                String selectdIds = buildSelectedIdsJson();
                if (selectdIds == null) {
                    ToastUtils.show(this, getResources().getString(R.string.select_none));
                } else {
                    // isAll is taken from the select-all tag at the moment the request is built.
                    submitBatchOperation("top", selectdIds);
                }

                break;
            case R.id.shelve_product:
                //下架选择后的功能
                String selectedIds = buildSelectedIdsJson();
                if (selectedIds == null) {
                    ToastUtils.show(this, getResources().getString(R.string.select_none));
                } else {
                    submitBatchOperation("offSell", selectedIds);
                }
                break;
            case R.id.delete_product:
                final String deleteIds = buildSelectedIdsJson();
                if (deleteIds == null) {
                    ToastUtils.show(this, getResources().getString(R.string.select_none));
                } else {
                    // deleteIds is captured now, so the confirm sends the ids chosen when
                    // delete was pressed, even if the selection changes while the dialog is open.
                    confirmDialog.show();
                    confirmDialog.setBodyText(getResources().getString(R.string.delete_batch_product));
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            submitBatchOperation("delete", deleteIds);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
            case R.id.change_class:
                // Counts only ticked rows that are still in productList, so a selection emptied by
                // an earlier removal keeps the picker from opening.
                int count = 0 ;
                for (int i = 0; i < productList.size() ; i++) {
                    if (selectedItems.contains(productList.get(i))) {
                        count++ ;
                    }
                }

                if (count == 0) {
                    ToastUtils.show(this, getResources().getString(R.string.select_none));
                    break;
                }
                Intent intent = new Intent(this, ChageProductClassActivity.class) ;
                // The chosen class comes back in onActivityResult, which calls changeClass with
                // the selection as it is then.
                startActivityForResult(intent, REQUEST_CHANGE_CLASS);
                break;
            default:
                break;

        }
    }


    /**
     * Builds a JSON array string with one object like {"proNo":"123"} for each ticked row, in set
     * order. It returns null when no object was added, and callers treat that as an empty
     * selection.
     */
    private String buildSelectedIdsJson() {

        // json array in string
        JSONArray selectArray = new JSONArray();
        for (ProductItem item : selectedItems) {

            JSONObject object = new JSONObject();
            try {
                object.put("proNo",
                        String.valueOf(item.getProductId()));
            } catch (JSONException e) {
                e.printStackTrace();
                // An item that fails to serialise is skipped rather than aborting the whole list.
                continue;
            }

            selectArray.add(object);

        }

        return selectArray.size() > 0 ? selectArray.toString() : null;
    }

    /**
     * Posts one batch action for the given id list, and the same action string picks the local
     * update on success. With select-all on, isAll is 1 and shopClassId carries the class filter
     * when one is set; otherwise isAll is 0.
     */
    private void submitBatchOperation(final String action, String selectedIds) {
        // With no login user, no request is sent and no feedback is shown.
        if (AppContext.getInstance().getLoginUser() != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
            params.put("fun", action);
            params.put("ids", selectedIds);
            params.put("state", state);
            if ((Boolean) selectAllIv.getTag()) {
                params.put("isAll", 1);
                if (classId != -1) {
                    params.put("shopClassId", classId);
                }
            } else {
                params.put("isAll", 0);
            }
            String url = ApiUrls.BATCH_PRODUCT_OPERATION;
            AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(url, params);
            request(requestInfo, new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    // Marks this activity's result OK for the screen that started it, before the
                    // list is changed locally.
                    setResult(RESULT_OK);
                    String toast = null;
                    Resources res = getResources();
                    if (action.equals("offSell")) {
                        toast = res.getString(R.string.down_shelves_success);
                        // Rows taken off the shelf are dropped locally instead of refetching the
                        // page.
                        productList.removeAll(selectedItems);
                        selectedItems.clear();
                        adapter.notifyDataSetChanged();
                    } else if (action.equals("delete")) {
                        toast = res.getString(R.string.delete_success);
                        productList.removeAll(selectedItems);
                        adapter.notifyDataSetChanged();
                        // An emptied list also resets select-all, so the next action is not sent
                        // with isAll 1.
                        if (productList.size() == 0) {
                            selectAllIv.setTag(false);
                            selectAllIv.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                        }
                        selectedItems.clear();
                        adapter.notifyDataSetChanged();
                        // Refetches from the partial page when the loaded count no longer equals
                        // totalPage whole pages. Example: 20 rows loaded, totalPage 3, delete 4:
                        // 16/10 is 1, not 3, so pageIndex becomes 2, and loadProducts trims the
                        // trailing 6 rows to leave 10 and appends page 2. With 7 rows left,
                        // pageIndex becomes 1 and page 1 replaces the list.
                        if ((productList.size() / pageSize != totalPage)) {
                            pageIndex = productList.size() / pageSize + 1;
                            loadProducts(pageIndex, pageSize);
                        }

                    } else if (action.equals("top")) {
                        toast = res.getString(R.string.top_success);

                        // Moves ticked rows to the top: ticked rows come first in the set's
                        // iteration order, then the others in their current order.
                        List<ProductItem> newAddList = new ArrayList<ProductItem>();
                        newAddList.addAll(selectedItems);
                        for (int i = 0; i < productList.size(); i++) {
                            if (!selectedItems.contains(productList.get(i))) {
                                newAddList.add(productList.get(i));
                            }
                        }
                        productList.clear();
                        productList.addAll(newAddList);
                        selectedItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An action other than the three handled leaves toast null, and nothing is
                    // shown.
                    if (toast != null) {
                        ToastUtils.show(ProductBatchOptActivity.this, toast);
                    }
                }

                @Override
                public void onError(int code, String error) {
                    // Any failure shows one generic message and leaves the list and the selection
                    // as they were.
                    ToastUtils.show(ProductBatchOptActivity.this, getResources().getString(R.string.opt_pro_fail));
                }
            });
        }
    }

    /**
     * Fetches one page with the current filters. The parameters shadow the fields, so the error
     * callback writes the field through the outer instance.
     */
    private void loadProducts(final int pageIndex, final int pageSize) {
        if (AppContext.getInstance().getLoginUser() != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
            params.put("type", type);// 类型
            params.put("state", state);
            params.put("pageSize", pageSize);
            params.put("pageIndex", pageIndex);
            if (classId != -1) {
                params.put("classId", classId);
            }
            String url = ApiUrls.BATCH_PRODUCT_LIST;
            AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(url, params);
            request(requestInfo, new AQUtil.ResponseCallback() {

                @Override
                public void onSuccess(CallResponse response) {
                    List<ProductItem> dataList = response.getResultList("list", ProductItem.class);
                    // The list is made visible on the first response that succeeds.
                    if (listView.getVisibility() == View.INVISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                    }

                    // Drops a trailing partial page so that reloading it does not duplicate rows;
                    // totalPage here is still the value from the previous response. Example with
                    // pageSize 10 and totalPage 3: 23 rows gives 23/10 = 2, not 3, so the last 3
                    // rows are removed, while 30 rows gives 3 with remainder 0 and nothing is
                    // removed. Lists of 10 rows or fewer are never trimmed.
                    int datasLenght = productList.size();
                    if (datasLenght > pageSize) {
                        if (!((datasLenght / pageSize == totalPage) && (datasLenght % pageSize == 0))) {
                            int diff = productList.size() % pageSize;
                            for (int i = 0; i < diff; i ++) {
                                productList.remove(productList.size() - 1);
                            }
                        }
                    }

                    // This check sizes the new page and compares with productList before the page below replaces it. getCount
                    // equals productList.size() only while the ListView has no footer, so the
                    // footer is added at most once.
                    totalPage = response.getPagingInfo().getTotalPage();
                    // Page 1 replaces the list, so a reload from the first page discards later
                    // pages; a null page leaves the current rows in place.
                    if (pageIndex == 1) {
                        if (dataList != null && dataList.size() >= pageSize && listView.getCount() == productList.size()) {
                            listView.addFooterView(loadMoreFooter);
                        }
                        if (dataList != null) {
                            productList.clear();
                            productList.addAll(dataList);
                        }

                    } else {
                        // Later pages are appended after the rows already loaded.
                        productList.addAll(dataList);
                        // While select-all is on, the selection is rebuilt from every loaded row,
                        // so the new page appears ticked too.
                        if ((Boolean) selectAllIv.getTag()) {
                            selectedItems.clear();
                            selectedItems.addAll(productList);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int code, String error) {
                    // Steps the field back so the next scroll to the end retries the same page;
                    // page 1 is never stepped back.
                    if (pageIndex > 1) {
                        ProductBatchOptActivity.this.pageIndex = pageIndex - 1;
                    }
                }
            });
        }
    }

    /**
     * totalItemCount includes the footer when it is attached, so the flag is set once the footer
     * or the last row is on screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The flag is only set here and never cleared; onScrollStateChanged clears it.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            this.isScrollAtEnd = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acting only when scrolling settles gives at most one page request per fling.
        if (isScrollAtEnd &&
                scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // totalPage is 0 before the first response, so at that point this takes the else
            // branch and removes the footer instead of loading.
            if (pageIndex < totalPage) {
                // pageIndex is incremented before the request, and the error callback in
                // loadProducts undoes it.
                this.loadProducts(++pageIndex, pageSize);
            } else {
                listView.removeFooterView(loadMoreFooter);
                // The end-of-list toast appears only when at least 10 rows are loaded, so short
                // lists end silently.
                if ((productList.size() >= 10)) {
                    ToastUtils.show(this, getResources().getString(R.string.not_more_datas));
                }
            }
            isScrollAtEnd = false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results without data are ignored.
        if (data == null || resultCode != RESULT_OK) return;
        switch (requestCode){
            case REQUEST_CHANGE_CLASS:
                int selectClassId = data.getIntExtra("classId", -1);
                // -1 means the picker returned no class; picking the class already used as the
                // filter only shows a toast.
                if (selectClassId != -1) {
                    if (classId == selectClassId) {
                        ToastUtils.show(this, getResources().getString(R.string.select_classid_same));
                    } else {
                        changeClass(selectClassId);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Moves the ticked rows to the class passed in. The parameter shadows the field, so
     * this.classId below is the list's filter class, while classId is the target.
     */
    private void changeClass(final int classId) {
        if (AppContext.getInstance().getLoginUser() != null) {
            // Unlike buildSelectedIdsJson, an object is added even when put throws, and an empty
            // selection is sent as an empty array instead of stopping the call.
            JSONArray selectArray = new JSONArray();
            for (ProductItem item : selectedItems) {

                JSONObject object = new JSONObject();
                try {
                    object.put("proNo",
                            String.valueOf(item.getProductId()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                selectArray.add(object);
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            // This ticket comes from AppContext.getTicket, while the other requests read it from
            // the login user.
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("proIds", selectArray.toString());
            params.put("classId", classId);
            if ((Boolean) selectAllIv.getTag()) {
                params.put("isAll", 1);
                if (this.classId != -1) {
                    params.put("shopClassId", this.classId);
                }
            } else {
                params.put("isAll", 0);
            }
            String url = ApiUrls.CHANGE_PRODUCT_CLASS;
            AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(url, params);
            request(requestInfo, new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    setResult(RESULT_OK);
                    // Moved rows are dropped locally, and select-all is left as it was.
                    productList.removeAll(selectedItems);
                    selectedItems.clear();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int code, String error) {
                    ToastUtils.show(ProductBatchOptActivity.this, getResources().getString(R.string.opt_pro_fail));
                }
            });
        }
    }

    /**
     * Reads productList and selectedItems from the activity directly and holds no data of its own.
     */
    private class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids do not stay with a row across removals or
            // reordering.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates item_batch and caches its child views in a ViewHolder stored as
            // the row's tag, and a recycled row reuses that holder. So every field below must be
            // set on each call to overwrite the previous row's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(ProductBatchOptActivity.this
                ).inflate(R.layout.item_batch, null);
                holder = new ViewHolder();
                holder.batchSelect = (ImageView) convertView.findViewById(R.id.batch_select);
                holder.ivProductPhoto = (ImageView) convertView.findViewById(R.id.iv_product_photo);
                holder.wholesalerTv = (TextView) convertView.findViewById(R.id.is_wholesaler_tv);
                holder.nameTv = (TextView) convertView.findViewById(R.id.tv_product_name);

                holder.retailPriceTv = (TextView) convertView
                        .findViewById(R.id.tv_gradient_retail_price);
                holder.commissionTv = (TextView) convertView
                        .findViewById(R.id.tv_gradient_commission);
                holder.wholesalePriceTv = (TextView) convertView
                        .findViewById(R.id.tv_gradient_wholesale_price);
                holder.agentPriceTv = (TextView) convertView.findViewById(R.id.tv_agent_price);
                holder.storePriceTv = (TextView) convertView.findViewById(R.id.tv_store_price);

                holder.stockCountTv = (TextView) convertView.findViewById(R.id.tv_stock_count);

                holder.supplierNameTv = (TextView) convertView.findViewById(R.id.tv_supplier_name);

                holder.retailPriceLayout = (ViewGroup) convertView.findViewById(R.id.ll_retail_price);

                holder.commissionLayout = (ViewGroup) convertView.findViewById(R.id.ll_commission);

                holder.wholesalePriceLayout = (ViewGroup) convertView.findViewById(R.id.ll_wholesale_price);

                holder.agentPriceLayout = (ViewGroup) convertView.findViewById(R.id.ll_agent_price);

                holder.storePriceLayout = (ViewGroup) convertView.findViewById(R.id.ll_store_price);

                holder.stockCountLayout = (ViewGroup) convertView.findViewById(R.id.ll_stock_count);

                holder.supplierNameLayout = (ViewGroup) convertView.findViewById(R.id.ll_supplier_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ProductItem productItem = productList.get(position);
            //设置复选框选择状态
            if (selectedItems.contains(productItem)) {
                // The checkbox tag mirrors the ticked state, and the row's click listener reads it
                // to decide whether to tick or untick.
                holder.batchSelect.setTag(true);
                holder.batchSelect.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                holder.batchSelect.setTag(false);
                holder.batchSelect.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
            holder.nameTv.setText(productItem.getProductTitle());

            //绑定产品类型数据
            switch (productItem.getType()) {
                // Type codes 1, 0, 4 and 5 each get a labelled, coloured badge, and any other code
                // hides the badge.
                case 1:
                    holder.wholesalerTv.setText(R.string.sale_self);
                    holder.wholesalerTv.setBackgroundColor(0xFF7FA3DF);
                    holder.wholesalerTv.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    holder.wholesalerTv.setText(R.string.sale_other);
                    holder.wholesalerTv.setBackgroundColor(0xFF8CBE52);
                    holder.wholesalerTv.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.wholesalerTv.setText(R.string.sale_agent);
                    holder.wholesalerTv.setBackgroundColor(0xFF8DBD58);
                    holder.wholesalerTv.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.wholesalerTv.setText(R.string.sale_store);
                    holder.wholesalerTv.setBackgroundColor(0xFF8DBD58);
                    holder.wholesalerTv.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.wholesalerTv.setText("");
                    holder.wholesalerTv.setVisibility(View.GONE);
            }
            // Retail price and commission rows show whenever the value is non-zero; store and
            // agent rows also need their has-price flag.
            setDoublePriceText(productItem.getDefaultPrice(),
                    holder.retailPriceTv, holder.retailPriceLayout, true);
            setDoublePriceText(productItem.getDefaultConmision(),
                    holder.commissionTv, holder.commissionLayout, true);
            holder.wholesalePriceTv.setText(productItem.getBatchPrice());
            // The wholesale row is shown only when the item has an agent price and a non-empty
            // batch price.
            holder.wholesalePriceLayout.setVisibility(productItem
                    .isHasAgentPrice() && !TextUtils.isEmpty(productItem.getBatchPrice()) ? View.VISIBLE
                    : View.GONE);
            setDoublePriceText(productItem.getStorePrice(),
                    holder.storePriceTv, holder.storePriceLayout,
                    productItem.isHasStorePrice());

            setDoublePriceText(productItem.getAgentPrice(),
                    holder.agentPriceTv, holder.agentPriceLayout,
                    productItem.isHasAgentPrice());

            holder.stockCountTv.setText(String.valueOf(productItem.getStockCount()));
            // The stock row is hidden at zero or below.
            holder.stockCountLayout.setVisibility(productItem.getStockCount() > 0 ? View.VISIBLE : View.GONE);

            holder.supplierNameTv.setText(productItem.getSupplierName());
            holder.supplierNameLayout.setVisibility(TextUtils.isEmpty(productItem.getSupplierName()) ? View.GONE: View.VISIBLE);
            // The photo is reloaded only when the URL is null or differs from the one last set on
            // this recycled ImageView, so rebinding the same row does not restart its load.
            if (productItem.getDefaultImg() == null || !productItem.getDefaultImg().equals(holder.ivProductPhoto.getTag())) {
                ImageLoader.getInstance().displayImage(productItem.getDefaultImg(),
                        holder.ivProductPhoto, displayOptions);
            }
            holder.ivProductPhoto.setTag(productItem.getDefaultImg());
            //绑定事件处理
            bindCheckListener(holder, position);

            return convertView;
        }

        /**
         * Shows one price when both bounds match, hides the row when both are 0, and shows a
         * min-max range in the gradient format when they differ. Example: 5 and 5 gives the
         * single-price text, and 5 and 8 gives the range text.
         */
        private void setPriceText(float minPrice, float maxPrice,
                                  TextView priceTv, View priceLayout) {
            String text = getResources().getString(R.string.pro_manage_retail);
            String gradientText = getResources().getString(R.string.pro_manage_retail_price);
            if (minPrice == maxPrice) {
                if (minPrice == 0f) {
                    priceLayout.setVisibility(View.GONE);
                    priceTv.setText("");
                } else {

                    priceLayout.setVisibility(View.VISIBLE);
                    priceTv.setText(String.format(text, minPrice));
                }
            } else {
                priceLayout.setVisibility(View.VISIBLE);
                priceTv.setText(String.format(gradientText, minPrice, maxPrice));
            }
        }

        /**
         * Hides the row and clears its text when the price is exactly 0. Otherwise the text is
         * always formatted with the retail format, but the row is shown only when isThisPrice is
         * true.
         */
        private void setDoublePriceText(double minPrice, TextView priceTv,
                                        View priceLayout, boolean isThisPrice ) {
            String text = getResources().getString(R.string.pro_manage_retail);
            if (minPrice == 0) {
                priceLayout.setVisibility(View.GONE);
                priceTv.setText("");
            } else {

                if (isThisPrice) {
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.GONE);
                }
                priceTv.setText(String.format(text, minPrice));
            }
        }


        /**
         * Captures the holder and position of each bind; a click toggles the row's membership in
         * selectedItems and its icon without a full adapter refresh.
         */
        private void bindCheckListener(final ViewHolder holder, final int position) {
            holder.batchSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //根据holder状态来选中/取消
                    if ((Boolean) holder.batchSelect.getTag()) { ///取消选择处理
                        // Uses the position bound at the last getView, so any change to
                        // productList needs notifyDataSetChanged before rows are clicked again.
                        selectedItems.remove(productList.get(position));
                        holder.batchSelect.setTag(false);
                        holder.batchSelect.setImageResource(R.drawable.ic_checkbox_unchecked);
                    } else {//选择处理
                        selectedItems.add(productList.get(position));
                        holder.batchSelect.setTag(true);
                        holder.batchSelect.setImageResource(R.drawable.ic_checkbox_checked);
                    }

                    //根据选中来选择全选的状态
                    // Unticking a row turns select-all off; ticking rows never turns it on, as only
                    // the select-all control may send isAll=1 (the server then acts on rows not loaded).
                    boolean isAll = (Boolean) selectAllIv.getTag() && productList.size() == selectedItems.size();

                    //设置全选按钮状态
                    if (isAll) {  ///全选
                        selectAllIv.setTag(true);
                        selectAllIv.setBackgroundResource(R.drawable.ic_checkbox_checked);
                    } else {
                        selectAllIv.setTag(false);
                        selectAllIv.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                    }
                }

            });
        }

    }

    /**
     * Cached child views for one item_batch row, stored as that row's tag.
     */
    class ViewHolder {
        ImageView batchSelect;
        ImageView ivProductPhoto;
        TextView wholesalerTv;
        TextView nameTv;
        TextView retailPriceTv;
        TextView commissionTv;
        TextView wholesalePriceTv;
        TextView agentPriceTv;
        TextView storePriceTv;
        ViewGroup retailPriceLayout;
        ViewGroup commissionLayout;
        ViewGroup wholesalePriceLayout;
        ViewGroup	agentPriceLayout;
        ViewGroup	storePriceLayout;
        TextView stockCountTv;
        ViewGroup stockCountLayout;
        TextView supplierNameTv;
        ViewGroup supplierNameLayout;
    }
}
