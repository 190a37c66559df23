/*
 * Wraps the IM client for the app: the constructor registers the singleton as the client's
 * context-event handler, user provider and task runner, so the client calls back into
 * onContextEvent, getCurrentUser, getUserInfoById and executeTask. Conversations are opened
 * through openChatWithGoods, which sends logged-out users to the login screen and records any
 * known peer name and avatar in userInfoCache. That cache is shared state: it is seeded with the
 * logged-in user, read for conversation titles, and filled asynchronously from the profile API
 * when the client asks for an unknown user. A LoadingDialog created by showWaiting or openChat is
 * shown or dropped as the client reports context events.
 */
package com.ixnotia.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.im.utils.ImClientApi;
import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.MessageContent;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.CollectActivity;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.myinformation.MyInformationActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePrefectureActivity;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此为IM模块的管理工具类，实现了ImClientApi中的扩展接口，
 * 以及提供了IM模块的基本功能的封装
 */
public class ImManager implements
        ImClientApi.TaskRunner,
        ImClientApi.ContextAction,
        ImClientApi.UserProvider {
    public static final String NEW_CHAT_MESSAGE_ACTION = "com.ixnotia.mobile.action.messageCenter.newChatMessage";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partially
     * constructed manager.
     */
    private static volatile ImManager instance;
    private ImClientApi imClient;
    /**
     * Cached profile of the logged-in user, rebuilt by getCurrentUser whenever the login user's id
     * no longer matches it.
     */
    private ImClientApi.UserInfo selfInfo = null;
    /**
     * Created lazily with the caller's context; onContextEvent either shows it or dismisses and
     * clears it, after which the next showWaiting or openChat creates a new one.
     */
    private LoadingDialog loadingDialog = null;
    private AQuery aQuery;
    /**
     * Maps user id to display name and avatar; entries come from the constructor,
     * openChatWithGoods and API responses in getUserInfoById, and getConversationTitle and
     * getUserInfoById read it.
     */
    private Map<String, ImClientApi.UserInfo> userInfoCache = new HashMap<>();

    private ImManager() {
        // Registration must happen before any client call so that events, user lookups and tasks
        // are routed to this instance.
        this.imClient = ImClientManager.getInstance(AppContext.getInstance());
        this.imClient.setContextAction(this);
        this.imClient.setUserProvider(this);
        this.imClient.setTaskRunner(this);

        LoginUser loginUser = AppContext.getInstance().getLoginUser();
        if (loginUser != null) {
            ImClientApi.UserInfo userInfo = new ImClientApi.UserInfo();
            userInfo.userId = String.valueOf(loginUser.getUserId());
            // The name prefers the company name over the user name and the avatar prefers the shop
            // image over the photo; for example an empty company name with user name "abc" gives
            // the name "abc".
            userInfo.name = TextUtils.isEmpty(loginUser.getCompanyName()) ? loginUser.getUserName() : loginUser.getCompanyName();
            userInfo.portraitUri = TextUtils.isEmpty(loginUser.getShopImgUrl()) ? loginUser.getPhoto() : loginUser.getShopImgUrl();
            userInfoCache.put(userInfo.userId, userInfo);
        }
    }

    /**
     * 获取ImManager单实例
     */
    public static ImManager getInstance() {
        // The first check avoids locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (ImManager.class) {
                if (instance == null) {
                    instance = new ImManager();
                }
            }
        }
        return instance;
    }

    /**
     * 用于显示ImClientApi内部操作时的加载浮层
     */
    public void showWaiting(Context context) {
        // The dialog is only created here, not shown; onContextEvent shows it when the client
        // later reports event 2 or 4.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(context);
        }
        this.imClient.openConversationList(context);
    }

    /**
     * 获取会话标题
     */
    public String getConversationTitle(String extra) {
        // The client reduces the extra string to a user id; the title falls back to that id when
        // the cache has no entry or the entry's name is empty.
        String userId = this.imClient.getUserId(extra);
        ImClientApi.UserInfo userInfo = userInfoCache.get(userId);
        return userInfo != null && !TextUtils.isEmpty(userInfo.name) ? userInfo.name : userId;
    }

    /**
     * 获取会话头像
     */
    public String getConversationAvatar(String extra) {
        return this.imClient.getUserName(extra);
    }

    /**
     * 打开与指定用户的会话
     */
    public void openChat(Context context, String weNo) {

        // Prepared here so the client's context events during opening have a dialog to show.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(context);
        }

        // Empty name and avatar mean openChatWithGoods adds no cache entry, so the title comes
        // from an existing entry or falls back to the id.
        openChat(context, weNo, "", "");
    }

    public void startChat(Context context, String weNo) {
        openChat(context, weNo);
    }

    /**
     * 用于打开与指定目标用户的会话
     * @param context
     * @param userId        目标用户ID
     * @param userName      目标用户名，如无，可留空
     * @param userAvatar    目标用户头像地址，如无，可留空
     */
    public void openChat(Context context, final String userId, final String userName, final String userAvatar) {
        openChatWithGoods(context, userId, userName, userAvatar, null, null, null);
    }

    /**
     * 用于打开与指定目标用户的特定商品的会话
     */
    public void openChatWithGoods(Context context,
                                  final String userId,
                                  final String userName,
                                  final String userAvatar,
                                  final String goodsId,
                                  final String goodsName,
                                  final String goodsLogo) {
        // Without a login no chat is opened; the login screen is started only when the context is
        // an Activity, otherwise the call does nothing.
        if (AppContext.getInstance().getLoginUser() == null) {
            if (context instanceof Activity) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
            return;
        } else if (!userInfoCache.containsKey(userId) && !TextUtils.isEmpty(userName)) {
            // Existing cache entries are never overwritten here, and a peer is cached only when a
            // non-empty name is given.
            ImClientApi.UserInfo userInfo = new ImClientApi.UserInfo();
            userInfo.userId = userId;
            userInfo.name = userName;
            userInfo.portraitUri = userAvatar;
            userInfoCache.put(userId, userInfo);
        }

        // Only non-empty goods fields are passed, so a plain chat sends an empty extras map.
        Map<String, Object> extras = new HashMap<>();
        if (!TextUtils.isEmpty(goodsId)) {
            extras.put("goods_id", goodsId);
        }
        if (!TextUtils.isEmpty(goodsName)) {
            extras.put("goods_name", goodsName);
        }
        if (!TextUtils.isEmpty(goodsLogo)) {
            extras.put("goods_logo", goodsLogo);
        }
        imClient.openConversation(context, userId, extras);
    }

    public void connect(Context context) {
        // Without a logged-in user nothing is sent and no connection is attempted.
        if (AppContext.getInstance().getLoginUser() != null) {
            this.imClient.loginWithPassword(String.valueOf(AppContext.getInstance().getLoginUser().getUserId()), AppContext.getInstance().getTicket());
            // 服务未绑定时登录信息只被暂存，绑定后才发出登录请求
            this.imClient.reconnect(context);
        }
    }

    /**
     * 获取被屏蔽的会话列表
     *
     * @param context       调用上下文
     * @return  返回会话列表
     */
    public List<String> getConversationList(Context context) {
        // Delegates to the client's list of unread targets for the given context.
        return this.imClient.getUnreadTargets(context);
    }

    public Object[] getUnreadInfo(Context context, String weNo, String pageToken) {
        // Index 0 holds the unread count and index 1 the conversation title, both looked up by the
        // normalised user id.
        Object[] ret = new Object[2];
        weNo = imClient.getUserId(weNo); // 会话以不带"@服务器"的用户ID保存
        ret[0] = imClient.getUnreadCount(context, weNo);
        ret[1] = imClient.getConversationTitle(context, weNo);
        return ret;
    }

    public String getUserIdentity(String weNo) {
        return imClient.getMessageSummary(weNo);
    }

    /**
     * Every event other than 2 or 4 dismisses the dialog and nulls the field, so the next
     * showWaiting or openChat builds a fresh one bound to its own context; events 2 and 4 do
     * nothing when no dialog exists.
     */
    @Override
    public void onContextEvent(Context context, int event) {
        // 事件2和4时显示加载浮层
        if (event != 2 && event != 4) {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
        } else if (this.loadingDialog != null) {
            this.loadingDialog.show();
        }
    }

    /**
     * Supplies the ticket held by AppContext, the same value connect passes as the login password.
     */
    @Override
    public String getSessionTicket() {
        return AppContext.getInstance().getTicket();
    }

    /**
     * Returns null and clears selfInfo when nobody is logged in; otherwise selfInfo is rebuilt
     * only when missing or belonging to a different user id, so a switched account is picked up on
     * the next call.
     */
    @Override
    public ImClientApi.UserInfo getCurrentUser() {
        ImClientApi.UserInfo ret;
        LoginUser loginUser = AppContext.getInstance().getLoginUser();
        if (loginUser != null && (this.selfInfo == null || !this.selfInfo.userId.equals(String.valueOf(loginUser.getUserId())))) {
            this.selfInfo = new ImClientApi.UserInfo();
            selfInfo.userId = String.valueOf(loginUser.getUserId());
            selfInfo.name = TextUtils.isEmpty(loginUser.getCompanyName()) ? loginUser.getUserName() : loginUser.getCompanyName();
            selfInfo.portraitUri = TextUtils.isEmpty(loginUser.getShopImgUrl()) ? loginUser.getPhoto() : loginUser.getShopImgUrl();
            ret = this.selfInfo;
        } else {
            if (loginUser == null) {
                this.selfInfo = null;
                ret = null;
            } else {
                ret = this.selfInfo;
            }
        }
        return ret;
    }

    /**
     * Answers synchronously from the cache only: on a miss it starts a profile request and returns
     * null at once, and the callback later caches the result and pushes it to the client with
     * syncUserInfo. Each miss before a response arrives starts another request.
     */
    @Override
    public ImClientApi.UserInfo getUserInfoById(final String weNo) {
        ImClientApi.UserInfo userInfo = null;
        if (this.userInfoCache.containsKey(weNo)) {
            userInfo = userInfoCache.get(weNo);
        } else {
            // 通过API查询用户信息
            Map<String, Object> params = new HashMap<>();
            // The ticket is sent only when present; the lookup still goes out without it.
            if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                params.put("tiket", AppContext.getInstance().getTicket());
            }
            params.put("weino", weNo);
            params.put("from", 1);
            aQuery = new AQuery(AppContext.getInstance());
            aQuery.ajax(ApiUrls.factoryRightsUrl, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse callResponse = ResponseHandler.parseResponse(url, object, status);
                    // Only status 1 with a parsed WeiShop result updates the cache; any failure
                    // leaves it untouched, so the next lookup for this id asks again.
                    if (callResponse != null && callResponse.getStatus() == 1) {
                        WeiShop weiShop = callResponse.getResult(WeiShop.class);
                        if (weiShop != null) {
                            ImClientApi.UserInfo userInfo = new ImClientApi.UserInfo();
                            userInfo.userId = weNo;
                            userInfo.name = TextUtils.isEmpty(weiShop.getCompanyName()) ? weiShop.getUserName() : weiShop.getCompanyName();
                            userInfo.portraitUri = TextUtils.isEmpty(weiShop.getShopImgUrl()) ? weiShop.getPhoto() : weiShop.getShopImgUrl();
                            userInfoCache.put(weNo, userInfo);
                            imClient.syncUserInfo(userInfo);      // 同步用户信息到IM服务
                        }
                    }
                }
            });
        }
        return userInfo;
    }

    /**
     * Returns the action string as the task handle in every branch. args[0] must be a Context or
     * nothing runs; args[1] may be a Fragment that receives picker results; action-specific data
     * follows in args[2].
     */
    @Override
    public Object executeTask(final String action, final ImClientApi.TaskListener listener, final Object... args) {
        Context context;
        if (args.length == 0 || !(args[0] instanceof Context)) {
            return action;
        }
        context = (Context) args[0];
        Fragment targetFragment = null;
        if (args.length > 1 && args[1] instanceof Fragment) {
            targetFragment = (Fragment) args[1];
        }

        if ("com.ixnotia.imlib.action.UPLOAD_IMAGE".equals(action)) {
            Toast.makeText(context, "\"" + action + "\"执行成功！", Toast.LENGTH_SHORT).show();
        } else if ("this_product".equals(action)) {
            Toast.makeText(context, "\"" + action + "\"执行成功！", Toast.LENGTH_SHORT).show();
        } else if ("my_collection".equals(action)) {
            Intent intent = new Intent(context, CollectActivity.class);
            // With a fragment the collection screen opens in pick mode under request code 4097 so
            // the chosen item returns to that fragment's onActivityResult; without one it opens as
            // a normal screen.
            if (targetFragment != null) {
                intent.putExtra("pick_mode", true);
                targetFragment.startActivityForResult(intent, 4097);
            } else {
                context.startActivity(intent);
            }
        } else if ("my_order".equals(action)) {
            context.startActivity(new Intent(context, OrdersListActivity.class));
        } else if ("my_store".equals(action)) {
            // 不做处理
        } else if ("share_page".equals(action)) {
            Intent intent = new Intent(context, SharePrefectureActivity.class);
            // share_one carries the logged-in user's id when there is one; the share screen then
            // opens in pick mode under request code 4098 if a fragment was given.
            if (AppContext.getInstance().getLoginUser() != null) {
                intent.putExtra("share_one", AppContext.getInstance().getLoginUser().getUserId());
            }
            if (targetFragment != null) {
                intent.putExtra("pick_mode", true);
                targetFragment.startActivityForResult(intent, 4098);
            } else {
                context.startActivity(intent);
            }
        } else if ("my_card".equals(action)) {

            Toast.makeText(context, "\"" + action + "\"执行成功！", Toast.LENGTH_SHORT).show();
        } else if ("my_location".equals(action)) {

            Toast.makeText(context, "\"" + action + "\"执行成功！", Toast.LENGTH_SHORT).show();
        } else if ("preview_user_info".equals(action)) {
            // args[2] is the id of the tapped user; matching it against the logged-in id sends the
            // user to their own information screen instead of a preview.
            if (args.length > 2 && (args[2] instanceof String)) {
                String weNo = (String) args[2];
                if (AppContext.getInstance().getLoginUser() != null && weNo.equals(String.valueOf(AppContext.getInstance().getLoginUser().getUserId()))) {
                    Intent intent = new Intent(context, MyInformationActivity.class);
                    // Starting through the fragment requires it to be attached; a detached
                    // fragment falls back to starting from the context.
                    if (targetFragment != null && targetFragment.isAdded()) {
                        targetFragment.startActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, UserInfoPreviewActivity.class);
                    intent.putExtra("wei_id", weNo);
                    if (targetFragment != null && targetFragment.isAdded()) {
                        targetFragment.startActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        } else if ("open_message".equals(action)) {
            if (args.length > 2 && (args[2] instanceof Message)) {
                MessageContent messageContent = ((Message) args[2]).getContent();
                if (messageContent instanceof ImageMessage && ((ImageMessage) messageContent).getImageUri() != null) {
                    // 点击图片消息跳转到大图预览界面
                    Intent intent = new Intent(context, ImageDetailsActivity.class);
                    // The detail screen takes a list plus a start index, so a single image is
                    // passed as a one-element list at position 0.
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.clear();
                    arrayList.add(((ImageMessage) messageContent).getImageUri().toString());
                    intent.putStringArrayListExtra("extra_images", arrayList);
                    intent.putExtra("extra_position", 0);
                    if (targetFragment != null && targetFragment.isAdded()) {
                        targetFragment.startActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                } else if (messageContent instanceof RichContentMessage
                        && !TextUtils.isEmpty(((RichContentMessage) messageContent).getBarcode())) {
                    // 点击扫码消息跳转到解析二维码的流程
                    Intent intent = new Intent("com.ixnotia.mobile.action.PARSE_QRCODE");
                    intent.putExtra("barcode", ((RichContentMessage) messageContent).getBarcode());
                    // setPackage limits delivery of the broadcast to receivers in this app.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        } else if ("task_set_do_not_disturb".equals(action)) {
            // 配置屏蔽或取消屏蔽
            listener.onStart(action, args);
            // listener must be non-null here: it has already received onStart, gets onProgress 0
            // just before the request, and then onFinish with 0 when the server returns status 1
            // or -2 for any other outcome.
            Map<String, Object> params = new HashMap<>();
            params.put("tiket", AppContext.getInstance().getTicket());
            if (args.length > 1) {
                // args[1] must be a String holding an integer user id; another type or a
                // non-numeric string throws before the request is sent.
                params.put("weiNo", Integer.valueOf((String) args[1]));
            }
            if (args.length > 2) {
                params.put("deny", args[2]);
            }
            aQuery = new AQuery(AppContext.getInstance());
            listener.onProgress(action, 0);
            aQuery.ajax(ApiUrls.factoryRightsUrl, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    CallResponse callResponse = ResponseHandler.parseResponse(url, object, status);
                    if (callResponse != null && callResponse.getStatus() == 1) {
                        listener.onFinish(action, 0);
                    } else {
                        listener.onFinish(action, -2);
                    }
                }
            });
        } else {
            // Unrecognised actions only show a toast naming the action.
            Toast.makeText(context, "\"" + action + "\"执行成功！", Toast.LENGTH_SHORT).show();
        }
        return action;
    }

    @Override
    public void cancelTask(Object taskRet) {
    }

    /**
     * Reconnects the client so messages are received again; stopReceiving unbinds it.
     */
    public void startReceiving(Context context) {
        imClient.reconnect(context);
    }

    public void stopReceiving(Context context) {
        imClient.unbind(context);
    }
}
