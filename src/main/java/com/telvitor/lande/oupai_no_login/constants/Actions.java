/*
 * Defines the action and extra key strings used for broadcasts about the Bluetooth GATT
 * connection, received data kinds, binding results, logout and setting changes. Each value is the
 * package name followed by the class path and the constant's own name, which keeps the strings
 * unique to this app and lets sender and receiver refer to the same constant.
 */
package com.telvitor.lande.oupai_no_login.constants;

public class Actions {
    /**
     * Private prefix used only by the strings below; it equals Constants.PACKAGE_NAME in value but
     * is a separate field, so changing one does not change the other.
     */
    private static final String PACKAGE_NAME =
            "com.telvitor.lande.oupai_no_login";

    // 已经连连接的Action
    public static final String GATT_CONNECTED =
            PACKAGE_NAME + ".constants.Actions.GATT_CONNECTED";

    // 已经断开连接的Action
    public static final String GATT_DISCONNECTED =
            PACKAGE_NAME + ".constants.Actions.GATT_DISCONNECTED";

    // 点击通知栏时广播action
    public static final String NOTIFICATION_CLICK =
            PACKAGE_NAME + ".constants.Actions.NOTIFICATION_CLICK";

    // 发送广播：连接设备超时
    public static final String GATT_CONNECT_TIMEOUT =
            PACKAGE_NAME + ".constants.Actions.GATT_CONNECT_TIMEOUT";

    public static final String GATT_SERVICE_DISCOVERED =
            PACKAGE_NAME + ".constants.Actions.GATT_SERVICE_DISCOVERED";

    public static final String UPDATE_CONTROL_FRAGMENT_STATUS =
            PACKAGE_NAME + ".constants.Actions.UPDATE_CONTROL_FRAGMENT_STATUS";

    // 广播附带数据的键
    public static final String EXTRA_DATA =
            PACKAGE_NAME + ".constants.Actions.EXTRA_DATA";

    /**
     * These strings follow the same prefix pattern and differ only in their last segment, so a
     * receiver must compare the whole string.
     */
    public static final String DATA_PASSWORD =
            PACKAGE_NAME + ".constants.Actions.DATA_PASSWORD";

    public static final String DATA_NORMAL =
            PACKAGE_NAME + ".constants.Actions.DATA_NORMAL";

    public static final String DATA_METER =
            PACKAGE_NAME + ".constants.Actions.DATA_METER";

    public static final String DATA_CONTROLER =
            PACKAGE_NAME + ".constants.Actions.DATA_CONTROLER";

    public static final String DATA_VC =
            PACKAGE_NAME + ".constants.Actions.DATA_VC";

    /**
     * The four binding outcomes, success, failure, timeout and cancel, are separate strings, so a
     * receiver registers only for the ones it handles.
     */
    public static final String BIND_SUCESS =
            PACKAGE_NAME + ".constants.Actions.BIND_SUCESS";

    public static final String BIND_FAILED =
            PACKAGE_NAME + ".constants.Actions.BIND_FAILED";

    public static final String BIND_TIMEOUT =
            PACKAGE_NAME + ".constants.Actions.BIND_TIMEOUT";

    public static final String BIND_CANCEL =
            PACKAGE_NAME + ".constants.Actions.BIND_CANCEL";

    public static final String LOGOUT =
            PACKAGE_NAME + ".constants.Actions.LOGOUT";

    /**
     * Action: 感应范围档位更改
     */
    public static final String INDUCTION_RANGE_CHANGED =
            PACKAGE_NAME + ".constants.Actions.INDUCTION_RANGE_CHANGED";
}
