/*
 * Editable form that lets a seller set the deposit terms of a booking order awaiting confirmation.
 * It writes straight into the order's bookAssistContent. The radio group sets bookPayType, and the
 * single text field stores either percent as text or amount as a number, depending on that type.
 * The date row sets preSendTime on both the booking content and the order, using the hosting
 * OrderListDetailActivity's date picker.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;
import com.ixnotia.mobile.ui.order.model.BookAssistContent;

import java.util.Locale;

/**
 * 卖家确认预订订单（状态 8）前填写约定：定金方式（1 按比例 / 2 按金额）、比例或金额、预计发货时间。
 * 填写的值写回订单的 bookAssistContent，发货时间也写入 preSendTime，确认订单时由页面检查并提交。
 */
public class BookAssistSection extends SectionView {

    public BookAssistSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 4;
    }

    @Override
    protected boolean isShown() {
        // Shown only to a seller viewing a booking order in state 8 that has booking content;
        // BookSection covers the other booking cases.
        return isBookOrder() && !isBuyer() && order.state == 8 && order.bookAssistContent != null;
    }

    @Override
    protected View createView() {
        final BookAssistContent book = order.bookAssistContent;
        // Any pay type other than 1 or 2 is reset to 1 in the model itself, so the radio group
        // always has exactly one button to check.
        if (book.bookPayType != 1 && book.bookPayType != 2) {
            book.bookPayType = 1;
        }
        LinearLayout container = newContainer();

        RadioGroup payTypeGroup = new RadioGroup(activity);
        payTypeGroup.setOrientation(RadioGroup.HORIZONTAL);
        final RadioButton percentButton = new RadioButton(activity);
        // generateViewId gives each button a distinct id, which RadioGroup uses to track and check
        // the selected one.
        percentButton.setId(View.generateViewId());
        percentButton.setText("定金按比例");
        final RadioButton amountButton = new RadioButton(activity);
        amountButton.setId(View.generateViewId());
        amountButton.setText("定金按金额");
        payTypeGroup.addView(percentButton);
        payTypeGroup.addView(amountButton);
        container.addView(payTypeGroup);

        final EditText valueEdit = new EditText(activity);
        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        container.addView(valueEdit);
        // The initial text and the checked button are set before either listener is attached, so
        // filling them in writes nothing back to the model.
        showValue(book, valueEdit);
        payTypeGroup.check(book.bookPayType == 1 ? percentButton.getId() : amountButton.getId());
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The type is updated before showValue refills the field, so the text watcher
                // triggered by setText writes the shown value back under the new type; for
                // example, switching to amount with amount 0 shows an empty field and stores 0
                // again.
                book.bookPayType = checkedId == percentButton.getId() ? 1 : 2;
                showValue(book, valueEdit);
            }
        });
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // percent keeps the raw trimmed text without checks. amount is parsed, and empty
                // or unparsable text becomes 0: "12.5" gives 12.5, while "1.2.3" gives 0.
                if (book.bookPayType == 1) {
                    book.percent = text;
                } else {
                    try {
                        book.amount = text.length() == 0 ? 0 : Double.parseDouble(text);
                    } catch (NumberFormatException e) {
                        book.amount = 0;
                    }
                }
            }
        });

        final TextView sendTimeView = addRow(container, "预计发货时间",
                isEmpty(book.preSendTime) ? "请选择 >" : book.preSendTime);
        // A date already in the booking content is copied to the order, so the page has it even if
        // the seller never opens the picker.
        if (!isEmpty(book.preSendTime)) {
            order.preSendTime = book.preSendTime;
        }
        sendTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click replaces the activity's single date listener with one bound to this
                // form, and then shows the activity's shared dialog.
                OrderListDetailActivity detailActivity = (OrderListDetailActivity) activity;
                detailActivity.setDateSetListener(new OrderListDetailActivity.DateSetListener() {
                    @Override
                    public void onDateSet2(int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, as in Android's date picker, hence the +1;
                        // month index 0 with day 5 gives a year followed by -01-05.
                        String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        book.preSendTime = date;
                        order.preSendTime = date;
                        sendTimeView.setText(date);
                    }
                });
                detailActivity.datePickerDialog.show();
            }
        });
        return container;
    }

    private void showValue(BookAssistContent book, EditText valueEdit) {
        if (book.bookPayType == 1) {
            valueEdit.setHint("定金比例（%）");
            valueEdit.setText(isEmpty(book.percent) ? "" : book.percent);
        } else {
            valueEdit.setHint("定金金额（元）");
            // Amounts are written with two decimals in the US locale, so the text uses a dot and
            // parses back; an amount of 0 or less shows an empty field.
            valueEdit.setText(book.amount > 0 ? String.format(Locale.US, "%.2f", book.amount) : "");
        }
    }
}
