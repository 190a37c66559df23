/*
 * Hosts HistoryMessageFragment in R.id.container, forwarding the participant from the launching
 * intent as the fragment's argument under the same PARTICIPANT_KEY.
 */
package com.ixnotia.imkit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.fragment.HistoryMessageFragment;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.utils.FragmentUtil;

public class SyncMessageActivity extends BaseActivity {

    public static final String PARTICIPANT_KEY = "participant";
    public static final String CHILD_FRAGMENT_TAG = "child_fragment";
    private UserInfo participant;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_sync_message, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        Bundle args = new Bundle();
        participant = getIntent().getParcelableExtra(PARTICIPANT_KEY);
        // Without a participant extra the fragment still opens, but with an empty argument bundle;
        // the value is also kept in the participant field.
        if (participant != null) {
            args.putParcelable(PARTICIPANT_KEY, participant);
        }
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(),
                R.id.container, HistoryMessageFragment.class, args, CHILD_FRAGMENT_TAG);
    }
}
