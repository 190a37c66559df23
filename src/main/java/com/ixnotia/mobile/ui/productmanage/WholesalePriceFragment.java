/*
 * Edits a product's wholesale price tiers, each pairing a minimum quantity with a unit price, as
 * rows in a ListView. The tiers live in batchPrices, which the adapter renders and the text
 * watchers write back into as the user types. initData seeds the list from a JSON argument, or
 * with one blank row. New rows are added only once every existing row has a positive count and
 * price. Callers read the result through validateEntries or getValidEntries.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.ui.productmanage.model.ProductForEdit;
import com.ixnotia.mobile.utils.EditTextWatcher;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.TextWatchers;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑商品的批发价格（起批数量与价格）
 */
public class WholesalePriceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key whose value is a JSON array of BatchPriceEntity, parsed in initData.
     */
    public static final String WHOLESALE_LIST_KEY = "wholesale_list";

    private static final int REQUEST_CODE = 1;

    /**
     * Single source of rows: the adapter reads it, the row watchers mutate its entities in place,
     * and the delete and add actions change its size.
     */
    private ArrayList<ProductForEdit.BatchPriceEntity> batchPrices = new ArrayList<>();
    private ItemListAdapter<ProductForEdit.BatchPriceEntity> adapter = new ItemListAdapter<ProductForEdit.BatchPriceEntity>() {

        @Override
        protected List<ProductForEdit.BatchPriceEntity> getItems() {
            return batchPrices;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_edit_post_product_whole_sale, null);
        }

        @Override
        protected Holder createHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.middleText = (TextView) view.findViewById(R.id.middle_tv);

            holder.countEdit = (EditText) view.findViewById(R.id.et_wholesale_count);
            // The count field is capped by this watcher at 8 digits and 0 decimals, so the largest
            // count, 99999999, still fits in an int for Integer.valueOf below.
            holder.countEdit.addTextChangedListener(TextWatchers.createDecimalWatcher(holder.countEdit, 8, 0));
            holder.countEdit.addTextChangedListener(new EditTextWatcher(holder.countEdit) {
                @Override
                protected void onEditTextChanged(EditText editText) {
                    // The watchers are created once per recycled view, so they find their current
                    // entity through the tag set in bindView rather than capturing it.
                    ProductForEdit.BatchPriceEntity entity = (ProductForEdit.BatchPriceEntity) editText.getTag();
                    if (entity != null) {
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            entity.setNum(Integer.valueOf(editText.getText().toString()));
                        } else {
                            // Clearing the field stores 0, which validateEntries treats as
                            // incomplete.
                            entity.setNum(0);
                        }
                    }
                }
            });
            holder.priceEdit = (EditText) view.findViewById(R.id.et_low_wholesale_price);
            holder.priceEdit.addTextChangedListener(TextWatchers.createDecimalWatcher(holder.priceEdit, 10, 2));
            holder.priceEdit.addTextChangedListener(new EditTextWatcher(holder.priceEdit) {
                @Override
                protected void onEditTextChanged(EditText editText) {
                    ProductForEdit.BatchPriceEntity entity = (ProductForEdit.BatchPriceEntity) editText.getTag();
                    if (entity != null) {
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            entity.setPrice(Double.valueOf(editText.getText().toString()));
                        } else {
                            // An empty price becomes null rather than 0, and both validateEntries
                            // and getValidEntries reject null.
                            entity.setPrice(null);
                        }
                    }
                }
            });
            holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the row's entity, so the row is removed by object rather than
                    // by a position that may be stale after recycling.
                    batchPrices.remove(v.getTag());
                    adapter.notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, ProductForEdit.BatchPriceEntity data) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Tags must be set before setText below: setText fires the watchers, which write into
            // whichever entity is tagged, so the previous row's entity would otherwise get this
            // row's values.
            viewHolder.countEdit.setTag(data);
            viewHolder.priceEdit.setTag(data);
            viewHolder.deleteIcon.setTag(data);
            // Only the first tier gets the minimum-order wording; later tiers use the "or more"
            // suffix.
            String middleStr = holder.getPosition() == 0 ? "件起批，" : "件以上，";
            viewHolder.middleText.setText(middleStr);
            // A count of 0 shows as an empty field, so a blank row displays no placeholder number.
            viewHolder.countEdit.setText(data.getNum() > 0 ? data.getNum() + "" : "");
            viewHolder.priceEdit.setText(data.getPrice() != null ? data.getPrice() + "" : "");


        }
    };
    private View addItemView;
    private ListView listView;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_product_whole_sale_price, null, false);
    }

    @Override
    protected void initFindView(View contentView) {
        super.initFindView(contentView);
        listView = (ListView) contentView.findViewById(R.id.lv_product_whole_sale);
        listView.setAdapter(adapter);
        addItemView = contentView.findViewById(R.id.ll_add_new_whole_item);
        addItemView.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();
        if (getArguments() != null && getArguments().containsKey(WHOLESALE_LIST_KEY)) {
            // A non-null parse result replaces the current rows; if the key is missing, the
            // existing list is kept.
            List<ProductForEdit.BatchPriceEntity> priceList = JSON.parseArray(getArguments().getString(WHOLESALE_LIST_KEY), ProductForEdit.BatchPriceEntity.class);
            if (priceList != null) {
                batchPrices.clear();
                batchPrices.addAll(priceList);
            }
        }
        // With no rows, addEmptyItem passes validation trivially on the empty list and adds one
        // blank tier.
        if (batchPrices.size() == 0) {
            addEmptyItem();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_new_whole_item:
                addEmptyItem();
                break;
        }
    }

    /**
     * Fails on the first row with a missing or non-positive count or price, shows a toast, and
     * returns false. An empty list returns true.
     */
    public boolean validateEntries() {
        for (ProductForEdit.BatchPriceEntity batchPrice : batchPrices) {
            if (batchPrice == null || batchPrice.getNum() <= 0 || (batchPrice.getPrice() == null || batchPrice.getPrice() <= 0)) {
                ToastUtils.show(getActivity(), R.string.pro_post_wholse_tips);
                return false;
            }
        }
        return true;
    }

    private void addEmptyItem() {
        // Guards against stacking blank rows: with one blank row (num 0, price null), a tap only
        // shows the toast.
        if (validateEntries()) {
            batchPrices.add(new ProductForEdit.BatchPriceEntity());
            adapter.notifyDataSetChanged();
            listView.requestFocus();
        }

    }

    /**
     * 返回有效的价格列表，没有有效项时返回 null
     */
    public List<ProductForEdit.BatchPriceEntity> getValidEntries() {
        List<ProductForEdit.BatchPriceEntity> list = new ArrayList<>();
        for (ProductForEdit.BatchPriceEntity batchPrice : batchPrices) {
            if (batchPrice != null && batchPrice.getNum() > 0 && batchPrice.getPrice() != null && batchPrice.getPrice() > 0) {
                list.add(batchPrice);
            }
        }
        // Returns null instead of an empty list, so callers must null-check. For example, rows (5,
        // 2.5) and (0, null) yield a list holding only the first row.
        return list.size() == 0 ? null : list;
    }


    /**
     * Caches the views of one row so createHolder wires listeners once and bindView only rebinds
     * data.
     */
    class ViewHolder extends ItemListAdapter.Holder {
        TextView middleText;
        EditText countEdit;
        EditText priceEdit;
        ImageView deleteIcon;
    }
}
