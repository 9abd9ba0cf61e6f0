/*
 * Draws its text turned 90 degrees clockwise about the view's center. Measurement and layout are
 * plain TextView, so the view's bounds stay unrotated.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class RotateLeftTextView extends TextView {

    public RotateLeftTextView(Context context) {
        super(context);
    }

    public RotateLeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rotation must come before super.onDraw so the text lands on the rotated canvas.
        canvas.rotate(90, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        super.onDraw(canvas);
    }
}
