/*
 * Lays out sale-attribute value input boxes left to right, wrapping to a new row when the next box
 * would pass the measured width. Every child except the last is bound by index to the list
 * returned by the model's getList(), and the last child is an entry box. Typing into the entry box
 * inflates a new value box just before it and appends a matching SaleAttrValueModel. Edits to a
 * bound box are written back, cut to 12 characters, and deleting or blanking a box removes both
 * the view and the list entry at the same index. bindItem reads the model's list, so setModel is
 * expected to have run before a layout pass binds the boxes.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.SaleAttrModel;
import com.ixnotia.mobile.model.SaleAttrValueModel;
import com.ixnotia.mobile.utils.LogUtils;

import java.util.ArrayList;

/**
 * 流式布局,按行排列销售属性值的输入框,最后一个输入框用于新增属性值
 */
public class IxnotiaFlowLayout extends ViewGroup {
    /**
     * Created by both constructors; bindNewItemInput reads it to inflate each new value box.
     */
    LayoutInflater inflater;

    /**
     * Child views at indices 0 to childCount-2 mirror this list by position. Only setModel assigns
     * it, and a null argument leaves the previous model in place.
     */
    SaleAttrModel model;

    public IxnotiaFlowLayout(Context context) {
        super(context);
        initInflater(context);
    }

    public IxnotiaFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater(context);
    }


    /**
     * A list holding exactly one entry whose trimmed name is empty is cleared through the list
     * returned by getList(), so a model like [" "] binds no blank box. Lists with zero or several
     * entries are kept as they are.
     */
    public void setModel(SaleAttrModel model) {
        //只有一个空白属性值时清空列表
        if (model != null) {
            this.model = model;
            if (model.getList().size() == 1) {
                SaleAttrValueModel vm = model.getList().get(0);
                if ("".equals(vm.getName().trim())) {
                    model.getList().clear();
                }
            }
        }

    }

    /**
     * 布局加载
     */
    private void initInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }


    /**
     * Pixel gaps between boxes on a row and between rows, read by both onMeasure and onLayout so
     * the measured height follows the same wrapping as the placement.
     */
    private int verticalSpacing = 10;
    private int horizontalSpacing = 10;

    /**
     * 按行排列子View,计算所需的总高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured first so each measured width and height is ready for the row walk
        // below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        int lineWidth = 0;
        for (int i = 0; i < count; i++) {
            View cv = getChildAt(i);
            int width = cv.getMeasuredWidth();
            int height = cv.getMeasuredHeight();
            if (lineWidth + width > widthSize) {
                totalHeight += verticalSpacing + height;
                lineWidth = width + horizontalSpacing;
            } else {
                lineWidth += width + horizontalSpacing;
            }
            // The last child adds the height of the row it ends on. With no children the loop
            // never runs and totalHeight stays 0.
            if (i == count - 1) {
                totalHeight += height + verticalSpacing;
            }
        }
        // Width always takes the spec size whatever its mode. Height uses the computed total
        // unless the parent fixed it exactly.
        setMeasuredDimension(widthSize, mode == MeasureSpec.EXACTLY ? heightSize : totalHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int regionWidth = getMeasuredWidth();
        int childs = getChildCount();
        int left = 0;
        // Reset to 0 so children are placed in this view's own coordinates rather than at the
        // incoming top offset.
        t = 0;
        for (int i = 0; i < childs; i++) {
            View childView = getChildAt(i);
            int width = childView.getMeasuredWidth();
            int height = childView.getMeasuredHeight();
            // Same wrap rule as onMeasure: move down by the spacing plus this child's height and
            // restart at the left edge.
            if ((left + width) > regionWidth) {
                t += (verticalSpacing + height);
                left = 0;
            }
            childView.layout(left, t, left + width, t + height);
            left += width + horizontalSpacing;

            //最后一个输入框用于新增属性值,需要单独处理
            if (i >= childs - 1) {
                ///作为最后一个输入框,需要有一个新建的输入动作
                childView.findViewById(R.id.rl_sale_value).setBackgroundResource(R.drawable.white_shape_edittext);

                // Only the last child, the entry box, gets the white background and the watcher
                // that turns typed text into a new value box.
                bindNewItemInput(childView);
            } else {
                // Bound to the list entry with the same index, so child order must match list
                // order. Every layout pass rebinds with current indices.
                bindItem(childView, i);
            }
        }

    }

    /**
     * Children without an iv_check view are left unbound. The position is captured by the
     * listeners, and each onLayout pass rebinds every child, so listeners pick up new indices
     * after views are added or removed.
     */
    private void bindItem(View childView, final int position) {
        //删除按钮和输入框
        View iv_check = childView.findViewById(R.id.iv_check);
        final EditText input = (EditText) childView.findViewById(R.id.et_info);
        if (iv_check != null) {

            final ArrayList values = this.model.getList();

            //已经输入的动作
            Object oldWatcher = input.getTag(R.id.et_info);
            if (oldWatcher instanceof TextWatcher) {
                input.removeTextChangedListener((TextWatcher) oldWatcher);
            }
            TextWatcher watcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Skips the sync when the captured index no longer fits the list.
                    if (position < values.size()) {
                        String content = s.toString();
                        int start = input.getSelectionStart();
                        // Longer text is cut to its first 12 characters and the cursor is clamped
                        // to 12. Example: 15 characters with the cursor at 15 leave 12 characters
                        // with the cursor at 12. The setText call fires this watcher again with 12
                        // characters, which then takes the short path.
                        if (content.length() > 12) {
                            start = input.getSelectionEnd() > 12 ? 12 : input.getSelectionEnd();
                            content = content.substring(0, 12);
                            input.setText(content);
                            //超过12个字符时截断并恢复光标位置
                            input.setSelection(start);
                        }
                        //被修改过了，同步一下
                        ((SaleAttrValueModel) values.get(position)).setName(content);
                        // Debug logging of the stored name and of the whole list after each sync.
                        LogUtils.error("130", content + "|" + position + "|" + ((SaleAttrValueModel) values.get(position)).getName());
                        LogUtils.error("131", content + "|" + position + "|" + values.toString());

                    }
                }

            };
            input.addTextChangedListener(watcher);
            input.setTag(R.id.et_info, watcher);
            //删除的点击事件
            iv_check.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String v1 = input.getText().toString().trim();
                    // A non-empty box, or an empty box without focus, is removed from both the
                    // view and the list at the same index. An empty focused box only loses focus,
                    // and the focus listener then removes it. Exceptions from either removal are
                    // printed and swallowed.
                    if (!v1.equals("") || !input.isFocused()) {
                        try {
                            IxnotiaFlowLayout.this.removeViewAt(position);
                            values.remove(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ///清除焦点,由焦点监听移除空白项
                        input.clearFocus();
                    }
                }
            });
            //失去焦点且内容为空时移除该项
            input.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String content = input.getText().toString().trim();
                    // Leaving a box whose trimmed text is empty removes it the same way the delete
                    // button does.
                    if (!hasFocus && content.equals("")) {
                        try {
                            IxnotiaFlowLayout.this.removeViewAt(position);
                            values.remove(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Supplies empty onTextChanged and beforeTextChanged so the watchers here only need
     * afterTextChanged.
     */
    abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }

    /**
     * Any non-blank text typed into the entry box creates a new box at index count-1, just before
     * the entry box, with the name cut to 12 characters. The same name is appended to the model
     * list, so while views and list are in step the new box's child index equals its list index.
     * Focus then moves to the new box and the entry box is emptied. That setText("") fires this
     * watcher again with blank text, which the trim check ignores.
     */
    private void bindNewItemInput(View childView) {
        final EditText input = (EditText) childView.findViewById(R.id.et_info);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = input.getText().toString();
                if (!content.trim().equals("")) {
                    int count = IxnotiaFlowLayout.this.getChildCount();
                    //有输入内容时,在最后一个输入框前插入一个新的属性值输入框
                    LayoutInflater inflater = IxnotiaFlowLayout.this.inflater;
                    // Inflated with no parent, so the root's layout_ attributes are not applied
                    // and addView supplies default layout params.
                    View v1 = inflater.inflate(R.layout.item_sale_attr_detail_value_girdview_pw, null);
                    EditText input1 = (EditText) v1.findViewById(R.id.et_info);
                    String name = content;
                    if (content.length() > 12) {
                        name = content.substring(0, 12);
                    }
                    input1.setText(name);
                    IxnotiaFlowLayout.this.addView(v1, count - 1);

                    SaleAttrValueModel valueModel = new SaleAttrValueModel();
                    valueModel.setName(name);
                    // With no model the box is still added, but nothing is recorded for it.
                    if (IxnotiaFlowLayout.this.model != null) {
                        LogUtils.error("195", "" + IxnotiaFlowLayout.this.model.getList().size());
                        IxnotiaFlowLayout.this.model.getList().add(valueModel);
                        LogUtils.error("197", name + "|" + valueModel.getName());
                        LogUtils.error("198", IxnotiaFlowLayout.this.model.getList().toString());
                    }

                    //获取焦点,让光标出现
                    input1.requestFocus();
                    ///恢复,不管有否修改都得回到初始化状态
                    input.setText("");
                    // Restores the placeholder text on the emptied entry box.
                    input.setHint("自定义");
                }

            }
        });
    }
}
