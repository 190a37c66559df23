/*
 * Lists customers of one kind, direct, agent or fans, requested from ApiUrls.MY_CUSTOMER_LIST
 * through the base list class. The type and an optional search keyword arrive through
 * setArguments. createRequest reads them to build the request parameters, while bindItem and
 * onItemClick use the type to choose how a row looks and where a tap leads. Each row's model is
 * stored as the tag of its avatar and chat views, so the listeners made once in setView act on
 * whatever item the reused row currently shows.
 */
package com.ixnotia.mobile.ui.rebate.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.rebate.model.MyCustomerModel;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

public class CustomerListFragment extends BaseListFragment<MyCustomerModel> {
    public static final String EXTRA_TYPE = "extra_type";

    public static final String EXTRA_KEYWORD = "extra_keyword";

    /**
     * Values passed under EXTRA_TYPE; any other value, including the default 0, falls to the final
     * else branch of createRequest, bindItem and onItemClick.
     */
    public static final int TYPE_DIRECT = 1;
    public static final int TYPE_AGENT = 2;
    public static final int TYPE_FANS = 4;

    /**
     * Set only from the arguments and stays 0 if none was given.
     */
    private int type;

    /**
     * Null unless given; when null or empty, no keyword parameter is sent.
     */
    private String keyword;

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, MyCustomerModel item) {
        return inflater.inflate(R.layout.item_my_customer, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder setView(View v) {
        CustomerHolder holder = new CustomerHolder();
        holder.avatarView = (RoundImageView) v.findViewById(R.id.iv_icon);
        holder.weiNameView = (TextView) v.findViewById(R.id.tv_wei_name);
        holder.nameView = (TextView) v.findViewById(R.id.tv_name);
        holder.signatureView = (TextView) v.findViewById(R.id.tv_signature);
        holder.imView = (ImageView) v.findViewById(R.id.iv_im);
        holder.stateView = (TextView) v.findViewById(R.id.tv_state);
        // Bound once per holder; the listener reads the current row's model from the tag set in
        // bindItem, so a reused row needs no new listener.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCustomerModel item = (MyCustomerModel) v.getTag();
                Intent intent = new Intent(getActivity(), UserInfoPreviewActivity.class);
                intent.putExtra("wei_id", String.valueOf(item.userId));
                startActivity(intent);
            }
        });
        holder.imView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCustomerModel item = (MyCustomerModel) v.getTag();
                ImManager.getInstance().openChat(getActivity(), String.valueOf(item.userId));
            }
        });
        return holder;
    }

    @Override
    protected void bindItem(View itemView, ItemListAdapter.Holder holder, MyCustomerModel item) {
        CustomerHolder cHolder = (CustomerHolder) holder;
        cHolder.avatarView.setTag(item);
        cHolder.imView.setTag(item);
        // The company logo is shown over the user photo when present, loaded at 200dp converted to
        // pixels, with ic_avatar as the fallback drawable.
        aQuery.id(cHolder.avatarView).image(TextUtils.isEmpty(item.companyImg) ? item.userImg : item.companyImg, true, true, DensityUtils.dpToPx(getActivity(), 200.0F), R.drawable.ic_avatar);
        // Rows with a company name are labelled by company; the others fall back to the user name
        // as the shop name.
        if (!TextUtils.isEmpty(item.companyName))
            cHolder.weiNameView.setText("公司名：" + item.companyName);
        else
            cHolder.weiNameView.setText("微店名：" + item.userName);
        cHolder.nameView.setText("微店号：" + item.userId);
        if (!TextUtils.isEmpty(item.signature))
            cHolder.signatureView.setText(item.signature);
        else
            cHolder.signatureView.setText("");
        // Fans rows hide the state label but keep its space. For direct and agent rows, status 1
        // shows the text in green and any other status shows it in red; for example, an agent row
        // with status 2 shows its statusText in red.
        if (TYPE_FANS == type) {
            cHolder.stateView.setVisibility(View.INVISIBLE);
        } else if (1 == item.status && type == TYPE_DIRECT) {
            cHolder.stateView.setText(TextUtils.isEmpty(item.statusText) ? "" : item.statusText);
            cHolder.stateView.setTextColor(Color.parseColor("#40BE14"));
        } else if (1 == item.status && TYPE_AGENT == type) {
            cHolder.stateView.setText(TextUtils.isEmpty(item.statusText) ? "" : item.statusText);
            cHolder.stateView.setTextColor(Color.parseColor("#40BE14"));
        } else {
            cHolder.stateView.setText(TextUtils.isEmpty(item.statusText) ? "" : item.statusText);
            cHolder.stateView.setTextColor(Color.parseColor("#FF2222"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, MyCustomerModel item) {
        // Agents whose status is not 1 open a web page built from the
        // OKWWAPURL_SUPPLIER_ENTER_CHECK template, other agents open their store, and every other
        // type opens the user's profile preview.
        if (TYPE_AGENT == type && 1 != item.status) {
            Intent intent = new Intent(getActivity(), WebExActivity.class);
            // replaceAll takes a regex, so the braces are escaped; every {weino} in the template
            // becomes the user id, for example 1024.
            intent.putExtra("url", UrlConfig.getUrl(getActivity(), "OKWWAPURL_SUPPLIER_ENTER_CHECK").replaceAll("\\{weino\\}", String.valueOf(item.userId)));
            intent.putExtra("change_href", true);
            startActivity(intent);
        } else if (TYPE_AGENT == type) {
            Intent intent = new Intent(getActivity(), StoreActivity.class);
            WeiShop shop = new WeiShop();
            shop.setUserId(item.userId);
            shop.setUserName(item.userName);
            shop.setShopName(item.userName);
            shop.setPhoto(item.userImg);
            shop.setIdentityType(item.identityType);
            // StoreActivity receives the shop as a fastjson string; both the shop name and the
            // user name take userName.
            intent.putExtra("weishop", JSON.toJSONString(shop));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), UserInfoPreviewActivity.class);
            intent.putExtra("wei_id", String.valueOf(item.userId));
            startActivity(intent);
        }
    }

    @Override
    protected AQUtil.RequestModel createRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // map the list type to the server's scope value
        if (type == TYPE_DIRECT) {
            params.put("scope", 2);
        } else if (type == TYPE_AGENT) {
            params.put("scope", 4);
        } else if (type == TYPE_FANS) {
            params.put("scope", 1);
        } else {
            // Any other type, including the default 0, asks for scope 7.
            params.put("scope", 7);
        }
        if (!TextUtils.isEmpty(keyword))
            params.put("keyword", keyword);
        return new AQUtil.RequestModel(ApiUrls.MY_CUSTOMER_LIST, params);
    }

    /**
     * Overriding setArguments reads the type and keyword as soon as they are attached, before any
     * request is built; absent keys leave the fields unchanged.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args.containsKey(EXTRA_TYPE))
            type = args.getInt(EXTRA_TYPE);
        if (args.containsKey(EXTRA_KEYWORD))
            keyword = args.getString(EXTRA_KEYWORD);
    }

    /**
     * Views of one row, found in setView and filled by bindItem.
     */
    class CustomerHolder extends ItemListAdapter.Holder {
        RoundImageView avatarView;
        TextView weiNameView;
        TextView nameView;
        TextView signatureView;
        TextView stateView;
        ImageView imView;
    }
}
