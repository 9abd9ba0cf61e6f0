/*
 * Tracks a vertical finger drag across a full-screen view and reports where it was released. The
 * drag offset from the touch-down point is stored in y. onDraw uses y to move a hint label that
 * sits near the bottom and follows the finger. Touch-down calls updateTime; a release past a third
 * of the usable height calls comeToTop for an upward drag or comeToBottom for a downward one, and
 * the offset then resets to 0.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.veldevia.yslf.billlist.tools.utils.AndTools;

@SuppressLint("ViewConstructor")
public class FloatView extends View {
    private FloatViewListener listener;

    private float down_y;//down
    private float y_top,y_bottom;
    private Paint paint;
    private int screen_w, screen_h;
    private float y = 0;
    private Canvas canvas;

    public FloatView(Context context, FloatViewListener l,boolean isFullScreen) {
        super(context);
        listener = l;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screen_w = dm.widthPixels;
        screen_h = dm.heightPixels;
        if (!isFullScreen) {
            // When not full screen, 25 dp is taken off the usable height.
            screen_h -= AndTools.dp2px(context, 25);
        }

        // Integer division: a 1920 px height gives thresholds of +640 and -640.
        y_bottom = screen_h/3;
        y_top = -y_bottom;

        paint = new Paint();
        paint.setTextSize(40);
        paint.setColor(ContextCompat.getColor(context, android.R.color.white));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.canvas = canvas;
        // At rest no text is drawn; the first label shows until the upward drag passes y_top, and
        // the second label shows after that.
        if (y == 0) {
            drawText("",true);
        } else if (y > y_top) {
            drawText("上滑放弃",true);
        } else {
            drawText("放弃番茄",true);
        }
    }

    private void drawText(String s, boolean isTop) {
        // The baseline is 50 px above the bottom edge, shifted by the drag offset, and the text
        // starts 80 px left of the centre.
        canvas.drawText(s, screen_w / 2-80, y-50 + (isTop ? screen_h : 0), paint);
    }

    public void reset() {
        y = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y;
        int points = ev.getPointerCount();
        int action = ev.getAction();
        // Multi-touch events are ignored but still consumed.
        if (points == 1) {
            y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    down_y = y;

                    listener.updateTime();
                    break;

                case MotionEvent.ACTION_MOVE:
                    this.y = y-down_y;
                    invalidate();
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Only the listener call lasts, because the offset is reset to 0 straight
                    // afterwards and the view redraws blank.
                    if (this.y < y_top) {
                        this.y = -screen_h;
                        listener.comeToTop();
                    } else if (this.y > y_bottom) {
                        this.y = screen_h;
                        listener.comeToBottom();
                    }
                    this.y = 0;
                    invalidate();
                    break;
            }
        }
        return true;
    }

    public interface FloatViewListener {
        void comeToTop();

        void comeToBottom();

        void updateTime();
    }

}
