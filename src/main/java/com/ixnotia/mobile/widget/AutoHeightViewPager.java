/*
 * Makes a ViewPager take the height of its current page instead of a fixed height.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class AutoHeightViewPager extends ViewPager{
	public AutoHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(getChildCount()>0){
			int w_ = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// The current page is found by a tag equal to its position, so pages must be tagged
			// with their Integer index. It is measured with unspecified height, and the pager's
			// height spec is then set to exactly that result.
			findViewWithTag(getCurrentItem()).measure(widthMeasureSpec, w_);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(findViewWithTag(getCurrentItem()).getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
