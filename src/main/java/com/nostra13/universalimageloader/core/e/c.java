package com.nostra13.universalimageloader.core.e;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.a.e;
import com.nostra13.universalimageloader.core.a.h;

public class c implements a {
    protected final String a;
    protected final e b;
    protected final h c;

    public c(e imageSize, h scaleType) {
        this(null, imageSize, scaleType);
    }

    public c(String id, e imageSize, h scaleType) {
        if (imageSize == null)
            throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null)
            throw new IllegalArgumentException("scaleType must not be null");

        this.a = id;
        this.b = imageSize;
        this.c = scaleType;
    }

    @Override
    public int a() {
        return b.a();
    }

    @Override
    public int b() {
        return b.b();
    }

    @Override
    public boolean a(Bitmap bitmap) {
        return true;
    }

    @Override
    public boolean a(Drawable drawable) {
        return true;
    }

    @Override
    public h c() {
        return c;
    }

    @Override
    public int f() {
        return TextUtils.isEmpty(a) ? super.hashCode() : a.hashCode();
    }

    @Override
    public View d() {
        return null;
    }

    @Override
    public boolean e() {
        return false;
    }
}
