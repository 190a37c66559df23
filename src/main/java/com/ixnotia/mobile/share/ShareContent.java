package com.ixnotia.mobile.share;

import android.net.Uri;

/**
 * ShareController 要分享的内容：标题、文字、链接和图片。
 */
public class ShareContent {

    private final ShareModel model = new ShareModel();

    public void setTitle(String title) {
        model.title = title;
    }

    public void setText(String text) {
        model.content = text;
    }

    public void setUrl(String url) {
        model.shareUrl = url;
    }

    public void setTargetUrl(String url) {
        setUrl(url);
    }

    /**
     * 网络图片记为 imageUrl，本地图片（file://、content://）记为 imageUri。
     */
    public void setImageUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            model.imageUrl = uri.toString();
        } else {
            model.imageUri = uri;
        }
    }

    public void setImage(Uri uri) {
        setImageUri(uri);
    }

    ShareModel toModel() {
        return model;
    }
}
