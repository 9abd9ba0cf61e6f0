/*
 * ScrollView that passes every scroll change to a listener and also reports reaching the top or
 * bottom edge. The edge callbacks fire on every scroll event while at an edge, not once, and both
 * fire in the same event when the content fits inside the view.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能报告滚动到顶部或底部的ScrollView
 */
public class BorderScrollView extends ScrollView {

    /**
     * 滚动监听
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);

        /**
         * 滚动到底部
         */
        void onScrollBottom();

        /**
         * 滚动到顶部
         */
        void onScrollTop();
    }

    private OnScrollChangedListener listener;

    public BorderScrollView(Context context) {
        super(context);
    }

    public BorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        listener = l;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Without a listener the edge checks are skipped entirely.
        if (listener == null) {
            return;
        }
        listener.onScrollChanged(x, y, oldx, oldy);
        // A child 2000 px tall in a view 800 px high triggers onScrollBottom once y reaches 1200.
        View child = getChildAt(0);
        // 子视图底部已进入可见区域
        if (child != null && child.getBottom() <= y + getHeight()) {
            listener.onScrollBottom();
        }
        if (y <= 0) {
            listener.onScrollTop();
        }
    }
}
