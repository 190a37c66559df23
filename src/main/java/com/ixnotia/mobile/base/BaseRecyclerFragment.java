/*
 * Shows a paged, pull-to-refresh list in a RecyclerView. Subclasses supply the request, the item
 * views and the binding. initFindView wires the views, the layout manager and the adapter, and
 * initData starts the first load through onRefresh. loadData builds the request from
 * getRequestInfo plus the ticket, page size and page index, then sends it through requestTyped
 * with this fragment as the callback. onSuccess and onError clear the shared loading flag;
 * onSuccess also advances pageIndex and appends the rows. Scrolling to the end while idle calls
 * loadData again until hasMore turns false.
 */
package com.ixnotia.mobile.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseAdapter2;
import com.ixnotia.mobile.adapter.DividerItemDecoration;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.utils.AQUtil;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;

/**
 * K is the row type the server list is parsed into; the fragment is both the swipe-refresh
 * listener and the list callback for its own requests.
 */
public abstract class BaseRecyclerFragment<K> extends BaseAQFragment implements SwipeRefreshLayout.OnRefreshListener, AQUtil.ListCallback<K> {
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected ViewGroup emptyView;
    protected ViewGroup progressView;

    protected ItemAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected LayoutInflater inflater;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Set before every request and cleared in onSuccess or onError, so a second page request
     * cannot start while one is in flight.
     */
    private boolean loading = false;
    /**
     * Stays true until a response shows the last page was reached or carries no paging info.
     */
    private boolean hasMore = true;
    protected PagingInfo pagingInfo;
    /**
     * Snapshot refreshed in onScrolled and read only by loadMoreIfNeeded.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private int scrollState;

    /**
     * One-based index of the next page to request: onRefresh resets it to 1, and each onSuccess
     * with paging info moves it up by one.
     */
    protected int pageIndex = 1;
    protected int pageSize = 20;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Kept for ItemAdapter.onCreateItemHolder, which inflates item views long after this call
        // returns.
        this.inflater = inflater;
        return inflater.inflate(R.layout.activity_common_recycler, container, false);
    }

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);
        refreshLayout =  (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout1);
        progressView = (ViewGroup)rootView.findViewById(R.id.vg_progress);
        emptyView = (ViewGroup)rootView.findViewById(android.R.id.empty);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        // The manager is stored as well as set, because the scroll math and isAtTop inspect its
        // concrete type.
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        // The load-more scroll listener is only registered when the layout has a swipe refresh
        // layout; without one, only the first page is ever loaded.
        if(refreshLayout != null){
            refreshLayout.setOnRefreshListener(this);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // For a staggered grid only the first span's position is used; an empty result
                    // keeps the previous value.
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager){
                        int[] pos = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                        if (pos != null && pos.length > 0) {
                            firstVisibleItem = pos[0];
                        }
                    }else{
                        firstVisibleItem = 0;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    super.onScrollStateChanged(recyclerView, newState);
                    // Checking on state changes lets loadMoreIfNeeded see SCROLL_STATE_IDLE once a
                    // fling settles, rather than firing on every scroll pixel.
                    scrollState = newState;
                    loadMoreIfNeeded();
                }

            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

                super.onScrolled(view, dx, dy);
            }
        });

        // The adapter and divider are attached after the layout manager, because
        // setupItemDecoration reads the manager's orientation.
        adapter = createAdapter();
        setupItemDecoration();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        // The first load is a full refresh, so it uses the same reset path as a pull gesture.
        onRefresh();
    }

    protected ItemAdapter createAdapter() {
        return new ItemAdapter();
    }

    /**
     * Only linear managers get a divider, drawn along their orientation; grids stay undecorated.
     */
    protected void setupItemDecoration(){
        if(layoutManager != null && layoutManager instanceof LinearLayoutManager){
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            DividerItemDecoration divider = new DividerItemDecoration(getActivity(),
                    orientation);
            recyclerView.addItemDecoration(divider);
        }
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        if (refreshLayout != null) {
            // The swipe gesture is enabled only while the list is at its top, so pulling down
            // mid-list scrolls instead of refreshing; setRefreshEnabled(false) stops this from
            // re-enabling it.
            scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (refreshEnabled) {
                        refreshLayout.setEnabled(isAtTop());
                    }
                }
            };
            refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    public void onStop() {
        if (refreshLayout != null) {
            // Removing the listener here pairs with registering it in onStart, so a stop and
            // restart does not stack listeners.
            refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        super.onStop();
    }

    @Override
    protected Object getPosition() {
        return refreshLayout;
    }

    @Override
    final protected void request(AQUtil.RequestInfo url, AQUtil.ResponseCallback callback) {
        // A first-page load shows progress on the refresh layout; later pages show it in
        // progressView at the list bottom.
        if (pageIndex <= 1) {
            AQUtil.requestResponse(aQuery.progress(refreshLayout), url, callback);
        } else {
            AQUtil.requestResponse(aQuery.progress(progressView), url, callback);
        }
    }

    /**
     * Uses the same progress split as request, and parses the list found under getListKey into
     * dataClass items.
     */
    final protected void requestTyped(AQUtil.RequestInfo url, Class<K> dataClass, final AQUtil.ListCallback callback){
        if (pageIndex <= 1) {
            AQUtil.requestListField(aQuery.progress(refreshLayout), url, dataClass, getListKey(), callback);
        } else {
            AQUtil.requestListField(aQuery.progress(progressView), url, dataClass, getListKey(), callback);
        }
    }

    /**
     * Override these key hooks when a server uses other field names for the list, paging and
     * ticket parameters.
     */
    protected String getListKey(){
        return "list";
    }

    protected String getPageIndexKey(){
        return "pageIndex";
    }

    protected String getPageSizeKey(){
        return "pageSize";
    }

    protected String getTicketKey(){
        return "tiket";
    }

    /**
     * The flag is stored as well as applied, so the scroll listener in onStart does not turn
     * refresh back on.
     */
    public void setRefreshEnabled(boolean enabled){
        refreshEnabled = enabled;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    private boolean refreshEnabled = true;

    /**
     * Empty and list views are swapped with INVISIBLE, so the hidden one still keeps its layout
     * space.
     */
    protected void refreshEmptyView(){
        adapter.notifyDataSetChanged();

        if(emptyView != null){
            if(adapter.getItemCount() == 0){
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            }else{
                emptyView.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected int getItemViewType(int position){
        return 0;
    }

    /**
     * When the view type minus the header count falls outside the item range, a null item is
     * passed on, so createItemView implementations must accept null.
     */
    private View createItemView(LayoutInflater inflater, int viewType, ViewGroup parent){
        int pos = viewType - adapter.getHeaderCount();
        if(pos >= 0 && pos < adapter.getItemCount()){
            return createItemView(inflater, parent, (K)adapter.getItem(viewType));
        }

        return createItemView(inflater, parent, (K)null);
    }


    /**
     * createItemView builds a view per view type; bindViewHolder fills it for the row whose item
     * is also stored as the view's tag.
     */
    protected abstract View createItemView(LayoutInflater inflater, ViewGroup parent, K item);
    protected abstract void bindViewHolder(View view, ItemHolder holder, K item);

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
        public View getItemView() {
            return itemView;
        }
    }

    protected ItemHolder createViewHolder(View view, int viewType) {
        return new ItemHolder(view);
    }

    /**
     * Does nothing by default; the adapter calls it with a null parent and the item read from the
     * clicked view's tag.
     */
    public void onItemClick(AdapterView<?> parent, View view,K data){

    }

    @Override
    public void onSuccess(List<K> data, PagingInfo pagingInfo) {
        loading = false;
        if(pagingInfo != null){
        this.pagingInfo = pagingInfo;
        hasMore = pageIndex < pagingInfo.getTotalPage();
            ++pageIndex;
            if(this.pagingInfo.getPageIndex() <= 1){
                adapter.clear();
            }
        }else{
            hasMore = false;
            adapter.clear();
        }

        if(data != null){
            adapter.addItems(data);
        }

        refreshEmptyView();
    }

    /**
     * Return the row class here; the default null makes loadData read it from the subclass's
     * generic superclass.
     */
    protected Class<K> getDataClass(){
        return null;
    }

    @Override
    public void onError(int errorCode, String errMessage) {
        loading = false;
    }

    private void loadMoreIfNeeded(){
        // Example: first visible 15, visible 5, total 20 gives 20 >= 20, so the next page loads
        // once scrolling is idle.
        if(firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && !loading && hasMore){
            loading = true;
            loadData();
        }
    }

    /**
     * A fully visible first item counts as the top. When none is fully visible, for example with
     * an item taller than the screen, a partly visible first item also counts. Other manager types
     * never count, so swipe stays disabled.
     */
    private boolean isAtTop() {
        if (layoutManager != null) {
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                if (firstVisiblePosition == 0) {
                    return true;
                }

                if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                    firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (firstVisiblePosition == 0) {
                        return true;
                    }
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] pos = ((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null);
                if (pos != null && pos.length > 0) {
                    int firstVisiblePosition = pos[0];
                    if (firstVisiblePosition == 0) {
                        return true;
                    }

                    if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                        pos = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(pos);
                        if(pos != null && pos.length > 0) {
                            return pos[0] == 0;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        hasMore = true;
        loading = true;
        loadData();
    }

    /**
     * Builds on BaseAdapter2's header support: header positions get their own view types and
     * prebuilt views, and other rows are created and bound through the fragment's hooks.
     */
    public class ItemAdapter extends BaseAdapter2 {

        protected ItemAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (isHeaderViewType(viewType)) {
                return new ItemHolder(getHeaderView(viewType));
            }
            return onCreateItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position >= getHeaderCount()) {
                bindItemHolder((ItemHolder)holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getHeaderCount()) {
                // Each header position maps to a distinct type, counted down from
                // HEADER_VIEW_TYPE, which isHeaderViewType recognises in onCreateViewHolder.
                return HEADER_VIEW_TYPE - position;
            }
            return BaseRecyclerFragment.this.getItemViewType(position);
        }

        public ItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            final View itemView = createItemView(inflater, viewType, parent);
            // The clicked item is read from the tag that bindItemHolder sets, so after recycling
            // it is always the row currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    K data = (K) v.getTag();
                    onItemClick(null, v, data);
                }
            });

            return BaseRecyclerFragment.this.createViewHolder(itemView, viewType);
        }

        public void bindItemHolder(ItemHolder holder, int position){
            K data = (K)getItem(position);
            holder.getItemView().setTag(data);
            BaseRecyclerFragment.this.bindViewHolder(holder.getItemView(), holder, data);
        }
    }

    /**
     * The ticket is added only when non-empty, and the page size always; the page index is added
     * later in loadData because it changes per call.
     */
    private AQUtil.RequestInfo withPagingParams() {
        AQUtil.RequestInfo request = getRequestInfo();
        if (request != null && request.params == null) {
            request.params = new HashMap<>();
        }

        if (request != null) {
            if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                request.params.put(getTicketKey(), AppContext.getInstance().getTicket());
            }
            request.params.put(getPageSizeKey(), pageSize);
        }

        return request;
    }

    /**
     * A null getRequestInfo sends nothing. The reflective fallback requires the concrete class to
     * extend BaseRecyclerFragment directly with a concrete type argument; otherwise the cast to
     * ParameterizedType or Class fails.
     */
    public void loadData(){
        AQUtil.RequestInfo request = withPagingParams();
        if (request != null) {
            request.params.put(getPageIndexKey(), pageIndex);

            Class<K> cls = getDataClass();
            if(cls == null){
                cls = (Class<K>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            }
            requestTyped(request, cls, this);
        }
    }
}
