package org.veldevia.yslf.billlist.tools.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;

import org.veldevia.yslf.billlist.tools.easyview.EasyView;
import org.veldevia.yslf.billlist.tools.easyview.EasyViewFullListener;

/**
 * 应用中的Fragment基
 */
public abstract class BaseFragment extends Fragment implements EasyViewFullListener{
    private EasyView easy;
    protected View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(getLayoutId(), container, false);

        // EasyView gets the root view rather than the activity, because the fragment layout is not
        // yet attached when ids are looked up.
        easy = new EasyView(root);

        // Runs before root is returned, so afterCreate may use bind but nothing that needs the
        // view attached to the activity.
        afterCreate();

        return root;
    }

    public <T extends View> T bind(int resId){
        // Same as in BaseActivity: this fragment is every listener, and bind before onCreateView
        // hits a null easy.
        return easy.bind(resId, this, this, this, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Start and end are keyed by the runtime subclass name, so both calls must use the same
        // name; renaming a subclass changes the recorded page.
        StatService.onPageEnd(getActivity(), getClass().getSimpleName());//百度统计
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), getClass().getSimpleName());//百度统计
    }


    /**********
     * 抽象方法,必须覆写
     **********/

    /**
     * 设置此Fragment使用的布局文件Id
     */
    abstract protected int getLayoutId();

    /**
     * 在所有控件都加载完毕后执行
     * <ul>
     *     <li>{@link #onCreateView}</li>
     *     <li>{@link EasyView}</li>
     *     <li><b>{@link #afterCreate()}</b></li>
     * </ul>
     */
    abstract protected void afterCreate();

    /**********
     * 默认实现
     **********/

    /**
     * OnClick事件响应
     * <p>
     *    在 {@link #afterCreate()}之后，响应位于{@link #bind(int)}定义的范围内的View的点击事件
     * </p>
     * @param v 被点击的View
     */
    @Override
    public void onClick(View v) {}

    /**
     * 长按事件响应
     * <p>
     *     在 {@link #afterCreate()}之后，响应位于{@link #bind(int)}定义的范围内的View的长按事件
     * </p>
     * @param v 被按压的View对象，有了这个函数，就可以把所有的Button都注册到同一个OnLongClick事件上了
     * @return 如果返回true，表示你已经处理了这个事件，并且不希望其它的回调继续响应这次事件。
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press and suppresses the click.
        return true;
    }

    /**
     * 定义ListView点击事件的响应
     * <p>
     * 在 {@link #afterCreate()}之后，响应位于{@link #bind(int)}定义的范围内的适配器中的第position项的点击事件<br>
     * </p>
     * @param parent    表示发生点击事件的适配器视图。也就是绑定到的ListView实例
     * @param view      在ListView中，表示显示在ListView中的，被点击的子视图（也就是系统根据你在子适配器中定义的模板创建的那个View的实例）
     * @param position  表示被点击的是哪个子视图
     * @param id        表示被点击的视图所在的行
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    /**
     * 定义ListView中项目的长按事件响应
     * <p>
     * 在 {@link #afterCreate()}之后，响应位于{@link #bind(int)}定义的范围内的适配器中的第position项的长按事件
     * </p>
     * @param parent    表示发生点击事件的适配器视图。也就是绑定到的ListView实例
     * @param view      在ListView中，表示显示在ListView中的，被点击的子视图（也就是系统根据你在子适配器中定义的模板创建的那个View的实例）
     * @param position  表示被点击的是哪个子视图
     * @param id        表示被点击的视图所在的行
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }
}
