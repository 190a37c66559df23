/*
 * Full-screen picker for one supplier order's shipping method. populateLogistics builds a
 * RadioGroup with one button per entry of order.logisticList, in list order, and checks the entry
 * matching order.currentLogisticId. On OK, the checked button's position maps back to the same
 * list index, and that entry's id is written into order.currentLogisticId before the listener
 * runs. The order object therefore carries the result back to the caller.
 */
package com.ixnotia.mobile.widget.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.shoppingcart.model.LogisticsModel;
import com.ixnotia.mobile.ui.shoppingcart.model.SupplierOrderModel;
import com.ixnotia.mobile.utils.DensityUtils;

public class LogisticsWindow extends PopupWindow {

    private RadioGroup radioGroup;
    private LinearLayout logisticsContainer;
    private TextView cancelButton;
    private TextView okButton;
    private OnLogisticsSelectedListener listener;
    /**
     * Shared with the caller: the window reads its list and current id, and overwrites
     * currentLogisticId on OK.
     */
    SupplierOrderModel order;
    private Context context;

    public LogisticsWindow(Context ctx, SupplierOrderModel dataModel) {
        context = ctx;
        order = dataModel;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_logistics, null);
        bindViews(view);
        populateLogistics();
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.ixnotia_dark_gray1));
    }

    private void bindViews(View view) {
        logisticsContainer = (LinearLayout) view.findViewById(R.id.ll_logistics_method);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        okButton = (TextView) view.findViewById(R.id.tv_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    RadioButton rb;
                    // The selection is saved only inside this listener check, so with no listener
                    // OK just closes without changing the order.
                    int id = radioGroup.getCheckedRadioButtonId();
                    // NO_ID means nothing is checked, which happens only when the list is null or
                    // empty, because populateLogistics checks one button for any non-empty list.
                    if (id != View.NO_ID) {
                        rb = (RadioButton) radioGroup.findViewById(id);
                        // A button's position equals its list index because the buttons are the
                        // group's only children and were added in list order. For example, ids [7,
                        // 9, 12] with the second button checked give index 1 and id 9.
                        order.currentLogisticId = order.logisticList.get(radioGroup.indexOfChild(rb)).logisticId;
                    }
                    listener.onSelected();
                }
                dismiss();
            }
        });
    }

    private void populateLogistics() {
        radioGroup = new RadioGroup(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        radioGroup.setLayoutParams(params);
        radioGroup.setGravity(Gravity.CENTER_VERTICAL);
        if (order.logisticList != null) {
            for (int i = 0; i < order.logisticList.size(); i++) {
                LogisticsModel lm = order.logisticList.get(i);
                RadioButton rb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.widget_radio_button, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = DensityUtils.dip2px(context, 5.0F);
                rb.setTag(lm);
                rb.setTextSize(18);
                Drawable icon = context.getResources().getDrawable(R.drawable.ic_radio_selector);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                rb.setCompoundDrawables(icon, null, null, null);
                rb.setTextColor(Color.rgb(58, 58, 58));
                // The label is the name, two spaces, the price as its string form, then "元".
                rb.setText(lm.logisticName + "  " + lm.logisticPrice + "元");
                rb.setGravity(Gravity.CENTER_VERTICAL);
                rb.setClickable(true);
                rb.setEnabled(true);
                rb.setLayoutParams(lp);
                // The button is added before it is checked so the group, which gives a child an id
                // when it has none, tracks it as its checked child.
                radioGroup.addView(rb);
                // indexOfLogistic returns 0 when no entry matches, so an unknown current id checks
                // the first button. With ids [7, 9, 12], a current id of 9 checks the second
                // button and 5 checks the first.
                if (i == indexOfLogistic(order.currentLogisticId)) {
                    rb.setChecked(true);
                }
            }
        }
        logisticsContainer.addView(radioGroup);
    }

    public void setListener(OnLogisticsSelectedListener listener) {
        this.listener = listener;
    }


    public interface OnLogisticsSelectedListener {
        void onSelected();
    }

    /**
     * Linear search of order.logisticList by id; expects a non-null list.
     */
    public int indexOfLogistic(int logisticId) {
        int index = 0;
        for(LogisticsModel logistic : order.logisticList){
            if(logistic.logisticId == logisticId){
                return index;
            }
            index++;
        }
        return 0;
    }
}
