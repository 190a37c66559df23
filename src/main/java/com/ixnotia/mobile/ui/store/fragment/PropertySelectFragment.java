/*
 * Lets the user pick one value per level of a nested product-property tree, parsed from the JSON
 * arguments, with one row of radio buttons per level. addLevel appends a row, chooses a button to
 * pre-select and posts it to checkHandler. The handler checks that button, drops every row below
 * the button's own row and appends the row for the chosen value's sublevel, so rows grow one level
 * at a time. onCheckedChanged rewrites selectedPrice as a single root-to-leaf path of cloned
 * values. It does this on every check after the first check of a value without a sublevel, and it
 * reports each such leaf check to the listener.
 */
package com.ixnotia.mobile.ui.store.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.DynamicPrice;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.FlowRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品属性选择
 */
public class PropertySelectFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Argument key whose string value is the JSON of the root DynamicPrice tree; without arguments
     * rootPrice stays null.
     */
    public static final String EXTRA_PROPERTY = "extra_property";

    private LinearLayout container;
    private OnPriceChangeListener listener;

    /**
     * Rows in display order, index 0 for the root level. Each row is added to and removed from
     * container together with this list, and its tag is the DynamicPrice it shows, which
     * checkHandler matches by identity.
     */
    private List<ViewGroup> levelLayouts = new ArrayList<>();
    /**
     * Tree parsed from the arguments; buttons are tagged with its values, and walking up parents
     * stops at a value whose level is this object.
     */
    private DynamicPrice rootPrice;
    /**
     * One-path copy of the chosen values, seeded from the first value at every level and later
     * rewritten in place by fillChain. The same instance is returned by getSelectedPrice and
     * passed to the listener, so holders see later changes.
     */
    private DynamicPrice selectedPrice;
    /**
     * Becomes true the first time a value without a sublevel is checked; from then on every
     * checked change rewrites selectedPrice, not only leaf checks.
     */
    private boolean hasUserSelected = false;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_purchase_property, null);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        container = (LinearLayout) view.findViewById(R.id.ll_content);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle extras = getArguments();
        if (extras != null) {
            String json = extras.getString(EXTRA_PROPERTY);
            rootPrice = JSON.parseObject(json, DynamicPrice.class);
        }
        // Seeds only when there is no selection yet, so an existing selection on this instance is
        // kept; copyPriceChain takes the first value at each level.
        if (selectedPrice == null) {
            selectedPrice = new DynamicPrice();
            copyPriceChain(rootPrice, selectedPrice);
        }
        // Only the root row is built here; deeper rows appear through checkHandler as each level's
        // pre-selected button is checked.
        addLevel(rootPrice);
    }

    private void addLevel(DynamicPrice price) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The tag lets checkHandler find this row by comparing it with a value's parent level.
        layout.setTag(price);

        TextView textView = new TextView(getActivity());
        ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty name leaves the label blank; the sentinel "-1" is replaced by a fixed label.
        if (!TextUtils.isEmpty(price.getPropertyName())) {
            if(!price.getPropertyName().equals("-1")) {
                textView.setText(price.getPropertyName());
            }
            else{
                textView.setText("默认");
            }
        }
        textView.setTextSize(18);
        textView.setTextColor(Color.rgb(102, 102, 102));
        textView.setMinHeight(DensityUtils.dip2px(getActivity(),20));
        textView.setLayoutParams(textViewParams);
        textView.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTag(price);
        layout.addView(textView);

        FlowRadioGroup radioGroup = new FlowRadioGroup(getActivity());
        radioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        radioGroup.setTag(price);
        layout.addView(radioGroup);

        // getDepth is 1 for the root, so depth - 1 indexes the matching level of the selectedPrice
        // chain.
        int depth = getDepth(price);
        DynamicPrice.PropertyValues value = findValueAt(selectedPrice, depth - 1);
        RadioButton checked = null;
        if (price.getPropertyValuesList() != null) {
            for (int i = 0; i < price.getPropertyValuesList().size(); i++) {
                DynamicPrice.PropertyValues p = price.getPropertyValuesList().get(i);
                RadioButton button = createRadioButton(radioGroup, p, p.getPropertyValue());
                // The first button is the default; a button whose level name and value text equal
                // the selected chain's entry at this depth overrides it. Matching is by strings
                // because selectedPrice holds clones, not the tree's own objects.
                if (i == 0) {
                    checked = button;
                }
                if (value != null && !value.getParent().isEmpty() &&
                        value.getParent().getPropertyName().equals(price.getPropertyName()) &&
                        value.getPropertyValue().equals(p.getPropertyValue())) {
                    checked = button;
                }
            }
        }
        radioGroup.setOnCheckedChangeListener(this);
        container.addView(layout);
        levelLayouts.add(layout);
        // The check is posted instead of done here, so the handler's row removal and the next
        // addLevel run later on the handler's looper, not nested inside this call. A level with no
        // values posts nothing, so no deeper rows follow.
        if (checked != null) {
            checkHandler.sendMessageDelayed(checkHandler.obtainMessage(1, checked), 1);
        }
    }

    /**
     * setChecked fires onCheckedChanged only when the state actually changes. After it, every row
     * after the button's own level row is removed, working from the end, and the row for the
     * value's sublevel, if any, is appended.
     */
    private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                RadioButton button = (RadioButton) msg.obj;
                button.setChecked(true);
                if (button.getTag() != null) {
                    DynamicPrice level = ((DynamicPrice.PropertyValues) button.getTag()).getParent();
                    DynamicPrice nextLevel = ((DynamicPrice.PropertyValues) button.getTag()).getPriceProperty();

                    // Finds the button's level row by identity; if none matches, pos ends at the
                    // list size and nothing is removed. Example: with rows [color, size, fit], a
                    // size button gives pos 1, removes fit, then appends that value's sublevel.
                    int pos = 0;
                    for (; pos < levelLayouts.size(); pos++) {
                        if (levelLayouts.get(pos).getTag() == level) {
                            break;
                        }
                    }
                    for (int i = levelLayouts.size() - 1; i > pos; i--) {
                        ViewGroup layout = levelLayouts.get(i);
                        levelLayouts.remove(i);
                        container.removeView(layout);
                    }
                    if (nextLevel != null && !nextLevel.isEmpty()) {
                        addLevel(nextLevel);
                    }
                }
            }
        }
    };

    /**
     * Builds one styled choice button and stores the value as its tag, which is how checkHandler
     * and onCheckedChanged get back to the tree. The large padding dimension serves as both the
     * right and the bottom margin, and the label is text unless the value is the sentinel "-1".
     */
    private RadioButton createRadioButton(RadioGroup radioGroup, DynamicPrice.PropertyValues p, String text) {
        int marginRight = getResources().getDimensionPixelSize(R.dimen.padding_large);
        RadioButton radioButton = new RadioButton(new ContextThemeWrapper(getActivity(), R.style.UCRadioButton_Choice), null, 0);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = marginRight;
        params.rightMargin = marginRight;
        radioButton.setTextSize(18);
        radioButton.setTextColor(Color.rgb(102, 102, 102));
        if(!p.getPropertyValue().equals("-1")) {
            radioButton.setText(text);
        }
        else{
            radioButton.setText("默认");
        }
        radioButton.setBackgroundResource(R.drawable.bg_radio_button);
        radioButton.setMinHeight(DensityUtils.dip2px(getActivity(),20));
        radioButton.setMinWidth(DensityUtils.dip2px(getActivity(),60));
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        radioButton.setPadding(padding, padding, padding, padding);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setTag(p);
        radioButton.setClickable(true);
        radioButton.setEnabled(true);
        radioButton.setLayoutParams(params);
        radioGroup.addView(radioButton);
        return radioButton;
    }

    /**
     * Counts levels from price up to the root, stepping from a level to its parent value and on to
     * that value's level. The root, which has no parent value, is 1. Example: a row under a root
     * value gives 1 + getDepth(root) = 2.
     */
    private int getDepth(DynamicPrice price) {
        if (price.getParent() == null) {
            return 1;
        } else {
            return 1 + getDepth(price.getParent().getParent());
        }
    }

    /**
     * Walks down through the first value at each level and returns the value index levels below
     * price. Returns null if a null or empty level is reached first.
     */
    private DynamicPrice.PropertyValues findValueAt(DynamicPrice price, int index) {
        if (price == null || price.isEmpty()) {
            return null;
        }
        if (index == 0) {
            return price.getPropertyValuesList().get(0);
        } else {
            return findValueAt(price.getPropertyValuesList().get(0).getPriceProperty(), index - 1);
        }
    }

    /**
     * Copies the path of first values from source into targer: the name, a clone of the first
     * value, and, for a non-empty sublevel, a fresh DynamicPrice filled recursively and hung below
     * that clone. A null source or one with an empty name leaves targer unchanged.
     */
    private void copyPriceChain(DynamicPrice source, DynamicPrice targer) {
        if (source == null || TextUtils.isEmpty(source.getPropertyName())) {
            return;
        }
        targer.setPropertyName(source.getPropertyName());
        if (source.getPropertyValuesList().size() > 0) {
            DynamicPrice.PropertyValues value = source.getPropertyValuesList().get(0);
            targer.getPropertyValuesList().clear();
            targer.getPropertyValuesList().add(value.clone());
            if (value.getPriceProperty() != null && !value.getPriceProperty().isEmpty()) {
                DynamicPrice sub = new DynamicPrice();
                copyPriceChain(value.getPriceProperty(), sub);
                if (targer.getPropertyValuesList().size() > 0) {
                    targer.getPropertyValuesList().get(0).setPriceProperty(sub);
                }
            }
        }
    }

    /**
     * Rewrites targer as a single path over list, which runs from the root to the chosen value.
     * Each step sets targer's name from the value's level, replaces its values with a clone, and
     * hangs a new empty DynamicPrice below the clone for the next step. Example: [red, M] gives
     * color, red', size, M', then an empty level.
     */
    private void fillChain(List<DynamicPrice.PropertyValues> list, DynamicPrice targer) {
        for (DynamicPrice.PropertyValues p : list) {
            DynamicPrice.PropertyValues copy = p.clone();
            targer.setPropertyName(p.getParent().getPropertyName());
            targer.getPropertyValuesList().clear();
            targer.getPropertyValuesList().add(copy);
            DynamicPrice d = new DynamicPrice();
            copy.setPriceProperty(d);
            targer = d;
        }
    }

    /**
     * Runs for user taps and for checks made by checkHandler alike.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton button = (RadioButton) group.findViewById(checkedId);
        if (button.getTag() != null) {
            DynamicPrice.PropertyValues value = (DynamicPrice.PropertyValues) button.getTag();
            if (hasUserSelected) {
                // Collects values from the checked one upward (value, then its level, then that
                // level's parent value), inserting at the front so the list ends in root-to-leaf
                // order. The root-level value is added after the loop.
                List<DynamicPrice.PropertyValues> chain = new ArrayList<>();
                DynamicPrice.PropertyValues val = value;
                while (val.getParent() != rootPrice) {
                    chain.add(0, val);
                    val = val.getParent().getParent();
                }
                chain.add(0, val);
                fillChain(chain, selectedPrice);
            }
            // A value with a sublevel only expands the rows. A leaf also marks the selection as
            // user made, rebuilds selectedPrice and notifies the listener before the handler trims
            // the rows below.
            if (value.getPriceProperty() != null && !value.getPriceProperty().isEmpty()) {
                checkHandler.sendMessageDelayed(checkHandler.obtainMessage(1, button), 1);
            } else {
                hasUserSelected = true;
                List<DynamicPrice.PropertyValues> chain = new ArrayList<>();
                DynamicPrice.PropertyValues val = value;
                while (val.getParent() != rootPrice) {
                    chain.add(0, val);
                    val = val.getParent().getParent();
                }
                chain.add(0, val);
                fillChain(chain, selectedPrice);
                if (listener != null) {
                    listener.onPriceChanged(selectedPrice);
                }
                checkHandler.sendMessageDelayed(checkHandler.obtainMessage(1, button), 1);
            }
        }
    }

    /**
     * Returns the live selectedPrice, not a copy.
     */
    public DynamicPrice getSelectedPrice() {
        return selectedPrice;
    }

    public void setOnPriceChangeListener(OnPriceChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called only when a value with no sublevel is checked, and always receives selectedPrice
     * itself.
     */
    public interface OnPriceChangeListener {
        void onPriceChanged(DynamicPrice selectedPrice);
    }

}
