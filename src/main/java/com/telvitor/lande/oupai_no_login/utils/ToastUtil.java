package com.telvitor.lande.oupai_no_login.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast, reused while the application stays the same, so that a new text replaces the old one.
 */
public class ToastUtil {
    private static Toast sToast;
    private static Context sAppContext;

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        Context appContext = context.getApplicationContext();
        if (sToast == null || sAppContext != appContext) {
            sAppContext = appContext;
            sToast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(text);
        }
        sToast.show();
    }

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
        }
    }
}
