package com.ixnotia.imkit.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.imlib.model.MessageContent;

/**
 * createView runs only when a row is first built; bindView runs on every display of that row, with
 * the view createView returned.
 */
public interface MessageProvider {

    /**
     * 生成消息ItemView
     * 
     * @param context
     * @param layout
     * @param content
     */
    View createView(Context context, ViewGroup layout, MessageContent content);

    /**
     * 加载消息数据到View
     * 
     * @param view
     * @param content
     */
    void bindView(View view, MessageContent content);

}
