/*
 * Pages one ImageView per URL in the list, so the page count equals the list size. instantiateItem
 * creates the view, adds it to the container and returns it as the page key. destroyItem removes
 * it again. Images load through AQuery with the default bitmap shown until the download finishes.
 */
package com.ixnotia.mobile.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 轮播图：每页一张图片，用 AQuery 加载，加载前显示默认图。
 */
public class BannerPagerAdapter extends PagerAdapter {
    private final List<String> imageUrls;
    private final AQuery aQuery;
    private final Bitmap defaultBitmap;

    public BannerPagerAdapter(FragmentManager fragmentManager, List<String> imageUrls, AQuery aQuery, Bitmap defaultBitmap) {
        this.imageUrls = imageUrls;
        this.aQuery = aQuery;
        this.defaultBitmap = defaultBitmap;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // CENTER_CROP fills the page and crops whatever overflows, keeping the aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Arguments: memory and file caching on, target width 0 (no downsampling), no fallback
        // resource, the default bitmap as placeholder, then a fade-in.
        aQuery.id(imageView).image(imageUrls.get(position), true, true, 0, 0, defaultBitmap, AQuery.FADE_IN);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
