/*
 * Lists downstream contacts through the paged BaseListActivity and lets the user tick the contacts
 * a product is pushed to. Ticked contacts live in checkedContacts, keyed by weiNo as a string,
 * alongside each contact's own checked flag; row clicks, the select-all menu icon and a successful
 * push keep the two in step and call bindAdapter to redraw. The select-all icon's tag records
 * whether everything is currently selected. The push button sends the product number and a JSON
 * list of selected user ids, then opens ProductPushSuccessActivity with the returned count.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter.Holder;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.model.Contact;
import com.ixnotia.mobile.model.Product;
import com.ixnotia.mobile.model.PushContact;
import com.ixnotia.mobile.model.SelectModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 产品下游铺货界面
 */
public class ProductPushActivity extends BaseListActivity<PushContact> implements
        View.OnClickListener {
    /**
     * Intent extra holding the Serializable Product to push; read lazily in getRequestParams.
     */
    public static final String EXTRA_PRODUCT = "product";
    private Product product = null;


    class PushContactHolder extends Holder {
        TextView areaView;
        TextView nameView;
        ImageView logoView;
        ImageView checkView;
        LinearLayout downstreamView;
    }

    private Button pushButton;
    private ImageView checkAllView;
    private BitmapDrawable placeholderDrawable;

    /**
     * Selected contacts keyed by the string form of weiNo, so a contact appears at most once; put
     * and remove build the same key, since concatenation with "" and String.valueOf give the same
     * text.
     */
    private HashMap<String, PushContact> checkedContacts = new HashMap<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.activity_product_push, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The cast requires ic_product to be a bitmap drawable; its Bitmap is the preset image
        // passed to AQuery in bindViewHolder.
        this.placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        pushButton = (Button) findViewById(R.id.btn_push);
        pushButton.setOnClickListener(this);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, PushContact contact) {
        return inflater.inflate(R.layout.item_push_down_stream_dstribution, parent, false);
    }

    @Override
    protected Holder createViewHolder(View view) {

        PushContactHolder holder = new PushContactHolder();
        holder.downstreamView = (LinearLayout) view.findViewById(R.id.downstream);
        holder.areaView = (TextView) view.findViewById(R.id.tv_area);
        holder.nameView = (TextView) view.findViewById(R.id.tv_name);
        holder.logoView = (ImageView) view.findViewById(R.id.iv_logo);
        holder.checkView = (ImageView) view.findViewById(R.id.cb_check);

        // Attached once per holder; it reads the contact from the view tag set in bindViewHolder,
        // so a recycled row acts on its current contact.
        holder.downstreamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushContact contact = (PushContact) v.getTag();
                boolean isChecked = contact.isChecked();
                if (!isChecked) {
                    //false为未选中状态，add到集合中
                    checkedContacts.put(contact.getWeiNo() + "", contact);
                    // Selecting the last unselected contact calls setAllChecked(false), which
                    // marks every item selected and sets the header icon to checked with tag true.
                    // checkAllView comes from onCreateOptionsMenu, so this path relies on the menu
                    // having been created.
                    if (checkedContacts.size() == items.size() && checkedContacts.size() >= 0) {
                        setAllChecked(false, checkAllView);
                    }

                } else {
                    //选中状态，将contact删除
                    if (checkedContacts.size() == items.size()) {
                        // If everything was selected, deselecting one first resets the header icon
                        // and tag to not-all.
                        checkAllView.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                        checkAllView.setTag(false);
                    }
                    checkedContacts.remove(String.valueOf(contact.getWeiNo()));

                    // Removing the last selection calls setAllChecked(true), which clears every
                    // flag and the map and leaves the header unchecked.
                    if (checkedContacts.size() <= 0) {
                        setAllChecked(true, checkAllView);
                    }
                }
                // The flag flips after the map update, and bindAdapter redraws the rows from these
                // flags.
                contact.setChecked(!isChecked);
                bindAdapter();
            }
        });

        return holder;
    }

    @Override
    protected void bindViewHolder(View rowView, Holder viewHolder, PushContact contact) {

        PushContactHolder holder = (PushContactHolder) viewHolder;
        holder.areaView.setText(TextUtils.isEmpty(contact.getRegion()) ? "" : contact.getRegion());
        holder.nameView.setText(contact.getNamePrefixs());

        final AQuery aq = aQuery.id(holder.logoView);
        // Caches in memory and on file, targets avatar_size width, shows the placeholder bitmap
        // while loading, falls back to ic_product on failure and fades in network loads.
        aq.image(contact.getLogo(), true, true, getResources().getDimensionPixelSize(R.dimen.avatar_size), R.drawable.ic_product, placeholderDrawable.getBitmap(), AQuery.FADE_IN_NETWORK);

        // The click listener from createViewHolder reads this tag.
        holder.downstreamView.setTag(contact);

        if (contact.isChecked()) {
            holder.checkView.setBackgroundResource(R.drawable.ic_checkbox_checked);
        } else {
            holder.checkView.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
        }

    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // The product is only read here so that pushProduct has it. The list request itself does
        // not send it.
        if (product == null) {
            if (getIntent().hasExtra(EXTRA_PRODUCT)) {
                product = (Product) getIntent().getSerializableExtra(EXTRA_PRODUCT);

            }
        }
        // The list request sends only these fixed values; the paging parameters use the names from
        // getPageIndexKey and getPageSizeKey.
        Map<String, Object> params = new HashMap<>();
        params.put("cate", "lower");
        params.put("content", "");
        return new AQUtil.RequestModel(ApiUrls.DOWNSTREAM_LIST, params);
    }

    /**
     * These three keys name, for BaseListActivity, the response field holding the contacts and the
     * page index and size parameters.
     */
    @Override
    protected String getListKey() {
        return "spList";
    }

    @Override
    protected String getPageIndexKey() {
        return "pageindex";
    }

    @Override
    protected String getPageSizeKey() {
        return "pagesize";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_push_downstream_distribution, menu);
        MenuItem menuItem = menu.findItem(R.id.action_menu_user_info_item);
        // checkAllView exists only after the menu is inflated; row clicks and a successful push
        // both dereference it.
        checkAllView = (ImageView) MenuItemCompat.getActionView(menuItem).findViewById(R.id.iv_check_all);
        // Tag false means not everything is selected; setAllChecked flips it after each toggle.
        checkAllView.setTag(false);
        checkAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the current all-selected state and setAllChecked inverts it: false
                // selects every contact, true clears them all.
                boolean isChecked = (boolean) v.getTag();
                ImageView imageView = (ImageView) v;
                setAllChecked(isChecked, imageView);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_push:
                // A push needs at least one selection; otherwise only a tip is shown.
                if (checkedContacts != null && checkedContacts.size() > 0) {
                    pushProduct();
                } else {
                    ToastUtils.show(this, R.string.txt_push_downstream_distribution_checked_empty_tips);
                }
                break;

            default:
                break;
        }
    }

    /**
     * isChecked is the state before the toggle, so every contact gets its negation. Example: with
     * three items and isChecked false, all three become checked, the map holds three entries and
     * the tag becomes true. With isChecked true the map is cleared inside the loop, so an empty
     * item list leaves it untouched.
     */
    private void setAllChecked(boolean isChecked, ImageView imageView) {
        if (isChecked) {
            imageView.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
        } else {
            imageView.setBackgroundResource(R.drawable.ic_checkbox_checked);
        }
        for (PushContact contact : items) {
            contact.setChecked(!isChecked);
            if (!isChecked) {
                checkedContacts.put(contact.getWeiNo() + "", contact);
            } else {
                checkedContacts.clear();
            }
        }
        bindAdapter();
        imageView.setTag(!isChecked);
    }

    private void pushProduct() {
        // Nothing is sent when the extra was absent, because product then stays null.
        if (product != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("proId", product.getProNO());
            params.put("usersJson", buildUsersJson());
            params.put("tiket", AppContext.getInstance().getTicket());

            AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.PUSH_PRODUCT, params);
            // On a non-null response the selection and header are reset so this screen shows
            // nothing ticked afterwards; errors are ignored.
            request(requestModel, null, new AQUtil.ObjectCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject object) {
                    if (object != null) {
                        checkedContacts.clear();

                        for (PushContact pushContact : items) {
                            pushContact.setChecked(false);
                        }
                        checkAllView.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                        checkAllView.setTag(false);
                        bindAdapter();

                        // The count is passed on as a string; the success screen substitutes "0"
                        // when it is empty.
                        String count = object.getString("count");
                        Intent intent = new Intent(ProductPushActivity.this, ProductPushSuccessActivity.class);
                        intent.putExtra(ProductPushSuccessActivity.EXTRA_PUSH_COUNT, count);
                        intent.putExtra(ProductPushSuccessActivity.EXTRA_PRODUCT, product);

                        startActivity(intent);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    private String buildUsersJson() {
        // Builds a JSON array with one SelectModel per selected contact, its userid taken from
        // weiNo; the order follows HashMap iteration and is unspecified. Example: two selected
        // contacts give a two-element array.
        Iterator<Map.Entry<String, PushContact>> iterator = checkedContacts.entrySet().iterator();
        List<SelectModel> list = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, PushContact> entry = iterator.next();
            String key = entry.getKey();
            Contact contact = entry.getValue();
            SelectModel model = new SelectModel();
            model.setUserid(String.valueOf(contact.getWeiNo()));
            list.add(model);
        }

        String json = JSON.toJSONString(list);

        return json;
    }



}
