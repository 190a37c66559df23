/*
 * Shows rich content messages as a title, an image and summary text. createView inflates the
 * layout and stores a RichViewHolder as its tag; bindView reads that holder back, so it expects a
 * view made by createView. The summary comes from MessageContentRegistry and is formatted by
 * ViewUtils, and the image is loaded through BaseImageProvider.
 */
package com.ixnotia.imkit.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.util.MessageContentRegistry;
import com.ixnotia.imkit.util.ViewUtils;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.model.MessageContent;

/**
 * 富文本消息，显示标题、图片与摘要
 */
public class RichContentProvider extends BaseImageProvider {

    /**
     * Caches the three child views so bindView avoids repeated lookups.
     */
    static class RichViewHolder {
        TextView titleView;
        ImageView imageView;
        TextView msgView;
    }

    @Override
    public View createView(Context context, ViewGroup layout, MessageContent content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_message_rich, layout, false);
        RichViewHolder holder = new RichViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.rich_title);
        holder.imageView = (ImageView) view.findViewById(R.id.rich_image);
        holder.msgView = (TextView) view.findViewById(R.id.rich_msg);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, MessageContent content) {
        if (!(content instanceof RichContentMessage)) {
            return;
        }
        RichContentMessage rich = (RichContentMessage) content;
        RichViewHolder holder = (RichViewHolder) view.getTag();
        holder.titleView.setText(rich.getTitle());
        // The title is hidden when it is null or empty and shown again otherwise, which matters
        // when the view is reused for another message.
        if (TextUtils.isEmpty(rich.getTitle())) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }
        holder.msgView.setText(ViewUtils.formatText(holder.msgView.getContext(),
                MessageContentRegistry.getContentSummary(content)));
        loadImage(holder.imageView, rich.getImageUrl());
    }
}
