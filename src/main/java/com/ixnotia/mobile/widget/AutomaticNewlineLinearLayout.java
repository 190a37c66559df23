/*
 * Arranges children in a grid with a fixed number of columns, read from the columns attribute
 * (default 3), using the first child's size for every cell. onMeasure sizes the layout to enough
 * rows for all children. onLayout then spreads each row across the full width with equal gaps
 * between cells.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnotia.mobile.R;

public class AutomaticNewlineLinearLayout extends LinearLayout {

	public AutomaticNewlineLinearLayout(Context context) {
		super(context);
	}

	private int columns = 3;

	public AutomaticNewlineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AutomaticNewlineLinearLayout);
		int c = a.getInteger(R.styleable.AutomaticNewlineLinearLayout_columns, 3);
		a.recycle();
		columns = c;
		// Fewer than two columns is rejected because onLayout divides by columns - 1.
		if (c <= 1) {
			throw new IllegalArgumentException("columns must greater than 1");
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int cm = ((LayoutParams) getChildAt(0).getLayoutParams()).bottomMargin;
			int ch = ((LayoutParams) getChildAt(0).getLayoutParams()).height;
			int cw = ((LayoutParams) getChildAt(0).getLayoutParams()).width;
			// A height of zero or less means MATCH_PARENT, WRAP_CONTENT or 0, so the child is
			// measured unconstrained to get a real size.
			if (ch <= 0) {
				getChildAt(0).measure(0, 0);
				ch = getChildAt(0).getMeasuredHeight();
			}
			int childHeightSpec = MeasureSpec.makeMeasureSpec(ch,
					MeasureSpec.AT_MOST);
			if (cw <= 0) {
				getChildAt(0).measure(0, 0);
				cw = getChildAt(0).getMeasuredWidth();
			}
			int childWidthSpec = MeasureSpec.makeMeasureSpec(cw,
					MeasureSpec.AT_MOST);

			// Height is the row count times (cell height + bottom margin). For example, 7 children
			// in 3 columns with height 40 and margin 10 give ceil(7/3) = 3 rows, 150 in total.
			setMeasuredDimension(
					widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(
							(ch + cm)
									* (int) Math.ceil(getChildCount() * 1.0
											/ (columns * 1.0)),
							MeasureSpec.getMode(heightMeasureSpec)));
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				getChildAt(i).measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			super.onLayout(changed, l, t, r, b);
		} else {
			int ch = ((LayoutParams) getChildAt(0).getLayoutParams()).height;
			if (ch <= 0) {
				ch = getChildAt(0).getMeasuredHeight();
			}
			int cm = ((LayoutParams) getChildAt(0).getLayoutParams()).bottomMargin;
			int ah = ch + cm;
			for (int i = 0; i < getChildCount(); i++) {

				int cw = ((LayoutParams) getChildAt(i).getLayoutParams()).width;
				if (cw <= 0) {
					cw = getChildAt(i).getMeasuredWidth();
				}

				// Gap = (width - columns*cw) / (columns - 1). For example, width 300, cw 80 and 3
				// columns give 30, so cells start at 0, 110 and 220 and the last ends at 300.
				int fillW = (r - l - (columns * cw)) / (columns - 1);// 每个view 在它当前宽度基础上需要增加的长度
				int itemL = i % columns * (cw + fillW);
				// Rows are ah apart (height plus bottom margin), and positions are relative to
				// this layout.
				int itemT = (i / columns) * ah;// 所在行的top值
				getChildAt(i).layout(itemL, itemT, itemL + cw, itemT + ch);

			}
		}

	}
}
