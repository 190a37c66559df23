/*
 * Spinner that, before each setSelection call, resets the mOldSelectedPosition field to -1 through
 * reflection. The framework's selection check then treats setting the same position again as a
 * change and notifies the item-selected listener again.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class NDSpinner extends Spinner {
    public NDSpinner(Context context) {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // The reset must run before the superclass selection so the comparison sees -1.
        clearOldSelection();
        super.setSelection(position, animate);
    }

    @Override
    public void setSelection(int position) {
        clearOldSelection();
        super.setSelection(position);
    }

    private void clearOldSelection() {
        try {
            // Climbs three superclasses from the runtime class: NDSpinner, then Spinner,
            // AbsSpinner and AdapterView. From a subclass of NDSpinner the climb stops one level
            // lower and the lookup throws.
            Field mOldSelectedPosition = this.getClass()
                    .getSuperclass().getSuperclass().getSuperclass()
                    .getDeclaredField("mOldSelectedPosition");
            mOldSelectedPosition.setAccessible(true);
            // Any exception is ignored, leaving the default selection behavior.
            mOldSelectedPosition.setInt(this, -1);
        } catch (Exception ignored) {
        }
    }
}
