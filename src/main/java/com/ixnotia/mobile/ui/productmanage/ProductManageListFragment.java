/*
 * Shows a paged list of the seller's products for one state taken from the arguments (on sale 1,
 * drafts 3, off shelf 4, pending review 6, per the branch comments) and an optional shop category.
 * Each row offers edit, share, off-shelf, on-shelf and delete actions. The inherited list
 * machinery calls getRequestInfo to build the PRODUCT_LIST request, then createItemView and
 * setView to make each row, and bindViewHolder to fill it. Each row's action views carry the bound
 * ProductItem in their tag, and the shared listeners read it back from there. Shelf and delete
 * calls go through submitProductAction, whose success broadcast reaches onReceive and reloads
 * every registered list.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;
import com.ixnotia.mobile.widget.window.BasePopupWindow;

import java.util.HashMap;

/**
 *  商品管理 列表页
 */
public class ProductManageListFragment extends BaseListFragment<ProductItem> implements View.OnClickListener {

    /**
     * Caches one row's views. setView fills it once per inflated row, and bindViewHolder reuses it
     * for every item later shown in that row.
     */
    class ProductItemViewHolder extends ItemListAdapter.Holder{
        ImageView productPhoto; //商家产品图
        TextView productName;   //产品名称
        /* 顶部标签 0,外采 1,自营 4,代理 5,店铺 */
        TextView wholesalerTag; //标签

        /**
         * Value views for price, stock and review status. Each sits in one of the matching layouts
         * below, which bindViewHolder hides when the value is zero or empty.
         */
        TextView factoryPriceText;
        TextView advicePriceText;
        TextView stockCountText;
        TextView auditStatusText;

        TextView editButton;        //编辑 按钮
        TextView downShelveButton;  //下架 按钮【卖家正常状态】
        TextView upShelveButton;    //上架 按钮【卖家下架状态】
        TextView deleteButton;      //删除 按钮
        RelativeLayout shareButton;     //分享 按钮

        /**
         * Container of the five action buttons. updateOperationVisibility hides it when all five
         * are gone.
         */
        ViewGroup operationBar;

        ViewGroup factoryPriceLayout;
        ViewGroup advicePriceLayout;
        ViewGroup stockCountLayout;
        ViewGroup auditStatusLayout;
    }

    /**
     * Argument keys. STATE_KEY holds an int state, and CATEGORY_KEY holds a JSON string that is
     * parsed into a ShopCategory.
     */
    public static final String STATE_KEY = "state";
    public static final String CATEGORY_KEY = "category";

    // batch_operation
    private TextView batchOperationView;
    /**
     * Request code shared by every activity this fragment starts for a result.
     */
    private static final int REQUEST_CODE = 4097;
    private TextView postProductView;
    private TextView newProductView;
    private TextView emptyText;
    private Button emptyPrimaryButton;
    private Button emptySecondaryButton;

    private DisplayImageOptions imageOptions;

    /**
     * Set by getRequestInfo when the arguments carry a category. onClick reuses it so the batch
     * screen gets the same classId as the list request. It stays null when no category was passed.
     */
    private ShopCategory shopCategory;

    /**
     * Sent to the server as "state" and used to pick the empty text, the visible buttons and the
     * edit label. It stays 1 when the arguments lack STATE_KEY.
     */
    private int currentState = 1; //默认是在售的

    /**
     * One dialog shared by all rows. Each delete tap replaces its confirm listener, so confirming
     * acts on the product whose delete was tapped last.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Popup shared by all rows. Its tag holds the AddedProductModel built for the row whose share
     * button opened it.
     */
    private BasePopupWindow sharePopup;

    /**
     * Fetched once in initFindView. The role checks in the empty view, the row binding and the
     * click handlers all read this field.
     */
    private LoginUser loginUser;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Stores the inflater in the inherited field before inflating the page layout.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_product_manage_list, container, false);
    }

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);

        loginUser = AppContext.getInstance().getLoginUser();

        // Built once and passed to every image load: memory and disk caching, RGB_565 bitmaps, and
        // the product placeholder for loading, an empty URL and failure.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_product)
                .showImageForEmptyUri(R.drawable.ic_product)
                .showImageOnFail(R.drawable.ic_product)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Created once here and reused by every delete tap.
        confirmDialog = new ConfirmDialog(getActivity());

        // Built up front so toggleSharePopup only has to set a tag and show it.
        initSharePopup();

        batchOperationView = (TextView) rootView.findViewById(R.id.batch_operation);
        postProductView = (TextView) rootView.findViewById(R.id.post_product);
        newProductView = (TextView) rootView.findViewById(R.id.new_product);
        batchOperationView.setOnClickListener(this);
        postProductView.setOnClickListener(this);
        newProductView.setOnClickListener(this);
        emptyText = (TextView) rootView.findViewById(R.id.emptyTextView1);
        emptyPrimaryButton = (Button) rootView.findViewById(R.id.emptyButton1);
        emptyPrimaryButton.setOnClickListener(this);
        emptySecondaryButton = (Button) rootView.findViewById(R.id.emptyButton2);
        emptySecondaryButton.setOnClickListener(this);

        // The state is read here for the empty view; getRequestInfo reads the same key again each
        // time it builds a request.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(STATE_KEY)) {
                currentState = arguments.getInt(STATE_KEY);
            }
        }

        // Picks the empty-page text and buttons per state. For example, in state 1 a user who is
        // neither isChildAccount(2) nor a platform or brand supplier sees both empty buttons.
        // State 4 changes only the text and leaves both buttons as the layout defines them.
        switch (currentState) {
            case 1:
                emptyText.setText("您还没有发布/上架过任何产品");
                emptyPrimaryButton.setVisibility(View.VISIBLE);
                if (loginUser.isChildAccount(2)) {
                    emptySecondaryButton.setVisibility(View.GONE);

                } else {
                    if (loginUser.isPlatformSupplier() || loginUser.isBrandSupplier())
                        emptySecondaryButton.setVisibility(View.GONE);
                    else
                        emptySecondaryButton.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                emptyText.setText("您的草稿箱空空如也");
                emptyPrimaryButton.setVisibility(View.VISIBLE);

                break;
            case 4:
                emptyText.setText("您还没有下架过任何产品");
                break;

            case 6:
                // In state 6 only isChildAccount(2) users and platform suppliers get their own
                // text; anyone else keeps the layout's text.
                if (loginUser != null) {

                    if (loginUser.isChildAccount(2)) {
                        emptyText.setText("你还没有申请过任何产品");
                    }else if (loginUser.isPlatformSupplier()) {
                        emptyText.setText("你还没有待审核的产品");

                    }
                }
                break;
        }

        // Top bar: isChildAccount(2) users lose both the batch and post actions, platform and
        // brand suppliers lose only post, and new_product stays visible for everyone.
        if (loginUser.isChildAccount(2)) {
            batchOperationView.setVisibility(View.GONE);
            postProductView.setVisibility(View.GONE);

        }else if (loginUser.isPlatformSupplier() || loginUser.isBrandSupplier()) {
            postProductView.setVisibility(View.GONE);
        }
        // Registers for the refresh action so onReceive can reload this list when a product change
        // is broadcast, including by this fragment's own submitProductAction.
        registerReceiver("com.ixnotia.mobile.action.REFRESH_DATA");
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, ProductItem clickItem) {
        return inflater.inflate(R.layout.item_product_manage_list_for_child2, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder setView(View view) {
        // Each view is looked up once per inflated row, so binding does not search the row's tree
        // again.
        ProductItemViewHolder holder = new ProductItemViewHolder();
        holder.productPhoto = (ImageView) view.findViewById(R.id.iv_product_photo);
        holder.wholesalerTag = (TextView) view.findViewById(R.id.is_wholesaler_tv);
        holder.productName = (TextView) view.findViewById(R.id.tv_product_name);
        holder.factoryPriceText = (TextView) view.findViewById(R.id.tv_factory_price);
        holder.advicePriceText = (TextView) view.findViewById(R.id.tv_advice_retail_price);
        holder.stockCountText = (TextView) view.findViewById(R.id.tv_stock_count);
        holder.auditStatusText = (TextView) view.findViewById(R.id.tv_audit_status);

                    holder.factoryPriceLayout = (ViewGroup) view.findViewById(R.id.ll_factory_price);
                    holder.advicePriceLayout = (ViewGroup) view.findViewById(R.id.ll_advice_retail_price);
                    holder.stockCountLayout = (ViewGroup) view.findViewById(R.id.ll_stock_count);
                    holder.auditStatusLayout = (ViewGroup) view.findViewById(R.id.ll_audit_status);


        holder.editButton = (TextView) view.findViewById(R.id.tv_edit);
        holder.shareButton = (RelativeLayout) view.findViewById(R.id.rl_share);
        holder.downShelveButton = (TextView) view.findViewById(R.id.tv_down_shelve);
        holder.upShelveButton = (TextView) view.findViewById(R.id.tv_up_shelve);
        holder.deleteButton = (TextView) view.findViewById(R.id.tv_delete);
        holder.operationBar = (ViewGroup) view.findViewById(R.id.ll_opt_bar);
        //设置编辑按钮，是编辑还是审核
        if (currentState != 6 || loginUser == null || !loginUser.isPlatformSupplier() || loginUser.isChildAccount(2)) {//如果不是平台供应商
            holder.editButton.setText("编辑");
        }else {
            holder.editButton.setText("审核");
        }

        // Listeners are attached once per holder. They take the product from the view tag that
        // bindViewHolder sets, so a reused row acts on its current item.
        bindItemListeners(holder);
        return holder;
    }

    @Override
    protected void bindViewHolder(View parent, ItemListAdapter.Holder holder, ProductItem model) {
        ProductItemViewHolder productItemViewHolder = (ProductItemViewHolder) holder;

        productItemViewHolder.productName.setText(model.getProductTitle());

        // Types 0, 1, 4 and 5 each get their own label and background colour. Any other type
        // clears and hides the tag so a reused row does not keep an old label.
        switch (model.getType()) {
            case 0:     //外采
                productItemViewHolder.wholesalerTag.setText(R.string.sale_other);
                productItemViewHolder.wholesalerTag.setBackgroundColor(0xFF8CBE52);
                productItemViewHolder.wholesalerTag.setVisibility(View.VISIBLE);
                break;
            case 1:     //自营，蓝色
                productItemViewHolder.wholesalerTag.setText(R.string.sale_self);
                productItemViewHolder.wholesalerTag.setBackgroundColor(0xFF7FA3DF);
                productItemViewHolder.wholesalerTag.setVisibility(View.VISIBLE);
                break;
            case 4:     //代理，绿色
                productItemViewHolder.wholesalerTag.setText(R.string.sale_agent);
                productItemViewHolder.wholesalerTag.setBackgroundColor(0xFF8DBD58);
                productItemViewHolder.wholesalerTag.setVisibility(View.VISIBLE);
                break;
            case 5:     //店铺，绿色
                productItemViewHolder.wholesalerTag.setText(R.string.sale_store);
                productItemViewHolder.wholesalerTag.setBackgroundColor(0xFF8DBD58);
                productItemViewHolder.wholesalerTag.setVisibility(View.VISIBLE);
                break;
            default:
                productItemViewHolder.wholesalerTag.setText("");
                productItemViewHolder.wholesalerTag.setVisibility(View.GONE);
                break;
        }

        // Both calls pass true, so each price line shows only for a nonzero price. For example, a
        // factory price of 0 hides its line, and 12.5 shows it formatted by pro_manage_retail.
        setPriceText(model.getFactoryPrice(), productItemViewHolder.factoryPriceText, productItemViewHolder.factoryPriceLayout, true);
        setPriceText(model.getAdvicePrice(), productItemViewHolder.advicePriceText, productItemViewHolder.advicePriceLayout, true);

        productItemViewHolder.stockCountText.setText(String.valueOf(model.getStockCount()));
        // The stock text is always set, but its line shows only for counts above zero.
        productItemViewHolder.stockCountLayout.setVisibility(model.getStockCount() > 0 ? View.VISIBLE : View.GONE);


        // The status text is always set, but its line shows only in state 6 and only when the text
        // is non-empty.
        productItemViewHolder.auditStatusText.setText(model.getStatusIntro());//进度(根据状态码)
        //如果不显示报名状态
        if (currentState != 6 || TextUtils.isEmpty(model.getStatusIntro()))
            productItemViewHolder.auditStatusLayout.setVisibility(View.GONE);
        else
            productItemViewHolder.auditStatusLayout.setVisibility(View.VISIBLE);

        // The image is reloaded only when the URL is null or differs from the URL tagged on the
        // view. Rebinding the same product therefore keeps the loaded bitmap instead of flashing
        // the placeholder. A null URL shows the empty-URI placeholder and leaves a null tag.
        if (model.getDefaultImg() == null || !model.getDefaultImg().equals(productItemViewHolder.productPhoto.getTag())) {
            ImageLoader.getInstance().displayImage(model.getDefaultImg(),productItemViewHolder.productPhoto,imageOptions);
        }
        productItemViewHolder.productPhoto.setTag(model.getDefaultImg());
        // Each action view carries the bound product, so the shared listeners from
        // bindItemListeners know which item was tapped.
        productItemViewHolder.editButton.setTag(model);
        productItemViewHolder.shareButton.setTag(model);
        productItemViewHolder.downShelveButton.setTag(model);
        productItemViewHolder.upShelveButton.setTag(model);
        productItemViewHolder.deleteButton.setTag(model);

        // Runs last so the action bar reflects this item's type and the user's role in the current
        // state.
        updateOperationVisibility(productItemViewHolder, model);
    }

    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        // The page size is set to 10 every time a request is built.
        pageSize = 10;// 显示每页10个产品
        AQUtil.RequestInfo request = new AQUtil.RequestInfo(ApiUrls.PRODUCT_LIST);
        request.params = new HashMap<String, Object>();

        // The state and category are re-read from the arguments on every build. Without arguments
        // the request has neither a state nor a classId parameter.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(STATE_KEY)) {
                currentState = arguments.getInt(STATE_KEY);
            }
            request.params.put("state", currentState);
            if (arguments.containsKey(CATEGORY_KEY)) {
                // Each parse replaces shopCategory. When the key is absent, any earlier value is
                // kept.
                shopCategory = JSON.parseObject(arguments.getString(CATEGORY_KEY), ShopCategory.class);
            }
            // classId is added only when a category with a non-null id exists.
            if (shopCategory != null && shopCategory.getClassId() != null) {
                request.params.put("classId", shopCategory.getClassId());
            }
        }
        return request;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // new_product and the first empty button share this path: both open the edit screen
            // with a product_id of -1 instead of an existing id.
            case R.id.new_product:
            case R.id.emptyButton1://发布明细产品
                Intent intent = new Intent(getActivity(), ProductEditActivity.class);
                intent.putExtra("product_id", -1);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.post_product:
            // The post button and the second empty button both open the cloud goods screen, tagged
            // from "pm".
            case R.id.emptyButton2://发布云货源
                Intent postIntent = new Intent(getActivity(), HomePageCloudGoodsActivity.class);
                postIntent.putExtra("from", "pm");//product manage
                startActivityForResult(postIntent, REQUEST_CODE);
                break;
            case R.id.batch_operation:
                // Hands the batch screen the items currently held by the list, as a JSON string,
                // plus whether this is the on-sale state.
                Intent batchIntent = new Intent(getActivity(), ProductBatchOptActivity.class);
                batchIntent.putExtra("datas", JSON.toJSONString(items));
                batchIntent.putExtra("onsale", currentState == 1);

                // The type is 6 for factory or batch suppliers and 1 for everyone else.
                if (loginUser.isFactorySupplier() || loginUser.isBatchSupplier()) {//工厂或批量供应商
                    batchIntent.putExtra("type", 6);

                }else {
                    batchIntent.putExtra("type", 1);

                }
                batchIntent.putExtra("state", currentState);
                // Inside a shop category the batch screen filters by it and offers pin and
                // change-category for products on sale.
                if (shopCategory != null && shopCategory.getClassId() != null) {
                    batchIntent.putExtra("classId", shopCategory.getClassId().intValue());
                    batchIntent.putExtra("onsale_detail", currentState == 1);
                }
                startActivityForResult(batchIntent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onReceive(Context context, Intent intent) {
        // Only save, publish and operate results trigger a reload; broadcasts on this action from
        // any other call are ignored.
        if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent.getAction())) {
            String url = intent.getStringExtra("call_url");
            if (ApiUrls.PRODUCT_SAVE.equals(url) || ApiUrls.PRODUCT_PUBLISH.equals(url) ||ApiUrls.PRODUCT_OPERATE.equals(url))
                onRefresh();
        }
    }

    /**
     * Attaches the row's listeners. Each listener reads the ProductItem from the clicked view's
     * tag rather than holding one.
     */
    private void bindItemListeners(ProductItemViewHolder holder) {
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItem p = (ProductItem) v.getTag();
                // Type 1 products open the detail edit screen by product_id. Every other type
                // opens the publish screen with productID and the supplier id as productOwnerId.
                if (p.getType() == 1) {
                    // 明细产品编辑
                    Intent intent = new Intent(getActivity(), ProductEditActivity.class);
                    intent.putExtra("product_id", p.getProductId());
                    startActivityForResult(intent, REQUEST_CODE);
                }else {
                    //以下是针对云货源的
                    Intent intent = new Intent(getActivity(), ProductPublishActivity.class);
                    intent.putExtra("productID", p.getProductId());
                    intent.putExtra("productOwnerId", p.getSupplierWeiId());
                    startActivityForResult(intent, REQUEST_CODE);
                }                }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItem p = (ProductItem) v.getTag();
                toggleSharePopup(v,p);
            }
        });

        holder.downShelveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItem p = (ProductItem) v.getTag();

                // The server receives an array of proNo objects as a JSON string, here with one
                // entry; for example, product 8 gives [{"proNo":"8"}]. isAll 0 and the current
                // state are sent with it.
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    object.put("proNo", String.valueOf(p.getProductId()));

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                array.add(object);


                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("fun", "offSell");
                params.put("ids", array.toString());// 发送产品ID数组
                params.put("isAll", 0);
                params.put("state", currentState);
                submitProductAction(params);

            }
        });
        holder.upShelveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProductItem p = (ProductItem) v.getTag();
                // A type 1 product goes straight back on sale through onSell, with its supplier id
                // as shelveWeiid. Other types go through the publish screen instead of a direct
                // call.
                if (p.getType() == 1) {//明细产品

                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("proNo", String.valueOf(p.getProductId()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    array.add(object);

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("fun", "onSell");
                    params.put("ids", array.toString());// 发送产品ID数组
                    params.put("shelveWeiid", p.getSupplierWeiId());
                    submitProductAction(params);

                }else {//云货源

                    Intent intent = new Intent(getActivity(), ProductPublishActivity.class);
                    intent.putExtra("productID", p.getProductId());
                    intent.putExtra("productOwnerId", p.getSupplierWeiId());
                    startActivityForResult(intent, REQUEST_CODE);

                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the confirm listener below can capture it.
                final ProductItem p = (ProductItem) v.getTag();

                // The dialog is shown first, then switched out of input mode and given its body
                // text. The listener set next replaces the one left by any earlier row.
                confirmDialog.setTitle(getActivity().getTitle());
                confirmDialog.show();
                confirmDialog.setInputMode(false);
                confirmDialog.setBodyText(getString(R.string.delete_product_tip));

                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        JSONArray array = new JSONArray();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("proNo", String.valueOf(p.getProductId()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        array.add(object);
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // Same payload shape as off-shelf, with fun set to delete.
                        params.put("fun", "delete");
                        params.put("ids", array.toString());
                        params.put("isAll", 0);
                        params.put("state", currentState);
                        submitProductAction(params);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * A zero price hides the layout and clears the text. A nonzero price sets the formatted text
     * and shows the layout only when showIfZero is true. The format receives a double, so the
     * string resource needs a matching conversion such as %s or a floating-point one.
     */
    private void setPriceText(double price, TextView priceView, View priceLayout, boolean showIfZero) {
        final String format = getActivity().getResources().getString(R.string.pro_manage_retail);
        if (price == 0){
            priceLayout.setVisibility(View.GONE);
            priceView.setText("");
        }else{
            if (showIfZero)
                priceLayout.setVisibility(View.VISIBLE);
            else
                priceLayout.setVisibility(View.GONE);
            priceView.setText(String.format(format, price));
        }
    }

    private void updateOperationVisibility(ProductItemViewHolder holder, ProductItem item) {
        // Points the shared aQuery at this row's view so the divider lookups at the end resolve
        // inside this row.
        aQuery.recycle(holder.getView());
        // Defaults: off-shelf shows only in state 1 and on-shelf only in state 4. The switch below
        // may hide either button but never shows one.
        holder.downShelveButton.setVisibility(currentState == 1 ? View.VISIBLE : View.GONE);//在售下架
        holder.upShelveButton.setVisibility(currentState == 4 ? View.VISIBLE : View.GONE);//下架后上架
        // Example: in state 1, an agent viewing a type 4 item loses off-shelf, edit and delete.
        // Only share remains, so the bar stays visible.
        switch (currentState) {
            case 1://在售
                if (loginUser.isChildAccount(2)) {//小二看不到任何操作
                    holder.downShelveButton.setVisibility(View.GONE);
                    holder.upShelveButton.setVisibility(View.GONE);
                    holder.shareButton.setVisibility(View.GONE);
                    holder.editButton.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                }else {
                    // Neither agent nor grand: types 0 and 1 get share, edit and delete, while
                    // other types get share only. Off-shelf stays on for all of them.
                    if (!loginUser.isAgent() && !loginUser.isGrand()) {//普通卖家
                        if (item.getType() == 0) {//外采商品,可以编辑删除
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.editButton.setVisibility(View.VISIBLE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else if (item.getType() == 1) {//自营商品,可以编辑删除
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.editButton.setVisibility(View.VISIBLE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else {//其他类型,只能分享
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.GONE);
                        }

                    } else {//代理，档手
                        if (item.getType() == 0) {//外采商品,可以编辑删除
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.editButton.setVisibility(View.VISIBLE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else if (item.getType() == 1) {//自营商品,可以编辑删除
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.editButton.setVisibility(View.VISIBLE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else if (item.getType() == 4) {//代理
                            // For type 4 only agents lose off-shelf, while grand users keep it;
                            // for type 5 below it is the reverse.
                            if (loginUser.isAgent()) {//如果是代理，则没有下架功能
                                holder.downShelveButton.setVisibility(View.GONE);
                            }
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.GONE);
                        }else if (item.getType() == 5) {//店铺,不允许编辑删除
                            if (loginUser.isGrand()) {//如果是档手，则没有下架功能
                                holder.downShelveButton.setVisibility(View.GONE);
                            }
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.GONE);
                        }else {//余者滤掉下架
                            holder.downShelveButton.setVisibility(View.GONE);
                            holder.shareButton.setVisibility(View.VISIBLE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            // Drafts: no share, while edit and delete show. Both shelf buttons stay hidden from
            // the defaults above.
            case 3: //草稿
                holder.shareButton.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                break;
            case 4: //下架
                if (loginUser.isChildAccount(2)) {//小二看不到任何操作
                    holder.downShelveButton.setVisibility(View.GONE);
                    holder.upShelveButton.setVisibility(View.GONE);
                    holder.shareButton.setVisibility(View.GONE);
                    holder.editButton.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                }else {
                    // Example: in state 4, an ordinary seller viewing a type 0 item keeps only
                    // on-shelf and delete.
                    if (!loginUser.isAgent() && !loginUser.isGrand()) {//普通卖家，没有分享
                        if (item.getType() == 0) {//外采商品,不允许编辑，可以删除
                            holder.shareButton.setVisibility(View.GONE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else if (item.getType() == 1) {//自营商品,可以编辑删除
                            holder.shareButton.setVisibility(View.GONE);
                            holder.editButton.setVisibility(View.VISIBLE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else if (item.getType() == 4) {//代理,无上架，不允许编辑，可以删除
                            holder.upShelveButton.setVisibility(View.GONE);
                            holder.shareButton.setVisibility(View.GONE);

                                holder.editButton.setVisibility(View.GONE);
                                holder.deleteButton.setVisibility(View.VISIBLE);
                        }else if (item.getType() == 5) {//店铺,无上架，不允许编辑，可以删除
                            holder.upShelveButton.setVisibility(View.GONE);
                            holder.shareButton.setVisibility(View.GONE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else {//余者只留上架
                            holder.shareButton.setVisibility(View.GONE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.GONE);
                        }
                    } else {//代理，档手
                        if (item.getType() == 0) {//外采商品
                            holder.shareButton.setVisibility(View.GONE);
                            holder.editButton.setVisibility(View.VISIBLE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else if (item.getType() == 1) {//自营商品,可以编辑删除
                            holder.shareButton.setVisibility(View.GONE);
                            holder.editButton.setVisibility(View.VISIBLE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else if (item.getType() == 4) {//代理,无上架，不允许编辑，可以删除
                            holder.upShelveButton.setVisibility(View.GONE);
                            holder.shareButton.setVisibility(View.GONE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else if (item.getType() == 5) {//店铺,无上架，不允许编辑，可以删除
                            holder.upShelveButton.setVisibility(View.GONE);
                            holder.shareButton.setVisibility(View.GONE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                        }else {//余者只留上架
                            holder.shareButton.setVisibility(View.GONE);
                            holder.editButton.setVisibility(View.GONE);
                            holder.deleteButton.setVisibility(View.GONE);
                        }
                    }
                }

                break;

            // Pending review: share is hidden, and both shelf buttons stay hidden from the
            // defaults. Edit shows for isChildAccount(2) users, platform suppliers and
            // isChildAccount(1) users, and delete also shows for them unless the item's status is
            // 6.
            case 6://待审核

                holder.shareButton.setVisibility(View.GONE);
                if (loginUser.isChildAccount(2)) {// 小二进来之后是编辑跟删除
                    holder.editButton.setVisibility(View.VISIBLE);
                    if (item.getStatus() == 6) {
                        holder.deleteButton.setVisibility(View.GONE);
                    }else {
                        holder.deleteButton.setVisibility(View.VISIBLE);

                    }

                }else if (loginUser.isPlatformSupplier() || loginUser.isChildAccount(1)) {//平台供应商，可以编辑删除，没有分享
                    holder.editButton.setVisibility(View.VISIBLE);
                    if (item.getStatus() == 6) {
                        holder.deleteButton.setVisibility(View.GONE);
                    }else {
                        holder.deleteButton.setVisibility(View.VISIBLE);

                    }
                    //如果是平台供应商，则这里编辑变成去审核
                }else {//非小二跟平台供应商，两个都木有
                    holder.editButton.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                }
                break;
        }

        // Each divider copies its button's visibility, so no separator is left beside a hidden
        // button.
        aQuery.id(R.id.rl_share_divider).visibility(holder.shareButton.getVisibility());
        aQuery.id(R.id.tv_down_shelve_divider).visibility(holder.downShelveButton.getVisibility());
        aQuery.id(R.id.tv_up_shelve_divider).visibility(holder.upShelveButton.getVisibility());
        aQuery.id(R.id.tv_delete_divider).visibility(holder.deleteButton.getVisibility());

        // The bar hides only when all five buttons are GONE. The code above sets buttons only to
        // VISIBLE or GONE.
        if (holder.downShelveButton.getVisibility() == View.GONE && holder.upShelveButton.getVisibility() == View.GONE
                && holder.editButton.getVisibility() == View.GONE && holder.deleteButton.getVisibility() == View.GONE
                && holder.shareButton.getVisibility() == View.GONE) {
            holder.operationBar.setVisibility(View.GONE);
        } else {
            holder.operationBar.setVisibility(View.VISIBLE);
        }
        // The bar's own divider follows the bar.
        aQuery.id(R.id.ll_opt_bar_divider).visibility(holder.operationBar.getVisibility());
    }

    private void initSharePopup() {
        // The popup has two actions, and both read the product from the popup tag set by
        // toggleSharePopup. tv_edit shares through SocialShare, and txt_offline opens
        // ProductPushActivity.
        sharePopup = new BasePopupWindow(getActivity(), R.layout.item_edit_manage_product_spinner_share) {
            @Override
            public void initViews(final View popupView) {
                popupView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddedProductModel dictProduct = (AddedProductModel) sharePopup.getTag();
                        sharePopup.dismiss();
                        ShareProductModel shareProductModel = new ShareProductModel();
                        shareProductModel.pid = dictProduct.getProductid();
                        shareProductModel.shopNo = dictProduct.getUpWeiId();
                        // The share payload is a JSON ShareProductModel with pid and shopNo, sent
                        // with the app ticket; a new LoadingDialog is passed to share.
                        new SocialShare(getActivity(), JSON.toJSONString(shareProductModel), AppContext.getInstance().getTicket(), 1, null)
                                .share(new LoadingDialog(getActivity()));
                    }
                });
                popupView.findViewById(R.id.txt_offline).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddedProductModel dictProduct = (AddedProductModel) sharePopup.getTag();
                        Intent intent = new Intent(getActivity(), ProductPushActivity.class);
                        intent.putExtra("product", dictProduct);
                        startActivity(intent);
                        sharePopup.dismiss();
                    }
                });
            }
        };

        // An empty background drawable, together with outside-touchable and focusable, lets a tap
        // outside or the back key dismiss the popup.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
    }

    /**
     * Public so code outside the fragment can close the popup. It does nothing when the popup is
     * already hidden.
     */
    public void dismissSharePopup() {
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    private void toggleSharePopup(View parent, ProductItem item) {
        // A tap while the popup is showing only closes it; it does not reopen it for the newly
        // tapped row.
        if(sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {

            // upWeiId is the logged-in user's id when there is one, and the product's supplier id
            // otherwise. For example, supplier 200 and user 55 gives 55.
            int cWeiId=item.getSupplierWeiId();
            if(loginUser!=null)
                cWeiId=loginUser.getUserId();
            AddedProductModel dictProduct = new AddedProductModel();
            dictProduct.setProductid( item.getProductId());

            dictProduct.setUpWeiId(cWeiId);

            sharePopup.setTag(dictProduct);

            sharePopup.showNearView(parent);


        }
    }
    /**
     * Adds the app ticket under "tiket" unless the caller already set it, then posts the params to
     * PRODUCT_OPERATE.
     */
    private void submitProductAction(HashMap<String, Object> params) {
        if (params != null && !params.containsKey("tiket")) {
            params.put("tiket", AppContext.getInstance().getTicket());
        }
        request(new AQUtil.RequestInfo(ApiUrls.PRODUCT_OPERATE, params), null, new AQUtil.ObjectCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // Success is reported by broadcast, not by a direct refresh. onReceive accepts
                // ApiUrls.PRODUCT_OPERATE, so this fragment and every other registered instance reload their
                // lists.
                Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                intent.putExtra("call_url", ApiUrls.PRODUCT_OPERATE);
                sendBroadcast(intent);
            }

            @Override
            public void onError(int error, String msg) {
                // A failure shows the server message as a toast only when it is non-empty, and the
                // list is not reloaded.
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
