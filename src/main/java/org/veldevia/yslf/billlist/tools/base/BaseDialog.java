/*
 * Template for dialogs: onCreate sets the subclass's layout id as content and then calls
 * afterCreate, so views exist by the time afterCreate looks them up. Subclasses supply both hooks
 * and can reach the owning Activity through activity.
 */
package org.veldevia.yslf.billlist.tools.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * 应用中的Dialog基
 */
public abstract class BaseDialog extends Dialog {
    // 所属的Activity
    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 子类可覆写setContentView(如BaseSDialog)
        setContentView(getLayoutId());//设置布局文件Id
        afterCreate();
    }

    /**
     * 设置此Dialog使用的布局文件Id
     */
    abstract protected int getLayoutId();

    /**
     * 在布局加载完毕后执行
     */
    abstract protected void afterCreate();
}
