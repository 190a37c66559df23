/*
 * Hosts a conversation fragment whose class can be swapped for the whole process through
 * setFragmentClass, and passes it a copy of the launching intent's extras. onCreate drops saved
 * fragment state so the framework does not restore the old fragment, and the fragment is added
 * through initViews instead.
 */
package com.ixnotia.imkit.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.fragment.ConversationFragment;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.utils.FragmentUtil;

public class ConversationActivity extends BaseActivity {

    public static final String PARTICIPANT_KEY = "participant";
    public static final String CHILD_FRAGMENT_TAG = "child_fragment";
    private static Class<? extends ConversationFragment> fragmentClass = ConversationFragment.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(this.getClass().getSimpleName(), "onCreate");
        if (savedInstanceState != null) {
            // This is the support library's bundle key for saved fragments; removing it before
            // super.onCreate stops them from being re-created.
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(this.getClass().getSimpleName(), "onDestroy");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_conversation, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // A clone, so the fragment's arguments do not share the intent's Bundle; with no extras
        // the fragment gets an empty one.
        Bundle args = getIntent().getExtras() != null ? (Bundle) getIntent().getExtras().clone() : new Bundle();
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(),
                R.id.container, fragmentClass, args, CHILD_FRAGMENT_TAG);
    }

    public static void setFragmentClass(Class<? extends ConversationFragment> fragmentClass) {
        ConversationActivity.fragmentClass = fragmentClass;
    }
}
