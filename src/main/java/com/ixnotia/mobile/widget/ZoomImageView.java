/*
 * Shows one bitmap that can be pinch-zoomed and dragged. setBitmap rescales the bitmap to the
 * width from AppContext and sets MODE_INIT. onDraw then dispatches by mode: drawInitial fits the
 * bitmap and records minScale, drawZoomed applies the new scale around the two-finger midpoint,
 * and drawDragged shifts by the latest finger delta. onTouchEvent only records deltas, scale and
 * mode, then calls invalidate, so the draw methods commit offsetX/offsetY and
 * scaledWidth/scaledHeight. Touches are ignored until an initial draw with a bitmap has run, and
 * viewWidth/viewHeight come from onLayout.
 */
package com.ixnotia.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixnotia.mobile.AppContext;

public class ZoomImageView extends ImageView {

    private Bitmap bitmap;

    // 控件的宽和高
    private int viewWidth;
    private int viewHeight;

    // 当前图片的缩放比
    private float scale;

    // 初始缩放比
    private float minScale;

    // 两指中点坐标
    private float pivotX;
    private float pivotY;

    // 缩放后图片的宽和高
    private float scaledWidth;
    private float scaledHeight;

    // x轴和y轴上的瞬时偏移量
    private float deltaX;
    private float deltaY;

    // 上次移动手指的位置，用于移动图片
    private float lastTouchX = -1;
    private float lastTouchY = -1;

    // 手指按下时的位置，用于判断手指是否移动过
    private float downX = -1;
    private float downY = -1;

    // x轴和y轴上的偏移量
    private float offsetX;
    /**
     * Position of the bitmap's top-left corner in view pixels. It is 0 or negative on an axis
     * where the scaled bitmap is larger than the view.
     */
    private float offsetY;

    // 本次缩放的比例和上次两指间距
    private float scaleRatio;
    /**
     * Finger distance that the next zoom step is measured against. It moves only when a step is
     * applied.
     */
    private double lastSpan;

    private Context context;

    private Matrix matrix = new Matrix();

    /**
     * Set by the first drawInitial that has a bitmap, and never cleared afterwards.
     */
    private boolean initialized = false;

    /**
     * Tells onDraw which step to perform. onTouchEvent sets it before each invalidate, and
     * setBitmap resets it to MODE_INIT.
     */
    private int mode = MODE_INIT;
    public static final int MODE_INIT = 1;
    public static final int MODE_ZOOM_IN = 2;
    public static final int MODE_ZOOM_OUT = 3;
    public static final int MODE_DRAG = 4;

    /**
     * Armed only by a one-finger press at minimum scale. A second finger disarms it.
     */
    private boolean mayBeTap;

    public ZoomImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public void setBitmap(Bitmap bitmap,Activity activity) {
        // The stored bitmap becomes a copy scaled by scaleBitmap, which returns null for
        // zero-sized input. The draw methods then skip drawing.
        this.bitmap = bitmap;
        int screenW= AppContext.getInstance().getScreenWidth();
        int contentH= AppContext.getInstance().getContentHeight();
        this.bitmap=scaleBitmap(this.bitmap,screenW,contentH);
        mode = MODE_INIT;
        invalidate();  //表示当前的界面无效，需要重绘
    }


    /**
     * 等比例进行图像放大或缩小变化
     *
     * @param bitmap
     * @param newWidth  需求的宽度
     * @param newHeight 未使用，高度按原比例由宽度计算
     * @return 缩放后的图片，缩放失败时返回原图，图片尺寸无效时返回null
     */
    public  Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // 得到源图片大小
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 0 && height > 0) {
            // Only the width is a target; the height keeps the aspect ratio. For example, 1000x500
            // scaled to width 720 gives 720*500/1000 = 360.
            int targetHeight = newWidth * height / width;
            Matrix m = new Matrix();
            // 按照原比例进行缩小或者放大
            float sx = (float) newWidth / width;
            float sy = (float) targetHeight / height;
            m.postScale(sx, sy);
            // On OutOfMemoryError or any exception, the unscaled bitmap is returned.
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m,
                        true);
            } catch (OutOfMemoryError e) {
                // 内存溢出
            } catch (Exception e) {
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 尺寸变化时记录控件宽高
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 图片初始绘制完成后才处理触摸事件
        if (!initialized) {
            return false;
        }

        /**
         * 图片放大时，禁止父控件截断触摸事件；图片未缩放时，允许父控件截断触摸事件
         */
        if (minScale == scale) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    if (minScale == scale) {
                        mayBeTap = true;
                        downX = event.getX();
                        downY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // On POINTER_UP the count still includes the lifting finger, so 2 means one finger
                // remains. Resetting the anchor stops that finger from jumping the image.
                if (event.getPointerCount() == 2) {
                    lastTouchX = -1;
                    lastTouchY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:

                // 图片没有缩放且手指几乎未移动时视为单击，不消费该事件
                if (minScale == scale && event.getPointerCount() == 1 && mayBeTap) {
                    if (Math.abs(event.getX() - downX) < 10
                            && Math.abs(event.getY() - downY) < 10) {
                        return false;
                    }
                }

                // 禁止开始滑动后立刻抬起手指再放下造成图片跳动
                lastTouchX = -1;
                lastTouchY = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                // 记录两指初始间距
                if (event.getPointerCount() == 2) {
                    // Sets the baseline distance that the first two-finger MOVE compares against.
                    lastSpan = spacing(event);
                    mayBeTap = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                lastTouchX = -1;
                lastTouchY = -1;
                break;
            case MotionEvent.ACTION_MOVE:

                // 处理单点触摸，移动图片
                if (event.getPointerCount() == 1) {
                    float xPos = event.getX();
                    float yPos = event.getY();
                    // -1 means no anchor. The first move after a reset anchors at the current
                    // point, so its delta is 0.
                    if (lastTouchX == -1 && lastTouchY == -1) {
                        lastTouchX = xPos;
                        lastTouchY = yPos;
                    }
                    mode = MODE_DRAG;

                    deltaX = xPos - lastTouchX;
                    deltaY = yPos - lastTouchY;

                    // A move is dropped on an axis if it would open a gap at either edge. For
                    // example, with viewWidth 720, scaledWidth 1440, offsetX -700 and deltaX -30:
                    // 720+730 = 1450 > 1440, so deltaX becomes 0.
                    if (offsetX + deltaX > 0) {
                        deltaX = 0;
                    }
                    else if (viewWidth - (offsetX + deltaX) > scaledWidth) {
                        deltaX = 0;
                    }

                    if (offsetY + deltaY > 0) {
                        deltaY = 0;
                    }
                    else if (viewHeight - (offsetY + deltaY) > scaledHeight) {
                        deltaY = 0;
                    }
                    invalidate();

                    lastTouchX = xPos;
                    lastTouchY = yPos;

                    // 开始缩放
                }
                else if (event.getPointerCount() == 2) {

                    updateMidpoint(event);

                    double span = spacing(event);

                    // The direction comes from the change in finger distance. A step is taken only
                    // while there is room: below 4×minScale when spreading, above minScale when
                    // pinching.
                    if (span > lastSpan) {
                        mode = MODE_ZOOM_IN;
                    }
                    else {
                        mode = MODE_ZOOM_OUT;
                    }

                    // 缩放倍数（零界值）
                    if ((mode == ZoomImageView.MODE_ZOOM_IN && scale < 4 * minScale)
                            || (mode == ZoomImageView.MODE_ZOOM_OUT && scale > minScale)) {
                        // For example, span 300 against lastSpan 200 gives ratio 1.5, so scale 1
                        // becomes 1.5. The result is then kept within minScale to 4×minScale.
                        scaleRatio = (float) (span / lastSpan);
                        scale = scale * scaleRatio;
                        if (scale > 4 * minScale) {
                            scale = 4 * minScale;
                        }
                        else if (scale < minScale) {
                            scale = minScale;
                        }
                        invalidate();
                        lastSpan = span;
                    }
                }
                break;
        }
        // Consuming ACTION_DOWN is what lets the later events of the gesture reach this view.
        return true;
    }

    /**
     * 绘制图片。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        switch (this.mode) {
            case MODE_INIT:
                drawInitial(canvas);
                break;
            case MODE_ZOOM_IN:
            case MODE_ZOOM_OUT:

                drawZoomed(canvas);
                break;
            case MODE_DRAG:
                drawDragged(canvas);
                break;
            default:
                // Any mode outside the constants redraws with the current matrix.
                if (bitmap != null) {
                     canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
        }
    }

    /**
     * 处理缩放逻辑
     */
    private void drawZoomed(Canvas canvas) {
        float xOffset = 0;
        float yOffset;
        if (bitmap != null) {

            // The matrix is rebuilt each time, scaling first and then translating, so offsets are
            // in view pixels.
            matrix.reset();
            matrix.postScale(scale, scale);

            float scaledWidth = (float) bitmap.getWidth() * scale;
            float scaledHeight = (float) bitmap.getHeight() * scale;

            // x轴偏移量
            if (scaledWidth < viewWidth) {

                // 图片缩小后居中
                xOffset = (viewWidth - scaledWidth) / 2;
            }
            else {
                // Keeps the point under the finger midpoint fixed: new = pivot + (old −
                // pivot)×ratio. For example, offsetX -100, pivot 300 and ratio 1.5 give -150 − 150
                // = -300.
                xOffset = offsetX * scaleRatio + pivotX * (1 - scaleRatio);

                // The offset is then clamped so neither edge shows a gap.
                if (xOffset > 0) {
                    xOffset = 0;
                }
                else if (viewWidth - xOffset > scaledWidth) {
                    xOffset = viewWidth - scaledWidth;
                }
            }

            // y轴偏移量
            if (scaledHeight < viewHeight) {

                // 图片缩小后居中
                yOffset = (viewHeight - scaledHeight) / 2;
            }
            else {
                yOffset = offsetY * scaleRatio + pivotY * (1 - scaleRatio);

                if (yOffset > 0) {
                    yOffset = 0;
                }
                else if (viewHeight - yOffset > scaledHeight) {
                    yOffset = viewHeight - scaledHeight;
                }
            }

            matrix.postTranslate(xOffset, yOffset);

            // Committed for onTouchEvent's drag clamping and the next zoom step.
            offsetX = xOffset;
            offsetY = yOffset;
            this.scaledWidth = scaledWidth;
            this.scaledHeight = scaledHeight;

            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * 处理拖动逻辑
     */
    private void drawDragged(Canvas canvas) {

        matrix.reset();

        // Applies the delta that onTouchEvent already clamped and folds it into the offsets.
        // Zeroing the deltas stops a later redraw from shifting the image again.
        float xOffset = offsetX + deltaX;
        float yOffset = offsetY + deltaY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(xOffset, yOffset);

        offsetX = xOffset;
        offsetY = yOffset;
        deltaX = 0;
        deltaY = 0;

        if (bitmap != null) {
             canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * 图片初始化逻辑
     */
    private void drawInitial(Canvas canvas) {
        if (bitmap != null) {

            // Set only when there is a bitmap, so touches stay ignored while the bitmap is null.
            initialized = true;

            matrix.reset();

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();


            // A bitmap that fits is drawn at natural size and centred. minScale 1 makes the zoom
            // range 1 to 4.
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) // 图片小于控件
            {
                // x轴上居中，找出控件的中点坐标，然后减去图片的中间点坐标，得到x轴上的偏移量
                float xOffset = (this.viewWidth - bitmap.getWidth()) / 2.0f;
                // y轴上居中，找出控件中点坐标，然后减去图片的中间点坐标，得到y轴上的偏移量
                float yOffset = (this.viewHeight - bitmap.getHeight()) / 2.0f;
                matrix.postTranslate(xOffset, yOffset);

                offsetX = xOffset;
                offsetY = yOffset;
                minScale = 1;
                scale = 1;
                scaledWidth = bitmapWidth;
                scaledHeight = bitmapHeight;
            }
            else // 图片大于控件
            {

                // Otherwise the image is scaled by the axis that overflows more. For example, a
                // 720x1280 view with a 1080x1500 bitmap: width excess 360 > height excess 220, so
                // scale = 0.667, height becomes 1000 and yOffset = 140.
                if (bitmapWidth - this.viewWidth > bitmapHeight - this.viewHeight) // 图片宽度超出的部分多于高度超出的部分
                { // 宽度N倍缩小
                    float yOffset;
                    float scale = this.viewWidth / (bitmapWidth * 1.0f);
                    matrix.postScale(scale, scale);

                    // 图片缩小后y轴上居中
                    yOffset = (this.viewHeight - bitmapHeight * scale) / 2;
                    matrix.postTranslate(0, yOffset);

                    offsetX = 0;
                    offsetY = yOffset;
                    minScale = scale;
                    this.scale = scale;
                }
                else
                { // 高度N倍缩小
                    float xOffset;
                    float scale = this.viewHeight / (bitmapHeight * 1.0F);
                    matrix.postScale(scale, scale);
                    // 缩小图片后x轴上居中
                    xOffset = (this.viewWidth - bitmapWidth * scale) / 2;
                    matrix.postTranslate(xOffset, 0);

                    offsetX = xOffset;
                    offsetY = 0;
                    minScale = scale;
                    this.scale = scale;
                }
                // minScale holds whichever branch's scale ran.
                scaledWidth = bitmapWidth * minScale;
                scaledHeight = bitmapHeight * minScale;
            }
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * 计算两个手指的间距
     *
     * @param event 触摸事件
     * @return 返回两个手指的间距
     */
    private double spacing(MotionEvent event) {
        // Reads pointer indices 0 and 1. Callers check for exactly two pointers before calling.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * 设置两个手指的中点坐标
     *
     * @param event 触摸事件
     */
    private void updateMidpoint(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        // The midpoint in view pixels becomes the zoom pivot that drawZoomed uses.
        pivotX = (x0 + x1) / 2;
        pivotY = (y0 + y1) / 2;
    }
}
