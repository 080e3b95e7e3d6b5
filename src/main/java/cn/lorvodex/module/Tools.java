package cn.lorvodex.module;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * uni-app 端在打开直播页前设置的参数和回调
 */
public class Tools {
    /** 后台接口地址 */
    public static String baseUrl;
    /** 客服电话 */
    public static String linkMan;
    /** 需要登录时通知 uni-app 端 */
    public static UniJSCallback loginEventCallback;
    /** 打开 uni-app 页面：pageName 和 params */
    public static UniJSCallback pageCallback;
}
