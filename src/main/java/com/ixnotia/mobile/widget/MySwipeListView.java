/*
 * ListView whose rows can be swiped left to reveal a menu held as each row's second child (index
 * 1), by scrolling the row's content horizontally. A touch-down picks the row under the finger and
 * remembers the previous one. The first clear movement fixes the swipe as horizontal or vertical,
 * and horizontal moves drag the row. On release the menu opens if the row was dragged past half
 * the menu width; otherwise it closes. A single menuOpen flag tracks the open state, and opening
 * and closing run as frame-by-frame scrolls driven by SwipeAnimHandler messages.
 */
package com.ixnotia.mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class MySwipeListView extends ListView {
    /**
     * Row under the latest touch-down; null when the down hit no row.
     */
    private ViewGroup currentItem;
    /**
     * Row from the touch-down before; an open menu is assumed to belong to it.
     */
    private ViewGroup previousItem;
    private float downX, downY;
    /**
     * Null until a gesture's direction is decided, then true for horizontal and false for
     * vertical.
     */
    private Boolean swipeHorizontal;
    private boolean menuOpen;
    /**
     * Together with frameDelay this sets the animation step: step = frameDelay * distance /
     * maxOffset. Opening a 200 px menu from 0 moves 20 px per frame.
     */
    private final int maxOffset = 100;
    private final int frameDelay = 10;

    public MySwipeListView(Context context) {
        this(context, null);
    }

    public MySwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swipeHorizontal = null;
                downX = x;
                downY = y;
                // pointToPosition returns a negative value when the point hits no row. Subtracting
                // the first visible position turns the adapter position into a child index.
                int position = pointToPosition((int) downX, (int) downY);
                if (position >= 0) {
                    View item = getChildAt(position - getFirstVisiblePosition());
                    previousItem = currentItem;
                    currentItem = (ViewGroup) item;
                } else {
                    currentItem = null;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, an open menu closes if the touch started on another row or ended
                // left of the menu area.
                if (menuOpen && (previousItem != currentItem || isBeyondMenu(x))) {
                    closeMenu(previousItem);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                // Only a move of at least 5 px on both axes is intercepted here; other moves fall
                // through to the default interception.
                if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5)
                    return true;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    // 触摸点是否在菜单区域左侧
    private boolean isBeyondMenu(float x) {
        // The menu's left edge is the list width minus the menu's measured width. For example,
        // with width 1080 and menu 300, any x below 780 counts.
        return x < getWidth() - currentItem.getChildAt(1).getMeasuredWidth();
    }

    /**
     * A direction is fixed once one axis passes 30 px and is more than twice the other. For
     * example, dx 40 with dy 15 is horizontal, while dx 40 with dy 25 stays undecided, returns
     * false and leaves swipeHorizontal null.
     */
    private boolean detectSwipeDirection(float dx, float dy) {
        if (Math.abs(dx) > 30 && Math.abs(dx) > Math.abs(dy) * 2) {
            swipeHorizontal = true;
            return true;
        } else if (Math.abs(dy) > 30 && Math.abs(dy) > Math.abs(dx) * 2) {
            swipeHorizontal = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                // While the direction is undecided, the event goes to the default ListView
                // handling.
                if (swipeHorizontal == null && !detectSwipeDirection(dx, dy))
                    break;
                if (swipeHorizontal) {
                    if (previousItem != null && currentItem != null && currentItem.getChildAt(1) != null && menuOpen && previousItem != currentItem) {
                        closeMenu(previousItem);
                    }
                    // Dragging a row whose menu is already open starts from the open offset. With
                    // a 300 px menu, dragging right by 100 gives dx = -200, so the row scrolls to
                    // 200 and partly closes.
                    if (currentItem != null && menuOpen && previousItem == currentItem) {
                        dx -= currentItem.getChildAt(1).getMeasuredWidth();
                    }
                    // The row follows the finger only while the offset stays strictly between 0
                    // and the menu width and the menu is visible. scrollTo(-dx) shifts the content
                    // left as dx grows more negative.
                    if (currentItem != null && dx < 0 && dx > -currentItem.getChildAt(1).getMeasuredWidth() && currentItem.getChildAt(1).getVisibility() == VISIBLE)
                        currentItem.scrollTo((int) -dx, 0);
                    return true;
                } else if (menuOpen) {
                    closeMenu(previousItem);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetPressedState();
                // Any open menu starts closing on release before the new row's outcome is decided.
                if (menuOpen && previousItem != null) {
                    closeMenu(previousItem);
                }
                if (swipeHorizontal != null && swipeHorizontal) {
                    // The menu opens when the finger ends more than half the menu width left of
                    // the down point. For example, with a 300 px menu, down at 900 and up at 700
                    // gives 200 > 150, so it opens. A smaller drag animates the row back to 0.
                    if (currentItem != null && (downX - x) > currentItem.getChildAt(1).getMeasuredWidth() / 2 && currentItem.getChildAt(1).getVisibility() == VISIBLE) {
                        openMenu(currentItem);
                    } else {
                        closeMenu(currentItem);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void resetPressedState() {
        if (currentItem != null)
            currentItem.setPressed(false);
        setPressed(false);
        refreshDrawableState();

    }

    /**
     * The message carries the row, its current scroll and the target offset (the menu width).
     * menuOpen is set at once, before the frames finish, and each call uses a new handler.
     */
    private void openMenu(ViewGroup item) {
        SwipeAnimHandler handler = new SwipeAnimHandler();
        Message msg = handler.obtainMessage();
        msg.obj = item;
        msg.arg1 = item.getScrollX();
        msg.arg2 = item.getChildAt(1).getMeasuredWidth();
        msg.sendToTarget();
        menuOpen = true;
    }

    /**
     * A null row is ignored and menuOpen stays unchanged; otherwise the row animates to offset 0.
     */
    private void closeMenu(View item) {
        if (item != null) {
            SwipeAnimHandler handler = new SwipeAnimHandler();
            Message msg = handler.obtainMessage();
            msg.obj = item;
            msg.arg1 = item.getScrollX();
            msg.arg2 = 0;
            msg.sendToTarget();
            menuOpen = false;
        }
    }

    /**
     * Public entry point that animates the given row back to offset 0 and clears menuOpen.
     */
    public void closeItem(View view){
        closeMenu(view);
    }

    // 逐帧把列表项滚动到目标位置
    @SuppressLint("HandlerLeak")
    class SwipeAnimHandler extends Handler {
        /**
         * A step of 0 means the next message starts a new animation and reads its row and offsets.
         * Later frames arrive as empty messages and skip that setup.
         */
        int step = 0;
        View targetView;
        int targetX, currentX;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean end;
            if (step == 0) {
                if (animating) return;
                animating = true;
                targetView = (View) msg.obj;
                currentX = msg.arg1;
                targetX = msg.arg2;
                step = (int) (frameDelay * (targetX - currentX) * 1.0 / maxOffset);
                if (step < 0 && step > -1)
                    step = -1;
                else if (step > 0 && step < 1)
                    step = 1;
                // Distances below frameDelay jump straight to the target, because the int cast
                // would give a step of 0. For example, 9 px gives 10*9/100 = 0.9, which casts to 0
                // and would never advance.
                if (Math.abs(targetX - currentX) < frameDelay) {
                    targetView.scrollTo(targetX, 0);
                    resetAnimation();
                    return;
                }
            }
            currentX += step;
            // Landing exactly on the target does not end the animation; the next frame overshoots
            // and is clamped. For example, 0 to 200 in steps of 20 ends on the eleventh frame.
            end = (step > 0 && currentX > targetX) || (step < 0 && currentX < targetX);
            if (end)
                currentX = targetX;
            targetView.scrollTo(currentX, 0);
            invalidate();
            // Frames repeat every frameDelay milliseconds until the target is reached.
            if (!end)
                sendEmptyMessageDelayed(0, frameDelay);
            else
                resetAnimation();
        }

        /**
         * Set while frames run; a start message reaching this handler in that time is dropped.
         */
        private boolean animating = false;

        private void resetAnimation() {
            animating = false;
            step = 0;
        }
    }
}
