/*
 * Moves the hosted content sideways by scrolling this frame itself, keeping scrollX between minus
 * the menu width and 0, where the menu width is the view width minus the owning SlidingMenu's
 * behind offset. onInterceptTouchEvent and onTouchEvent decide whether a gesture is a horizontal
 * drag, make the content follow the finger with scrollTo while dragging, and on release choose
 * open or closed from the fling velocity or from the halfway point. setCurrent then either jumps
 * or starts a Scroller that mSettleRunnable advances once per animation frame until completeScroll
 * pins the final position. completeScroll is the one place that records the settled state and
 * fires the SlidingMenu's opened listener, once per change from closed to open. dispatchDraw dims
 * the exposed menu and draws a shadow along the content's left edge.
 */
package org.veldevia.yslf.billlist.tools.view.slide_menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import org.veldevia.yslf.billlist.tools.utils.AndTools;

/**
 * 侧滑菜单的上层视图，装着内容视图。
 * <p>
 * 通过自身的横向滚动移动内容：scrollX 为负表示内容向右移，露出左侧菜单；
 * 菜单完全打开时 scrollX = -(宽度 - behindOffset)。
 */
@SuppressLint("ViewConstructor")
public class CustomViewAbove extends FrameLayout {
    /**
     * Width of the strip at the content's left edge where a drag may start on a closed menu in
     * margin mode; the constructor converts it to px.
     */
    private static final int MARGIN_DP = 40;//边缘触发拖动的宽度
    private static final int MIN_FLING_VELOCITY_DP = 400;//快速滑动的最小速度(dp/s)
    /**
     * Minimum finger travel, in dp, for a fast release to count as a fling instead of being
     * decided by position.
     */
    private static final int FLING_DISTANCE_DP = 25;//快速滑动的最小距离
    /**
     * Bounds on the settle animation time; a full open or close with no release velocity takes the
     * upper bound.
     */
    private static final int MAX_SETTLE_DURATION = 600;//ms
    private static final int MIN_SETTLE_DURATION = 100;//ms
    private static final int INVALID_POINTER = -1;

    /**
     * Supplies behind offset, touch mode, fade, shadow and the opened listener; these are read on
     * each use, so the owner's setters take effect on the next draw or touch.
     */
    private final SlidingMenu mSlidingMenu;
    private final Scroller mScroller;
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final int mMarginWidth;
    private final int mFlingDistance;

    /**
     * Obtained lazily on the first tracked event and recycled in endDrag, so it exists only during
     * a gesture.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Pointer whose x drives the drag; it is swapped when that finger lifts and reset when the
     * gesture ends.
     */
    private int mActivePointerId = INVALID_POINTER;
    private float mDownX, mDownY;
    private float mDragStartX;//开始拖动时手指的横坐标
    /**
     * New scroll during a drag is this value minus the finger's travel since mDragStartX.
     */
    private int mDragStartScroll;//开始拖动时的scrollX
    private boolean mIsBeingDragged;
    /**
     * Once set, no further attempt is made to classify the gesture as a drag until endDrag clears
     * it.
     */
    private boolean mIsUnableToDrag;
    private boolean mTouchOnContent;//菜单打开时按在露出的内容上

    private boolean mOpen;//目标状态：菜单是否打开
    /**
     * mOpen changes as soon as setCurrent runs, but this changes only in completeScroll; the gap
     * between the two lets the listener fire once per open.
     */
    private boolean mSettledOpen;//上一次停稳时菜单是否打开

    // 平滑滑动，每帧推进一次
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            // A scroller that is already finished, for example after an abort, still needs
            // completeScroll to pin the target and notify.
            if (mScroller.isFinished()) {
                completeScroll();
                return;
            }
            // Advances the scroller to the current time; scrollTo then clamps its value to the
            // allowed range.
            mScroller.computeScrollOffset();
            scrollTo(mScroller.getCurrX(), 0);
            if (mScroller.isFinished()) {
                completeScroll();
            } else {
                // Reposts for the next frame; stopSettle removes any pending repost before a new
                // settle starts, so only one chain runs at a time.
                ViewCompat.postOnAnimation(CustomViewAbove.this, this);
            }
        }
    };

    /**
     * Converts the dp constants to pixels with the display density, e.g. at density 2 the minimum
     * fling is 800 px/s and the fling distance is 50 px; the fade paint is black and gets its
     * alpha per frame in dispatchDraw.
     */
    CustomViewAbove(Context context, SlidingMenu slidingMenu) {
        super(context);
        mSlidingMenu = slidingMenu;
        mScroller = new Scroller(context, new DecelerateInterpolator(1.5f));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = context.getResources().getDisplayMetrics().density;
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * density);
        mMarginWidth = AndTools.dp2px(context, MARGIN_DP);
        mFlingDistance = (int) (FLING_DISTANCE_DP * density);
        mFadePaint.setColor(Color.BLACK);
    }

    /**
     * 菜单打开时上层视图需要移动的距离
     */
    public int getMenuWidth() {
        // Clamped at 0 when the offset exceeds the width; width 1080 with offset 0 gives 1080.
        return Math.max(0, getWidth() - mSlidingMenu.getBehindOffset());
    }

    boolean isMenuOpen() {
        return mOpen;
    }

    @Override
    public void scrollTo(int x, int y) {
        // 只能在 [-菜单宽度, 0] 之间横向移动
        if (getWidth() > 0) {
            // The clamp is skipped before layout, because width 0 makes getMenuWidth 0 and would
            // force every value to 0. y is ignored, so only horizontal scrolling happens.
            x = Math.max(-getMenuWidth(), Math.min(0, x));
        }
        super.scrollTo(x, 0);
    }

    /**
     * 回到最近的稳定状态（完全打开或完全关闭）
     */
    public void refreshCurrentState() {
        // Opens when more than half the menu shows: with menu width 1000, scrollX -600 reopens and
        // -400 closes.
        setCurrent(-getScrollX() > getMenuWidth() / 2f, true, 0);
    }

    /**
     * 打开或关闭菜单
     *
     * @param velocity 松手时的速度(px/s)，用来缩短滑动时间，0表示没有
     */
    void setCurrent(boolean open, boolean smooth, float velocity) {
        // The target is recorded before any animation, so isMenuOpen reports where the view is
        // heading.
        mOpen = open;
        int target = open ? -getMenuWidth() : 0;
        if (!smooth || getWidth() == 0 || !ViewCompat.isAttachedToWindow(this)) {
            // 还没有布局或不在窗口中：直接跳过去
            stopSettle();
            scrollTo(target, 0);
            completeScroll();
            return;
        }
        int dx = target - getScrollX();
        // Already at the target: completeScroll still runs so the settled state and the listener
        // stay in step with mOpen.
        if (dx == 0) {
            completeScroll();
            return;
        }
        int menuWidth = Math.max(1, getMenuWidth());
        // Duration scales with the distance left: menu width 1000 and dx 500 give 300 ms.
        int duration = (int) (Math.abs(dx) / (float) menuWidth * MAX_SETTLE_DURATION);
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // A release velocity can shorten this to twice the time needed at that speed: dx 500
            // at 5000 px/s gives 200 ms, which replaces 300.
            duration = Math.min(duration, Math.round(2000 * Math.abs(dx) / velocity));
        }
        // Final clamp to 100..600 ms, so even a 10 px move takes 100 ms.
        duration = Math.max(MIN_SETTLE_DURATION, Math.min(duration, MAX_SETTLE_DURATION));

        // Any running settle is cancelled and the new one starts from the current scrollX, so a
        // second call retargets from wherever the content is.
        stopSettle();
        mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
        ViewCompat.postOnAnimation(this, mSettleRunnable);
    }

    /**
     * Cancels the per-frame runnable and stops the scroller without scrolling the view.
     */
    private void stopSettle() {
        removeCallbacks(mSettleRunnable);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * 滑动结束：停在目标位置，若刚刚完全打开则通知监听器
     */
    private void completeScroll() {
        stopSettle();
        // The target is recomputed from the current width, so a size change during an animation
        // still lands exactly on the open or closed position.
        int target = mOpen ? -getMenuWidth() : 0;
        if (getScrollX() != target) {
            scrollTo(target, 0);
        }
        // The listener fires only on a change from closed to open; completing an already open
        // state again, or closing, does not call it.
        boolean justOpened = mOpen && !mSettledOpen;
        mSettledOpen = mOpen;
        if (justOpened) {
            SlidingMenu.OnOpenedListener listener = mSlidingMenu.getOnOpenedListener();
            if (listener != null) {
                listener.onOpened();
            }
        }
    }

    /**
     * behindOffset 改变后保持在原来的状态
     */
    void onMenuWidthChanged() {
        // Skipped during a drag or a settle; a settle ends in completeScroll and a released drag
        // goes through setCurrent, and both compute the target from the new width.
        if (!mIsBeingDragged && mScroller.isFinished() && getWidth() > 0) {
            scrollTo(mOpen ? -getMenuWidth() : 0, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mIsBeingDragged) {
            // 尺寸变了，直接停到目标状态
            completeScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An interrupted settle jumps straight to its target; unlike completeScroll, this does not
        // update mSettledOpen or notify the listener.
        if (!mScroller.isFinished()) {
            stopSettle();
            scrollTo(mOpen ? -getMenuWidth() : 0, 0);
        }
        // Drops all gesture state and releases the velocity tracker.
        endDrag();
        super.onDetachedFromWindow();
    }

    /************
     * 绘制：菜单变暗和阴影
     ************/

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the dim and the shadow on top of the sibling menu, which
        // shows through on the left.
        super.dispatchDraw(canvas);
        int scrollX = getScrollX();
        if (scrollX >= 0) {
            return;//菜单完全被盖住
        }
        int height = getHeight();
        int menuWidth = getMenuWidth();
        // 画布已随滚动平移：内容左边缘在 x=0，露出的菜单在 [scrollX, 0]
        float fade = mSlidingMenu.getFadeDegree();
        if (fade > 0 && menuWidth > 0) {
            // The dim fades as the menu opens: fade 0.35, menu 1000 and scrollX -250 give
            // openPercent 0.25 and alpha (int)(0.35*255*0.75) = 66.
            float openPercent = Math.min(1f, -scrollX / (float) menuWidth);
            int alpha = (int) (fade * 255 * (1 - openPercent));
            if (alpha > 0) {
                mFadePaint.setAlpha(alpha);
                canvas.drawRect(scrollX, 0, 0, height, mFadePaint);
            }
        }
        Drawable shadow = mSlidingMenu.getShadowDrawable();
        int shadowWidth = mSlidingMenu.getShadowWidth();
        if (shadow != null && shadowWidth > 0) {
            // The shadow is shadowWidth pixels wide and sits just left of the content's left edge.
            shadow.setBounds(-shadowWidth, 0, 0, height);
            shadow.draw(canvas);
        }
    }

    /************
     * 触摸
     ************/

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 露出的菜单区域不属于上层视图，按下时交给下层菜单
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getScrollX() < 0 && ev.getX() < -getScrollX()) {
            // Returning false on down means this view gets none of the gesture, so the parent
            // offers it to the menu beneath; e.g. with scrollX -800 a down at x 500 goes to the
            // menu.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 按下的位置能否开始拖动
     */
    private boolean isInTouchArea(float x) {
        // Once laid out with a menu width of zero, no drag can start.
        if (getWidth() > 0 && getMenuWidth() == 0) {
            return false;
        }
        if (mOpen) {
            // With the menu open, only the content strip still on screen starts a drag; with
            // scrollX -800 that means x from 800.
            return x >= -getScrollX();//露出的内容部分
        }
        if (mSlidingMenu.getTouchModeAbove() == SlidingMenu.TOUCHMODE_FULLSCREEN) {
            return true;
        }
        // The content's left edge is at -scrollX, so the accepted strip reaches mMarginWidth past
        // that edge.
        return x <= mMarginWidth - getScrollX();//内容左侧边缘
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        int action = ev.getActionMasked();
        // These reach the interceptor only when the gesture was never claimed, so the drag state
        // is simply reset.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
            return false;
        }
        // The tracker is cleared on each new down so the velocity reflects only this gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (action == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                mIsUnableToDrag = false;
                mTouchOnContent = false;
                // Outside the accepted area the whole gesture is left to the children.
                if (!isInTouchArea(mDownX)) {
                    mIsUnableToDrag = true;
                } else if (!mScroller.isFinished()) {
                    // 正在滑动时按住：接住它
                    stopSettle();
                    startDrag(mDownX);
                } else if (mOpen) {
                    // 菜单打开时按在内容上：整个手势由本视图处理，点击则关闭菜单
                    mTouchOnContent = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move is classified until it becomes a drag or is ruled out.
                if (!mIsBeingDragged && !mIsUnableToDrag) {
                    determineDrag(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        // Returning true takes the gesture from the children, which get ACTION_CANCEL; later
        // events go to onTouchEvent.
        return mIsBeingDragged || mTouchOnContent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // 按下的状态已在onInterceptTouchEvent中记录
            return !mIsUnableToDrag;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (!mIsBeingDragged && !mIsUnableToDrag) {
                    determineDrag(ev);
                }
                if (mIsBeingDragged) {
                    int index = ev.findPointerIndex(mActivePointerId);
                    if (index < 0) {
                        break;
                    }
                    float x = ev.getX(index);
                    // The content follows the finger: start scroll 0 and a 300 px move right give
                    // scrollX -300, which shows 300 px of menu; scrollTo clamps the result.
                    scrollTo(mDragStartScroll - (int) (x - mDragStartX), 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    // Velocity in px per second, capped at the system maximum; a positive value
                    // means the finger moves right, toward opening.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getXVelocity(mActivePointerId);
                    int index = ev.findPointerIndex(mActivePointerId);
                    // If the active pointer is missing from this event, the travel counts as zero
                    // and the position rule decides.
                    float x = index < 0 ? mDragStartX : ev.getX(index);
                    boolean open;
                    // A fling needs both speed and travel, at density 2 over 800 px/s and over 50
                    // px; otherwise the halfway rule decides.
                    if (Math.abs(velocity) > mMinFlingVelocity && Math.abs(x - mDragStartX) > mFlingDistance) {
                        open = velocity > 0;//快速滑动：按方向决定
                    } else {
                        open = -getScrollX() > getMenuWidth() / 2f;//超过一半则打开
                    }
                    setCurrent(open, true, velocity);
                } else if (mTouchOnContent && !mIsUnableToDrag) {
                    setCurrent(false, true, 0);//点击露出的内容：关闭菜单
                }
                endDrag();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled drag snaps to the nearer state instead of stopping halfway.
                    refreshCurrentState();
                }
                endDrag();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over the drag from where it lands, so the content does not
                // jump.
                followPointer(ev, ev.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return true;
    }

    /**
     * 只有明确的横向拖动才开始滑动，其余的留给子视图
     */
    private void determineDrag(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        if (index < 0) {
            return;
        }
        float x = ev.getX(index);
        float y = ev.getY(index);
        float dx = x - mDownX;
        float absDx = Math.abs(dx);
        float absDy = Math.abs(y - mDownY);
        // Horizontal means past the touch slop and more than twice the vertical travel: dx 40 with
        // dy 15 qualifies, dy 25 does not.
        if (absDx > mTouchSlop && absDx > absDy * 2) {
            // 关闭时只能向右拉，且手指下的子视图不能自己向左滚动
            if (mOpen || (dx > 0 && !canScroll(this, false, (int) dx, (int) x, (int) y))) {
                startDrag(x);
            } else {
                // A leftward move, or one a child can scroll, while the menu is closed rules out
                // dragging for the rest of this gesture.
                mIsUnableToDrag = true;
            }
        } else if (absDy > mTouchSlop) {
            mIsUnableToDrag = true;//竖直方向的手势
        }
    }

    /**
     * Records the anchor for relative scrolling and stops ancestors from intercepting the rest of
     * the gesture.
     */
    private void startDrag(float x) {
        mIsBeingDragged = true;
        mDragStartX = x;
        mDragStartScroll = getScrollX();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Called on up, cancel and detach; resets every per-gesture flag and releases the tracker.
     */
    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        mTouchOnContent = false;
        mActivePointerId = INVALID_POINTER;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        // Only the lift of the driving finger matters; other lifts are ignored.
        if (ev.getPointerId(index) != mActivePointerId) {
            return;
        }
        // 抬起的是当前手指，换另一根手指继续
        followPointer(ev, index == 0 ? 1 : 0);
        if (mVelocityTracker != null) {
            // Drops the velocity samples taken from the lifted finger.
            mVelocityTracker.clear();
        }
    }

    /**
     * 改由第index根手指拖动：拖动的起点（或按下的位置）从它当前的位置重新算起
     */
    private void followPointer(MotionEvent ev, int index) {
        mActivePointerId = ev.getPointerId(index);
        // While dragging, the anchor is reset to the new finger's position; before a drag, the
        // down point is reset so the gesture is classified from there.
        if (mIsBeingDragged) {
            mDragStartX = ev.getX(index);
            mDragStartScroll = getScrollX();
        } else {
            mDownX = ev.getX(index);
            mDownY = ev.getY(index);
        }
    }

    /**
     * 坐标(x, y)下的子视图能否按手指方向dx自己横向滚动
     */
    private boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Checks children topmost first, moving the point into each child's coordinates, including
        // this group's scroll.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + scrollX;
                int cy = y + scrollY;
                if (child.getVisibility() == VISIBLE
                        && cx >= child.getLeft() && cx < child.getRight()
                        && cy >= child.getTop() && cy < child.getBottom()
                        && canScroll(child, true, dx, cx - child.getLeft(), cy - child.getTop())) {
                    return true;
                }
            }
        }
        // For a finger moving right (dx > 0) the child is asked with a negative direction, that
        // is, whether it can still scroll toward its start.
        return checkV && v.canScrollHorizontally(-dx);
    }
}
