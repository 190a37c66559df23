/*
 * Places child views in lines. Each line fills along the orientation axis: left to right for
 * horizontal, top to bottom for vertical. A new line starts when the next child would pass the
 * available length or when the child's params ask for one. onMeasure does all the placement: it
 * measures each visible child, stores that child's position in its LayoutParams and sizes the
 * layout from the lines it built. onLayout only copies those stored positions, so it relies on a
 * measure pass having run first.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.R;

public class FlowLayout extends ViewGroup {
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    private boolean debugDraw;
    /**
     * Counts the visible children placed on the first line in the last measure pass. It is reset
     * at the start of each onMeasure.
     */
    private int firstLineChildCount;
    private int horizontalSpacing;
    /**
     * Counts the lines used in the last measure pass. It starts at 1 even when there are no
     * children.
     */
    private int lineCount;
    private int orientation;
    /**
     * An extra gap added to both the along-line and the across-line spacing of every child, on top
     * of the horizontal or vertical spacing. It is 10 unless setSpan changes it, and no attribute
     * sets it.
     */
    private int span;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        super(context);
        this.horizontalSpacing = 0;
        this.verticalSpacing = 0;
        this.orientation = ORIENTATION_HORIZONTAL;
        this.debugDraw = false;
        // These defaults are set before readAttributes, which overwrites spacing, orientation and
        // debug drawing. Span and the counters are never read from attributes.
        this.span = 10;
        this.firstLineChildCount = 0;
        this.lineCount = 1;
        readAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.horizontalSpacing = 0;
        this.verticalSpacing = 0;
        this.orientation = ORIENTATION_HORIZONTAL;
        this.debugDraw = false;
        this.span = 10;
        this.firstLineChildCount = 0;
        this.lineCount = 1;
        readAttributes(context, attributeSet);
    }

    public FlowLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.horizontalSpacing = 0;
        this.verticalSpacing = 0;
        this.orientation = ORIENTATION_HORIZONTAL;
        this.debugDraw = false;
        this.span = 10;
        this.firstLineChildCount = 0;
        this.lineCount = 1;
        readAttributes(context, attributeSet);
    }

    /**
     * The new value is used at the next measure pass; this setter does not request a layout.
     */
    public void setSpan(int span) {
        this.span = span;
    }

    /**
     * Any value other than ORIENTATION_HORIZONTAL is treated as vertical. The change applies from
     * the next measure pass.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.lineCount = 1;
        this.firstLineChildCount = 0;
        // The available line length is the width minus horizontal padding. In vertical flow it is
        // replaced below by the padded height.
        int lineLimit = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // Starts as the height mode, which governs vertical lines. Horizontal flow swaps in the
        // width mode.
        int lineLimitMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // From here on "length" runs along a line and "thickness" across it
        if (this.orientation == ORIENTATION_HORIZONTAL) {
            lineLimitMode = widthMode;
        } else {
            lineLimit = availableHeight;
        }
        // lineThicknessWithSpacing is the step from the current line to the next. lineLength is
        // where the next child would start. prevLinePosition is the current line's offset across
        // the layout.
        int lineThicknessWithSpacing = 0;
        int lineThickness = 0;
        int lineLength = 0;
        int prevLinePosition = 0;
        int maxLength = 0;
        int childCount = getChildCount();
        int totalThicknessUsed = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // GONE children are skipped: they add no length, thickness or line, and their stored
            // position is not updated.
            if (child.getVisibility() != View.GONE) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                // Each child is measured against the whole parent spec minus padding, so the room
                // left on the current line does not limit its size.
                child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), layoutParams.width), getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), layoutParams.height));
                int childHorizontalSpacing = getHorizontalSpacing(layoutParams);
                // spacingLength is the gap after the child along the line, and spacingThickness is
                // its gap across lines. Both include span. Vertical flow swaps the two so that the
                // vertical spacing runs along the line.
                int spacingLength = this.span + childHorizontalSpacing;
                int spacingThickness = getVerticalSpacing(layoutParams) + this.span;
                int measuredWidth = child.getMeasuredWidth();
                int measuredHeight = child.getMeasuredHeight();
                int childLength;
                if (this.orientation == ORIENTATION_HORIZONTAL) {
                    childLength = measuredWidth;
                    // From here measuredWidth holds the child's thickness across the line: its
                    // height in horizontal flow, its own width in vertical flow.
                    measuredWidth = measuredHeight;
                } else {
                    childLength = measuredHeight;
                    int swap = spacingThickness;
                    spacingThickness = spacingLength;
                    spacingLength = swap;
                }
                // lineEnd is where this child ends if it stays on the current line. Example with
                // span 10, no spacing, children 100 wide and a limit of 250: the first ends at 100
                // and the next starts at 110. The second ends at 210. The third would end at 320,
                // which is more than 250, so it wraps.
                int lineEnd = lineLength + childLength;
                lineLength = lineEnd + spacingLength;
                // The wrap test uses the child's end without its trailing spacing, and size never
                // causes a wrap in UNSPECIFIED mode. An oversized first child also counts as a
                // wrap, so lineCount becomes 2 while the child stays at offset 0, because the
                // previous step is 0.
                boolean startNewLine = layoutParams.newLine || (lineLimitMode != View.MeasureSpec.UNSPECIFIED && lineEnd > lineLimit);
                // Counting stops at the first wrap, because lineCount stays above 1 for the rest
                // of the pass.
                if (this.lineCount == 1 && !startNewLine) {
                    this.firstLineChildCount++;
                }
                int thicknessCandidate;
                if (startNewLine) {
                    this.lineCount++;
                    lineThickness = measuredWidth;
                    thicknessCandidate = measuredWidth + spacingThickness;
                    lineLength = spacingLength + childLength;
                    prevLinePosition += lineThicknessWithSpacing;
                    lineEnd = childLength;
                } else {
                    thicknessCandidate = lineThicknessWithSpacing;
                }
                // The step to the next line is the largest thickness plus gap among the current
                // line's children.
                lineThicknessWithSpacing = Math.max(thicknessCandidate, spacingThickness + measuredWidth);
                lineThickness = Math.max(lineThickness, measuredWidth);
                int posX;
                int posY;
                if (this.orientation == ORIENTATION_HORIZONTAL) {
                    // The child's start is its end minus its length, plus padding. In vertical
                    // flow measuredHeight equals childLength, so both branches follow the same
                    // rule.
                    posX = getPaddingLeft() + lineEnd - childLength;
                    posY = getPaddingTop() + prevLinePosition;
                } else {
                    posX = getPaddingLeft() + prevLinePosition;
                    posY = getPaddingTop() + lineEnd - measuredHeight;
                }
                layoutParams.setPosition(posX, posY);
                // maxLength keeps the longest line end without trailing spacing.
                // totalThicknessUsed is overwritten for every child, so it ends as the last line's
                // offset plus its thickness.
                maxLength = Math.max(maxLength, lineEnd);
                totalThicknessUsed = prevLinePosition + lineThickness;
            }
        }
        int paddedLength;
        int paddedThickness;
        if (this.orientation == ORIENTATION_HORIZONTAL) {
            // paddedLength holds the extent along the lines and paddedThickness the extent across them,
            // both with padding; they are swapped back into width and height below.
            paddedLength = getPaddingLeft() + getPaddingRight() + maxLength;
            paddedThickness = totalThicknessUsed + (getPaddingBottom() + getPaddingTop());
        } else {
            paddedLength = getPaddingBottom() + getPaddingTop() + maxLength;
            paddedThickness = totalThicknessUsed + (getPaddingLeft() + getPaddingRight());
        }
        // resolveSize fits each wanted size to its spec: EXACTLY forces the spec size, AT_MOST
        // caps at it and UNSPECIFIED keeps the wanted size. Vertical flow swaps length and
        // thickness back into height and width.
        if (this.orientation == ORIENTATION_HORIZONTAL) {
            setMeasuredDimension(resolveSize(paddedLength, widthMeasureSpec), resolveSize(paddedThickness, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(paddedThickness, widthMeasureSpec), resolveSize(paddedLength, heightMeasureSpec));
        }
    }

    private int getVerticalSpacing(LayoutParams layoutParams) {
        return layoutParams.hasVerticalSpacing() ? layoutParams.spanVertical : this.verticalSpacing;
    }

    private int getHorizontalSpacing(LayoutParams layoutParams) {
        return layoutParams.hasHorizontalSpacing() ? layoutParams.spanHorizontal : this.horizontalSpacing;
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        // Ignores the given bounds. Each child is placed at the x and y stored during measuring,
        // which already include padding, and gets its measured size.
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            child.layout(layoutParams.x, layoutParams.y, layoutParams.x + child.getMeasuredWidth(), layoutParams.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View view, long drawingTime) {
        // The debug marks are drawn after each child, so they show on top of it.
        boolean drawChild = super.drawChild(canvas, view, drawingTime);
        drawDebugLines(canvas, view);
        return drawChild;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Measure and layout cast every child's params to this class's LayoutParams, so other
        // param types go through generateLayoutParams to be converted.
        return layoutParams instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return createLayoutParams(attributeSet);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return createLayoutParams(layoutParams);
    }

    protected LayoutParams createDefaultLayoutParams() {
        // Children added without params get WRAP_CONTENT both ways, unset spacing and no forced
        // new line.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attributeSet) {
        return new LayoutParams(getContext(), attributeSet);
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Only width and height carry over from the source params. Per-child spacing starts unset
        // and newLine starts false.
        return new LayoutParams(layoutParams);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout);
        // The finally block recycles the TypedArray even if a read throws.
        try {
            this.horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
            this.verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
            this.orientation = typedArray.getInteger(R.styleable.FlowLayout_orientation, ORIENTATION_HORIZONTAL);
            this.debugDraw = typedArray.getBoolean(R.styleable.FlowLayout_debugDraw, false);
        } finally {
            typedArray.recycle();
        }
    }

    private void drawDebugLines(Canvas canvas, View view) {
        if (this.debugDraw) {
            // Three paints separate per-child spacing, layout-wide spacing and forced new lines.
            // They are created again on every call, for every child.
            Paint childSpacingPaint = createPaint(-256);
            Paint layoutSpacingPaint = createPaint(-16711936);
            Paint newLinePaint = createPaint(-65536);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            // Arrows start at the child's right and bottom edges in either orientation and show
            // the raw spacing without span. A per-child value wins, and unset (-1) or 0 falls
            // through to the layout-wide value.
            if (layoutParams.spanHorizontal > 0) {
                float startX = view.getRight();
                float centerY = (view.getHeight() / 2.0f) + view.getTop();
                float endX = layoutParams.spanHorizontal + startX;
                canvas.drawLine(startX, centerY, endX, centerY, childSpacingPaint);
                // These two short 4-pixel strokes form the arrowhead at endX.
                canvas.drawLine(endX - 4.0f, centerY - 4.0f, endX, centerY, childSpacingPaint);
                canvas.drawLine(endX - 4.0f, centerY + 4.0f, endX, centerY, childSpacingPaint);
            } else if (this.horizontalSpacing > 0) {
                float startX = view.getRight();
                float centerY = view.getTop() + (view.getHeight() / 2.0f);
                float endX = this.horizontalSpacing + startX;
                canvas.drawLine(startX, centerY, endX, centerY, layoutSpacingPaint);
                canvas.drawLine(endX - 4.0f, centerY - 4.0f, endX, centerY, layoutSpacingPaint);
                canvas.drawLine(endX - 4.0f, centerY + 4.0f, endX, centerY, layoutSpacingPaint);
            }
            if (layoutParams.spanVertical > 0) {
                float centerX = view.getLeft() + (view.getWidth() / 2.0f);
                float startY = view.getBottom();
                float endY = layoutParams.spanVertical + startY;
                canvas.drawLine(centerX, startY, centerX, endY, childSpacingPaint);
                canvas.drawLine(centerX - 4.0f, endY - 4.0f, centerX, endY, childSpacingPaint);
                canvas.drawLine(centerX + 4.0f, endY - 4.0f, centerX, endY, childSpacingPaint);
            } else if (this.verticalSpacing > 0) {
                float centerX = view.getLeft() + (view.getWidth() / 2.0f);
                float startY = view.getBottom();
                float endY = this.verticalSpacing + startY;
                canvas.drawLine(centerX, startY, centerX, endY, layoutSpacingPaint);
                canvas.drawLine(centerX - 4.0f, endY - 4.0f, centerX, endY, layoutSpacingPaint);
                canvas.drawLine(centerX + 4.0f, endY - 4.0f, centerX, endY, layoutSpacingPaint);
            }
            // Horizontal flow marks a forced new line with a vertical tick on the child's left
            // edge; vertical flow uses a horizontal tick on its top. The return only skips the
            // vertical-flow tick.
            if (layoutParams.newLine) {
                if (this.orientation == ORIENTATION_HORIZONTAL) {
                    float edgeX = view.getLeft();
                    float centerY = view.getTop() + (view.getHeight() / 2.0f);
                    canvas.drawLine(edgeX, centerY - 6.0f, edgeX, centerY + 6.0f, newLinePaint);
                    return;
                }
                float centerX = view.getLeft() + (view.getWidth() / 2.0f);
                float top = view.getTop();
                canvas.drawLine(centerX - 6.0f, top, centerX + 6.0f, top, newLinePaint);
            }
        }
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2.0f);
        return paint;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Marks per-child spacing as not given, so the layout-wide spacing applies instead. A
         * spacing explicitly set to -1 reads as unset too.
         */
        private static int UNSET = -1;
        private boolean newLine;
        private int spanHorizontal;
        private int spanVertical;
        /**
         * The position from the last measure pass, relative to this layout with padding included.
         * onLayout reads it.
         */
        private int x;
        private int y;

        public LayoutParams(int width, int height) {
            super(width, height);
            this.spanHorizontal = UNSET;
            this.spanVertical = UNSET;
            this.newLine = false;
        }

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            this.spanHorizontal = UNSET;
            this.spanVertical = UNSET;
            this.newLine = false;
            // Defaults come first, so XML attributes that are missing leave spacing unset and
            // newLine false.
            readAttributes(context, attributeSet);
        }

        public LayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
            this.spanHorizontal = UNSET;
            this.spanVertical = UNSET;
            this.newLine = false;
        }

        public boolean hasHorizontalSpacing() {
            return this.spanHorizontal != UNSET;
        }

        public boolean hasVerticalSpacing() {
            return this.spanVertical != UNSET;
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setHorizontalSpacing(int spacing) {
            this.spanHorizontal = spacing;
        }

        public void setVerticalSpacing(int spacing) {
            this.spanVertical = spacing;
        }

        private void readAttributes(Context context, AttributeSet attributeSet) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout_LayoutParams);
            try {
                this.spanHorizontal = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, UNSET);
                this.spanVertical = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, UNSET);
                this.newLine = typedArray.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
            } finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * Only meaningful after a measure pass, and it reflects the most recent one.
     */
    public int getmFristLineChildCount() {
        return this.firstLineChildCount;
    }
}
