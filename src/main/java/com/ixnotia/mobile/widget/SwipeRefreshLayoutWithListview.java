/*
 * A swipe-to-refresh layout that decides whether its content can still scroll up by looking one
 * level inside it. A list wrapped in another container therefore still blocks the pull until it is
 * at the top.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class SwipeRefreshLayoutWithListview extends SwipeRefreshExLayout {

    public SwipeRefreshLayoutWithListview(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutWithListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // Uses the first child that is a ViewGroup and checks that group's own first child.
        ViewGroup viewGroup = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewGroup) {
                viewGroup = (ViewGroup) getChildAt(i);
                break;
            }
        }
        if (viewGroup == null) {
            return super.canChildScrollUp();
        }
        final View firstChild = viewGroup.getChildAt(0);
        boolean ret;
        if (firstChild instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) firstChild;
            final int firstVisibleItemPosition = absListView.getFirstVisiblePosition();
            final int absListViewPaddingTop = absListView.getPaddingTop();
            final int firstChildTop = absListView.getChildAt(0) == null ? 0 : absListView.getChildAt(0).getTop();
            // True only when the list has rows and is scrolled past its start. For example, first
            // visible position 0 with the first row's top at 0 and padding 0 gives false, which
            // lets the refresh pull begin.
            ret = absListView.getChildCount() > 0 && (firstVisibleItemPosition > 0 || firstChildTop < absListViewPaddingTop);
        } else {
            ret = firstChild.getScrollY() > 0;
        }
        return ret;
    }

}
