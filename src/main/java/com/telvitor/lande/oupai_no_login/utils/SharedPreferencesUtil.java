/*
 * Typed getters and setters over one private preferences file, one key per setting. Every write
 * uses apply, so readers see the new value at once while the disk write happens in the background.
 * Callers depend on the defaults: no address gives null, induction is off, far range is 0, vehicle
 * alerts are on, and no check result gives -1.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置，全部保存在同一个文件中
 */
public class SharedPreferencesUtil {
    public static final String FILE_NAME = "settings";

    private static final String KEY_MAC = "mac";
    private static final String KEY_INDUCTION_ENABLED = "induction_enabled";
    private static final String KEY_FAR_RANGE = "far_range";
    private static final String KEY_CURRENT_VERSION = "current_version";
    /**
     * Public so code outside this class, such as the tests, can write the flag directly.
     */
    public static final String KEY_ARS_ENABLED = "ars_enabled";
    private static final String KEY_HANDLING_ARS = "handling_ars";
    private static final String KEY_DISCONNECT_BY_USER = "disconnect_ble_by_user";
    private static final String KEY_VC_INFO = "vc_info";
    private static final String KEY_UNAME = "uname";
    private static final String KEY_USEX = "usex";
    private static final String KEY_UBIRTH = "ubirth";
    private static final String KEY_UPHONE = "uphone";

    private final SharedPreferences mSp;

    public SharedPreferencesUtil(Context context) {
        // Android returns the same cached SharedPreferences for a file name within a process, so
        // every instance sees the same values.
        mSp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 已绑定车辆的地址，未保存时为null
     */
    public String getMac() {
        return mSp.getString(KEY_MAC, null);
    }

    public void saveMac(String mac) {
        mSp.edit().putString(KEY_MAC, mac).apply();
    }

    public void clearMac() {
        mSp.edit().remove(KEY_MAC).apply();
    }

    public boolean isInductionEnabled() {
        return mSp.getBoolean(KEY_INDUCTION_ENABLED, false);
    }

    public void saveInductionEnabled(boolean enabled) {
        mSp.edit().putBoolean(KEY_INDUCTION_ENABLED, enabled).apply();
    }

    public int getFarRange() {
        // Feeds RssiCounter, where each step lowers the threshold by 5 dBm from -60.
        return mSp.getInt(KEY_FAR_RANGE, 0);
    }

    public void saveFarRange(int range) {
        mSp.edit().putInt(KEY_FAR_RANGE, range).apply();
    }

    public int getCurrentVersion() {
        return mSp.getInt(KEY_CURRENT_VERSION, 0);
    }

    public void saveCurrentVersion(int version) {
        mSp.edit().putInt(KEY_CURRENT_VERSION, version).apply();
    }

    public boolean isArsEnabled() {
        // Defaults to true, so alerts stay on unless false has been stored under this key.
        return mSp.getBoolean(KEY_ARS_ENABLED, true);
    }

    public boolean getHandlingArs() {
        return mSp.getBoolean(KEY_HANDLING_ARS, false);
    }

    public void saveHandlingArs(boolean handling) {
        mSp.edit().putBoolean(KEY_HANDLING_ARS, handling).apply();
    }

    public void saveDisconnectBleByUser(boolean byUser) {
        mSp.edit().putBoolean(KEY_DISCONNECT_BY_USER, byUser).apply();
    }

    /**
     * 上次车辆体检的故障位，没有结果时为-1
     */
    public int getVcInfo() {
        return mSp.getInt(KEY_VC_INFO, -1);
    }

    public void saveVcInfo(int faultBits) {
        mSp.edit().putInt(KEY_VC_INFO, faultBits).apply();
    }

    public void clearVcInfo() {
        mSp.edit().remove(KEY_VC_INFO).apply();
    }

    /**
     * 用户填写的手机号，未填写时为null
     */
    public String getPhonenumber() {
        // Reads the same key as getUphone but returns null instead of an empty string when nothing
        // is stored.
        return mSp.getString(KEY_UPHONE, null);
    }

    public String getUname() {
        return mSp.getString(KEY_UNAME, "");
    }

    public void saveUname(String name) {
        mSp.edit().putString(KEY_UNAME, name).apply();
    }

    /**
     * 1 男，0 女，-1 未设置
     */
    public int getUsex() {
        return mSp.getInt(KEY_USEX, -1);
    }

    public void saveUsex(int sex) {
        mSp.edit().putInt(KEY_USEX, sex).apply();
    }

    public String getUbirth() {
        return mSp.getString(KEY_UBIRTH, "");
    }

    public void saveUbirth(String birth) {
        mSp.edit().putString(KEY_UBIRTH, birth).apply();
    }

    public String getUphone() {
        return mSp.getString(KEY_UPHONE, "");
    }

    public void saveUphone(String phone) {
        mSp.edit().putString(KEY_UPHONE, phone).apply();
    }

    /**
     * Removes every key, including the bound address, the settings and the user's details.
     */
    public void clear() {
        mSp.edit().clear().apply();
    }
}
