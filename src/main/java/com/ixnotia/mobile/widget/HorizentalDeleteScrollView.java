/*
 * A horizontal row that holds one screen-wide content view followed by a delete button 100 dp
 * wide. When a touch ends it snaps either closed (scroll 0) or open (scroll 100 dp).
 * dispatchTouchEvent records the down point and stops ancestors from taking over horizontal drags.
 * On release it picks the snap target from the drag distance and the open flag. Snapping runs
 * through a posted runnable that eases the scroll toward the target. fling is disabled, so only
 * that snap moves the row after release.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.utils.DensityUtils;

public class HorizentalDeleteScrollView extends HorizontalScrollView {
    private Context context;
    private float downX;
    /**
     * The only direct child. It holds the content view and then the delete button.
     */
    private LinearLayout contentContainer = null;
    private boolean contentAdded = false;
    private OnDeleteListener deleteListener = null;
    private ViewConfiguration viewConfiguration = null;
    private boolean swipedOpen = false;
    /**
     * Once set, addView(View) throws. It is set just after the container is added through the
     * index overload, which is not guarded.
     */
    private boolean contentLocked = false;
    private SmoothDecelerateRunnable scrollRunnable = null;

    public interface OnDeleteListener {
        void onDelete(View view);
    }

    public HorizentalDeleteScrollView(Context context) {
        this(context, null);
    }

    public HorizentalDeleteScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.downX = 0.0f;
        this.context = context;
        this.contentContainer = new LinearLayout(context);
        this.contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(this.contentContainer, 0);
        this.contentLocked = true;
        setHorizontalScrollBarEnabled(false);
        this.viewConfiguration = ViewConfiguration.get(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When already open, a rightward drag longer than the 30 dp threshold closes the
                // row; a shorter drag snaps it back open.
                if (this.swipedOpen) {
                    if (motionEvent.getX() - this.downX > DensityUtils.dip2px(this.context, 30.0f)) {
                        decelerateScrollTo(0, getScrollY());
                        this.swipedOpen = false;
                        break;
                    } else {
                        decelerateScrollTo(DensityUtils.dip2px(this.context, 100.0f), getScrollY());
                        break;
                    }
                } else if (this.downX - motionEvent.getX() > DensityUtils.dip2px(this.context, 30.0f)) {
                    decelerateScrollTo(DensityUtils.dip2px(this.context, 100.0f), getScrollY());
                    this.swipedOpen = true;
                    break;
                } else {
                    decelerateScrollTo(0, getScrollY());
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                // Once the horizontal drag passes the system touch slop, six levels of ancestors
                // are asked not to intercept, so an enclosing list or scroll view does not take
                // the gesture.
                if (Math.abs(motionEvent.getX() - this.downX) > this.viewConfiguration.getScaledTouchSlop()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    getParent().getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                break;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    protected void decelerateScrollTo(int x, int y) {
        if (this.scrollRunnable != null) {
            // Cancelling first means two runnables never drive the scroll at the same time.
            this.scrollRunnable.cancel();
        }
        // The duration in milliseconds equals the pixel distance, so a 200 px snap takes 200 ms. A
        // zero distance jumps straight to the target on the first run.
        this.scrollRunnable = new SmoothDecelerateRunnable(getScrollX(), x, Math.abs(x - getScrollX()));
        post(this.scrollRunnable);
    }

    public void resetScroll() {
        scrollTo(0, getScrollY());
    }

    @Override
    public void fling(int i) {
    }

    public void setOnDeleteCallBack(OnDeleteListener onDeleteListener) {
        this.deleteListener = onDeleteListener;
    }

    public void addContentView(View view, LinearLayout.LayoutParams layoutParams) {
        // Allows only one content view; a second call throws.
        if (this.contentAdded) {
            throw new IllegalArgumentException("只允许调用一次");
        }
        this.contentAdded = true;
        // The content is forced to the screen width, so the button sits past it and shows only
        // when the row scrolls.
        layoutParams.width = AppContext.getInstance().getScreenWidth();
        this.contentContainer.addView(view, layoutParams);
        TextView textView = new TextView(this.context);
        textView.setBackgroundColor(this.context.getResources().getColor(R.color.red));
        textView.setTextColor(this.context.getResources().getColor(R.color.white));
        textView.setTextSize(18.0f);
        textView.setText("删除");
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole row to the listener, so a listener must be set before the
                // button is clicked.
                HorizentalDeleteScrollView.this.deleteListener.onDelete(HorizentalDeleteScrollView.this);
            }
        });
        // The button width matches the open offset, and its height follows the content's layout
        // height.
        this.contentContainer.addView(textView, DensityUtils.dip2px(this.context, 100.0f), layoutParams.height);
    }

    public View getContentView() {
        return this.contentContainer.getChildAt(0);
    }

    @Override
    public void addView(View view) {
        if (this.contentLocked) {
            throw new IllegalArgumentException("请调用 addContentView");
        }
        super.addView(view);
    }

    private class SmoothDecelerateRunnable implements Runnable {
        private long duration;
        private Interpolator interpolator;
        private long startTime;
        private int startX;
        private Boolean stopped;
        private int targetX;

        public SmoothDecelerateRunnable(int startX, int targetX, long duration) {
            this.startX = startX;
            this.targetX = targetX;
            this.duration = duration;
            this.interpolator = new DecelerateInterpolator();
            this.startTime = System.currentTimeMillis();
            this.stopped = false;
        }

        @Override
        public void run() {
            if (this.duration <= 0) {
                HorizentalDeleteScrollView.this.scrollTo(this.targetX, HorizentalDeleteScrollView.this.getScrollY());
                return;
            }
            // Progress is elapsed time over duration, clamped to 0..1, then eased by a
            // decelerating curve. From 0 to 200 over 200 ms, at 100 ms the progress is 0.5, the
            // curve gives 0.75 and x is 150.
            float progress = Math.max(Math.min((float) (System.currentTimeMillis() - this.startTime) / this.duration, 1.0f), 0.0f);
            float distance = this.targetX - this.startX;
            int x = Math.round(this.interpolator.getInterpolation(progress) * distance) + this.startX;
            HorizentalDeleteScrollView.this.scrollTo(x, HorizentalDeleteScrollView.this.getScrollY());
            // Reposts every 15 ms until the scroll reaches the target or the runnable is
            // cancelled.
            if (HorizentalDeleteScrollView.this.getScrollX() != this.targetX && !this.stopped.booleanValue()) {
                HorizentalDeleteScrollView.this.postDelayed(this, 15L);
            }
        }

        public void cancel() {
            // Setting the flag as well as removing the callback stops a run that is already in
            // progress from reposting.
            this.stopped = true;
            HorizentalDeleteScrollView.this.removeCallbacks(this);
        }
    }
}
