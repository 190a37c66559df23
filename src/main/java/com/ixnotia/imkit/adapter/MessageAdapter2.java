/*
 * Shows a conversation's messages in a ListView, one row per message. Each row has the sender's
 * avatar and bubble aligned by direction, a relative-time header, and a content area filled by a
 * per-type provider from MessageContentRegistry. createItemView inflates the row frame into a
 * MessageViewHolder, and the provider's content view is added once. bindView then refreshes
 * everything on each getView call, since ListView hands back rows built for other messages of the
 * same view type. User details come from the UserInfoListener, which also gets avatar and bubble
 * clicks through the message stored in the clicked view's tag.
 */
package com.ixnotia.imkit.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnotia.imkit.R;
import com.ixnotia.imkit.provider.MessageProvider;
import com.ixnotia.imkit.provider.UserInfoListener;
import com.ixnotia.imkit.util.ImUtils;
import com.ixnotia.imkit.util.MessageContentRegistry;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;

import java.util.List;

/**
 * 消息浏览器的数据适配器
 */
public class MessageAdapter2 extends BaseAdapter {

    /**
     * Used to inflate rows and passed to provider lookups.
     */
    private Context context;
    /**
     * Read and repositioned by notifyDataSetChanged to keep the scroll offset across refreshes.
     */
    private ListView listView;

    /**
     * 消息列表
     */
    private List<Message> messages;

    /**
     * Built once in the constructor and shared by every loadAvatar call.
     */
    private DisplayImageOptions displayOptions;

    /**
     * May be null; then avatars fall back to the default drawable, names stay empty and clicks do
     * nothing.
     */
    private UserInfoListener listener = null;

    private Handler handler = new Handler();


    /**
     * The message list is kept by reference, not copied, so the caller changes it and then calls
     * notifyDataSetChanged.
     */
    public MessageAdapter2(Context context, ListView listView, List<Message> messages, UserInfoListener listener) {
        this.context = context;
        this.listView = listView;
        this.messages = messages;
        this.listener = listener;

        // Cached in memory and on disk, with the default avatar shown for an empty URI or a failed
        // load, the same drawable loadAvatar uses when there is no portrait.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ic_avatar_imkit)
                .showImageOnFail(R.drawable.ic_avatar_imkit)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 相当于消息Provider的类型Id，从0开始按注册顺序编号，用于对应getViewTypeCount的返回数量
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Rows without content get IGNORE_ITEM_VIEW_TYPE, which ListView does not recycle.
        if (messages.get(position).getContent() == null)
        {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        // The registry numbers classes from 0 in registration order, matching getViewTypeCount; an
        // unregistered class gets -1, the same value as IGNORE_ITEM_VIEW_TYPE. Example: with the
        // text, image and rich defaults, an image message is type 1 of 3.
        return MessageContentRegistry.getTypeId(messages.get(position).getContent().getClass());
    }

    /**
     * 返回View类型的数量，即已注册的Provider数量
     * @return
     */
    @Override
    public int getViewTypeCount() {
        // ListView needs every type from getItemViewType to be below this count; the registry
        // keeps its ids dense from 0, so its provider count meets that.
        return MessageContentRegistry.getProviderCount();
    }

    /**
     * 获取消息浏览器的消息列表项的View。
     * 因为这个方法在ListView滚动时会被频繁调用，因此为了提高性能，采用View的复用和ViewHolder策略
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Message message = messages.get(position);

        View rowView = convertView;
        // Only fresh rows get the frame and the provider's content view; a recycled row was built
        // for the same view type, so its contentView already suits this message's provider.
        if (rowView == null)
        {
            // 创建公共消息项View
            rowView = createItemView(context, position, parent, message);

            // 检查获取创建好的公共消息项ViewHolder，添加消息内容部分的View
            MessageViewHolder holder = (MessageViewHolder) rowView.getTag();
            // Empties the inflated content area so it holds only the provider's view.
            holder.contentLayout.removeAllViews();
            if (message.getContent() != null)
            {
                MessageProvider provider = MessageContentRegistry.findProvider(context, message.getContent());
                if (provider != null)
                {
                    // The provider builds its view inside contentLayout, and the holder keeps it
                    // so bindView can refill it on later binds.
                    holder.contentView = provider.createView(context, holder.contentLayout, message.getContent());
                    holder.contentLayout.addView(holder.contentView);
                }
                else
                {
                    // With no provider the row has no contentView, so bindView skips the content
                    // part and logs.
                    Log.e(getClass().getSimpleName(), "bindView provider is null !");
                }
            }
            else
            {
                Log.e(getClass().getSimpleName(), "Message is null !");
            }

        }

        // 将消息内容绑定到View中
        // 这一部分是ListView滚动时，消息内容不得不更新的部分，主要就是更新内容
        if (message != null && message.getContent() != null)
        {
            bindView(position, rowView, message);
        }

        return rowView;
    }

    /**
     * 创建消息列表项的公共部分View，包括上方的时间View、头像部分、姓名部分，中间的内容区域部分以及外面的信息状态部分
     * @param context
     * @param position
     * @param parent
     * @param message
     * @return
     */
    protected View createItemView(Context context, int position, ViewGroup parent, Message message)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_message, null);

        // 取出所有需要的View，并使用ViewHolder将它们保存起来
        MessageViewHolder holder = new MessageViewHolder();
        // Both avatars share one click listener; bindView later tells it which message they belong
        // to through the view tag.
        holder.leftAvatar = (ImageView) itemView.findViewById(R.id.rc_left);
        holder.leftAvatar.setOnClickListener(userClickListener);
        holder.rightAvatar = (ImageView) itemView.findViewById(R.id.rc_right);
        holder.rightAvatar.setOnClickListener(userClickListener);
        holder.titleView = (TextView) itemView.findViewById(R.id.rc_title);
        holder.contentLayout = (ViewGroup) itemView.findViewById(R.id.rc_content);
        // Clicks on the content area go to messageClickListener, which reads the message from this
        // layout's tag.
        holder.contentLayout.setOnClickListener(messageClickListener);
        holder.rowLayout = (ViewGroup) itemView.findViewById(R.id.rc_layout);
        holder.sendingProgress = (ProgressBar) itemView.findViewById(R.id.rc_progress);
        holder.failedIcon = (ImageView) itemView.findViewById(R.id.rc_warning);
        holder.timeView = (TextView) itemView.findViewById(R.id.rc_time);

        // Sent messages align right with the right avatar, a white bubble and no name; received
        // ones align left with a blue bubble. bindView applies the same rules again on each bind.
        if (message.getMessageDirection() == Message.MessageDirection.SEND)
        {
            // The cast relies on rc_layout being a child of a FrameLayout in item_message.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.rowLayout.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            holder.rowLayout.setLayoutParams(params);

            holder.rightAvatar.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the unused avatar's space in the layout, unlike GONE.
            holder.leftAvatar.setVisibility(View.INVISIBLE);
            holder.titleView.setGravity(Gravity.RIGHT);
            holder.titleView.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundResource(R.drawable.bg_white_bubble);

            loadAvatar(holder.rightAvatar, message.getSenderUserId());
        }
        else
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.rowLayout.getLayoutParams();
            params.gravity = Gravity.LEFT;
            holder.rowLayout.setLayoutParams(params);

            holder.rightAvatar.setVisibility(View.INVISIBLE);
            holder.leftAvatar.setVisibility(View.VISIBLE);
            holder.titleView.setGravity(Gravity.LEFT);

            // The sender's name shows only for received messages outside private and
            // customer-service conversations.
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                    || message.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE)
            {
                holder.titleView.setVisibility(View.GONE);
            }
            else
            {
                holder.titleView.setVisibility(View.VISIBLE);
            }

            holder.contentLayout.setBackgroundResource(R.drawable.bg_blue_bubble);

            loadAvatar(holder.leftAvatar, message.getSenderUserId());
            loadName(holder.titleView, message.getSenderUserId());
        }

        // The holder lives in the row's tag, where getView and bindView read it back.
        itemView.setTag(holder);

        return itemView;
    }

    /**
     * 将消息内容绑定到View中
     * @param position
     * @param itemView
     * @param message
     */
    protected void bindView(int position, View itemView, Message message)
    {
        // Returns without change when the row has no holder or there is no message.
        MessageViewHolder holder = (MessageViewHolder) itemView.getTag();
        if (holder == null || message == null)
        {
            return;
        }

        // These tags let the shared click listeners recover the message of the tapped row.
        holder.leftAvatar.setTag(message);
        holder.rightAvatar.setTag(message);
        holder.contentLayout.setTag(message);
        holder.failedIcon.setTag(message);

        // The time header shows on the first row and wherever the relative-time text differs from
        // the previous message's. Example: "1小时前" followed by "3分钟前" shows it, while two "3分钟前" in
        // a row hide the second.
        String time = ImUtils.formatRelativeTimeMillis(message.getSentTime());
        if (position != 0)
        {
            // The previous message's text is recomputed against the current clock on each bind, so
            // headers can change when rows are bound again later.
            Message previous = (Message)getItem(position-1);
            if (!time.equals(ImUtils.formatRelativeTimeMillis(previous.getSentTime())))
            {
                holder.timeView.setText(time);
                holder.timeView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.timeView.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.timeView.setText(time);
            holder.timeView.setVisibility(View.VISIBLE);
        }

        // Direction styling is set again here because a recycled row may have been built for a
        // message of the other direction.
        if (message.getMessageDirection() == Message.MessageDirection.SEND)
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.rowLayout.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            holder.rowLayout.setLayoutParams(params);

            holder.rightAvatar.setVisibility(View.VISIBLE);
            holder.leftAvatar.setVisibility(View.INVISIBLE);
            holder.titleView.setGravity(Gravity.RIGHT);
            holder.titleView.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundResource(R.drawable.bg_white_bubble);

            // The progress bar shows only while sending and the warning icon only on failure; SENT
            // and any other status hide both.
            if (message.getSentStatus() == Message.SentStatus.SENDING)
            {
                holder.sendingProgress.setVisibility(View.VISIBLE);
                holder.failedIcon.setVisibility(View.GONE);
            }
            else if (message.getSentStatus() == Message.SentStatus.FAILED)
            {
                holder.sendingProgress.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.VISIBLE);
            }
            else if (message.getSentStatus() == Message.SentStatus.SENT)
            {
                holder.sendingProgress.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.GONE);
            }
            else
            {
                holder.sendingProgress.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.GONE);
            }

            loadAvatar(holder.rightAvatar, message.getSenderUserId());

        }
        else
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.rowLayout.getLayoutParams();
            params.gravity = Gravity.LEFT;
            holder.rowLayout.setLayoutParams(params);

            holder.rightAvatar.setVisibility(View.INVISIBLE);
            holder.leftAvatar.setVisibility(View.VISIBLE);
            holder.titleView.setGravity(Gravity.LEFT);

            if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                    || message.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE)
            {
                holder.titleView.setVisibility(View.GONE);
            }
            else
            {
                holder.titleView.setVisibility(View.VISIBLE);
            }

            holder.contentLayout.setBackgroundResource(R.drawable.bg_blue_bubble);
            // Received rows never show send state.
            holder.sendingProgress.setVisibility(View.GONE);
            holder.failedIcon.setVisibility(View.GONE);

            loadAvatar(holder.leftAvatar, message.getSenderUserId());
            loadName(holder.titleView, message.getSenderUserId());
        }

        // The provider is found again by the content's class; contentView came from the provider
        // of the same view type, so it has the layout this provider expects.
        if (message.getContent() != null)
        {
            // 获取消息内容Provider，并使用Provider设置显示，
            MessageProvider provider = MessageContentRegistry.findProvider(context, message.getContent());
            // A row that got no contentView, because no provider existed when it was built, is
            // skipped and logged.
            if (provider != null && holder.contentView != null)
            {
                // 调用Provider的bindView方法来绑定消息内容
                provider.bindView(holder.contentView, message.getContent());
            }
            else
            {
                Log.e(getClass().getSimpleName(), "bindView provider is null !");
            }
        }
        else
        {
            Log.e(getClass().getSimpleName(), "Message is null !");
        }
    }

    /**
     * 加载用户头像
     * @param avatarView 用户头像所在的View控件
     * @param userId 用户Id
     */
    protected void loadAvatar(ImageView avatarView, String userId)
    {
        // The portrait URI is asked from the listener on every call, and ImageLoader loads it
        // asynchronously with the shared options. A missing listener, user or URI falls back to
        // the bundled default avatar.
        if (listener != null)
        {
            UserInfo info = listener.getUserInfo(userId);
            if (info != null && info.getPortraitUri() != null){
                ImageLoader.getInstance().displayImage(info.getPortraitUri().toString(), avatarView, displayOptions);
            }
            else
            {
                avatarView.setImageResource(R.drawable.ic_avatar_imkit);
            }
        }
        else
        {
            avatarView.setImageResource(R.drawable.ic_avatar_imkit);
        }
    }

    /**
     * 加载用户名字
     * @param nameView 用户名字所在的View控件
     * @param userId 用户Id
     */
    protected void loadName(TextView nameView, String userId)
    {
        // A missing listener, user or name clears the text, so a recycled row does not keep the
        // previous sender's name.
        if (listener != null)
        {
            UserInfo info = listener.getUserInfo(userId);
            if (info != null && info.getName() != null)
            {
                nameView.setText(info.getName());
            }
            else
            {
                nameView.setText("");
            }
        }
        else
        {
            nameView.setText("");
        }
    }

    /**
     * 刷新数据后保持列表当前的滚动位置
     */
    @Override
    public void notifyDataSetChanged() {

        // The first visible row and its pixel offset are captured before the refresh and restored
        // after it. Example: first visible position 5 with top -30 puts row 5 back 30 px above the
        // list's top edge.
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        super.notifyDataSetChanged();
        listView.setSelectionFromTop(index, top);
    }

    /**
     * Shared by both avatars; reads the message that bindView stored in the tapped view's tag.
     */
    protected View.OnClickListener userClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d(this.getClass().getSimpleName(), "userInfoClick");

            Message message = (Message)v.getTag();
            // Tapping either avatar reports the sender's id to the listener as a user click.
            if (listener != null)
            {
                listener.onUserClick(message.getSenderUserId());
            }
        }
    };

    /**
     * Bound to the content area; passes the whole message from the view's tag to the listener.
     */
    protected View.OnClickListener messageClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d(this.getClass().getSimpleName(), "messageClick");

            Message message = (Message)v.getTag();
            if (listener != null)
            {
                listener.onMessageClick(message);
            }
        }
    };

    /**
     * 消息列表项View持有者
     */
    class MessageViewHolder
    {
        /**
         * 对方头像
         */
        ImageView leftAvatar;

        /**
         * 己方头像
         */
        ImageView rightAvatar;

        /**
         * 对方姓名，在与多个用户聊天时需要
         */
        TextView titleView;

        /**
         * 消息内容部分
         */
        ViewGroup contentLayout;

        /**
         * 某一类型的消息内容View
         */
        View contentView;

        /**
         * 消息行部分
         */
        ViewGroup rowLayout;

        /**
         * 消息发送中的进度条
         */
        ProgressBar sendingProgress;

        /**
         * 消息发送失败的标记
         */
        ImageView failedIcon;

        /**
         * 消息时间
         */
        TextView timeView;
    }

}
