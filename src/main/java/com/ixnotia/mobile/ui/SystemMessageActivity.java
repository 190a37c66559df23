/*
 * Shows the server's system notifications in a pull-to-refresh list and opens a web page or a
 * product detail screen when an entry is tapped. initViews resets the stored unread count,
 * broadcasts the change and wires the list, its header, adapter and click routing. initData3 asks
 * for one page using pageIndex and pageSize, puts the entries at the front of notifications, then
 * posts a Handler message that refreshes the adapter and repositions the list. hasMore, pageIndex
 * and loading are shared by onRefresh, onNewIntent and the push broadcast handler. Setting
 * pageIndex back to 1 makes the next successful response replace the list instead of adding to it.
 */
package com.ixnotia.mobile.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.ExitingAppManager;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.GoodsItem;
import com.ixnotia.mobile.model.GoodsItemDetailResult;
import com.ixnotia.mobile.model.NewCustomNotification;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.PushHelper;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统通知
 */
public class SystemMessageActivity extends BaseAQActivity implements XListView.OnXListViewListener {

    private View progressBar;
    private View headerView;
    private TextView footerText;
    private XListView listView;

    /**
     * Paging data from the last successful response; it decides whether another page may be
     * requested.
     */
    private PagingInfo pagingInfo;
    /**
     * Backing list read directly by the adapter, so every change to it needs notifyDataSetChanged.
     * Each page is put in front of older entries, and its own order is reversed: a page [a, b, c]
     * on top of [x] becomes [c, b, a, x].
     */
    private List<NewCustomNotification> notifications = new ArrayList<>();
    /**
     * Once false, initData3 sends nothing until onNewIntent or a push broadcast sets it back to
     * true.
     */
    private boolean hasMore = true;
    /**
     * One-based page to ask for next. A value of 1 makes the next success clear the list first.
     */
    private int pageIndex = 1;
    private int pageSize = 5;

    /**
     * Adapter whose rows come straight from notifications and are built from ViewHolder instances.
     */
    private ItemListAdapter<NewCustomNotification> adapter = new ItemListAdapter<NewCustomNotification>() {

        @Override
        protected List<NewCustomNotification> getItems() {
            return notifications;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            // Inflated with no parent, so the root's layout params are not taken from the list.
            return inflater.inflate(R.layout.item_system_message, null);
        }

        @Override
        protected Holder createHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.tvTime = (TextView)view.findViewById(R.id.tv_time);
            holder.tvTitle = (TextView)view.findViewById(R.id.tv_title);
            holder.tvContent = (TextView)view.findViewById(R.id.tv_content);
            holder.tvMore = (TextView)view.findViewById(R.id.tv_more);
            // One listener per holder; it reads the row's notification from the tag that bindView
            // sets, so it follows the row as it is reused. Nothing opens when the notification has
            // no URL.
            holder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewCustomNotification notification = (NewCustomNotification)v.getTag();
                    if(!TextUtils.isEmpty(notification.getUrl())){
                        Intent intent = new Intent(SystemMessageActivity.this,WebExActivity.class);
                        intent.putExtra("url",notification.getUrl());
                        intent.putExtra("change_href",true);
                        startActivity(intent);
                    }

                }
            });
            holder.ivPic = (ImageView)view.findViewById(R.id.iv_pic);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The picture spans the screen width minus 32dp. For example, a 1080 px screen at
            // density 3 gives 1080 - 96 = 984 px wide and 984 * 4 / 3 = 1312 px tall until an
            // image arrives.
            params.width = AppContext.getInstance().getScreenWidth() - DensityUtils.dip2px(SystemMessageActivity.this,32);
            params.height = params.width * 4/3;
            holder.ivPic.setLayoutParams(params);
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, NewCustomNotification notification) {
            ViewHolder viewHolder = (ViewHolder)holder;
            // Must be set on every bind, or a reused row's "more" link would open the previous
            // notification's URL.
            viewHolder.tvMore.setTag(notification);
            viewHolder.tvTime.setText(notification.getTime());
            viewHolder.tvTitle.setText(notification.getTitle());
            viewHolder.tvContent.setText(notification.getMinTitle());

            if(!TextUtils.isEmpty(notification.getImgUrl())){
                loadImage(notification.getImgUrl(),viewHolder.ivPic);
            }else{
                // Clears any image left on a reused row and puts the height back to 4/3 of the
                // width, since a loaded bitmap's callback may have changed it.
                aQuery.id(viewHolder.ivPic).clear();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.ivPic.getLayoutParams();
                params.height = params.width * 4/3;
                viewHolder.ivPic.setLayoutParams(params);
            }
        }
        //加载图片
        private void loadImage(String imgUrl, ImageView imageView) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_product);
            Bitmap placeHolder = ((BitmapDrawable)drawable).getBitmap();
            BitmapAjaxCallback callback = new BitmapAjaxCallback(){

                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // The base callback shows the bitmap first. The height is then scaled to the
                    // fixed width: a 600x800 image on a 984 px width gives a scale of 1.64 and a
                    // height of 1312 px.
                    super.callback(url, iv, bm, status);
                    if (bm == null) {
                        return;
                    }
                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    float scale = (float)(AppContext.getInstance().getScreenWidth() - DensityUtils.dip2px(SystemMessageActivity.this,32))/width;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)iv.getLayoutParams();
                    params.height = (int)(height * scale);
                    iv.setLayoutParams(params);
                }
            };
            // Cached in memory and on disk. The placeholder shows while loading, ic_product shows
            // on failure, and the fade-in applies to network loads.
            callback.url(imgUrl).memCache(true).fileCache(true).fallback(R.drawable.ic_product).preset(placeHolder)
                    .animation(AQuery.FADE_IN_NETWORK);
            aQuery.id(imageView).image(callback);
        }
    };

    /**
     * Runs after a non-empty page arrives. msg.arg1 holds the page number that was requested and
     * msg.obj holds the new entries.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            adapter.notifyDataSetChanged();
            List objs = (List)msg.obj;
            // Positions count the header. For page 1 with 5 entries and 1 header, the list selects
            // position 5, the last new row. For later pages it puts position 6, the first row that
            // was already shown, at the header's height from the top, so the view stays near where
            // the user was after the rows above it are added.
            if(msg.arg1 == 1) {
                listView.setSelection(objs.size()+listView.getHeaderViewsCount()-1);
            }else{
                scrollToOffset(objs.size()+listView.getHeaderViewsCount(),headerView.getHeight());
            }
        }
        @TargetApi(21)
        private void scrollToOffset(int lastVisibleItem, int height) {
            listView.setSelectionFromTop(lastVisibleItem,height);
        }
    };
    private LoadingDialog loadingDialog;
    private LayoutInflater inflater;
    private boolean loading;
    public static final String ACTION_UPDATE_STATUS = "action_update_status";
    /**
     * Put in front of the push client id in the push_token request parameter.
     */
    public static final String PUSH_TOKEN_PREFIX = "umeng[android]:";

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_system_message);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getLayoutInflater();
        inflater = LayoutInflater.from(this);

        Context context = this;
        // Opening this screen counts all messages as read. commit writes the zero synchronously,
        // and only then is the broadcast sent, so receivers of that action read the new count.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("message_count", 0);
        edit.commit();
        Intent intent = new Intent();
        intent.setAction("action__message_count_change");
        sendBroadcast(intent);

        progressBar = findViewById(R.id.progressBar1);
        // The header is added before setAdapter. It shifts every item position by
        // getHeaderViewsCount().
        headerView = inflater.inflate(R.layout.item_system_message_header, null);
        listView = (XListView)findViewById(R.id.listview);
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header are ignored. Other positions are mapped back to notifications
                // by subtracting the header count.
                if(position >= listView.getHeaderViewsCount()) {
                    final NewCustomNotification detail = notifications.get(position - listView.getHeaderViewsCount());
                    // A new dialog is made on each tap; getProgressView hands out whichever one
                    // was made last.
                    loadingDialog = new LoadingDialog(SystemMessageActivity.this);
                    if(detail != null) {
                        final String url = detail.getUrl();
                        // Types 2 and 5 open the URL in WebExActivity and type 3 fetches the
                        // product detail. Any other type does nothing.
                        switch (detail.getType()) {
                            case 2:
                            case 5:
                                if (TextUtils.isEmpty(url)) {
                                    Toast.makeText(SystemMessageActivity.this, "跳转链接异常..", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(SystemMessageActivity.this, WebExActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("change_href", true);
                                    startActivity(intent);
                                }

                                break;
                            case 3://商品详情
                                final String pronum = detail.getWidOrPid();
                                if (TextUtils.isEmpty(pronum)) {
                                    Toast.makeText(SystemMessageActivity.this, "该商品不存在..", Toast.LENGTH_SHORT).show();
                                } else {
                                    // A logged-in user sends the ticket under the key "tiket";
                                    // otherwise the request carries from=1.
                                    Map<String, Object> params = new HashMap();
                                    if(AppContext.getInstance().getTicket() == null){
                                        params.put("from",1);
                                    }else {
                                        params.put("tiket", AppContext.getInstance().getTicket());
                                    }
                                    // The product is asked for in the current shop (weiNo); with none, log in again.
                                    if(AppContext.getInstance().getRandomWeiShop() == null){
                                        LoginManager.getInstance().logout(SystemMessageActivity.this);
                                    }else {
                                        params.put("weiNo", AppContext.getInstance().getRandomWeiShop().getUserId());
                                        params.put("pronum", pronum);
                                        loadingDialog.setMessage(getResources().getString(R.string.getAddress));
                                        AQUtil.RequestInfo request = new AQUtil.RequestInfo(ApiUrls.PRODUCT_DETAIL, params);
                                        request(request, new AQUtil.ResponseCallback() {
                                            @Override
                                            public void onSuccess(CallResponse response) {
                                                // Only the fields the detail screen needs are copied
                                                // into a GoodsItem, which is passed as a JSON string
                                                // extra.
                                                GoodsItemDetailResult res = response.getResult(GoodsItemDetailResult.class);
                                                GoodsItem item = new GoodsItem();
                                                item.setProNum(res.getProNum());
                                                item.setName(res.getName());
                                                item.setImage(res.getImage());
                                                item.setPrice(res.getPrice());
                                                item.setCommission(res.getCommission());
                                                Intent intent = new Intent(SystemMessageActivity.this, MySmallStoreGoodsDetailActivity.class);
                                                intent.putExtra(MySmallStoreGoodsDetailActivity.KEY_GOODS_ITEM, JSON.toJSONString(item));
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onError(int error, String msg) {
                                                Toast.makeText(SystemMessageActivity.this, getResources().getString(R.string.service_data_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // Pull-to-load is off, so pulling down to refresh (onRefresh) is the only way to get
        // further pages.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        // Push messages arrive through onBroadcastReceived.
        registerAction("action_get_push_message");
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // No default request is made; data is loaded in initData3.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Resets paging so the reload below replaces the list instead of adding to it.
        hasMore = true;
        pageIndex = 1;
        initData3();
        super.onNewIntent(intent);
    }

    @Override
    protected void initData3() {
        super.initData3();
        // Sends nothing once the last page has been reached.
        if(hasMore) {
            Map<String, Object> params = new HashMap<>();
            // The push token is optional and is left out when empty.
            String pushToken = PushHelper.getClientId(this);
            if (!TextUtils.isEmpty(pushToken)) {
                params.put("push_token", PUSH_TOKEN_PREFIX + pushToken);
            }
            params.put("pageSize", pageSize);
            params.put("pageIndex", pageIndex);
            AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.SYSTEM_MESSAGE_LIST, params);
            // Shows the inline progress bar while the request runs.
            AQUtil.requestResponse(aQuery.progress(progressBar), requestInfo, new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse response) {
                    pagingInfo = response.getPagingInfo();
                    // Clearing here makes a reload from page 1 replace the list.
                    if (pageIndex == 1) {
                        notifications.clear();
                        adapter.notifyDataSetChanged();
                    }
                    List<NewCustomNotification> newsList = response.getResultList("Plist", NewCustomNotification.class);
                    if (newsList != null && newsList.size() != 0) {
                        for (int i = 0; i < newsList.size(); i++) {
                            // Inserting each entry at index 0 reverses the page and places it
                            // above everything already shown.
                            notifications.add(0, newsList.get(i));
                        }
                        // An empty page posts no message.
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.arg1 = pageIndex;
                        msg.obj = newsList;
                        handler.sendMessage(msg);
                    }
                    if (pagingInfo != null) {
                        // For example, with page 1 of 3 the next request is the server's page
                        // index + 1 = 2. At page 3, 3 < 3 is false, so paging stops and
                        // pull-to-refresh is turned off. If the response has no paging data,
                        // pageIndex stays the same and the same page is asked for again.
                        if (pageIndex < pagingInfo.getTotalPage()) {
                            pageIndex = pagingInfo.getPageIndex() + 1;
                        } else {
                            hasMore = false;
                            listView.setPullRefreshEnable(false);
                            // the footer view is never bound in this screen
                            if (footerText != null) {
                                footerText.setText("没有更多记录");
                                footerText.setClickable(false);
                            }
                        }
                    }
                    // Cleared on success and on error so onRefresh can fire again; stopRefresh
                    // ends the pull animation.
                    loading = false;
                    listView.stopRefresh();
                }

                @Override
                public void onError(int error, String msg) {
                    loading = false;
                    listView.stopRefresh();
                }
            });
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // A new push reloads from page 1. Only when this screen is the top activity is the unread
        // count also reset, as in initViews.
        if("action_get_push_message".equals(intent.getAction())){
            hasMore = true;
            pageIndex = 1;
            initData3();
            if(ExitingAppManager.getInstance().getTopActivity() instanceof  SystemMessageActivity) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("message_count", 0);
                edit.commit();
                Intent aIntent = new Intent();
                aIntent.setAction("action__message_count_change");
                sendBroadcast(aIntent);
            }
        }
        // The base class also gets every broadcast, after this handling.
        super.onBroadcastReceived(context, intent);
    }

    @Override
    public void onRefresh() {
        // The loading flag keeps repeated pulls from starting overlapping requests.
        if(!loading) {
            if (hasMore) {
                loading = true;
                initData3();
            }
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Holds the row views looked up once in createHolder.
     */
    class ViewHolder extends ItemListAdapter.Holder{
        TextView tvTime;
        TextView tvTitle;
        TextView tvContent;
        TextView tvMore;
        ImageView ivPic;
    }
}
