/*
 * Adapts a list to a ListView: getView(int, View, ViewGroup) reuses convertView or inflates
 * getLayoutRes(), then hands the row to the subclass's getView(View, int) to fill. getViewHolder
 * keeps the subclass's holder in the view's tag, so each recycled row builds its holder once. The
 * list is kept by reference, and a null list reads as empty.
 */
package org.veldevia.yslf.billlist.tools.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 精简的通用列表适配器
 * <p>
 *     只需要记录一个子项的Item的实现类列表，然后在子类实现的时候使用getView来得到不需要耗费重复的findView以及创建组件的这类非必须的操作的数据就可以了。
 * </p>
 */
public abstract class EasyListAdapter<T> extends BaseAdapter{
    protected Context context = null;
    protected List<T> items = null;

    /**
     * @param context
     * @param items 记录一个子项的Item的实现类列表
     */
    public EasyListAdapter(Context context, List<T> items){
        this.context = context;
        this.items = items;
    }

    /**
     * 返回项目总数
     * */
    @Override
    public int getCount() {
        if(items == null){
            return 0;
        }else{
            return items.size();
        }
    }

    /**
     * 返回索引id对应的某个项目
     * */
    @Override
    public Object getItem(int id) {
        if(items == null){
            return null;
        }else{
            // An id outside 0..size-1 reaches the list's own bounds check.
            return items.get(id);
        }
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        int resId = getLayoutRes();
        if(resId == 0){
            // With 0 nothing is inflated, so a first call may return a null convertView.
            return convertview;
        }else{
            View view = convertview;
            // Reused rows are not re-inflated, so all rows are assumed to share one layout.
            // Inflating with a null parent drops the root's layout_ attributes.
            if(view == null) {
                LayoutInflater minflater = LayoutInflater.from(context);
                view = minflater.inflate(resId, null);
            }

            return getView(view, position);
        }
    }

    /**
     * 获得View的Holder，若View还没有Tag，则创建新的Holder，并且将它设置到View的Tag中去
     * @param v
     * @return
     */
    public Object getViewHolder(View v){
        Object holder = v.getTag();
        if(holder == null){
            holder = getNewHolder(v);
            // A null holder is not stored, so getNewHolder runs again on the next call.
            if(holder != null)
                v.setTag(holder);
        }

        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取一个item的布局资源文件的Id
     * <p>
     *     返回0时直接返回传入的convertView
     * </p>
     * */
    abstract protected int getLayoutRes();

    abstract protected View getView(View view, int position);

    /**
     * 返回一个新的存储View的Holder
     * @param v
     * @return
     */
    abstract protected Object getNewHolder(View v);
}
