/*
 * Shows the user's conversations in a swipeable list and keeps a connection banner in step with
 * the IM service. Attaching binds ImControlService, and once it connects, initData reloads the
 * shared conversations list from the service. The inner ConversationAdapter renders that list,
 * reading the same list instance. Broadcasts for conversation updates, login, logout and
 * connection changes drive reloads and the banner text. Tapping a row clears its unread count and
 * opens ConversationActivity for the target user, while each row's swipe-revealed buttons toggle
 * do-not-disturb, toggle pinning or mark the conversation deleted, then save through the service,
 * reload and close the swipe panel.
 */
package com.ixnotia.imkit.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnotia.imkit.R;
import com.ixnotia.imkit.adapter.ListDataAdapter;
import com.ixnotia.imkit.adapter.ListDataAdapter.ListViewHolder;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imkit.util.ImUtils;
import com.ixnotia.imkit.util.MessageContentRegistry;
import com.ixnotia.imkit.util.ViewUtils;
import com.ixnotia.imkit.widget.SwipeListView;
import com.ixnotia.imlib.BaseClient.ConnectionStatusListener;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会话列表，使用ListView实现
 */
public class ConversationListFragment extends BaseFragment implements ServiceConnection,
        AdapterView.OnItemClickListener
{

    /**
     * Several methods cast this to SwipeListView, so the inflated layout must supply that widget
     * under this id.
     */
    protected ListView          listView;
    protected ConversationAdapter adapter;
    /**
     * The adapter's getItems returns this same instance, so reloads refill it in place; assigning
     * a new list here would leave the adapter reading the old one.
     */
    protected List<Conversation> conversations = new ArrayList<Conversation>();
    /**
     * Null until the binding completes and again after the service disconnects;
     * reloadConversations, loadAvatar and onItemClick check it before use.
     */
    protected ImControlService  imService;
    /**
     * Built in initFindView; because all three placeholders are the default avatar, loading, an
     * empty URI and a failure all show it.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Connection banner, shown while the service is missing or not connected.
     */
    private View infoLayout;
    private TextView statusText;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_conversation_list, container, false);
    }

    @Override
    protected void initFindView(View rootView)
    {
        super.initFindView(rootView);
        infoLayout=rootView.findViewById(R.id.ll_info);
        statusText=(TextView)rootView.findViewById(R.id.tv_progress_text);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        // The empty view is optional; layouts without tv_empty just show an empty list.
        if (rootView.findViewById(R.id.tv_empty) != null)
        {
            listView.setEmptyView(rootView.findViewById(R.id.tv_empty));
        }
        // Created through newAdapter so a subclass can supply its own ConversationAdapter
        // subclass.
        adapter = newAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        displayOptions=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_avatar_imkit)
                .showImageForEmptyUri(R.drawable.ic_avatar_imkit)
                .showImageOnFail(R.drawable.ic_avatar_imkit)
                .build();
        // Sets up the shared ImageLoader singleton with a disk cache capped at 1024 files; this
        // has to happen before loadAvatar asks it to display anything.
        ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(getActivity())
                .diskCacheFileCount(1024)
                .build();
        ImageLoader.getInstance().init(config);
        // These four actions are the ones onReceive handles.
        registerReceiver("com.ixnotia.mobile.action.UPDATE_CONVERSATION");
        registerReceiver("com.ixnotia.imlib.action.LOGIN");
        registerReceiver("com.ixnotia.imlib.action.LOGOUT");
        registerReceiver("com.ixnotia.imlib.action.CONNECTION_CHANGE");
    }

    @Override
    protected void initData()
    {
        super.initData();
        // Does nothing until imService is bound, because reloadConversations checks for it;
        // onServiceConnected calls initData again once the binding exists.
        reloadConversations();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // onServiceConnected, not during this call.
        getActivity().bindService(new Intent(getActivity(), ImControlService.class), this,
                                                                                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Releases the binding made in onAttach.
        getActivity().unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast to ImControlService.LocalBinder assumes the service runs in this process.
        imService = ((ImControlService.LocalBinder) service).getService();
        if(infoLayout!=null)
        {
            // Only visibility changes here; the banner keeps whatever text it already shows.
            if(imService==null|| !imService.isConnected())
                infoLayout.setVisibility(View.VISIBLE);
            else
                infoLayout.setVisibility(View.GONE);
        }
        // With imService now set, this reload actually fetches conversations.
        initData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // With the reference cleared, later reloads do nothing and avatars fall back to the
        // default image.
        imService = null;
        if(infoLayout!=null)
        {
            statusText.setText(getString(R.string.prompt_imserver_not_connected));
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent)
    {
        // Any update broadcast reloads the whole list from the service rather than a single row.
        if ("com.ixnotia.mobile.action.UPDATE_CONVERSATION".equals(intent.getAction()))
        {
            initData();
        }
        else if("com.ixnotia.imlib.action.LOGIN".equals(intent.getAction())
                ||"com.ixnotia.imlib.action.LOGOUT".equals(intent.getAction()))
        {
            if(infoLayout!=null)
            {
                // Login and logout both re-read the service's connection state for the banner and
                // then reload the list.
                if(imService==null||!imService.isConnected())
                {
                    statusText.setText(R.string.prompt_imserver_not_connected);
                    infoLayout.setVisibility(View.VISIBLE);
                }
                else
                    infoLayout.setVisibility(View.GONE);
            }
            initData();
        }
        else if("com.ixnotia.imlib.action.CONNECTION_CHANGE".equals(intent.getAction()))
        {
            if(infoLayout!=null)
            {
                // The service's own connection flag decides visibility; the broadcast status only
                // chooses the banner text.
                if (imService == null || !imService.isConnected()) {
                    if(intent.hasExtra("connection_status"))
                    {
                        ConnectionStatusListener.ConnectionStatus status=(ConnectionStatusListener.ConnectionStatus)
                            intent.getSerializableExtra("connection_status");

                        // Example: CONNECTING or LOGINING shows the connecting prompt; CONNECTED
                        // or LOGINED leaves the text unchanged while the banner still shows; any
                        // other status shows the not-connected prompt.
                        if(status == ConnectionStatusListener.ConnectionStatus.CONNECTING
                                ||status == ConnectionStatusListener.ConnectionStatus.LOGINING)
                        {
                            statusText.setText(R.string.prompt_connecting_imserver);
                        }
                        else if(status !=ConnectionStatusListener.ConnectionStatus.CONNECTED&&status!=ConnectionStatusListener.ConnectionStatus.LOGINED)
                        {
                            statusText.setText(R.string.prompt_imserver_not_connected);
                        }
                    }
                    else
                    {
                        // A change broadcast without a status is treated as not connected.
                        statusText.setText(R.string.prompt_imserver_not_connected);
                    }

                    infoLayout.setVisibility(View.VISIBLE);
                } else
                    infoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes conversations directly, matching the adapter, which reads the same
        // list.
        Conversation conversation = conversations.get(position);
        // Clearing the count locally and rebinding the tapped row hides the badge at once without
        // a full reload.
        conversation.setUnreadMessageCount(0);
        if(imService!=null)
            imService.saveConversation(conversation);
        adapter.bindConversation(view, conversation);

        // Opening needs a bound service, a non-empty target id and a UserInfo for that id; if any
        // of these is missing, control falls through to the error toast.
        if(imService!=null&&!TextUtils.isEmpty(conversation.getTargetId()))
        {
            UserInfo info=imService.getUserInfo(conversation.getTargetId());
            if(info!=null)
            {
                openConversation(info);
                return;
            }
        }
        Toast.makeText(getActivity(),"会话信息不正确！",Toast.LENGTH_SHORT).show();
    }

    /**
     * 打开会话界面
     */
    protected void openConversation(UserInfo userInfo)
    {
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        // The UserInfo travels under the participant extra.
        intent.putExtra("participant", userInfo);
        startActivity(intent);
    }

    protected ConversationAdapter newAdapter()
    {
        return new ConversationAdapter();
    }
    protected void updateNotification(Conversation conversation,boolean deny)
    {
        // When deny is true, the status becomes DO_NOT_DISTURB. The row button passes the inverse
        // of the current state, so a conversation at NOTIFY flips to DO_NOT_DISTURB and flips back
        // on the next tap.
        if(deny)
            conversation.setNotificationStatus(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
        else
            conversation.setNotificationStatus(Conversation.ConversationNotificationStatus.NOTIFY);
        // Saves, reloads so every row is rebound from the service's data, then closes the open
        // swipe panel.
        imService.saveConversation(conversation);
        reloadConversations();
        ((SwipeListView)listView).hideRightView();
    }

    protected void setConversationTop(Conversation conversation,boolean top)
    {
        // Follows the same save, reload and close sequence as updateNotification; bindItem draws
        // pinned rows with a gray background.
        conversation.setTop(top);
        imService.saveConversation(conversation);
        reloadConversations();
        ((SwipeListView)listView).hideRightView();
    }

    protected void deleteConversation(Conversation conversation)
    {
        // Sets the deleted flag and saves instead of removing the row locally; afterwards the list
        // shows whatever getConversations returns.
        conversation.setDeleted(true);
        imService.saveConversation(conversation);
        reloadConversations();
        ((SwipeListView)listView).hideRightView();
    }
    protected void reloadConversations()
    {
        if (imService != null)
        {
            // A null result keeps the current rows, while a non-null list, even an empty one,
            // replaces all of them.
            List<Conversation> list = imService.getConversations();
            if(list!=null)
            {
                conversations.clear();
                conversations.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadAvatar(ImageView imageView,String targetId)
    {
        // The default avatar is shown when there is no service, no UserInfo or no portrait URI;
        // otherwise ImageLoader fetches the URI using displayOptions.
        if(imService!=null) {
            UserInfo info = imService.getUserInfo(targetId);
            if(info!=null&&info.getPortraitUri()!=null) {
                ImageLoader.getInstance().displayImage(info.getPortraitUri().toString(),
                                                       imageView, displayOptions);
            }
            else
                imageView.setImageResource(R.drawable.ic_avatar_imkit);
        }
        else
            imageView.setImageResource(R.drawable.ic_avatar_imkit);
    }

    /**
     * Binds rows from the fragment's conversations list. The three swipe buttons get their
     * listeners once, in createHolder, and find their conversation through view tags that every
     * bind sets.
     */
    public class ConversationAdapter extends ListDataAdapter<Conversation>
    {
        @Override
        protected List<Conversation> getItems()
        {
            return conversations;
        }

        @Override
        protected View createView(int position, ViewGroup parent)
        {
            return getActivity().getLayoutInflater().inflate(R.layout.item_conversation, parent,
                                                             false);
        }

        @Override
        protected ListViewHolder createHolder(View contentView)
        {
            // Built through createViewHolder so a subclass can return a ConversationViewHolder
            // subclass and fill in extra views.
            ConversationViewHolder holder=createViewHolder();
            holder.avatarView = (ImageView) contentView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) contentView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) contentView.findViewById(R.id.tv_time);
            holder.messageView = (TextView) contentView.findViewById(R.id.tv_message);
            holder.unreadCountView = (TextView) contentView.findViewById(R.id.tv_message_count);
            holder.denyNotifyView = (TextView) contentView.findViewById(R.id.tv_deny_notify);
            holder.denyNotifyView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag holds the conversation last bound to this row, so a recycled row
                    // acts on its current item.
                    Conversation conversation = (Conversation) v.getTag();
                    updateNotification(conversation,conversation.getNotificationStatus() != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                }
            });
            holder.setTopView = (TextView) contentView.findViewById(R.id.tv_set_totop);
            holder.setTopView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Conversation conversation = (Conversation) v.getTag();
                    setConversationTop(conversation, !conversation.isTop());
                }
            });
            holder.deleteView = (TextView) contentView.findViewById(R.id.tv_delete);
            holder.deleteView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Conversation conversation = (Conversation) v.getTag();
                    deleteConversation(conversation);
                }
            });
            holder.leftLayout = (ViewGroup) contentView.findViewById(R.id.item_left);
            holder.rightLayout = (ViewGroup) contentView.findViewById(R.id.item_right);
            return holder;
        }

        @Override
        protected void bindItem(View contentView, ListViewHolder baseHolder,
                                Conversation item)
        {
            super.bindItem(contentView, baseHolder, item);
            ConversationViewHolder holder = (ConversationViewHolder)baseHolder;
            holder.nameView.setText(
                    item.getConversationTitle() == null ? "" : item.getConversationTitle());
            loadAvatar(holder.avatarView,item.getTargetId());
            // The summary needs a bound service; without one the message line is blanked even when
            // a latest message exists.
            if (item.getLatestMessage() != null&&imService!=null)
            {
                holder.messageView.setText(ViewUtils.toDisplayText(getActivity(),MessageContentRegistry.getContentSummary(item.getLatestMessage())));
            }
            else
                holder.messageView.setText("");
            // A received time of zero leaves the time text blank.
            if (item.getReceivedTime() != 0l)
                holder.timeView.setText(
                        ImUtils.formatRelativeTime(new Date(item.getReceivedTime())));
            else
                holder.timeView.setText("");

            holder.unreadCountView.setText(String.valueOf(item.getUnreadMessageCount()));
            // INVISIBLE keeps the badge's space, so the row layout does not shift when the count
            // drops to zero.
            if (item.getUnreadMessageCount() > 0)
            {
                holder.unreadCountView.setVisibility(View.VISIBLE);
            } else
            {
                holder.unreadCountView.setVisibility(View.INVISIBLE);
            }
            // Each button label names the opposite of the current state, matching the toggles
            // wired in createHolder.
            if (item.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
            {
                holder.denyNotifyView.setText(R.string.conversation_cancel_do_not_disturb);
            } else
            {
                holder.denyNotifyView.setText(R.string.conversation_set_do_not_disturb);
            }

            if (item.isTop())
            {
                holder.setTopView.setText(R.string.conversation_cancel_top);
                contentView.setBackgroundColor(getResources().getColor(R.color.gray2));
            } else
            {
                holder.setTopView.setText(R.string.conversation_set_top);
                contentView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // The left content fills the row, and the right action panel is sized to
            // SwipeListView's getRightViewWidth.
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            holder.leftLayout.setLayoutParams(leftParams);
            LinearLayout.LayoutParams righrParams = new LinearLayout.LayoutParams(
                    ((SwipeListView)listView).getRightViewWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            holder.rightLayout.setLayoutParams(righrParams);
            // The tags carry the bound item to click listeners that are created only once per
            // holder.
            holder.denyNotifyView.setTag(item);
            holder.setTopView.setTag(item);
            holder.deleteView.setTag(item);
        }

        public void bindConversation(View contentView,Conversation conversation)
        {
            // Relies on the row's tag holding its ConversationViewHolder; onItemClick calls this
            // to redraw a single row in place.
            bindItem(contentView,(ConversationViewHolder)contentView.getTag(), conversation);
        }

        protected ConversationViewHolder createViewHolder()
        {
            return new ConversationViewHolder();
        }
    }

    public class ConversationViewHolder extends ListDataAdapter.ListViewHolder
    {
        public ImageView avatarView;
        public TextView nameView;
        public TextView messageView;
        public TextView timeView;
        public TextView unreadCountView;
        public TextView denyNotifyView;
        public TextView setTopView;
        public TextView deleteView;
        public ViewGroup leftLayout;
        public ViewGroup rightLayout;
    }
}
