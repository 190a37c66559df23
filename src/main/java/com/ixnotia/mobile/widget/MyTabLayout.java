/*
 * TabLayout that, after the normal measure pass, writes the measured width divided by the tab
 * count into TabLayout's declared field named "u" through reflection. For example, 1080 px with 4
 * tabs writes 270.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class MyTabLayout extends TabLayout{

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            //Reflection: 每个Tab平分宽度
            if (getTabCount() == 0) {
                // Returns before dividing when there are no tabs.
                return;
            }
            // Any reflection failure is printed, and the measurement from the superclass stands.
            Field fld = TabLayout.class.getDeclaredField("u");
            fld.setAccessible(true);
            fld.set(this, (int) (((float) getMeasuredWidth()) / getTabCount()));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
