/*
 * A vertical index strip that draws 29 labels stacked in equal slots and maps a finger's y
 * position to one of them. While touched, the strip shades its background, reports each newly
 * touched label to the listener and shows it in an optional toast TextView. Lifting or cancelling
 * the touch clears the shade, hides the toast and forgets the selection.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnotia.mobile.utils.DensityUtils;

/**
 * 联系人列表索引View
 */
public class SideBar extends View {

	public static String[] indexLabels;

	private Paint paint = new Paint();

	private TextView toastView;

	// 选中
	private int selectedIndex = -1;

	private OnTouchTextChangeListener listener;

	private Context context;

	static {
		indexLabels = new String[] {"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
				"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	}

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();
		// Integer division, so any leftover pixels stay blank at the bottom; with a height of 580,
		// each slot is 20 px.
		int singleHeight = height / indexLabels.length;

		for (int i = 0; i < indexLabels.length; i++) {
			paint.setColor(Color.rgb(86, 86, 86));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(DensityUtils.sp2px(context, 15.0F));
			// x坐标等于中间-字符串宽度的一半.
			float x = (width / 2) - (paint.measureText(indexLabels[i]) / 2);
			float y = singleHeight * i + singleHeight;
			canvas.drawText(indexLabels[i], x, y, paint);
			// reset clears every setting, which is why color, typeface and size are set again at
			// the top of each pass.
			paint.reset();// 重置画笔
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldSelectedIndex = selectedIndex;
		final OnTouchTextChangeListener listener = SideBar.this.listener;
		// Example: height 580 and y 110 give 110 / 580 × 29 = 5.5, so index 5, which is "D". The
		// cast truncates toward zero, so a y just above the view still maps to 0.
		final int selectedIndex = (int) (y / getHeight() * indexLabels.length);// 点击y坐标所占总高度的比例乘以数组长度转化为数组索引

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundDrawable(new ColorDrawable(0xe6d6dae1));
			// Only a change of label fires the callbacks, so moving within one slot does nothing;
			// indexes past the array, from touches below the strip, are ignored.
			if (oldSelectedIndex != selectedIndex) {
				if (selectedIndex >= 0 && selectedIndex < indexLabels.length) {
					if (listener != null) {
						listener.onTouchText(indexLabels[selectedIndex]);
					}

					if (toastView != null) {
						toastView.setText(indexLabels[selectedIndex]);
						toastView.setVisibility(VISIBLE);
					}

					this.selectedIndex = selectedIndex;
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			// Clearing the selection lets the next press on the same label fire again.
			this.selectedIndex = -1;
			invalidate();
			if (toastView != null) {
				toastView.setVisibility(GONE);
			}
			break;

		default:
			break;
		}
		// Always consumes the event, so the strip keeps receiving the whole gesture.
		return true;
	}

	public void setToastTextView(TextView tv) {
		toastView = tv;
	}

	public void setOnTouchTextChangeListener(OnTouchTextChangeListener listener) {
		this.listener = listener;
	}

	/**
	 *  索引View回调接口
	 */
	public interface OnTouchTextChangeListener {
		void onTouchText(String text);
	}

}
