/*
 * Reads strings from the app's private preferences file. setContext must run first, as
 * App.onCreate does, before init is called. Each init call builds a new wrapper around the same
 * file.
 */
package cn.lorvodex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences，uni-app 端在其中保存 shortToken、user_id、mNickname、mAvatar
 */
public class SPUtils {
    public static final String NAME = "lorvodex";
    private static Context context;
    private final SharedPreferences preferences;

    private SPUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static SPUtils init() {
        return new SPUtils(context.getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    /**
     * 没有保存时返回 ""
     */
    public String getString(String key) {
        // A missing key cannot be told apart from a key stored with an empty value.
        return preferences.getString(key, "");
    }
}
