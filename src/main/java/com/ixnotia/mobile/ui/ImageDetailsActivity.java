/*
 * Shows a full-screen, swipeable set of images whose URLs come from the launching intent, opening
 * at a given index and labelling each page as "current/total". initData3 reads the two extras. It
 * builds the pager adapter only when the list is non-empty, and otherwise shows a toast. Each page
 * inflates a zoomable image view and loads its URL through aQuery, handing the bitmap to the view
 * once it arrives. onPageSelected keeps the label in step with swipes, and any touch the views do
 * not consume closes the screen.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览
 */
public class ImageDetailsActivity extends BaseAQActivity implements ViewPager.OnPageChangeListener {
    private View parentLayout;
    private TextView pageText;
    private ViewPager pager;

    /**
     * Zero-based start index read from extraPosition, so the label shows position + 1.
     */
    private int position = 0;

    /**
     * Replaced by the intent's list in initData3; it becomes null when that extra is absent, which
     * the empty check below handles.
     */
    private List<String> images = new ArrayList<String>();

    /**
     * Intent keys: a string array list of image URLs, and an int start index that defaults to 0.
     */
    public static final String extraImages = "extra_images";
    public static final String extraPosition = "extra_position";

    private boolean ready = false;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_image_details);
    }

    @Override
    protected void initViews() {
        super.initViews();
        parentLayout = findViewById(R.id.rl_parent);
        pageText = (TextView) findViewById(R.id.tv_page_text);
        pager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    /**
     * Reached only by touches no child view consumed; the first such event, even a press, closes
     * the viewer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    protected void initData3() {
        super.initData3();

        Intent intent = getIntent();
        if (intent != null) {
            images = intent.getStringArrayListExtra(extraImages);
            position = intent.getIntExtra(extraPosition, 0);
        }

        if (images == null || images.size() == 0) {
            ToastUtils.show(this, "数据异常...");
        } else {
            ImagePagerAdapter adapter = new ImagePagerAdapter();
            pager.setAdapter(adapter);
            // Called after setAdapter so the pager already has pages to move to.
            pager.setCurrentItem(position);
            pager.setOnPageChangeListener(this);
            pager.setEnabled(false);
            // Example: position 2 with 5 images shows "3/5".
            pageText.setText((position + 1) + "/" + images.size());
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position parameter shadows the field, so the field keeps the starting index while
        // the label follows the selected page.
        pageText.setText((position + 1) + "/" + images.size());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Creates one page view per URL; the view itself is the key object, so isViewFromObject
     * compares by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(ImageDetailsActivity.this).inflate(R.layout.widget_zoom_iamge, null);
            final ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);

            // The callback lets AQuery do its default handling first, then gives the bitmap to the
            // zoom view; a null bitmap leaves the view as it is.
            aQuery.id(zoomImageView).image(images.get(position), true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    if(bm!=null) {
                        zoomImageView.setBitmap(bm, ImageDetailsActivity.this);
                    }
                }
            });

            // The same view that is returned here is what destroyItem later removes.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
