/*
 * A vertical layout of a text view and a toggle label that can cut long text to COLLAPSED_LINES
 * lines. setDescription shows the full text first, then counts its lines after layout through
 * post. Only when there are more than COLLAPSED_LINES does it collapse the text and show the
 * toggle. The expanded flag is shared between that posted check and onClick, which flips it.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可折叠的文字：超过 {@link #COLLAPSED_LINES} 行时先折叠，点"全文"展开，点"收起"折叠
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    public static final int COLLAPSED_LINES = 3;

    private final TextView descView;
    private final TextView toggleView;
    private boolean expanded;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        descView = new TextView(context);
        descView.setTextColor(Color.rgb(51, 51, 51));
        addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextColor(Color.rgb(87, 107, 149));
        toggleView.setText("全文");
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(this);
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置文字，并回到折叠状态
     */
    public void setDescription(CharSequence text, TextView.BufferType bufferType) {
        expanded = false;
        // Line limit is lifted first so getLineCount measures the whole new text, not the last
        // collapsed height.
        descView.setMaxLines(Integer.MAX_VALUE);
        descView.setText(text, bufferType);
        toggleView.setVisibility(GONE);
        // The line count is only valid after layout, so the check is posted to run after it.
        descView.post(new Runnable() {
            @Override
            public void run() {
                // Text of three lines or fewer stays whole, and the toggle stays hidden.
                if (descView.getLineCount() > COLLAPSED_LINES) {
                    descView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
                    toggleView.setText(expanded ? "收起" : "全文");
                    toggleView.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Flips between the full text and three lines, with the label changing to match.
        expanded = !expanded;
        descView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        toggleView.setText(expanded ? "收起" : "全文");
    }
}
