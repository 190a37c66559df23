/*
 * Shows a dialog for creating or editing a shop category, whose JSON arrives in the ARG_CATEGORY
 * argument and is parsed into a ShopCategory. The category's child list is padded with blank
 * entries and handed to the inner RecyclerView adapter as the same list object, so each row's text
 * watcher writes names straight into the category being edited. The child rows are visible only
 * for platform supplier, brand supplier, agent and grand users. Pressing OK requires a name, drops
 * blank children, passes the category to the registered OnCategorySavedListener and dismisses.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;
import com.ixnotia.mobile.utils.EditTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品分类添加/编辑界面
 */
public class CategoryEditDialog extends DialogFragment implements
        View.OnClickListener {

    /**
     * Argument key holding the category as a JSON string, parsed with fastjson in onCreateDialog.
     */
    public static final String ARG_CATEGORY = "category";
    /**
     * Number of child input rows present when the dialog opens; it only sets the initial padding,
     * and the adapter's add button does not check it.
     */
    private static final int MAX_CHILD_COUNT = 3;

    private TextView titleView;
    private TextView categoryNameLabel;
    private EditText nameInput;
    private View childContainer;
    private TextView okButton;
    private TextView cancelButton;

    private RecyclerView recyclerView;
    private CategoryEditAdapter adapter;

    /**
     * Parsed from the arguments; its child list is shared with the adapter and changed in place by
     * row edits, adds and deletes.
     */
    private ShopCategory category;

    private OnCategorySavedListener listener;

    private LoginUser user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; onCreateDialog reads it to decide whether the child section is shown.
        this.user = AppContext.getInstance().getLoginUser();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_product_category_edit, null);
        titleView = (TextView) v.findViewById(R.id.title);
        categoryNameLabel = (TextView) v.findViewById(R.id.tv_category_name);
        nameInput = (EditText) v.findViewById(R.id.et_category_name);
        childContainer = v.findViewById(R.id.ll_child_category);
        okButton = (TextView) v.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        cancelButton = (TextView) v.findViewById(R.id.cancle);
        cancelButton.setOnClickListener(this);

        if (getArguments() != null) {
            category = JSON.parseObject(getArguments().getString(ARG_CATEGORY), ShopCategory.class);
            List<ShopCategory> childCategories = null;
            if (category != null && category.getChildClass() == null) {
                childCategories = new ArrayList<>();
                category.setChildClass(childCategories);
            } else {
                childCategories = category.getChildClass();
            }
            // 用空的子分类补足输入行
            int deltaCount = MAX_CHILD_COUNT - childCategories.size();
            // Example: a category with one child gets two blank ShopCategory rows, giving three;
            // one with three or more children gets none, because deltaCount is zero or negative.
            for (int i = 0; i < deltaCount; i++) {
                childCategories.add(new ShopCategory());
            }
        }

        if (!TextUtils.isEmpty(category.getClassName())) {
            nameInput.setText(category.getClassName());
        }

        // A classId means the category already exists, so the title switches to the edit text;
        // otherwise the layout's own title stays.
        if (category != null && category.getClassId() != null) {
            titleView.setText("编辑分类");
        }

        // The adapter receives the category's own child list, not a copy, so its changes are what
        // onClick later filters and saves.
        adapter = new CategoryEditAdapter(category.getChildClass());
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // For other users the child rows are hidden, but the padded blank children still exist in
        // the list and are stripped again on save.
        if (user != null && (user.isPlatformSupplier() ||
                user.isBrandSupplier()
                || user.isAgent()
                || user.isGrand())) {
            categoryNameLabel.setText("一级分类");
            childContainer.setVisibility(View.VISIBLE);
        } else {
            categoryNameLabel.setText("分类名称");
            childContainer.setVisibility(View.GONE);
        }

        // The inflated view is the dialog's whole content; OK and cancel are layout views handled
        // by onClick, not AlertDialog buttons.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
    }

    /**
     * Receives the edited category after blank children are removed; its child list is null when
     * no child has a name.
     */
    public interface OnCategorySavedListener {
        void onSaved(ShopCategory category);
    }

    public void setListener(OnCategorySavedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle:
                dismiss();
                break;
            case R.id.ok:
                // An empty name shows a hint and breaks out, so the dismiss() call below is skipped.
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    // The hint wording follows the label chosen in onCreateDialog, using the child
                    // section's visibility to tell which label is on screen.
                    String hints = childContainer.getVisibility() == View.VISIBLE ?
                            "一级分类不能为空!" : "分类名称不能为空!";
                    Toast.makeText(getActivity(), hints, Toast.LENGTH_SHORT).show();
                    break;
                } else if (listener != null) {
                    // Blank children are dropped only when a listener is set; without one the
                    // dialog just closes. Example: rows named "A", "" and "" leave one child "A";
                    // three blank rows leave an empty list, which becomes null.
                    category.setClassName(nameInput.getText().toString());
                    List<ShopCategory> emptyChildCategory = new ArrayList<>();
                    for (ShopCategory childCategory : category.getChildClass()) {
                        if (TextUtils.isEmpty(childCategory.getClassName())) {
                            emptyChildCategory.add(childCategory);
                        }
                    }
                    category.getChildClass().removeAll(emptyChildCategory);
                    if (category.getChildClass().size() == 0) {
                        category.setChildClass(null);
                    }
                    listener.onSaved(category);
                }
                // Reached after a save or when no listener is set, so both paths close the dialog.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Edits the shared child list directly: each row's watcher writes its text into the
     * ShopCategory stored as that EditText's tag.
     */
    class CategoryEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class CategoryEditHolder extends RecyclerView.ViewHolder {
            EditText nameInput;
            View addButton;
            View deleteButton;

            public CategoryEditHolder(View itemView) {
                super(itemView);
            }
        }

        private List<ShopCategory> categories;

        public CategoryEditAdapter(List<ShopCategory> categories) {
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_product_manage_category, parent, false);
            final CategoryEditHolder holder = new CategoryEditHolder(view);
            holder.nameInput = (EditText) view.findViewById(R.id.et_category_name);
            // The watcher is attached once per holder, so it looks up the current item through the
            // tag set in onBindViewHolder instead of capturing one item.
            holder.nameInput.addTextChangedListener(new EditTextWatcher(holder.nameInput) {
                @Override
                protected void onEditTextChanged(EditText editText) {
                    ShopCategory category = (ShopCategory) editText.getTag();
                    category.setClassName(editText.getText().toString());
                }
            });
            holder.addButton = view.findViewById(R.id.iv_add);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // Inserts a blank child right after the clicked row. When the list grows from
                    // one row to two, row 0 is rebound so its delete button can show.
                    categories.add(position + 1, new ShopCategory());
                    notifyItemInserted(position + 1);
                    if (categories.size() == 2) {
                        notifyItemChanged(0);
                    }
                }
            });
            holder.deleteButton = view.findViewById(R.id.iv_delete);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the clicked row; when one row remains, row 0 is rebound so its
                    // delete button hides, since a lone row may not be deleted.
                    int position = holder.getAdapterPosition();
                    categories.remove(categories.get(position));
                    notifyItemRemoved(position);
                    if (categories.size() == 1) {
                        notifyItemChanged(0);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder origHolder, int position) {
            ShopCategory category = categories.get(position);
            CategoryEditHolder holder = (CategoryEditHolder) origHolder;
            // The tag must be set before setText below, because setText fires the watcher, which
            // writes into whatever ShopCategory the tag holds; a stale tag from a recycled row
            // would receive this row's name.
            holder.nameInput.setTag(category);
            // Delete shows only when more than one row exists and the child has no classId, so
            // children that already have an id cannot be removed here; INVISIBLE keeps the row
            // layout steady.
            holder.deleteButton.setVisibility((categories.size() > 1 &&
                    category.getClassId() == null) ? View.VISIBLE : View.INVISIBLE);
            if (!TextUtils.isEmpty(category.getClassName())) {
                holder.nameInput.setText(category.getClassName());
            } else {
                // Clearing explicitly stops a recycled row from showing the previous item's text.
                holder.nameInput.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

}
