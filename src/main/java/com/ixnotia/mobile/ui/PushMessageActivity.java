package com.ixnotia.mobile.ui;

import android.content.Context;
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
    protected LayoutInflater inflater;
    PushMessageDao messageLoader;
    ListView listView;
    private View progressBar;
    ActionMode actionMode;
    private int visibleItemCount;
    private int scrollState;
    private int pageIndex = 1;
    private int pageSize = 20;
    private boolean hasMore = true;
    boolean allSelected = false;
    List<PushMessage> messages = new ArrayList<PushMessage>();
    List<PushMessage> selectedMessages = new ArrayList<PushMessage>();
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
        messageLoader = new PushMessageDao(this);
        progressBar = findViewById(R.id.progressBar1);
        listView = (ListView) findViewById(R.id.lv_pushlistView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new PushMessageItemClickListener(this));
        listView.setOnItemLongClickListener(new PushMessageItemLongClickListener(this));
        registerAction("com.ixnotia.mobile.action.REFRESH_PUSH_MESSAGE");
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (hasMore) {
            progressBar.setVisibility(View.VISIBLE);
            List<PushMessage> thisList = messageLoader.getMessages(pageIndex, pageSize);
            if (thisList.size() > 0) {
                if (pageIndex <= 1) {
                    messages.clear();
                    selectedMessages.clear();
                    updateSelectionTitle();
                }
                messages.addAll(thisList);
                adapter.notifyDataSetChanged();
                pageIndex++;
                hasMore = true;
            } else {
                hasMore = false;
            }
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.ixnotia.mobile.action.REFRESH_PUSH_MESSAGE".equals(intent.getAction())) {
            pageIndex = 1;
            hasMore = true;
            loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadMoreIfAtBottom();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    private void loadMoreIfAtBottom() {
        if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE) {
            if (hasMore) {
                loadData();
            }
        }
    }

    final void updateSelectionTitle() {
        if (actionMode != null) {
            actionMode.setTitle(getString(R.string.selection, selectedMessages.size()));
            if (selectedMessages.size() == messages.size()) {
                allSelected = true;
            }
            if (selectedMessages.size() == 0) {
                allSelected = false;
            }
            if (actionMode != null) {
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
}
