/*
 * Draws a 1 dp grey line under each RecyclerView item except the last: getItemOffsets reserves the
 * line's height below the item and onDraw fills that gap. Both decide through hasLineBelow, so the
 * reserved space and the drawn lines agree.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的分隔线（最后一项下面不画）
 */
public class ClassDivider extends RecyclerView.ItemDecoration {
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private final Paint paint;
    private final int height;//线高，1dp

    public ClassDivider(Context context) {
        // Density is rounded and kept at 1 px or more: density 2.75 gives 3 px, and a density
        // below 0.5 still gives 1.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint = new Paint();
        paint.setColor(LINE_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean hasLineBelow(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one animating out, gets no line.
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasLineBelow(view, parent, state)) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the list's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (!hasLineBelow(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts at the child's bottom edge plus its margin and follows translationY, so the
            // line moves with items during animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
