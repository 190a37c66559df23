/*
 * Draws a loading spinner of three arcs in fixed colors, spaced 120 degrees apart around the
 * view's center, whose sweep grows and shrinks over time. A background thread started from the
 * constructor changes the shared sweepAngle every 15 ms and requests a redraw, while onDraw on the
 * UI thread reads it. The thread keeps looping while running is true and animThread still refers
 * to it. Detaching the view therefore ends the loop, attaching again starts a fresh thread, and
 * stop() ends it for good.
 */
package com.ixnotia.mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class IxnotiaLoginLoad extends View {
    private Paint[] paints = new Paint[3];  //画笔
    private int[] colors = { 0xffff0000, 0xff00ff00, 0xff0000ff };  //定义三种颜色
    private int viewWidth, viewHeight;  //视图大小
    private float arcSize;  //圆弧直径
    private float arcLeft, arcTop;  //圆弧外接矩形左上角坐标
    private RectF arcBounds;
    private Context context;
    private float startAngle;
    private float sweepAngle;
    /**
     * Cleared only by stop(); once false, the loop exits and onAttachedToWindow will not start
     * another thread.
     */
    private volatile boolean running = true;
    /**
     * Names the one thread allowed to keep looping; a thread whose reference is replaced or
     * cleared exits at its next check.
     */
    private volatile Thread animThread;
    private boolean forward = true;
    public IxnotiaLoginLoad(Context context) {
        super(context);
        init(context);
    }

    public IxnotiaLoginLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    //初始化数据
    private void init(Context context) {
        // Must be set before dp2px runs below, because dp2px reads the display metrics through
        // this field.
        this.context = context;
        for (int i=0; i<3; i++) {
            paints[i] = new Paint();
            paints[i].setAntiAlias(true);
            paints[i].setStyle(Paint.Style.STROKE);
            paints[i].setStrokeWidth(5f);
            paints[i].setColor(colors[i]);
        }
        arcSize = dp2px(30);
        startAngle = 30f;
        sweepAngle = 120f;
        // The animation thread starts with construction and keeps running until stop() is called
        // or the view is detached from its window.
        startAnimation();
    }

    //测量视图大小
    @SuppressLint("DrawAllocation")
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        arcLeft = viewWidth / 2 - arcSize / 2;
        arcTop  = viewHeight / 2 - arcSize / 2;
        arcBounds = new RectF(arcLeft, arcTop, arcLeft + arcSize, arcTop + arcSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset each frame so the three arcs always start at 30, 150 and 270 degrees; only the
        // sweep differs between frames.
        startAngle = 30f;
        for (int i=0; i<3; i++) {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paints[i]);
            startAngle += 120f;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already started a thread, so a new one is made only after a detach has
        // cleared animThread.
        if (running && animThread == null) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animThread = null;
        super.onDetachedFromWindow();
    }

    private float dp2px(int input) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, input,
                context.getResources().getDisplayMetrics());
    }

    //开启动画
    private void startAnimation() {
        animThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running && animThread == Thread.currentThread()) {
                    // Example from the initial 120: the first step gives 123 and flips direction,
                    // then 81 steps of -3 reach -120 (about 1.2 s at 15 ms each); a negative sweep
                    // draws the arc the other way round.
                    if (forward) {
                        sweepAngle += 3f;
                        if (sweepAngle >= 120f) {
                            forward = !forward;
                        }
                    } else {
                        sweepAngle -= 3f;
                        if (sweepAngle <= -120f) {
                            forward = !forward;
                        }
                    }
                    try {
                        Thread.sleep(15);     //动画间隔时间
                        // postInvalidate is needed because this runs off the UI thread.
                        postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        animThread.start();
    }
    
    
    public void stop(){
    	running = false;
    }
}
