/*
 * Shows the shop's top-level categories (parent id 0) with controls to add, edit, delete and move
 * each one up or down, and sends every change to the server. The activity is itself the callback
 * for all change requests. A success sets RESULT_OK, which the category screens that start this
 * one check before refreshing, and both success and error reload the list from the server. Moves
 * swap entries in the local list and then post the whole order, so the reload either confirms the
 * new order or restores the server's. Row listeners are rebound on each getView because recycled
 * rows change position.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.MyStoreCateSortModel;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCategorySortActivity extends BaseAQActivity
        implements View.OnClickListener, AQUtil.ResponseCallback {
    private ListView categoryListView;
    private Button addButton;

    private LoadingDialog loadingDialog;

    /**
     * Local copy of the server list in display order. The adapter reads it directly, and the move
     * buttons reorder it in place before saving.
     */
    private List<ShopCategory> categories = new ArrayList<>();
    private CategoryAdapter adapter;


    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.activity_select_class, viewGroup, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);

        addButton = (Button) this.findViewById(R.id.manager_new_class);
        addButton.setOnClickListener(this);

        categoryListView = (ListView) this.findViewById(R.id.manager_classes);
        adapter = new CategoryAdapter();
        categoryListView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();

        // Fetches the list as soon as data setup begins; getRequestParams supplies the query.
        loadCategories();
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // Only root categories are requested, so this screen sorts a single level.
        params.put("parentId", 0);

        LoginUser loginUser = AppContext.getInstance().getLoginUser();
        // Without a logged-in user, the request goes out with parentId alone.
        if (loginUser != null) {
            params.put("tiket", loginUser.getTiket());
            params.put("shopWeiId", loginUser.getUserId());
        }
        return new AQUtil.RequestInfo(ApiUrls.SHOP_CATEGORY_LIST, params);
    }

    @Override
    protected Object getProgressView() {
        // The base class receives the loading dialog created in initViews as its progress view.
        return this.loadingDialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.manager_new_class: { //新建分类
                Bundle args = new Bundle();
                // A new, unsaved category seeds the dialog, and the dialog's saved result goes to
                // addCategory.
                args.putString("category", JSON.toJSONString(new ShopCategory()));
                CategoryEditDialog dialog = (CategoryEditDialog) FragmentUtil.showDialogFragmentByClass(this,
                        getSupportFragmentManager(), CategoryEditDialog.class, args, "new_cateogry");
                dialog.setListener(new CategoryEditDialog.OnCategorySavedListener() {

                    @Override
                    public void onSaved(ShopCategory category) {
                        addCategory(category);
                    }
                });
            }
            break;
        }

    }

    private void loadCategories() {
        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse callResponse) {
                // The old list is cleared before adding, so a null result list leaves it empty
                // rather than stale.
                categories.clear();
                List<ShopCategory> retrievedCategories =
                        callResponse.getResultList(ShopCategory.class);
                if (retrievedCategories != null) {
                    categories.addAll(retrievedCategories);
                }
                // This is the only place the adapter is notified, so local swaps appear only after
                // this reload.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Posts the new category as JSON under "model" to the save endpoint. The response comes back
     * to onSuccess or onError below.
     */
    private void addCategory(ShopCategory category) {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        params.put("model", JSON.toJSONString(category));

        request(new AQUtil.RequestInfo(ApiUrls.SAVE_SHOP_CATEGORY, params), this);
    }

    /**
     * Sends the same request as addCategory; only the category passed in differs, here the one
     * returned by the edit dialog.
     */
    private void updateCategory(ShopCategory category) {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        params.put("model", JSON.toJSONString(category));

        request(new AQUtil.RequestInfo(ApiUrls.SAVE_SHOP_CATEGORY, params), this);
    }

    /**
     * The class id is read when the user confirms, from whatever category is at this position at
     * that moment.
     */
    private void deleteCategory(int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        params.put("classId", categories.get(position).getClassId());

        request(new AQUtil.RequestInfo(ApiUrls.DELETE_SHOP_CATEGORY, params), this);
    }

    /**
     * Posts the complete current order, not just the two swapped entries.
     */
    private void saveOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        params.put("jsonStr", buildSortJson());

        request(new AQUtil.RequestInfo(ApiUrls.SORT_SHOP_CATEGORIES, params), this);
    }

    @Override
    public void onSuccess(CallResponse callResponse) {
        // Marks that something changed, so the caller refreshes its category list when this screen
        // closes.
        setResult(RESULT_OK);
        this.loadCategories();
    }

    @Override
    public void onError(int i, String s) {
        // Reloading after a failure discards local moves the server did not accept and puts the
        // list back in the server's order.
        this.loadCategories();
    }

    /**
     * Positions become 1-based sort values. For example, a list of ids 7 then 3 gives sort 1 for
     * id 7 and sort 2 for id 3.
     */
    private String buildSortJson() {
        List<MyStoreCateSortModel> models = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            ShopCategory category = categories.get(i);

            MyStoreCateSortModel model = new MyStoreCateSortModel();
            model.setSort(i + 1);
            model.setSid(category.getClassId());
            models.add(model);
        }
        return JSON.toJSONString(models);
    }

    /**
     * Row adapter over categories; item ids are simply positions.
     */
    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            CategoryViewHolder viewHolder;
            // Rows are inflated once, with their child views cached in a holder stored on the tag.
            // Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(ProductCategorySortActivity.this).inflate(R.layout.item_classes_manager, null);

                viewHolder = new CategoryViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_class_name);
                viewHolder.upButton = (ImageView) convertView.findViewById(R.id.class_up);
                viewHolder.downButton = (ImageView) convertView.findViewById(R.id.class_down);
                viewHolder.editButton = (ImageView) convertView.findViewById(R.id.class_edit);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.class_delete);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(categories.get(position).getClassName());

            // The first row shows a disabled up arrow and the last row a disabled down arrow. A
            // single row shows both disabled.
            if (position == 0) {
                viewHolder.upButton.setImageResource(R.drawable.class_not_up);
            } else {
                viewHolder.upButton.setImageResource(R.drawable.class_can_up);
            }

            if (position == categories.size() - 1) {
                viewHolder.downButton.setImageResource(R.drawable.class_not_down);
            } else {
                viewHolder.downButton.setImageResource(R.drawable.class_can_down);
            }

            // Listeners are set again on every bind so they capture this row's current position.
            bindActions(viewHolder, position);
            return convertView;
        }
    }

    class CategoryViewHolder {
        TextView nameText;
        ImageView upButton;
        ImageView downButton;
        ImageView editButton;
        ImageView deleteButton;
    }

    private void bindActions(CategoryViewHolder viewHolder, int position) {
        final int index = position;
        viewHolder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index == 0) { //最上的不上调
                    return;
                }
                // Swaps with the row above, e.g. index 2 trades places with index 1, and then
                // saves the full order.
                ShopCategory category = categories.get(index);
                categories.set(index, categories.get(index - 1));
                categories.set(index - 1, category);
                saveOrder();
            }
        });

        viewHolder.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index == categories.size() - 1) { //最下的不下落
                    return;
                }
                // Mirrors the up move with the row below. The display updates only after the
                // save's response triggers a reload.
                ShopCategory category = categories.get(index);
                categories.set(index, categories.get(index + 1));
                categories.set(index + 1, category);
                saveOrder();
            }
        });

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current category is serialized into the dialog arguments, and the dialog's
                // saved result goes to updateCategory rather than addCategory.
                ShopCategory category = categories.get(index);
                Bundle args = new Bundle();
                args.putString("category", JSON.toJSONString(category));
                CategoryEditDialog dialog = (CategoryEditDialog) FragmentUtil.showDialogFragmentByClass(ProductCategorySortActivity.this,
                        getSupportFragmentManager(), CategoryEditDialog.class, args, "new_cateogry");
                dialog.setListener(new CategoryEditDialog.OnCategorySavedListener() {
                    @Override
                    public void onSaved(ShopCategory category) {
                        updateCategory(category);
                    }
                });
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ShopCategory category = categories.get(index);
                ConfirmDialog confirmDialog = new ConfirmDialog(ProductCategorySortActivity.this);
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.show();
                confirmDialog.setInputMode(false);
                confirmDialog.setHeaderVisible(false);
                // The delete_or_not string is formatted with the category name and its product
                // count.
                confirmDialog.setBodyText(String.format(getResources().
                        getString(R.string.delete_or_not), category.getClassName(),
                        category.getProductCount()));
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Deletes by the captured index; the server response then triggers the
                        // usual reload.
                        deleteCategory(index);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }
}
