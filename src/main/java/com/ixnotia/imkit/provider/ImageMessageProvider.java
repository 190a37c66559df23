/*
 * Shows image messages: createView inflates a layout whose root is the ImageView, and bindView
 * loads into it the first URI present among thumbnail, remote and local.
 */
package com.ixnotia.imkit.provider;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnotia.imkit.R;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.model.MessageContent;

/**
 * 图片消息
 */
public class ImageMessageProvider extends BaseImageProvider {

    @Override
    public View createView(Context context, ViewGroup layout, MessageContent content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_message_image, layout, false);
        return view;
    }

    /**
     * 显示消息
     * 
     * @param view
     * @param content
     */
    @Override
    public void bindView(View view, MessageContent content) {
        // Content of another type leaves the view unchanged.
        if (!(content instanceof ImageMessage)) {
            return;
        }
        ImageMessage imageMsg = (ImageMessage) content;
        // The cast relies on item_message_image having an ImageView as its root.
        ImageView imageView = (ImageView) view;
        loadImage(imageView, getImageUri(imageMsg));
    }

    /**
     * 获取显示用Uri
     * 
     * @param imageMsg
     */
    private Uri getImageUri(ImageMessage imageMsg) {
        // Preference order is thumbnail, then remote, then local; with none set it returns null
        // and the default image is shown.
        Uri uri = null;
        if (imageMsg.getThumbUri() != null) {
            uri = imageMsg.getThumbUri();
        } else if (imageMsg.getRemoteUri() != null) {
            uri = imageMsg.getRemoteUri();
        } else if (imageMsg.getLocalUri() != null) {
            uri = imageMsg.getLocalUri();
        }
        return uri;
    }
}
