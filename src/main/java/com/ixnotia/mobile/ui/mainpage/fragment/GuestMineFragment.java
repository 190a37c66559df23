/*
 * Shows the page for a visitor who is not signed in: tapping the user-info row opens
 * LoginActivity, and tapping the settings row opens SettingsActivity. initFindView captures the
 * host activity and registers this fragment as the click listener for both rows, so onClick
 * depends on it having run first. The options menu carries a message action. Its dot follows the
 * "has_newmessage" attribute in AppContext, and tapping it clears the message center before
 * opening it.
 */
package com.ixnotia.mobile.ui.mainpage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.MessageCenterActivity;
import com.ixnotia.mobile.ui.SettingsActivity;

public class GuestMineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity captured in initFindView and used as the Intent context in onClick.
     */
    private Activity activity;
    private View rootView;

    private RelativeLayout settingLayout;
    private RelativeLayout userInfoLayout;
    private ImageView messageDot;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_minenotlogin, container, false);
        return rootView;
    }

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);
        activity = getActivity();
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        settingLayout = (RelativeLayout)rootView.findViewById(R.id.setting);
        userInfoLayout = (RelativeLayout)rootView.findViewById(R.id.user_info);
        // Both rows share this fragment as their listener; onClick tells them apart by view id.
        View[] items = {settingLayout, userInfoLayout };
        int numItems = items.length;
        for (int i = 0; i < numItems; i++) {
            items[i].setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_info:
                startActivity(new Intent(activity, LoginActivity.class));
                break;
            case R.id.setting:
                startActivity(new Intent(activity, SettingsActivity.class));
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_message_center, menu);
        View menuItemLayout = MenuItemCompat.getActionView(menu.findItem(R.id.action_message));
        menuItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeBannerFragment listens for this same action to hide its new-message bar; it
                // is sent before the message center opens.
                sendBroadcast(new Intent("com.ixnotia.mobile.action.CLEAR_MESSAGE_CENTER"));
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
            }
        });
        messageDot = (ImageView) menuItemLayout.findViewById(R.id.iv_dot);
        Boolean hasNew = (Boolean)AppContext.getInstance().getAttribute("has_newmessage");
        // A missing attribute counts as no new messages; INVISIBLE keeps the dot's space in the
        // action layout.
        if(hasNew == null || hasNew == false){
            messageDot.setVisibility(View.INVISIBLE);
        }else{
            messageDot.setVisibility(View.VISIBLE);
        }
    }
}
