package org.veldevia.yslf.billlist.todo_list;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class TodoSwipeLayout extends SwipeRefreshLayout {
    private TodoDragList subview;

    public TodoSwipeLayout(Context context) {
        super(context);
    }

    public TodoSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The search runs only while no child is cached; since the loop has no break, the last
        // matching direct child wins.
        if ( subview == null) {
            for(int i=0; i<getChildCount(); i++) {
                View childView = getChildAt(i);
                if (childView instanceof TodoDragList) {
                    subview = (TodoDragList) childView;
                }
            }
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // Before the first layout finds the list, the default scroll check is used.
        if ( subview == null) {
            return super.canChildScrollUp();
        }

        // block the pull-to-refresh gesture while the list is dragging an item
        return subview.onDisEnableSwipeState() || super.canChildScrollUp();
    }
}
