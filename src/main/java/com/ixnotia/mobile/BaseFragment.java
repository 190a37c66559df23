/*
 * Base fragment that builds its view through subclass hooks and listens for app broadcasts while
 * that view exists. onCreateView inflates through getContentView, passes the view to initFindView,
 * runs initData, then registers one shared receiver for the network-error, refresh-data and login
 * actions; onDestroyView unregisters it. Broadcasts are forwarded to onReceive for subclasses to
 * override, and the class also defines action and extra key strings for other code.
 */
package com.ixnotia.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    public static final String ACTION_NETWORK_ERROR = "com.ixnotia.mobile.action.NETWORK_ERROR";
    public static final String ACTION_NOTIFY_NODATA = "com.ixnotia.mobile.action.NOTIFY_NODATA";

    public static final String ACTION_REFRESH_DATA = "com.ixnotia.mobile.action.REFRESH_DATA";
    public static final String ACTION_REFRESH_LOGO = "com.ixnotia.mobile.action.REFRESH_LOGO";

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_CALL_URL = "call_url";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initFindView runs before initData so subclasses can look up the child views that their
        // loading code then uses.
        View view = getContentView(inflater, container);
        initFindView(view);
        initData();
        // Each call registers the same mReceiver with another one-action filter, so the single
        // unregister call in onDestroyView covers all three.
        registerReceiver(ACTION_NETWORK_ERROR);
        registerReceiver(ACTION_REFRESH_DATA);
        registerReceiver("com.ixnotia.mobile.action.Login");
        return view;
    }

    @Override
    public void onDestroyView() {
        unregisterReceiver();
        super.onDestroyView();
    }

    protected abstract View getContentView(LayoutInflater inflater,
                                           ViewGroup container);

    protected void initFindView(View view) {

    }

    protected void initData() {

    }

    /**
     * Delegates to the overridable onReceive so subclasses handle broadcasts without owning a
     * receiver.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseFragment.this.onReceive(context, intent);
        }
    };

    protected void onReceive(Context context, Intent intent) {

    }

    protected void registerReceiver(String action) {
        IntentFilter networkFilter = new IntentFilter(action);
        // Registration needs the host activity; when the fragment is not added the action is
        // silently skipped.
        if (isAdded()) {
            getActivity().registerReceiver(mReceiver, networkFilter);
        }
    }

    protected void addReceiverAction(String action) {
        registerReceiver(action);
    }

    protected void unregisterReceiver() {
        Activity activity = getActivity();
        // getActivity is null once detached; then nothing is unregistered.
        if (activity != null) {
            activity.unregisterReceiver(mReceiver);
        }

    }

    protected void sendBroadcast(Intent intent) {
        // The intent is dropped when the fragment is not attached.
        if (isAdded()) {
            getActivity().sendBroadcast(intent);
        }
    }

    public ActionBar getSupportActionBar() {
        // Null when detached or when the host is not an AppCompatActivity.
        if (isAdded() && (getActivity() instanceof AppCompatActivity)) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

}
