/*
 * Shows a paged list of the logged-in user's products, filtered by a state value from the fragment
 * arguments, and lets the user open, edit, share or delete each row. getRequestInfo builds the
 * list request from those arguments. The base list fragment then inflates rows through
 * newItemView, creates a holder once per row in setView, and fills it in bindItem. bindItem stores
 * the ProductItem as the tag of each action view, so the listeners from bindOptionListeners read
 * the item back at click time. A confirmed delete goes through submitProductOperation, whose
 * success broadcasts the refresh action this fragment registers for in initFindView, so onReceive
 * calls onRefresh and the list reloads. currentState and loginUser are shared by binding, click
 * handling and requests.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.AddedProductModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.ShareProductModel;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.productmanage.model.ProductItem;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;
import com.ixnotia.mobile.widget.dialog.CustomDialog;
import com.ixnotia.mobile.widget.window.BasePopupWindow;

import java.util.HashMap;

public class ProductCastellanListFragment extends BaseListFragment<ProductItem> implements View.OnClickListener {
    /**
     * Each startActivityForResult call in this fragment passes this code: the editor, publisher,
     * batch and cloud-goods screens.
     */
    private final static int REQUEST_CODE = 0x1001;
    /**
     * Argument keys: STATE_KEY carries the int list state, and CATEGORY_KEY carries a JSON string
     * that getRequestInfo parses into a ShopCategory.
     */
    public static final String STATE_KEY = "state";
    public static final String CATEGORY_KEY = "category";

    private DisplayImageOptions imageOptions;
    private ConfirmDialog confirmDialog;
    private BasePopupWindow sharePopup;

    private TextView batchOperationView;
    private TextView newProductView;

    private TextView emptyTextView;
    private Button emptyActionButton;
    private Button emptyCloudButton;

    /**
     * Sent as "state" with list requests, and defaults to 1 when the arguments lack STATE_KEY. It
     * also chooses the empty-list text, the visibility of row actions and whether tapping a row
     * opens the detail page.
     */
    private int currentState=1;
    /**
     * Only assigned in getRequestInfo, and only from CATEGORY_KEY; it stays null when that key is
     * absent.
     */
    private ShopCategory shopCategory;
    private LoginUser loginUser;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Kept in the base class field as well as used here.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_product_castellan_list, container, false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);

        // Read once when the view is built and never re-read, so every role check below uses this
        // snapshot until the view is recreated.
        loginUser = AppContext.getInstance().getLoginUser();
        // Images are cached in memory and on disk, and one placeholder covers loading, empty URL
        // and failure. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves
        // bitmap memory.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_product)
                .showImageForEmptyUri(R.drawable.ic_product)
                .showImageOnFail(R.drawable.ic_product)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        confirmDialog = new ConfirmDialog(getActivity());
        // This builds the share popup. It must run before any row can be bound,
        // because toggleSharePopup and dismissSharePopup use sharePopup without a null check.
        initSharePopup();

        batchOperationView = (TextView) view.findViewById(R.id.batch_operation);
        newProductView = (TextView) view.findViewById(R.id.new_product);
        batchOperationView.setOnClickListener(this);
        newProductView.setOnClickListener(this);

        emptyTextView = (TextView) view.findViewById(R.id.emptyTextView1);
        emptyActionButton = (Button) view.findViewById(R.id.emptyButton1);
        emptyActionButton.setOnClickListener(this);

        emptyCloudButton = (Button) view.findViewById(R.id.emptyButton2);
        emptyCloudButton.setOnClickListener(this);

        // 获取传入的参数
        Bundle args = getArguments();
        // The state must be read before the switch below, so the empty-list text matches the list
        // being shown.
        if (args != null && args.containsKey(STATE_KEY)) {
            currentState = args.getInt(STATE_KEY);
        }

        // 根据传入的state进行相应的修改:下架、待审核、草稿箱、上架
        switch (currentState) {
            case 1: // 上架
                emptyTextView.setText("您还没有发布/上架过任何产品");

                // Only agent-brand suppliers see the empty-list publish button; onClick sends it
                // to the same branch as new_product.
                if (loginUser.isAgentBrandSupplier()) {
                    emptyActionButton.setVisibility(View.VISIBLE);
                }
                break;

            case 4: // 下架
                emptyTextView.setText("您还没有下架过任何产品");
                break;

            case 3: // 草稿箱
                emptyTextView.setText("您的草稿箱空空如也");
                break;

            case 6: // 待审核
                // For state 6, the sub-account type 2 check wins over the platform-supplier check;
                // other users keep the layout's default text.
                if (loginUser != null) {
                    if (loginUser.isChildAccount(2)) {
                        emptyTextView.setText("你还没有申请过任何产品");
                    } else if (loginUser.isPlatformSupplier()) {
                        emptyTextView.setText("你还没有待审核的产品");
                    }
                }
                break;
        }

        // Supplier roles always get the batch and new-product actions. Any other user gets them
        // unless the publish-deny flag equals 1, which hides both.
        if (loginUser.isFactorySupplier() || loginUser.isBatchSupplier()
                || loginUser.isPlatformSupplier() || loginUser.isBrandSupplier()
                || loginUser.isAgentBrandSupplier()) {
            batchOperationView.setVisibility(View.VISIBLE);
            newProductView.setVisibility(View.VISIBLE);
        } else {
            if (loginUser.getPublishDenyFlag() == 1) {
                batchOperationView.setVisibility(View.GONE);
                newProductView.setVisibility(View.GONE);
            } else {
                batchOperationView.setVisibility(View.VISIBLE);
                newProductView.setVisibility(View.VISIBLE);
            }
        }

        // This is the same action that submitProductOperation broadcasts on success, so onReceive
        // can reload the list after a delete.
        registerReceiver("com.ixnotia.mobile.action.REFRESH_DATA");
    }

    @Override
    protected View newItemView(LayoutInflater inflater, ViewGroup parent, ProductItem item) {
        // Every row uses the same layout whatever the item, so setView's holder fits any item
        // bound later.
        return inflater.inflate(R.layout.item_product_manage_list_castellan, parent, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, ProductItem item) {
        // Only state 1 rows open the detail page, passing the product id and the current user's
        // id. Taps in any other state, or with no user, do nothing.
        if (currentState == 1 && loginUser != null) {
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            intent.putExtra("extra_proid", item.getProductId());
            intent.putExtra("extra_pro_weino", loginUser.getUserId());
            startActivity(intent);
        }
    }

    /**
     * Created once per inflated row in setView and reused by bindItem for every item later
     * recycled into that row.
     */
    class ProductViewHolder extends ItemListAdapter.Holder {

        ImageView productPhoto;
        TextView wholesalerTag;
        TextView productNameView;
        TextView retailPriceView;
        TextView agentPriceView;
        TextView supplyPriceView;
        TextView deputyPriceView;
        TextView dukePriceView;
        TextView brandSupplierView;
        TextView stockCountView;
        TextView auditStatusView;

        TextView editView;
        TextView deleteView;
        RelativeLayout shareView;
        ViewGroup optBarLayout;

        ViewGroup factoryPriceLayout;
        ViewGroup retailPriceLayout;
        ViewGroup supplyPriceLayout;
        ViewGroup deputyPriceLayout;
        ViewGroup dukePriceLayout;
        ViewGroup brandSupplierLayout;
        ViewGroup stockCountLayout;
        ViewGroup auditStatusLayout;
    }

    /**
     * Runs once per new row view, so only settings that don't depend on the item belong here; the
     * item reaches the listeners later through the tags set in bindItem.
     */
    @Override
    protected ItemListAdapter.Holder setView(View itemView) {

        ProductViewHolder viewHolder = new ProductViewHolder();
        viewHolder.productPhoto = (ImageView) itemView.findViewById(R.id.iv_product_photo);
        viewHolder.wholesalerTag = (TextView) itemView.findViewById(R.id.is_wholesaler_tv);
        viewHolder.productNameView = (TextView) itemView.findViewById(R.id.tv_product_name);
        viewHolder.retailPriceView = (TextView) itemView.findViewById(R.id.tv_price);
        viewHolder.agentPriceView = (TextView) itemView.findViewById(R.id.tv_detail_agent_price);
        viewHolder.supplyPriceView = (TextView) itemView.findViewById(R.id.tv_supply_commodity_price);
        viewHolder.deputyPriceView = (TextView) itemView.findViewById(R.id.tv_castellan_candidate);
        viewHolder.dukePriceView = (TextView) itemView.findViewById(R.id.tv_castellan);
        viewHolder.brandSupplierView = (TextView) itemView.findViewById(R.id.tv_brand_supplier);
        viewHolder.stockCountView = (TextView) itemView.findViewById(R.id.tv_stock_count);
        viewHolder.auditStatusView = (TextView) itemView.findViewById(R.id.tv_audit_status);
        viewHolder.factoryPriceLayout = (ViewGroup) itemView.findViewById(R.id.ll_factory_price);
        viewHolder.retailPriceLayout = (ViewGroup) itemView.findViewById(R.id.ll_advice_retail_price);
        viewHolder.supplyPriceLayout = (ViewGroup) itemView.findViewById(R.id.ll_supply_commodity_price);
        viewHolder.deputyPriceLayout = (ViewGroup) itemView.findViewById(R.id.ll_castellan_candidate);
        viewHolder.dukePriceLayout = (ViewGroup) itemView.findViewById(R.id.ll_castellan);
        viewHolder.brandSupplierLayout = (ViewGroup) itemView.findViewById(R.id.ll_brand_supplier);
        viewHolder.stockCountLayout = (ViewGroup) itemView.findViewById(R.id.ll_stock_count);
        viewHolder.auditStatusLayout = (ViewGroup) itemView.findViewById(R.id.ll_audit_status);

        viewHolder.editView = (TextView) itemView.findViewById(R.id.tv_edit);
        viewHolder.shareView = (RelativeLayout) itemView.findViewById(R.id.rl_share);
        viewHolder.deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
        viewHolder.optBarLayout = (ViewGroup) itemView.findViewById(R.id.ll_opt_bar);

        // The button label is fixed when the row is created and not reset in bindItem. It reads as
        // review only for state 6 when the user is a platform supplier but not sub-account type 2,
        // and as edit otherwise.
        if (currentState == 6 && loginUser != null && loginUser.isPlatformSupplier() && !loginUser.isChildAccount(2)) {
            viewHolder.editView.setText("审核");
        } else {
            viewHolder.editView.setText("编辑");
        }

        bindOptionListeners(viewHolder);
        return viewHolder;
    }

    /**
     * One set of listeners per row. Each listener reads the item from the clicked view's tag at
     * click time, so a recycled row always acts on the item bindItem last tagged it with.
     */
    private void bindOptionListeners(ProductViewHolder viewHolder) {
        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProductItem item = (ProductItem)v.getTag();
                // Type 1 items open ProductEditActivity keyed by product_id. Any other type opens
                // ProductPublishActivity with productID and the supplier id as productOwnerId.
                if (item.getType() == 1) {
                    Intent intent = new Intent(getActivity(), ProductEditActivity.class);
                    intent.putExtra("product_id", item.getProductId());
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Intent intent = new Intent(getActivity(), ProductPublishActivity.class);
                    intent.putExtra("productID", item.getProductId());
                    intent.putExtra("productOwnerId", item.getSupplierWeiId());
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        viewHolder.shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProductItem item = (ProductItem) v.getTag();
                toggleSharePopup(v, item);
            }
        });

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ProductItem item = (ProductItem) v.getTag();
                // confirmDialog is one instance shared by all rows. Each tap replaces its confirm
                // listener, so onConfirm deletes the item from the last tapped row.
                confirmDialog.setTitle(getActivity().getTitle());
                confirmDialog.show();
                confirmDialog.setHeaderVisible(false);
                confirmDialog.setBodyText(getString(R.string.delete_product_tip));
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Builds a one-element ids array; product 42 gives [{"proNo":"42"}]. If
                        // put fails, the stack trace is printed and no request is sent.
                        JSONArray proNoList = new JSONArray();
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("proNo", String.valueOf(item.getProductId()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        proNoList.add(jo);
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("fun", "delete");
                        params.put("ids", proNoList.toString());
                        // isAll 0 limits the operation to the listed ids. The current state goes
                        // along so the request carries the list it came from.
                        params.put("isAll", 0);
                        params.put("state", currentState);
                        submitProductOperation(params);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

    }

    @Override
    protected void bindItem(View itemView, ItemListAdapter.Holder holder, ProductItem item) {
        // Runs on every bind of a possibly recycled row, so each view whose visibility varies is
        // set in both branches; otherwise a row would keep the previous item's tag, prices or
        // status.
        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        viewHolder.productNameView.setText(item.getProductTitle());
        // Types 0, 1, 4, 5 and 7 show a labelled tag with its own background. Any other type
        // clears the text and hides the tag.
        switch (item.getType()) {
            case 0:
                viewHolder.wholesalerTag.setText(R.string.sale_other);
                viewHolder.wholesalerTag.setBackgroundColor(-7553454);
                viewHolder.wholesalerTag.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewHolder.wholesalerTag.setText(R.string.sale_self);
                viewHolder.wholesalerTag.setBackgroundColor(-8412193);
                viewHolder.wholesalerTag.setVisibility(View.VISIBLE);
                break;
            case 4:
                viewHolder.wholesalerTag.setText(R.string.sale_agent);
                viewHolder.wholesalerTag.setBackgroundColor(-7488168);
                viewHolder.wholesalerTag.setVisibility(View.VISIBLE);
                break;
            case 5:
                viewHolder.wholesalerTag.setText(R.string.sale_store);
                viewHolder.wholesalerTag.setBackgroundColor(-7488168);
                viewHolder.wholesalerTag.setVisibility(View.VISIBLE);
                break;
            case 7:
                viewHolder.wholesalerTag.setText(R.string.sale_agent);
                viewHolder.wholesalerTag.setBackgroundColor(-12467306);
                viewHolder.wholesalerTag.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.wholesalerTag.setText("");
                viewHolder.wholesalerTag.setVisibility(View.GONE);
                break;
        }

        // 厂商指导价
        setPriceText(item.getDefaultPrice(), viewHolder.retailPriceView, viewHolder.factoryPriceLayout, true);

        // 代理价/供货价/副掌门候选/掌门人
        if (item.getBrandAgentPrice() != null) {
            // When the brand-agent price object is null, the else branch hides all four of these
            // layouts at once rather than one price at a time.
            setPriceText(item.getBrandAgentPrice().getAgentPrice(), viewHolder.agentPriceView, viewHolder.retailPriceLayout, true);
            setPriceText(item.getBrandAgentPrice().getSupplyPrice(), viewHolder.supplyPriceView, viewHolder.supplyPriceLayout, true);
            setPriceText(item.getBrandAgentPrice().getDeputyPrice(), viewHolder.deputyPriceView, viewHolder.deputyPriceLayout, true);
            setPriceText(item.getBrandAgentPrice().getDukePrice(), viewHolder.dukePriceView, viewHolder.dukePriceLayout, true);
        } else {
            viewHolder.retailPriceLayout.setVisibility(View.GONE);
            viewHolder.supplyPriceLayout.setVisibility(View.GONE);
            viewHolder.deputyPriceLayout.setVisibility(View.GONE);
            viewHolder.dukePriceLayout.setVisibility(View.GONE);
        }

        // 品牌供应商
        if (item.getSupplierName() != null) {
            viewHolder.brandSupplierLayout.setVisibility(View.VISIBLE);
            viewHolder.brandSupplierView.setText(item.getSupplierName());
        } else {
            viewHolder.brandSupplierLayout.setVisibility(View.GONE);
        }

        // 产品库存
        viewHolder.stockCountView.setText(String.valueOf(item.getStockCount()));
        // The count text is always set, but the row shows only for a positive count; 0 or a
        // negative count hides it.
        viewHolder.stockCountLayout.setVisibility(item.getStockCount() > 0 ? View.VISIBLE : View.GONE);

        // 审核状态
        viewHolder.auditStatusView.setText(item.getStatusIntro());
        // The audit note appears only in state 6, and only when the status intro is non-empty.
        if (currentState == 6 && !TextUtils.isEmpty(item.getStatusIntro())) {
            viewHolder.auditStatusLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.auditStatusLayout.setVisibility(View.GONE);
        }

        // The photo's tag holds the URL last loaded into it. When the row is rebound to the same
        // URL the load is skipped, which avoids a flicker. A null URL always goes to the loader,
        // which shows the empty-URI placeholder.
        if (item.getDefaultImg() == null || !item.getDefaultImg().equals(viewHolder.productPhoto.getTag()))
            ImageLoader.getInstance().displayImage(item.getDefaultImg(), viewHolder.productPhoto, imageOptions);
        viewHolder.productPhoto.setTag(item.getDefaultImg());

        // These tags are how the listeners from bindOptionListeners find the item for this row.
        viewHolder.editView.setTag(item);
        viewHolder.shareView.setTag(item);
        viewHolder.deleteView.setTag(item);

        // Runs last because it also sets the divider and action-bar visibility from the button
        // states just decided.
        updateOptionVisibility(viewHolder, item);
    }

    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        // The page size is forced to 10 each time a request is built.
        pageSize = 10;
        AQUtil.RequestInfo req = new AQUtil.RequestInfo(ApiUrls.PRODUCT_LIST);
        req.params = new HashMap<String, Object>();
        Bundle args = getArguments();
        if (args != null) {
            // The state is read again for every request; with the same arguments it matches the
            // value set in initFindView.
            if (args.containsKey(STATE_KEY))
                currentState = args.getInt(STATE_KEY);
            // state and classId go into the request only when arguments exist; with no arguments
            // the request carries no params.
            req.params.put("state", currentState);
            if (args.containsKey(CATEGORY_KEY)) {
                // The category is parsed on every request. If CATEGORY_KEY is absent, shopCategory
                // keeps whatever it held before, which is null at first.
                shopCategory = JSON.parseObject(
                        args.getString(CATEGORY_KEY), ShopCategory.class);
            }

            // classId is sent only when both the category and its class id are non-null.
            if (shopCategory != null && shopCategory.getClassId() != null)
                req.params.put("classId", shopCategory.getClassId());
        }
        return req;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The empty-list button falls through to the new_product branch and behaves the same way.
        case R.id.emptyButton1:
        case R.id.new_product: // 发布/上架 - 产品
            // Agent-brand suppliers open the editor with product_id -1 instead of an existing id.
            // Brand agents and the castellan, castellan-candidate and captain roles get a
            // not-supported dialog. Everyone else is told to apply through the supplier entry
            // page.
            if (loginUser.isAgentBrandSupplier()) {
                Intent intent = new Intent(getActivity(), ProductEditActivity.class);
                intent.putExtra("product_id", -1);
                startActivityForResult(intent, REQUEST_CODE);
            } else if (loginUser.isBrandAgent() || loginUser.isCastellan() || loginUser.isCastellanCandidate() || loginUser.isCaptain()) { // 判断是否是品牌代理及下线
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                builder.setMessage("该身份不支持发布产品!");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else { // 其它情况需提示需进入"我的"-"供应商进驻"页面申请供应商进驻业务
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
            break;

        case R.id.batch_operation:
            Intent intent = new Intent(getActivity(), ProductBatchOptActivity.class);
            // Sends every item loaded so far as JSON. onsale is true only in state 1, and type is
            // 6 for factory or batch suppliers and 1 otherwise.
            intent.putExtra("datas", JSON.toJSONString(items));
            intent.putExtra("onsale", currentState == 1);

            if (loginUser.isFactorySupplier() || loginUser.isBatchSupplier()) {
                intent.putExtra("type", 6);
            } else {
                intent.putExtra("type", 1);
            }

            intent.putExtra("state", currentState);
            startActivityForResult(intent, REQUEST_CODE);
            break;

        case R.id.emptyButton2:
            Intent cloudGoodsIntent = new Intent(getActivity(), HomePageCloudGoodsActivity.class);
            // from="pm" is passed to the cloud-goods screen so it gets a fixed origin value.
            cloudGoodsIntent.putExtra("from", "pm");
            startActivityForResult(cloudGoodsIntent, REQUEST_CODE);

            break;
        default:
            break;
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only broadcasts whose call_url is the edit-save, publish or operation URL trigger a
        // reload. A delete here sends PRODUCT_OPERATION, so it always refreshes this list; any
        // other call_url is ignored.
        if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(action)) {
            String actioUrl = intent.getStringExtra("call_url");
            if (ApiUrls.PRODUCT_EDIT_SAVE.equals(actioUrl) || ApiUrls.PRODUCT_PUBLISH.equals(actioUrl)
                    || ApiUrls.PRODUCT_OPERATION.equals(actioUrl)) {
                onRefresh();
            }
        }
    }

    /**
     * 设置所有产品界面的列表项右侧“零售价/供货价”的显示
     */
    private void setPriceText(double price, TextView tv,View view,boolean flag) {
        // The string resource is used as a format pattern, with the double price as its only
        // argument.
        String strRetail = getActivity().getResources().getString(R.string.pro_manage_retail);

        // The price is compared exactly with 0: zero hides the layout and clears the text. For any
        // other price, flag decides the layout's visibility and the text is always formatted.
        if (price == 0) {
            view.setVisibility(View.GONE);
            tv.setText("");
        }else {
            if (flag) {
                view.setVisibility(View.VISIBLE);
            }else {
                view.setVisibility(View.GONE);
            }
            tv.setText(String.format(strRetail, price));
        }
    }



    private void updateOptionVisibility(ProductViewHolder viewHolder, ProductItem item) {
        // Points the shared aQuery at this row, so the id lookups at the end of this method find
        // the dividers inside this row. It must come before those lookups.
        aQuery.recycle(viewHolder.getItemView());

        // States 1, 3 and 4 apply the same rule: agent-brand suppliers get share, edit and delete,
        // and everyone else gets share only. States not listed keep the button visibility from the
        // layout or from the row's earlier bind.
        switch (currentState) {
            case 3: // 草稿箱
                if (loginUser.isAgentBrandSupplier()) { // 厂商
                    viewHolder.shareView.setVisibility(View.VISIBLE);
                    viewHolder.editView.setVisibility(View.VISIBLE);
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.shareView.setVisibility(View.VISIBLE);
                    viewHolder.editView.setVisibility(View.GONE);
                    viewHolder.deleteView.setVisibility(View.GONE);
                }
                break;
            case 1: // 上架
                if (loginUser.isAgentBrandSupplier()) { // 厂商
                    viewHolder.shareView.setVisibility(View.VISIBLE);
                    viewHolder.editView.setVisibility(View.VISIBLE);
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.shareView.setVisibility(View.VISIBLE);
                    viewHolder.editView.setVisibility(View.GONE);
                    viewHolder.deleteView.setVisibility(View.GONE);
                }
                break;
            case 4: // 下架
                if (loginUser.isAgentBrandSupplier()) { // 厂商
                    viewHolder.shareView.setVisibility(View.VISIBLE);
                    viewHolder.editView.setVisibility(View.VISIBLE);
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.shareView.setVisibility(View.VISIBLE);
                    viewHolder.editView.setVisibility(View.GONE);
                    viewHolder.deleteView.setVisibility(View.GONE);
                }
                break;
            case 6: // 待审核
                // In state 6 share is always hidden. Sub-account type 2 is checked first, then
                // platform supplier or sub-account type 1. Both of those branches show edit and
                // hide delete only for items whose status is 6; other users get neither action.
                viewHolder.shareView.setVisibility(View.GONE);

                if (loginUser.isChildAccount(2)) {
                    viewHolder.editView.setVisibility(View.VISIBLE);
                    // 状态为6的产品不显示删除按钮
                    if (item.getStatus() == 6) {
                        viewHolder.deleteView.setVisibility(View.GONE);
                    } else {
                        viewHolder.deleteView.setVisibility(View.VISIBLE);
                    }
                } else if (loginUser.isPlatformSupplier() || loginUser.isChildAccount(1)) {
                    viewHolder.editView.setVisibility(View.VISIBLE);
                    // 状态为6的产品不显示删除按钮
                    if (item.getStatus() == 6) {
                        viewHolder.deleteView.setVisibility(View.GONE);
                    } else {
                        viewHolder.deleteView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    viewHolder.editView.setVisibility(View.GONE);
                    viewHolder.deleteView.setVisibility(View.GONE);
                }
                break;
        }

        // Each divider copies the visibility of the button next to it, so no divider is left
        // beside a hidden button.
        aQuery.id(R.id.rl_share_divider).visibility(viewHolder.shareView.getVisibility());
        aQuery.id(R.id.tv_delete_divider).visibility(viewHolder.deleteView.getVisibility());

        // 全部不显示时隐藏操作栏
        if (viewHolder.editView.getVisibility() == View.GONE && viewHolder.deleteView.getVisibility() == View.GONE
                && viewHolder.shareView.getVisibility() == View.GONE) {
            viewHolder.optBarLayout.setVisibility(View.GONE);
        } else {
            viewHolder.optBarLayout.setVisibility(View.VISIBLE);
        }
        aQuery.id(R.id.ll_opt_bar_divider).visibility(viewHolder.optBarLayout.getVisibility());
    }

    private void initSharePopup() {
        // Built once and reused for every row; toggleSharePopup passes the target product through
        // setTag before showing it.
        sharePopup = new BasePopupWindow(getActivity(), R.layout.item_edit_manage_product_spinner_share) {

            @Override
            public void initViews(View v) {
                v.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Reads the product from the popup tag and dismisses the popup before
                        // sharing. It sends pid and shopNo as JSON to SocialShare along with the
                        // session ticket.
                        AddedProductModel model = (AddedProductModel) sharePopup.getTag();
                        sharePopup.dismiss();
                        ShareProductModel shareModel = new ShareProductModel();
                        shareModel.pid = model.getProductid();
                        shareModel.shopNo = model.getUpWeiId();
                        SocialShare socialShare = new SocialShare(getActivity(), JSON.toJSONString(shareModel),
                                                        AppContext.getInstance().getTicket(), 1, null);
                        socialShare.share(new LoadingDialog(getActivity()));
                    }
                });
                v.findViewById(R.id.txt_offline).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the push screen with the tagged product as an extra, then
                        // dismisses the popup.
                        AddedProductModel product = (AddedProductModel) sharePopup.getTag();
                        Intent intent = new Intent(getActivity(), ProductPushActivity.class);
                        intent.putExtra("product", product);
                        ProductCastellanListFragment.this.startActivity(intent);
                        sharePopup.dismiss();
                    }
                });
            }
        };

        // set the background drawable of the popup window
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
    }

    /**
     * Does nothing when the popup is not showing.
     */
    public void dismissSharePopup() {
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * If the popup is open, any share tap only closes it, and a second tap is needed to open it
     * for another row. The supplier id is the fallback shop id, replaced by the current user's id
     * whenever a user is logged in.
     */
    private void toggleSharePopup(View anchor, ProductItem item) {
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            int weiId = item.getSupplierWeiId();
            if (null != loginUser) {
                weiId = loginUser.getUserId();
            }
            AddedProductModel product = new AddedProductModel();
            product.setProductid(item.getProductId());
            product.setUpWeiId(weiId);
            sharePopup.setTag(product);
            sharePopup.showNearView(anchor);
        }
    }

    private void submitProductOperation(HashMap<String, Object> params) {
        // Adds the session ticket under the key "tiket" unless the caller already set it. Null
        // params skip this step but are still passed on to the request.
        if (params != null && !params.containsKey("tiket")) {
            params.put("tiket", AppContext.getInstance().getTicket());
        }

        AQUtil.RequestInfo req = new AQUtil.RequestInfo(ApiUrls.PRODUCT_OPERATION, params);
        // Success does not touch the list directly; the broadcast with PRODUCT_OPERATION makes
        // onReceive call onRefresh. On error, the server message is toasted only when it is
        // non-empty, so a silent failure leaves the list unchanged.
        request(req, null, new AQUtil.ObjectCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject t) {
                Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                intent.putExtra("call_url", ApiUrls.PRODUCT_OPERATION);
                ProductCastellanListFragment.this.sendBroadcast(intent);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (!TextUtils.isEmpty(msg))
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
