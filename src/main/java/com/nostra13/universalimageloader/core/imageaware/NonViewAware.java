/*
 * An ImageAware target with no view behind it. The image loader gets a fixed size and scale type
 * for decoding, and the decoded image is then dropped. The two size getters read from the
 * ImageSize supplied at construction. Both set methods accept and discard the image. getId is
 * keyed on the URI, so requests for the same non-empty URI share an id.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * Because getWrappedView returns null and isCollected returns false, such a target is never
 * treated as gone.
 */
public class NonViewAware implements ImageAware {
    protected final String imageUri;
    protected final ImageSize imageSize;
    protected final ViewScaleType scaleType;

    /**
     * Without a URI, getId falls back to this instance's identity hash, so each such instance gets
     * its own id.
     */
    public NonViewAware(ImageSize imageSize, ViewScaleType scaleType) {
        this(null, imageSize, scaleType);
    }

    public NonViewAware(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
        // Size and scale type are required. The URI may be null or empty.
        if (imageSize == null)
            throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null)
            throw new IllegalArgumentException("scaleType must not be null");

        this.imageUri = imageUri;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }

    @Override
    public int getWidth() {
        return imageSize.getWidth();
    }

    @Override
    public int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        // Returns true without storing the bitmap, which reports the display step as done.
        return true;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public int getId() {
        // Worked example: two instances built with the same non-empty URI return the same id,
        // while two built with null or "" usually return different ids.
        return TextUtils.isEmpty(imageUri) ? super.hashCode() : imageUri.hashCode();
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }
}
