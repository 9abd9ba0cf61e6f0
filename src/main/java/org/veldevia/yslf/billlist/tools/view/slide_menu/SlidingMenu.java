/*
 * Hosts two full-size children: a FrameLayout for the menu, added first so it is drawn beneath,
 * and a CustomViewAbove holding the content on top. Measuring gives the content the full width and
 * the menu only the width minus the behind offset, which equals how far the content slides.
 * Shadow, fade, touch mode, offset and listener settings are stored here and read by
 * CustomViewAbove when it draws or handles touch, so their setters invalidate or re-pin that view.
 * showMenu, showContent and toggle go through the content view's setCurrent, and setSlideToClose
 * sets the pair up as a swipe-to-dismiss surface.
 */
package org.veldevia.yslf.billlist.tools.view.slide_menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import org.veldevia.yslf.billlist.R;

/**
 * 侧滑菜单：上层内容视图（{@link CustomViewAbove}）盖在菜单视图之上，
 * 向右横向滑动上层视图即可露出左侧的菜单。
 * <p>
 * 打开时上层视图滚动到 -(宽度 - behindOffset)，即仍露出 behindOffset 宽的内容。
 */
public class SlidingMenu extends ViewGroup {
    /** 菜单在左侧（目前只支持这一种） */
    public static final int LEFT = 0;
    /** 只能从左侧边缘开始拖动 */
    public static final int TOUCHMODE_MARGIN = 0;
    /** 在内容任意位置都能开始拖动 */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /**
     * 菜单完全打开（滑动结束）时回调，拖动过程中不会回调
     */
    public interface OnOpenedListener {
        void onOpened();
    }

    private FrameLayout mViewBehind;//下层菜单容器
    private CustomViewAbove mViewAbove;//上层内容容器

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    /**
     * Width of content still visible when the menu is open; setBehindOffset keeps it from going
     * negative.
     */
    private int mBehindOffset = 0;
    private int mShadowWidth = 0;
    private Drawable mShadowDrawable;
    private float mFadeDegree = 0;
    private boolean mActionBarInclude = true;
    private OnOpenedListener mOpenedListener;

    public SlidingMenu(Context context) {
        super(context);
        init(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mViewBehind = new FrameLayout(context);
        // The content view is given this menu so it can read the settings while drawing and
        // handling touch.
        mViewAbove = new CustomViewAbove(context, this);
        // 先加入的在下层
        addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度占满可用空间
        int width;
        // With no width limit, the content's own measured width is used.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            mViewAbove.measure(widthMeasureSpec, heightMeasureSpec);
            width = mViewAbove.getMeasuredWidth();
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // 高度不固定（如在Dialog中）时由内容决定
        int height;
        // When the height is not exact, e.g. wrap_content in a dialog, it comes from the content;
        // resolveSize keeps it within an AT_MOST limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            mViewAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = resolveSize(mViewAbove.getMeasuredHeight(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);

        // Offset 0 gives the menu the full width; an offset wider than the view gives it 0.
        int behindWidth = Math.max(0, width - mBehindOffset);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // 菜单只占被露出的宽度
        mViewBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY), heightSpec);
        // The content is measured again with exact specs, so its final size matches this view
        // whatever the earlier pass produced.
        mViewAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Both children sit at the origin; the menu shows only because the content scrolls right.
        mViewBehind.layout(0, 0, Math.max(0, width - mBehindOffset), height);
        mViewAbove.layout(0, 0, width, height);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false lets children show their pressed state at once, instead of waiting to
        // see whether the touch becomes a scroll.
        return false;
    }

    /**
     * 设置上层内容视图
     */
    public void setContent(View view) {
        putInto(mViewAbove, view);
    }

    public View getContent() {
        // Returns the single child placed by setContent, or null before any is set.
        return mViewAbove.getChildCount() > 0 ? mViewAbove.getChildAt(0) : null;
    }

    /**
     * 设置下层菜单视图
     */
    public void setMenu(View view) {
        putInto(mViewBehind, view);
    }

    /**
     * 把view从原来的父布局移出，作为holder唯一的子视图（没有LayoutParams时占满）
     */
    private static void putInto(ViewGroup holder, View view) {
        // A view can have only one parent, and adding one that still has a parent throws, so it is
        // detached first.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        // Any previous content or menu is dropped, leaving exactly one child.
        holder.removeAllViews();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        holder.addView(view, params);
    }

    /**
     * 上层（可滑动的）视图
     */
    public CustomViewAbove getViewAbove() {
        return mViewAbove;
    }

    /**
     * 菜单位置，只有 {@link #LEFT}：菜单在左侧
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * @param touchMode {@link #TOUCHMODE_MARGIN} 或 {@link #TOUCHMODE_FULLSCREEN}
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return mTouchModeAbove;
    }

    /**
     * 菜单打开时仍然露出的内容宽度(px)
     */
    public void setBehindOffset(int offset) {
        // Negative offsets become 0; the content is then re-pinned so an open menu stays fully
        // open at the new menu width.
        mBehindOffset = Math.max(0, offset);
        requestLayout();
        mViewAbove.onMenuWidthChanged();
    }

    public int getBehindOffset() {
        return mBehindOffset;
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        mViewAbove.invalidate();
    }

    int getShadowWidth() {
        return mShadowWidth;
    }

    public void setShadowDrawable(int resId) {
        setShadowDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setShadowDrawable(Drawable drawable) {
        mShadowDrawable = drawable;
        mViewAbove.invalidate();
    }

    Drawable getShadowDrawable() {
        return mShadowDrawable;
    }

    /**
     * 菜单被盖住时变暗的程度，0 不变暗，1 全黑
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        mViewAbove.invalidate();
    }

    float getFadeDegree() {
        return mFadeDegree;
    }

    public void setActionBarInclude(boolean include) {
        mActionBarInclude = include;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    OnOpenedListener getOnOpenedListener() {
        return mOpenedListener;
    }

    /**
     * 滑动关闭：下层是透明的空菜单，从左侧边缘把内容向右滑走，菜单完全打开时通知listener
     */
    public void setSlideToClose(OnOpenedListener listener) {
        // Offset 0 lets the content slide fully off screen before the listener fires, with a 10 px
        // shadow and 35% dimming over the empty menu area.
        setActionBarInclude(false);
        View v = new View(getContext());
        //使用透明的空View作为菜单
        v.setBackgroundColor(Color.TRANSPARENT);
        setMenu(v);

        setShadowWidth(10);
        setShadowDrawable(R.drawable.slide_shadow);
        setBehindOffset(0);
        setFadeDegree(0.35f);
        setOnOpenedListener(listener);
        setMode(LEFT);
        // Margin mode limits the swipe to the left-edge strip, so horizontal gestures elsewhere
        // reach the content.
        setTouchModeAbove(TOUCHMODE_MARGIN);
    }

    public void showMenu() {
        // No release velocity is passed, so the duration depends on the distance alone.
        mViewAbove.setCurrent(true, true, 0);
    }

    public void showContent() {
        mViewAbove.setCurrent(false, true, 0);
    }

    public void toggle() {
        // Uses the target state, so toggling during an animation reverses its direction.
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * 菜单是否打开（或正在滑向打开）
     */
    public boolean isMenuShowing() {
        return mViewAbove.isMenuOpen();
    }
}
