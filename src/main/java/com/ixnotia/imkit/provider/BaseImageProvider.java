/*
 * Shared image loading for message providers: each loadImage call first makes sure display options
 * exist and the global ImageLoader is initialised, then displays the image with those options. The
 * options cache in memory and on disk and show the default image for an empty URI or a failed
 * load.
 */
package com.ixnotia.imkit.provider;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnotia.imkit.R;

/**
 * 图片加载提供者基类
 */
public abstract class BaseImageProvider implements MessageProvider {

    private DisplayImageOptions displayOptions;

    /**
     * 加载图片地址
     * 
     * @param imageView
     * @param imageUri
     */
    protected void loadImage(ImageView imageView, String imageUri) {
        initImageLoader(imageView.getContext());
        ImageLoader.getInstance().displayImage(imageUri, imageView, displayOptions);
    }

    /**
     * 加载Uri图片
     * 
     * @param imageView
     * @param mdpiUri
     */
    protected void loadImage(ImageView imageView, Uri mdpiUri) {
        initImageLoader(imageView.getContext());
        // A null Uri is passed as a null string, which the options map to the default image.
        ImageLoader.getInstance().displayImage(mdpiUri == null ? null : mdpiUri.toString(), imageView, displayOptions);
    }

    protected void initImageLoader(Context context) {
        // Setup runs once per provider instance, while displayOptions is still null; it also
        // initialises the global ImageLoader with a disk cache limit of 1024 files.
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.ic_img_defalut).showImageOnFail(R.drawable.ic_img_defalut).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).diskCacheFileCount(1024).build();
            ImageLoader.getInstance().init(config);
        }
    }

}
