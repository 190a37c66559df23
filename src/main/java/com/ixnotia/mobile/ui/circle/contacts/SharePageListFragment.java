/*
 * Lists the logged-in user's own share pages and lets the user pick one to recommend through the
 * hosting SelectSharePageActivity. Each row's select button toggles its page in a local id list.
 * It also reports the change to the activity as a JSON SelectSharePageModel, and the activity's
 * own count enforces the one-page limit. Binding reads the local id list so recycled rows show the
 * right check state. Tapping a row opens that page's detail screen, and the add button starts the
 * page editor for a result.
 */
package com.ixnotia.mobile.ui.circle.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.circle.SelectSharePageActivity;
import com.ixnotia.mobile.ui.circle.model.SelectSharePageModel;
import com.ixnotia.mobile.ui.shareprefecture.AddSharePrefectureActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.RoundImageView;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的分享页
 */
public class SharePageListFragment extends BaseListFragment<SharePageDetailModel> {
    /**
     * Ids of pages checked in this list; bindViewHolder reads it so a recycled row shows the check
     * state of the page it now displays rather than the previous one.
     */
    private List<Integer> selectedPageIds = new ArrayList<>();
    private TextView addButton;
    /**
     * Compared with the activity-wide selected count, not with selectedPageIds, so a page already
     * chosen anywhere in the host activity also blocks a new choice here.
     */
    private static final int MAX_SELECTABLE = 1;
    /**
     * Request code sent with the launch of the add-page screen.
     */
    private static final int REQUEST_ADD_PAGE = 2;
    private TextView emptyText;
    private SelectSharePageActivity activity;
    private CardView cardView;
    private LinearLayout container;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Stores the inflater in the inherited field before inflating the list layout.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_share_page_mine, container, false);
    }

    @Override
    protected void initFindView(View contentView) {
        super.initFindView(contentView);
        // The cast requires the host to be SelectSharePageActivity; any other host throws
        // ClassCastException here.
        activity = (SelectSharePageActivity) getActivity();
        addButton = (TextView) contentView.findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddSharePrefectureActivity.class);
                startActivityForResult(intent, REQUEST_ADD_PAGE);
            }
        });
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, SharePageDetailModel model) {
        return inflater.inflate(R.layout.item_share_page_list_mine, parent, false);
    }

    @Override
    protected BaseListFragment.ItemHolder createViewHolder(View convertView, int position) {
        final PageViewHolder holder = new PageViewHolder(convertView);
        holder.selectButton = (ImageView) convertView.findViewById(R.id.iv_select);
        // One listener per holder, shared by whatever row the holder later shows; it finds the
        // current row's model through the button tag set in bindViewHolder.
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePageDetailModel pageModel = (SharePageDetailModel) v.getTag();

                SelectSharePageModel selectModel = new SelectSharePageModel();
                selectModel.setPageId(pageModel.getPageId());
                selectModel.setShareOne(AppContext.getInstance().getLoginUser().getUserId());
                // The same JSON, built from the page id and the current user's id, goes to both
                // addPage and removePage, so selecting and unselecting describe the page
                // identically.
                String json = JSON.toJSONString(selectModel);

                if (selectedPageIds.contains(pageModel.getPageId())) {
                    // Integer.valueOf makes this a remove by value; an int argument would call
                    // remove(int index) and drop whatever sits at that position instead.
                    selectedPageIds.remove(Integer.valueOf(pageModel.getPageId()));
                    activity.removePage(json);
                    holder.selectButton.setImageResource(R.drawable.list_item_default);
                } else {
                    // With MAX_SELECTABLE at 1, once one page is selected the count 1 is not below
                    // 1, so a second page is refused and a dialog says only one share page may be
                    // chosen at a time; the user must uncheck the first page.
                    if (activity.getSelectedCount() < MAX_SELECTABLE) {
                        selectedPageIds.add(pageModel.getPageId());
                        activity.addPage(json);
                        holder.selectButton.setImageResource(R.drawable.list_item_checked);
                    } else {
                        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(getActivity());
                        dialogBuilder.setMessage("每次只能选择一个分享页！");
                        dialogBuilder.setTitle("温馨提示");
                        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.create().show();
                    }
                }
            }
        });
        holder.forwardIcon = (ImageView) convertView.findViewById(R.id.iv_forward);
        holder.prefectureNameText = (TextView) convertView.findViewById(R.id.tv_prefecture_name);
        holder.introduceText = (TextView) convertView.findViewById(R.id.tv_introduce);
        View product1 = convertView.findViewById(R.id.one);
        View product2 = convertView.findViewById(R.id.two);
        View product3 = convertView.findViewById(R.id.three);
        // Added in order one, two, three so productViews index i matches product list index i in
        // bindViewHolder.
        holder.productViews.add(product1);
        holder.productViews.add(product2);
        holder.productViews.add(product3);
        holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
        return holder;
    }

    @Override
    protected void bindViewHolder(View convertView, BaseListFragment.ItemHolder holder, SharePageDetailModel model) {
        PageViewHolder pageViewHolder = (PageViewHolder) holder;
        // Gives the shared click listener the model for this row.
        pageViewHolder.selectButton.setTag(model);
        if (selectedPageIds.contains(model.getPageId())) {
            pageViewHolder.selectButton.setImageResource(R.drawable.list_item_checked);
        } else {
            pageViewHolder.selectButton.setImageResource(R.drawable.list_item_default);
        }
        // Only a forward flag of exactly 1 shows the forward icon; any other value hides it.
        if (model.getIsForward() == 1) {
            pageViewHolder.forwardIcon.setVisibility(View.VISIBLE);
        } else {
            pageViewHolder.forwardIcon.setVisibility(View.GONE);
        }
        pageViewHolder.prefectureNameText.setText(model.getPageTitle());
        pageViewHolder.introduceText.setText(model.getPageDescription());
        if (model.getProductList() != null) {
            // Fills at most three product slots: for a list of two products, slots 0 and 1 get
            // picture and prices and slot 2 is INVISIBLE, which keeps its layout space.
            for (int i = 0; i < 3; i++) {
                if (i < model.getProductList().size()) {
                    pageViewHolder.productViews.get(i).setVisibility(View.VISIBLE);
                    ProductListModel productModel = model.getProductList().get(i);
                    if (productModel != null) {
                        View productView = pageViewHolder.productViews.get(i);
                        RoundImageView pictureView = (RoundImageView) productView.findViewById(R.id.iv_pic);
                        TextView priceNowView = (TextView) productView.findViewById(R.id.tv_price_now);
                        TextView priceBeforeView = (TextView) productView.findViewById(R.id.tv_price_before);
                        // AQuery loads the picture with memory and file caching at a 200dp target
                        // width, falling back to ic_product.
                        aQuery.id(pictureView).image(productModel.getProductPicture(), true, true, DensityUtils.dip2px(getActivity(), 200.0F), R.drawable.ic_product);
                        priceNowView.setText("￥" + productModel.getRetailPrice());
                        priceBeforeView.setText("￥" + productModel.getDisplayPrice());
                    }
                } else {
                    pageViewHolder.productViews.get(i).setVisibility(View.INVISIBLE);
                }
            }

        } else {
            // With no product list all three slots are hidden but still take their space.
            for (View productView : pageViewHolder.productViews) {
                productView.setVisibility(View.INVISIBLE);
            }
        }
        pageViewHolder.timeText.setText(DensityUtils.formatTime(getActivity(), model.getLastEditDate()));
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, SharePageDetailModel model) {
        openPageDetail(model);
    }

    private void openPageDetail(SharePageDetailModel model) {
        Intent intent = new Intent(getActivity(), SharePageDetailsActivity.class);
        intent.putExtra("share_page", JSON.toJSONString(model));
        startActivity(intent);
    }

    @Override
    protected AQUtil.RequestModel buildRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // The request filters by the logged-in user's id, so a login user must exist when the list
        // loads.
        params.put("shareOne", AppContext.getInstance().getLoginUser().getUserId());
        return new AQUtil.RequestModel(ApiUrls.MY_SHARE_PAGE_LIST, params);
    }

    @Override
    public void onSuccess(List<SharePageDetailModel> result, PagingInfo paging) {
        super.onSuccess(result, paging);
    }

    @Override
    public void onError(int errorCode, String msg) {
        super.onError(errorCode, msg);
    }

    /**
     * Caches one row's views; productViews holds the three product slots in display order.
     */
    final class PageViewHolder extends BaseListFragment.ItemHolder {
        ImageView selectButton;
        ImageView forwardIcon;
        TextView prefectureNameText;
        TextView introduceText;
        List<View> productViews = new ArrayList<>();
        TextView timeText;

        public PageViewHolder(View convertView) {
            super(convertView);
        }
    }

}
