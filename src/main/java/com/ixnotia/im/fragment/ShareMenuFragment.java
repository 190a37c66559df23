/*
 * Builds the share entries of the chat function menu after the base entries from super.initData().
 * An optional product entry comes from the fragment arguments, then six fixed entries follow, and
 * all are handed over in one addItems call.
 */
package com.ixnotia.im.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imkit.R;
import com.ixnotia.imkit.fragment.FunctionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面“+”面板中的分享菜单：在图片、常用语、消息记录之后加上分享店铺内容的各项，
 * 点击后由 ShareFragment.handleActionEvent 处理。参数是会话参数的副本
 * (participant、context_name、context_icon、context_params)。
 */
public class ShareMenuFragment extends FunctionFragment {

    @Override
    protected void initData() {
        super.initData();
        List<MenuItem> items = new ArrayList<>();
        // Arguments may be absent, and then only the six fixed entries are added.
        Bundle args = getArguments();
        // 从商品页打开的会话才有“该产品”：标题为商品名，图标为商品图，描述为 {pid, shopNo}
        if (args != null && !TextUtils.isEmpty(args.getString("context_params"))) {
            MenuItem product;
            // A non-empty context_icon string becomes the entry's icon; otherwise the built-in
            // product drawable is used.
            if (!TextUtils.isEmpty(args.getString("context_icon"))) {
                product = new MenuItem(args.getString("context_name"), args.getString("context_icon"), ImClientManager.THIS_PRODUCT);
            } else {
                product = new MenuItem(args.getString("context_name"), R.drawable.ic_im_share_product, ImClientManager.THIS_PRODUCT);
            }
            // The raw context_params string travels with the entry as its description, under the
            // THIS_PRODUCT action.
            product.setDescription(args.getString("context_params"));
            items.add(product);
        }
        // The fixed entries come after the product entry, in this order.
        items.add(new MenuItem("我的店铺", R.drawable.ic_im_share_store, ImClientManager.MY_STORE));
        items.add(new MenuItem("我的收藏", R.drawable.ic_im_share_collection, ImClientManager.MY_COLLECTION));
        items.add(new MenuItem("我的订单", R.drawable.ic_im_share_order, ImClientManager.MY_ORDER));
        items.add(new MenuItem("分享页", R.drawable.ic_im_share_page, ImClientManager.SHARE_PAGE));
        items.add(new MenuItem("我的名片", R.drawable.ic_im_share_card, ImClientManager.MY_CARD));
        items.add(new MenuItem("我的位置", R.drawable.ic_im_share_location, ImClientManager.MY_LOCATION));
        addItems(items);
    }
}
