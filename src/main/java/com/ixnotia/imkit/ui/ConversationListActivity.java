/*
 * Shows the conversation list by putting the fragment from getFragmentClass into R.id.container
 * under CHILD_FRAGMENT_TAG, with empty arguments.
 */
package com.ixnotia.imkit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.fragment.ConversationListFragment;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.utils.FragmentUtil;

public class ConversationListActivity extends BaseActivity {
    public static final String CHILD_FRAGMENT_TAG = "child_fragment";

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_conversation_list, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle args = new Bundle();
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(),
                R.id.container, getFragmentClass(), args, CHILD_FRAGMENT_TAG);
    }

    /**
     * Override in a subclass to show a different ConversationListFragment subclass; initViews
     * calls this to choose which fragment to create.
     */
    protected Class<? extends ConversationListFragment> getFragmentClass() {
        return ConversationListFragment.class;
    }
}
