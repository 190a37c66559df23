/*
 * Shows stored push messages in a list loaded 20 at a time from PushMessageDao. It appends the
 * next page when the list comes to rest on its last row, and starts over from page 1 when the
 * refresh-push-message broadcast arrives. Tapping a row opens its link in WebActivity. A long
 * press starts a support action mode in which taps toggle rows in selectedMessages and a menu item
 * selects or clears all. The adapter, listeners and action-mode callback are static nested classes
 * that hold the activity and read or write its fields messages, selectedMessages, actionMode and
 * allSelected, so those fields carry the state of both the list and the mode.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.ixnotia.mobile.WebActivity;
import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.dao.PushMessageDao;
import com.ixnotia.mobile.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

public class PushMessageActivity extends BaseActivity implements AbsListView.OnScrollListener {
    public static final String REMIND_EXTRA = "REMIND";
    public static final String ACTION_CHANGE_PUSH_REMIND = "com.ixnotia.mobile.action.CHANGE_PUSH_REMIND";
    public static final int REMIND_ON = 1;
    /**
     * Set in initView. The adapter inflates every row with it, so no row can be built before
     * initView has run.
     */
    protected LayoutInflater inflater;
    PushMessageDao messageLoader;
    ListView listView;
    private View progressBar;
    /**
     * Non-null exactly while the selection mode is open. It is set by the long-click listener and
     * cleared in onDestroyActionMode, and bindView and the click listener branch on it.
     */
    ActionMode actionMode;
    /**
     * Last count reported by onScroll. It stays zero until the list has shown a row, which keeps
     * loadMoreIfAtBottom from firing on an empty list.
     */
    private int visibleItemCount;
    private int scrollState;
    /**
     * Next page the DAO is asked for, counted from 1. loadData advances it only after a non-empty
     * page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Cleared when the DAO returns an empty page. Only the refresh broadcast sets it back, so
     * scrolling alone never asks again after the end.
     */
    private boolean hasMore = true;
    /**
     * Tells whether every loaded message is selected. It is kept by updateSelectionTitle and read
     * by the action mode to label its menu item and to choose between selecting and clearing.
     */
    boolean allSelected = false;
    List<PushMessage> messages = new ArrayList<PushMessage>();
    /**
     * Holds references into messages. Rows are matched with contains and remove, so membership
     * follows PushMessage equality.
     */
    List<PushMessage> selectedMessages = new ArrayList<PushMessage>();
    /**
     * The adapter reads messages through getItems when it draws, so it only needs the list and
     * inflater by the time the ListView lays out rows.
     */
    BaseListAdapter<PushMessage> adapter = new PushMessageListAdapter(this);
    ActionMode.Callback actionModeCallback = new PushMessageActionModeCallback(this);

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_pushmessage);
    }

    @Override
    protected void initView() {
        super.initView();
        inflater = getLayoutInflater();
        // The DAO is built here, so loadData must not run before this point.
        messageLoader = new PushMessageDao(this);
        progressBar = findViewById(R.id.progressBar1);
        listView = (ListView) findViewById(R.id.lv_pushlistView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new PushMessageItemClickListener(this));
        listView.setOnItemLongClickListener(new PushMessageItemLongClickListener(this));
        // Subscribes to the refresh action that onReceive handles.
        registerAction("com.ixnotia.mobile.action.REFRESH_PUSH_MESSAGE");
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Once hasMore is false nothing happens at all, not even a redraw.
        if (hasMore) {
            progressBar.setVisibility(View.VISIBLE);
            // The DAO is called on the calling thread, so the progress bar is shown and hidden
            // again within this one call.
            List<PushMessage> thisList = messageLoader.getMessages(pageIndex, pageSize);
            // A first-page load replaces everything, so the selection is dropped too and the
            // action-mode title, if a mode is open, falls to zero.
            if (pageIndex <= 1) {
                messages.clear();
                selectedMessages.clear();
                updateSelectionTitle();
            }
            // If the DAO returns 20, 20 and 5 rows for pages 1 to 3 and none for page 4, the list
            // grows to 45 and the fourth call sets hasMore to false.
            if (thisList.size() > 0) {
                messages.addAll(thisList);
                adapter.notifyDataSetChanged();
                // The index advances only after rows arrived, so a page that came back empty is
                // asked for again only after a refresh.
                pageIndex++;
                hasMore = true;
            } else {
                hasMore = false;
                adapter.notifyDataSetChanged();
            }
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.ixnotia.mobile.action.REFRESH_PUSH_MESSAGE".equals(intent.getAction())) {
            // Both resets are needed before loadData: a false hasMore would make loadData do
            // nothing, and a later pageIndex would append instead of replacing.
            pageIndex = 1;
            hasMore = true;
            loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading is checked on state changes only, not on every onScroll, so a page is fetched
        // once the list settles rather than during a fling.
        this.scrollState = scrollState;
        loadMoreIfAtBottom();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only this count is kept. loadMoreIfAtBottom asks the ListView for positions directly.
        this.visibleItemCount = visibleItemCount;
    }

    private void loadMoreIfAtBottom() {
        // getCount includes any header or footer rows, so the test is whether the very last row is
        // on screen while the list is idle. With 20 rows, a last visible position of 19 is enough.
        if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE
                && listView.getLastVisiblePosition() >= listView.getCount() - 1) {
            if (hasMore) {
                loadData();
            }
        }
    }

    /**
     * Refreshes the action-mode title with the selected count and recomputes allSelected, and does
     * nothing when no mode is open. With 3 loaded and 3 selected it gives true, and 3 and 2 gives
     * false. With 0 and 0 the first test sets true and the second resets it to false, so an empty
     * list never counts as all selected.
     */
    final void updateSelectionTitle() {
        if (actionMode != null) {
            actionMode.setTitle(getString(R.string.selection, selectedMessages.size()));
            if (selectedMessages.size() == messages.size()) {
                allSelected = true;
            }
            if (selectedMessages.size() == 0 || selectedMessages.size() != messages.size()) {
                allSelected = false;
            }
            if (actionMode != null) {
                // Invalidating the mode makes it call onPrepareActionMode again, which relabels
                // the select-all item from allSelected. That is why allSelected must be settled
                // before this step.
                actionMode.invalidate();
                supportInvalidateOptionsMenu();
            }
        }
    }

    class PushMessageViewHolder extends BaseListAdapter.BaseViewHolder {
        RelativeLayout itemLayout;
        TextView titleView;
        TextView contentView;
        ImageView imageView;
        Button actionButton;
        TextView timeView;
    }

    /**
     * Only messages with a non-empty URL open anything, and a null message is ignored. The URL
     * travels as the "url" extra to WebActivity.
     */
    static void openMessage(PushMessageActivity activity, PushMessage message) {
        if (message != null && !TextUtils.isEmpty(message.getUrl())) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", message.getUrl());
            activity.startActivity(intent);
        }
    }

    /**
     * Flips one message in or out of the selection, so a second toggle of the same message undoes
     * the first. The title is refreshed before the redraw so that allSelected and the row
     * highlights agree.
     */
    static void toggleSelection(PushMessageActivity activity, PushMessage message) {
        if (activity.selectedMessages.contains(message)) {
            activity.selectedMessages.remove(message);
        } else {
            activity.selectedMessages.add(message);
        }
        activity.updateSelectionTitle();
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * 推送消息列表：标题、内容、时间；需提醒的消息显示标记，有链接的显示“查看”
     */
    static class PushMessageListAdapter extends BaseListAdapter<PushMessage> {
        private final PushMessageActivity activity;

        PushMessageListAdapter(PushMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns the activity's live list, so any change to messages shows after
         * notifyDataSetChanged.
         */
        @Override
        protected List<PushMessage> getItems() {
            return activity.messages;
        }

        @Override
        protected View createItemView(int position, ViewGroup parent) {
            return activity.inflater.inflate(R.layout.item_push_message, parent, false);
        }

        @Override
        protected BaseViewHolder createViewHolder(View view) {
            // PushMessageViewHolder is an inner class, so it is created through the activity
            // instance.
            PushMessageViewHolder holder = activity.new PushMessageViewHolder();
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
            holder.actionButton = (Button) view.findViewById(R.id.btn_action);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            return holder;
        }

        @Override
        protected void bindView(View view, BaseViewHolder viewHolder, final PushMessage item, int position) {
            PushMessageViewHolder holder = (PushMessageViewHolder) viewHolder;
            holder.titleView.setText(item.getTitle());
            holder.contentView.setText(item.getContent());
            holder.timeView.setText(item.getTime());
            // The marker shows only when remind equals REMIND_ON. INVISIBLE keeps its space, so
            // rows line up either way.
            holder.imageView.setVisibility(item.getRemind() == REMIND_ON ? View.VISIBLE : View.INVISIBLE);
            // GONE removes the button's space when there is no link.
            holder.actionButton.setVisibility(TextUtils.isEmpty(item.getUrl()) ? View.GONE : View.VISIBLE);
            // A new listener is attached on every bind because rows are recycled. Capturing item
            // keeps the button tied to the message now shown in this row.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMessage(activity, item);
                }
            });
            // Rows are highlighted only while selecting. onDestroyActionMode also empties the
            // selection and redraws.
            holder.itemLayout.setSelected(activity.actionMode != null && activity.selectedMessages.contains(item));
        }
    }

    /**
     * 选择模式下点击切换选中，否则打开消息链接
     */
    static class PushMessageItemClickListener implements AdapterView.OnItemClickListener {
        private final PushMessageActivity activity;

        PushMessageItemClickListener(PushMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts header rows so the position maps into messages. A position outside that
            // range is ignored.
            int index = position - activity.listView.getHeaderViewsCount();
            if (index < 0 || index >= activity.messages.size()) {
                return;
            }
            // In selection mode a tap toggles the row instead of opening its link.
            if (activity.actionMode != null) {
                toggleSelection(activity, activity.messages.get(index));
            } else {
                openMessage(activity, activity.messages.get(index));
            }
        }
    }

    /**
     * 长按进入选择模式并选中该消息
     */
    static class PushMessageItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private final PushMessageActivity activity;

        PushMessageItemLongClickListener(PushMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int index = position - activity.listView.getHeaderViewsCount();
            if (index < 0 || index >= activity.messages.size()) {
                return false;
            }
            // The mode is started only once. In an open mode a long press acts like a tap, so
            // long-pressing a selected row deselects it.
            if (activity.actionMode == null) {
                activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
            }
            toggleSelection(activity, activity.messages.get(index));
            // Returning true consumes the press, so the ordinary click does not follow.
            return true;
        }
    }

    /**
     * 选择模式：标题显示已选数量，菜单“全选/取消全选”
     */
    static class PushMessageActionModeCallback implements ActionMode.Callback {
        /**
         * Id of the single menu item, used both to find it for relabelling and to recognise its
         * clicks.
         */
        private static final int MENU_SELECT_ALL = 1;
        private final PushMessageActivity activity;

        PushMessageActionModeCallback(PushMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Added once with the select label. onPrepareActionMode relabels it each time the mode
            // is invalidated.
            menu.add(Menu.NONE, MENU_SELECT_ALL, Menu.NONE, "全选")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem item = menu.findItem(MENU_SELECT_ALL);
            if (item != null) {
                // Shows the clear-all label when everything is selected, and the select-all label
                // otherwise.
                item.setTitle(activity.allSelected ? "取消全选" : "全选");
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == MENU_SELECT_ALL) {
                // Works as a toggle: the selection is emptied first and refilled with every loaded
                // message only when not all were selected. For example, 2 of 5 selected becomes 5,
                // and 5 of 5 becomes 0.
                activity.selectedMessages.clear();
                if (!activity.allSelected) {
                    activity.selectedMessages.addAll(activity.messages);
                }
                // updateSelectionTitle recomputes allSelected and invalidates the mode, which
                // relabels the item for the next tap.
                activity.updateSelectionTitle();
                activity.adapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // However the mode closes, all selection state is reset so the next long press starts
            // fresh, and the redraw removes the highlights.
            activity.actionMode = null;
            activity.selectedMessages.clear();
            activity.allSelected = false;
            activity.adapter.notifyDataSetChanged();
        }
    }
}
