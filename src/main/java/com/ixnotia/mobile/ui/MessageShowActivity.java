/*
 * Shows the locally stored messages of one category in a pull-to-refresh list and routes each tap
 * to another screen, broadcast or dialog. initData3 reads a numeric type and a MessageType name
 * from the launching intent, opens a DatabaseHelper for the saved account, and starts
 * loadMessages, which reads a page on a worker thread and appends it to the shared messages list
 * on the main thread. MessageAdapter hands row inflation and binding to the selected MessageType
 * constant, whose holders record each row's index so a long press can find and delete its model.
 * Taps are dispatched on each message's own type code, and the options menu clears every stored
 * message of the numeric type.
 */
package com.ixnotia.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.database.DatabaseHelper;
import com.ixnotia.mobile.model.CommunicateModel;
import com.ixnotia.mobile.model.MessageCenterModel;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 消息展示
 */
public class MessageShowActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Intent extra key for the int that is passed to the store's page query and to its delete-all
     * call; when the extra is missing the value defaults to 0.
     */
    public static final String EXTRA_TYPES = "extra_types";
    /**
     * Intent extra key for the name of a MessageType constant. initData3 passes it to
     * MessageType.valueOf, so it must match a constant exactly: a missing extra throws
     * NullPointerException and an unknown name throws IllegalArgumentException.
     */
    public static final String EXTRA_TYPE = "extra_type";

    /**
     * Static because the MessageType constants are static and load avatars and product pictures
     * through it directly. It is assigned in initViews, which has to run before any row is bound.
     */
    private static AQuery imageQuery;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Backing list for MessageAdapter, in the order pages arrive. It is created in initData3, so
     * getCount reports zero rows while it is still null; it is changed only on the main thread.
     */
    private ArrayList<MessageCenterModel> messages;

    private int type;
    /**
     * One constant serves the whole list: it chooses the title, the row layout, the holder class
     * and the binder for every row.
     */
    private MessageType messageType;

    private MessageAdapter adapter;

    /**
     * Message store for the current account, opened in initData3; paging, single deletes and
     * clear-all all go through it.
     */
    private DatabaseHelper store = null;
    /**
     * Number of rows already loaded, used as the start of the next page. Example: after pages of
     * 20 and 20 rows offset is 40 and the next query starts at row 40; onRefresh resets it to 0.
     */
    private int offset = 0;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Returns the inflated view without attaching it to container, as the false flag requests.
        return inflater.inflate(R.layout.activity_show_message, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter is attached before messages exists; getCount's null check keeps the first
        // layout pass at zero rows.
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        imageQuery = new AQuery(this);
        imageQuery = aQuery;

        refreshLayout.setOnRefreshListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        // The toolbar title is cleared here and set from messageType in initData3.
        setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia); // 自定义Home 图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // No request parameters are supplied; the rows come from the local store through
        // loadMessages.
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        // This numeric type selects which stored messages are paged in loadMessages and which are
        // wiped by the delete-all menu. It is separate from messageType, which only drives the title and
        // the rows.
        type = getIntent().getIntExtra(EXTRA_TYPES, 0);
        messageType = MessageType.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
        setTitle(messageType.title);
        String account = LoginManager.loadSavedAccount();
        // Each account has its own table. A saved account "abc" gives "user_abc"; a null or empty
        // account falls back to "user".
        String dbTableName = TextUtils.isEmpty(account) ? "user" : "user_" + account;
        store = new DatabaseHelper(this, dbTableName);
        // The list must exist before loadMessages runs, because its main-thread callback appends
        // to it.
        messages = new ArrayList<>();
        loadMessages();
    }

    /**
     * Each holder class caches one row's child views and is stored as that row's tag; the bindView
     * of the constant that created it casts it back.
     */
    private static class SystemMessageHolder extends MessageHolder {
        public TextView content, time, title;
        public ImageView icon;
    }

    private static class WalletMessageHolder extends MessageHolder {
        public TextView content, time, title;
        public ImageView icon;
    }

    /**
     * Adds the button whose label bindView takes from the message's extra text.
     */
    private static class SupplyMessageHolder extends MessageHolder {
        public TextView content, time, title;
        public ImageView icon;
        public Button supplyButton;
    }

    private static class OrderMessageHolder extends MessageHolder {
        public TextView content, time, title;
        public ImageView icon;
    }

    /**
     * Adds the right-hand product picture and the "good" icon that replaces the text for some
     * interactions.
     */
    private static class CommunicateMessageHolder extends MessageHolder {
        public TextView content, time, title;
        public ImageView icon, rightPic;
        public ImageView goodIcon;
    }

    /**
     * Base of every holder. position is rewritten on each bind, so onItemLongClick can map a
     * pressed row view back to its current index in messages.
     */
    private static class MessageHolder {
        public int position;
    }

    /**
     * Reads the page that starts at offset on a new thread, then appends it on the main thread.
     * start is copied before the thread begins so the callback can compare it with offset.
     * Example: with offset 20, a page of 15 rows raises offset to 35, while an empty page leaves
     * offset unchanged and only redraws and stops the spinner.
     */
    public void loadMessages() {
        final int start = offset;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read runs on the worker thread so it does not block the UI; start
                // is the row offset of this page.
                final ArrayList<MessageCenterModel> temp = store.queryMessages(type, false, start);
                // The list, offset, adapter and refresh spinner are touched only on the main
                // thread. A page whose start no longer matches offset is stale and is dropped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (start == offset) {
                            offset += temp.size();
                            if (temp.size() != 0) {
                                messages.addAll(temp);
                            }
                        }
                        // The adapter is reattached only when the list has none; otherwise a
                        // change notice is enough to redraw the rows.
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Runs for dropped pages as well, so a discarded result still ends the
                        // refresh indicator.
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        // Paging restarts from the first row. Clearing on the main thread means an earlier page
        // with a nonzero start that is still loading is discarded rather than appended to the new
        // list.
        offset = 0;
        messages.clear();
        loadMessages();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The click is dispatched on the message's own type code, not on messageType. Any code without a
        // case falls to the default dialog showing the title and content.
        MessageCenterModel m = messages.get(position);
        switch (m.type) {
            // Code 10 calls ImManager's showWaiting only when the message has a sender id; without
            // one the tap does nothing.
            case 10:
                if (m.senderId != null) {
                    ImManager.getInstance().showWaiting(this);
                    break;
                }
                break;
            // Code 11 parses a CommunicateModel from the JSON extra and opens its transfer URL in
            // WebExActivity, with each {tiket} placeholder replaced by the current ticket. If the
            // extra parses to null, nothing opens.
            case 11: {
                Intent intent1 = new Intent(this, WebExActivity.class);
                CommunicateModel model = JSON.parseObject(m.extra, CommunicateModel.class);
                if (model != null) {
                    Intent intent = new Intent(this, WebExActivity.class);
                    intent.putExtra("url", model.transferUrl.replaceAll("\\{tiket\\}", AppContext.getInstance().getTicket()));
                    intent.putExtra("change_href", true);
                    startActivity(intent);
                }
            }
            break;
            // Code 20 always opens the system message screen, whatever the message holds.
            case 20: {
                startActivity(new Intent(this, SystemMessageActivity.class));
            }
            break;
            // Code 21 hands objectUrl to a PARSE_URL broadcast for a receiver to handle; no screen
            // is started here, and a null objectUrl makes the tap do nothing.
            case 21: {
                if (m.objectUrl != null) {
                    Intent intent = new Intent("com.ixnotia.mobile.action.PARSE_URL");
                    intent.putExtra("url", m.objectUrl);
                    sendBroadcast(intent);
                }
            }
            break;
            case 30: {
                Intent intent = new Intent(this, WalletActivity.class);
                startActivity(intent);
            }
            break;
            // Code 31 opens the order detail with isSell 1 when objectId names an order; otherwise
            // it opens the order list with isSoldFocus false.
            case 31: {
                if (m.objectId != null) {
                    Intent intent = new Intent(this, OrderDetailActivity.class);
                    intent.putExtra("isSell", 1);
                    intent.putExtra("supplierOrderId", m.objectId);
                    this.startActivity(intent);
                } else {
                    Intent intent = new Intent(this, OrdersListActivity.class);
                    intent.putExtra("isSoldFocus", false);
                    startActivity(intent);
                }
            }
            break;
            // Code 32 follows the same pattern with isSell 2; without objectId it opens the order
            // list with no extras.
            case 32: {
                if (m.objectId != null) {
                    Intent intent = new Intent(this, OrderDetailActivity.class);
                    intent.putExtra("isSell", 2);
                    intent.putExtra("supplierOrderId", m.objectId);
                    this.startActivity(intent);
                } else {
                    startActivity(new Intent(this, OrdersListActivity.class));
                }
            }
            break;
            // Code 33 fills the configured notification URL template, replacing {orderno} with
            // objectId. The replacement is skipped when the template is empty, and url is then
            // passed on unchanged.
            case 33: {
                if (m.objectId != null) {
                    String url = UrlConfig.getUrl(this, "OKWWAPURL_ORDER_NOTIFICATION");
                    if (!TextUtils.isEmpty(url)) {
                        url = url.replaceAll("\\{orderno\\}", m.objectId);
                    }
                    String title = this.getResources().getString(R.string.txt_check_delivery_title);
                    Intent intent = new Intent(this, WebExActivity.class);
                    intent.putExtra("change_href", true);
                    intent.putExtra("url", url);
                    this.startActivity(intent);
                }
            }
            break;
            // Codes 40 and 42 only send the CLICK_SELF and CLICK_APPLY broadcasts. Code 41 is an
            // explicit no-op so that it does not fall through to the default dialog.
            case 40: {
                Intent clickIntent = new Intent("com.ixnotia.mobile.action.CLICK_SELF");
                sendBroadcast(clickIntent);
                break;
            }
            case 41: {
                break;
            }
            case 42: {
                Intent clickIntent = new Intent("com.ixnotia.mobile.action.CLICK_APPLY");
                sendBroadcast(clickIntent);
                break;
            }
            // Code 53 takes the same path as code 11: parse the extra, replace the ticket
            // placeholder, and open WebExActivity.
            case 53:
                CommunicateModel model = JSON.parseObject(m.extra, CommunicateModel.class);
                if (model != null) {
                    Intent intent = new Intent(this, WebExActivity.class);
                    intent.putExtra("url", model.transferUrl.replaceAll("\\{tiket\\}", AppContext.getInstance().getTicket()));
                    intent.putExtra("change_href", true);
                    startActivity(intent);
                }
                break;
            default:
                // The dialog's only button just dismisses it.
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(m.title)
                        .setMessage(m.content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                dialog.show();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        // A window feature has to be requested before the dialog's content is created, which is
        // why this call comes before show.
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.show();
        confirmDialog.setBodyText("是否删除此消息？");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The index comes from the holder tag written in bindView, so it is the position
                // this row view was last bound to.
                MessageHolder holder = (MessageHolder) view.getTag();
                // The model is removed from memory and the list redrawn first; the store delete
                // then runs on the main thread with the removed model.
                MessageCenterModel remove = messages.remove(holder.position);
                adapter.notifyDataSetChanged();
                store.deleteMessage(remove);
            }

            @Override
            public void onCancel() {

            }
        });
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }


    /**
     * Each constant pairs a screen title and a row layout with its own holder setup and binding.
     * getView calls initHolder once for each newly inflated view and bindView on every display.
     * All constants inflate item_message_box, so they differ only in which children their holders
     * look up and how those children are filled.
     */
    public enum MessageType {
        /**
         * The three order-style constants bind identically: the title, the sender avatar or the
         * shop icon as fallback, the content, and the formatted time.
         */
        ORDERSALE("订单消息-销售", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                OrderMessageHolder holder = new OrderMessageHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                OrderMessageHolder holder = (OrderMessageHolder) v.getTag();
                holder.position = position;
                holder.title.setText(m.title);
                if (m.senderAvatar != null) {
                    // Loads the avatar with AQuery memory and file caching, no target width, the
                    // shop drawable as fallback, and a fade-in for network loads.
                    imageQuery.id(holder.icon).image(m.senderAvatar, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                } else {
                    // Setting the default icon explicitly clears any avatar left on a recycled
                    // row.
                    holder.icon.setImageResource(R.drawable.ic_shop);
                }
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                return v;
            }
        },
        ORDERPURCHASE("订单消息-购买", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                OrderMessageHolder holder = new OrderMessageHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                OrderMessageHolder holder = (OrderMessageHolder) v.getTag();
                holder.position = position;
                holder.title.setText(m.title);
                if (m.senderAvatar != null) {
                    imageQuery.id(holder.icon).image(m.senderAvatar, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_shop);
                }
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                return v;
            }
        },
        LOGISTICS("物流通知", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                OrderMessageHolder holder = new OrderMessageHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                OrderMessageHolder holder = (OrderMessageHolder) v.getTag();
                holder.position = position;
                holder.title.setText(m.title);
                if (m.senderAvatar != null) {
                    imageQuery.id(holder.icon).image(m.senderAvatar, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_shop);
                }
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                return v;
            }
        },
        /**
         * Title, icon and text come from the JSON extra instead of the message fields. When the
         * extra does not parse, the title, the icon and the content visibility keep whatever the
         * recycled view last showed.
         */
        COMMUNICATE("互动消息", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                CommunicateMessageHolder holder = new CommunicateMessageHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.rightPic = (ImageView) convertView.findViewById(R.id.iv_right_pic);
                holder.goodIcon = (ImageView) convertView.findViewById(R.id.iv_good);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                CommunicateMessageHolder holder = (CommunicateMessageHolder) v.getTag();
                CommunicateModel model = JSON.parseObject(m.extra, CommunicateModel.class);
                holder.position = position;

                if (model != null && model.weiName != null) {
                    holder.title.setText(model.weiName);
                }

                if (model != null && model.weiImgUrl != null) {
                    imageQuery.id(holder.icon).image(model.weiImgUrl, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                }

                if (model != null) {
                    // type 2 shows the text, other types show the "good" icon instead
                    if (model.type == 2) {
                        holder.content.setText(m.content);
                        holder.content.setVisibility(View.VISIBLE);
                        holder.goodIcon.setVisibility(View.GONE);
                    } else {
                        holder.content.setVisibility(View.GONE);
                        holder.goodIcon.setVisibility(View.VISIBLE);
                    }
                }
                // The time is set when the model parsed or the message carries a sender time; with
                // neither, the previous time text stays on the view.
                if (model != null && holder.time != null) {
                    holder.time.setText(formatTime(m.senderTime));
                } else if (m != null && m.senderTime != null) {
                    holder.time.setText(formatTime(m.senderTime));
                }
                // The product picture is shown only when the extra names one; otherwise it is
                // hidden so that a recycled row does not keep the last picture.
                if (model != null && model.productsImgUrl != null) {
                    holder.rightPic.setVisibility(View.VISIBLE);
                    imageQuery.id(holder.rightPic).image(model.productsImgUrl, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                } else {
                    holder.rightPic.setVisibility(View.GONE);
                }
                return v;
            }
        },
        /**
         * The three application constants share this binding. A non-null extra becomes the button
         * label; otherwise the button keeps its layout text or the label from a recycled row.
         */
        SUPPLYAPPLY("供应商进驻申请消息", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                SupplyMessageHolder holder = new SupplyMessageHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.supplyButton = (Button) convertView.findViewById(R.id.btn_supply);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                SupplyMessageHolder holder = (SupplyMessageHolder) v.getTag();
                holder.position = position;
                holder.title.setText(m.title);
                if (m.senderAvatar != null) {
                    imageQuery.id(holder.icon).image(m.senderAvatar, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_shop);
                }
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                if (m.extra != null) {
                    holder.supplyButton.setText(m.extra);
                }
                return v;
            }
        },
        SUPPLYAGENTAPPLY("供应商进驻代申请消息", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                SupplyMessageHolder holder = new SupplyMessageHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.supplyButton = (Button) convertView.findViewById(R.id.btn_supply);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                SupplyMessageHolder holder = (SupplyMessageHolder) v.getTag();
                holder.position = position;
                holder.title.setText(m.title);
                if (m.senderAvatar != null) {
                    imageQuery.id(holder.icon).image(m.senderAvatar, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_shop);
                }
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                if (m.extra != null) {
                    holder.supplyButton.setText(m.extra);
                }
                return v;
            }
        },
        AUTHENTICATIONAPPLY("认证点申请消息", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                SupplyMessageHolder holder = new SupplyMessageHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.supplyButton = (Button) convertView.findViewById(R.id.btn_supply);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                SupplyMessageHolder holder = (SupplyMessageHolder) v.getTag();
                holder.position = position;
                holder.title.setText(m.title);
                if (m.senderAvatar != null) {
                    imageQuery.id(holder.icon).image(m.senderAvatar, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_shop);
                }
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                if (m.extra != null) {
                    holder.supplyButton.setText(m.extra);
                }
                return v;
            }
        },
        WALLET("钱包消息", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                WalletMessageHolder holder = new WalletMessageHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                WalletMessageHolder holder = (WalletMessageHolder) v.getTag();
                holder.position = position;
                holder.title.setText(m.title);
                if (m.senderAvatar != null) {
                    imageQuery.id(holder.icon).image(m.senderAvatar, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_shop);
                }
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                return v;
            }
        },
        /**
         * Uses the supply holder but binds the title and icon from the parsed extra. The button is
         * looked up but never labelled here, and a null model gives a null title and the shop
         * icon.
         */
        PURCHASE("采购消息", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                SupplyMessageHolder holder = new SupplyMessageHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.supplyButton = (Button) convertView.findViewById(R.id.btn_supply);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                SupplyMessageHolder holder = (SupplyMessageHolder) v.getTag();
                CommunicateModel model = JSON.parseObject(m.extra, CommunicateModel.class);
                holder.position = position;
                holder.title.setText(model != null ? model.weiName : null);
                if (model != null && model.weiImgUrl != null) {
                    imageQuery.id(holder.icon).image(model.weiImgUrl, true, true, 0, R.drawable.ic_shop, null, AQuery.FADE_IN_NETWORK);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_shop);
                }
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                return v;
            }
        },
        /**
         * Binds only the content, the time and a fixed default icon. The holder never looks up the
         * title view, so the layout's title stays as inflated.
         */
        SYSTEM("系统消息", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                SystemMessageHolder holder = new SystemMessageHolder();
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                SystemMessageHolder holder = (SystemMessageHolder) v.getTag();
                holder.position = position;
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                holder.icon.setImageResource(R.drawable.ic_message_default);
                return v;
            }
        },
        /**
         * Same as SYSTEM, except that the title view is also looked up and filled from the message
         * title.
         */
        ACTIVITYANNOUNCEMENT("活动公告", R.layout.item_message_box) {
            @Override
            public void initHolder(View convertView) {
                SystemMessageHolder holder = new SystemMessageHolder();
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
                convertView.setTag(holder);
            }

            @Override
            public View bindView(View v, MessageCenterModel m, int position) {
                SystemMessageHolder holder = (SystemMessageHolder) v.getTag();
                holder.position = position;
                holder.content.setText(m.content);
                holder.time.setText(formatTime(m.senderTime));
                holder.title.setText(m.title);
                holder.icon.setImageResource(R.drawable.ic_message_default);
                return v;
            }
        };

        /**
         * Shown in the toolbar by initData3.
         */
        String title;
        /**
         * Inflated by MessageAdapter for each new row view.
         */
        int layoutRes;

        MessageType(String title, int layoutRes) {
            this.title = title;
            this.layoutRes = layoutRes;
        }

        /**
         * The defaults do nothing. Every constant overrides both methods, and getView relies on
         * initHolder to set a tag on the view.
         */
        public void initHolder(View convertView) {

        }

        public View bindView(View v, MessageCenterModel m, int position) {
            return null;
        }
    }

    /**
     * Holds no data of its own: it reads the activity's messages list and lets messageType inflate
     * and bind the rows.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages != null ? messages.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they shift after a row is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageCenterModel m = messages.get(position);
            // A view is reused only if it already carries a holder tag, which keeps bindView's
            // cast away from untagged views.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(MessageShowActivity.this, messageType.layoutRes, null);
                messageType.initHolder(convertView);
            }
            messageType.bindView(convertView, m, position);
            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_delete item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_delete_all, menu);
        return true;
    }

    /**
     * 消息的时间显示规则：
     * 1、年份与当前年份不同：显示yyyy-MM-dd HH:mm
     * 2、同年不同月：显示MM-dd HH:mm
     * 3、同月且为前一天：显示“昨天” + HH:mm，其他日期显示MM-dd HH:mm
     * 4、日期在当天内，显示HH:mm
     * @param itemDate 消息日期（毫秒时间戳字符串）
     * @return 格式化后的时间，空或无法解析时返回空字符串
     */
    public static String formatTime(String itemDate) {
        // The empty string is returned for null, empty or non-numeric input, so callers can pass
        // the result straight to setText.
        String time = "";
        if (TextUtils.isEmpty(itemDate)) {
            return time ;
        }
        long td = 0;
        try {
            // The input is epoch milliseconds as text. Decimals, spaces or values outside the long
            // range make parseLong throw, and the method then returns the empty string.
            td = Long.parseLong(itemDate) ;
        }catch (Exception e) {
            return time ;
        }
        // Both instants are formatted in the device's default time zone and split on the pipe into
        // year, month, day, hour, minute and second, which are compared in that order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy|MM|dd|HH|mm|ss");
        String now_time = dateFormat.format(System.currentTimeMillis());
        String item_time = dateFormat.format(td);

        String[] nows = now_time.split("\\|");
        String[] item = item_time.split("\\|");
        // Example: an item from an earlier year gets the full year-month-day form with hours and
        // minutes.
        if (!nows[0].equals(item[0])) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            item_time = dateFormat.format(td);
            return item_time;
        } else if (!nows[1].equals(item[1])) {
            dateFormat = new SimpleDateFormat("MM-dd HH:mm");
            item_time = dateFormat.format(td);
            return item_time;
        } else if (!nows[2].equals(item[2])) {
            // Days are compared as numbers only within the same month. Example: with today the
            // 15th, an item on the 14th at 09:05 shows "昨天 09:05", while the 12th, or any day
            // later than today, shows the month-day form.
            int now_day = Integer.parseInt(nows[2]);
            int item_day = Integer.parseInt(item[2]);
            if (now_day - item_day == 1) {
                dateFormat = new SimpleDateFormat("HH:mm");
                item_time = "昨天 " + dateFormat.format(td);
                return item_time;
            } else {
                dateFormat = new SimpleDateFormat("MM-dd HH:mm");
                item_time = dateFormat.format(td);
                return item_time;
            }
        } else {
            // Same day: hours and minutes only, so a message sent at 08:30 today shows "08:30".
            dateFormat = new SimpleDateFormat("HH:mm");
            item_time = dateFormat.format(td);
            return item_time;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only action_delete does anything here, but every item still returns true, reporting the
        // selection as handled.
        if (id == R.id.action_delete) {
            AlertDialog dialog = new AlertDialog.Builder(MessageShowActivity.this).setMessage("你确定清空所有消息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes every stored row of the numeric type, then empties the in-memory
                    // list and redraws the list on the main thread.
                    store.deleteMessagesByType(type);
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            dialog.show();
        }
        return true;
    }
}
