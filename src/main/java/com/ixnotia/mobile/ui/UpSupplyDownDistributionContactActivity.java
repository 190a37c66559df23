/*
 * Shows the signed-in user's contacts as a paged list sorted by ContactComparator and indexed by
 * section letters, with a local name search over the contacts already loaded; the "from" extra
 * ("higherup" or "lower") picks the header, the search hint and the category sent to the server.
 * initViews wires views and listeners. initData then builds the adapters and starts loadContacts,
 * but only when a user is logged in. Paging state is shared through pageIndex, hasMore and
 * loading: pull-to-refresh, broadcasts and returning from another activity go through
 * reloadFirstPage, and an idle scroll at the bottom loads the next page. Scroll callbacks also
 * move a floating section title, and the side bar jumps the list to a section.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ContactAdapter;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.Contact;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ContactComparator;
import com.ixnotia.mobile.utils.DialogUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 进销联系人列表页
 */
public class UpSupplyDownDistributionContactActivity extends BaseAQActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, SideBar.OnTouchTextChangeListener {
    /**
     * Guards against overlapping requests. reloadFirstPage and loadMoreIfAtBottom set it, and both
     * response callbacks clear it.
     */
    private boolean loading;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private InputMethodManager inputMethodManager;

    private EditText searchEdit;
    private RelativeLayout contentLayout;
    private FrameLayout searchResultLayout;
    private ListView searchResultList;
    private TextView noResultView;

    /**
     * Loaded contacts, deduplicated by weiNo and kept sorted by contactComparator after every
     * page. The same list backs contactAdapter and is the source for filterContacts.
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Current search matches. searchAdapter reads this list directly, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<Contact> searchResults = new ArrayList<Contact>();
    private boolean hasMore = true;
    /**
     * One-based page to request next. It is reset to 1 on reload and advanced from the server's
     * paging info after each successful page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private PagingInfo pagingInfo;

    private TextView toastText;
    private SideBar sideBar;
    private ListView contactList;
    private SwipeRefreshLayout swipeRefresh;
    private ContactAdapter contactAdapter;
    private LayoutInflater inflater;
    private ContactComparator contactComparator;
    private ImManager chatMessageHelper;
    private BitmapDrawable defaultLogo;
    private LoadingDialog progressDialog;
    private View progressBar;
    /**
     * Conversation id of the logged-in user, resolved once in initData and passed to getUnreadInfo
     * for every contact.
     */
    private String userId = "";
    private LinearLayout firstContactLayout;
    private TextView firstContactText;

    private View headerView;

    public static final String CHAT_READ_ACTION = "notice_chat_message_read_action";

    /**
     * 标识进销商的来源分类。"higherup"上级，"lower"下级
     */
    private String from = "", category;

    /**
     * Last first-visible row seen by onScroll. The floating title's margin is reset only when this
     * changes.
     */
    private int lastPosition = -1;

    /**
     * Last values reported by onScroll, cached so that onScrollStateChanged can tell whether the
     * list is resting at its end.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;

    /**
     * Request code used both for the supplier info screen and for the profile preview;
     * onActivityResult reloads the first page for either.
     */
    public static final int REQUEST_CODE = 1;
    private View searchView;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_up_supply_contact);
    }

    @Override
    protected void initViews() {
        // Runs the base setup first, then looks up views. initHeader must run after searchEdit is
        // found, because it sets that field's hint.
        super.initViews();
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia);
        }
        loadingDialog = new LoadingDialog(this);
        inflater = getLayoutInflater();

        chatMessageHelper = ImManager.getInstance();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        progressDialog = new LoadingDialog(this);
        progressBar = findViewById(R.id.progressBar1);
        searchView = findViewById(R.id.iv_search);
        contactList = (ListView) findViewById(R.id.listView);
        contactList.setOnScrollListener(this);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header view added below, so contact rows are shifted by one and
                // position 0 is ignored.
                if (position < 1) return;
                Contact contact = contacts.get(position - 1);
                // Clearing the unread badge locally before opening the chat makes the list show
                // zero right away; a later chat-read broadcast reloads the real counts.
                contact.setNewMsgCount(0);
                contactAdapter.notifyDataSetChanged();
                ImManager.getInstance().openChat(UpSupplyDownDistributionContactActivity.this, contact.getWeiNo() + "", contact.getNamePrefixs(), contact.getLogo());
            }
        });

        firstContactLayout = (LinearLayout) findViewById(R.id.ll_first_contact);
        firstContactText = (TextView) findViewById(R.id.tv_first_contact);

        toastText = (TextView) findViewById(R.id.tv_toast_text);
        sideBar = (SideBar) findViewById(R.id.tv_contact_navigate);

        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchResultLayout = (FrameLayout) findViewById(R.id.fl_search_result);
        searchResultList = (ListView) findViewById(R.id.lv_search_result);

        noResultView = (TextView) findViewById(R.id.tv_no_result);
        sideBar.setToastTextView(toastText);

        // The same extra drives both the header choice and the "cate" request parameter. For any
        // value other than the two known ones, no header is added.
        from = getIntent().getStringExtra("from");
        category = from;
        initHeader(from);
        if (headerView != null) {
            contactList.addHeaderView(headerView);
            //设置头部点击事件
            headerView.setOnClickListener(this);
        }
        sideBar.setOnTouchTextChangeListener(this);

        contactList.setOnScrollListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-runs the local search. Trimmed text only decides whether the
                // search panel is shown.
                String searchText = s.toString();
                searchContacts(searchText.trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 初始化列表头部
     *
     * @param from 来源分类
     */
    private void initHeader(String from) {
        // "higherup" gets a header that opens supplier info, and "lower" gets one that opens the
        // share dialog; see onClick.
        if (TextUtils.equals(from, "higherup")) {
            headerView = inflater.inflate(R.layout.item_up_supply_contact_head, null, false);
            searchEdit.setHint(R.string.txt_search_supply);
        } else if (TextUtils.equals(from, "lower")) {
            headerView = inflater.inflate(R.layout.item_up_supply_contact_head_for_share, null, false);
            searchEdit.setHint(R.string.txt_search_distributor);
        }
        // The title is the same for both categories.
        setTitle("我关注的店铺");
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // A refresh broadcast only reloads when its call_url names the contact list endpoint,
        // compared ignoring case.
        if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent.getAction())) {
            String callUrl = intent.getStringExtra("call_url");
            if (ApiUrls.CONTACT_REFRESH.equalsIgnoreCase(callUrl)) {
                reloadFirstPage();
            }
        } else if (CHAT_READ_ACTION.equals(intent.getAction())) {
            // When a page load may still follow, the page counter is stepped back first; then the
            // first page is reloaded to pick up new unread counts.
            if (hasMore && !loading) {
                pageIndex--;
            }
            reloadFirstPage();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        registerAction(CHAT_READ_ACTION);
        // Without a logged-in user no adapter is created and nothing loads, so onScroll returns
        // early on the null contactAdapter and a tourist login dialog is shown instead.
        if (AppContext.getInstance().getLoginUser() != null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            defaultLogo = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_shop);
            contactComparator = new ContactComparator();
            // Sorting an empty list here has no effect; contacts are re-sorted after each
            // response.
            Collections.sort(contacts, contactComparator);
            contactAdapter = new ContactAdapter(this, aQuery,
                    defaultLogo.getBitmap(), contacts);
            contactList.setAdapter(contactAdapter);

            // searchAdapter is a field initializer, but it inflates with inflater, so it must only
            // be attached after initViews has set that field.
            searchResultList.setAdapter(searchAdapter);
            searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Contact contact = searchResults.get(position);
                    contact.setNewMsgCount(0);
                    searchAdapter.notifyDataSetChanged();
                    ImManager.getInstance().openChat(UpSupplyDownDistributionContactActivity.this, contact.getWeiNo() + "", contact.getNamePrefixs(), contact.getLogo());
                }
            });
            // Maps the numeric user id to the id used by the chat layer, which getUnreadInfo
            // expects.
            userId = chatMessageHelper.getConversationAvatar(String.valueOf(AppContext.getInstance().getLoginUser().getUserId()));
            loadContacts();
        } else {
            DialogUtils.showTouristLoginDialog(this);
        }
    }

    /**
     * Offsets the pull-to-refresh spinner 24dp down before showing it, so it also appears when a
     * load is started in code rather than by a swipe.
     */
    private void showRefreshing() {
        swipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Requests page pageIndex of size pageSize for the current category with an empty content
     * filter. The first page shows the swipe spinner and later pages show progressBar.
     */
    private void loadContacts() {
        String url = ApiUrls.GET_CONTACT_LIST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // 这里拿到从一个页面传过来的数据来
        params.put("cate", category);
        params.put("content", "");
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        // The key is sent exactly as spelled here.
        params.put("tiket", AppContext.getInstance().getTicket());
        AQUtil.RequestInfo requestInfo = null;
        if (pageIndex <= 1) {
            showRefreshing();
        } else {
            aQuery.progress(progressBar);
        }
        requestInfo = new AQUtil.RequestInfo(url, params);
        request(requestInfo, new AQUtil.ResponseCallback() {

            @Override
            public void onSuccess(CallResponse result) {
                // Kept so the next page number comes from the server's own page index rather than
                // local arithmetic.
                pagingInfo = result.getPagingInfo();
                List<Contact> tmpList = result.getResultList("spList", Contact.class);
                // On a first-page load the old rows are dropped and the list scrolls to the top,
                // so a reload replaces the list instead of appending.
                if (UpSupplyDownDistributionContactActivity.this.pageIndex == 1) {
                    contacts.clear();
                    contactList.setSelection(0);
                }
                // Skips any contact whose weiNo is already present, so overlapping pages add no
                // duplicates. The check is a linear scan per new item.
                for (Contact contact : tmpList) {
                    boolean isNotExists = true;
                    for (Contact wc : contacts) {
                        if (wc.getWeiNo() == contact.getWeiNo()) {
                            isNotExists = false;
                            break;
                        }
                    }
                    if (isNotExists) {
                        contacts.add(contact);
                    }
                }
                // Re-sorting after each merge lets a later page insert contacts into earlier
                // sections.
                Collections.sort(contacts, contactComparator);
                // Example with pageIndex 1 and totalPage 3: the next pageIndex becomes the
                // returned page index plus one, 2. Once pageIndex reaches 3, hasMore turns false.
                // Without paging info both values stay unchanged.
                if (pagingInfo != null) {
                    if (pageIndex < pagingInfo.getTotalPage()) {
                        pageIndex = pagingInfo.getPageIndex() + 1;
                    } else {
                        hasMore = false;
                    }
                }
                contactAdapter.setContacts(contacts);
                loading = false;

                // getUnreadInfo returns an array whose slot 0, when an Integer, is the unread
                // count and whose slot 1, when a String, is the latest message; other types leave
                // the contact unchanged.
                for (Contact contact : contacts) {
                    String conversationAvatar = chatMessageHelper.getConversationAvatar(String.valueOf(contact.getWeiNo()));
                    Object[] unreadInfo = chatMessageHelper.getUnreadInfo(UpSupplyDownDistributionContactActivity.this, conversationAvatar, userId);
                    if (unreadInfo[1] instanceof String) {
                        contact.setNewMassage((String) unreadInfo[1]);
                    }
                    if (unreadInfo[0] instanceof Integer) {
                        contact.setNewMsgCount((Integer) unreadInfo[0]);
                    }
                }
                // The floating section title is hidden when there is nothing to label.
                if (contacts == null || contacts.size() <= 0) {
                    firstContactLayout.setVisibility(View.GONE);
                } else {
                    firstContactLayout.setVisibility(View.VISIBLE);
                }
                swipeRefresh.setRefreshing(false);
            }

            // On failure the already loaded contacts are kept, but their unread info is still
            // refreshed from the local chat store and the spinner is stopped.
            @Override
            public void onError(int errCode, String errMsg) {

                for (Contact contact : contacts) {
                    String conversationAvatar = chatMessageHelper.getConversationAvatar(String.valueOf(contact.getWeiNo()));
                    Object[] unreadInfo = chatMessageHelper.getUnreadInfo(UpSupplyDownDistributionContactActivity.this, conversationAvatar, userId);
                    if (unreadInfo[1] instanceof String) {
                        contact.setNewMassage((String) unreadInfo[1]);
                    }
                    if (unreadInfo[0] instanceof Integer) {
                        contact.setNewMsgCount((Integer) unreadInfo[0]);
                    }
                }
                if (contacts == null || contacts.size() <= 0) {
                    firstContactLayout.setVisibility(View.GONE);
                } else {
                    firstContactLayout.setVisibility(View.VISIBLE);
                }
                swipeRefresh.setRefreshing(false);
                loading = false;
            }

        });
    }

    @Override
    public void onTouchText(String s) {
        // Ignores side-bar touches while nothing is loaded or shown.
        if (contacts.size() == 0 && contactList.getChildCount() == 0) {
            return;
        }
        // Example: touching "C" asks the adapter for the first row of section 'C'. If that is row
        // 5 and one header exists, the list selects row 6.
        int position = contactAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            contactList.setSelection(position + contactList.getHeaderViewsCount());
        }
        // The up-arrow and star entries always scroll to the very top, header included.
        if (s.equals("\u2191") || s.equals("\u2606")) {
            contactList.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                searchContacts(searchEdit.getText().toString());
                break;
            // The header row's click target; what it does depends on the category the page was
            // opened with.
            case R.id.ll_head:
                //根据上级还是下级跳转不同的页面
                if (TextUtils.equals(from, "higherup")) {
                    Intent intent = new Intent(activity, SupplyAttentionInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else if (TextUtils.equals(from, "lower")) {
                    showShareDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the first page after any returning activity, whatever the request or result code, so
     * edits made there show up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadFirstPage();
    }

    /**
     * An empty or blank query restores the full list. Otherwise the content is swapped for the
     * search panel, showing either the matches or the no-result text.
     */
    private void searchContacts(String s) {
        if (TextUtils.isEmpty(s.trim())) {
            contentLayout.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            // Filters on the edit box's full current text, not on the trimmed argument, so
            // surrounding spaces take part in matching.
            List<Contact> list = filterContacts(searchEdit.getText().toString());
            if (list.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
                searchResultList.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.VISIBLE);
                searchResults.clear();
                searchResults.addAll(list);
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {
        // Shares for the shop returned by getRandomWeiShop, using the session ticket, with a new
        // loading dialog passed to the share call.
        SocialShare socialShare = new SocialShare(this, AppContext.getInstance().getRandomWeiShop().getUserId() + "", AppContext.getInstance().getTicket(), 0, null);
        socialShare.share(new LoadingDialog(this));
    }

    /**
     * Caches the scroll metrics, then positions the floating section title over the list's first
     * visible row.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        if (contactAdapter == null || contacts.size() <= 0) {
            return;
        }
        int headerViewsCount = contactList.getHeaderViewsCount();
        // While a header row is at the top, no contact section is in view, so the floating title
        // is hidden.
        if (firstVisibleItem < headerViewsCount) {
            firstContactLayout.setVisibility(View.GONE);
        } else {
            // Positions are shifted by the header count into adapter indexes. The section value is
            // a character code, shown as its letter below.
            int section = contactAdapter.getSectionForPosition(firstVisibleItem - headerViewsCount);
            int nextSectionPosition = getNextSectionPosition(section);
            firstContactLayout.setVisibility(View.VISIBLE);
            firstContactText.setText((char) section + "");
            // Each time the top row changes, the title returns to its resting position before any
            // push-up is applied.
            if (firstVisibleItem != lastPosition) {
                // 重置悬浮分组标题的位置
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) firstContactLayout.getLayoutParams();
                mlp.topMargin = 0;
                firstContactLayout.setLayoutParams(mlp);
            }
            // When the next section starts on the row just below the top one, the title is pushed
            // up by the overlap. Example: a 40px title over a first child whose bottom is at 25px
            // gets a top margin of -15px.
            if (nextSectionPosition != -1 && nextSectionPosition == firstVisibleItem + 1) {
                View child = view.getChildAt(0);
                if (child != null) {
                    int flowViewHeight = firstContactLayout.getHeight();
                    int childBottom = child.getBottom();
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) firstContactLayout.getLayoutParams();
                    if (childBottom < flowViewHeight) {
                        float headerTopMargin = childBottom - flowViewHeight;
                        mlp.topMargin = (int) headerTopMargin;
                        firstContactLayout.setLayoutParams(mlp);
                    } else if (mlp.topMargin != 0) {
                        mlp.topMargin = 0;
                        firstContactLayout.setLayoutParams(mlp);
                    }
                }
            }
            // Recorded after the header-row check, so it only tracks contact rows.
            lastPosition = firstVisibleItem;
        }
    }

    // 获取下一段位置
    private int getNextSectionPosition(int section) {
        // Returns -1 for section 0, for sections at or after 'Z', and for character codes below
        // 56. Otherwise it looks for the nearest non-empty section after the given one.
        if (section == 0 || section >= 'Z' || section < 56) {
            return -1;
        } else {
            // Example: for section 'B', it checks 'C' through 'Z' in order and returns the first
            // start row found, shifted by the header count.
            for (int i = section + 1; i <= 'Z'; i++) {
                int positionForSection = contactAdapter.getPositionForSection(i);
                if (positionForSection != -1) {
                    return contactList.getHeaderViewsCount() + positionForSection;
                }
            }
            // If no later letter has contacts, the '#' section, if present, counts as the next
            // one.
            int positionForPound = contactAdapter.getPositionForSection('#');
            return positionForPound == -1 ? -1 : contactList.getHeaderViewsCount() + positionForPound;
        }

    }

    /**
     * Returns a new list of contacts whose namePrefixs or nameSort contains the text, or whose
     * nameSort equals it ignoring case. An empty contact list gives an empty result.
     */
    private List<Contact> filterContacts(CharSequence filterStr) {
        List<Contact> results = new ArrayList<Contact>();
        if (contacts == null || contacts.size() == 0)
            return results;
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            // contains is case-sensitive, so nameSort "ABC" matches the query "abc" only through
            // the whole-string equalsIgnoreCase check, and the query "ab" does not match it.
            if (contact.getNamePrefixs() != null && contact.getNamePrefixs().contains(filterStr)) {
                results.add(contact);
            } else if (contact.getNameSort() != null && (contact.getNameSort().contains(filterStr) || contact.getNameSort().equalsIgnoreCase(filterStr + ""))) {
                results.add(contact);
            }
        }
        return results;
    }

    /**
     * Row views cached by createHolder for the search list, so bindView does no lookups.
     */
    class ContactViewHolder extends ItemListAdapter.Holder {

        ImageView photo;
        TextView nameText;
        TextView newMsgText;
        TextView unreadCountText;
    }

    /**
     * Search list adapter that always renders whatever searchResults holds at the moment.
     */
    private ItemListAdapter<Contact> searchAdapter = new ItemListAdapter<Contact>() {

        @Override
        protected List<Contact> getItems() {
            return searchResults;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_search_contact,
                    null);
            return view;
        }

        @Override
        protected ItemListAdapter.Holder createHolder(View v) {
            ContactViewHolder holder = new ContactViewHolder();
            holder.photo = (ImageView) v.findViewById(R.id.iv_contact_photo);
            holder.nameText = (TextView) v.findViewById(R.id.tv_contact_name);
            holder.newMsgText = (TextView) v.findViewById(R.id.tv_new_msg_title);
            holder.unreadCountText = (TextView) v.findViewById(R.id.tv_unread_count);
            // One listener per holder. It reads the contact from the photo's tag, which bindView
            // sets on every bind, so recycled rows open the current contact's profile.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact supply = (Contact) v.getTag();
                    Intent intent = new Intent(activity, UserInfoPreviewActivity.class);
                    intent.putExtra("wei_id", supply.getWeiNo() + "");
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
            return holder;
        }

        @Override
        protected void bindView(View v, ItemListAdapter.Holder h,
                                final Contact contact) {
            ContactViewHolder holder = (ContactViewHolder) h;
            // Clears the recycled row's pending image state before binding a new contact.
            aQuery.recycle(v);
            // A memory-cached logo is set directly. Otherwise the logo loads from the network with
            // the default shop bitmap as a placeholder and fades in.
            Bitmap memCachedBitmap = aQuery
                    .getCachedImage(contact.getLogo());
            if (memCachedBitmap != null) {
                aQuery.id(holder.photo).image(memCachedBitmap, 1f);
            } else {
                aQuery.id(holder.photo).image(contact.getLogo(),
                        true, true, 0, R.drawable.ic_shop,
                        defaultLogo.getBitmap(),
                        AQuery.FADE_IN_NETWORK, 1f);
            }
            holder.photo.setTag(contact);
            holder.newMsgText.setText(ImManager.getInstance().getUserIdentity(contact.getNewMassage()));
            holder.nameText.setText(contact.getNamePrefixs());
            if (contact.getNewMsgCount() > 0) {
                holder.unreadCountText.setVisibility(View.VISIBLE);
                holder.unreadCountText.setText(contact.getNewMsgCount() + "");
            } else {
                holder.unreadCountText.setVisibility(View.GONE);
            }

        }
    };

    /**
     * 重新从第一页加载数据
     */
    private void reloadFirstPage() {
        // Ignored while a load is in flight. Otherwise the paging state is reset and loading is
        // set before the request starts.
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
            loading = true;
            loadContacts();
        }
    }

    /**
     * Paging is checked only on scroll-state changes, using the metrics cached by onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadMoreIfAtBottom();
    }

    /**
     * Loads the next page only when the last row is visible, the list has visible rows, the scroll
     * has come to rest, no load is running and more pages remain.
     */
    private void loadMoreIfAtBottom() {
        boolean loadMore =
                this.firstVisibleItem + this.visibleItemCount >= this.totalItemCount
                        && this.visibleItemCount > 0
                        && this.scrollState == SCROLL_STATE_IDLE;
        if (loadMore && !loading && hasMore) {
            loadContacts();
            loading = true;
        }
    }

    /**
     * Pull-to-refresh always restarts from the first page.
     */
    @Override
    public void onRefresh() {
        reloadFirstPage();
    }
}
