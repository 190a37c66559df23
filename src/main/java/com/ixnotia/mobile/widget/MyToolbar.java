/*
 * Toolbar that, when built from XML, pads its top by the system status bar height on API 19 and
 * later. Both setTitle forms put the title into a child TextView with id title when one exists,
 * leaving the built-in title empty.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixnotia.mobile.R;

public class MyToolbar extends Toolbar {

    public MyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the two XML constructors apply the padding; the code-only constructor leaves it
        // unchanged. attrs is passed but not read.
        applyStatusBarPadding(context, attrs);
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStatusBarPadding(context, attrs);
    }

    public MyToolbar(Context context) {
        super(context);
    }

    @Override
    public boolean showOverflowMenu() {
        return super.showOverflowMenu();
    }

    @Override
    public void setTitle(int resId) {
        TextView textView = (TextView)findViewById(R.id.title);
        if (textView != null){
            // The built-in title is set to an empty string so only the custom TextView shows text.
            super.setTitle("");
            textView.setText(resId);
        }
        else {
            super.setTitle(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textView = (TextView)findViewById(R.id.title);
        if (textView != null){
            super.setTitle("");
            textView.setText(title);
        }
        else {
            super.setTitle(title);
        }
    }

    private void applyStatusBarPadding(Context context, AttributeSet attrs) {
        if(Build.VERSION.SDK_INT >= 19) {
            // Left, right and bottom padding are set to 0, replacing any padding set in XML.
            setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name. getIdentifier returns 0 when it is not found, and
        // the padding then stays 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }
}
