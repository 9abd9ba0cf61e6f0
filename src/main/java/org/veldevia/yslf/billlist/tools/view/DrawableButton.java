/*
 * Centres a compound drawable together with its text by working out the combined content size,
 * then shifting the canvas by half the free space before the normal Button drawing. Left and right
 * drawables use the measured text width; top and bottom drawables estimate the text height from
 * the width of space strings. The right, top and bottom cases also set a padding equal to the free
 * space.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableButton extends Button {
    public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableButton(Context context) {
        super(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            Drawable drawableTop = drawables[1];
            Drawable drawableRight = drawables[2];
            Drawable drawableBottom = drawables[3];
            float textWidth = 0;
            float textHeight = 0;
            int drawablePadding = 0;
            // Left
            if (drawableLeft != null) {
                // With width 400, text 100, drawable 48 and padding 12, the content is 160 wide
                // and the canvas shifts right by 120.
                textWidth = getPaint().measureText(getText().toString());
                drawablePadding = getCompoundDrawablePadding();
                textWidth = textWidth + drawableLeft.getIntrinsicWidth() + drawablePadding;
                canvas.translate((getWidth() - textWidth) / 2, 0);
            }
            // Right
            if (drawableRight != null) {
                textWidth = getPaint().measureText(getText().toString());
                drawablePadding = getCompoundDrawablePadding();
                textWidth = textWidth + drawableRight.getIntrinsicWidth() + drawablePadding;
                // A right padding equal to the free width leaves a text area just as wide as the
                // text and drawable.
                setPadding(0, 0, (int) (getWidth() - textWidth), 0);
                canvas.translate((getWidth() - textWidth) / 2, 0);
            }

            // Top
            if (drawableTop != null) {
                // The width of a string of spaces stands in for the text height; a wider string is
                // used when the text has a line break, because it takes two lines.
                textWidth = getPaint().measureText("　 ");
                if (getText().toString().contains("\n")) {
                    textWidth = getPaint().measureText("　　  ");
                }
                textHeight = textWidth;
                drawablePadding = getCompoundDrawablePadding();
                textHeight = textHeight + drawableTop.getIntrinsicHeight() + drawablePadding;
                // A bottom padding equal to the free height leaves a text area just as tall as the
                // drawable, padding and estimated text.
                setPadding(0, 0, 0, (int) (getHeight() - textHeight));
                canvas.translate(0, (getHeight() - textHeight) / 2);
            }

            // Bottom
            if (drawableBottom != null) {
                // Same estimate as the top case, but always for a single line.
                textHeight = getPaint().measureText("　");
                drawablePadding = getCompoundDrawablePadding();
                textHeight = textHeight + drawableBottom.getIntrinsicHeight() + drawablePadding;
                setPadding(0, 0, 0, (int) (getHeight() - textHeight));
                canvas.translate(0, (getHeight() - textHeight) / 2);
            }
        }
        super.onDraw(canvas);
    }
}
