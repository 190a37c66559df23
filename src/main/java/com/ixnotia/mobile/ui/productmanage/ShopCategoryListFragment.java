/*
 * Lists shop categories under one parent, fetched through BaseListFragment from
 * SHOP_CATEGORY_LIST. prepareParams reads the parent from the ARG_PARENT_CATEGORY JSON argument
 * and sends its classId, or 0 when there is none, along with the login ticket and user id. Each
 * row shows the name and, for categories with children and products, a product count; taps go to
 * the OnCategoryClickListener, and an OK activity result reloads the list.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter.Holder;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 产品管理分类列表界面
 */
public class ShopCategoryListFragment extends BaseListFragment<ShopCategory> {

    public static final String ARG_PARENT_CATEGORY = "parent_category";

    class ClassItemHolder extends Holder {
        TextView nameView;
        TextView countView;
    }

    /**
     * Set from the arguments in prepareParams; stays null when no parent was given, which selects
     * the root level.
     */
    private ShopCategory parentCategory;

    private OnCategoryClickListener listener;

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        view.setBackgroundColor(getResources().getColor(R.color.ixnotia_bg_gray));
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, ShopCategory shopCategory) {
        return inflater.inflate(R.layout.item_classes, parent, false);
    }

    @Override
    protected Holder setView(View view) {
        ClassItemHolder holder = new ClassItemHolder();
        holder.nameView = (TextView) view.findViewById(R.id.classes_name);
        holder.countView = (TextView) view.findViewById(R.id.classes_count);
        return holder;
    }

    @Override
    protected void bindViewHolder(View rowView, Holder holder, ShopCategory category) {
        ClassItemHolder itemHolder = (ClassItemHolder) holder;
        itemHolder.nameView.setText(category.getClassName());

        // The count shows only when the child list is non-null and productCount is above zero;
        // e.g. 5 shows "(5)", while 0 or a null count hides it. INVISIBLE keeps the row layout
        // steady.
        if (category.getChildClass() != null && category.getProductCount() != null && category.getProductCount() > 0) {
            itemHolder.countView.setVisibility(View.VISIBLE);
            itemHolder.countView.setText("(" + category.getProductCount() + ")");
        } else {
            itemHolder.countView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected AQUtil.RequestModel prepareParams() {
        if (getArguments() != null && getArguments().containsKey(ARG_PARENT_CATEGORY)) {
            parentCategory = JSON.parseObject(getArguments().getString(ARG_PARENT_CATEGORY),
                    ShopCategory.class);
        }
        Map<String, Object> params = new HashMap<>();
        if (parentCategory != null && parentCategory.getClassId() != null) {
            params.put("parentId", parentCategory.getClassId());
        } else {
            // parentId 0 is sent when there is no parent or the parent has no classId.
            params.put("parentId", 0);
        }
        LoginUser user = AppContext.getInstance().getLoginUser();
        // Without a logged-in user the request carries only parentId.
        if (user != null) {
            params.put("tiket", user.getTiket());
            params.put("shopWeiId", user.getUserId());
        }
        return new AQUtil.RequestModel(ApiUrls.SHOP_CATEGORY_LIST, params);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(ShopCategory category);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with RESULT_OK reloads the list, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, ShopCategory category) {
        // Taps are dropped when no listener is set.
        if (listener != null) {
            listener.onCategoryClick(category);
        }
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

}
