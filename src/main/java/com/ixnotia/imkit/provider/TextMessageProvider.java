/*
 * Shows text messages in a layout whose root is a TextView, filled with the content summary from
 * MessageContentRegistry formatted by ViewUtils.
 */
package com.ixnotia.imkit.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.util.MessageContentRegistry;
import com.ixnotia.imkit.util.ViewUtils;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.MessageContent;

public class TextMessageProvider extends BaseImageProvider {

    @Override
    public View createView(Context context, ViewGroup layout, MessageContent content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_message_text, layout, false);
        return view;
    }

    @Override
    public void bindView(View view, MessageContent content) {
        // Other content types leave the view unchanged; the cast below requires
        // item_message_text's root to be a TextView.
        if (!(content instanceof TextMessage)) {
            return;
        }
        TextView textView = (TextView) view;
        textView.setText(ViewUtils.formatText(textView.getContext(),
                MessageContentRegistry.getContentSummary(content)));
    }
}
