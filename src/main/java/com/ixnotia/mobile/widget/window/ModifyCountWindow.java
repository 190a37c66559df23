/*
 * Full-screen popup for changing one cart item's quantity. It loads the item's count into an
 * AddAndSubButton, and plus, minus and typed input change only the displayed value. On OK it
 * writes that value into the ShoppingGoodsModel before calling the listener, while cancel discards
 * it. Minus and the initial load disable the minus control at 1 or less, and typed text below 1 is
 * reset to 1.
 */
package com.ixnotia.mobile.widget.window;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.ShoppingGoodsModel;
import com.ixnotia.mobile.widget.AddAndSubButton;

/**
 * 修改商品数量的对话框
 */
public class ModifyCountWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private TextView cancelButton;
    private TextView okButton;
    private LinearLayout outsideLayout;
    private AddAndSubButton countButton;
    private OnCountConfirmListener listener;
    /**
     * The caller's item; only OK changes it.
     */
    private ShoppingGoodsModel goods;

    public ModifyCountWindow(Activity activity, ShoppingGoodsModel sgm) {

        context = activity;
        goods = sgm;

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_modify_goods_count, null);
        bindViews(view);
        showCurrentCount();
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.ixnotia_dark_gray1));
    }

    private void bindViews(View view) {
        countButton = (AddAndSubButton) view.findViewById(R.id.addAndSubBtn);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        okButton = (TextView) view.findViewById(R.id.tv_ok);
        outsideLayout = (LinearLayout) view.findViewById(R.id.ll_out);

        countButton.setAddBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus has no upper limit and only raises the displayed count by 1.
                int count = countButton.getCount() + 1;
                countButton.setTextCount(count);
            }
        });

        countButton.setSubBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, 2 becomes 1 and minus is disabled, so the count cannot be stepped
                // below 1 from here.
                int count = countButton.getCount() - 1;
                countButton.setTextCount(count);
                if (count <= 1) {
                    countButton.setSubBtnEnable(false);
                }
            }
        });

        countButton.setEditTextInputListener(new AddAndSubButton.TextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // Text below 1 is reset to 1. Empty or non-numeric text is treated as below 1.
                int value;
                try {
                    value = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                if (value < 1) {
                    countButton.setTextCount(1);
                    countButton.setSubBtnEnable(false);
                } else {
                    // Any value of 1 or more enables minus again.
                    countButton.setSubBtnEnable(true);
                }
            }
        });

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void showCurrentCount() {

        int count = goods.getCount();
        // Shows the stored count; a stored 0 or 1 also disables minus.
        countButton.setTextCount(count);
        if (count <= 1) {
            countButton.setSubBtnEnable(false);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // The model is updated before the listener runs, so the listener sees the new
                // count.
                goods.setCount(countButton.getCount());
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    public void setListener(OnCountConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnCountConfirmListener {
        void onConfirm();
    }
}
