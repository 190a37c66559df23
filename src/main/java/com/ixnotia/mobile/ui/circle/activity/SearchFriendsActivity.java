/*
 * Searches for friends by keyword and lists the results page by page. Pressing search or Enter
 * reads the keyword and scope and calls loadContacts(true), which restarts at page 1. Scrolling to
 * the end of the list while it is idle calls loadContacts(false) for the next page. The loading,
 * hasMore and pageIndex fields are shared by both paths and by the response callback, and loading
 * blocks a second request while one is running. Results build up in contacts, which the adapter
 * reads directly, and tapping a row opens that user's preview by wei id.
 */
package com.ixnotia.mobile.ui.circle.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.circle.model.ContactModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFriendsActivity extends BaseAQActivity implements TextWatcher,AbsListView.OnScrollListener {
    private EditText searchInput;
    private ListView listView;
    private TextView emptyView;
    private AQuery query;
    private List<ContactModel> contacts=new ArrayList<>();
    private ContactAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * True from the start of a request until onSuccess or onError, and loadContacts ignores calls
     * while it is set.
     */
    private boolean loading=false;
    private boolean hasMore=true;
    /**
     * Page the next request asks for, which starts at 1 and is advanced from the server's paging
     * info.
     */
    private int pageIndex=1;
    private int pageSize=20;
    private TextView loadingView;
    /**
     * Latest values from the two scroll callbacks, kept so loadMoreIfNeeded can tell whether the
     * end of the list is visible.
     */
    private int scrollState;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private String keyword;
    private int scope;
    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Built anew for each request from the current keyword, scope and pageIndex, so these must
        // be set before loadContacts runs.
        String url = ApiUrls.SEARCH_FRIENDS;
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("keyword", keyword);
        params.put("scope", scope);
        params.put("pageIndex",pageIndex);
        params.put("pageSize",pageSize);
        return new AQUtil.RequestInfo(url,params);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_search_friends,container,false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyView= (TextView) findViewById(R.id.not_find_friends);
        searchInput= (EditText) findViewById(R.id.et_find);
        listView=(ListView) findViewById(R.id.lv_find_list);
        loadingView= (TextView) findViewById(R.id.tv_loading);
        query=new AQuery(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在加载");
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or a hardware Enter key, and event is
                // checked for null because IME actions can arrive without one.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event!=null&&event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) {
                    keyword=searchInput.getText().toString();
                    // An empty keyword only shows a toast and sends no request.
                    if(TextUtils.isEmpty(keyword)){
                        Toast.makeText(SearchFriendsActivity.this,"请输入有效的关键字",Toast.LENGTH_SHORT).show();
                    }else{
                        // Scope comes from the launching intent's "type" extra, falling back to 7,
                        // while AddFriendsActivity passes 0.
                        scope=getIntent().getIntExtra("type",7);
                        loadContacts(true);
                    }
                    // Returning true consumes the action so the editor does not handle it further.
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(SearchFriendsActivity.this,UserInfoPreviewActivity.class);
                // Position indexes contacts directly, which works because the adapter shows that
                // same list in the same order.
                intent.putExtra("wei_id",""+contacts.get(position).getWeiId());
                startActivity(intent);
            }
        });
        searchInput.addTextChangedListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Keeps a reference to the activity's contacts list rather than a copy, so new results show
     * after notifyDataSetChanged.
     */
    private class ContactAdapter extends BaseAdapter {
        private List<ContactModel> contacts=new ArrayList<>();
        public ContactAdapter(List<ContactModel> contacts){
            this.contacts=contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;
            // A holder is created and tagged only for new row views, and recycled rows reuse it,
            // so each row view runs findViewById once.
            if(convertView==null) {
                holder = new ContactViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_search_friends, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.head_portrait);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }else{
                holder = (ContactViewHolder) convertView.getTag();
            }
            AQuery aq = query.id(holder.avatar);
            // Loads into the avatar through the shared AQuery with memory and file caching on, a
            // target width of 200dp converted to pixels, and ic_avatar as the fallback.
            aq.image(contacts.get(position).getLogo(), true, true, DensityUtils.dip2px(SearchFriendsActivity.this, 200.0f), R.drawable.ic_avatar);
            holder.nameText.setText(contacts.get(position).getNamePrefix());
            return convertView;
        }

        public void setContacts(List<ContactModel> contacts) {
            this.contacts = contacts;
        }
    }

    private class ContactViewHolder {
        ImageView avatar;
        TextView nameText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the grey search icon only while the field is empty and removes it once text is
        // typed.
        if(!searchInput.getText().toString().equals("")){
            searchInput.setCompoundDrawables(null,null,null,null);
        } else {
            Drawable hearImageDrawable = getResources().getDrawable(R.drawable.ic_search_grey);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size.
            hearImageDrawable.setBounds(0, 0, hearImageDrawable.getMinimumWidth(),
                    hearImageDrawable.getMinimumHeight());
            searchInput.setCompoundDrawables(hearImageDrawable, null, null, null);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount=visibleItemCount;
        this.totalItemCount=totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState=scrollState;
        loadMoreIfNeeded();
    }

    private void loadMoreIfNeeded(){
        // Loads more only when the last item is visible, items are on screen, scrolling has
        // stopped, no request is running and more pages remain. Example: first 10, visible 10 and
        // total 20 give 20 >= 20, so the next page is fetched once the list is idle.
        if( firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > 0 &&
                scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                !loading && hasMore){
            loadContacts(false);
        }
    }

    public void loadContacts(final boolean refresh){
        if(!loading) {
            // A refresh restarts at page 1, re-enables paging and shows the blocking dialog, while
            // a next-page load shows only the footer text.
            if(refresh){
                pageIndex=1;
                hasMore=true;
                loadingDialog.show();
            }else{
                loadingView.setVisibility(View.VISIBLE);
            }
            // Set before the request goes out so that scroll events cannot start a duplicate while
            // it runs.
            loading=true;
            AQUtil.RequestInfo info=getRequestParams();
            AQUtil.requestList(aQuery, info, ContactModel.class, new AQUtil.ListCallback<ContactModel>() {
                @Override
                public void onSuccess(List<ContactModel> data, PagingInfo pi) {
                    loading=false;
                    // The first page replaces earlier results, and dropping the adapter makes
                    // refreshList install a new one.
                    if(pageIndex<=1){
                        contacts.clear();
                        adapter=null;
                    }
                    if(pi!=null){
                        // Example: with 3 total pages, the reply for page 1 sets pageIndex to 2
                        // and the reply for page 2 sets it to 3; then, since 3 is not below 3,
                        // hasMore becomes false. Without paging info, both fields stay unchanged.
                        if(pageIndex<pi.getTotalPage()){
                            pageIndex=pi.getPageIndex()+1;
                        }else{
                            hasMore=false;
                        }
                    }
                    if(refresh) {
                        loadingDialog.dismiss();
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    // The empty view shows only while pageIndex is below 2 and no data came back;
                    // otherwise any data is appended and the list is redrawn.
                    if(pageIndex<2&&data==null){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                        if(data!=null){
                            contacts.addAll(data);
                        }
                        refreshList();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    loading=false;
                    if(refresh) {
                        loadingDialog.dismiss();
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    // On failure the empty view is shown and the server's message is toasted,
                    // whether or not earlier pages are listed.
                    emptyView.setVisibility(View.VISIBLE);
                    Toast.makeText(SearchFriendsActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void refreshList(){
        // The adapter is cleared when the first page arrives, so a fresh adapter is set then.
        // Later pages notify the existing adapter.
        if(adapter==null){
            adapter=new ContactAdapter(contacts);
            listView.setAdapter(adapter);
        }else{
            adapter.setContacts(contacts);
            adapter.notifyDataSetChanged();
        }

    }
}
