package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.database.DatabaseHelper;
import com.ixnotia.mobile.model.MessageCenterItemModel;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.utils.DateUtils;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists one row per message category with its total, unread count and latest message, read from a
 * per-account DatabaseHelper. The list refreshes on swipe, on a push broadcast and on return from
 * MessageShowActivity.
 */
public class MessageCenterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private MessageAdapter adapter;
    private MessageViewHolder currentHolder;
    private List<MessageCenterItemModel> items = new ArrayList<MessageCenterItemModel>();
    private DatabaseHelper messageStore = null;
    private boolean hasMessages=false;
    public static final int REQUEST_REFRESH = 1;
    public static final int MSG_REFRESH = 1;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (MSG_REFRESH == msg.what) {
                reloadMessages();
                // Clears any MSG_REFRESH still queued, so a burst of refresh requests collapses
                // into this single reload.
                handler.removeMessages(MSG_REFRESH);
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_message_center, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(this);
        emptyLayout= (RelativeLayout) findViewById(R.id.rl_no_message);
        listView = (ListView) findViewById(R.id.lv_message_center);
        listView.setOnItemClickListener(this);
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        final String account = LoginManager.loadSavedAccount();
        // Each account gets its own message store, e.g. account "abc" uses key "user_abc". With no
        // saved account, all data goes to the shared key "user".
        final String userKey = TextUtils.isEmpty(account) ? "user" : "user_" + account;
        messageStore = new DatabaseHelper(this, userKey);
        // Categories are created only when a ticket exists. Without one, items stays empty and the
        // empty view is shown.
        if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            loadDefaultItems();
        }
        reloadMessages();
        // Must match the action checked in onBroadcastReceived, or pushes never trigger a refresh.
        registerAction("com.ixnotia.mobile.action.PUSH_MESSAGE");
    }

    /**
     * Clears first, so calling this again rebuilds the list instead of duplicating rows. Each type
     * code here has to match a branch in onItemClick and the type stored with messages.
     */
    public void loadDefaultItems() {
        items.clear();
        MessageCenterItemModel buyItem = new MessageCenterItemModel();
        buyItem.setTitle("订单消息-购买");
        buyItem.setType(31);
        buyItem.setImgId(R.drawable.ic_message_center_buy);
        items.add(buyItem);
        MessageCenterItemModel saleItem = new MessageCenterItemModel();
        saleItem.setTitle("订单消息-销售");
        saleItem.setType(32);
        saleItem.setImgId(R.drawable.ic_message_center_sell);
        items.add(saleItem);
        MessageCenterItemModel teamItem = new MessageCenterItemModel();
        teamItem.setTitle("互动消息");
        teamItem.setType(11);
        teamItem.setImgId(R.drawable.ic_message_center_team);
        items.add(teamItem);
        MessageCenterItemModel chatItem = new MessageCenterItemModel();
        chatItem.setTitle("聊天消息");
        chatItem.setType(10);
        chatItem.setImgId(R.drawable.ic_message_center_chat);
        items.add(chatItem);
        MessageCenterItemModel supplyItem = new MessageCenterItemModel();
        supplyItem.setTitle("供应商进驻申请消息");
        supplyItem.setType(40);
        supplyItem.setImgId(R.drawable.ic_message_center_shenqing);
        items.add(supplyItem);
        MessageCenterItemModel supplyAgentApply = new MessageCenterItemModel();
        supplyAgentApply.setTitle("供应商进驻代申请消息");
        supplyAgentApply.setType(41);
        supplyAgentApply.setImgId(R.drawable.ic_message_center_daishenqing);
        items.add(supplyAgentApply);
        MessageCenterItemModel authenticationCheckpoint = new MessageCenterItemModel();
        authenticationCheckpoint.setTitle("认证点申请消息");
        authenticationCheckpoint.setType(42);
        authenticationCheckpoint.setImgId(R.drawable.ic_message_center_renzhengdian);
        items.add(authenticationCheckpoint);
        MessageCenterItemModel walletItem = new MessageCenterItemModel();
        walletItem.setTitle("钱包消息");
        walletItem.setType(30);
        walletItem.setImgId(R.drawable.ic_message_center_money);
        items.add(walletItem);
        MessageCenterItemModel systemItem = new MessageCenterItemModel();
        systemItem.setTitle("系统消息");
        systemItem.setType(20);
        systemItem.setImgId(R.drawable.ic_message_center_system);
        items.add(systemItem);
        MessageCenterItemModel activityItem = new MessageCenterItemModel();
        activityItem.setTitle("活动公告");
        activityItem.setType(21);
        activityItem.setImgId(R.drawable.ic_message_center_huodong);
        items.add(activityItem);

        MessageCenterItemModel wuliu = new MessageCenterItemModel();
        wuliu.setTitle("物流通知");
        wuliu.setType(33);
        wuliu.setImgId(R.drawable.ic_message_center_you);
        items.add(wuliu);
    }

    /**
     * Queries the store on the calling thread. The UI update is posted through runOnUiThread,
     * which runs at once when already on the UI thread.
     */
    public void reloadMessages() {
        refreshLayout.setRefreshing(true);
        for (int i=0;i<items.size();i++) {
            final MessageCenterItemModel itemModel = items.get(i);
            itemModel.setAllNum(messageStore.countMessagesByType(itemModel.getType()));
            itemModel.setUnReadNum(messageStore.countUnreadMessages(itemModel.getType()));
            itemModel.setModel(messageStore.getLastMessageByType(itemModel.getType()));
        }
        // Sorts in place using the model's own ordering, after counts and last messages are filled
        // in.
        Collections.sort(items);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    // The adapter copies only categories with messages. This list keeps every
                    // category, so list positions refer to the adapter's copy, not to items.
                    adapter.updateItems(items);
                }
                updateEmptyView();
                refreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Caches row views in the convertView tag, so recycled rows skip findViewById.
     */
    class  MessageViewHolder{
        LinearLayout container;
        TextView titleView;
        TextView numView;
        TextView timeView;
        TextView lastMessageView;
        ImageView iconView;
    }

    /**
     * Holds a filtered copy of the categories. Positions passed to getItem and onItemClick index
     * this copy.
     */
    private class MessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<MessageCenterItemModel> items = new ArrayList<MessageCenterItemModel>();

        public MessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        // Only message types that contain at least one message are shown
        public synchronized void updateItems(List<MessageCenterItemModel> items) {
            this.items.clear();
            for (int i = 0; i < items.size(); i++){
                MessageCenterItemModel model = items.get(i);
                if (model.getAllNum() > 0) {
                    this.items.add(model);
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // currentHolder is an activity field reused by every getView call. It is valid
                // only for the row currently being bound.
                currentHolder = new MessageViewHolder();
                convertView = inflater.inflate(R.layout.item_message_center, parent, false);
                currentHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_message);
                currentHolder.titleView = (TextView) convertView.findViewById(R.id.tv_message_text);
                currentHolder.numView = (TextView) convertView.findViewById(R.id.tv_nums);
                currentHolder.lastMessageView = (TextView) convertView.findViewById(R.id.tv_last_message);
                currentHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                currentHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_message_icon);
                convertView.setTag(currentHolder);
            } else {
                currentHolder = (MessageViewHolder) convertView.getTag();
            }
            // A position outside the list returns the row unbound, keeping whatever the recycled
            // view showed.
            if (position >=0 && position < items.size()) {
                final MessageCenterItemModel itemModel = items.get(position);
                currentHolder.titleView.setText(itemModel.getTitle());
                currentHolder.iconView.setImageResource(itemModel.getImgId());

                // Shows "sender:content" when a sender name is present, the content alone
                // otherwise, and blank when the category has no message. Every branch sets the
                // text, so recycled rows never keep another row's message.
                if (itemModel.getModel()!=null&&itemModel.getModel().senderName != null&&!TextUtils.isEmpty(itemModel.getModel().senderName)) {
                    currentHolder.lastMessageView.setText(itemModel.getModel().senderName + ":" + itemModel.getModel().content);
                }
                else {
                    if (itemModel.getModel()!=null){
                        currentHolder.lastMessageView.setText(itemModel.getModel().content);
                    }else {
                        currentHolder.lastMessageView.setText("");
                    }
                }
                // A failed timestamp conversion is only logged, so the unread badge below is still
                // bound.
                try{
                    if (itemModel.getModel()!=null) {
                        currentHolder.timeView.setText(DensityUtils.formatTime(MessageCenterActivity.this, DateUtils.formatTimestamp(itemModel.getModel().senderTime)));
                    }else {
                        currentHolder.timeView.setText("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                int nums = itemModel.getUnReadNum();
                // No badge at zero unread. Any other count is shown as a number.
                if (nums == 0) {
                    currentHolder.numView.setVisibility(View.GONE);
                }else {
                    currentHolder.numView.setVisibility(View.VISIBLE);
                    currentHolder.numView.setText(String.valueOf(nums));
                }
            }
            return convertView;
        }
    }

    /**
     * Reloads at once, and again when the handler processes MSG_REFRESH. That handler pass also
     * drops any other refresh messages already queued.
     */
    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(MSG_REFRESH);
        reloadMessages();
        updateEmptyView();
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the push action registered in initData causes a refresh. Other broadcasts are
        // ignored.
        if ("com.ixnotia.mobile.action.PUSH_MESSAGE".equals(action)) {
            onRefresh();
        }
    }


    /**
     * Shows the empty layout when no category holds a message, including when items is empty
     * because no ticket was present.
     */
    public void updateEmptyView(){
        if (items != null){
            hasMessages = false;
            for (int i=0;i<items.size();i++){
                if (items.get(i).getAllNum()>0){
                    hasMessages = true;
                }
            }
            if (hasMessages){
                emptyLayout.setVisibility(View.GONE);
            }else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * position indexes the adapter's filtered list. Row views are read from the clicked view, so
     * the badge can be hidden without waiting for a reload.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TextView TV_num= (TextView) view.findViewById(R.id.tv_nums);
        TextView TV_lastMessage = (TextView) view.findViewById(R.id.tv_last_message);

        MessageCenterItemModel model = (MessageCenterItemModel) adapter.getItem(position);
        int type = model.getType();
        // Stays null for types with no branch below. Type 10 needs no name because it goes to the
        // IM module.
        String tp =null;
        if(type == 31){
            tp =MessageShowActivity.MessageType.ORDERPURCHASE.toString();
        }else if (type == 32){
            tp =MessageShowActivity.MessageType.ORDERSALE.toString();
        }else if(type == 33){
            tp =MessageShowActivity.MessageType.LOGISTICS.toString();
        }else if (type == 11){
            tp =MessageShowActivity.MessageType.COMMUNICATE.toString();
        }else if (type == 40){
            tp = MessageShowActivity.MessageType.SUPPLYAPPLY.toString();
        }else if (type == 41){
            tp = MessageShowActivity.MessageType.SUPPLYAGENTAPPLY.toString();
        }else if (type == 42){
            tp = MessageShowActivity.MessageType.AUTHENTICATIONAPPLY.toString();
        }else if (type == 30){
            tp =MessageShowActivity.MessageType.WALLET.toString();
        }else if (type == 53){
            tp =MessageShowActivity.MessageType.PURCHASE.toString();
        }else if (type == 20){
            tp =MessageShowActivity.MessageType.SYSTEM.toString();
        }else if (type == 21){
            tp =MessageShowActivity.MessageType.ACTIVITYANNOUNCEMENT.toString();
        }
        // Chat messages are handled by the IM module instead of MessageShowActivity
        if (type == 10){
            ImManager.getInstance().showWaiting(MessageCenterActivity.this);
            // Messages are marked read before the chat screen opens, so the next reload counts
            // none as unread.
            messageStore.markMessagesRead(type);
            TV_num.setVisibility(View.GONE);
            TV_lastMessage.setVisibility(View.GONE);
        }else {
            Intent intent = new Intent(this, MessageShowActivity.class);
            intent.putExtra("extra_type", tp);
            // Both the enum name and the numeric type are passed to MessageShowActivity.
            intent.putExtra("extra_types", type);
            messageStore.markMessagesRead(type);
            TV_num.setVisibility(View.GONE);
            startActivityForResult(intent, REQUEST_REFRESH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancel, refreshes the counts after MessageShowActivity
        // returns.
        if (requestCode == REQUEST_REFRESH) {
            onRefresh();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
