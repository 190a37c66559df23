/*
 * Runs a drill-down category picker inside SelectCategoryActivity. initData reads the starting
 * category from the fragment arguments as JSON, registers the fragment as the activity's callback
 * and loads the first level. Each level is fetched from CATEGORY_LIST, pushed onto categoryStack
 * and shown through the adapter, which always displays the top of the stack. Tapping a row records
 * that category with the activity and the listener, then requests its children. When no children
 * come back, the activity is closed. backToPreviousLevel pops the top level.
 */
package com.ixnotia.mobile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.CategoryModel;
import com.ixnotia.mobile.model.IListSelectedListener;
import com.ixnotia.mobile.ui.SelectCategoryActivity;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategorySelectFragment extends BaseFragment implements AdapterView.OnItemClickListener, SelectCategoryActivity.CategoryCallback {
    private static final String CACHE_CATEGORY_KEY = "cache_category";
    /**
     * Argument key whose value is a JSON string that initData parses into a CategoryModel.
     */
    public static final String CATEGORY_ARG_KEY = "category";
    private LayoutInflater inflater;
    private AQuery query;
    private ListView listView;
    /**
     * Lets the anonymous dialog and ajax callbacks reach this fragment's activity.
     */
    private CategorySelectFragment self;
    private LoadingDialog progressDialog;
    public List<List<CategoryModel>> getCategoryStack() {
        return categoryStack;
    }

    /**
     * Holds one list per loaded level, and the last entry is the level on screen. It grows in the
     * ajax callback and shrinks in backToPreviousLevel.
     */
    private List<List<CategoryModel>> categoryStack= new ArrayList<>();
    /**
     * Shown only while the stack is empty. onItemClick sets it to the top level before reading the
     * tapped row.
     */
    private List<CategoryModel> currentCategories= new ArrayList<>();
    /**
     * Starts as the argument category, then becomes the last tapped item. Its code and step build
     * the next request.
     */
    private CategoryModel selectedCategory;

    class CategoryViewHolder extends ItemListAdapter.Holder {
        TextView nameView;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_my_address, null, false);
    }
    /**
     * getItems is read on every refresh, so calling notifyDataSetChanged after a stack change is
     * enough to switch levels.
     */
    private ItemListAdapter<CategoryModel> adapter = new ItemListAdapter<CategoryModel>() {
        // Shows the most recently loaded category level.
        @Override
        protected List<CategoryModel> getItems() {
            if (categoryStack.size() > 0) {
                return categoryStack.get(categoryStack.size() - 1);
            }
            return currentCategories;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_category, null, false);
            return view;
        }

        @Override
        protected ItemListAdapter.Holder createHolder(View contentView) {
            CategoryViewHolder holder = new CategoryViewHolder();
            holder.nameView = (TextView) contentView.findViewById(R.id.tv_category_name);
            return holder;
        }

        @Override
        protected void bindView(View contentView, ItemListAdapter.Holder holder, CategoryModel item) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.nameView.setText(item.getName());
        }
    };
    private SelectCategoryActivity activity;

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        query = new AQuery(getActivity());
        progressDialog = new LoadingDialog(getActivity());
        self = this;
        // The host must be a SelectCategoryActivity, or this cast throws ClassCastException.
        activity = (SelectCategoryActivity) getActivity();
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        // Registers this fragment so the activity can call backToPreviousLevel.
        activity.setCallback(this);
        if (bundle != null) {
            selectedCategory = JSON.parseObject(bundle.getString(CATEGORY_ARG_KEY), CategoryModel.class);
        }
        loadCategories();
    }

    private void loadCategories() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // A code of -1 sends no ClassID. Step is one past the selected category's step, so a
        // category at step 0 requests Step 1.
        if (selectedCategory.getCode() != -1) {
            params.put("ClassID", selectedCategory.getCode());
        }
        params.put("Step", selectedCategory.getStep() + 1);
        // Cancelling the loading dialog closes the host activity and shows an error toast.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                self.getActivity().finish();
                ToastUtils.show((self.getActivity()), "解析类别出错");

            }
        });
        // AQuery shows progressDialog while the request runs, so the user can cancel it.
        query.progress(progressDialog).ajax(ApiUrls.CATEGORY_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse callResponse = ResponseHandler.parseResponse(url, object, status);
                // Only status 1 counts as success. A null response or any other status leaves the
                // list unchanged.
                if (callResponse != null && callResponse.getStatus() == 1) {
                    List<CategoryModel> categoryModels = callResponse.getResultList(CategoryModel.class);
                    // An empty or missing list means the selected category has no children. The
                    // activity is then closed, and the selection was already passed to it in
                    // onItemClick.
                    if (categoryModels != null && categoryModels.size() != 0) {
                        categoryStack.add(categoryModels);
                        adapter.notifyDataSetChanged();
                    } else {
                        self.getActivity().finish();
                    }

                }
            }
        });
    }

    private IListSelectedListener<CategoryModel> listener;

    public void setListener(IListSelectedListener<CategoryModel> listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the top level, because that is what the adapter displays.
        currentCategories = categoryStack.get(categoryStack.size() - 1);
        selectedCategory = currentCategories.get(position);
        LogUtils.error("selectedCategory", selectedCategory.getName());
        activity.setSelectedCategory(selectedCategory);
        // The request is asynchronous, so the listener below is notified before the next level
        // arrives.
        loadCategories();
        if (listener != null)
            listener.onListSelected(selectedCategory);
    }

    public CategoryModel getSelectedCategory() {
        return selectedCategory;
    }

    @Override
    public void backToPreviousLevel() {
        // Removing index minus one drops the newest level, so the adapter shows the previous one
        // again.
        int index = getCategoryStack().size();
        LogUtils.error("need del", selectedCategory.getName());
        categoryStack.remove(index - 1);
        adapter.notifyDataSetChanged();
    }
}
