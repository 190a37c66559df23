/*
 * Builds a screen that creates, edits or audits one product, held in editProduct. initData either
 * starts a blank ProductForEdit or fetches one through loadProduct, then fillViews copies it into
 * the widgets and hides rows by the login user's role. Picker activities and the image and
 * wholesale child fragments feed choices back into editProduct. On submit, collectFormData
 * overwrites it from the views, validate checks it per role, and getRequestInfo sends it as JSON
 * with a doType of 0 draft, 1 publish or 2 audit. The success handlers set the activity result,
 * broadcast a refresh, may open a result page, and finish the activity.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.CategoryModel;
import com.ixnotia.mobile.model.DomesticFeeTemplateModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.Product;
import com.ixnotia.mobile.ui.SelectCategoryActivity;
import com.ixnotia.mobile.ui.productmanage.model.MerchantInvestmentDemandModel;
import com.ixnotia.mobile.ui.productmanage.model.ProductBrand;
import com.ixnotia.mobile.ui.productmanage.model.ProductForEdit;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ArithUtils;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.TextWatchers;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 产品编辑
 */
public class ProductEditFragment extends BaseAQFragment implements View.OnClickListener, AQUtil.ResponseCallback {
    /**
     * intent extra 产品编号
     */
    public static final String EXTRA_PRODUCT_ID = "product_id";
    /**
     * intent extra 操作类型
     */
    public static final String EXTRA_DO_TYPE = "do_type";
    /**
     * Tag under which the wholesale child fragment is shown and removed. The checkbox listener and
     * fillViews both use it, so they replace or remove the same instance.
     */
    private static final String TAG_WHOLESALE_PRICE_FRAGMENT = "product_wholesale_price_fragment";
    /**
     * Tag for the image child fragment. initFindView and fillViews both show it under this tag, so
     * the second call replaces the first.
     */
    private static final String TAG_PICTURE_FRAGMENT = "product_picture_fragment";
    /**
     * Request codes for the picker activities started in onClick. onActivityResult switches on
     * them, and any code outside this set goes to pictureFragment. A new picker needs its own
     * distinct code and a case in that switch.
     */
    private static final int REQUEST_CATEGORY = 3;
    private static final int REQUEST_SHOP_CATEGORY = 4;
    private static final int REQUEST_BRAND = 6;
    private static final int REQUEST_DEMAND = 7;
    private static final int REQUEST_DOMESTIC_FEE = 8;
    /**
     * 暂时保存
     */
    private Button saveDraftButton;
    /**
     * 发布产品
     */
    private Button postButton;
    /**
     * 不通过
     */
    private Button auditRejectButton;
    /**
     * 审核通过
     */
    private Button auditPassButton;
    /**
     * 电脑端操作提示布局
     */
    private ViewGroup hintLayout;
    /**
     * 发布提示信息
     */
    private TextView productHintText;
    /**
     * 产品名称
     */
    private EditText productNameEdit;
    /**
     * 产品描述
     */
    private EditText descriptionEdit;
    /**
     * 出厂价
     */
    private EditText factoryPriceEdit;
    /**
     * 建议价
     */
    private EditText recommendPriceEdit;
    /**
     * 代理价
     */
    private EditText agentPriceEdit;
    /**
     * 落地价
     */
    private EditText storePriceEdit;
    /**
     * 零售价
     */
    private EditText priceEdit;
    /**
     * 台面价
     */
    private EditText displayPriceEdit;
    /**
     * 佣金
     */
    private EditText commissionEdit;
    /**
     * 品牌价
     */
    private EditText brandPriceEdit;
    /**
     * 库存数量
     */
    private EditText stockEdit;
    /**
     * 台面价文字
     */
    private TextView displayPriceLabel;
    /**
     * 台面价详细说明
     */
    private TextView displayPriceDescText;
    /**
     * 品牌价布局
     */
    private LinearLayout brandPriceLayout;
    /**
     * 价格布局
     */
    private LinearLayout priceLayout;
    /**
     * 零售价文字
     */
    private TextView retailPriceLabel;
    /**
     * 所属招商需求
     */
    private TextView demandText;
    /**
     * 零售分类
     */
    private TextView categoryText;
    /**
     * 品牌
     */
    private TextView brandText;
    /**
     * 我的零售分类
     */
    private TextView shopCategoryText;
    /**
     * 国内运费
     */
    private TextView domesticFeeText;
    /**
     * 是否启用批发价格
     */
    private CheckBox wholesaleCheck;
    /**
     * 批发价格布局上面的横线
     */
    private View wholesaleDivider;
    /**
     * 零售价布局
     */
    private View retailPriceLayout;
    /**
     * 等待对话框
     */
    private LoadingDialog loadingDialog;
    /**
     * 产品零售分类
     */
    private CategoryModel category = null;
    /**
     * 是否正在提交
     */
    private boolean submitting = false;
    /**
     * 产品编号
     */
    private int productId;
    /**
     * 登录用户数据
     */
    private LoginUser loginUser;
    /**
     * 产品数据，用户编辑生成保存提交
     */
    private ProductForEdit editProduct;
    /**
     * 当前操作类型 0 草稿 1 发布 2 审核
     */
    private int currentDoType = 0;
    /**
     * Rebate choice group. fillViews installs its listener, which writes 20, 10 or 5 into
     * editProduct for the three buttons.
     */
    private RadioGroup distributionGroup;
    /**
     * 20%
     */
    private RadioButton twentyPercentButton;
    /**
     * 10%
     */
    private RadioButton tenPercentButton;
    /**
     * 5%
     */
    private RadioButton fivePercentButton;
    /**
     * 产品图片
     */
    private ProductImageFragment pictureFragment;

    /**
     * Non-null only while the wholesale checkbox is checked, and cleared when it is unchecked.
     * collectFormData and validate use wholesale entries only when this is non-null and the box is
     * checked.
     */
    private WholesalePriceFragment wholesaleFragment;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent and attachToRoot false, so the layout root's parameters are
        // not resolved against the container.
        return inflater.inflate(R.layout.fragment_product_edit, null, false);
    }

    @Override
    protected void initFindView(View view) {
        // Binds every view, attaches input watchers and click listeners, and shows the image child
        // fragment. initData and fillViews later write to these views, so they depend on this
        // having run first.
        super.initFindView(view);
        // loginUser is read once here. fillViews, collectFormData, validate and showResultPage all
        // branch on its role flags, so a role change while the screen is open is not picked up.
        loginUser = AppContext.getInstance().getLoginUser();
        loadingDialog = new LoadingDialog(getActivity());
        productHintText = (TextView) view.findViewById(R.id.tv_product_hint);
        // The notice URL is URL-encoded so it can sit as the url query parameter of the in-app
        // link below without breaking that link's own query string.
        String url = URLEncoder.encode(UrlConfig.getUrl(getActivity(), "URL_PRODUCT_PUBLISH_NOTICE"));
        Log.d(getClass().getSimpleName(), url);
        // The warning text is HTML, and its anchor uses the app's own link scheme with the encoded
        // notice URL. SPANNABLE keeps the link span so the movement method set next can make it
        // clickable.
        productHintText.setText(Html.fromHtml("<font color='red'>示例商城对假冒伪劣商品零容忍的态度100年不动摇，违规发布将受重罚，请注意：</font><br>1 卖家不得销售假冒伪劣商品<br>2 卖家不得发布未经厂家授权代理、经销的品牌商品<br>3  卖家不得发布失实信息 <a href='okwp://com.ixnotia.mobile/parseurl?url="+url+"'>详细规则</a>"), TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the anchor would render but taps on it would do nothing.
        productHintText.setMovementMethod(LinkMovementMethod.getInstance());
        demandText = (TextView) view.findViewById(R.id.tv_demand);
        demandText.setOnClickListener(this);
        productNameEdit = (EditText) view.findViewById(R.id.et_product_name);
        // Title and description get the shared length watcher with 30 and 140 plus a field label.
        // The price fields below get the decimal watcher, while stockEdit gets no watcher at all.
        productNameEdit.addTextChangedListener(TextWatchers.createMaxLengthWatcher(productNameEdit,30,"产品标题"));
        descriptionEdit = (EditText) view.findViewById(R.id.et_desc);
        descriptionEdit.addTextChangedListener(TextWatchers.createMaxLengthWatcher(descriptionEdit,140,"产品描述"));
        categoryText = (TextView) view.findViewById(R.id.tv_cate);
        categoryText.setOnClickListener(this);
        brandText = (TextView) view.findViewById(R.id.tv_brand);
        brandText.setOnClickListener(this);
        shopCategoryText = (TextView) view.findViewById(R.id.tv_mystore_cate);
        shopCategoryText.setOnClickListener(this);
        factoryPriceEdit = (EditText) view.findViewById(R.id.et_factory_price);
        factoryPriceEdit.addTextChangedListener(TextWatchers.createDecimalWatcher(factoryPriceEdit,10,2));
        recommendPriceEdit = (EditText) view.findViewById(R.id.et_recommend_price);
        recommendPriceEdit.addTextChangedListener(TextWatchers.createDecimalWatcher(recommendPriceEdit,10,2));
        agentPriceEdit = (EditText) view.findViewById(R.id.et_agent_price);
        agentPriceEdit.addTextChangedListener(TextWatchers.createDecimalWatcher(agentPriceEdit,10,2));
        storePriceEdit = (EditText) view.findViewById(R.id.et_grand_price);
        storePriceEdit.addTextChangedListener(TextWatchers.createDecimalWatcher(storePriceEdit,10,2));
        retailPriceLayout = view.findViewById(R.id.ll_retail_price);
        displayPriceEdit = (EditText) view.findViewById(R.id.et_display_price);
        displayPriceLabel = (TextView) view.findViewById(R.id.tv_display_price);
        displayPriceDescText = (TextView) view.findViewById(R.id.tv_display_price_des);
        retailPriceLabel = (TextView) view.findViewById(R.id.tv_retail_price);
        priceEdit = (EditText) view.findViewById(R.id.et_price);
        priceEdit.addTextChangedListener(TextWatchers.createDecimalWatcher(priceEdit,10,2));
        commissionEdit = (EditText) view.findViewById(R.id.et_commission);
        commissionEdit.addTextChangedListener(TextWatchers.createDecimalWatcher(commissionEdit,10,2));
        brandPriceEdit = (EditText) view.findViewById(R.id.et_brand_price);
        brandPriceEdit.addTextChangedListener(TextWatchers.createDecimalWatcher(brandPriceEdit,10,2));
        brandPriceLayout = (LinearLayout) view.findViewById(R.id.ll_brand_price);
        priceLayout = (LinearLayout) view.findViewById(R.id.ll_price);
        // Adds the watchers that log price plus commission on each change. It must run after
        // priceEdit and commissionEdit are bound above.
        addPriceWatchers();
        distributionGroup = (RadioGroup) view.findViewById(R.id.rg_distribution);
        twentyPercentButton = (RadioButton) view.findViewById(R.id.rb_twenty_percent);
        tenPercentButton = (RadioButton) view.findViewById(R.id.rb_ten_percent);
        fivePercentButton = (RadioButton) view.findViewById(R.id.rb_five_percent);

        wholesaleDivider = view.findViewById(R.id.ll_wholesale_price_divider);
        wholesaleCheck = (CheckBox) view.findViewById(R.id.st_whole_sale);
        // Toggling the box shows or hides the divider and adds or removes the wholesale child
        // fragment. The setChecked calls in fillViews fire this listener too.
        wholesaleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wholesaleDivider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    //加载批发价格
                    Bundle args = new Bundle();
                    // The fragment is seeded with the product's current batch price list,
                    // serialized as JSON under "wholesale_list". showFragmentByClass returns the
                    // instance, which is cast and kept.
                    args.putString("wholesale_list", JSON.toJSONString(editProduct.getBatchPrice()));
                    wholesaleFragment = (WholesalePriceFragment) FragmentUtil.showFragmentByClass(getActivity(), getChildFragmentManager(), R.id.ll_wholesale_price, WholesalePriceFragment.class, args, TAG_WHOLESALE_PRICE_FRAGMENT);
                } else {
                    //删除批发价格
                    FragmentUtil.removeFragment(getChildFragmentManager(), TAG_WHOLESALE_PRICE_FRAGMENT);
                    // Clearing the reference is what makes collectFormData send a null batch price
                    // and makes validate skip the wholesale check.
                    wholesaleFragment = null;
                }
            }
        });
        stockEdit = (EditText) view.findViewById(R.id.et_stock_count);
        domesticFeeText = (TextView) view.findViewById(R.id.tv_domestic_fee);
        domesticFeeText.setOnClickListener(this);
        // The hint row is made visible each time the view is built. The close icon only hides it
        // for this view and stores nothing.
        hintLayout = (ViewGroup) view.findViewById(R.id.vg_hint);
        ((TextView) view.findViewById(R.id.tv_hint)).setText(Html.fromHtml("更多设置(<b>规格、运费模版</b>)请到电脑端操作：www.shop.example 电脑操作更强大！"));
        hintLayout.setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLayout.setVisibility(View.GONE);
            }
        });
        // The image fragment is first shown with whatever editProduct holds at this point.
        // fillViews shows it again under the same tag when a loaded product has images.
        Bundle args = new Bundle();
        args.putString("product_item", JSON.toJSONString(editProduct));
        pictureFragment = (ProductImageFragment) FragmentUtil.showFragmentByClass(getActivity(), getChildFragmentManager(), R.id.ll_image_list, ProductImageFragment.class, args, TAG_PICTURE_FRAGMENT);

        // All four action buttons route to this fragment's onClick, which dispatches on their ids.
        saveDraftButton = (Button) view.findViewById(R.id.btn_save_draf);//暂时保存
        saveDraftButton.setOnClickListener(this);
        postButton = (Button) view.findViewById(R.id.btn_post_product);//上线
        postButton.setOnClickListener(this);
        auditRejectButton = (Button) view.findViewById(R.id.btn_audit_reject);//不通过
        auditRejectButton.setOnClickListener(this);
        auditPassButton = (Button) view.findViewById(R.id.btn_audit_pass);//审核通过
        auditPassButton.setOnClickListener(this);

    }

    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        // Serializes editProduct as it stands, so it must be called after collectFormData and
        // after currentDoType is set; submitProduct does both before calling request. The product
        // travels as one JSON string under "product", next to the session ticket and doType.
        String data = JSON.toJSONString(editProduct);
        Log.d(getClass().getSimpleName(), data);
        HashMap<String, Object> comData = new HashMap<String, Object>();
        comData.put("tiket", AppContext.getInstance().getTicket());
        comData.put("doType", currentDoType);
        comData.put("product", data);
        return new AQUtil.RequestInfo(ApiUrls.EDIT_PRODUCT, comData);
    }

    @Override
    protected void initData() {
        super.initData();
        // Resets the in-flight flag each time data is initialised, so a rebuilt screen starts able
        // to submit.
        submitting = false;
        // Without arguments the screen starts a blank product. productId defaults to -1, which
        // marks a new product here and in showResultPage.
        Bundle extras = getArguments();
        if (extras != null) {
            productId = extras.getInt(EXTRA_PRODUCT_ID, -1);
            // An optional category passed in by the caller is parsed and keeps its raw JSON. For a
            // new product its code becomes editProduct's typeNo below.
            String categoryJson = extras.getString("extra_category");
            if (!TextUtils.isEmpty(categoryJson)) {
                category = JSON.parseObject(categoryJson, CategoryModel.class);
                category.setJsonStr(categoryJson);
            }
            // For an existing product the label is reset to the placeholder, and fillViews
            // replaces it once loadProduct returns.
            if (productId == -1) {
                categoryText.setText(category != null ? category.getTotalName() : getString(R.string.txt_category));
            } else {
                categoryText.setText(getResources().getString(R.string.txt_category));
            }
            // An existing product is fetched asynchronously. fillViews runs in the load callback
            // instead of here, so editProduct stays as it was until the response arrives.
            if (productId != -1) {
                loadProduct(productId);
                return;
            }
        }
        // Reached for a new product, or when no arguments were given at all.
        editProduct = new ProductForEdit();
        if (category != null) {
            editProduct.setTypeNo(category.getCode());
        }
        fillViews();
    }

    @Override
    public void onClick(View v) {
        // Picker rows start activities whose answers arrive in onActivityResult. The buttons
        // submit with doType 0 for a draft, 1 for publish and 2 for either audit action.
        switch (v.getId()) {
            case R.id.tv_demand://所属招商需求
                Intent intentDemand = new Intent();
                intentDemand.setClass(ProductEditFragment.this.getActivity(), ProductChoiceDemandActivity.class);
                startActivityForResult(intentDemand, REQUEST_DEMAND);
                break;
            case R.id.tv_cate://平台分类
                Intent intentcate = new Intent();
                intentcate.setClass(ProductEditFragment.this.getActivity(), SelectCategoryActivity.class);
                startActivityForResult(intentcate, REQUEST_CATEGORY);
                break;
            case R.id.tv_brand://品牌
                Intent intentbrand = new Intent();
                intentbrand.setClass(ProductEditFragment.this.getActivity(), ProductChoiceBrandActivity.class);
                startActivityForResult(intentbrand, REQUEST_BRAND);
                break;
            case R.id.tv_mystore_cate://我的零售分类
                // The shop category picker receives the current choice as JSON under "category".
                // When customTypeNo is null an empty ShopCategory is sent.
                Intent intentw = new Intent(getActivity(), ProductChoiceCategoryActivity.class);
                ShopCategory currentCate = new ShopCategory();
                if (editProduct.getCustomTypeNo() != null) {
                    currentCate.setClassId(editProduct.getCustomTypeNo());
                    currentCate.setClassName(shopCategoryText.getText().toString());
                }
                intentw.putExtra("category", JSON.toJSONString(currentCate));
                startActivityForResult(intentw, REQUEST_SHOP_CATEGORY);
                break;
            case R.id.tv_domestic_fee: //国内运费模版
                Intent intentfee = new Intent();
                intentfee.setClass(ProductEditFragment.this.getActivity(), ProductChoiceDomesticFeeActivity.class);
                startActivityForResult(intentfee, REQUEST_DOMESTIC_FEE);
                break;
            case R.id.btn_save_draf://暂时保存草稿
                // Only the dialog message is set here; the dialog itself reaches the base class
                // through getProgress.
                loadingDialog.setMessage("正在保存草稿,请稍候…");
                // submitting blocks a second draft or post while one request is open. It is set in
                // submitProduct only after validation passes and is cleared in each callback.
                if (!submitting) {
                    // Drafts use their own callback. Unlike onSuccess it adds no "data" extra and
                    // opens no result page, and it shows a toast before finishing.
                    submitProduct(0, new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse cr) {
                            submitting = false;

                            com.alibaba.fastjson.JSONObject data = cr.getResult(null);
                            // Without a productid in the result no activity result is set, but the
                            // refresh broadcast, the toast and finish still run.
                            if (data != null && data.containsKey("productid")) {
                                try {
                                    int savedId = data.getIntValue("productid");
                                    editProduct.setProductId(savedId);
                                    Intent result = new Intent();
                                    result.putExtra(EXTRA_PRODUCT_ID, savedId);
                                    result.putExtra(EXTRA_DO_TYPE, currentDoType);
                                    getActivity().setResult(Activity.RESULT_OK, result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The broadcast carries the call URL and doType, so receivers can see
                            // which action changed the data.
                            Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                            intent.putExtra("call_url", ApiUrls.EDIT_PRODUCT);
                            intent.putExtra(EXTRA_DO_TYPE, currentDoType);
                            sendBroadcast(intent);
                            Toast.makeText(getActivity(), "保存成功!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }

                        @Override
                        public void onError(int type, String msg) {
                            // Clearing submitting lets the user retry after an error. The form
                            // keeps its values.
                            submitting = false;
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ToastUtils.showLong(getActivity(), R.string.txt_dont_repeat_save_draf);
                }

                break;
            case R.id.btn_post_product://发布产品
                loadingDialog.setMessage("正在发布产品,请稍候…");
                if (!submitting) {
                    // Publishing passes this fragment, so its onSuccess and onError handle the
                    // result.
                    submitProduct(1, this);
                } else {
                    ToastUtils.showLong(getActivity(), R.string.txt_dont_repeat_post);
                }
                break;
            case R.id.btn_audit_reject://不通过
                // The reject reason is typed into a plain EditText inside the dialog. Confirming
                // stores auditStatus 2 and the reason before submitting, and validate refuses an
                // empty reason with a toast.
                final EditText rejectReasonInput = new EditText(getActivity());
                new AlertDialog.Builder(getActivity()).setTitle("请输入不通过理由").setView(rejectReasonInput).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingDialog.setMessage("正在处理,请稍候…");
                        // auditStatus must be set before submitProduct, because validate reads it
                        // to decide that only the reason is checked.
                        editProduct.setAuditStatus(2);
                        editProduct.setNotPassIntro(rejectReasonInput.getText().toString());
                        submitProduct(2, ProductEditFragment.this);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();

                break;
            case R.id.btn_audit_pass://审核通过
                loadingDialog.setMessage("正在发布产品,请稍候…");
                // With auditStatus 3, validate does not take the reject path and checks the fields
                // required for the user's role instead.
                editProduct.setAuditStatus(3);
                submitProduct(2, this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled picker changes nothing. Each branch writes into editProduct and updates the
        // matching label. collectFormData reads no picker label, so the value stored here is what
        // gets sent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Both the code and the name are copied into editProduct. The label shows
                // getTotalName rather than the stored name.
                case REQUEST_CATEGORY://平台分类
                    String categoryJson = data.getStringExtra("extra_category");
                    if (!TextUtils.isEmpty(categoryJson)) {
                        category = JSON.parseObject(categoryJson, CategoryModel.class);
                        category.setJsonStr(categoryJson);
                        editProduct.setTypeNo(category.getCode());
                        editProduct.setTypeName(category.getName());
                        categoryText.setText(category.getTotalName());
                    }
                    break;
                // The label shows the separate category_full_name extra, while editProduct stores
                // only the class name. A missing category extra parses to null and leaves
                // everything unchanged.
                case REQUEST_SHOP_CATEGORY://我的店铺分类
                    if (data != null) {
                        String srcData = data.getStringExtra("category");
                        ShopCategory mystore = JSON.parseObject(srcData, ShopCategory.class);
                        String fullName = data.getStringExtra("category_full_name");
                        if (mystore != null) {
                            editProduct.setCustomTypeNo(mystore.getClassId());
                            editProduct.setCustomTypeName(mystore.getClassName());
                            shopCategoryText.setText(fullName);
                        }
                    }
                    break;
                case REQUEST_BRAND://品牌
                    // The brand, demand and freight branches each ignore an empty extra and keep
                    // the earlier choice.
                    String brandJson = data.getStringExtra("brand");
                    if (!TextUtils.isEmpty(brandJson)) {
                        ProductBrand brand = JSON.parseObject(brandJson, ProductBrand.class);
                        if (brand != null) {
                            editProduct.setBrandId(brand.getBrandId());
                            editProduct.setBrandName(brand.getBrandName());
                            brandText.setText(editProduct.getBrandName());
                        }
                    }
                    break;
                case REQUEST_DEMAND://招商需求
                    String demandJson = data.getStringExtra("demand");
                    if (!TextUtils.isEmpty(demandJson)) {
                        MerchantInvestmentDemandModel demand = JSON.parseObject(demandJson, MerchantInvestmentDemandModel.class);
                        editProduct.setDemandId(demand.getDemandId());
                        editProduct.setDemandName(demand.getDemandName());
                        demandText.setText(editProduct.getDemandName());
                    }
                    break;
                case REQUEST_DOMESTIC_FEE://国内运费模版
                    String feeJson = data.getStringExtra("domesticfee");
                    if (!TextUtils.isEmpty(feeJson)) {
                        DomesticFeeTemplateModel feeTemplate = JSON.parseObject(feeJson, DomesticFeeTemplateModel.class);
                        editProduct.setPostFeeId(feeTemplate.getFreightID());
                        editProduct.setPostFeeName(feeTemplate.getFreightName());
                        domesticFeeText.setText(editProduct.getPostFeeName());
                    }
                    break;
                // Any other request code belongs to the image fragment. It is forwarded only when
                // the result is OK.
                default://交给图片页面处理
                    if (pictureFragment != null) {
                        pictureFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    @Override
    protected Object getProgress() {
        // Handed to the base class as the progress indicator for requests made through request.
        return loadingDialog;
    }

    @Override
    public void onSuccess(CallResponse cr) {
        // Shared by publish and both audit actions. submitting is cleared before anything else.
        submitting = false;
        com.alibaba.fastjson.JSONObject data = cr.getResult(null);
        if (data != null && data.containsKey("productid")) {
            try {
                int savedId = data.getIntValue("productid");
                editProduct.setProductId(savedId);
                Intent result = new Intent();
                result.putExtra(EXTRA_PRODUCT_ID, savedId);
                result.putExtra(EXTRA_DO_TYPE, currentDoType);
                // For audits, the status and reject reason are added to the response object
                // itself, because showResultPage reads them from data rather than from
                // editProduct. For example, a reject with reason "blurry" puts auditStatus 2 and
                // notPassIntro "blurry" into data.
                if (currentDoType == 2) {
                    data.put("auditStatus", editProduct.getAuditStatus());
                    if (editProduct.getAuditStatus() == 2) {
                        data.put("notPassIntro", editProduct.getNotPassIntro());
                    }
                }
                // The caller receives the saved id, the doType and the response JSON as the
                // activity result.
                result.putExtra("data", data.toJSONString());
                getActivity().setResult(Activity.RESULT_OK, result);
                // The result page is started before finish, so it is launched while this activity
                // is still open.
                showResultPage(currentDoType, savedId, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Same refresh broadcast as the draft path, sent whether or not a productid came back.
        Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
        intent.putExtra("call_url", ApiUrls.EDIT_PRODUCT);
        intent.putExtra(EXTRA_DO_TYPE, currentDoType);
        sendBroadcast(intent);
        // finish runs on every success, even when no productid came back.
        getActivity().finish();
    }

    @Override
    public void onError(int type, String msg) {
        // Only the flag is cleared and the message shown. The form keeps its values for another
        // attempt.
        submitting = false;
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the product for editing. On success the response replaces editProduct and fillViews
     * redraws the form. On any error the hosting activity is finished.
     */
    private void loadProduct(int productId) {
        HashMap<String, Object> comData = new HashMap<String, Object>();
        comData.put("tiket", AppContext.getInstance().getTicket());
        comData.put("productId", productId);
        request(new AQUtil.RequestInfo(ApiUrls.GET_PRODUCT_FOR_EDIT, comData), ProductForEdit.class, new AQUtil.ObjectCallback<ProductForEdit>() {
            @Override
            public void onSuccess(ProductForEdit loaded) {
                editProduct = loaded;
                fillViews();
            }

            @Override
            public void onError(int type, String msg) {
                getActivity().finish();
            }
        });
    }

    /**
     * 添加手动输入的价格变化监听
     */
    private void addPriceWatchers() {
        // Both watchers call refreshPriceSum on each text change, including the setText calls made
        // by fillViews.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                refreshPriceSum();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        commissionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                refreshPriceSum();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 计算价格合计(价格+佣金)并写入日志
     */
    private void refreshPriceSum() {
        // Empty or non-numeric text falls back to 0. For example, price "12.50" with an empty
        // commission gives 0 + 12.5, so 12.5 is logged. The sum is only logged; no view or field
        // changes.
        double comInt = 0;//佣金
        double priceInt = 0;//价格
        try {
            comInt = Double.parseDouble(commissionEdit.getText().toString());
        } catch (Exception e) {
        }
        try {
            priceInt = Double.parseDouble(priceEdit.getText().toString());
        } catch (Exception e) {
        }
        try {
            LogUtils.error("(commissionInt+priceInt)", ArithUtils.add(comInt, priceInt));
        } catch (Exception e) {//捕获异常
            e.printStackTrace();
        }
    }

    /**
     * 填充数据到控件
     */
    private void fillViews() {
        // Does nothing while editProduct is null. Each field is set either to the product's value
        // or to empty or placeholder text, so a reload leaves no stale input.
        if (editProduct != null) {
            if (editProduct.getDemandId() != null && editProduct.getDemandId() > 0) {
                demandText.setText(editProduct.getDemandName());
            } else {
                demandText.setText("选择产品所属招商需求");
            }

            // The image fragment is rebuilt from the product only when it has a main image or an
            // image list. Otherwise the one shown in initFindView stays.
            if (!TextUtils.isEmpty(editProduct.getDefaultImg()) || !TextUtils.isEmpty(editProduct.getImgs())) {
                Bundle args = new Bundle();
                args.putString("product_item", JSON.toJSONString(editProduct));
                pictureFragment = (ProductImageFragment) FragmentUtil.showFragmentByClass(getActivity(), getChildFragmentManager(), R.id.ll_image_list, ProductImageFragment.class, args, TAG_PICTURE_FRAGMENT);
            }
            if (!TextUtils.isEmpty(editProduct.getProductTitle())) {
                productNameEdit.setText(editProduct.getProductTitle());
            } else {
                productNameEdit.setText("");
            }
            if (!TextUtils.isEmpty(editProduct.getDescription())) {
                descriptionEdit.setText(editProduct.getDescription());
            } else {
                descriptionEdit.setText("");
            }
            // Ids at or below 0 count as unset and show placeholder text.
            if (editProduct.getTypeNo() != null && editProduct.getTypeNo() > 0) {
                categoryText.setText(editProduct.getTypeName());
            } else {
                categoryText.setText("类别");
            }

            if (editProduct.getBrandId() != null && editProduct.getBrandId() > 0) {
                brandText.setText(editProduct.getBrandName());
            } else {
                brandText.setText("选择品牌");
            }
            if (editProduct.getCustomTypeNo() != null && editProduct.getCustomTypeNo() > 0) {
                shopCategoryText.setText(editProduct.getCustomTypeName());
            } else {
                shopCategoryText.setText("把产品归到我的店铺分类");
            }
            // Prices are shown through the fmt_price string resource, and collectFormData later
            // parses that formatted text back into numbers.
            if (editProduct.getCostPrice() != null) {
                factoryPriceEdit.setText(getString(R.string.fmt_price, editProduct.getCostPrice()));
            } else {
                factoryPriceEdit.setText("");
            }
            if (editProduct.getSuggestPrice() != null) {
                recommendPriceEdit.setText(getString(R.string.fmt_price, editProduct.getSuggestPrice()));
            } else {
                recommendPriceEdit.setText("");
            }
            // For agent-brand suppliers this field shows costPrice, and collectFormData maps it
            // back to costPrice for that role. When costPrice is null the field's previous text is
            // left as it is.
            if (loginUser.isAgentBrandSupplier()) {
                if (editProduct.getCostPrice() != null) {
                    displayPriceEdit.setText(getString(R.string.fmt_price, editProduct.getCostPrice()));
                }
            } else {
                if (editProduct.getDisplayPrice() != null) {
                    displayPriceEdit.setText(getString(R.string.fmt_price, editProduct.getDisplayPrice()));
                } else {
                    displayPriceEdit.setText("");
                }
            }
            if (editProduct.getPrice() != null) {
                priceEdit.setText(getString(R.string.fmt_price, editProduct.getPrice()));
                // The brand price field mirrors the retail price. collectFormData reads
                // brandPriceEdit for agent-brand suppliers and priceEdit for everyone else.
                brandPriceEdit.setText(getString(R.string.fmt_price, editProduct.getPrice()));
            } else {
                priceEdit.setText("");
                brandPriceEdit.setText("");
            }
            if (editProduct.getCommission() != null) {
                commissionEdit.setText(getString(R.string.fmt_price, editProduct.getCommission()));
            } else {
                commissionEdit.setText("");
            }
            if (editProduct.getAgentPrice() != null) {
                agentPriceEdit.setText(getString(R.string.fmt_price, editProduct.getAgentPrice()));
            } else {
                agentPriceEdit.setText("");
            }
            if (editProduct.getStorePrice() != null) {
                storePriceEdit.setText(getString(R.string.fmt_price, editProduct.getStorePrice()));
            } else {
                storePriceEdit.setText("");
            }

            if (editProduct.getInventory() != null) {
                // Inventory is shown as a plain integer, matching the Integer.valueOf in
                // collectFormData.
                stockEdit.setText(String.valueOf(editProduct.getInventory()));
            } else {
                stockEdit.setText("");
            }
            if (editProduct.getPostFeeId() != null) {
                domesticFeeText.setText(editProduct.getPostFeeName());
            } else {
                domesticFeeText.setText("");
            }
            // Labels supplied by the server replace the layout text only when present. For
            // agent-brand suppliers the role branch below overrides the display price label again.
            if (editProduct.getDisplayPriceText() != null) {
                displayPriceLabel.setText(editProduct.getDisplayPriceText());
            }
            if (editProduct.getPriceText() != null) {
                retailPriceLabel.setText(editProduct.getPriceText());
            }
            // A non-null batch price list, even an empty one, turns wholesale pricing on.
            // setChecked also fires the checkbox listener.
            if (editProduct.getBatchPrice() != null) {
                wholesaleCheck.setChecked(true);
                Bundle args = new Bundle();
                args.putString("wholesale_list", JSON.toJSONString(editProduct.getBatchPrice()));
                wholesaleFragment = (WholesalePriceFragment) FragmentUtil.showFragmentByClass(getActivity(), getChildFragmentManager(), R.id.ll_wholesale_price, WholesalePriceFragment.class, args, TAG_WHOLESALE_PRICE_FRAGMENT);
            } else {
                wholesaleCheck.setChecked(false);
                //删除批发价格
                FragmentUtil.removeFragment(getChildFragmentManager(), TAG_WHOLESALE_PRICE_FRAGMENT);
                wholesaleFragment = null;
            }
            // The listener is set before the check calls below, so a programmatic check also
            // writes the flag into editProduct.
            distributionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checked) {
                    switch (checked) {
                        case R.id.rb_twenty_percent:
                            editProduct.setRebateFlag(20);
                            break;
                        case R.id.rb_ten_percent:
                            editProduct.setRebateFlag(10);
                            break;
                        case R.id.rb_five_percent:
                            editProduct.setRebateFlag(5);
                            break;
                    }
                }
            });
            // A flag of 0 counts as unset and becomes 20 with its button checked. Any other value
            // outside 5, 10 and 20 calls no check and keeps the stored value.
            if (editProduct.getRebateFlag() != 0) {//已设置分销比例
                switch (editProduct.getRebateFlag()) {
                    case 5:
                        distributionGroup.check(R.id.rb_five_percent);
                        break;
                    case 10:
                        distributionGroup.check(R.id.rb_ten_percent);
                        break;
                    case 20:
                        distributionGroup.check(R.id.rb_twenty_percent);
                        break;
                }
            } else {
                editProduct.setRebateFlag(20);
                distributionGroup.check(R.id.rb_twenty_percent);
            }
            // Branch order decides the layout for a user with several role flags: agent-brand
            // first, then child account 2, then platform, brand or child account 1, then everyone
            // else. validate tests the same flags in a different order, with agent-brand third.
            if (loginUser != null) {
                // Agent-brand suppliers see the display price field relabelled as supply price and
                // the brand price row instead of the price row. The demand, factory, platform and
                // batch rows are hidden.
                if (loginUser.isAgentBrandSupplier()) {
                    displayPriceLabel.setText("供货价");
                    displayPriceDescText.setVisibility(View.GONE);
                    priceLayout.setVisibility(View.GONE);
                    brandPriceLayout.setVisibility(View.VISIBLE);
                    aQuery.id(R.id.ll_demand).gone();
                    aQuery.id(R.id.ll_factory_price).gone();
                    aQuery.id(R.id.ll_platform_price).gone();
                    aQuery.id(R.id.ll_batch_price).gone();
                } else if (loginUser.isChildAccount(2)) {
                    aQuery.id(R.id.ll_demand).gone();
                    aQuery.id(R.id.ll_category).gone();//平台分类
                    aQuery.id(R.id.ll_retail_price).gone();
                    aQuery.id(R.id.ll_platform_price).gone();
                    aQuery.id(R.id.ll_batch_price).gone();
                    aQuery.id(R.id.ll_domestic_fee).gone();
                    aQuery.id(R.id.ll_domestic_fee_divider).gone();
                } else if (loginUser.isPlatformSupplier() || loginUser.isBrandSupplier() || (loginUser.isChildAccount(1))) {
                    aQuery.id(R.id.ll_factory_price).gone();
                    aQuery.id(R.id.ll_batch_price).gone();
                    // A platform supplier opening a product with status 6 gets the audit layout.
                    // The title changes, the factory and suggested prices are shown but cannot be
                    // edited or focused, and bottomBar2 replaces bottomBar1.
                    if (loginUser.isPlatformSupplier() && editProduct.getStatus() == 6) {
                        getActivity().setTitle("审核产品");
                        aQuery.id(R.id.ll_factory_price).visible();
                        factoryPriceEdit.setEnabled(false);
                        factoryPriceEdit.setFocusable(false);
                        factoryPriceEdit.setFocusableInTouchMode(false);
                        recommendPriceEdit.setEnabled(false);
                        recommendPriceEdit.setFocusable(false);
                        recommendPriceEdit.setFocusableInTouchMode(false);
                        aQuery.id(R.id.bottomBar1).gone();
                        aQuery.id(R.id.bottomBar2).visible();

                    }
                } else {
                    // All remaining users lose the demand, factory and platform rows.
                    aQuery.id(R.id.ll_demand).gone();
                    aQuery.id(R.id.ll_factory_price).gone();
                    aQuery.id(R.id.ll_platform_price).gone();
                }
            }

        }
    }

    /**
     * 收集表单数据
     */
    private void collectFormData() {
        // Every field is overwritten from the views, and empty text becomes null, so clearing a
        // field on screen sends null. Text that does not parse as a number, for example ".", makes
        // Double.valueOf or Integer.valueOf throw NumberFormatException, which submitProduct
        // catches and reports. The stock field has no input watcher limiting it.
        if (editProduct == null) {
            // A null product is replaced so collection never dereferences null. The fields below
            // are then taken entirely from the views.
            editProduct = new ProductForEdit();
        }
        // Images come only from the image fragment. Without it, both image fields are sent as
        // null.
        if (pictureFragment != null) {
            editProduct.setDefaultImg(pictureFragment.getMainImageUrl());
            editProduct.setImgs(pictureFragment.getImagesParam());
        } else {
            editProduct.setDefaultImg(null);
            editProduct.setImgs(null);
        }
        // Empty text maps to null here and for every field below.
        if (!TextUtils.isEmpty(productNameEdit.getText().toString())) {
            editProduct.setProductTitle(productNameEdit.getText().toString());
        } else {
            editProduct.setProductTitle(null);
        }
        if (!TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            editProduct.setDescription(descriptionEdit.getText().toString());
        } else {
            editProduct.setDescription(null);
        }
        if (!TextUtils.isEmpty(factoryPriceEdit.getText().toString())) {
            editProduct.setCostPrice(Double.valueOf(factoryPriceEdit.getText().toString()));
        } else {
            editProduct.setCostPrice(null);
        }
        if (!TextUtils.isEmpty(recommendPriceEdit.getText().toString())) {
            editProduct.setSuggestPrice(Double.valueOf(recommendPriceEdit.getText().toString()));
        } else {
            editProduct.setSuggestPrice(null);
        }
        // For agent-brand suppliers this step replaces the costPrice taken from the factory-price
        // field above. This field is labelled as their supply price, so it is sent as costPrice
        // and displayPrice is cleared. For every other role it is sent as displayPrice and
        // costPrice keeps the factory-price value. Keep this after the
        // factory-price step, or the order of the two writes changes what reaches the server.
        if (!TextUtils.isEmpty(displayPriceEdit.getText().toString())) {
            if (loginUser.isAgentBrandSupplier()) {
                editProduct.setCostPrice(Double.parseDouble(displayPriceEdit.getText().toString()));
                editProduct.setDisplayPrice(null);
            } else {
                editProduct.setDisplayPrice(Double.parseDouble(displayPriceEdit.getText().toString()));
            }
        } else {
            editProduct.setDisplayPrice(null);
            if (loginUser.isAgentBrandSupplier()) {
                editProduct.setCostPrice(null);
            }
        }
        // The retail price comes from brandPriceEdit for agent-brand suppliers, matching
        // fillViews, which shows them the brand price row, and from priceEdit for everyone else.
        if (loginUser.isAgentBrandSupplier()) {
            if (!TextUtils.isEmpty(brandPriceEdit.getText().toString())) {
                editProduct.setPrice(Double.parseDouble(brandPriceEdit.getText().toString()));
            } else {
                editProduct.setPrice(null);
            }
        } else {
            if (!TextUtils.isEmpty(priceEdit.getText().toString())) {
                editProduct.setPrice(Double.parseDouble(priceEdit.getText().toString()));
            } else {
                editProduct.setPrice(null);
            }
        }
        if (!TextUtils.isEmpty(commissionEdit.getText().toString())) {
            editProduct.setCommission(Double.valueOf(commissionEdit.getText().toString()));
        } else {
            editProduct.setCommission(null);
        }
        if (!TextUtils.isEmpty(agentPriceEdit.getText().toString())) {
            editProduct.setAgentPrice(Double.valueOf(agentPriceEdit.getText().toString()));
        } else {
            editProduct.setAgentPrice(null);
        }
        if (!TextUtils.isEmpty(storePriceEdit.getText().toString())) {
            editProduct.setStorePrice(Double.valueOf(storePriceEdit.getText().toString()));
        } else {
            editProduct.setStorePrice(null);
        }
        if (!TextUtils.isEmpty(stockEdit.getText().toString())) {
            // For example, "12" gives 12, while text beyond int range such as "99999999999" throws
            // NumberFormatException and aborts the submit.
            editProduct.setInventory(Integer.valueOf(stockEdit.getText().toString()));
        } else {
            editProduct.setInventory(null);
        }
        // Only the entries the wholesale fragment returns from getValidEntries are sent.
        if (wholesaleCheck.isChecked() && wholesaleFragment != null) {//启用批发且批发价格页面存在
            editProduct.setBatchPrice(wholesaleFragment.getValidEntries());
        } else {
            editProduct.setBatchPrice(null);
        }
    }

    /**
     * 提交产品函数
     *
     * @param doType 操作类型 0 草稿 1 发布 2 审核
     * @param responseCallback 提交结果回调
     */
    private void submitProduct(int doType, AQUtil.ResponseCallback responseCallback) {
        // If parsing fails partway, the fields collected before the failure are already
        // overwritten in editProduct. The toast then replaces the request, and submitting stays as
        // it was.
        try {
            collectFormData();
        } catch (NumberFormatException e) {
            ToastUtils.show(getActivity(), "请输入正确的价格");
            return;
        }
        // Drafts skip validation. currentDoType is set only after validation passes, so a failed
        // publish keeps the previous doType, which getRequestInfo and the callbacks read.
        if (validate(doType == 0)) {
            currentDoType = doType;
            // Set just before the request starts. It is cleared in onSuccess, onError or the draft
            // callback.
            submitting = true;
            request(getRequestInfo(), responseCallback);
        }
    }

    /**
     * 校验
     *
     * @param isDraft 是否保存草稿，草稿不校验
     * @return 是否通过校验
     */
    private boolean validate(boolean isDraft) {
        // Returns at the first failing check after showing a toast for it, so the user sees one
        // problem at a time.
        boolean success = true;
        if (isDraft) {
            return success;
        }

        // A rejection needs only a non-empty reason; no other field is checked.
        if (this.editProduct.getAuditStatus() == 2) {
            if (TextUtils.isEmpty(this.editProduct.getNotPassIntro())) {
                ToastUtils.show(getActivity(), "请填写不通过理由");
                return false;
            }
            return success;
        }

        // Without a login user, only a draft or a rejection can pass.
        if (loginUser == null) {
            return false;
        }

        // Child account 2 needs only a main image, a title and stock, matching the reduced form
        // that fillViews shows this role.
        if (loginUser.isChildAccount(2)) {
            if (TextUtils.isEmpty(editProduct.getDefaultImg())) {
                ToastUtils.show(getActivity(), "请为产品添加主图");
                return false;
            }
            if (TextUtils.isEmpty(editProduct.getProductTitle())) {
                ToastUtils.show(getActivity(), "产品标题不能为空");
                return false;
            }
            if (this.editProduct.getInventory() == null) {
                ToastUtils.show(getActivity(), "请设置库存");
                return false;
            }
            return success;
        }
        // Platform suppliers, brand suppliers and child account 1 also need a shop category, price
        // with commission, agent price and store price. No freight or wholesale check is made for
        // them.
        if ((loginUser.isPlatformSupplier() || loginUser.isBrandSupplier() || loginUser.isChildAccount(1))) {
            if (TextUtils.isEmpty(editProduct.getDefaultImg())) {
                ToastUtils.show(getActivity(), "请为产品添加主图");
                return false;
            }
            if (TextUtils.isEmpty(editProduct.getProductTitle())) {
                ToastUtils.show(getActivity(), "产品标题不能为空");
                return false;
            }
            if (editProduct.getCustomTypeNo() == null) {
                ToastUtils.show(getActivity(), "请选择店铺分类");
                return false;
            }
            // Price and commission are checked together under one message. For example, price 99
            // with an empty commission fails with the retail price toast.
            if (this.editProduct.getPrice() == null || this.editProduct.getCommission() == null) {
                ToastUtils.show(getActivity(), "请设零售价");
                return false;
            }

            if (this.editProduct.getAgentPrice() == null) {
                ToastUtils.show(getActivity(), "请设置代理价");
                return false;
            }

            if (this.editProduct.getStorePrice() == null) {
                ToastUtils.show(getActivity(), "请设置落地价");
                return false;
            }

            if (editProduct.getInventory() == null) {
                ToastUtils.show(getActivity(), "请设置库存");
                return false;
            }
            if (editProduct.getInventory() == null) {
                ToastUtils.show(getActivity(), "请设置库存");
                return false;
            }
            return success;
        }

        // Agent-brand suppliers also need a freight template and a supply price, which
        // collectFormData stores as costPrice.
        if (loginUser.isAgentBrandSupplier()) {
            if (TextUtils.isEmpty(editProduct.getDefaultImg())) {
                ToastUtils.show(getActivity(), "请为产品添加主图");
                return false;
            }
            if (TextUtils.isEmpty(editProduct.getProductTitle())) {
                ToastUtils.show(getActivity(), "产品标题不能为空");
                return false;
            }
            if (editProduct.getCustomTypeNo() == null) {
                ToastUtils.show(getActivity(), "请选择店铺分类");
                return false;
            }
            if (this.editProduct.getPrice() == null) {
                ToastUtils.show(getActivity(), "请设零售价");
                return false;
            }
            if (editProduct.getInventory() == null) {
                ToastUtils.show(getActivity(), "请设置库存");
                return false;
            }
            if (editProduct.getPostFeeId() == null) {
                ToastUtils.show(getActivity(), "请设置运费");
                return false;
            }
            if (editProduct.getCostPrice() == null) {
                ToastUtils.show(getActivity(), "请设置供货价");
                return false;
            }
            // Wholesale rows are checked last and only when the section is on. Their result
            // becomes the return value.
            if (wholesaleCheck.isChecked() && wholesaleFragment != null) {//验证批发价
                success = wholesaleFragment.validateEntries();
            }


            return success;
        }
        // Everyone else needs a main image, title, shop category, price, stock and freight, plus
        // valid wholesale rows when that section is on.
        if (TextUtils.isEmpty(editProduct.getDefaultImg())) {
            ToastUtils.show(getActivity(), "请为产品添加主图");
            return false;
        }
        if (TextUtils.isEmpty(editProduct.getProductTitle())) {
            ToastUtils.show(getActivity(), "产品标题不能为空");
            return false;
        }
        if (editProduct.getCustomTypeNo() == null) {
            ToastUtils.show(getActivity(), "请选择店铺分类");
            return false;
        }
        if (this.editProduct.getPrice() == null) {
            ToastUtils.show(getActivity(), "请设零售价");
            return false;
        }
        if (editProduct.getInventory() == null) {
            ToastUtils.show(getActivity(), "请设置库存");
            return false;
        }
        if (editProduct.getPostFeeId() == null) {
            ToastUtils.show(getActivity(), "请设置运费");
            return false;
        }
        if (wholesaleCheck.isChecked() && wholesaleFragment != null) {//验证批发价
            success = wholesaleFragment.validateEntries();
        }
        return success;
    }

    /**
     * Opens a success page chosen by action and role. The Product passed on holds only the saved
     * id and the user's id. A doType of 0 or any other value opens nothing.
     */
    private void showResultPage(int actionType, int productNo, com.alibaba.fastjson.JSONObject data) {
        Product product = new Product();
        product.setProNO(productNo);
        if (loginUser != null) {
            product.setWeiNo(loginUser.getUserId());
        }
        switch (actionType) {
            case 1://发布
                // If loginUser is null, the publish path opens no page.
                if (loginUser != null) {
                    if (loginUser.isChildAccount(2)) {
                        Intent intent = new Intent(getActivity(), ProductEditSuccessPlatformProviderActivity.class);
                        // The "from" extra is added only for products created on this screen,
                        // where productId is -1.
                        if (productId == -1) {
                            //从哪里来的 用于处理在发布成功界面点击取消,页面关闭处理
                            intent.putExtra("from", getClass().getSimpleName());
                        }
                        intent.putExtra("product", product);
                        if (data != null && data.containsKey("platformWeiId")) {
                            intent.putExtra("platform_weiid", data.getString("platformWeiId"));
                        }
                        if (data != null && data.containsKey("platformWeiName")) {
                            intent.putExtra("platform_name", data.getString("platformWeiName"));
                        }
                        startActivity(intent);
                    } else if (loginUser.isPlatformSupplier() || loginUser.isBrandSupplier()) {
                        Intent intent = new Intent(getActivity(), ProductEditSuccessPlatformActivity.class);
                        if (productId == -1) {
                            //从哪里来的 用于处理在发布成功界面点击取消,页面关闭处理
                            intent.putExtra("from", getClass().getSimpleName());
                        }
                        intent.putExtra("product", product);
                        if (data != null && data.containsKey("agentCount")) {
                            intent.putExtra("agent_count", data.getIntValue("agentCount"));
                        }
                        if (data != null && data.containsKey("storeCount")) {
                            intent.putExtra("grant_count", data.getIntValue("storeCount"));
                        }
                        startActivity(intent);
                    } else {
                        // All remaining roles see the distributor count, sent as a string.
                        Intent intent = new Intent(getActivity(), ProductEditSuccessActivity.class);
                        if (productId == -1) {
                            //从哪里来的 用于处理在发布成功界面点击取消,页面关闭处理
                            intent.putExtra("from", getClass().getSimpleName());
                        }
                        intent.putExtra("product", product);
                        if (data != null && data.containsKey("distributorCount")) {
                            intent.putExtra("push_count", "" + data.getIntValue("distributorCount"));
                        }
                        startActivity(intent);
                    }
                }
                break;
            case 2://审核
                // auditStatus and notPassIntro come from onSuccess, which copies them into data
                // for audits. A status other than 2 or 3 only shows a toast.
                if (data != null && data.containsKey("auditStatus")) {
                    int auditStatus = data.getIntValue("auditStatus");
                    if (auditStatus == 2) {//2 审核失败
                        Intent intent = new Intent(getActivity(), ProductAuditRejectSuccessActivity.class);
                        intent.putExtra("reject_info", data.getString("notPassIntro"));
                        startActivity(intent);
                    } else if (auditStatus == 3) {//3 审核通过
                        Intent intent = new Intent(getActivity(), ProductAuditPassSuccessActivity.class);
                        intent.putExtra("product", product);
                        if (data != null && data.containsKey("agentCount")) {
                            intent.putExtra("agent_count", data.getIntValue("agentCount"));
                        }
                        if (data != null && data.containsKey("storeCount")) {
                            intent.putExtra("grant_count", data.getIntValue("storeCount"));
                        }
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "审核完成", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "审核完成", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
