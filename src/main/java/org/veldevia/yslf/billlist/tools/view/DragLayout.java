/*
 * Non-instantiable holder for two listener interfaces used by drag layouts; it has no behaviour of
 * its own.
 */
package org.veldevia.yslf.billlist.tools.view;

/**
 * 拖动布局使用的监听接口（见 {@link DragFloatLayout}）
 */
public final class DragLayout {

    private DragLayout() {
    }

    /**
     * 拖动位置变化
     */
    public interface DragPositionListener {
        void onDragView(int flag, int top);
    }

    /**
     * 拖到下一页
     */
    public interface ShowNextPageListener {
        void onDragNext();
    }
}
