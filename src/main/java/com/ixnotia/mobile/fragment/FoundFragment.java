/*
 * Loads the shopping index from the server and shows it as a four-column grid of categories
 * grouped under full-width floor headers. initData and pull-to-refresh both call loadData, which
 * posts classid 1 to the index URL, hands the parsed list to CategoryAdapter and stops the refresh
 * spinner. The adapter flattens each ShoppingIndex into one header position followed by its class
 * entries and records each header's position in sectionStarts. View types, span sizes, binding and
 * clicks all map a flat position back to a section and offset through that list. Tapping an entry
 * opens CloudCategoryActivity.
 */
package com.ixnotia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.adapter.OnItemClickListener;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ShoppingIndex;
import com.ixnotia.mobile.ui.CloudCategoryActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoundFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private AQuery aQuery;
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CategoryAdapter adapter;
    /**
     * Pixel width passed to AQuery as the target size when loading category images; read from the
     * goods_size dimension in initFindView.
     */
    private int imageSize = 0;

    public static final String shopType = "weishop";

    /**
     * Empty list handed to the adapter at construction; the adapter copies it into its own list,
     * so loaded data goes through adapter.setItems rather than this field.
     */
    private List<ShoppingIndex> items = new ArrayList<ShoppingIndex>();

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_found, container, false);
    }

    /**
     * Sets the spinner to travel from 0 to 24dp, converted to pixels for this screen, then turns
     * it on, so loadData can show progress without a user swipe.
     */
    private void startRefreshing() {
        refreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void initFindView(View parentView) {
        super.initFindView(parentView);

        refreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage("正在加载数据...");
        aQuery = new AQuery(getActivity(), parentView);

        imageSize = getResources().getDimensionPixelSize(R.dimen.goods_size);

        new GridLayoutManager(getActivity(), 4);

        recyclerView = (RecyclerView) parentView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        // Four columns; section headers take all four through the span lookup installed in the
        // adapter's constructor.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        CategoryDivider dividerItemDecoration = new CategoryDivider(
                getActivity());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Must come after setLayoutManager, because the adapter constructor reads the recycler's
        // layout manager and casts it to GridLayoutManager.
        adapter = new CategoryAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("classid", 1);
        startRefreshing();
        aQuery.ajax(ApiUrls.SHOPPING_INDEX_URL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                // ResponseHandler turns the raw reply into a CallResponse; only status 1 with a
                // non-null list replaces the adapter data, and any other reply keeps the current
                // grid.
                CallResponse callResponse = ResponseHandler.parseResponse(url, json, status);
                if (callResponse != null && callResponse.getStatus() == 1) {
                    List<ShoppingIndex> shoppingIndices = callResponse.getResultList(ShoppingIndex.class);
                    if (shoppingIndices != null) {
                        adapter.setItems(shoppingIndices);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs on every callback, whether the request succeeded or not, so the spinner
                // does not stay on after a failed load.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh sends the same request as the first load and replaces the whole grid
        // on success.
        loadData();
    }

    /**
     * Adapter over a flattened list: for each ShoppingIndex there is one header row, then one row
     * per entry of its class list. It is also the click listener for its own holders.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener {

        private final Context context;
        private static final int TYPE_SECTION = 0;
        private static final int TYPE_ITEM = TYPE_SECTION + 1;
        /**
         * Total number of flattened rows, computed by setItems; getItemCount returns it without
         * recounting.
         */
        private int itemCount = 0;
        private List<ShoppingIndex> items = new ArrayList<ShoppingIndex>();
        // adapter position of each section header
        private List<Integer> sectionStarts = new ArrayList<Integer>();

        public CategoryAdapter(Context context, List<ShoppingIndex> items) {
            this.context = context;

            setItems(items);

            // Relies on the recycler already having a GridLayoutManager; see the order of steps in
            // initFindView.
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header spans the whole row, and every entry takes one of the grid's cells.
                    return isSection(position) ? layoutManager.getSpanCount() : 1;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new holder gets this adapter as its click listener, so clicks come back to
            // onItemClick with the holder's view type and position.
            final RecyclerView.ViewHolder holder;

            if (viewType == TYPE_SECTION) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_found_categorysection, parent, false);
                holder = new SectionHolder(view);
                ((SectionHolder) holder).listener = this;
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_found_categoryitem, parent, false);
                holder = new CategoryItemHolder(view);
                ((CategoryItemHolder) holder).listener = this;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_SECTION) {
                bindSection((SectionHolder) holder, position);
            } else {
                bindItem((CategoryItemHolder) holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return isSection(position) ? TYPE_SECTION : TYPE_ITEM;
        }

        @Override
        public long getItemId(int position) {
            // Headers get ids counted down from Integer.MAX_VALUE and entries use their position;
            // for example, position 0 as a header gets id 2147483647, and position 1 as an entry
            // gets id 1.
            return isSection(position) ? Integer.MAX_VALUE - position : position;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onItemClick(View view, int viewType, int position) {
            int index;
            // A click on a header finds its section but does nothing further; only entries open a
            // screen.
            if ((index = findSectionIndex(position)) >= 0) {
                ShoppingIndex shoppingIndex = items.get(index);
                if (viewType != TYPE_SECTION) {
                    // Turns the flat position into an index within the section's class list; for
                    // example, with sectionStarts [0, 4], position 6 is index 1 of section 1.
                    position = getPositionInSection(position);
                    // Guards against a null class list and against offsets outside it, such as -1
                    // for a header.
                    if (shoppingIndex.getClassList() != null && position >= 0 && position < shoppingIndex.getClassList().size()) {
                        ShoppingIndex.BrandOrClass brandOrClass = shoppingIndex.getClassList().get(position);
                        Intent intent = new Intent(getActivity(), CloudCategoryActivity.class);
                        intent.putExtra("parent_class", shoppingIndex.getPrarentName());
                        // The entry travels to CloudCategoryActivity as JSON text, and its parent
                        // name goes as a separate extra.
                        intent.putExtra("class", JSON.toJSONString(brandOrClass));
                        startActivity(intent);
                    }
                }
            }
        }

        /**
         * Copies the list into the adapter, then records each header's position. For example,
         * sections with 3, 0 and 2 entries give sectionStarts [0, 4, 5] and itemCount 8. A null
         * class list counts as empty, so that section is a header alone.
         */
        private void setItems(List<ShoppingIndex> items) {
            this.items.clear();
            this.items.addAll(items);

            sectionStarts.clear();
            int count = 0;
            for (ShoppingIndex item : this.items) {
                sectionStarts.add(count);
                if (item.getClassList() != null) {
                    count += item.getClassList().size();
                }
                count += 1;
            }

            itemCount = count;
        }

        private void bindSection(SectionHolder sectionHolder, int position) {
            // Points the fragment's single AQuery at this row before setting its views, instead of
            // creating a new AQuery for each bind.
            aQuery.recycle(sectionHolder.itemView);
            // The first header sits flush at the top; later headers get 20 pixels of top padding
            // to separate the floors.
            if (position == 0) {
                sectionHolder.sectionLayout.setPadding(0, 0, 0, 0);
            } else {
                sectionHolder.sectionLayout.setPadding(0, 20, 0, 0);
            }

            int index;
            if ((index = findSectionIndex(position)) >= 0) {
                // Floors are numbered from 1, so section index 0 shows floor 1 with its parent
                // name, formatted by class_floor_fmt.
                aQuery.id(sectionHolder.sectionText).text(getString(R.string.class_floor_fmt,
                        index + 1, items.get(index).getPrarentName()));
            }
        }

        private void bindItem(CategoryItemHolder itemHolder, int position) {
            aQuery.recycle(itemHolder.itemView);
            int index;
            if ((index = findSectionIndex(position)) >= 0) {
                position = getPositionInSection(position);

                ShoppingIndex shoppingIndex = items.get(index);
                if (shoppingIndex.getClassList() != null && position >= 0 && position < shoppingIndex.getClassList().size()) {
                    ShoppingIndex.BrandOrClass brandOrClass = shoppingIndex.getClassList().get(position);
                    aQuery.id(itemHolder.titleView).text(brandOrClass.getName());
                    // Entries with an image URL load it through AQuery with memory and file
                    // caching, scaled to imageSize, with ic_product as the fallback; entries
                    // without one show ic_product directly.
                    if (!TextUtils.isEmpty(brandOrClass.getImage())) {
                        aQuery.id(itemHolder.imageView).image(brandOrClass.getImage(), true, true, imageSize, R.drawable.ic_product);
                    } else {
                        aQuery.id(itemHolder.imageView).image(R.drawable.ic_product);
                    }
                }
            }
        }

        /**
         * A linear search of sectionStarts; it runs for every view type, span size and id lookup.
         */
        private boolean isSection(int position) {
            return sectionStarts.contains(position);
        }

        /**
         * Scans from the last section backwards and returns the first one whose start is at or
         * before the position, or -1 for positions outside 0 to itemCount-1. For example, with [0,
         * 4, 5], position 4 gives 1 and position 7 gives 2.
         */
        private int findSectionIndex(int position) {
            if (position >= 0 && position < getItemCount()) {
                for (int i = sectionStarts.size() - 1; i >= 0; i--) {
                    if (position >= sectionStarts.get(i)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Offset of a row below its header: the header itself yields -1 and the first entry yields
         * 0. Callers check the result against the class list's bounds.
         */
        private int getPositionInSection(int position) {
            int index;
            if ((index = findSectionIndex(position)) >= 0) {
                int start = sectionStarts.get(index);
                if (position >= start) {
                    return position - start - 1;
                }
            }

            return -1;
        }
    }

    /**
     * Entry cell showing a title and image; it forwards each click with its view type and current
     * adapter position.
     */
    public class CategoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleView;
        public final ImageView imageView;

        public OnItemClickListener listener;


        public CategoryItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // During layout changes getAdapterPosition can be -1; findSectionIndex then
                // returns -1, and onItemClick ignores the click.
                listener.onItemClick(view, this.getItemViewType(), getAdapterPosition());
            }
        }
    }

    /**
     * Header row; sectionLayout is the view whose top padding separates the floors.
     */
    public class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView sectionText;
        public OnItemClickListener listener;
        public View sectionLayout;

        public SectionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            sectionText = (TextView) itemView.findViewById(R.id.section_text);
            sectionLayout = itemView.findViewById(R.id.ll_vg);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, this.getItemViewType(), getAdapterPosition());
            }
        }
    }

    /**
     * Reserves 1dp below every child and draws the divider drawable across the recycler's inner
     * width just below each child.
     */
    public static class CategoryDivider extends RecyclerView.ItemDecoration {

        private static final int[] DIVIDER_ATTRS = new int[]{
                R.drawable.line_divider_recycler_recycler
        };

        private Drawable divider;

        private Context context;

        public CategoryDivider(Context context) {
            this.context = context;
            TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
            divider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();

            divider = context.getResources()
                    .getDrawable(R.drawable.line_divider_recycler_recycler);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // Each line starts at the child's bottom edge plus its bottom margin and is as
                // tall as the drawable's intrinsic height; onDrawOver paints it after the
                // children.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top
                        + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets 1dp of space below it, converted to pixels by DensityUtils, whatever
            // the drawable's own height is.
            outRect.set(0, 0, 0, DensityUtils.dip2px(context, 1.0F));
        }

    }
}
