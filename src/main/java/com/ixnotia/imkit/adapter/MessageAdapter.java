/*
 * Feeds a ListView with chat messages, building each row from a shared bubble layout plus a
 * content view from the MessageProvider that MessageContentRegistry picks for the message content.
 * getView creates a row and its content view only when no recycled view is given, then
 * bindItemView fills side, avatar, name, time, send status and content on every call. Send and
 * upload results arrive through SendCallback and UploadCallback, which update the Message and post
 * refreshMessage on the handler. refreshMessage rebinds a visible row in place and otherwise falls
 * back to a full notifyDataSetChanged that keeps the scroll position.
 */
package com.ixnotia.imkit.adapter;

import android.content.Context;
import android.net.Uri;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnotia.imkit.R;
import com.ixnotia.imkit.provider.MessageActionListener;
import com.ixnotia.imkit.provider.MessageProvider;
import com.ixnotia.imkit.util.ImUtils;
import com.ixnotia.imkit.util.MessageContentRegistry;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;
    private UploadCallback uploadCallback;
    private SendCallback sendCallback;

    private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;
    private MessageActionListener actionListener;
    /**
     * Messages in display order; a list index is the row position, so getItem, getItemId and the
     * previous-message time check all index into this list.
     */
    private List<Message> messages = new ArrayList<Message>();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter; the callbacks route every row refresh through it.
     */
    private Handler handler = new Handler();

    /**
     * Per-row view references, stored as the tag of the row root in createItemView and read back
     * in bindItemView.
     */
    class ItemViewHolder {
        ImageView leftAvatar;
        ImageView rightAvatar;
        ProgressBar progressBar; // 发送或上传文件时的等待状态条
        ImageView warningIcon; // 上传文件或发送消息失败时的警告标志
        TextView titleView;
        TextView timeView;
        ViewGroup bubbleLayout;
        ViewGroup contentLayout;
        /**
         * The provider-made content view, created once per row in getView and reused when the row
         * is recycled; stays null if no provider was found.
         */
        View contentView;
    }

    /**
     * Reads the Message that bindItemView put in the avatar's tag, so a click refers to the
     * message the row currently shows.
     */
    protected View.OnClickListener userClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Log.d(getClass().getSimpleName(), "userInfoClick");
            Message message = (Message) view.getTag();
            actionListener.onUserClick(message.getSenderUserId());
        }

    };

    protected View.OnClickListener messageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Log.d(getClass().getSimpleName(), "messageClick");
            Message message = (Message) view.getTag();
            actionListener.onMessageClick(message);
        }
    };

    /**
     * Bound to the warning icon, which bindItemView shows only for FAILED sent messages; resend is
     * requested with a null callback.
     */
    protected View.OnClickListener resendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Log.d(getClass().getSimpleName(), "resendClick");
            Message message = (Message) view.getTag();
            actionListener.resendMessage(message, null);
        }
    };

    /**
     * Builds the avatar display options once; both the empty-URI and failure cases show the
     * default avatar drawable.
     */
    public MessageAdapter(Context context, ListView listView, MessageActionListener listener) {
        this.context = context;
        this.listView = listView;
        this.actionListener = listener;
        // user avatar options
        avatarOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.ic_avatar_imkit)
                .showImageOnFail(R.drawable.ic_avatar_imkit)
                .build();
        uploadCallback = new UploadCallback();
        sendCallback = new SendCallback();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    /**
     * The id is the position, so every row's id changes when messages are prepended.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must fall in 0 to getViewTypeCount() - 1, or be IGNORE_ITEM_VIEW_TYPE for a
        // row that is never recycled. Because rows are recycled only within one type, a reused row
        // already holds a content view from the matching provider.
        if (messages.get(position).getContent() == null) return IGNORE_ITEM_VIEW_TYPE;
        return MessageContentRegistry.getTypeId(messages.get(position).getContent().getClass());
    }

    /**
     * One view type per registered provider, so ListView keeps a separate recycle pool for each
     * content type.
     */
    @Override
    public int getViewTypeCount() {
        return MessageContentRegistry.getProviderCount();
    }

    /**
     * 获取IM消息UI视图，包含具体内容，由相应消息提供者动态加载负责
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Message message = messages.get(position);
        // A new row gets the shared bubble layout plus a content view from the provider for this
        // message's content; a recycled row keeps both, relying on the view type matching.
        if (convertView == null) {
            convertView = createItemView(context, position, parent, message);
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            // Empties the content slot so it holds only the provider view added below.
            holder.contentLayout.removeAllViews();
            // 加载内部视图
            if (message.getContent() != null) {
                MessageProvider provider = MessageContentRegistry
                        .findProvider(context, message.getContent());
                if (provider != null) {
                    holder.contentView = provider.createView(context,
                            holder.contentLayout,
                            message.getContent());
                    holder.contentLayout.addView(holder.contentView);
                } else {
                    Log.e(this.getClass().getSimpleName(), "bindView provider is null !");
                }
            } else {
                Log.e(this.getClass().getSimpleName(), "Message is null !");
            }
        }
        // Binding runs for both new and recycled rows; rows whose content is null are returned
        // unbound.
        if (message != null && message.getContent() != null) {
            bindItemView(position, convertView, message);
        }
        return convertView;
    }

    /**
     * Inflates item_message without a parent and sets the initial side and styling from the
     * message direction; bindItemView applies the same styling again on each bind.
     */
    protected View createItemView(Context context, int position, ViewGroup parent, Message message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_message, null);
        ItemViewHolder holder = new ItemViewHolder();
        holder.leftAvatar = (ImageView) view.findViewById(R.id.rc_left);
        holder.leftAvatar.setOnClickListener(userClickListener);
        holder.rightAvatar = (ImageView) view.findViewById(R.id.rc_right);
        holder.rightAvatar.setOnClickListener(userClickListener);
        holder.titleView = (TextView) view.findViewById(R.id.rc_title);
        holder.contentLayout = (ViewGroup) view.findViewById(R.id.rc_content);
        holder.contentLayout.setOnClickListener(messageClickListener);
        holder.bubbleLayout = (ViewGroup) view.findViewById(R.id.rc_layout);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.rc_progress);
        holder.warningIcon = (ImageView) view.findViewById(R.id.rc_warning);
        holder.warningIcon.setOnClickListener(resendClickListener);
        holder.timeView = (TextView) view.findViewById(R.id.rc_time);
        // 样式调整 - 标记
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {// 自己发送 - 白底
            // The cast assumes rc_layout sits inside a FrameLayout in item_message; gravity RIGHT
            // puts the bubble on the sender's own side.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.bubbleLayout
                    .getLayoutParams();
            params.gravity = Gravity.RIGHT;
            holder.bubbleLayout.setLayoutParams(params);
            holder.rightAvatar.setVisibility(View.VISIBLE);
            holder.leftAvatar.setVisibility(View.INVISIBLE);
            holder.titleView.setGravity(Gravity.RIGHT);
            holder.titleView.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundResource(R.drawable.bg_white_bubble);
            loadAvatar(holder.rightAvatar, message.getSenderUserId());
        } else { // 他人发送 - 蓝底
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.bubbleLayout
                    .getLayoutParams();
            params.gravity = Gravity.LEFT;
            holder.bubbleLayout.setLayoutParams(params);
            holder.rightAvatar.setVisibility(View.INVISIBLE);
            holder.leftAvatar.setVisibility(View.VISIBLE);
            holder.titleView.setGravity(Gravity.LEFT);
            // The sender name is shown only for conversation types other than private and customer
            // service.
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                    || message.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
            }
            holder.contentLayout.setBackgroundResource(R.drawable.bg_blue_bubble);
            loadAvatar(holder.leftAvatar, message.getSenderUserId());
            loadName(holder.titleView, message.getSenderUserId());
        }
        view.setTag(holder);
        return view;
    }

    protected void bindItemView(int position, View view, Message message) {
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        if (holder == null || message == null) {
            return;
        }
        // Tags are refreshed on every bind so the click listeners read the message now shown, not
        // the one a recycled row showed before.
        holder.leftAvatar.setTag(message);
        holder.rightAvatar.setTag(message);
        holder.contentLayout.setTag(message);
        holder.warningIcon.setTag(message);

        String timeString = ImUtils.formatRelativeTimeMillis(message.getSentTime());
        // 时间显示
        if (position == 0) {
            holder.timeView.setText(timeString);
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            Message preMessage = (Message) getItem(position - 1);
            String preTimeString = ImUtils.formatRelativeTimeMillis(preMessage.getSentTime());
            if (!timeString.equals(preTimeString)) {
                holder.timeView.setText(timeString);
                holder.timeView.setVisibility(View.VISIBLE);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
        }
        // 样式调整
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {// 自己发送 - 白底
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.bubbleLayout
                    .getLayoutParams();
            params.gravity = Gravity.RIGHT;
            holder.bubbleLayout.setLayoutParams(params);
            holder.rightAvatar.setVisibility(View.VISIBLE);
            holder.leftAvatar.setVisibility(View.INVISIBLE);
            holder.titleView.setGravity(Gravity.RIGHT);
            holder.titleView.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundResource(R.drawable.bg_white_bubble);
            // Progress bar only while SENDING and warning icon only on FAILED; SENT and any other
            // status hide both.
            if (message.getSentStatus() == Message.SentStatus.SENDING) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.warningIcon.setVisibility(View.GONE);
            } else if (message.getSentStatus() == Message.SentStatus.FAILED) {
                holder.progressBar.setVisibility(View.GONE);
                holder.warningIcon.setVisibility(View.VISIBLE);
            } else if (message.getSentStatus() == Message.SentStatus.SENT) {
                holder.progressBar.setVisibility(View.GONE);
                holder.warningIcon.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.warningIcon.setVisibility(View.GONE);
            }
            loadAvatar(holder.rightAvatar, message.getSenderUserId());
        } else { // 他人发送 - 蓝底
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.bubbleLayout
                    .getLayoutParams();
            params.gravity = Gravity.LEFT;
            holder.bubbleLayout.setLayoutParams(params);
            holder.rightAvatar.setVisibility(View.INVISIBLE);
            holder.leftAvatar.setVisibility(View.VISIBLE);
            holder.titleView.setGravity(Gravity.LEFT);
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                    || message.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
            }
            holder.contentLayout.setBackgroundResource(R.drawable.bg_blue_bubble);
            // Received messages never show send state, so both indicators are hidden in case the
            // recycled row had them.
            holder.progressBar.setVisibility(View.GONE);
            holder.warningIcon.setVisibility(View.GONE);
            loadAvatar(holder.leftAvatar, message.getSenderUserId());
            loadName(holder.titleView, message.getSenderUserId());
        }

        // 加载内部视图
        if (message.getContent() != null) {
            MessageProvider provider = MessageContentRegistry.findProvider(context,
                    message.getContent());
            if (provider != null && holder.contentView != null) {
                provider.bindView(holder.contentView, message.getContent());
            } else {
                Log.e(this.getClass().getSimpleName(), "bindView provider is null !");
            }
        } else {
            Log.e(this.getClass().getSimpleName(), "Message is null !");
        }
    }

    /**
     * Records the first visible position and its top offset before the refresh and restores them
     * after, so the list does not jump back; the restore is by index, so after a prepend that
     * index shows a different message.
     */
    @Override
    public void notifyDataSetChanged() {
        Log.d("ConversationAdapter", "notifyDataSetChanged");
        int position = listView.getFirstVisiblePosition();
        // With no children, e.g. an empty list, the offset falls back to 0.
        int yOffset = listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
        super.notifyDataSetChanged();
        listView.setSelectionFromTop(position, yOffset);
    }

    /**
     * Rebinds just the row showing this message when it is on screen and has content; otherwise
     * refreshes the whole list.
     */
    public void refreshMessage(Message message) {
        View convertView = findVisibleView(message);
        if (convertView != null && message.getContent() != null) {
            // indexOf gives the position used for the time-label comparison with the previous
            // message.
            bindItemView(messages.indexOf(message), convertView, message);
        } else {
            notifyDataSetChanged();
        }
    }

    /** 查找消息对应的可见视图 */
    private View findVisibleView(Message message) {
        // Walks the visible range; child i - first is the row for position i, e.g. first = 10 and
        // i = 12 gives child 2.
        View convertView = null;
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            convertView = listView.getChildAt(i - first);
            // Matches by reference, not equals; the bounds check skips positions outside the
            // message list.
            if (i >= 0 && i < messages.size() && messages.get(i) == message) {
                return convertView;
            }
        }
        return null;
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Each message is inserted at index 0 in turn, so the batch ends up reversed: prepending [a,
     * b] to [c] gives [b, a, c].
     */
    public void prependMessages(List<Message> messages) {
        for (Message message : messages) {
            this.messages.add(0, message);
        }
        notifyDataSetChanged();
    }

    /** Returns false, adding nothing, when a reload from the database already shows the message. */
    public boolean appendMessage(Message message) {
        // Skips the message if one already in the list has the same non-null id; a message whose
        // id is null is always appended.
        for (Message shown : messages) {
            if (message.getId() != null && message.getId().equals(shown.getId())) return false;
        }
        messages.add(message);
        notifyDataSetChanged();
        return true;
    }

    /**
     * Uses the portrait URI from the listener's user info; a missing listener, user or URI sets
     * the default avatar directly.
     */
    protected void loadAvatar(ImageView imageView, String userId) {
        if (actionListener != null) {
            UserInfo user = actionListener.getUserInfo(userId);
            if (user != null && user.getPortraitUri() != null) {
                ImageLoader.getInstance().displayImage(user.getPortraitUri().toString(),
                        imageView, avatarOptions);
            } else {
                imageView.setImageResource(R.drawable.ic_avatar_imkit);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_avatar_imkit);
        }
    }

    /**
     * Handles the result of a send: a SentStatus result is written to the message and its row is
     * refreshed.
     */
    public class SendCallback implements ResultCallback {

        /**
         * Holds only the arguments of the latest prepare call. getSendCallback returns a new
         * instance on every call, so each send has its own.
         */
        private Object[] args;

        SendCallback() {
        }

        @Override
        public void prepare(String cmd, Object... args) {
            this.args = args;
        }

        @Override
        public void onSuccess(Object source, Object result) {
            // Acts only when prepare supplied a Message as first argument and the result is a
            // SentStatus; any other result leaves the message unchanged.
            if (args != null && args.length > 0 && args[0] instanceof Message) {
                if (result instanceof Message.SentStatus) {
                    final Message message = (Message) args[0];
                    message.setSentStatus((Message.SentStatus) result);
                    // Posted to the handler so the row refresh runs on the adapter's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshMessage(message);
                        }
                    });
                }
            }
        }

        @Override
        public void onProgress(Object source, int progress) {
            if (args.length > 0 && args[0] instanceof Message) {
            }
        }
    }

    /**
     * Handles an image upload: prepare is expected to pass the Message and its local Uri, progress
     * is stored on the message, and success records the remote URL and then sends the message.
     */
    public class UploadCallback implements ResultCallback {

        private Object[] args;

        UploadCallback() {
        }

        @Override
        public void prepare(String cmd, Object... args) {
            this.args = args;
        }

        @Override
        public void onSuccess(Object source, Object result) {
            // Proceeds only with a Message and Uri from prepare and a String result, the uploaded
            // image URL.
            if (args.length > 1 && args[0] instanceof Message && args[1] instanceof Uri
                    && result instanceof String) {
                final Message message = (Message) args[0];
                Uri localUri = (Uri) args[1];
                String imgUrl = (String) result;
                // The cast requires the message content to be an ImageMessage.
                ImageMessage image = (ImageMessage) message.getContent();
                image.setRemoteUri(Uri.parse(imgUrl));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessage(message);
                        if (actionListener != null) {
                            // After the row shows the remote URI, the message is sent again with a
                            // fresh SendCallback so its status comes back through
                            // SendCallback.onSuccess.
                            actionListener.resendMessage(message, new SendCallback());
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(Object source, int progress) {
            if (args.length > 0 && args[0] instanceof Message) {
                final Message message = (Message) args[0];
                // Progress is kept as text in the message extra, e.g. 42 becomes "42", and the row
                // is rebound to show it.
                message.setExtra(String.valueOf(progress));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessage(message);
                    }
                });
            }
        }
    };

    /**
     * Clears the text when no name is available so a recycled row does not keep the previous
     * sender's name.
     */
    protected void loadName(TextView textView, String userId) {
        if (actionListener != null) {
            UserInfo user = actionListener.getUserInfo(userId);
            if (user != null && user.getName() != null) {
                textView.setText(user.getName());
            } else {
                textView.setText("");
            }
        } else {
            textView.setText("");
        }
    }

    /**
     * Returns a new instance on every call.
     */
    public SendCallback getSendCallback() {
        return new SendCallback();
    }

    /**
     * Like getSendCallback, each call gives a new instance holding its own arguments.
     */
    public UploadCallback getUploadCallback() {
        return new UploadCallback();
    }
}
