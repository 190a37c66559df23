/*
 * Shows a paged list in a ListView inside a SwipeRefreshLayout. initData calls onRefresh, which
 * resets to page 1 and calls loadPage. loadPage adds the ticket and paging parameters to the
 * subclass's request and sends it through AQUtil.requestListField; onSuccess then updates hasMore
 * and pageIndex, and onDataLoaded replaces or extends dataList and refreshes the adapter. The
 * scroll listener calls loadPage again when the last row is visible, nothing is loading and more
 * pages remain. loading, loadingPage and requestCount are shared between a request and its
 * callbacks, so only the newest reply is applied.
 */
package com.ixnotia.mobile.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.utils.AQUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分页列表 Fragment：ListView 加下拉刷新，滚到底部时加载下一页。
 * 请求由 getRequestInfo（或它的别名）给出，基类加上票据和分页参数，回复中 getListKey() 下的数组解析成 T 显示。
 * 子类给出条目视图（createItemView / inflateItemView / newItemView）、视图持有者（setView / createHolder /
 * createViewHolder）和绑定（bindViewHolder / bindItem / bindItemView / bindView / fillItem），每组覆盖一个即可。
 */
public class BaseListFragment<T> extends BaseAQFragment implements AQUtil.ListCallback<T>,
        SwipeRefreshLayout.OnRefreshListener {
    protected LayoutInflater inflater;
    protected ListView listView;
    protected SwipeRefreshLayout refreshLayout;
    protected View emptyView;
    /** 列表中显示的数据（已加载的各页） */
    protected List<T> dataList = new ArrayList<T>();
    /**
     * Starts as the same list object as dataList; onDataLoaded points it at dataList again in case
     * dataList was replaced.
     */
    protected List<T> items = dataList;
    /**
     * Paging info from the last applied reply; may be null.
     */
    protected PagingInfo pagingInfo;
    /** 下一次请求的页码（从 1 开始） */
    protected int pageIndex = 1;
    /**
     * Sent with every request as "pageSize".
     */
    protected int pageSize = 10;

    /**
     * Set by loadPage and cleared by onSuccess or onError; while set, the scroll listener starts
     * no new page, but onRefresh still sends a request.
     */
    private boolean loading;
    /**
     * Becomes false once the loaded page reaches the total page count, or when a reply carries no
     * paging info.
     */
    private boolean hasMore = true;
    /**
     * Page number of the request in flight; onSuccess and onDataLoaded use it, not pageIndex, to
     * decide between appending and replacing.
     */
    private int loadingPage;
    /** 已发出的请求数：只接受最后一次请求的回复，早发晚到的旧回复丢弃 */
    private int requestCount;

    /**
     * getItems returns dataList itself, so any change to dataList shows up after
     * notifyDataSetChanged.
     */
    protected final ItemListAdapter<T> listAdapter = new ItemListAdapter<T>() {
        @Override
        protected List<T> getItems() {
            return dataList;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected View createView(int position, ViewGroup parent) {
            // A position past the end gives a null item, so the view hooks must accept null.
            T item = position < getCount() ? (T) getItem(position) : null;
            LayoutInflater layoutInflater = getInflater();
            // The four view hooks are tried in this order and the first non-null view wins; if all
            // return null, the adapter gets null.
            View view = createItemView(layoutInflater, parent, item);
            if (view == null) {
                view = inflateItemView(layoutInflater, parent, item);
            }
            if (view == null) {
                view = newItemView(layoutInflater, parent, item);
            }
            if (view == null) {
                view = getItemView(layoutInflater, parent, item);
            }
            return view;
        }

        @Override
        protected Holder createHolder(View view) {
            // The first non-null result of setView, createHolder and createViewHolder(view, 0) is
            // used.
            Holder holder = setView(view);
            if (holder == null) {
                holder = BaseListFragment.this.createHolder(view);
            }
            if (holder == null) {
                holder = createViewHolder(view, 0);
            }
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, T item) {
            // Every binding hook runs for every row, in this order, so a subclass that overrides
            // several gets all of them; the ItemHolder overload runs in addition only for
            // ItemHolder holders.
            bindViewHolder(view, holder, item);
            if (holder instanceof ItemHolder) {
                bindViewHolder(view, (ItemHolder) holder, item);
            }
            bindItem(view, holder, item);
            bindItemView(view, holder, item);
            BaseListFragment.this.bindView(view, holder, item);
            fillItem(view, holder, item);
        }
    };

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        // Kept so that getInflater gives row views the same inflater.
        return createListLayout(inflater.getContext());
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        View list = view.findViewById(android.R.id.list);
        // Prefers the view with id android.R.id.list; otherwise the first ListView found
        // depth-first.
        listView = list instanceof ListView ? (ListView) list : findView(view, ListView.class);
        refreshLayout = findView(view, SwipeRefreshLayout.class);
        emptyView = view.findViewById(android.R.id.empty);

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
        if (listView != null) {
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    Object item = parent.getItemAtPosition(position);
                    // Null items are skipped, so the click hooks never receive null.
                    if (item != null) {
                        // All three click hooks run, in this order, with the same item.
                        onItemClicked(parent, itemView, (T) item);
                        BaseListFragment.this.onItemClick(parent, itemView, (T) item);
                        openStore(parent, itemView, (T) item);
                    }
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Loads when the last visible row reaches the end, e.g. first 5 + visible 6 =
                    // 11 >= total 10. The non-empty check stops it from firing before anything is
                    // loaded; the first page comes from onRefresh.
                    if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                            && !loading && hasMore && !dataList.isEmpty()) {
                        loadPage();
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The first load goes through onRefresh so that page 1 replaces the list.
        onRefresh();
    }

    /** 重新加载第一页 */
    @Override
    public void onRefresh() {
        // Doesn't check loading: a refresh during a page load sends a new request, and
        // requestCount makes the older reply get dropped.
        pageIndex = 1;
        hasMore = true;
        loadPage();
    }

    /** 请求 pageIndex 页 */
    protected void loadPage() {
        AQUtil.RequestInfo info = getRequestInfo();
        // With no request, only the refresh spinner is stopped; loading keeps its value.
        if (info == null) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        if (info.params == null) {
            info.params = new HashMap<String, Object>();
        }
        String ticket = AppContext.getInstance().getTicket();
        // The ticket is added only when the request has no "tiket" entry and the ticket isn't
        // empty.
        if (!info.params.containsKey("tiket") && !TextUtils.isEmpty(ticket)) {
            info.params.put("tiket", ticket);
        }
        // The paging values overwrite any the request already had.
        info.params.put("pageIndex", pageIndex);
        info.params.put("pageSize", pageSize);
        loading = true;
        loadingPage = pageIndex;
        // The callbacks compare this number with requestCount. A reply to an earlier request that
        // arrives after a newer request was sent is ignored, and loading stays true until the
        // newest request answers.
        final int request = ++requestCount;
        AQUtil.requestListField(aQuery.progress(getPosition()), info, getModelClass(), getListKey(), new AQUtil.ListCallback<T>() {
            @Override
            public void onSuccess(List<T> list, PagingInfo paging) {
                if (request == requestCount) {
                    BaseListFragment.this.onSuccess(list, paging);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (request == requestCount) {
                    BaseListFragment.this.onError(errCode, errMsg);
                }
            }
        });
    }

    @Override
    protected Object getProgress() {
        return refreshLayout;
    }

    @Override
    public void onSuccess(List<T> list, PagingInfo paging) {
        loading = false;
        pagingInfo = paging;
        if (paging != null) {
            // E.g. loadingPage 2 of totalPage 3 gives hasMore true; 3 of 3 gives false.
            hasMore = loadingPage < paging.getTotalPage();
        } else {
            hasMore = false;
        }
        // The next page follows the page just loaded; e.g. after page 1 pageIndex becomes 2.
        pageIndex = loadingPage + 1;
        onDataLoaded(list, paging);
    }

    /**
     * 一页数据到达：第一页替换列表，以后各页接在后面。
     */
    public void onDataLoaded(List<T> list, PagingInfo paging) {
        if (dataList == null) {
            dataList = new ArrayList<T>();
        }
        // Page 1 (or lower) replaces the list and later pages append; a null list adds nothing but
        // still refreshes the view and the empty state.
        if (loadingPage <= 1) {
            dataList.clear();
        }
        if (list != null) {
            dataList.addAll(list);
        }
        items = dataList;
        notifyDataChanged();
    }

    /** 数据变化后刷新列表 */
    protected void notifyDataChanged() {
        listAdapter.notifyDataSetChanged();
        // A null message means the default text if the list is empty.
        showEmptyView(null);
    }

    protected void bindAdapter() {
        notifyDataChanged();
    }

    @Override
    public void onError(int errCode, String errMsg) {
        loading = false;
        // Data already loaded is kept; errMsg shows only if the list is empty.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        showEmptyView(errMsg);
    }

    /**
     * 列表为空时显示空视图；message 不为空时（出错）显示在空视图的文字里。
     */
    private void showEmptyView(String message) {
        if (emptyView == null) {
            return;
        }
        // Visibility follows dataList, not the adapter's count.
        boolean empty = dataList == null || dataList.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        View text = emptyView.findViewById(R.id.emptyTextView1);
        if (empty && text instanceof TextView) {
            ((TextView) text).setText(TextUtils.isEmpty(message) ? "暂无数据" : message);
        }
    }

    /** 回复中列表所在的键 */
    protected String getListKey() {
        return "list";
    }

    /** 列表项的类型，默认取子类声明的类型参数 */
    @SuppressWarnings("unchecked")
    protected Class<T> getModelClass() {
        // Walks up from the runtime class to the class that extends BaseListFragment directly with
        // a type argument. E.g. BrokerageFragment gives PaymentDetailModel.class; an argument such
        // as List<X> gives List.class. When no class argument is found, the result is
        // Object.class.
        Class<?> cls = getClass();
        while (cls != null && cls != BaseListFragment.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == BaseListFragment.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<T>) ((ParameterizedType) arg).getRawType();
                }
            }
            cls = cls.getSuperclass();
        }
        return (Class<T>) Object.class;
    }

    private LayoutInflater getInflater() {
        // Created from the activity when getContentView hasn't run yet.
        if (inflater == null) {
            inflater = LayoutInflater.from(getActivity());
        }
        return inflater;
    }

    // ---- 条目视图 ----

    protected View createItemView(LayoutInflater inflater, ViewGroup parent, T item) {
        // Each row-view hook returns null by default; overriding any one of them is enough.
        return null;
    }

    protected View inflateItemView(LayoutInflater inflater, ViewGroup parent, T item) {
        return null;
    }

    protected View newItemView(LayoutInflater inflater, ViewGroup parent, T item) {
        return null;
    }

    protected View getItemView(LayoutInflater inflater, ViewGroup parent, T item) {
        return null;
    }

    // ---- 视图持有者 ----

    protected ItemListAdapter.Holder setView(View view) {
        // Each holder hook returns null by default; the first non-null result is used.
        return null;
    }

    protected ItemListAdapter.Holder createHolder(View view) {
        return null;
    }

    protected ItemListAdapter.Holder createViewHolder(View view, int type) {
        return null;
    }

    // ---- 绑定 ----

    protected void bindViewHolder(View view, ItemListAdapter.Holder holder, T item) {
    }

    /**
     * Called only when the holder is an ItemHolder, after the general overload.
     */
    protected void bindViewHolder(View view, ItemHolder holder, T item) {
    }

    protected void bindItem(View view, ItemListAdapter.Holder holder, T item) {
    }

    protected void bindItemView(View view, ItemListAdapter.Holder holder, T item) {
    }

    protected void bindView(View view, ItemListAdapter.Holder holder, T item) {
    }

    protected void fillItem(View view, ItemListAdapter.Holder holder, T item) {
    }

    /** createViewHolder 返回的视图持有者（绑定时交给 bindViewHolder(View, ItemHolder, T)） */
    public static class ItemHolder extends ItemListAdapter.Holder {
        public ItemHolder(View itemView) {
            // 条目视图由适配器在绑定时设置（getView / getItemView）
        }
    }

    // ---- 点击 ----

    public void onItemClicked(AdapterView<?> parent, View view, T item) {
    }

    public void onItemClick(AdapterView<?> parent, View view, T item) {
    }

    public void openStore(AdapterView<?> parent, View view, T item) {
    }

    // ---- 默认布局 ----

    @SuppressWarnings("unchecked")
    static <V extends View> V findView(View view, Class<V> cls) {
        // Depth-first pre-order: returns the view itself if it matches, otherwise the first match
        // in child order, or null. BaseTabActivity also uses it.
        if (cls.isInstance(view)) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findView(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 默认的列表布局：下拉刷新中的 ListView（android.R.id.list）、空视图（android.R.id.empty，
     * 内有 emptyTextView1）和顶部的提示条（vg_hint，内有 tv_hint 和 iv_close，默认隐藏）。
     */
    static View createListLayout(Context context) {
        // The refresh layout and list fill the root. The empty view sits centered over them,
        // hidden until showEmptyView, and the hint bar sits at the top, hidden.
        FrameLayout root = new FrameLayout(context);
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;

        SwipeRefreshLayout refresh = new SwipeRefreshLayout(context);
        refresh.setId(R.id.swipeRefreshLayout1);
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        refresh.addView(list, new ViewGroup.LayoutParams(match, match));
        root.addView(refresh, new FrameLayout.LayoutParams(match, match));

        LinearLayout empty = new LinearLayout(context);
        empty.setId(android.R.id.empty);
        empty.setOrientation(LinearLayout.VERTICAL);
        empty.setGravity(Gravity.CENTER);
        empty.setVisibility(View.GONE);
        TextView emptyText = new TextView(context);
        emptyText.setId(R.id.emptyTextView1);
        emptyText.setGravity(Gravity.CENTER);
        // 16 dp in pixels; e.g. density 2 gives 32 px. The hint bar uses half of it.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        emptyText.setPadding(padding, padding, padding, padding);
        empty.addView(emptyText, new LinearLayout.LayoutParams(wrap, wrap));
        root.addView(empty, new FrameLayout.LayoutParams(match, wrap, Gravity.CENTER));

        LinearLayout hint = new LinearLayout(context);
        hint.setId(R.id.vg_hint);
        hint.setOrientation(LinearLayout.HORIZONTAL);
        hint.setGravity(Gravity.CENTER_VERTICAL);
        hint.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        hint.setBackgroundColor(0xfffff8e1);
        hint.setVisibility(View.GONE);
        TextView hintText = new TextView(context);
        hintText.setId(R.id.tv_hint);
        // Width 0 with weight 1 lets the text take the space the close icon leaves.
        hint.addView(hintText, new LinearLayout.LayoutParams(0, wrap, 1));
        ImageView close = new ImageView(context);
        close.setId(R.id.iv_close);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        hint.addView(close, new LinearLayout.LayoutParams(wrap, wrap));
        root.addView(hint, new FrameLayout.LayoutParams(match, wrap, Gravity.TOP));
        return root;
    }
}
