/*
 * Adds rubber-band pulling past either end of a ScrollView. onInterceptTouchEvent claims a
 * vertical drag that starts at a reached edge, or a touch that lands while the child is still
 * springing back. onTouchEvent then adds raw finger travel to pull, sets the child's translation
 * to pull times DAMPING and reports it, and a pull that returns to zero hands scrolling back to
 * ScrollView with a synthetic down event. On release the child animates back to 0, and ScrollView
 * gets a cancel instead of the real up, so no fling follows a pull.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * 可以越过两端继续拉动的ScrollView，松手后回弹。
 * <p>
 * 拉动时子视图按阻尼系数平移，并通过 {@link OverScrollTinyListener} 报告拉动距离：
 * 越过底部向上拉为负，越过顶部向下拉为正。内容比视图短时两端同时到达。
 */
public class SpringScrollView extends ScrollView {
    /**
     * 100 px of finger travel moves the child 40 px.
     */
    private static final float DAMPING = 0.4f;//拉动阻尼
    private static final int BACK_DURATION = 300;//回弹时长(ms)
    private static final int INVALID_POINTER = -1;

    /**
     * 越界拉动监听
     */
    public interface OverScrollTinyListener {
        /**
         * 拉动中
         *
         * @param y        手指的纵坐标
         * @param distance 子视图的偏移，越过底部为负，越过顶部为正
         */
        void scrollDistance(int y, int distance);

        /**
         * 拉动后松手
         */
        void scrollLoosen();
    }

    private OverScrollTinyListener listener;
    private final int touch_slop;
    private int active_pointer = INVALID_POINTER;
    private float down_x, down_y;
    private float last_y;
    private float pull = 0;//手指越界拉动的距离（未乘阻尼）
    private boolean pulled = false;//本次手势中拉动过

    public SpringScrollView(Context context) {
        this(context, null);
    }

    public SpringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Travel below the system touch slop does not start a pull, so taps and tiny movements
        // still reach the children.
        touch_slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 自己处理越界，不显示边缘光晕
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOverScrollTinyListener(OverScrollTinyListener l) {
        listener = l;
    }

    private boolean isAtTop() {
        return !canScrollVertically(-1);
    }

    private boolean isAtBottom() {
        return !canScrollVertically(1);
    }

    /**
     * 手指按下：记录位置，若正在回弹则接住
     */
    private void startTouch(MotionEvent ev) {
        active_pointer = ev.getPointerId(0);
        down_x = ev.getX();
        down_y = ev.getY();
        last_y = down_y;
        View child = getChildAt(0);
        if (child != null && child.getTranslationY() != 0) {
            // Cancelling the spring-back freezes the child where it is; dividing by DAMPING turns
            // that translation back into raw pull, so translation 20 gives pull 50 and the drag
            // continues from there.
            child.animate().cancel();
            pull = child.getTranslationY() / DAMPING;
        } else {
            pull = 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildAt(0) == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                if (pull != 0) {
                    // ScrollView still sees the down, so its own touch state starts from this
                    // event before the gesture is taken.
                    super.onInterceptTouchEvent(ev);
                    return true;//接住回弹中的拉动
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex gives -1 when the tracked finger is gone, and the event is then
                // left to ScrollView.
                int index = ev.findPointerIndex(active_pointer);
                if (index < 0) {
                    break;
                }
                float y = ev.getY(index);
                // Measured from the down point rather than the last move, so the slop test uses
                // total travel.
                float dy = y - down_y;
                float dx = ev.getX(index) - down_x;
                // 竖直拖动且已在对应的一端（内容较短时ScrollView自己不会拦截）
                if (Math.abs(dy) > touch_slop && Math.abs(dy) > Math.abs(dx)
                        && ((dy > 0 && isAtTop()) || (dy < 0 && isAtBottom()))) {
                    // last_y becomes the interception point, so the first delta in onTouchEvent
                    // excludes the slop already travelled.
                    last_y = y;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // Handled here too, so active_pointer stays valid before the drag is claimed.
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (child == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                // The new finger takes over tracking, and last_y is reset so its different
                // position causes no jump.
                active_pointer = ev.getPointerId(index);
                last_y = ev.getY(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(active_pointer);
                if (index < 0) {
                    break;
                }
                float y = ev.getY(index);
                float dy = y - last_y;
                last_y = y;
                // Without an existing pull, only motion toward a reached edge starts one, such as
                // dragging down at the top; anything else scrolls normally.
                if (pull == 0 && !(dy > 0 && isAtTop()) && !(dy < 0 && isAtBottom())) {
                    break;//正常滚动
                }
                float new_pull = pull + dy;
                // A pull cannot flip sign in one step: from +30 with dy -50 it stops at 0 instead
                // of -20.
                if ((pull > 0 && new_pull < 0) || (pull < 0 && new_pull > 0)) {
                    new_pull = 0;//不越过原位
                }
                pull = new_pull;
                pulled = true;
                child.setTranslationY(pull * DAMPING);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops ancestor views from intercepting the rest of this gesture while
                    // pulling.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    // The reported distance is the damped translation, cut to int.
                    listener.scrollDistance((int) y, (int) child.getTranslationY());
                }
                if (pull == 0) {
                    // 拉回原位：让ScrollView从当前位置重新开始滚动
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(down);
                    down.recycle();
                }
                // Returning without calling super keeps ScrollView from also scrolling the content
                // during a pull.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean was_pulled = pulled;
                pulled = false;
                active_pointer = INVALID_POINTER;
                // pull can be 0 while pulled is true when the finger brought the child back
                // exactly; then no animation runs, but scrollLoosen is still reported.
                if (pull != 0) {
                    springBack(child);
                }
                if (was_pulled) {
                    if (listener != null) {
                        listener.scrollLoosen();
                    }
                    // 结束ScrollView自己的拖动状态，但不让它惯性滚动
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void springBack(View child) {
        // Cleared at once while the animation runs; a new down reads the live translation to
        // recover it.
        pull = 0;
        child.animate().translationY(0).setDuration(BACK_DURATION)
                .setInterpolator(new DecelerateInterpolator()).start();
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) == active_pointer) {
            // 抬起的是当前手指，换另一根手指继续
            int new_index = index == 0 ? 1 : 0;
            // Lifting index 0 moves tracking to index 1, and lifting any other index moves it to
            // 0; the down and last positions reset to that finger.
            active_pointer = ev.getPointerId(new_index);
            last_y = ev.getY(new_index);
            down_y = last_y;
            down_x = ev.getX(new_index);
        }
    }
}
