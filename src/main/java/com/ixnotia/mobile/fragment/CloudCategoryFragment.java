/*
 * Shows the sub-categories of one category in a four-column grid, fetched from the server with the
 * id read from the "class" argument JSON. initData parses that argument and calls loadCategories,
 * which replaces the categories list on success; pull-to-refresh repeats the call with the same
 * id. Tapping a cell opens CloudGoodsActivity with the tapped category as JSON and the activity
 * title as parent_class. A custom decoration reserves 1dp below each cell and draws a divider line
 * there.
 */
package com.ixnotia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.OnItemClickListener;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ShoppingIndex;
import com.ixnotia.mobile.ui.CloudGoodsActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudCategoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key whose value is a JSON string carrying brandOrClassID.
     */
    public static final String CLASS_KEY = "class";

    /**
     * Kept so onRefresh reloads the same category; stays 0 until initData finds the argument.
     */
    private int brandOrClassId;

    private LoadingDialog loadingDialog;
    private SwipeRefreshLayout refreshLayout;
    private AQuery aq;

    private RecyclerView recyclerView;

    /**
     * Pixel size from goods_size, used as the image target width; set in initFindView before any
     * cell is bound.
     */
    private int imageSize = 0;
    private List<ShoppingIndex.BrandOrClass> categories = new ArrayList<ShoppingIndex.BrandOrClass>();
    private RecyclerView.Adapter<CategoryHolder> adapter = new RecyclerView.Adapter<CategoryHolder>() {
        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_found_categoryitem, parent, false);
            CategoryHolder holder = new CategoryHolder(view);
            // Uses the position reported by the holder to index categories.
            holder.clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, int viewPosition) {
                    ShoppingIndex.BrandOrClass classes = categories.get(viewPosition);
                    Intent intent = new Intent(getActivity(), CloudGoodsActivity.class);
                    intent.putExtra("parent_class", getActivity().getTitle());
                    intent.putExtra("class", JSON.toJSONString(classes));
                    startActivity(intent);
                }
            };
            return holder;
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            // Points AQuery at the recycled cell, so the id lookups that follow work within that
            // cell.
            aq.recycle(holder.itemView);
            ShoppingIndex.BrandOrClass classes = categories.get(position);
            aq.id(holder.titleView).text(classes.getName());
            // With no image URL, the placeholder drawable is set directly and no request is made.
            if (!TextUtils.isEmpty(classes.getImage())) {
                aq.id(holder.imageView).image(classes.getImage(), true, true, imageSize, R.drawable.ic_product);
            } else {
                aq.id(holder.imageView).image(R.drawable.ic_product);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    };

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_cloud_category, container, false);
        return view;
    }

    @Override
    protected void initFindView(View v) {
        super.initFindView(v);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage("正在加载数据...");
        // Bound to the fragment's root view.
        aq = new AQuery(getActivity(), v);
        imageSize = getResources().getDimensionPixelSize(R.dimen.goods_size);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The grid's size does not depend on its content, so item changes do not trigger a full
        // relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the arguments or the parsed object are missing, no request is made and the grid
            // stays empty.
            JSONObject classObject = JSON.parseObject(bundle.getString(CLASS_KEY));
            if (classObject != null) {
                brandOrClassId = classObject.getIntValue("brandOrClassID");
                loadCategories(brandOrClassId);
            }
        }
    }

    private void loadCategories(int id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("classid", id);
        // The loading dialog is shown while the request runs.
        aq.progress(loadingDialog).ajax(ApiUrls.CLOUD_CLASS_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                if (response != null) {
                    if (response.getStatus() == 1) {
                        ShoppingIndex shoppingIndex = response.getResult(ShoppingIndex.class);
                        // A failed or empty reply leaves the categories already shown in place.
                        if (shoppingIndex != null && shoppingIndex.getClassList() != null) {
                            categories.clear();
                            categories.addAll(shoppingIndex.getClassList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Runs on every reply, so the pull-to-refresh spinner always stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadCategories(brandOrClassId);
    }

    /**
     * The whole item view listens for clicks and passes them to clickListener with the holder's
     * adapter position.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnItemClickListener clickListener;
        public final TextView titleView;
        public final ImageView imageView;

        public CategoryHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = (TextView) view.findViewById(R.id.title);
            imageView = (ImageView) view.findViewById(R.id.image);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getItemViewType(), getAdapterPosition());
            }
        }
    }

    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private static final int[] ATTRS = new int[]{
                R.drawable.line_divider_recycler_recycler
        };

        private Drawable divider;
        private Context context;

        public DividerItemDecoration(Context context) {
            this.context = context;
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);// 得到一个TypedArray,就是一次性装有多个资源id的容器
            divider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
            // This drawable, loaded directly from resources, replaces the one read from the
            // TypedArray and is the one drawn.
            divider = context.getResources().getDrawable(R.drawable.line_divider_recycler_recycler);
        }

        // 在每个子项底部绘制分割线
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Each line spans the parent's padded width, starts at the child's bottom edge plus
            // its bottom margin, and is as tall as the drawable. Example: bottom 200, margin 0 and
            // intrinsic height 2 give bounds from 200 to 202.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves 1dp under every item for the divider line.
            outRect.set(0, 0, 0, DensityUtils.dip2px(context, 1.0F));
        }
    }
}
