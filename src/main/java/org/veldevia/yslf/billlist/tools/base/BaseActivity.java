package org.veldevia.yslf.billlist.tools.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;

import org.veldevia.yslf.billlist.tools.easyview.EasyView;
import org.veldevia.yslf.billlist.tools.easyview.EasyViewFullListener;

/**
 * 应用中的Activity基
 */
public abstract class BaseActivity extends AppCompatActivity implements EasyViewFullListener{
    private EasyView easy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before EasyView is built and afterCreate runs, since both look up
        // views in it.
        setContentView(getLayoutId());//设置布局文件Id

        // Built after setContentView so that bind can resolve ids in the inflated layout.
        easy = new EasyView(this);

        // Subclasses first get control here, once both the layout and EasyView exist.
        afterCreate();
    }

    public <T extends View> T bind(int resId){
        return easy.bind(resId, this, this, this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported as a pair for the analytics service.
        StatService.onPause(this);//百度统计
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);//百度统计
    }

    /**********
     * 抽象方法,必须覆写
     **********/

    /**
     * 设置此Activity使用的布局文件Id
     */
    abstract protected int getLayoutId();

    /**
     * 在所有控件都加载完毕后执行
     * <ul>
     *     <li>{@link #onCreate(Bundle)}</li>
     *     <li>{@link #setContentView(int)}</li>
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
        // Returning true consumes the long press, so by default a bound view does not also fire
        // its click after a long press.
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
        // True marks the item long press as consumed.
        return true;
    }
}
