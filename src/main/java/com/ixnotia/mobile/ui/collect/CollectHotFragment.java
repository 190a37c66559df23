/*
 * Lists hot share pages, each with an icon, title, description, up to three product previews and
 * an edit time, and lets the user delete or share a page or open its details. The list base class
 * fetches data from the hot share-page endpoint built in prepareParams, then calls createItemView,
 * setView and bindViewHolder for rows. Row buttons get one listener when their holder is built and
 * find the current item through the view tag set on each bind, so recycled rows act on the page
 * they now show. A confirmed delete posts a cancel request and reloads the list on success.
 */
package com.ixnotia.mobile.ui.collect;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.RoundImageView;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectHotFragment extends BaseListFragment<SharePageDetailModel> {
    private LoadingDialog loadingDialog;

    @Override
    protected void initFindView(View rootView)
    {
        super.initFindView(rootView);
        loadingDialog = new LoadingDialog(getActivity());
    }


    /**
     * Rebuilt on every share tap; holds the most recent one.
     */
    private SocialShare shareHelper;

    private LayoutInflater layoutInflater;

    @Override
    protected View createItemView(LayoutInflater inflater,
                                  ViewGroup parent, SharePageDetailModel item) {
        layoutInflater = inflater;
        return inflater.inflate(R.layout.item_share_prefecture_list_hot,parent,false);
    }

    /**
     * Runs once per new row view, so listeners are attached here once and read their item from the
     * tag at click time.
     */
    @Override
    protected ItemListAdapter.Holder setView(View convertView)
    {
        SharePageHolder holder;
        holder = new SharePageHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_prefecture_name);
        holder.introText = (TextView) convertView.findViewById(R.id.tv_introduce);
        holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_good);
        // The layout's good icon is reused as the delete button.
        holder.deleteButton.setImageResource(R.drawable.icon_share_delete);
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tag set in bindViewHolder; the dialog names the page's shop, and only the
                // positive button calls cancelShare.
                final SharePageDetailModel model = (SharePageDetailModel) v.getTag();
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                builder.setTitle("确认删除？");
                builder.setMessage(model.getShareOneShopName());
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        cancelShare(model);
                    }

                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        //分享
        holder.shareButton = (ImageView) convertView.findViewById(R.id.iv_share);
        holder.shareButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                SharePageDetailModel model = (SharePageDetailModel) v.getTag();
                share(model);
            }
        });

        // Added in order so slot i shows product i of the page.
        View one = convertView.findViewById(R.id.one);
        View two = convertView.findViewById(R.id.two);
        View three = convertView.findViewById(R.id.three);
        holder.productViews.add(one);
        holder.productViews.add(two);
        holder.productViews.add(three);
        holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
        holder.goodText = (TextView) convertView.findViewById(R.id.tv_good);
        // Like and share counts are hidden in this list.
        holder.goodText.setVisibility(View.GONE);
        holder.shareText = (TextView) convertView.findViewById(R.id.tv_share);
        holder.shareText.setVisibility(View.GONE);
        return holder;
    }


    /**
     * Sends the page id, the "cancel" key, its shareOne value and the user's ticket; success
     * reloads the list through onRefresh and shows a toast, failure only shows a toast.
     */
    private void cancelShare(SharePageDetailModel shareModel)
    {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pageId", shareModel.getPageId());
        param.put("key", "cancel");
        param.put("shareOne", shareModel.getShareOne());
        param.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestModel(ApiUrls.CANCEL_SHARE_PAGE, param), new AQUtil.ResponseCallback()
        {
            @Override
            public void onSuccess(CallResponse response)
            {
                onRefresh();
                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int status, String msg)
            {
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void bindViewHolder(View convertView, ItemListAdapter.Holder viewHolder, SharePageDetailModel item) {
        SharePageHolder holder = (SharePageHolder) viewHolder;
        holder.deleteButton.setTag(item);
        holder.shareButton.setTag(item);
        // Icon is fetched with memory and file caching at a 40dp target width, falling back to
        // ic_product.
        aQuery.id(holder.icon).image(item.getShareOneImgUrl(), true, true, DensityUtils.dip2px(getActivity(), 40.0F),
                R.drawable.ic_product);
        holder.nameText.setText(item.getPageTitle());
        holder.introText.setText(item.getPageDescription());
        // Fills the three slots from the product list: for a list of two, slots 0 and 1 are
        // visible and slot 2 is invisible; a null list hides all three. Invisible rather than gone
        // keeps each slot's space in the row.
        if (item.getProductList() != null) {
            for (int i = 0; i < 3; i++) {
                if (i < item.getProductList().size() && item.getProductList().get(i) != null) {
                    holder.productViews.get(i).setVisibility(View.VISIBLE);


                    ProductListModel model = item.getProductList().get(i);
                    if (model != null) {
                        View productView = holder.productViews.get(i);
                        RoundImageView productImage = (RoundImageView) productView.findViewById(R.id.iv_pic);
                        TextView productPriceNow = (TextView) productView.findViewById(R.id.tv_price_now);
                        TextView productPriceBefore = (TextView) productView.findViewById(R.id.tv_price_before);
                        // Product picture at a 200dp target width; prices show the retail price
                        // now and the display price before, each with a yen sign.
                        aQuery.id(productImage).image(model.getProductPicture(), true, true, DensityUtils.dip2px(getActivity(), 200.0F), R.drawable.ic_product);
                        productPriceNow.setText("￥" + model.getRetailPrice());
                        productPriceBefore.setText("￥" + model.getDisplayPrice());
                    }
                } else {
                    holder.productViews.get(i).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (View productView : holder.productViews) {
                productView.setVisibility(View.INVISIBLE);
            }
        }
        // Time text comes from DensityUtils.formatTime applied to the item's last edit date.
        holder.timeText.setText(DensityUtils.formatTime(getActivity(), item.getLastEditDate()));

    }

    private void share(SharePageDetailModel model) {
        // Type 16 takes the page as JSON {sharePageId, from, disalbeForward}, like the other
        // share-page shares. A new SocialShare is built on each tap with the current ticket.
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("sharePageId", model.getPageId());
        param.put("from", 0);
        param.put("disalbeForward", 0);
        shareHelper = new SocialShare(getActivity(), param.toJSONString(), AppContext.getInstance().getTicket(), SocialShare.TYPE_SHARE_PAGE, null);
        shareHelper.share(loadingDialog);
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, SharePageDetailModel item) {
        Intent intent = new Intent(getActivity(), SharePageDetailsActivity.class);
        // Passes the whole item as JSON under share_page for the details screen.
        intent.putExtra("share_page", JSON.toJSONString(item));
        startActivity(intent);
    }

    @Override
    protected AQUtil.RequestModel prepareParams() {
        HashMap<String,Object> params = new HashMap<String, Object>();
        // Empty parameter map: this request carries no ticket or paging values set here.
        return new AQUtil.RequestModel(ApiUrls.HOT_SHARE_PAGE_LIST,params);
    }

    /**
     * One per row view; productViews holds the three preview slots in display order.
     */
    final class SharePageHolder extends ItemListAdapter.Holder {
        ImageView icon;
        TextView nameText;
        TextView introText;
        ImageView deleteButton;
        ImageView shareButton;
        List<View> productViews = new ArrayList<View>();
        TextView timeText;
        TextView goodText;
        TextView shareText;
    }
}
