/*
 * Screen that only inflates activity_contact; its behaviour comes from that layout and from
 * BaseActivity, since onCreate adds nothing beyond the superclass call.
 */
package com.ixnotia.imkit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.imkit.R;
import com.ixnotia.mobile.BaseActivity;

public class ContactActivity extends BaseActivity {
    public static final String CONTACT_TAG = "contact";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_contact, container, false);
    }
}
