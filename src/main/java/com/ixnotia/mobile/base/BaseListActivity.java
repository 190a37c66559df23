package com.ixnotia.mobile.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
 * 分页列表界面：ListView 加下拉刷新，打开时加载第一页，滚到底部时加载下一页。
 * 请求由 getRequestParams 给出，基类加上票据和分页参数（键名见 getTokenKey / getPageIndexKey / getPageSizeKey），
 * 回复中 getListKey() 下的数组解析成 T 显示。子类给出条目视图（createItemView）、视图持有者（createViewHolder）
 * 和绑定（bindItemView / bindViewHolder / bindItem / bindView 之一）。
 */
public class BaseListActivity<T> extends BaseAQActivity implements AQUtil.ListCallback<T>,
        SwipeRefreshLayout.OnRefreshListener {
    protected ListView listView;
    protected SwipeRefreshLayout refreshLayout;
    protected View emptyView;
    /** 列表中显示的数据（已加载的各页） */
    protected List<T> items = new ArrayList<T>();
    protected PagingInfo pagingInfo;
    /** 下一次请求的页码（从 1 开始） */
    protected int pageIndex = 1;
    protected int pageSize = 10;

    private boolean loading;
    private boolean hasMore = true;
    private int loadingPage;
    /** 已发出的请求数：只接受最后一次请求的回复，早发晚到的旧回复丢弃 */
    private int requestCount;

    protected final ItemListAdapter<T> listAdapter = new ItemListAdapter<T>() {
        @Override
        protected List<T> getItems() {
            return items;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected View createView(int position, ViewGroup parent) {
            T item = position < getCount() ? (T) getItem(position) : null;
            return createItemView(inflater, parent, item);
        }

        @Override
        protected Holder createHolder(View view) {
            return createViewHolder(view);
        }

        @Override
        protected void bindView(View view, Holder holder, T item) {
            bindItemView(view, holder, item);
            bindViewHolder(view, holder, item);
            bindItem(view, holder, item);
            BaseListActivity.this.bindView(view, holder, item);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return BaseListFragment.createListLayout(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        View root = findViewById(android.R.id.content);
        View list = findViewById(android.R.id.list);
        listView = list instanceof ListView ? (ListView) list : BaseListFragment.findView(root, ListView.class);
        refreshLayout = BaseListFragment.findView(root, SwipeRefreshLayout.class);
        emptyView = findViewById(android.R.id.empty);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
        if (listView != null) {
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object item = parent.getItemAtPosition(position);
                    if (item != null) {
                        onItemClicked(parent, view, (T) item);
                        onBrandSelected(parent, view, (T) item);
                    }
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                            && !loading && hasMore && !items.isEmpty()) {
                        loadPage();
                    }
                }
            });
        }
    }

    /** 打开界面时加载第一页 */
    @Override
    protected void startLoading() {
        super.startLoading();
        onRefresh();
    }

    /** 重新加载第一页 */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        hasMore = true;
        loadPage();
    }

    /** 请求 pageIndex 页 */
    protected void loadPage() {
        AQUtil.RequestInfo info = getRequestParams();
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
        if (!info.params.containsKey(getTokenKey()) && !TextUtils.isEmpty(ticket)) {
            info.params.put(getTokenKey(), ticket);
        }
        info.params.put(getPageIndexKey(), pageIndex);
        info.params.put(getPageSizeKey(), pageSize);
        loading = true;
        loadingPage = pageIndex;
        final int request = ++requestCount;
        AQUtil.requestListField(aQuery.progress(getProgressView()), info, getModelClass(), getListKey(), new AQUtil.ListCallback<T>() {
            @Override
            public void onSuccess(List<T> list, PagingInfo paging) {
                if (request == requestCount) {
                    BaseListActivity.this.onSuccess(list, paging);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (request == requestCount) {
                    BaseListActivity.this.onError(errCode, errMsg);
                }
            }
        });
    }

    @Override
    protected Object getProgressView() {
        Object progress = super.getProgressView();
        return progress != null ? progress : refreshLayout;
    }

    @Override
    public void onSuccess(List<T> list, PagingInfo paging) {
        loading = false;
        pagingInfo = paging;
        hasMore = paging != null && loadingPage < paging.getTotalPage();
        pageIndex = loadingPage + 1;
        if (loadingPage <= 1) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        bindAdapter();
    }

    @Override
    public void onError(int errCode, String errMsg) {
        loading = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        showEmptyView(errMsg);
    }

    /** 数据变化后刷新列表 */
    protected void bindAdapter() {
        listAdapter.notifyDataSetChanged();
        showEmptyView(null);
    }

    private void showEmptyView(String message) {
        if (emptyView == null) {
            return;
        }
        boolean empty = items.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        View text = emptyView.findViewById(R.id.emptyTextView1);
        if (empty && !TextUtils.isEmpty(message) && text instanceof TextView) {
            ((TextView) text).setText(message);
        }
    }

    /** 回复中列表所在的键 */
    protected String getListKey() {
        return "list";
    }

    protected String getPageIndexKey() {
        return "pageIndex";
    }

    protected String getPageSizeKey() {
        return "pageSize";
    }

    protected String getTokenKey() {
        return "tiket";
    }

    /** 列表项的类型，默认取子类声明的类型参数 */
    @SuppressWarnings("unchecked")
    protected Class<T> getModelClass() {
        Class<?> cls = getClass();
        while (cls != null && cls != BaseListActivity.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == BaseListActivity.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
            }
            cls = cls.getSuperclass();
        }
        return (Class<T>) Object.class;
    }

    // ---- 条目 ----

    protected View createItemView(LayoutInflater inflater, ViewGroup parent, T item) {
        return null;
    }

    protected ItemListAdapter.Holder createViewHolder(View view) {
        return null;
    }

    protected void bindItemView(View view, ItemListAdapter.Holder holder, T item) {
    }

    protected void bindViewHolder(View view, ItemListAdapter.Holder holder, T item) {
    }

    protected void bindItem(View view, ItemListAdapter.Holder holder, T item) {
    }

    protected void bindView(View view, ItemListAdapter.Holder holder, T item) {
    }

    public void onItemClicked(AdapterView<?> parent, View view, T item) {
    }

    public void onBrandSelected(AdapterView<?> parent, View view, T item) {
    }
}
