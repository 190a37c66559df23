/*
 * Binds a list of orders, optionally narrowed to one order state, to the rows of a list view.
 * getView maps each adapter position through findOrderIndex to an index in orders.list and fills
 * the row's date, supplier, state text and colour, buyer and order-type badges, goods display and
 * total price. For order types 8, 9, 12, 13, 14, 27 and 29 it also hides every action widget with
 * resetButtons, then shows the ones picked by the order's state, the host's role and order type,
 * and the logged-in user's roles. Action clicks go to the OrderEventCallback as numeric codes, and
 * row clicks go to OrderListHost.openOrderDetail.
 */
package com.ixnotia.mobile.ui.order.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.order.model.OrderListModel;
import com.ixnotia.mobile.ui.order.model.OrderListSingleOrderModel;
import com.ixnotia.mobile.utils.DensityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Renders one row per order for the order list screen. Each row shows date, supplier, state, goods
 * and total, plus action buttons chosen by order state, order type, the host's buyer/seller
 * role and the logged-in user's roles. Button actions are reported through the host's
 * OrderEventCallback.
 */
public class OrderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * State labels, indexed directly by each order's orderState. The array needs an entry for
     * every state an order can carry, or getView throws ArrayIndexOutOfBoundsException when it
     * sets the state text.
     */
    private String[] stateNames;
    /**
     * Text colours from an integer array resource, indexed by orderState just like stateNames.
     * Both arrays must stay the same length and in the same order, so that a state's label and
     * colour match.
     */
    private int[] stateColors;
    /**
     * One AQuery shared by all rows. Each image call first re-targets it with id(view), so that id
     * call and the image call that follows must stay paired.
     */
    private AQuery imageQuery;
    /**
     * Decoded once here and reused as the preset bitmap for every image load that misses the
     * cache. Rows therefore share this one bitmap instead of decoding their own.
     */
    private Bitmap placeholderBitmap;
    /**
     * Receives every action-button click. The click handlers call it without a null check, so it
     * must be set whenever a row shows an action widget.
     */
    private OrdersListActivity.OrderEventCallback listener;
    /**
     * Supplies the buyer/seller role and the host order type that select the buttons, and opens
     * order details. The goods-strip handlers check it for null, but the state logic and
     * itemClickListener call it directly.
     */
    private OrderListHost host;
    /**
     * -1 means no filter. Any other value makes findOrderIndex skip orders whose orderState
     * differs, so adapter positions no longer equal list indices.
     */
    public int selectedState = -1;
    /**
     * Public and read directly. getView indexes orders.list only with the index findOrderIndex
     * returns, never with the raw adapter position.
     */
    public OrderListModel orders;

    /**
     * Loads, once per adapter, everything the rows share: the state names and colours, the image
     * loader and the placeholder bitmap. The callback and host are only stored, and are first used
     * when a row is bound or clicked.
     */
    public OrderListAdapter(Context context, OrderListHost host,
                            OrdersListActivity.OrderEventCallback listener) {
        this.context = context;
        this.host = host;
        inflater = LayoutInflater.from(context);

        stateNames = context.getResources().getStringArray(R.array.order_style_state);
        stateColors = context.getResources().getIntArray(R.array.order_color);
        imageQuery = new AQuery(context);
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_product);
        this.listener = listener;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged afterwards, or the list
     * keeps drawing the old rows and counts.
     */
    public void setOrders(OrderListModel orders) {
        this.orders = orders;
    }

    /**
     * Sets the state filter that findOrderIndex uses; -1 clears it. Like setOrders, this does not
     * notify the list, so the caller must refresh it.
     */
    public void setSelectedState(int state) {
        selectedState = state;
    }

    @Override
    public int getCount() {
        // Counts every order whether or not a state filter is set. With a filter, the positions
        // past the last matching order get -1 from findOrderIndex, and getView returns a bare View
        // for them.
        return orders == null ? 0 : orders.list.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes orders.list with the raw adapter position, without the state mapping getView
        // applies. With a filter set, this can return a different order from the one shown at that
        // position.
        return orders.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a particular order when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int _position, View contentView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view, or when the recycled view has no
        // tag. An untagged view is, for example, the bare View returned for skipped positions. Any
        // other recycled view already carries its ViewHolder, and its cached child references are
        // reused.
        if (contentView == null || contentView.getTag() == null) {
            // Inflated without a parent. The ViewHolder filled below caches every child lookup, so
            // later binds of this view skip findViewById entirely.
            contentView = inflater.inflate(R.layout.item_sell_order, null);
            final ViewHolder holder = new ViewHolder();
            holder.date = (TextView) contentView.findViewById(R.id.tv_date);
            holder.supplierName = (TextView) contentView.findViewById(R.id.tv_wei_name);
            holder.stateText = (TextView) contentView.findViewById(R.id.tv_state);
            holder.goodsContainer = (ViewGroup) contentView.findViewById(R.id.ll_single_goods);
            holder.photoView = (ImageView) contentView.findViewById(R.id.iv_photo);
            holder.productNameText = (TextView) contentView.findViewById(R.id.tv_pro_name);
            holder.propertyText = (TextView) contentView.findViewById(R.id.tv_property);
            holder.countText = (TextView) contentView.findViewById(R.id.tv_count);
            holder.moreGoodsContent = (LinearLayout) contentView.findViewById(R.id.ll_more_goods_content);
            holder.moreGoodsContainer = (LinearLayout) contentView.findViewById(R.id.ll_more_goods_container);
            //获取订单各个状态下需要显示的按钮
            holder.identityText = (TextView) contentView.findViewById(R.id.tv_identity);
            holder.orderTypeText = (TextView) contentView.findViewById(R.id.tv_order_type);
            holder.notPayForBuyBtn = (Button) contentView.findViewById(R.id.btn_not_pay_for_buy);
            holder.notPayForSellBtn = (Button) contentView.findViewById(R.id.btn_not_pay_for_sell);
            holder.sureSendForSellBtn = (Button) contentView.findViewById(R.id.btn_sure_send_for_sell);
            holder.waitSendForBuyText = (TextView) contentView.findViewById(R.id.tv_wait_send_for_buy);
            holder.checkDeliveryBuyBtn = (Button) contentView.findViewById(R.id.btn_check_delivery_buy);
            holder.checkDeliveryAllBtn = (Button) contentView.findViewById(R.id.btn_check_delivery_for_all);
            holder.alreadySendForBuyLayout = (LinearLayout) contentView.findViewById(R.id.ll_already_send_for_buy);
            holder.sureReceiveForBuyBtn = (Button) contentView.findViewById(R.id.btn_sure_receive_for_buy);
            holder.checkDeliveryForBuyBtn = (Button) contentView.findViewById(R.id.btn_check_delivery_for_buy);
            holder.payLastMoneyBtn = (Button) contentView.findViewById(R.id.btn_pay_last_money);
            holder.checkDeliveryBtn = (Button) contentView.findViewById(R.id.btn_check_delivery);
            holder.askDrawbackBtn = (Button) contentView.findViewById(R.id.btn_ask_for_drawback);
            holder.checkDeliveryRetailBtn = (Button) contentView.findViewById(R.id.btn_check_delivery_for_buy_retail);
            holder.makeSureOrderForSellPreText = (TextView) contentView.findViewById(R.id.tv_make_sure_order_for_sell_pre);
            holder.commentOrderBtn = (Button) contentView.findViewById(R.id.btn_comment_order);
            holder.waitDrawbackForBuyText = (TextView) contentView.findViewById(R.id.tv_wait_for_drawback_for_buy);
            holder.waitDrawbackForSellText = (TextView) contentView.findViewById(R.id.tv_wait_for_drawback_for_sell);
            holder.cancelDrawbackBtn = (Button) contentView.findViewById(R.id.btn_cancel_drawback);
            holder.sellerAgreeDrawbackForBuyText = (TextView) contentView.findViewById(R.id.tv_seller_agree_drawback_for_buy);
            holder.agreeDrawbackForSellText = (TextView) contentView.findViewById(R.id.tv_agree_drawback_for_sell);
            holder.deleteForSellBtn = (Button) contentView.findViewById(R.id.btn_delelte_for_sell);
            holder.cancelForBuyRetailText = (TextView) contentView.findViewById(R.id.tv_cancel_for_buy_retail);
            holder.cancelForBuyPreBtn = (Button) contentView.findViewById(R.id.btn_cancel_for_buy_pre);
            holder.waitSureBuyText = (TextView) contentView.findViewById(R.id.tv_wait_for_sure_buy);
            holder.waitSureSellText = (TextView) contentView.findViewById(R.id.tv_wait_for_sure_sell);
            holder.askCancelForAllPreBtn = (Button) contentView.findViewById(R.id.btn_ask_cancel_for_all_pre);
            holder.orderConfirmForBuyPreText = (TextView) contentView.findViewById(R.id.tv_order_confirm_for_buy_pre);
            holder.orderConfirmForSellPreText = (TextView) contentView.findViewById(R.id.tv_order_confirm_for_sell_pre);
            holder.refusedForBuyText = (TextView) contentView.findViewById(R.id.tv_order_refused_for_buy);
            holder.refusedForSellText = (TextView) contentView.findViewById(R.id.tv_order_refused_for_sell);
            holder.finalPaymentForBuyText = (TextView) contentView.findViewById(R.id.tv_order_final_payment_for_buy);
            holder.finalPaymentForSellText = (TextView) contentView.findViewById(R.id.tv_order_final_payment_for_sell);
            holder.outOfDateText = (TextView) contentView.findViewById(R.id.tv_order_out_of_date);
            holder.emptyView = contentView.findViewById(R.id.v_empty);
            holder.nullView = contentView.findViewById(R.id.v_null);
            holder.totalMoneyText = (TextView) contentView.findViewById(R.id.tv_total_money);
            holder.extraPredetermineBtn = (Button) contentView.findViewById(R.id.btn_extra_btn_for_predetermine);

            // The tag marks this view as a full row. The recycling check above and
            // itemClickListener both depend on it being the ViewHolder.
            contentView.setTag(holder);
        }


        // From here on, every bind writes all row content again, because the same holder may have
        // last shown a different order.
        final ViewHolder holder = (ViewHolder) contentView.getTag();

        // Converts the adapter position to an index into orders.list. holder.position is the value
        // later reported by the row click, the goods-strip clicks and the extra payment button.
        holder.position = findOrderIndex(_position);
        final OrderListSingleOrderModel singleOrder = holder.position == -1 ? null : orders.list.get(holder.position);
        // An index of -1, or an order whose productOrderChildList is empty, gets a new untagged
        // View with no content. That view fails the tag check at the top, so it is never rebound
        // as a row. productOrderChildList must not be null, since size() is called on it.
        if (holder.position == -1 || singleOrder.productOrderChildList.size() == 0) {
            return new View(context);
        }

        // Fresh formatters are built on every bind. The input pattern expects a timestamp with a
        // literal T between date and time and no zone part, and the output keeps only year, month
        // and day.
        SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd");

        // If parsing fails, orderDate stays null and the date text is set to an empty string. This
        // means a recycled row never keeps the previous order's date.
        Date orderDate = null;
        try {
            orderDate = inSdf.parse(singleOrder.orderTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 订单时间
        holder.date.setText(orderDate == null ? "" : "" + outSdf.format(orderDate));
        // 发货人
        holder.supplierName.setText(singleOrder.supplierWeiName);
        // 订单状态
        holder.stateText.setText(stateNames[singleOrder.orderState]);
        // The same orderState picks both the label and the colour. The colour comes from the int
        // array resource and is applied as a raw colour value.
        holder.stateText.setTextColor(stateColors[singleOrder.orderState]);
        // A recycled row still holds the previous order's thumbnails, so the strip is emptied
        // first. Its parent is then scrolled back to the start, so a row does not open partway
        // along another order's strip.
        holder.moreGoodsContainer.removeAllViews();
        ((View) holder.moreGoodsContainer.getParent()).scrollTo(0, 0);

        /**
         *标识下单是落地店还是代理商
         */
        if (singleOrder.buyerIdentity == 2) {
            // buyerIdentity 2 shows a red badge reading 落地店, and 3 shows a green badge reading
            // 代理商. Any other value hides the badge, so a recycled row cannot keep the previous
            // order's badge.
            holder.identityText.setVisibility(View.VISIBLE);
            holder.identityText.setBackgroundColor(Color.parseColor("#dc0000"));
            holder.identityText.setText("落地店");
        } else if (singleOrder.buyerIdentity == 3) {
            holder.identityText.setVisibility(View.VISIBLE);
            holder.identityText.setBackgroundColor(Color.parseColor("#45c01a"));
            holder.identityText.setText("代理商");
        } else {
            holder.identityText.setVisibility(View.GONE);
        }

        /**
         * 订单为零售单 批发单 其他特殊状态的显示
         */
        holder.orderTypeText.setVisibility(View.VISIBLE);
        // The label is made visible first and hidden again only for unmatched types. Types 8, 9,
        // 12 or 13, and 14 each get a text. Types 27 and 29 still get action widgets further down,
        // but show no type label.
        if (singleOrder.orderType == 8) {
            holder.orderTypeText.setText("零售单");
        } else if (singleOrder.orderType == 9) {
            holder.orderTypeText.setText("批发单");
        } else if (singleOrder.orderType == 12 || singleOrder.orderType == 13) {
            holder.orderTypeText.setText("铺货单");
        } else if (singleOrder.orderType == 14) {
            holder.orderTypeText.setText("进货单");
        } else {
            holder.orderTypeText.setVisibility(View.GONE);
        }



        // Set again on every bind. The shared handler reads the ViewHolder from the row's tag,
        // which only rows built by the inflate path above carry.
        contentView.setOnClickListener(itemClickListener);

        // With more than one item, the row shows a thumbnail strip and hides the single-item
        // layout. With exactly one item it does the reverse. Each branch sets both visibilities,
        // because a recycled row may have been in the other mode.
        if (singleOrder.productOrderChildList.size() > 1) {
            holder.moreGoodsContent.setVisibility(View.VISIBLE);
            holder.goodsContainer.setVisibility(View.GONE);
            for (int i = 0; i < singleOrder.productOrderChildList.size(); i++) {
                // A new ImageView is created for each item on every bind. A three-item order adds
                // three thumbnails to the strip that removeAllViews cleared above.
                ImageView photoView = new ImageView(context);
                // Each thumbnail is 60 by 60 dp, converted to pixels by DensityUtils.dip2px. The
                // left padding of 15 is passed to setPadding, which takes raw pixels.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dip2px(context, 60), DensityUtils.dip2px(context, 60));
                photoView.setLayoutParams(params);
                photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                photoView.setPadding(15, 0, 0, 0);
                // A bitmap already in AQuery's cache is set directly. Otherwise the URL is
                // requested with the shared placeholder shown meanwhile and ic_product as the
                // fallback drawable, fading in if it comes from the network.
                Bitmap cacheImage = imageQuery.getCachedImage(singleOrder.productOrderChildList.get(i).productImg);
                if (cacheImage != null) {
                    imageQuery.id(photoView).image(cacheImage, 1);
                } else {
                    imageQuery.id(photoView).image(singleOrder.productOrderChildList.get(i).productImg, true, true, 0, R.drawable.ic_product,
                            placeholderBitmap, AQuery.FADE_IN_NETWORK, 1);
                }

                // Thumbnails are appended in productOrderChildList order, so the strip shows items
                // in the same order the model lists them.
                holder.moreGoodsContainer.addView(photoView);
            }
            // The strip, its container and the empty view all open the order detail through the
            // host (the order list screen or the order tab).
            holder.moreGoodsContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (host != null) {
                        // holder.position is read when the click happens, not when the handler is
                        // created. If the row has since been rebound to another order, the click
                        // opens that other order.
                        host.openOrderDetail(holder.position);
                    }
                }
            });
            holder.moreGoodsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (host != null) {
                        host.openOrderDetail(holder.position);
                    }
                }
            });
            holder.emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (host != null) {
                        host.openOrderDetail(holder.position);
                    }
                }
            });
        } else {
            // Single-item layout: the strip stays hidden and the fixed photo, name, style and
            // count views show the first child item.
            holder.moreGoodsContent.setVisibility(View.GONE);
            holder.goodsContainer.setVisibility(View.VISIBLE);

            // Same cache-first image loading as the strip, but into the row's fixed photoView.
            Bitmap cacheImage = imageQuery.getCachedImage(singleOrder.productOrderChildList.get(0).productImg);
            if (cacheImage != null) {
                imageQuery.id(holder.photoView).image(cacheImage, 1);
            } else {
                imageQuery.id(holder.photoView).image(singleOrder.productOrderChildList.get(0).productImg, true, true, 0, R.drawable.ic_product,
                        placeholderBitmap, AQuery.FADE_IN_NETWORK, 1);
            }

            // Only child item 0 is shown here. The multi-item branch above is the only place that
            // shows later items.
            holder.productNameText.setText(singleOrder.productOrderChildList.get(0).prodcutTitle);
            // A style description of -1 or -1:-1 counts as no style and clears the text, so a
            // recycled row does not show an older style. styleDes must not be null, because equals
            // is called on it.
            if (!(singleOrder.productOrderChildList.get(0).styleDes.equals("-1")||singleOrder.productOrderChildList.get(0).styleDes.equals("-1:-1"))) {
                holder.propertyText.setText(singleOrder.productOrderChildList.get(0).styleDes);
            } else {
                holder.propertyText.setText("");
            }
            // The count is concatenated with the txt_piece resource string. A count of 3 shows as
            // 3 followed by that unit text.
            holder.countText.setText(singleOrder.productOrderChildList.get(0).count + context.getResources().getString(R.string.txt_piece));
        }


        // Only these order types get state-based action widgets. Every other type falls to the
        // final else, which only hides them all.
        if (singleOrder.orderType == 8 || singleOrder.orderType == 9
                || singleOrder.orderType == 12 || singleOrder.orderType == 13
                || singleOrder.orderType == 14 || singleOrder.orderType == 27
                || singleOrder.orderType == 29) {
            //获取用户信息
            LoginUser user = AppContext.getInstance().getLoginUser();

            // The user fetched above is used without a null check in the seller branches and in
            // the payment block after the switch, so a user must be logged in whenever these order
            // types are listed. Each case starts with resetButtons, which hides whatever a
            // recycled row left visible before the case shows its own widgets.
            switch (singleOrder.orderState) {
                // State 0. Host role 1 is treated as the buyer side throughout the switch, and any
                // other role as the seller side. Here the buyer gets the pay button unless the
                // host order type is 12 or 13, and the seller always gets the cancel button.
                case 0://等待买家付款
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {
                        //预订单零售单不显示“去付款”按钮
                        if (host.getOrderType() != 12
                                && host.getOrderType() != 13) {
                            holder.notPayForBuyBtn.setVisibility(View.VISIBLE);
                            // The buyer event passes _position, the adapter position, which
                            // differs from holder.position while a state filter is set. The seller
                            // event on the other button passes no position at all.
                            holder.notPayForBuyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 等待买家付款 -> 去付款
                                    listener.onEvent(0, 1, 8, 1, singleOrder.supplierOrderId, _position);
                                }
                            });
                        }
                    } else {
                        // The first two callback arguments follow a pattern used across the
                        // switch: the first is the order state, and the second is 1 on the buyer
                        // side and 2 on the seller side.
                        holder.notPayForSellBtn.setVisibility(View.VISIBLE);
                        holder.notPayForSellBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 等待买家付款 -> 取消交易
                                listener.onEvent(0, 2, 8, 2, singleOrder.supplierOrderId);
                            }
                        });
                    }
                    break;
                // State 1. Buyers see a waiting hint only when the host type is 12 or 13. Sellers
                // get the confirm-shipment button: for type 27 behind the role gate, and for other
                // types unless the account is a platform-supplier child account.
                case 1://买家已付款
                    resetButtons(holder);

                    if (host.getUserRole() == 1) {

                        if (host.getOrderType() != 12
                                && host.getOrderType() != 13) {
                            //普通商品无需提示
                        } else {
                            //预订单
                            holder.waitSendForBuyText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            // The OR-group followed by && user.isAgentBrandSupplier() passes
                            // exactly when isAgentBrandSupplier() is true, as long as it answers
                            // the same on both calls. The same gate guards every type-27 seller
                            // branch below.
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan())
                                    && user.isAgentBrandSupplier()) {
                                holder.sureSendForSellBtn.setVisibility(View.VISIBLE);
                                holder.sureSendForSellBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 买家已付款 -> 确认发货
                                        listener.onEvent(1, 2, 8, 1, singleOrder.supplierOrderId);
                                    }
                                });
                            }
                        } else {

                            //当前用户是平台供货商且为子账号，不显示“确认发货”按钮
                            if (!(AppContext.getInstance().getLoginUser().isPlatformSupplier() && AppContext.getInstance().getLoginUser().isChildAccount)) {
                                // Shown to everyone except a login user who is both a platform
                                // supplier and a child account. Both checks re-read the user from
                                // AppContext rather than using the local user.
                                holder.sureSendForSellBtn.setVisibility(View.VISIBLE);
                                holder.sureSendForSellBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 买家已付款 -> 确认发货
                                        listener.onEvent(1, 2, 8, 1, singleOrder.supplierOrderId);
                                    }
                                });
                            }

                        }

                    }
                    break;
                // State 2. On the buyer side with a host type other than 12 or 13, the receive and
                // track buttons are wired up, but they are shown only by making
                // alreadySendForBuyLayout visible.
                case 2://代理商已发货

                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {

                        if (host.getOrderType() != 12
                                && host.getOrderType() != 13) {
                            //显示“确认收货”或者“查看物流”
                            holder.alreadySendForBuyLayout.setVisibility(View.VISIBLE);
                            // The two buttons report the same state and role codes and differ only
                            // in the fourth argument: 1 for confirm receipt and 2 for tracking.
                            holder.sureReceiveForBuyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 代理商已发货 -> 确认收货
                                    listener.onEvent(2, 1, 8, 1, singleOrder.supplierOrderId);
                                }
                            });
                            holder.checkDeliveryForBuyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 代理商已发货 -> 查看物流
                                    listener.onEvent(2, 1, 8, 2, singleOrder.supplierOrderId);
                                }
                            });
                        } else {
                            //预订单零售单显示“查看物流”
                            holder.checkDeliveryAllBtn.setVisibility(View.VISIBLE);
                            // Buyers on host types 12 or 13 get only the shared tracking button.
                            // Its event carries 13 as the third argument where the other buyer
                            // events carry 8.
                            holder.checkDeliveryAllBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 平台已发货 -> 查看物流
                                    listener.onEvent(2, 1, 13, 3, singleOrder.supplierOrderId);
                                }
                            });
                        }


                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                // Type-27 sellers see the shared tracking button only through the
                                // role gate. Other types show the same button and event with no
                                // gate.
                                holder.checkDeliveryAllBtn.setVisibility(View.VISIBLE);
                                holder.checkDeliveryAllBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 平台供货商已发货 -> 查看物流
                                        listener.onEvent(2, 2, 8, 4, singleOrder.supplierOrderId);
                                    }
                                });
                            }
                        } else {
                            holder.checkDeliveryAllBtn.setVisibility(View.VISIBLE);
                            holder.checkDeliveryAllBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 平台供货商已发货 -> 查看物流
                                    listener.onEvent(2, 2, 8, 4, singleOrder.supplierOrderId);
                                }
                            });
                        }

                    }
                    break;
                // State 3. The buyer always gets tracking and, within the orderType check below, a
                // refund button. On host types 12 or 13, a last-payment button is added when
                // bookAssist.show is 1. Sellers get tracking, plus nullView on host types 12 or
                // 13.
                case 3://买家已收到代理商货

                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {
                        holder.checkDeliveryBtn.setVisibility(View.VISIBLE);
                        holder.checkDeliveryBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //买家已收到货 -> 查看物流
                                listener.onEvent(3, 1, 8, 2, singleOrder.supplierOrderId, _position);
                            }
                        });
                        if (singleOrder.orderType != 28) {
                            if (host.getOrderType() == 12
                                    || host.getOrderType() == 13) {
                                // The null check on bookAssist runs first, so show is read only on
                                // a present object. For the same rows, the payment block after the
                                // switch can also show extraPredetermineBtn with its last-payment
                                // label.
                                if (singleOrder.bookAssist != null && singleOrder.bookAssist.show == 1) {
                                    holder.payLastMoneyBtn.setVisibility(View.VISIBLE);
                                    holder.payLastMoneyBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //预订单(铺货)买家已收到货 -> 支付尾款
                                            listener.onEvent(3, 1, 13, 1, singleOrder.supplierOrderId, _position);
                                        }
                                    });
                                }
                            }
                            // The refund event passes _position as its last argument, like the
                            // tracking and last-payment events in this case.
                            holder.askDrawbackBtn.setVisibility(View.VISIBLE);
                            holder.askDrawbackBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //买家已收到代理商货 -> 申请退款
                                    listener.onEvent(3, 1, 8, 3, singleOrder.supplierOrderId, _position);
                                }
                            });
                        }
                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                holder.checkDeliveryBtn.setVisibility(View.VISIBLE);
                                holder.checkDeliveryBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 买家已收到货 -> 查看物流
                                        listener.onEvent(3, 2, 8, 3, singleOrder.supplierOrderId, _position);
                                    }
                                });
                                if (host.getOrderType() == 12
                                        || host.getOrderType() == 13) {
                                    // nullView has no handler. It is only made visible here and in
                                    // state 4's buyer branch, and resetButtons hides it again on
                                    // the next bind.
                                    holder.nullView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            holder.checkDeliveryBtn.setVisibility(View.VISIBLE);
                            holder.checkDeliveryBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 买家已收到货 -> 查看物流
                                    listener.onEvent(3, 2, 8, 3, singleOrder.supplierOrderId, _position);
                                }
                            });
                            if (host.getOrderType() == 12
                                    || host.getOrderType() == 13) {
                                holder.nullView.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    break;
                // State 4. Buyers on host types other than 12 or 13 get tracking and review
                // buttons, and on 12 or 13 only nullView. Sellers get the pre-order hint on 12 or
                // 13 and tracking otherwise, with type 27 behind the role gate.
                case 4://交易完成待评价
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {
                        if (host.getOrderType() != 12
                                && host.getOrderType() != 13) {
                            //普通商品买家可以查看物流和点击“评价”
                            holder.checkDeliveryRetailBtn.setVisibility(View.VISIBLE);
                            // The buyer's tracking event reports 1 in the fourth argument, while
                            // the seller's tracking event in this case reports 2.
                            holder.checkDeliveryRetailBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 交易完成待评价 -> 查看物流
                                    listener.onEvent(4, 1, 8, 1, singleOrder.supplierOrderId);
                                }
                            });
                            holder.commentOrderBtn.setVisibility(View.VISIBLE);
                            holder.commentOrderBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 交易完成待评价 -> 评价
                                    listener.onEvent(4, 1, 8, 2, singleOrder.supplierOrderId);
                                }
                            });
                        } else {
                            //预定单无需显示按钮
                            holder.nullView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                if (host.getOrderType() == 12
                                        || host.getOrderType() == 13) {
                                    holder.makeSureOrderForSellPreText.setVisibility(View.VISIBLE);
                                } else {
                                    holder.checkDeliveryRetailBtn.setVisibility(View.VISIBLE);
                                    holder.checkDeliveryRetailBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            /// 交易完成待评价 -> 查看物流
                                            listener.onEvent(4, 2, 8, 2, singleOrder.supplierOrderId);
                                        }
                                    });
                                }

                            }
                        } else {
                            if (host.getOrderType() == 12
                                    || host.getOrderType() == 13) {
                                holder.makeSureOrderForSellPreText.setVisibility(View.VISIBLE);
                            } else {
                                holder.checkDeliveryRetailBtn.setVisibility(View.VISIBLE);
                                holder.checkDeliveryRetailBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        /// 交易完成待评价 -> 查看物流
                                        listener.onEvent(4, 2, 8, 2, singleOrder.supplierOrderId);
                                    }
                                });
                            }

                        }

                    }
                    break;
                // State 5. The buyer's cancel-request button appears only when the host type is
                // not 12 or 13 and the first child item's isShow is 1. Sellers get a waiting hint
                // on those same host types, with type 27 behind the role gate.
                case 5://等待代理商处理
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {

                        if (host.getOrderType() != 12
                                && host.getOrderType() != 13) {
                            /*第一个子项的isShow属性为1时才显示“取消申请”*/
                            if (singleOrder.productOrderChildList.get(0).isShow == 1) {
                                // Only child item 0 is consulted. In a multi-item order, isShow on
                                // the other items has no effect on this button.
                                holder.cancelDrawbackBtn.setVisibility(View.VISIBLE);
                                holder.cancelDrawbackBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 等待代理商处理 -> 取消申请
                                        listener.onEvent(5, 1, 8, 1, singleOrder.supplierOrderId, _position);
                                    }
                                });
                            }

                        } else {
                            //预定单无需显示按钮
                        }
                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                if (host.getOrderType() != 12
                                        && host.getOrderType() != 13) {
                                    //提示文字
                                    holder.waitDrawbackForSellText.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (host.getOrderType() == 12
                                    || host.getOrderType() == 13) {
                                //预定单无需提示文字
                            } else {
                                holder.waitDrawbackForSellText.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    break;
                // State 6 ignores orderType. Buyers always see the agreed-refund hint. Sellers who
                // hold any of the five roles see their hint only if they are agent-brand suppliers
                // and the host type is not 12 or 13. Sellers with none of the roles see it on any
                // host type other than 12 or 13.
                case 6://代理商同意退款
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {
                        //无需显示按钮
                        holder.sellerAgreeDrawbackForBuyText.setVisibility(View.VISIBLE);
                    } else {
                        //否则是卖家
                        if (user.isAgentBrandSupplier() || user.isBrandAgent()
                                || user.isCaptain() || user.isCastellanCandidate()
                                || user.isCastellan()) {
                            //预定单不显示文字
                            if (user.isAgentBrandSupplier()
                                    && host.getOrderType() != 12
                                    && host.getOrderType() != 13) {
                                // For example, a brand agent who is not an agent-brand supplier
                                // matches the outer check but fails this one, so no hint is shown
                                // whatever the host type.
                                holder.agreeDrawbackForSellText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (host.getOrderType() == 12
                                    || host.getOrderType() == 13) {
                                //预定单不显示按钮
                            } else {
                                holder.agreeDrawbackForSellText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                // State 7. Buyers see a cancelled hint on host types other than 12 or 13, and a
                // delete button on 12 or 13. Sellers get their delete button, with type 27 behind
                // the role gate.
                case 7://交易取消
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {

                        if (host.getOrderType() != 12
                                && host.getOrderType() != 13) {
                            // This is text only, so a buyer on an ordinary host type has no delete
                            // action for a cancelled order in this row.
                            holder.cancelForBuyRetailText.setVisibility(View.VISIBLE);
                        } else {
                            //预定单只显示“删除”按钮
                            holder.cancelForBuyPreBtn.setVisibility(View.VISIBLE);
                            holder.cancelForBuyPreBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 交易取消 -> 删除
                                    listener.onEvent(7, 1, 13, 1, singleOrder.supplierOrderId);
                                }
                            });
                        }

                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                // The seller delete event reports 8 as the third argument, while
                                // the buyer's pre-order delete above reports 13.
                                holder.deleteForSellBtn.setVisibility(View.VISIBLE);
                                holder.deleteForSellBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 交易取消 -> 删除
                                        listener.onEvent(7, 2, 8, 2, singleOrder.supplierOrderId);
                                    }
                                });
                            }
                        } else {
                            holder.deleteForSellBtn.setVisibility(View.VISIBLE);
                            holder.deleteForSellBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 交易取消 -> 删除
                                    listener.onEvent(7, 2, 8, 2, singleOrder.supplierOrderId);
                                }
                            });
                        }

                    }
                    break;
                // State 8, like states 10, 11 and 12 below, only shows a text hint for each side
                // and attaches no handler. Type-27 sellers see it only through the role gate.
                case 8://等待买家确认
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {
                        //提示去确认
                        holder.waitSureBuyText.setVisibility(View.VISIBLE);
                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                //提示去确认
                                holder.waitSureSellText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //提示去确认
                            holder.waitSureSellText.setVisibility(View.VISIBLE);

                        }

                    }
                    break;
                case 9://卖家拒绝取消商品
                    // For type 27 orders the "apply to cancel" button is only shown to agent-brand
                    // suppliers. For anyone else the case breaks out after resetButtons runs and
                    // before the button is touched.
                    resetButtons(holder);
                    if (singleOrder.orderType == 27) {
                        if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                || user.isCaptain() || user.isCastellanCandidate()
                                || user.isCastellan()) && user.isAgentBrandSupplier()) {

                        } else {
                            break;
                        }
                    }
                    resetButtons(holder);
                    holder.askCancelForAllPreBtn.setVisibility(View.VISIBLE);
                    // Case 9 never checks the host role, so buyers and sellers alike get this
                    // button, and its event reports 1 as the second argument either way.
                    holder.askCancelForAllPreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //去查看
                            listener.onEvent(9, 1, 8, 1, singleOrder.supplierOrderId);
                        }
                    });
                    break;
                // State 10: the order-confirmation hint for each side, with type-27 sellers behind
                // the role gate.
                case 10://订单待“订单确认”
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {
                        //显示提示文字
                        holder.orderConfirmForBuyPreText.setVisibility(View.VISIBLE);
                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                //显示提示文字
                                holder.orderConfirmForSellPreText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //显示提示文字
                            holder.orderConfirmForSellPreText.setVisibility(View.VISIBLE);

                        }

                    }
                    break;
                // State 11: the refused-receipt hint for each side, with type-27 sellers behind
                // the role gate.
                case 11://用户拒绝收货
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {
                        //显示提示文字
                        holder.refusedForBuyText.setVisibility(View.VISIBLE);
                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                //显示提示文字
                                holder.refusedForSellText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //显示提示文字
                            holder.refusedForSellText.setVisibility(View.VISIBLE);

                        }

                    }
                    break;
                // State 12: the awaiting-final-payment hint for each side, with type-27 sellers
                // behind the role gate. Buyers may also get the extra payment button from the
                // block after the switch.
                case 12://等待买家支付尾款
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {
                        //显示提示文字
                        holder.finalPaymentForBuyText.setVisibility(View.VISIBLE);
                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                //显示提示文字
                                holder.finalPaymentForSellText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //显示提示文字
                            holder.finalPaymentForSellText.setVisibility(View.VISIBLE);

                        }

                    }
                    break;
                // State 13. One out-of-date hint serves both sides and is shown only when the host
                // type is not 12 or 13. On 12 or 13 neither side sees anything here.
                case 13://订单过期
                    resetButtons(holder);
                    //判断用户是买家还是卖家
                    if (host.getUserRole() == 1) {
                        if (host.getOrderType() != 12
                                && host.getOrderType() != 13) {
                            // The empty else leaves the hint hidden, since resetButtons already
                            // ran at the start of this case.
                            holder.outOfDateText.setVisibility(View.VISIBLE);
                        } else {

                        }

                    } else {
                        //否则是卖家
                        if (singleOrder.orderType == 27) {
                            if ((user.isAgentBrandSupplier() || user.isBrandAgent()
                                    || user.isCaptain() || user.isCastellanCandidate()
                                    || user.isCastellan()) && user.isAgentBrandSupplier()) {
                                if (host.getOrderType() != 12
                                        && host.getOrderType() != 13) {
                                    //提示文字
                                    holder.outOfDateText.setVisibility(View.VISIBLE);
                                }

                            }
                        } else {
                            if (host.getOrderType() == 12
                                    || host.getOrderType() == 13) {
                                //预定单无需提示文字
                            } else {
                                holder.outOfDateText.setVisibility(View.VISIBLE);
                            }
                        }


                    }
                    break;

                default:

                    break;
            }
			/*
				预订单买家的支付按钮（尾款、定金或全款）
	             */
            if (user.isAgentBrandSupplier() || user.isBrandAgent()
                    || user.isCaptain() || user.isCastellanCandidate()
                    || user.isCastellan()) {
                // Users holding any of the five roles see the extra payment button only if they
                // are agent-brand suppliers. Users with none of the roles skip that check. Both
                // paths also need host role 1, host type 12 or 13, and a non-zero bookAssist.show.
                // This runs after the switch for every state.
                if (user.isAgentBrandSupplier()
                        && host.getUserRole() == 1
                        && (host.getOrderType() == 12
                        || host.getOrderType() == 13)) {
                    if (singleOrder.bookAssist != null
                            && singleOrder.bookAssist.show != 0) {
                        // show values 1, 2 and 3 pick the last-payment, front-payment and
                        // full-payment labels from resources. Any other non-zero value shows the
                        // button with whatever text it last had.
                        holder.extraPredetermineBtn.setVisibility(View.VISIBLE);
                        if (singleOrder.bookAssist.show == 1) {
                            holder.extraPredetermineBtn.setText(context.getResources().getString(R.string.txt_pay_last_money));
                        }
                        if (singleOrder.bookAssist.show == 2) {
                            holder.extraPredetermineBtn.setText(context.getResources().getString(R.string.txt_pay_front_money));
                        }
                        if (singleOrder.bookAssist.show == 3) {
                            holder.extraPredetermineBtn.setText(context.getResources().getString(R.string.txt_pay_all_of_money));
                        }
                        holder.extraPredetermineBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The extra payment button reports event 14 with only the
                                // order's index in orders.list, not an order id.
                                listener.onEvent(14, holder.position);
                            }
                        });
                    }
                }
            } else {
                // Same checks and labels as the branch above, but without the agent-brand-supplier
                // requirement.
                if (host.getUserRole() == 1
                        && (host.getOrderType() == 12
                        || host.getOrderType() == 13)) {
                    if (singleOrder.bookAssist != null
                            && singleOrder.bookAssist.show != 0) {
                        holder.extraPredetermineBtn.setVisibility(View.VISIBLE);
                        if (singleOrder.bookAssist.show == 1) {
                            holder.extraPredetermineBtn.setText(context.getResources().getString(R.string.txt_pay_last_money));
                        }
                        if (singleOrder.bookAssist.show == 2) {
                            holder.extraPredetermineBtn.setText(context.getResources().getString(R.string.txt_pay_front_money));
                        }
                        if (singleOrder.bookAssist.show == 3) {
                            holder.extraPredetermineBtn.setText(context.getResources().getString(R.string.txt_pay_all_of_money));
                        }
                        // Reports the same event 14 with holder.position as the other branch does.
                        holder.extraPredetermineBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onEvent(14, holder.position);
                            }
                        });
                    }
                }
            }

        } else {
            // Order types outside the list only get the hiding pass, so their rows never show
            // action widgets.
            resetButtons(holder);
        }
        // totalPrice goes through Double.valueOf and two-decimal formatting in the default locale,
        // so 12.5 shows as ¥12.50. If totalPrice is a string that does not parse, Double.valueOf
        // throws NumberFormatException.
        holder.totalMoneyText.setText("¥" + String.format("%.2f", Double.valueOf(singleOrder.totalPrice)));
        return contentView;
    }

    /**
     * 重置按钮状态，隐藏全部按钮
     */
    public void resetButtons(ViewHolder holder) {

        // Any widget a state case can show must also be hidden here, or a recycled row can show it
        // for the wrong order. sureReceiveForBuyBtn and checkDeliveryForBuyBtn are not listed,
        // because state 2 shows them only through alreadySendForBuyLayout, which is hidden here.
        // Date, badges, goods views and emptyView are handled in getView.
        holder.cancelDrawbackBtn.setVisibility(View.GONE);
        holder.notPayForBuyBtn.setVisibility(View.GONE);
        holder.notPayForSellBtn.setVisibility(View.GONE);
        holder.sureSendForSellBtn.setVisibility(View.GONE);
        holder.waitSendForBuyText.setVisibility(View.GONE);
        holder.checkDeliveryBuyBtn.setVisibility(View.GONE);
        holder.checkDeliveryAllBtn.setVisibility(View.GONE);
        holder.alreadySendForBuyLayout.setVisibility(View.GONE);
        holder.payLastMoneyBtn.setVisibility(View.GONE);
        holder.checkDeliveryRetailBtn.setVisibility(View.GONE);
        holder.makeSureOrderForSellPreText.setVisibility(View.GONE);
        holder.commentOrderBtn.setVisibility(View.GONE);
        holder.waitDrawbackForBuyText.setVisibility(View.GONE);
        holder.waitDrawbackForSellText.setVisibility(View.GONE);
        holder.sellerAgreeDrawbackForBuyText.setVisibility(View.GONE);
        holder.agreeDrawbackForSellText.setVisibility(View.GONE);
        holder.deleteForSellBtn.setVisibility(View.GONE);
        holder.cancelForBuyRetailText.setVisibility(View.GONE);
        holder.cancelForBuyPreBtn.setVisibility(View.GONE);
        holder.waitSureBuyText.setVisibility(View.GONE);
        holder.waitSureSellText.setVisibility(View.GONE);
        holder.askCancelForAllPreBtn.setVisibility(View.GONE);
        holder.orderConfirmForBuyPreText.setVisibility(View.GONE);
        holder.refusedForBuyText.setVisibility(View.GONE);
        holder.refusedForSellText.setVisibility(View.GONE);
        holder.finalPaymentForBuyText.setVisibility(View.GONE);
        holder.finalPaymentForSellText.setVisibility(View.GONE);
        holder.orderConfirmForSellPreText.setVisibility(View.GONE);
        holder.outOfDateText.setVisibility(View.GONE);
        holder.extraPredetermineBtn.setVisibility(View.GONE);
        holder.checkDeliveryBtn.setVisibility(View.GONE);
        holder.askDrawbackBtn.setVisibility(View.GONE);
        holder.nullView.setVisibility(View.GONE);
    }

    /**
     * 如果当前有筛选状态（selectedState!=-1）则进行筛选
     *
     * @return -1 不是当前筛选状态的订单
     */
    public int findOrderIndex(int position) {
        // With no filter, the position already is the list index. With a filter, position is
        // counted down at each matching order, and the index where it reaches zero is returned.
        // For states [3, 0, 3, 5] with selectedState 3, position 0 gives 0, position 1 gives 2,
        // and position 2 gives -1.
        if (selectedState == -1)
            return position;
        // The scan starts from the beginning on every call, so while a filter is set, each bind
        // costs time proportional to the list length.
        for (int i = 0; i < orders.list.size(); i++) {
            if (orders.list.get(i).orderState == selectedState) {
                if (position == 0)
                    return i;
                position--;
            }
        }
        // Reached when fewer orders match than the position asks for. getView turns this into a
        // blank View.
        return -1;
    }

    /**
     * Used as the row click handler. The tag is the ViewHolder set when the row was inflated, and
     * its position is the index into orders.list, handed to the host's openOrderDetail.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only tagged rows open details. Bare views from skipped positions have no tag, so a
            // click on them does nothing.
            if (v.getTag() != null) {
                host.openOrderDetail(((ViewHolder) v.getTag()).position);
            }

        }
    };

    /**
     * 订单列表的宿主：列表行按它的买卖角色和订单类型显示按钮，点击行时由它打开订单详情
     */
    public interface OrderListHost {
        /**
         * Every branch in getView treats 1 as the buyer side; any other value takes the seller
         * branches.
         */
        public int getUserRole();

        /**
         * Compared against 12 and 13 throughout getView. It is independent of each order's own
         * orderType, which is checked separately.
         */
        public int getOrderType();

        /**
         * Receives an index into orders.list, taken from holder.position, not an adapter position.
         */
        public void openOrderDetail(int index);
    }

    /**
     * Non-static inner class, with one instance per inflated row, stored as that row's tag and
     * reused on every rebind.
     */
    public class ViewHolder {
        /**
         * Index into orders.list of the order last bound to this row, or -1 if the last bind
         * skipped the position. The detail and extra-payment handlers read it when clicked.
         */
        public int position;
        public TextView date;
        public TextView supplierName;
        public TextView stateText;
        public ViewGroup goodsContainer;
        public ImageView photoView;
        public TextView productNameText;
        public TextView propertyText;
        public TextView countText;
        public TextView totalMoneyText;
        public LinearLayout moreGoodsContent;
        public LinearLayout moreGoodsContainer;
        /**
         * Gets its click handler only in the multi-item branch of getView, where it opens the
         * order detail like the strip does.
         */
        public View emptyView;
        public Button cancelDrawbackBtn;//取消申请退款(等待代理商处理)
        public Button notPayForBuyBtn;//去付款(等待买家付款)
        public Button notPayForSellBtn;//取消交易(等待买家付款)
        public Button sureSendForSellBtn;//确认发货(买家已付款)
        public Button checkDeliveryBuyBtn;//查看物流
        public Button checkDeliveryAllBtn;//查看物流(平台供货商发货)
        public TextView waitSendForBuyText;//提醒等待卖家确认发货
        public TextView identityText;//标识用户身份
        public TextView orderTypeText;//订单为零售单 批发单
        public LinearLayout alreadySendForBuyLayout;
        public Button sureReceiveForBuyBtn;//确认收货(代理商已发货)
        public Button checkDeliveryForBuyBtn;//查看物流(代理商已发货)
        public Button payLastMoneyBtn;//支付尾款
        public Button checkDeliveryBtn;//买家已收到货，查看物流
        public Button askDrawbackBtn;//买家申请退款
        public Button checkDeliveryRetailBtn;//查看物流(交易完成待评价)
        public TextView makeSureOrderForSellPreText;//提醒等待“确认订单”
        public Button commentOrderBtn;//评价(交易完成待评价)
        public TextView waitDrawbackForBuyText;//提醒——等待代理商处理
        public TextView waitDrawbackForSellText;//提醒——等待买家取消退款申请
        public TextView sellerAgreeDrawbackForBuyText;//提醒——卖家已同意退款
        public TextView agreeDrawbackForSellText;//提醒——卖家已同意退款
        public Button deleteForSellBtn;//删除(交易取消)
        public TextView cancelForBuyRetailText;//提示买家交易已取消(交易取消)
        public Button cancelForBuyPreBtn;//删除(交易取消)
        public TextView waitSureBuyText;//提示——等待买家确认
        public TextView waitSureSellText;//提示——等待卖家确认
        public Button askCancelForAllPreBtn;//申请取消
        public TextView orderConfirmForBuyPreText;//提示——等待“订单确认”
        public TextView orderConfirmForSellPreText;//提示——等待“订单确认”
        public TextView refusedForBuyText;//提示——订单未收货
        public TextView refusedForSellText;//提示——订单未收货
        public TextView finalPaymentForBuyText;//提示——等待支付尾款
        public TextView finalPaymentForSellText;//提示——等待支付尾款
        /**
         * Shown only by the payment block after the switch. Its label is chosen from
         * bookAssist.show, and its click reports event 14.
         */
        public Button extraPredetermineBtn;
        public TextView outOfDateText;//提示——订单过期
        /**
         * Carries no click handler. It is made visible only in some state 3 and state 4 branches
         * and is hidden by resetButtons.
         */
        public View nullView;
    }

}
