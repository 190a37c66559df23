/*
 * A full-screen popup for changing the quantity of one cart style through an AddAndSubButton.
 * Plus, minus and typed input keep the count at least 1 and, when the style has an activity with a
 * positive buy limit, at most that limit, enabling and disabling the two buttons to match. Cancel
 * just dismisses. Confirm writes the count into styleModel.singleStyle.count, calls the
 * ConfirmListener if one is set, then dismisses. The constructor binds the views and sets the
 * initial count before installing the content view.
 */
package com.ixnotia.mobile.ui.shoppingcart.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.shoppingcart.model.ShoppingCartGoodsSingleStyleModel;
import com.ixnotia.mobile.widget.AddAndSubButton;

@SuppressWarnings("deprecation")
public class ModifyGoodsCountPopup extends PopupWindow implements
		android.view.View.OnClickListener {

	private AddAndSubButton countButton;
	private TextView cancelView;
	private TextView confirmView;
	private LinearLayout outsideLayout;

	private Context context;

	private ShoppingCartGoodsSingleStyleModel styleModel;



	public ModifyGoodsCountPopup(Context context,
			ShoppingCartGoodsSingleStyleModel styleModel) {
		super();
		this.context = context;
		this.styleModel = styleModel;

		View v = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_modify_goods_count, null);
		this.bindViews(v);
		this.initCount();
		this.setContentView(v);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(this.context.getResources().getDrawable(
				R.color.ixnotia_dark_gray1));
	}

	private void bindViews(View v) {

		countButton = (AddAndSubButton) v.findViewById(R.id.addAndSubBtn);
		cancelView = (TextView) v.findViewById(R.id.tv_cancel);
		confirmView = (TextView) v.findViewById(R.id.tv_ok);
		outsideLayout = (LinearLayout) v.findViewById(R.id.ll_out);

		// 加号按钮

		countButton.setAddBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The limit applies only when all three hold: an activity model exists, actId > 0
				// and buyNumLimit > 0. The same test appears in every handler.
				if (styleModel.singleStyle.activitymodel != null
						&& styleModel.singleStyle.activitymodel.getActId() > 0
						&& styleModel.singleStyle.activitymodel
								.getBuyNumLimit() > 0) {
					int currentCount = countButton.getCount();
					currentCount++;
					countButton.setTextCount(currentCount);
					// Example: with limit 3, pressing plus at count 2 gives 3, disables plus and
					// shows a toast naming the limit.
					if (currentCount >= styleModel.singleStyle.activitymodel
							.getBuyNumLimit()) {
						countButton.setAddBtnEnable(false);
						Toast.makeText(context,
								"每个微店号限购" + styleModel.singleStyle.activitymodel.getBuyNumLimit()
										+ "件！", Toast.LENGTH_SHORT).show();
					}
				} else {

					int currentCount = countButton.getCount();
					currentCount++;
					countButton.setAddBtnEnable(true);
					countButton.setTextCount(currentCount);
				}
			}
		});
		// 减号按钮
		countButton.setSubBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int currentCount = countButton.getCount();
				currentCount--;
				countButton.setTextCount(currentCount);
				// The minus button is disabled once the count reaches 1 or less.
				if (currentCount <= 1) {
					countButton.setSubBtnEnable(false);
				}
				// Plus stays disabled only while the new count is still above the limit. Otherwise
				// it is re-enabled.
				if (styleModel.singleStyle.activitymodel != null
						&& styleModel.singleStyle.activitymodel.getActId() > 0
						&& styleModel.singleStyle.activitymodel
								.getBuyNumLimit() > 0
						&& currentCount > styleModel.singleStyle.activitymodel
								.getBuyNumLimit()) {
					countButton.setAddBtnEnable(false);
				} else {

					countButton.setAddBtnEnable(true);
				}
			}
		});
		// edittextCountListener
		countButton.setEditTextInputListener(new AddAndSubButton.TextChangeListener() {

			@Override
			public void onTextChange(String text) {
				// Empty or non-numeric text makes parseInt throw NumberFormatException.
				int value = Integer.parseInt(text);
				if (value < 1) {
					value = 1;
					countButton.setTextCount(value);
					countButton.setSubBtnEnable(false);
				} else {
					countButton.setSubBtnEnable(true);
				}
				// Values above the limit are clamped to it, e.g. typing 9 with limit 5 shows 5 and
				// disables plus.
				if (styleModel.singleStyle.activitymodel != null
						&& styleModel.singleStyle.activitymodel.getActId() > 0
						&& styleModel.singleStyle.activitymodel
								.getBuyNumLimit() > 0
						&& value > styleModel.singleStyle.activitymodel
								.getBuyNumLimit()) {
					value = styleModel.singleStyle.activitymodel
							.getBuyNumLimit();
					countButton.setTextCount(value);
					countButton.setAddBtnEnable(false);
				} else {
					countButton.setAddBtnEnable(true);
				}
			}
		});

		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	private void initCount() {
		int currentCount = styleModel.singleStyle.count;
		countButton.setTextCount(currentCount);
		// The buttons start enabled except as set here: minus off at a count of 1 or less, plus
		// off when the count already meets the limit.
		if (currentCount <= 1) {
			countButton.setSubBtnEnable(false);
		}
		if (styleModel.singleStyle.activitymodel != null
				&& styleModel.singleStyle.activitymodel.getActId() > 0
				&& styleModel.singleStyle.activitymodel.getBuyNumLimit() > 0
				&& currentCount >= styleModel.singleStyle.activitymodel
						.getBuyNumLimit()) {
			countButton.setAddBtnEnable(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.dismiss();
			break;
		case R.id.tv_ok:
			// The count is written into the model before the listener runs, so onConfirm sees the
			// new value.
			this.styleModel.singleStyle.count = countButton.getCount();
			if (confirmListener != null)
				confirmListener.onConfirm();
			this.dismiss();
			break;

		default:
			break;
		}
	}

	public static interface ConfirmListener {
		public void onConfirm();
	}

	private ConfirmListener confirmListener;

	public void setConfirmListener(ConfirmListener listener) {
		this.confirmListener = listener;
	}

}
