/*
 * A finger-drawing surface that keeps finished strokes in an offscreen bitmap and reports
 * two-finger swipes as directions. onTouchEvent routes each event by pointer count to oneTouch or
 * twoTouch. These extend path for the first finger and path1 for the second with quadratic
 * segments, and onDraw paints the cached bitmap under both live paths. A one-finger stroke is
 * committed to cacheBitmap when the finger lifts. A gesture that had two pointers is not
 * committed; instead the first finger's down-to-up displacement goes to dealDoubleEvent. The
 * bitmap starts at screen size and setBitmapSize replaces it.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class QuickDrawView extends View {
    private Paint paint;
    private Paint paint1;
    private Path path;
    private Path path1;
    private Bitmap cacheBitmap = null;
    private Canvas cacheCanvas = null;
    private Paint bmpPaint;
    private boolean touch_1_up = false;
    private boolean touch_2_up = false;
    private float preX;
    private float preY;
    private float preX1;
    private float preY1;

    private float down_x;
    private float down_y;
    private float up_x;
    private float up_y;

    /**
     * Pointer count of the current gesture. Once it reaches 2 it stays at 2 until the final up
     * resets it to 0, marking a two-finger swipe.
     */
    private int cur_point_count = 0;

    /**
     * Pixel threshold that a swipe axis must exceed in dealDoubleEvent.
     */
    private static final int MOVE_EVENT_DISTANCE = 200;

    private DirectionListener directionListener;

    public QuickDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
        initCanvas();
    }

    /**
     * Builds a 10 px, round-capped, antialiased stroke paint in the given color.
     */
    private Paint initPaint(int color) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    private void initPaint() {
        bmpPaint = new Paint();
        paint = initPaint(Color.WHITE);
        paint1 = initPaint(Color.BLUE);
        path = new Path();
        path1 = new Path();

    }

    private void initCanvas() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        initCanvas(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Replaces the backing bitmap, so strokes drawn on the previous one no longer appear.
     */
    private void initCanvas(int width, int height) {
        cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas();
        cacheCanvas.setBitmap(cacheBitmap);
    }

    private void dealDoubleEvent(float distance_x, float distance_y) {
        if(directionListener == null){
            return;
        }

        float abs_distance_x = Math.abs(distance_x);
        float abs_distance_y = Math.abs(distance_y);

        //方向要大于指定距离
        if ((abs_distance_x < MOVE_EVENT_DISTANCE) && (abs_distance_y < MOVE_EVENT_DISTANCE)) {
            return;
        }
        if ((abs_distance_x > MOVE_EVENT_DISTANCE) && (abs_distance_y > MOVE_EVENT_DISTANCE)) {
            return;
        }

        //方向要是单独方向
        int type = 0;  //1上,2下,3左,4右
        // Screen y grows downward, so a negative distance_y means upward.
        if (abs_distance_x < abs_distance_y) {
            if (distance_y < 0) {
                type = 1;
            } else {
                type = 2;
            }
        } else {
            if (distance_x < 0) {
                type = 3;
            } else {
                type = 4;
            }
        }

        switch (type) {
            case 1:
                directionListener.doubleToUp();
                break;
            case 2:
                directionListener.doubleToDown();
                break;
            case 3:
                directionListener.doubleToLeft();
                break;
            case 4:
                directionListener.doubleToRight();
                break;
        }
    }

    public void oneTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_1_up = false;
                touch_2_up = false;
                down_x = x;
                down_y = y;
                path.moveTo(x, y);
                preX = x;
                preY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If touch_1_up is false, the first finger is the one lifting. Otherwise that
                // finger already left in twoTouch, and the remaining pointer has been drawing into
                // path1.
                if (!touch_1_up) {
                    // Strokes from two-finger gestures are dropped instead of being committed to
                    // the bitmap.
                    if(cur_point_count != 2){
                        cacheCanvas.drawPath(path, paint);
                    }
                    up_x = x;
                    up_y = y;
                    path.reset();
                } else {
                    path1.reset();
                }
                touch_1_up = true;
                touch_2_up = true;
                if(cur_point_count == 2){
                    // Uses the first finger's own down and up points, whichever finger lifted
                    // last.
                    dealDoubleEvent(up_x - down_x, up_y - down_y);
                }
                cur_point_count = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                //根据轨迹重绘Path
                if(!touch_1_up) {
                    path.quadTo(preX, preY, x, y);
                    preX = x;
                    preY = y;
                }else{
                    path1.quadTo(preX1, preY1, x, y);
                    preX1 = x;
                    preY1 = y;
                }
                break;
        }
        invalidate();
    }

    private void twoTouch(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        // The unmasked action is compared, so the POINTER_2 constants match pointer index 1 and
        // the plain POINTER constants match index 0.
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_2_DOWN:
                touch_2_up = false;
                path1.moveTo(x1, y1);
                preX1 = x1;
                preY1 = y1;
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                touch_2_up = true;
                path1.reset();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touch_1_up = false;
                path.moveTo(x, y);
                preX = x;
                preY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touch_1_up = true;
                up_x = x;
                up_y = y;
                path.reset();
                break;
            case MotionEvent.ACTION_MOVE:
                //根据轨迹重绘Path
                if(!touch_1_up) {
                    path.quadTo(preX, preY, x, y);
                    preX = x;
                    preY = y;
                }
                if(!touch_2_up) {
                    path1.quadTo(preX1, preY1, x1, y1);
                    preX1 = x1;
                    preY1 = y1;
                }
                break;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        // Keeps 2 once it is reached, so the final one-pointer ACTION_UP still sees a two-finger
        // gesture.
        if(cur_point_count != 2) {
            cur_point_count = count;
        }
        switch (count) {
            case 1:
                oneTouch(event);
                break;
            case 2:
                twoTouch(event);
                break;
        }

        // Consumes every event so the view receives the rest of the gesture. Events with more than
        // two pointers fall through the switch.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //将前面已经画过得显示出来
        canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
        // The live first-finger stroke is blue during a two-finger gesture and white otherwise.
        canvas.drawPath(path, cur_point_count == 2 ? paint1 : paint);
        canvas.drawPath(path1, paint1);
    }

    public void setDirectionListener(DirectionListener listener){
        this.directionListener = listener;
    }

    public interface DirectionListener {
        void doubleToUp();
        void doubleToDown();
        void doubleToLeft();
        void doubleToRight();
    }

    public void clearWhite(){
        cacheCanvas.drawColor(Color.WHITE);
        invalidate();
    }

    public void clearNoColor(){
        // CLEAR mode ignores the color and makes every pixel transparent.
        cacheCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public void setBitmapSize(int width, int height) {
        initCanvas(width, height);
    }

    public Paint getPaint() {
        return paint;
    }

    public Bitmap getBitmap(){
        return cacheBitmap;
    }
}
