/*
 * Pull-to-refresh header whose content starts at height zero and is revealed by setVisiableHeight.
 * setState swaps between an arrow and a progress bar and updates the hint text. The field state
 * remembers the previous state so each transition can be judged. The arrow rotates up when
 * entering STATE_READY and back down when going from READY to NORMAL. A call with the current
 * state returns at once.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnotia.mobile.R;

public class XListViewHeader extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private LinearLayout container;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView hintTextView;

    private int state = STATE_NORMAL;

    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    private final int rotateDuration = 180;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 初始高度为0，即隐藏
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, lp);
        // Bottom gravity aligns the container to this layout's bottom edge whenever this layout is
        // taller than it.
        setGravity(Gravity.BOTTOM);

        // These lookups search the container added just above, so they must come after addView.
        arrowImageView = (ImageView)findViewById(R.id.xlistview_header_arrow);
        hintTextView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);

        // Both rotations pivot on the arrow's centre. fillAfter holds the arrow at -180 degrees
        // after rotating up, and rotateDownAnim starts from that angle, so the two join without a
        // jump.
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setDuration(rotateDuration);
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(rotateDuration);
        rotateDownAnim.setFillAfter(true);
    }

    public void setState(int state) {
        // A repeated state is ignored, so a repeated READY does not restart the up rotation.
        if (state == this.state) return ;

        // Refreshing clears the arrow's held rotation and hides it behind the progress bar. Every
        // other state shows the arrow again.
        if (state == STATE_REFRESHING) {
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch(state) {
            case STATE_NORMAL:
                // From READY the arrow animates back down. From REFRESHING its animation was
                // cleared, which leaves it upright.
                if (this.state == STATE_READY) {
                    arrowImageView.startAnimation(rotateDownAnim);
                }
                if (this.state == STATE_REFRESHING) {
                    arrowImageView.clearAnimation();
                }
                hintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                if (this.state != STATE_READY) {
                    // Clearing first makes the up rotation always start from 0 degrees.
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateUpAnim);
                    hintTextView.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_REFRESHING:
                hintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
        }

        // Stored last, because the switch above compares the new state with the old one.
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0 rather than ignored.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams)container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Reports the container's laid-out height, which catches up with setVisiableHeight only
        // after the next layout pass.
        return container.getHeight();
    }
}
