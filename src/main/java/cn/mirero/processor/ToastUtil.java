/*
 * Shows each message as a short Toast. showToast and showErrorMessage both pass straight to
 * showMessage, so all three look the same to the user.
 */
package cn.mirero.processor;

import android.content.Context;
import android.widget.Toast;

/**
 * Every message the screens show to the user appears as a short Toast.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void showErrorMessage(Context context, String msg) {
        showMessage(context, msg);
    }
}
