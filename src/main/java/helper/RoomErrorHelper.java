/*
 * The dismiss listener finishes the activity however the alert closes, whether by its button, the
 * back key or otherwise.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 直播间已关闭：提示观众，关闭提示后结束页面
 */
public class RoomErrorHelper {
    public static void handleError(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("直播已结束")
                .setPositiveButton("确定", null)
                .setOnDismissListener(dialog -> activity.finish())
                .show();
    }
}
