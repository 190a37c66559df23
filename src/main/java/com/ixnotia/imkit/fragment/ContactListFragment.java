/*
 * Lists the IM contacts held by the bound ImControlService. Tapping a row opens a conversation,
 * and tapping an avatar opens the contact page. The service is bound in onAttach and unbound in
 * onDetach. Until it connects, imControlService is null and initData does nothing, so
 * onServiceConnected is what fills the list. Broadcasts for user-info updates, login, logout and
 * connection changes either reload the list or switch an empty-state panel whose text says whether
 * the server is connecting or not connected.
 */
package com.ixnotia.imkit.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnotia.imkit.R;
import com.ixnotia.imkit.adapter.ListDataAdapter;
import com.ixnotia.imkit.ui.ContactActivity;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imkit.util.ImUtils;
import com.ixnotia.imlib.BaseClient.ConnectionStatusListener.ConnectionStatus;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends BaseFragment implements ServiceConnection, AdapterView.OnItemClickListener {
    /**
     * Null before binding completes and after the service disconnects; each read checks it for
     * null first.
     */
    private ImControlService imControlService;
    
    private View emptyView;
    private TextView progressText;
    private ListView listView;
    private DisplayImageOptions imageOptions;
    
    /**
     * Rows shown by the adapter; initData refills this list in place.
     */
    private List<UserInfo> contacts = new ArrayList<>();
    
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_contact_list, container, false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);

        emptyView = view.findViewById(R.id.ll_info);
        progressText = (TextView) view.findViewById(R.id.tv_progress_text);
        
        listView = (ListView) view.findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // One placeholder avatar is shown while loading, for an empty URI and on failure, and
        // loaded images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()//
        .cacheInMemory(true)//
        .cacheOnDisk(true)//
        .showImageOnLoading(R.drawable.ic_avatar_imkit)//
        .showImageForEmptyUri(R.drawable.ic_avatar_imkit)//
        .showImageOnFail(R.drawable.ic_avatar_imkit)//
        .build();
        
        // Limits the disk cache to 1024 files. ImageLoader is a process-wide singleton, so this
        // configures it for every user of the library in the app.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
        .diskCacheFileCount(1024)
        .build();
        
        ImageLoader.getInstance().init(configuration);
        
        // Registers the four broadcast actions that onReceive handles.
        registerReceiver("com.ixnotia.mobile.action.UPDATE_USER_INFO");
        registerReceiver("com.ixnotia.imlib.action.LOGIN");
        registerReceiver("com.ixnotia.imlib.action.LOGOUT");
        registerReceiver("com.ixnotia.imlib.action.CONNECTION_CHANGE");
    }

    @Override
    protected void initData() {
        if (imControlService != null) {
            List<UserInfo> userInfos = imControlService.getAllUserInfos();
            // A null result leaves the current rows in place, while an empty list clears them.
            if (userInfos != null) {
                contacts.clear();
                contacts.addAll(userInfos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Intent intent = new Intent(getActivity(), ImControlService.class);
        // BIND_AUTO_CREATE starts the service if needed. Binding is asynchronous, so the list
        // stays empty until onServiceConnected runs.
        getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        getActivity().unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        imControlService = ((ImControlService.LocalBinder) service).getService();
        // emptyView is null if the service connects before initFindView has run; in that case only
        // the data is loaded, and the panel is not touched.
        if (emptyView != null) {
            // The panel is hidden only when the service reports a live connection; otherwise it
            // shows the not-connected prompt.
            if (imControlService != null && imControlService.isConnected()) {
                emptyView.setVisibility(View.GONE);
            } else {
                progressText.setText(R.string.prompt_imserver_not_connected);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        initData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the service's process dies unexpectedly, not when the fragment
        // unbinds. Rows already listed remain on screen.
        imControlService = null;
        if (emptyView != null) {
            progressText.setText(getString(R.string.prompt_imserver_not_connected));
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if ("com.ixnotia.mobile.action.UPDATE_USER_INFO".equals(intent.getAction())) {
            // With update_flag true, the list is reloaded from the service. Otherwise the existing
            // rows are only rebound, which picks up changes made to the UserInfo objects already
            // in contacts.
            if (intent.getBooleanExtra("update_flag", false)) {
                initData();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.ixnotia.imlib.action.LOGIN".equals(intent.getAction())
                || "com.ixnotia.imlib.action.LOGOUT".equals(intent.getAction())) {
            if (emptyView != null) {
                // Login and logout switch the panel's visibility without changing its text, then
                // reload the contacts.
                if (imControlService != null && imControlService.isConnected()) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            initData();
        } else if ("com.ixnotia.imlib.action.CONNECTION_CHANGE".equals(intent.getAction())) {
            if (emptyView != null) {
                if (imControlService != null && imControlService.isConnected()) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    if (intent.hasExtra("connection_status")) {
                        ConnectionStatus status = (ConnectionStatus) intent.getSerializableExtra("connection_status");
                        // While not connected, CONNECTING or LOGINING shows the connecting prompt,
                        // CONNECTED or LOGINED leaves the current text, and any other status or a
                        // missing extra shows the not-connected prompt. The panel is made visible
                        // in every one of these cases.
                        if (status == ConnectionStatus.CONNECTING
                                || status == ConnectionStatus.LOGINING) {
                            progressText.setText(R.string.prompt_connecting_imserver);
                        } else if (status == ConnectionStatus.CONNECTED
                                || status == ConnectionStatus.LOGINED) {
                            // connected: the progress text is left unchanged
                        } else {
                            progressText.setText(R.string.prompt_imserver_not_connected);
                        }
                    } else {
                        progressText.setText(R.string.prompt_imserver_not_connected);
                    }

                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        // position is used as a direct index into contacts, which holds only while the list has no
        // header views.
        UserInfo contact = contacts.get(position);
        Intent it = new Intent(getActivity(), ConversationActivity.class);
        it.putExtra("participant", contact);
        startActivity(it);
    }
    
    private ListDataAdapter<UserInfo> adapter = new ListDataAdapter<UserInfo>() {
        
        @Override
        protected List<UserInfo> getItems() {
            return contacts;
        }
      
        @Override
        protected View createView(int type, ViewGroup parent) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.item_contact, parent, false);
            // The listener is attached once, when the row view is created. It reads the contact
            // from the view's tag set in bindItem, so a recycled row opens the contact it
            // currently shows.
            v.findViewById(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserInfo userInfo = (UserInfo) view.getTag();
                    
                    Intent intent = new Intent(getActivity(), ContactActivity.class);
                    intent.putExtra("contact", userInfo);
                    startActivity(intent);
                }
            });
            
            return v;
        }

        @Override
        protected ListViewHolder createHolder(View convertView) {
            ContactViewHolder holder = new ContactViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.signatureView = (TextView) convertView.findViewById(R.id.tv_signature);

            return holder;
        }

        @Override
        protected void bindItem(View view, ListViewHolder holder, UserInfo item) {
            super.bindItem(view, holder, item);
            
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            
            // The second text line shows the user id rather than a signature.
            contactViewHolder.nameView.setText(ImUtils.removeAtSuffix(item.getName()));
            contactViewHolder.signatureView.setText(item.getUserId());
            
            // With no portrait, any pending load for this recycled view is cancelled before the
            // placeholder is set; otherwise a late image of the previous contact could replace it.
            if (item.getPortraitUri() != null) {
                ImageLoader.getInstance().displayImage(item.getPortraitUri().toString(), contactViewHolder.avatarView, imageOptions);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(contactViewHolder.avatarView);
                contactViewHolder.avatarView.setImageResource(R.drawable.ic_avatar_imkit);
            }
            
            // Read back by the avatar click listener set up in createView.
            contactViewHolder.avatarView.setTag(item);
        }
        
        private TextView createTextView() {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(params);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(64, 0, 0, 0);
            tv.setTextSize(20);
            tv.setTextColor(Color.BLACK);
            
            return tv;
        }
        
    };
    
    /**
     * Holds a row's subviews so that bindItem does not repeat findViewById on every bind.
     */
    class ContactViewHolder extends ListDataAdapter.ListViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView signatureView;
    }
}
