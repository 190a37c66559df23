/*
 * Drives a two-level shopping-cart list in which each group is one seller's order (a
 * ShoppingCartGoodsModel) and each child is one product style inside it. Row check state lives in
 * selectedStates, which runs parallel to cartGroups: one GoodsSelectedModel per group, holding one
 * Boolean per row plus a group-level flag. Every click handler changes that state or the models
 * and then calls notifyDataSetChanged. That call is overridden to recompute the selected total and
 * count and push them to the hosting context through PriceListener. The public checks and
 * buildSubmitJson read the same parallel state when the screen validates and submits the selected
 * rows.
 */
package com.ixnotia.mobile.ui.shoppingcart.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.shoppingcart.listener.PriceListener;
import com.ixnotia.mobile.ui.shoppingcart.popup.ModifyGoodsCountPopup;
import com.ixnotia.mobile.ui.shoppingcart.model.GoodsSelectedModel;
import com.ixnotia.mobile.ui.shoppingcart.model.ShoppingCartGoodsModel;
import com.ixnotia.mobile.ui.shoppingcart.model.ShoppingCartGoodsSingleStyleModel;
import com.ixnotia.mobile.ui.shoppingcart.model.SubmitProductModel;
import com.ixnotia.mobile.ui.shoppingcart.model.SubmitShoppingGoodsModel;
import com.ixnotia.mobile.ui.shoppingcart.model.WholesalePriceModel;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.AddAndSubButton;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车adapter
 */
public class ShoppingCartAdapter extends BaseExpandableListAdapter {
    /**
     * Used for inflation, resources, dialogs and starting activities, and cast to PriceListener in
     * the constructor.
     */
    private Context context;
    /**
     * Keeps the caller's list reference, so rows and groups removed by the delete handler also
     * disappear from the list the caller passed in.
     */
    private ArrayList<ShoppingCartGoodsModel> cartGroups = new ArrayList<>();
    /**
     * Must keep the same shape as cartGroups: entry i holds one flag per row of group i. Every
     * loop indexes both lists with the same i and j, so the two have to be changed together.
     */
    private ArrayList<GoodsSelectedModel> selectedStates = new ArrayList<>();
    private LayoutInflater inflater;
    private PriceListener listener;
    /**
     * Rebuilt from zero by updateTotal on every notifyDataSetChanged; it is never adjusted
     * incrementally.
     */
    private Double totalPrice = 0d;
    private AQuery aQuery;
    /**
     * View the count-editing popup is centred against.
     */
    private View anchorView;
    /**
     * Number of selected, available rows found by the last updateTotal pass; it goes to the
     * listener as a string.
     */
    private int selectedCount;
    private int lastPosition;

    /**
     * The context must implement PriceListener, otherwise the cast below throws ClassCastException
     * during construction. The selection flags are sized once here, from the groups present at
     * that moment.
     */
    public ShoppingCartAdapter(Context context, ArrayList<ShoppingCartGoodsModel> cartGroups, View anchorView) {
        this.cartGroups = cartGroups;
        this.context = context;
        this.anchorView = anchorView;
        inflater = LayoutInflater.from(this.context);
        aQuery = new AQuery(context);
        // Registered before any binding, because every notifyDataSetChanged reaches updateTotal,
        // which calls this listener without a null check.
        setListener((PriceListener) context);
        // Start with every row unchecked. The delete path is the only code here that changes the
        // number of groups or rows, and it removes the matching flags too, so the two lists stay
        // aligned.
        initSelectedStates();
    }

    /**
     * Builds one all-false flag list per group, sized to that group's rows. Example: groups
     * holding 2 and 3 rows give [[false,false],[false,false,false]].
     */
    private void initSelectedStates() {
        for (ShoppingCartGoodsModel model : cartGroups) {
            GoodsSelectedModel selectedModel = new GoodsSelectedModel();
            List<Boolean> stat = new ArrayList<>();
            for (ShoppingCartGoodsSingleStyleModel goodsModel : model.singleShoppingCarList) {
                stat.add(false);
            }
            selectedModel.setGoodsSelectedList(stat);
            selectedStates.add(selectedModel);
        }
    }

    /**
     * Standard holder pattern. A fresh view gets its holder built and tagged; a recycled view
     * reuses the tagged holder. In both cases bindGroup rewrites every field and listener, so
     * nothing from the previous group carries over.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // This instance is discarded on both branches; the value actually used comes from
        // bindGroupViews or the view's tag.
        GroupViewHolder holder = new GroupViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shopping_cart_group_extend, parent, false);
            holder = bindGroupViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        bindGroup(holder, groupPosition);
        return convertView;
    }

    /**
     * Same recycling scheme as getGroupView. bindChild resets colours, enabled state and price
     * text on each call, because a recycled row may last have shown an unavailable or discounted
     * item.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GoodsViewHolder holder = new GoodsViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods, parent, false);
            holder = bindChildViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }
        bindChild(holder, groupPosition, childPosition);
        return convertView;
    }

    /**
     * 获取组的 count
     *
     * @return count
     */
    @Override
    public int getGroupCount() {
        return cartGroups.size();
    }

    /**
     * 取得指定组的子元素的数量
     *
     * @param groupPosition group 的位置
     * @return 指定组的子元素数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return cartGroups.get(groupPosition).singleShoppingCarList.size();
    }

    /**
     * 获取指定组的数据
     *
     * @param groupPosition group 的位置
     * @return 对应的组的数据
     */
    @Override
    public Object getGroup(int groupPosition) {
        return cartGroups.get(groupPosition);
    }

    /**
     * 获取在指定组中的指定子元素数据
     *
     * @param groupPosition 组的位置
     * @param childPosition 子元素的位置
     * @return 指定项的子元素的数据
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cartGroups.get(groupPosition).singleShoppingCarList.get(childPosition);
    }

    /**
     * 取得指定组的 ID
     *
     * @param groupPosition group 的位置
     * @return 指定组的 ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs are their current positions, so an ID moves to another item after a
        // deletion shifts the lists.
        return groupPosition;
    }

    /**
     * 取得组中指定子元素的 ID
     *
     * @param groupPosition group 的位置
     * @param childPosition child 的位置
     * @return 在组中指定子元素的 ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 获取指定组下的指定子元素是否具有唯一ID值
     *
     * @return  ID 稳定
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 组中指定子元素是否可选
     *
     * @param groupPosition group 的位置
     * @param childPosition child 的位置
     * @return 组中指定的子元素是否可选
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable, so the list's own child-click callbacks are not used. All
        // interaction goes through listeners set on the inner views in bindChild.
        return false;
    }


    /**
     * 填充group数据
     *
     * @param holder        group holder
     * @param groupPosition group位置
     */
    private void bindGroup(final GroupViewHolder holder, final int groupPosition) {
        // Header fields come straight from the group model. buyType picks the order-type caption,
        // and only buyType 5 shows the distributor tag.
        final ShoppingCartGoodsModel model = cartGroups.get(groupPosition);
        holder.companyNameText.setText(model.companyName);
        holder.orderTypeText.setText(getBuyTypeName(model.buyType));
        if (model.buyType == 5) {
            holder.distributorText.setVisibility(View.VISIBLE);
        } else {
            holder.distributorText.setVisibility(View.GONE);
        }
        bindFirstOrderNotice(holder, groupPosition, model);

        // The group box shows checked only when checkIsAllSelect is true and at least one row has
        // a status other than 0. Showing it checked also raises the group flag. The unchecked
        // branch changes only the icon and leaves the flag as it was.
        if (selectedStates.get(groupPosition).checkIsAllSelect() && !isGroupStatusZero(groupPosition)) {
            holder.companyCheckImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_checked));
            selectedStates.get(groupPosition).setCompanySelected(true);
        } else {
            holder.companyCheckImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_unchecked));
        }

        // Tapping the header flips only the group-level flag and icon; per-row flags are left as
        // they are. notifyDataSetChanged then rebinds the list, which can redraw the icon from the
        // rule above, and recomputes the totals.
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodsSelectedModel temp = selectedStates.get(groupPosition);
                if (temp.isCompanySelected()) {
                    temp.setCompanySelected(false);
                    holder.companyCheckImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_unchecked));
                } else {
                    temp.setCompanySelected(true);
                    holder.companyCheckImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_checked));
                }
                notifyDataSetChanged();
            }
        });
    }

    private void bindChild(final GoodsViewHolder holder, final int groupPosition, final int childPosition) {
        final ShoppingCartGoodsSingleStyleModel itemModel = cartGroups.get(groupPosition).singleShoppingCarList.get(childPosition);
        // 规格状态不可用时
        if (itemModel.singleStyle.status != 1) {
            holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.gray1));
            holder.addAndSubButton.setAddAndSubBtnEnable(false);
            holder.checkImage.setEnabled(false);
            holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_unchecked));
            selectedStates.get(groupPosition).getGoodsSelectedList().set(childPosition, true);
        } else {
            // An available row must undo everything the branch above may have set on a recycled
            // view: button and checkbox enabled, white background, and the icon taken from the
            // stored flag.
            holder.addAndSubButton.setAddAndSubBtnEnable(true);
            holder.checkImage.setEnabled(true);
            holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            if (selectedStates.get(groupPosition).getGoodsSelectedList().get(childPosition)) {
                holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_checked));
            } else {
                holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_unchecked));
            }

        }
        aQuery.id(holder.photoImage).image(itemModel.singleStyle.image);

        holder.goodsNameText.setText(itemModel.singleStyle.proTitle);
        holder.propertyText.setText(itemModel.singleStyle.property);
        // Cleared first, because a recycled row may still show the previous item's struck-through
        // price and the branches below only set it when a display price applies.
        holder.displayPriceText.setText("");
        holder.displayPriceText.setTextColor(context.getResources().getColor(R.color.grey4));
        // Adds strike-through to whatever paint flags are already set, so the reference price
        // always renders crossed out.
        holder.displayPriceText.getPaint().setFlags(holder.displayPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Wholesale orders (buyType 3) always show the tier price from calcWholesalePrice and
        // never show the struck-through reference price, even when an activity is attached.
        if (cartGroups.get(groupPosition).buyType == 3) {
            // setPriceLabel fills the label view and returns the format string. When it returns an
            // empty format, String.format yields an empty string and the price text is blank.
            holder.priceText.setText(String.format(setPriceLabel(cartGroups.get(groupPosition).buyType, cartGroups.get(groupPosition).source, holder.priceLabelText), calcWholesalePrice(itemModel)));
        } else {
            double displayPrice;
            if (itemModel.singleStyle.activitymodel != null && itemModel.singleStyle.activitymodel.getActId() > 0) {
                // An activity with a positive id replaces the shown price with the activity price
                // and overrides the label just set by setPriceLabel. The reference price falls
                // back to the normal price, so the crossed-out figure is never 0 here when price
                // is positive.
                holder.priceText.setText(String.format(setPriceLabel(cartGroups.get(groupPosition).buyType, cartGroups.get(groupPosition).source, holder.priceLabelText), itemModel.singleStyle.activitymodel.getActPrice()));
                displayPrice = itemModel.singleStyle.displayPrice > 0 ? itemModel.singleStyle.displayPrice : itemModel.singleStyle.price;
                holder.priceLabelText.setText("活动价:");
            } else {
                holder.priceText.setText(String.format(setPriceLabel(cartGroups.get(groupPosition).buyType, cartGroups.get(groupPosition).source, holder.priceLabelText), itemModel.singleStyle.price));
                // Without an activity the reference price is used only if positive. Example:
                // displayPrice 0 leaves the crossed-out text empty.
                displayPrice = itemModel.singleStyle.displayPrice;
            }
            //代理单和落地单不显示零售价
            if (!"1".equals(cartGroups.get(groupPosition).source) && !"2".equals(cartGroups.get(groupPosition).source)) {
                if (displayPrice > 0) {
                    holder.displayPriceText.setText(String.format("%.2f", displayPrice));
                }
            }
        }
        // Concatenating an empty string turns the count into text before %s formats it, giving
        // e.g. "×3".
        holder.countText.setText(String.format("×%s", itemModel.singleStyle.count + ""));

        // Toggles this row's stored flag and icon. groupPosition and childPosition are those
        // captured at bind time, and notifyDataSetChanged rebinds every visible row so the
        // handlers are refreshed with current positions.
        holder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Boolean> temp = selectedStates.get(groupPosition).getGoodsSelectedList();
                if (temp.get(childPosition)) {
                    temp.set(childPosition, false);
                    holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_unchecked));
                } else {
                    temp.set(childPosition, true);
                    holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox_checked));
                }
                notifyDataSetChanged();
            }
        });

        // The button only displays the count. Edits go through the popup, which receives this
        // row's model object.
        holder.addAndSubButton.setTextCount(itemModel.singleStyle.count);
        holder.addAndSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured before the popup opens, so updateCount can restore this value if the
                // server rejects the new count.
                final int countBefore = itemModel.singleStyle.count;
                // 显示 pop
                ModifyGoodsCountPopup modifyPopup = new ModifyGoodsCountPopup(
                        context, cartGroups.get(groupPosition).singleShoppingCarList.get(childPosition));
                modifyPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                modifyPopup.setConfirmListener(new ModifyGoodsCountPopup.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        // Sends whatever count the model holds at confirmation time. On success
                        // the button shows it and totals are rebound. On failure the count held
                        // before the popup is restored.
                        updateCount(holder.addAndSubButton, groupPosition, childPosition, countBefore);
                    }
                });
            }
        });
        // Confirming deletion sends ticket and scid to the server, and only a response with status
        // 1 changes local state. The confirm dialog is passed as the progress indicator and is
        // dismissed whether or not the call succeeds.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("确认删除？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("tiket", AppContext.getInstance().getTicket());
                        map.put("scid", cartGroups.get(groupPosition).singleShoppingCarList.get(childPosition).singleStyle.scid);
                        aQuery.progress(dialog).ajax(ApiUrls.DELETE_CART_GOODS, map, String.class, new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String json, AjaxStatus status) {
                                CallResponse response = ResponseHandler.parseResponse(url, json, status);
                                if (response != null && response.getStatus() == 1) {

                                    // Row and flag are removed at the same index so that
                                    // cartGroups and selectedStates stay parallel.
                                    cartGroups.get(groupPosition).singleShoppingCarList.remove(childPosition);
                                    selectedStates.get(groupPosition).getGoodsSelectedList().remove(childPosition);
                                    // 该项下无商品时去除项， 相应也要在选中数组中删除
                                    if (cartGroups.get(groupPosition).singleShoppingCarList.size() == 0) {
                                        cartGroups.remove(groupPosition);
                                        selectedStates.remove(groupPosition);
                                    }
                                    notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });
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
        // Opens the product page with the supplier id and product number parsed as integers. An
        // empty source is sent as 0, otherwise it is parsed as an integer too.
        holder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, GoodsDetailActivity.class);
                it.putExtra("extra_pro_weino", Integer.valueOf(cartGroups.get(groupPosition).supplierWeiId));
                it.putExtra("extra_proid", Integer.valueOf(itemModel.proNum));
                String source = cartGroups.get(groupPosition).source;
                it.putExtra("extra_source_from", TextUtils.isEmpty(source) ? 0 : Integer.valueOf(source));
                it.putExtra("extra_sharepageproducer", itemModel.singleStyle.sharePageProducer);
                it.putExtra("extra_shareone", itemModel.singleStyle.shareOne);
                it.putExtra("extra_sharepageid", itemModel.singleStyle.sharePageId);
                context.startActivity(it);
            }
        });

    }

    /**
     * 批发
     */
    private Double calcWholesalePrice(ShoppingCartGoodsSingleStyleModel model) {
        // The tiers are scanned in list order, and each tier whose threshold is at most the row
        // count overwrites the price, so the last matching tier wins. Example: tiers [(10, 8.0),
        // (50, 7.5)] with count 60 give 7.5, count 20 gives 8.0, and count 5 matches none, giving
        // 0, which then falls back to the plain price. A null model or null tier list returns 0.
        Double price = 0d;
        if (model != null && model.wholesalePrice != null) {
            for (WholesalePriceModel wModel : model.wholesalePrice) {
                price = model.singleStyle.count >= wModel.count ? Double.valueOf(wModel.price) : price;
            }
            if (price == 0) {
                price = model.singleStyle.price;
            }
        }
        return price;
    }

    /**
     * Sends the count now held by the model, and the seller id taken from tradeWeiId, to the
     * server while a loading dialog is shown. Either branch calls notifyDataSetChanged, so the
     * totals follow whichever count ends up in the model.
     */
    private void updateCount(final AddAndSubButton button, final int groupPosition, final int childPosition, final int countBefore) {
        final ShoppingCartGoodsSingleStyleModel model = cartGroups.get(groupPosition).singleShoppingCarList.get(childPosition);// the child item at childPosition of groupPosition
        HashMap<String, Object> map = new HashMap<>();
        map.put("tiket", AppContext.getInstance().getTicket());
        map.put("scid", model.singleStyle.scid);
        map.put("count", model.singleStyle.count + "");
        map.put("sellerWeiId", model.singleStyle.tradeWeiId);
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage("正在修改数量，请稍后。。。。。。");
        aQuery.progress(dialog).ajax(ApiUrls.UPDATE_CART_GOODS_COUNT, map, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, json, status);
                // Only status 1 counts as success. A null response, from a failed or unparsable
                // call, takes the restore branch.
                if (response != null && response.getStatus() == 1) {
                    button.setTextCount(model.singleStyle.count);
                    notifyDataSetChanged();
                } else {
                    model.singleStyle.count = countBefore;
                    notifyDataSetChanged();
                }
            }
        });

    }

    private void bindFirstOrderNotice(GroupViewHolder holder, final int groupPosition, final ShoppingCartGoodsModel model) {
        // The notice appears only for a first order with buyType 4 and source "2". The source
        // check comes last, so source is read only when the first two conditions hold.
        if (model.isFirstOrder && model.buyType == 4 && model.source.equals("2")) {
            holder.noticeLayout.setVisibility(View.VISIBLE);
            // remain is the first-order minimum minus the checked, available amount of this group.
            // Example: a minimum of 500 with 200 checked gives remain 300 and shows the shortfall
            // text. Checking 500 or more gives remain ≤ 0 and shows the can-become layout instead.
            Double remain = (cartGroups.get(groupPosition).firstOrderAmount - calcCompanyAmount(groupPosition));
            if (remain <= 0) {
                holder.areaFirstOrderLayout.setVisibility(View.GONE);
                holder.canBecomeAreaLayout.setVisibility(View.VISIBLE);
            } else if (remain > 0) {
                holder.areaFirstOrderLayout.setVisibility(View.VISIBLE);
                holder.canBecomeAreaLayout.setVisibility(View.GONE);
                // When nothing in the group is checked, the text shows a shortfall of 0 instead of
                // the full minimum.
                if (calcCompanyAmount(groupPosition).doubleValue() == 0) {
                    holder.areaFirstOrderText.setText(buildFirstOrderText(groupPosition, 0d));
                } else {
                    holder.areaFirstOrderText.setText(buildFirstOrderText(groupPosition, remain));
                }
            }
            holder.backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads a URL template from config and substitutes the {parid} and {source}
                    // placeholders with the group's demandId and source before opening it in
                    // WebExActivity.
                    String url = UrlConfig.getUrl(context, "OKWWAPURL_CLOUD_STORE_STOCK");
                    url = url.replaceAll("\\{parid\\}", model.demandId);
                    url = url.replaceAll("\\{source\\}", model.source + "");
                    Intent intent = new Intent(context, WebExActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            });

        } else {
            holder.noticeLayout.setVisibility(View.GONE);
        }
    }

    //更新总价
    private void updateTotal() {
        // Both accumulators are reset on every pass, because this runs on every
        // notifyDataSetChanged.
        totalPrice = 0d;
        selectedCount = 0;
        for (int i = 0; i < cartGroups.size(); i++) {
            for (int j = 0; j < cartGroups.get(i).singleShoppingCarList.size(); j++) {
                // A row counts only when its flag is set and its status is 1. Flags forced to true
                // on unavailable rows in bindChild therefore never add to the total.
                if (selectedStates.get(i).getGoodsSelectedList().get(j) && cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.status == 1) {
                    if (cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.activitymodel != null && cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.activitymodel.getActId() > 0) {
                        // Wholesale groups (buyType 3) always use the tier price, even when an
                        // activity is present. Other groups use the activity price when an
                        // activity id is positive, else the plain price. Example: a row at 10 × 3
                        // plus an activity row at 8 × 2 gives 30 + 16 = 46 with a count of 2.
                        if (cartGroups.get(i).buyType != 3) {
                            totalPrice += cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.activitymodel.getActPrice() * cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.count;
                        } else {
                            totalPrice += calcWholesalePrice(cartGroups.get(i).singleShoppingCarList.get(j)) * cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.count;
                        }
                    } else {
                        if (cartGroups.get(i).buyType != 3) {
                            totalPrice += cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.price * cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.count;
                        } else {
                            totalPrice += calcWholesalePrice(cartGroups.get(i).singleShoppingCarList.get(j)) * cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.count;
                        }
                    }
                    selectedCount++;
                }
            }
        }
        listener.updatePrice(totalPrice, selectedCount + "", false);
    }

    /**
     * Sums price × count over every flagged row in the group. Like canSubmitFirstOrders, it skips
     * rows whose status isn't 1, and it uses the plain price rather than an activity or wholesale price.
     */
    private Double calcCompanyAmount(int groupPosition) {
        Double firstOrderAmount = 0d;
        for (int j = 0; j < cartGroups.get(groupPosition).singleShoppingCarList.size(); j++) {
            if (selectedStates.get(groupPosition).getGoodsSelectedList().get(j) && cartGroups.get(groupPosition).singleShoppingCarList.get(j).singleStyle.status == 1) {
                firstOrderAmount += cartGroups.get(groupPosition).singleShoppingCarList.get(j).singleStyle.price * cartGroups.get(groupPosition).singleShoppingCarList.get(j).singleStyle.count;
            }
        }
        return firstOrderAmount;
    }

    /**
     * Joins the string-array resource into one line. Entry 0 is formatted with the group's
     * first-order minimum and entry 3 with the remaining amount, so the array needs at least four
     * entries.
     */
    private SpannableStringBuilder buildFirstOrderText(int groupPosition, Double remain) {

        String[] array = context.getResources().getStringArray(R.array.shopping_cart_content);
        array[0] = String.format(array[0], cartGroups.get(groupPosition).firstOrderAmount);
        array[3] = String.format(array[3], remain);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
        }
        SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.textcolor_blue));
        // start is the running offset of entry j in the joined text, so each span covers exactly
        // one entry: blue for entry 1, red for entries 3 and 5 when present.
        int start = 0;
        for (int j = 0; j < array.length; j++) {
            if (j == 1) {
                style.setSpan(blueSpan, start, start + array[j].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (j == 3 || j == 5) {
                style.setSpan(redSpan, start, start + array[j].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start += array[j].length();
        }

        return style;
    }

    /**
     * group holder
     */
    private class GroupViewHolder {
        public ImageView companyCheckImage;
        public TextView companyNameText;
        public TextView orderTypeText;
        public TextView distributorText;
        public TextView areaFirstOrderText;
        public LinearLayout backLayout;
        public LinearLayout noticeLayout;
        public LinearLayout areaFirstOrderLayout;
        public LinearLayout canBecomeAreaLayout;
        public LinearLayout titleLayout;
    }

    /**
     * child holder
     */
    class GoodsViewHolder {
        public LinearLayout contentLayout;
        public ImageView checkImage;
        public ImageView photoImage;
        public TextView goodsNameText;
        public ImageView deleteImage;
        public TextView propertyText;
        public TextView countText;
        public AddAndSubButton addAndSubButton;
        public TextView priceLabelText;
        public TextView priceText;
        public TextView displayPriceText;
        public View dividerView;
    }

    /**
     * Looks up every header view once per inflated view. bindGroup uses all of these, so each id
     * must exist in the group layout.
     */
    private GroupViewHolder bindGroupViews(View convertView, GroupViewHolder holder) {
        holder.companyCheckImage = (ImageView) convertView.findViewById(R.id.iv_company);
        holder.companyNameText = (TextView) convertView.findViewById(R.id.tv_company_name);
        holder.orderTypeText = (TextView) convertView.findViewById(R.id.tv_order_type);
        holder.noticeLayout = (LinearLayout) convertView.findViewById(R.id.ll_notice);
        holder.areaFirstOrderLayout = (LinearLayout) convertView.findViewById(R.id.ll_area_first_order);
        holder.canBecomeAreaLayout = (LinearLayout) convertView.findViewById(R.id.ll_can_become_area);
        holder.areaFirstOrderText = (TextView) convertView.findViewById(R.id.tv_area_first_order);
        holder.backLayout = (LinearLayout) convertView.findViewById(R.id.ll_back);
        holder.distributorText = (TextView) convertView.findViewById(R.id.tv_distributior);
        holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
        return holder;
    }

    private GoodsViewHolder bindChildViews(View convertView, GoodsViewHolder holder) {
        holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content_all);
        holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_goods_check);
        holder.photoImage = (ImageView) convertView.findViewById(R.id.iv_photo);
        holder.goodsNameText = (TextView) convertView.findViewById(R.id.tv_goods_name);
        holder.deleteImage = (ImageView) convertView.findViewById(R.id.iv_delete_goods);
        holder.propertyText = (TextView) convertView.findViewById(R.id.tv_property);
        holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
        holder.addAndSubButton = (AddAndSubButton) convertView.findViewById(R.id.addAndSubBtn);
        // Configured once at inflation. These settings are the same for every row, so bindChild
        // does not repeat them.
        holder.addAndSubButton.setEditable(false);
        holder.addAndSubButton.setTextColor(context.getResources().getColor(R.color.shopping_goods_count_color));
        holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
        holder.dividerView = convertView.findViewById(R.id.divide_view);
        holder.priceLabelText = (TextView) convertView.findViewById(R.id.tv_price_text);
        holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
        holder.displayPriceText = (TextView) convertView.findViewById(R.id.tv_display_price);
        return holder;
    }

    /**
     * Every data change in this adapter goes through here, so the list redraws and the totals sent
     * to PriceListener are recomputed in the same step.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateTotal();
    }

    /**
     * 根据buyType设置对应的文字描述
     *
     * @param buyType   类型
     */
    private String getBuyTypeName(int buyType) {
        // Types without a caption here, including 6 and 7, show an empty caption.
        String name = "";
        if (buyType == 1) {
            name = "零售单";
        } else if (buyType == 3) {
            name = "批发单";
        } else if (buyType == 4) {
            name = "进货单";
        } else if (buyType == 5) {
            name = "铺货单";
        }
        return name;
    }

    /**
     * 根据不同条件设置价格及价格标识
     */
    private String setPriceLabel(int buyType, String source, TextView v) {
        String priceFormat = "";
        String textLabel = "";
        if (source.equals("2")) {
            textLabel = "落地价：";
            priceFormat = "￥%.2f";
        } else if (source.equals("1")) {
            textLabel = "代理价：";
            priceFormat = "￥%.2f";

        } else if (buyType == 1) {
            textLabel = "现价：";
            priceFormat = "￥%.2f";
        } else if (buyType == 3) {
            textLabel = "批发价：";
            priceFormat = "￥%.2f";
        }
        v.setText(textLabel);
        return priceFormat;
    }

    private void setListener(PriceListener priceListener) {
        listener = priceListener;
    }

    /**
     * 判断是否同时选中了 buyType 为 6/7 的单和其他类型的单, 二者不能同时结算.
     *
     * @return false 符合提交 true 不符合提交条件
     */
    public boolean hasBothTypesSelected() {
        // hasFirstOrder marks any checked group outside types 6 and 7; hasAgentOrder marks any
        // checked group of type 6 or 7.
        boolean hasFirstOrder = false;
        boolean hasAgentOrder = false;
        int len = cartGroups.size();
        for (int i = 0; i < len; i++) {
            GoodsSelectedModel selectedModel = selectedStates.get(i);
            if (selectedModel.isCompanyGoodsSelected()) {
                if (cartGroups.get(i).buyType == 6 || cartGroups.get(i).buyType == 7) {
                    hasAgentOrder = true;
                } else {
                    hasFirstOrder = true;
                }
            }
        }

        // Equivalent to hasFirstOrder && hasAgentOrder. Example: one checked buyType 4 group plus
        // one checked buyType 6 group returns true, while only buyType 6 groups return false.
        return !(!hasFirstOrder || !hasAgentOrder);
    }

    /**
     * Unavailable rows (status other than 1) carry a raised flag so that a group can show as fully
     * checked; they do not count as a selection.
     */
    public boolean hasAnyGoodsSelected() {
        for (int i = 0; i < selectedStates.size(); i++) {
            List<Boolean> childrenStates = selectedStates.get(i).getGoodsSelectedList();
            for (int j = 0; j < childrenStates.size(); j++) {
                // Returns on the first checked, available row, so the scan stops as soon as one is
                // found.
                if (childrenStates.get(j) && cartGroups.get(i).singleShoppingCarList.get(j).singleStyle.status == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 构建提交数据成json
     *
     * @return sumbit json
     */
    public String buildSubmitJson() {
        // Produces one entry per group whose isCompanyGoodsSelected is true, holding only its
        // checked rows with status 1. The unit price sent is always the plain price, not an
        // activity or wholesale price.
        ArrayList<SubmitShoppingGoodsModel> submitList = new ArrayList<>();
        submitList.clear();
        for (int i = 0; i < cartGroups.size(); i++) {
            ShoppingCartGoodsModel parentModel = cartGroups.get(i);
            if (selectedStates.get(i).isCompanyGoodsSelected()) {
                SubmitShoppingGoodsModel goods = new SubmitShoppingGoodsModel();
                for (int j = 0; j < selectedStates.get(i).getGoodsSelectedList().size(); j++) {
                    if (selectedStates.get(i).getGoodsSelectedList().get(j) && parentModel.singleShoppingCarList.get(j).singleStyle.status == 1) {
                        SubmitProductModel product = new SubmitProductModel();
                        product.proNum = parentModel.singleShoppingCarList.get(j).proNum;
                        product.scid = parentModel.singleShoppingCarList.get(j).singleStyle.scid;
                        product.count = parentModel.singleShoppingCarList.get(j).singleStyle.count;
                        product.price = parentModel.singleShoppingCarList.get(j).singleStyle.price;
                        product.buyShopId = parentModel.singleShoppingCarList.get(j).singleStyle.tradeWeiId;
                        product.styleId = parentModel.singleShoppingCarList.get(j).singleStyle.styleId;
                        product.shareOne = parentModel.singleShoppingCarList.get(j).singleStyle.shareOne;
                        product.sharePageId = parentModel.singleShoppingCarList.get(j).singleStyle.sharePageId;
                        product.sharePageProducer = parentModel.singleShoppingCarList.get(j).singleStyle.sharePageProducer;
                        // Group fields are assigned inside the row loop, so a group that passes
                        // the outer check but has no qualifying row still adds an entry whose
                        // group fields were never set here.
                        goods.buyType = parentModel.buyType;
                        goods.demandId = parentModel.demandId;

                        goods.source = parentModel.source;
                        goods.supplierWeiId = parentModel.supplierWeiId;
                        goods.productList.add(product);
                    }
                }
                submitList.add(goods);
            }
        }
        return JSON.toJSONString(submitList);
    }

    /**
     * 判断该组下商品的 status 是否全部为 0
     */
    private boolean isGroupStatusZero(int groupPosition) {
        // An empty row list also returns true, because the loop never runs.
        for (ShoppingCartGoodsSingleStyleModel single : cartGroups.get(groupPosition).singleShoppingCarList) {
            if (single.singleStyle.status != 0) {
                return false;
            }
        }
        return true;
    }

    /***
     * 进货单小于供应商首单起批金额不能提交
     *
     * @return false 有进货单小于供应商首单起批金额, 不能提交
     */
    public boolean canSubmitFirstOrders() {
        ArrayList<SubmitShoppingGoodsModel> submitList = new ArrayList<>();
        for (int i = 0; i < cartGroups.size(); i++) {
            ShoppingCartGoodsModel parentModel = cartGroups.get(i);
            // Only first orders with buyType 4 and source "2" in groups passing
            // isCompanyGoodsSelected are checked. The amount sums the plain price × count of
            // checked, available rows, as calcCompanyAmount does.
            if (selectedStates.get(i).isCompanyGoodsSelected() && parentModel.buyType == 4 && parentModel.source.equals("2") && parentModel.isFirstOrder) {
                Double price = 0d;
                for (int j = 0; j < selectedStates.get(i).getGoodsSelectedList().size(); j++) {
                    if (selectedStates.get(i).getGoodsSelectedList().get(j) && parentModel.singleShoppingCarList.get(j).singleStyle.status == 1) {
                        price += parentModel.singleShoppingCarList.get(j).singleStyle.price * parentModel.singleShoppingCarList.get(j).singleStyle.count;
                    }
                }
                // A positive amount under the minimum blocks submission. Example: a minimum of 500
                // with 300 checked returns false. An amount of 0 passes, as do all groups not
                // matched above.
                if (price > 0 && price < parentModel.firstOrderAmount) {
                    return false;
                }

            }
        }
        return true;
    }
}
