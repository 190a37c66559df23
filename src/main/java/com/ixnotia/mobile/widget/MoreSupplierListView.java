/*
 * While the go flag is set, this ListView turns each touch event into a load-more request and
 * consumes the event instead of scrolling or selecting. Clearing the flag restores normal list
 * touch handling.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MoreSupplierListView extends ListView {
    OnLoadMoreListener loadMoreListener;
    private boolean go;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    public MoreSupplierListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.go = true;
    }

    public boolean isGo() {
        return this.go;
    }

    public void setGo(boolean go) {
        this.go = go;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (isGo()) {
            // This fires for every event of a gesture (down, each move and up), so one touch can
            // request loading several times.
            this.loadMoreListener.onLoadMore();
            return isGo();
        }
        return super.onTouchEvent(motionEvent);
    }
}
