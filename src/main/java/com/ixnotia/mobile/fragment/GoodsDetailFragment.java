/*
 * Product detail page. initFindView parses the goodsItem JSON, fills the views and passes the
 * formatted price to the BuyTextListener, so the listener must be set before that runs.
 * getPurchasedItem hands out the same parsed object adjusted for the cart. showCountdown and
 * endPromotion are called by the host to update the countdown.
 */
package com.ixnotia.mobile.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.GoodsItemDetailResult;
import com.ixnotia.mobile.model.PurchasedItem;

/**
 * 小店商品详情的第一页：图片、名称、价格、说明、供货商，以及限时促销的倒计时。
 * 参数：goodsItem（GoodsItemDetailResult 的 JSON），isShowSalesPromotionLayout。
 */
public class GoodsDetailFragment extends BaseFragment {

    /**
     * 购买按钮上显示的价格文字
     */
    public interface BuyTextListener {
        void setBuyButtonText(String text);
    }

    /**
     * Used only once, in initFindView.
     */
    private BuyTextListener buyTextListener;
    private GoodsItemDetailResult detail;
    private TextView priceText;
    private TextView timeRemainingText;
    private View timeRemainingLayout;

    public void setBuyTextListener(BuyTextListener listener) {
        this.buyTextListener = listener;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_goods_detail, container, false);
    }

    @Override
    protected void initFindView(View view) {
        if (getArguments() != null) {
            // Parsed again each time the view is created.
            detail = JSON.parseObject(getArguments().getString("goodsItem"), GoodsItemDetailResult.class);
        }
        priceText = (TextView) view.findViewById(R.id.tv_sale_price);
        timeRemainingText = (TextView) view.findViewById(R.id.tv_time_remaining);
        timeRemainingLayout = view.findViewById(R.id.ll_time_remaining);
        // Missing arguments or a missing flag hide the promotion views.
        boolean showPromotion = getArguments() != null
                && getArguments().getBoolean("isShowSalesPromotionLayout", false);
        timeRemainingLayout.setVisibility(showPromotion ? View.VISIBLE : View.GONE);
        timeRemainingText.setVisibility(showPromotion ? View.VISIBLE : View.GONE);
        // Without detail, only the promotion visibility is set; name, price and image stay empty.
        if (detail == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.tv_product_name)).setText(detail.getName());
        ((TextView) view.findViewById(R.id.tv_description)).setText(detail.getDescription());
        ((TextView) view.findViewById(R.id.tv_companyName)).setText(detail.getCompanyName());
        // E.g. 12.5 gives "￥12.50"; formatted with the default locale.
        String price = String.format("￥%.2f", detail.getPrice());
        priceText.setText(price);
        new AQuery(view).id((ImageView) view.findViewById(R.id.iv_activity_img)).image(detail.getImage(), true, true);
        // Receives the same price string as the page.
        if (buyTextListener != null) {
            buyTextListener.setBuyButtonText(price);
        }
    }

    /**
     * 加入购物车的商品（数量 1）
     */
    public PurchasedItem getPurchasedItem() {
        // Changes the stored detail: each call sets quantity to 1 and replaces a sellPrice of 0
        // with price. Returns null if nothing was parsed.
        if (detail != null) {
            detail.setQuantity(1);
            if (detail.getSellPrice() == 0) {
                detail.setSellPrice(detail.getPrice());
            }
        }
        return detail;
    }

    public void showCountdown(long day, long hour, long minute, long second) {
        if (timeRemainingText != null) {
            timeRemainingText.setVisibility(View.VISIBLE);
            // E.g. 1, 2, 3, 4 gives "剩余 1天02:03:04"; the day count is not padded.
            timeRemainingText.setText(String.format("剩余 %d天%02d:%02d:%02d", day, hour, minute, second));
        }
    }

    /**
     * 促销结束：去掉倒计时
     */
    public void endPromotion() {
        // Only timeRemainingText is checked, because initFindView sets both views together.
        if (timeRemainingText != null) {
            timeRemainingText.setText("活动已结束");
            timeRemainingLayout.setVisibility(View.GONE);
        }
    }
}
