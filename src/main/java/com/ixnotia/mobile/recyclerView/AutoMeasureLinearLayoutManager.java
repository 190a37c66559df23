/*
 * Measures a RecyclerView so that it wraps its content. onMeasure gets a view for every adapter
 * position, has measureChild measure it, and adds up the sizes along the orientation axis. The
 * cross-axis size comes from the first item only. The shared childSize array carries each child's
 * size, margins included, from measureChild back to onMeasure. An EXACTLY spec on either axis
 * replaces the computed value for that axis.
 */
package com.ixnotia.mobile.recyclerView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

public class AutoMeasureLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch buffer that every measureChild call overwrites: index 0 is width and index 1 is
     * height, margins included. If a call throws or gets no view, the buffer keeps the previous
     * child's values.
     */
    private int[] childSize = new int[2];

    public AutoMeasureLinearLayoutManager(Context context) {
        super(context);
    }

    public AutoMeasureLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Every item is measured, not only the visible ones. With zero items, both sizes stay 0
        // unless a spec is EXACTLY.
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED), childSize);
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                width = width + childSize[0];
                // Example: horizontal items of 40x20 and 30x50 give a width of 70 and a height of
                // 20, taken from item 0.
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                height = height + childSize[1];
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }

        // AT_MOST and UNSPECIFIED both keep the summed content size as it is.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }
        setMeasuredDimension(width,height);
    }

    /**
     * Converts the given specs into child specs using this manager's padding and the child's
     * layout params. It then measures the child and writes size plus margins into
     * measuredDimension. Any exception is printed and swallowed.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
            int heightSpec, int[] measuredDimension) {
        try {
            View view=recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(),
                        p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                        p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Giving the view back right after measuring lets the recycler hand it out again
                // during layout.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
