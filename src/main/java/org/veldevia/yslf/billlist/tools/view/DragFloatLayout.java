/*
 * Lays out two full-height pages stacked vertically and lets a single-finger upward drag move
 * between them. The second page rests one view height below the first. ViewDragHelper drags
 * whichever page is touched, and onViewPosChanged keeps the other page exactly viewHeight away. On
 * release, animTopOrBottom picks a resting top of 0 or plus or minus viewHeight, and computeScroll
 * drives that animation frame by frame. Interception needs both the helper and YScrollDetector to
 * agree. The next-page listener fires once, when the helper goes idle with the first page fully
 * above the layout.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.veldevia.yslf.billlist.tools.all.StaticMethod;

public class DragFloatLayout extends ViewGroup {

    /**
     * Static, so every constructed instance overwrites it with its own value.
     */
    public static int DISTANCE_THRESHOLD;      //临界值
    /**
     * ViewDragHelper reports velocity in pixels per second; a fling faster than this settles the
     * page even when the drag distance is short.
     */
    private static final int VEL_THRESHOLD = 5000;    //临界加速度
    private View frameView1, frameView2;        //两个上下排列的拖动部分
    /**
     * downTop1 is the first page's top at ACTION_DOWN; animTopOrBottom uses it to tell which page
     * was showing when the gesture began.
     */
    private int downTop1, viewHeight;        //frameView1初始坐标,和两个View中的一个高
    private DragLayout.DragPositionListener dragPositionListener;      //拖动监听器
    private DragLayout.ShowNextPageListener nextPageListener;
    private int first_tend = 0;     //1是一直是竖向上下滑动，-1的是非上下滑动,0是初始
    private GestureDetectorCompat gestureDetector;     //获取滑动信息
    /**
     * A sensitivity of 10 divides the helper's touch slop by 10, so drags are detected after very
     * little movement.
     */
    private final ViewDragHelper mDragHelper = ViewDragHelper.create(this, 10, new DragHelperCallback());
    public DragFloatLayout(Context context){
        this(context, null);
    }

    public DragFloatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
        gestureDetector = new GestureDetectorCompat(context, new YScrollDetector());
        DISTANCE_THRESHOLD = StaticMethod.getScreenInfo(getContext(), true) / 2;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onFinishInflate() {
        // Needs at least two inflated children: child 0 is the upper page and child 1 the lower
        // one.
        frameView1 = getChildAt(0);
        frameView2 = getChildAt(1);
    }

    @Override
    public void computeScroll() {
        // Advances the settle started by smoothSlideViewTo; while it returns true, another frame
        // is requested so the animation keeps running.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onViewPosChanged(int view_n, int top) {
        if (view_n == 1) {      //frameView1滑动时
            // Moves the second page so its top equals the first page's top plus viewHeight. With
            // viewHeight 1000, first top -300 and second top 1000, the offset is -300 and the
            // second page lands at 700.
            int offset = viewHeight + frameView1.getTop() - frameView2.getTop();
            frameView2.offsetTopAndBottom(offset);
        } else if (view_n == 2) {
            // Mirror case: the first page is placed one viewHeight above the second page's top.
            int offset = frameView2.getTop() - viewHeight - frameView1.getTop();
            frameView1.offsetTopAndBottom(offset);
        }
        invalidate();
    }

    private void animTopOrBottom(View releasedView, float yvel) {
        // A default of 0 slides the released view back to the top edge: the first page to showing,
        // or the second page to covering the layout.
        int finalTop = 0;
        if (releasedView == frameView1) {
            // The first page leaves upward after a fast upward fling, or when it started fully
            // shown and was dragged past the threshold. With threshold 800, a slow drag to -900
            // settles at -viewHeight, while a drag to -500 slides back to 0.
            if (yvel < -VEL_THRESHOLD || (downTop1 == 0
                    && frameView1.getTop() < -DISTANCE_THRESHOLD)) {
                finalTop = -viewHeight;
            }
        } else {
            // The second page returns to the bottom after a fast downward fling, or when the first
            // page was hidden at the start and the second was pulled down past the threshold.
            if (yvel > VEL_THRESHOLD || (downTop1 == -viewHeight &&
                    releasedView.getTop() > DISTANCE_THRESHOLD)) {
                finalTop = viewHeight;
            }
        }

        if (mDragHelper.smoothSlideViewTo(releasedView, 0, finalTop)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the first page is part-way off the top, every touch is taken from the children, so
        // a mid-transition layout can't pass taps through.
        if (frameView1.getBottom() > 0 && frameView1.getTop() < 0) {
            return true;
        }
        // Reached only when the first page is not part-way off, so onScroll sees the rest of the
        // gesture.
        boolean isVerticalScroll = gestureDetector.onTouchEvent(ev);
        boolean shouldIntercept = false;
        // Any exception from the helper leaves shouldIntercept false, so the event goes to the
        // children.
        try {
            shouldIntercept = mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {

        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragHelper.processTouchEvent(ev);
            // Records where the first page stood when this gesture began.
            downTop1 = frameView1.getTop();
        }
        if(ev.getAction() == MotionEvent.ACTION_UP){
            // Clears the direction latch set by YScrollDetector so the next gesture is judged
            // afresh.
            first_tend = 0;
        }
        // Takes over only when the helper wants the drag and the scroll is a single-finger upward
        // vertical one.
        return shouldIntercept && isVerticalScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A first page at top 0 means initial layout or first page shown: both pages get full size
        // at 0, then the second is pushed down by one measured height. Otherwise the current
        // offsets are kept, so a relayout does not undo a drag.
        if (frameView1.getTop() == 0) {
            frameView1.layout(l, 0, r, b - t);
            frameView2.layout(l, 0, r, b - t);
            viewHeight = frameView1.getMeasuredHeight();
            frameView2.offsetTopAndBottom(viewHeight);
        } else {
            frameView1.layout(l, frameView1.getTop(), r, frameView1.getBottom());
            frameView2.layout(l, frameView2.getTop(), r, frameView2.getBottom());
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = resolveSizeAndState(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec, 0);
        // The layout always claims its full spec size, for example exactly the 1080 px an EXACTLY
        // spec gives.
        int maxHeight = resolveSizeAndState(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec, 0);
        setMeasuredDimension(maxWidth, maxHeight);
    }

    /**
     * Hides View.resolveSizeAndState with the same logic. AT_MOST caps the size and sets
     * MEASURED_STATE_TOO_SMALL, so a size of 1200 against AT_MOST 1000 gives 1000 with that flag.
     * EXACTLY forces the spec size, and UNSPECIFIED keeps size.
     */
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            if (specSize < size) {
                size = MEASURED_STATE_TOO_SMALL | specSize;
            }
        } else if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        }
        return size | (childMeasuredState & MEASURED_STATE_MASK);
    }

    private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // In onScroll, distanceY is the previous Y minus the current Y, so a positive value
            // means the finger is moving up. The move must also be mostly vertical and use one
            // pointer.
            boolean booleanYScroll = Math.abs(distanceY) > Math.abs(distanceX) && distanceY > 0 && e2.getPointerCount() == 1;
            if (booleanYScroll) {
                // Once a gesture has been marked -1, later vertical moves still return false until
                // ACTION_UP resets first_tend.
                if (first_tend == 0 || first_tend == 1) {
                    first_tend = 1;
                } else {
                    booleanYScroll = false;
                }
            } else {
                first_tend = -1;
            }
            return booleanYScroll;
        }
    }
    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Bottom 0 means the first page sits fully above the layout at -viewHeight. The
            // listener is cleared after one call, so it must be set again to fire again.
            if (state == ViewDragHelper.STATE_IDLE && nextPageListener != null && frameView1.getBottom() == 0) {
                nextPageListener.onDragNext();
                nextPageListener = null;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Any view other than frameView2 is reported as 1.
            int flag = changedView == frameView2 ? 2 : 1;
            onViewPosChanged(flag, top);
            if (dragPositionListener != null) {
                dragPositionListener.onDragView(flag, top);
            }
        }

        @Override
        public void onViewReleased(View releasedView, float xvel, float yvel) {
            animTopOrBottom(releasedView, yvel);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (child == frameView1) {
                // The first page may only move up from 0, and the second page only down toward
                // viewHeight.
                top = top < 0 ? top : 0;

            } else if (child == frameView2) {
                top = top > 0 ? top : 0;
            }

            // Scales the clamped step by 1.1. With a current top of -100 and a clamped top of
            // -200, this returns -210.
            return (int) (child.getTop() + (top - child.getTop()) * 1.1);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive range lets the helper capture vertical drags from onInterceptTouchEvent;
            // it also enters the helper's settle-duration estimate.
            return 32;
        }
    }

    public void setNextPageListener(DragLayout.ShowNextPageListener pageListener) {
        this.nextPageListener = pageListener;
    }

    public void setDragListener(DragLayout.DragPositionListener listener) {
        this.dragPositionListener = listener;
    }
}
