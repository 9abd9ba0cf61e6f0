/*
 * Stores itself in a static field during onCreate so code without a Context can reach one;
 * getInstance returns null until that has run.
 */
package org.veldevia.yslf.billlist.allmain;

import android.app.Application;

/**
 * 应用全局Application, 提供全局Context
 */
public class BLApplication extends Application {

    private static BLApplication instance;

    public static BLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
