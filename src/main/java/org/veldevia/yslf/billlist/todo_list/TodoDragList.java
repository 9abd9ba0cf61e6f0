package org.veldevia.yslf.billlist.todo_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import org.veldevia.yslf.billlist.R;

/**
 * Package:   org.veldevia.yslf.billlist.todo_list
 * Description:实现拖拽效果
 */
public class TodoDragList extends ListView {
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;
    private ImageView imageView;
    /**
     * Screen y minus view y at the touch down; adding it to a view-local y gives a screen y for
     * the overlay.
     */
    private int dragOffset;
    /**
     * Touch y relative to the touched row's top, so the grab point stays under the finger.
     */
    private int dragPoint;
    /**
     * Row under the finger, updated while dragging; INVALID_POSITION if the down missed every row.
     */
    private int dragPosition;
    private int dragFirstPosition = -1;
    private TodoAdapter adapter;
    private TodoDragListener todoDragListener;
    private boolean disEnableSwipeState = false;

    public TodoDragList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取MotionEvent所在横坐标
            int posX = (int) ev.getX();
            // 获取MotionEvent所在纵坐标
            int posY = (int) ev.getY();
            // 获取MotionEvent事件发生的位置对应的pos
            dragPosition = this.pointToPosition(posX, posY);
            dragFirstPosition = dragPosition;
            if (dragPosition == AdapterView.INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }
            // The child index is the adapter position minus the first visible position.
            ViewGroup view = (ViewGroup) super.getChildAt(dragPosition - getFirstVisiblePosition());
            dragPoint = posY - view.getTop();
            // Example: getRawY 500 and getY 300 give an offset of 200.
            dragOffset = (int) (ev.getRawY() - posY);
            int dragPointViewId = todoDragListener == null ? 0 : todoDragListener.getDragPointViewId(dragPosition);
            View dragger = view.findViewById(dragPointViewId == 0 ? R.id.todo_item_tv_end : dragPointViewId);
            // The hit area is the handle's horizontal bounds widened by 10 px on each side; y is
            // not checked. Example: a handle spanning 600 to 680 accepts x from 591 to 689.
            if (dragger != null && posX > dragger.getLeft() - 10 && posX < (dragger.getRight() + 10)) {
                disEnableSwipeState = true;
                view.setDrawingCacheEnabled(true);
                // The drawing cache is copied into a new bitmap for the overlay.
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                startDrag(bitmap, posY);
                adapter = (TodoAdapter) getAdapter();
                adapter.setHideIndex(dragPosition);
            }

            // Returning false leaves the down to the children; the drag is driven later by
            // onTouchEvent, which acts only while imageView is non-null.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an overlay, normal list scrolling and clicks apply.
        if (imageView == null || dragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int upY = (int) ev.getY();
                stopDrag();
                onDrop(upY);
                disEnableSwipeState = false;
                break;
        }
        return true;
    }

    public void startDrag(Bitmap bitmap, int y) {
        // Any earlier overlay is removed first, so at most one exists.
        stopDrag();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        // Places the overlay at the row's screen top. Example: posY 300, dragPoint 40 and
        // dragOffset 200 give 460.
        layoutParams.y = y - dragPoint + dragOffset;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay takes neither focus nor touches, so the move and up events keep reaching the
        // list.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bitmap);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, layoutParams);
        imageView = iv;
    }

    public void stopDrag() {
        if (imageView != null) {
            windowManager.removeView(imageView);
            imageView = null;
        }
    }

    public void onDrag(int x, int y) {

        if (imageView != null) {
            layoutParams.alpha = 1f;
            // Only y follows the finger; x stays 0.
            layoutParams.y = y - dragPoint + dragOffset;
            windowManager.updateViewLayout(imageView, layoutParams);
        }
        int tempPosition = pointToPosition(x, y);
        // A point between or outside rows keeps the last valid target.
        if (tempPosition != AdapterView.INVALID_POSITION) {
            dragPosition = tempPosition;
        }
        int temp = 0;
        int top = getChildAt(0).getTop();
        int bottom = getChildAt(getChildCount() - 1).getBottom();
        // Above the first visible child scrolls by +8 px and below the last by -8 px; a scroll and
        // a swap never happen in the same move.
        if (y < top) {
            temp = 8;
        } else if (y > bottom) {
            temp = -8;
        }
        if (temp != 0) {
            setSelectionFromTop(dragPosition, getChildAt(dragPosition - getFirstVisiblePosition()).getTop() + temp);
        } else {
            adapter.switchHideItem(dragPosition);
        }
    }

    public void onDrop(int y) {
        // x is 0 because only the vertical position picks the row.
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != AdapterView.INVALID_POSITION) {
            dragPosition = tempPosition;
        }
        int top = getChildAt(0).getTop();
        int bottom = getChildAt(getChildCount() - 1).getBottom();
        //判断是否往下拉，超出整个界面，改变底端到顶端的元素
        if (y < top) {
            dragPosition = 0;
        }
        //判断是否往上拉，超出整个界面，改变顶端到底端的元素
        else if (y > bottom) {
            dragPosition = getAdapter().getCount() - 1;
        }

        //判断拖拽位置是否有效
        if (dragPosition >= 0 && dragPosition < getAdapter().getCount()) {
            adapter.switchHideItem(dragPosition);
            adapter.setHideIndex(-1);
            if (todoDragListener != null) {
                todoDragListener.dragEndSwitch(dragFirstPosition, dragPosition);
            }
        }
    }

    public void setTodoDragListener(TodoDragListener todoDragListener) {
        this.todoDragListener = todoDragListener;
    }

    public boolean onDisEnableSwipeState() {
        return disEnableSwipeState;
    }

    /**
     * Callbacks from the list to its owner: the drop result and the handle view id for each row.
     */
    public interface TodoDragListener {
        /**
         * 拖拽结束
         *
         * @param dragFirstPosition 开始拖拽的位置
         * @param dragPosition      放下的位置
         */
        void dragEndSwitch(int dragFirstPosition, int dragPosition);

        /**
         * 获取拖拽触点控件的ID
         *
         * @param position 条目位置
         * @return 控件ID, 0为默认控件
         */
        int getDragPointViewId(int position);

    }
}
