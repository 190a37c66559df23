/*
 * Provides the function menu grid inside a conversation screen and forwards the tapped item to the
 * enclosing ConversationFragment. initData adds three built-in items, for picking a photo, picking
 * a common word and viewing message history, and addItems can append more. The adapter reads the
 * shared items list. The parent is captured in onAttach only when it is a ConversationFragment and
 * dropped in onDetach, so taps at other times do nothing.
 */
package com.ixnotia.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnotia.imkit.R;
import com.ixnotia.mobile.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话主体界面中“功能”
 */
public class FunctionFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Action for the photo item; it reaches the handler through MenuItem.getAction.
     */
    public static final String ACTION_PICK_PHOTO="com.ixnotia.imkit.action.PICK_PHOTO";
    /**选择快捷语*/
    public static final String ACTION_PICK_COMMON_WORD="com.ixnotia.imkit.action.PICK_COMMON_WORD";
    /**查看历史消息*/
    public static final String ACTION_SYNC_MESSAGE_HISTORY="com.ixnotia.imkit.action.SYNC_MESSAGE_HISTORY";
    private GridView gridView;
    /**
     * Saved in getContentView and used by MenuAdapter.getView, so rows can only be built after the
     * content view exists.
     */
    private LayoutInflater inflater;
    private MenuAdapter adapter;
    /**
     * A position in this list equals the grid position, since both onItemClick and the adapter
     * index it directly.
     */
    private List<MenuItem> items=new ArrayList<>();
    /**
     * Set only while this fragment is attached under a ConversationFragment; null otherwise.
     */
    protected ConversationFragment listener=null;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container)
    {
        this.inflater=inflater;
        return inflater.inflate(R.layout.fragment_func, container, false);
    }

    @Override
    protected void initFindView(View rootView)
    {
        super.initFindView(rootView);
        gridView=(GridView)rootView.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        adapter=new MenuAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initData()
    {
        super.initData();
        // Items are appended rather than replaced, and the grid is refreshed once after all three
        // are added.
        items.add(new MenuItem(getString(R.string.conversation_menu_pick_photo),R.drawable.ic_im_coversation_photo,ACTION_PICK_PHOTO));
        items.add(new MenuItem(getString(R.string.conversation_menu_pick_common_word),R.drawable.ic_im_conversation_common_word,ACTION_PICK_COMMON_WORD));
        items.add(new MenuItem(getString(R.string.conversation_menu_message_history),R.drawable.ic_im_conversation_message_history,ACTION_SYNC_MESSAGE_HISTORY));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MenuItem item=items.get(position);
        // Without a ConversationFragment parent, the tap is dropped.
        if(listener!=null)
            listener.handleActionEvent(item);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if(getParentFragment()instanceof ConversationFragment)
            listener=(ConversationFragment)getParentFragment();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener=null;
    }

    /**
     * Needs the adapter created in initFindView, so call it only after the view is built; the new
     * entries follow any items already in the list.
     */
    protected void addItems(List<MenuItem> items)
    {
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * A menu entry carries either a drawable resource or an icon URL, depending on the constructor
     * used, plus the action string the handler receives.
     */
    public static class MenuItem
    {
        private String title;
        private int    iconRes;
        private String iconUrl;
        private String action;
        private String description;

        public MenuItem(String title, int iconRes,String action)
        {
            this.title = title;
            this.iconRes = iconRes;
            this.action=action;
        }

        public MenuItem(String title,String iconUrl,String action)
        {
            this.title=title;
            this.iconUrl=iconUrl;
            this.action=action;
        }
        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public int getIconRes()
        {
            return iconRes;
        }

        public void setIconRes(int iconRes)
        {
            this.iconRes = iconRes;
        }

        public String getIconUrl()
        {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl)
        {
            this.iconUrl = iconUrl;
        }

        public String getAction()
        {
            return action;
        }

        public void setAction(String action)
        {
            this.action = action;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }
    }

    private class MenuViewHolder
    {
        private ImageView iconView;
        private TextView  nameView;
    }

    public class MenuAdapter extends BaseAdapter
    {
        private Context context;

        public MenuAdapter(Context context)
        {
            this.context=context;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MenuItem item=items.get(position);
            MenuViewHolder holder=new MenuViewHolder();
            // A recycled view is reused only if it carries a holder tag; otherwise a new row is
            // inflated and its holder is stored as the tag.
            if(convertView!=null&&convertView.getTag()!=null)
            {
                holder=(MenuViewHolder)convertView.getTag();
            }
            else
            {
                convertView=inflater.inflate(R.layout.item_conversation_menu_gridview,parent,false);
                holder.iconView=(ImageView)convertView.findViewById(R.id.iv_icon);
                holder.nameView=(TextView)convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }
            // A non-empty icon URL takes precedence and is loaded through ImageLoader; otherwise
            // the drawable resource is shown.
            if(!TextUtils.isEmpty(item.getIconUrl()))
            {
                ImageLoader.getInstance().displayImage(item.getIconUrl(),holder.iconView);
            }
            else
                holder.iconView.setImageResource(item.getIconRes());
            holder.nameView.setText(item.getTitle());
            return convertView;
        }
    }
}
