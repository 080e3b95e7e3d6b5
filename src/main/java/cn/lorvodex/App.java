/*
 * Hands SPUtils the application context when the process starts, so later SPUtils.init calls have
 * a context to use.
 */
package cn.lorvodex;

import android.app.Application;

import cn.lorvodex.util.SPUtils;

/**
 * 应用入口：把应用的 Context 交给 SPUtils
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.setContext(this);
    }
}
