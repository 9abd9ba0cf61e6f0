/*
 * On one chosen page, intercepts gestures that start outside a central horizontal band so the
 * pager swipes. Gestures that start inside the band reach the page's children. Other pages use
 * normal ViewPager interception. Call initMarginPage first, because page_index starts at -1 and
 * matches no page.
 */
package org.veldevia.yslf.billlist.tools.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MarginViewPager extends ViewPager {    //左侧可以触摸滑动，侧边滑出

    private int page_index = -1;

    private int margin_left = 0;
    private int margin_right = 0;

    /**
     * Set on ACTION_DOWN and returned for every later event of the same gesture.
     */
    private boolean on_touch_return = false;

    public MarginViewPager(Context context) {
        super(context);
    }

    public MarginViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initMarginPage(int page_index, int total_width, int margin_left) {
        this.page_index = page_index;
        this.margin_left = margin_left;

        // The band is symmetric: total_width 1080 and margin_left 100 give a band of 100..980.
        margin_right = total_width -  margin_left;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(getCurrentItem() != page_index){
            return super.onInterceptTouchEvent(event);
        }

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            float x = event.getX();
            if(x<margin_left || x>margin_right){
                on_touch_return = true;
            }else{
                on_touch_return = false;
            }
        }

        return on_touch_return;
    }
}
