package com.ixnotia.mobile.share;

import android.net.Uri;

/**
 * 分享内容（GET_SHARE_INFO 返回的 title、content、shareUrl、imageUrl；imageUri 为本地缓存的图片）
 */
public class ShareModel {
    public String title;
    public String content;
    public String shareUrl;
    public String imageUrl;
    public Uri imageUri;
}
