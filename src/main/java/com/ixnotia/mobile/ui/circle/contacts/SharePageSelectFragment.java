/*
 * Lists share pages from the hot list endpoint and lets the user pick at most one of them for the
 * host SelectSharePageActivity. Each row shows the page's icon, title, description, edit date and
 * up to three product previews. createViewHolder attaches the click listeners once per holder, and
 * bindViewHolder stores the row's model in the view tags, so those listeners act on whatever row
 * the holder currently shows. The selected page ids are kept here to draw the check marks, while
 * the activity holds the selected pages as JSON strings and supplies the selection count.
 */
package com.ixnotia.mobile.ui.circle.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseRecyclerFragment;
import com.ixnotia.mobile.ui.circle.SelectSharePageActivity;
import com.ixnotia.mobile.ui.circle.model.SelectSharePageModel;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePrefectureActivity;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.RoundImageView;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharePageSelectFragment extends BaseRecyclerFragment<SharePageDetailModel> {

    /**
     * Set from the host activity in initFindView; the cast requires the fragment to run inside a
     * SelectSharePageActivity.
     */
    private SelectSharePageActivity selectActivity;
    /**
     * Ids of the pages selected from this list; bindViewHolder redraws each row's check mark from
     * it.
     */
    private List<Integer> selectedPageIds = new ArrayList<Integer>();

    @Override
    protected void initFindView(View findView) {
        super.initFindView(findView);
        selectActivity = (SelectSharePageActivity) getActivity();
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, SharePageDetailModel sharePageModel) {
        return inflater.inflate(R.layout.item_share_page_list_hot, parent, false);
    }

    @Override
    protected ItemHolder createViewHolder(View view, int type) {
        final SharePageViewHolder holder = new SharePageViewHolder(view);
        holder.selectView = (ImageView) view.findViewById(R.id.iv_select);
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag set in bindViewHolder gives the model of the row this holder currently
                // shows.
                SharePageDetailModel pageModel = (SharePageDetailModel) view.getTag();
                SelectSharePageModel selectItem = new SelectSharePageModel();
                selectItem.setPageId(pageModel.getPageId());
                selectItem.setShareOne(pageModel.getShareOne());
                // The string is built the same way for add and remove, so both calls receive the
                // same JSON for a given page.
                String selectedPage = JSON.toJSONString(selectItem);
                // Tapping a selected page deselects it; tapping another page while one is already
                // selected shows the dialog instead.
                if (selectedPageIds.contains(pageModel.getPageId())) {
                    selectedPageIds.remove(pageModel.getPageId());
                    selectActivity.removePage(selectedPage);
                    holder.selectView.setImageResource(R.drawable.list_item_default);
                } else {
                    // The limit is checked against the activity's count, not this fragment's list;
                    // with one page already chosen the count is 1 and the dialog is shown.
                    if (selectActivity.getSelectedCount() < 1) {
                        selectedPageIds.add(pageModel.getPageId());
                        selectActivity.addPage(selectedPage);
                        holder.selectView.setImageResource(R.drawable.list_item_checked);
                    } else {
                        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                        builder.setMessage("每次只能选择一个分享页！");
                        builder.setTitle("温馨提示");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
        holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the share prefecture screen for the page's shareOne value; a tap on the
                // row itself opens the page detail instead.
                SharePageDetailModel model = (SharePageDetailModel) view.getTag();
                Intent intent = new Intent(getActivity(), SharePrefectureActivity.class);
                intent.putExtra("share_one", model.getShareOne());
                startActivity(intent);
            }
        });
        holder.nameView = (TextView) view.findViewById(R.id.tv_prefecture_name);
        holder.introView = (TextView) view.findViewById(R.id.tv_introduce);
        View itemOne = view.findViewById(R.id.one);
        View itemTwo = view.findViewById(R.id.two);
        View itemThree = view.findViewById(R.id.three);
        // The order matters: slots 0, 1 and 2 are filled from product positions 0, 1 and 2 in
        // bindViewHolder.
        holder.itemViews.add(itemOne);
        holder.itemViews.add(itemTwo);
        holder.itemViews.add(itemThree);
        holder.timeView = (TextView) view.findViewById(R.id.tv_time);
        return holder;
    }

    final class SharePageViewHolder extends ItemHolder {
        ImageView iconView;
        ImageView selectView;
        TextView nameView;
        TextView introView;
        TextView timeView;

        /**
         * Three product preview slots, filled in createViewHolder.
         */
        List<View> itemViews = new ArrayList<View>();

        public SharePageViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void bindViewHolder(View convertView, ItemHolder holderView, SharePageDetailModel pageModel) {
        SharePageViewHolder holder = (SharePageViewHolder) holderView;
        holder.iconView.setTag(pageModel);
        holder.selectView.setTag(pageModel);
        // Both branches set the image because holders are recycled and may still show another
        // row's check mark.
        if(selectedPageIds.contains(pageModel.getPageId())){
            holder.selectView.setImageResource(R.drawable.list_item_checked);
        }else{
            holder.selectView.setImageResource(R.drawable.list_item_default);
        }

        // Loaded at a target width of 40dp in pixels, with ic_avatar as the fallback.
        aQuery.id(holder.iconView).image(pageModel.getShareOneImgUrl(), true, true, DensityUtils.dipToPx(getActivity(), 40.0F), R.drawable.ic_avatar);

        holder.nameView.setText(pageModel.getPageTitle());
        holder.introView.setText(pageModel.getPageDescription());
        if (pageModel.getProductList() != null) {
            // Up to three products are shown; a slot with no product or a null entry becomes
            // INVISIBLE, so it keeps its space. E.g. two products fill slots 0 and 1 and hide slot
            // 2.
            for (int i = 0; i < 3; i++) {
                if (i < pageModel.getProductList().size() && pageModel.getProductList().get(i) != null) {
                    holder.itemViews.get(i).setVisibility(View.VISIBLE);
                    ProductListModel productListModel = pageModel.getProductList().get(i);
                    if (productListModel != null) {
                        View item = holder.itemViews.get(i);
                        RoundImageView productImg = (RoundImageView) item.findViewById(R.id.iv_pic);
                        TextView nowPrice = (TextView) item.findViewById(R.id.tv_price_now);
                        TextView beforePrice = (TextView) item.findViewById(R.id.tv_price_before);
                        aQuery.id(productImg).image(productListModel.getProductPicture(), true, true, DensityUtils.dipToPx(getActivity(), 200.0F), R.drawable.ic_product);
                        nowPrice.setText("￥" + productListModel.getRetailPrice());
                        beforePrice.setText("￥" + productListModel.getDisplayPrice());
                    }
                } else {
                    holder.itemViews.get(i).setVisibility(View.INVISIBLE);
                }

            }
        } else {
            // With no product list all three slots are hidden, which clears what a recycled holder
            // showed before.
            for (View itemView : holder.itemViews) {
                itemView.setVisibility(View.INVISIBLE);
            }
        }
        holder.timeView.setText(DensityUtils.formatDate(getActivity(), pageModel.getLastEditDate()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, SharePageDetailModel pageModel) {
        openPageDetail(pageModel);
    }

    private void openPageDetail(SharePageDetailModel pageModel){
        Intent intent = new Intent(getActivity(), SharePageDetailsActivity.class);
        // The whole model goes to the detail screen as a JSON extra, together with from = 1 for
        // that screen to read.
        intent.putExtra("share_page", JSON.toJSONString(pageModel));
        intent.putExtra("from",1);
        startActivity(intent);
    }

    @Override
    protected AQUtil.RequestModel buildRequestParams() {
        // No parameters are sent, so every load makes the same hot list request.
        HashMap<String, Object> params = new HashMap<String, Object>();
        return new AQUtil.RequestModel(ApiUrls.SHARE_PAGE_HOT_LIST, params);
    }
}
