/*
 * Shows one drawable resource full screen in a zoomable image view; the resource id arrives as an
 * int intent extra under EXTRA_ID.
 */
package com.ixnotia.mobile.ui.refund;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.widget.ZoomImageView;

public class BigPicActivity extends BaseActivity {
    public static String EXTRA_ID = "extra_id";
    public ZoomImageView imageView;
    public int resId;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_big_pic);
        resId = getIntent().getIntExtra(EXTRA_ID, -1);
    }

    @Override
    protected void initViews() {
        imageView = (ZoomImageView) findViewById(R.id.iv_pic);
        // Relies on setupLayout having already stored resId; -1 is used when the extra is absent.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId, null);
        imageView.setBitmap(bm, this);
    }
}
