/*
 * Lets the user pick a product class and sends its id and name back to the calling screen.
 * initViews builds the loading dialog and the layout params. loadData then requests the class list
 * with the user's ticket, and a successful reply is stored in productClasses and drawn by
 * addClassViews. That method puts one white card into contentLayout, with one clickable tag per
 * class. Each tag's TextView holds its class id as its view tag, and onClick uses that id both as
 * the selection state and to find the view again.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.ProductClassModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.AutomaticNewlineLinearLayout;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductClassifyActivity extends BaseAQActivity implements View.OnClickListener {

    private LinearLayout contentLayout;
    private LoadingDialog loadingDialog;
    /**
     * categoryParams lays out the card and tagParams lays out each tag inside it. One tagParams
     * instance is shared by every tag.
     */
    private LinearLayout.LayoutParams categoryParams, tagParams;
    ArrayList<ProductClassModel> productClasses;
    /**
     * Holds the cId of the highlighted tag. A value of -1 means nothing is selected.
     */
    private int selectedId = -1;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_purchase_classify);
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在加载中");
        categoryParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        categoryParams.bottomMargin = DensityUtils.dip2px(this, 15.0f);

        tagParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // This 5dp margin is replaced by 10dp in addClassViews before any tag is added.
        tagParams.bottomMargin = DensityUtils.dip2px(this, 5.0f);
    }


    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Returns null because loadData builds its own request instead.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void loadData() {
        super.loadData();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only the login ticket is sent, under the key "tiket".
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.PRODUCT_CLASS_LIST, params);
        AQUtil.requestList(aQuery, requestInfo, ProductClassModel.class, new AQUtil.ListCallback<ProductClassModel>() {
            @Override
            public void onSuccess(List<ProductClassModel> list, PagingInfo paging) {
                productClasses = (ArrayList<ProductClassModel>) list;
                // The list is drawn only after it arrives, so contentLayout stays empty until the
                // request succeeds.
                addClassViews();
            }

            @Override
            public void onError(int code, String errorMsg) {

            }
        });
    }

    private void addClassViews() {
        // A null or empty list adds no card at all.
        if (productClasses != null && productClasses.size() > 0) {
            View categoryItem = View.inflate(this, R.layout.item_purchase_class, null);
            categoryItem.setBackgroundColor(getResources().getColor(R.color.white));
            int categoryBasePadding = DensityUtils.dip2px(this, 10.0f);
            // The bottom padding is 0 because each tag's own bottom margin supplies the space
            // under the last row.
            categoryItem.setPadding(categoryBasePadding, categoryBasePadding, categoryBasePadding, 0);
            AutomaticNewlineLinearLayout classifyTagContent = (AutomaticNewlineLinearLayout) categoryItem.findViewById(R.id.ll_auto_content);
            for (ProductClassModel tag : productClasses) {
                View child = View.inflate(this, R.layout.item_product_class_layout, null);
                child.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_class_shape));
                TextView content = (TextView) child.findViewById(R.id.tv_content);
                content.setText(tag.prductsClass.cName);
                // The Integer cId stored here is what onClick compares and what findViewWithTag
                // searches for. If two classes share an id, the lookup finds only the first
                // matching view.
                content.setTag(tag.prductsClass.cId);
                content.setOnClickListener(this);
                // Setting the margin on the shared params object gives every tag 10dp of space
                // below it.
                tagParams.bottomMargin = categoryBasePadding;
                classifyTagContent.addView(child, tagParams);
            }
            contentLayout.addView(categoryItem, categoryParams);
        }
    }

    @Override
    public void onClick(View v) {
        // 再次点击已选中的分类则取消选中
        if (selectedId == (Integer) v.getTag()) {
            selectedId = -1;
            v.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            if (selectedId != -1) {
                // The old highlight is cleared before the selection moves, so only one tag is ever
                // highlighted.
                contentLayout.findViewWithTag(selectedId).setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            selectedId = (Integer) v.getTag();
            // The highlight goes on the TextView that holds the tag, not on its parent, which has
            // the class shape background.
            contentLayout.findViewWithTag(selectedId).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_checked));
            // For example, a first tap on a class with id 7 skips the clearing step, sets
            // selectedId to 7, highlights that tag, and returns data=7 with its name. This check
            // only skips returning if a class id is itself -1.
            if (selectedId != -1) {
                Intent intent = new Intent();
                intent.putExtra("data", selectedId);
                // The name is read back from the selected TextView rather than from
                // productClasses.
                intent.putExtra("name", ((TextView) contentLayout.findViewWithTag(selectedId)).getText().toString());
                setResult(RESULT_OK, intent);
                // The screen closes right after a selection, handing the result to the caller.
                finish();
            }
        }
    }
}
