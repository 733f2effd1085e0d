/*
 * Returns the phone's device id from TelephonyManager; the lint checks are suppressed, so callers
 * must already hold the phone-state permission.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class ToolUtil {

    /**
     * 手机的IMEI（TelephonyManager 的设备号）
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
