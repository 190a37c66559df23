/*
 * GridView whose height measure always uses a very large AT_MOST spec, so it reports every row's
 * height rather than only what fits.
 */
package com.ixnotia.mobile.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyShareZoneMessageGridview extends GridView{
    public MyShareZoneMessageGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyShareZoneMessageGridview(Context context) {
        super(context);
    }

    public MyShareZoneMessageGridview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 stays inside the size bits of a MeasureSpec, leaving the two mode
        // bits free.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
