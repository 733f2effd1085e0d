/*
 * Asks the application object, which must be a LocalApp, whether the app is in the foreground.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.content.Context;

import com.telvitor.lande.oupai_no_login.LocalApp;

public class IntentTools {
    /**
     * 应用是否在前台：至少有一个界面处于 started 状态
     */
    public static boolean isCurrentActivity(Context context) {
        return ((LocalApp) context.getApplicationContext()).isInFront();
    }
}
