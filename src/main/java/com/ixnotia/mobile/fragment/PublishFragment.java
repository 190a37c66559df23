/*
 * Builds the layout in code instead of inflating it: a FrameLayout holding one centered
 * wrap-content button, whose click starts ProductPublishActivity.
 */
package com.ixnotia.mobile.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.ui.productmanage.ProductPublishActivity;

/**
 * “发布”标签页：一个发布商品的按钮，打开商品发布页。
 */
public class PublishFragment extends BaseFragment {

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Both views are created with the inflater's context. container is not used, so the layout
        // gets its size from the fragment host.
        FrameLayout layout = new FrameLayout(inflater.getContext());
        Button publishButton = new Button(inflater.getContext());
        publishButton.setText("发布商品");
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is the Intent's context, so the publish screen opens on top of the
                // hosting activity.
                startActivity(new Intent(getActivity(), ProductPublishActivity.class));
            }
        });
        layout.addView(publishButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }
}
