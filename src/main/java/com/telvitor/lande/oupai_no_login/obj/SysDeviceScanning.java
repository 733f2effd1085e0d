/*
 * Immutable pair for one row of the check progress list: the device name as text, and its status
 * as a string resource id that must be resolved to text before display.
 */
package com.telvitor.lande.oupai_no_login.obj;

/**
 * 体检进度列表中的一项：设备名称和状态文字的字符串id
 */
public class SysDeviceScanning {
    private final String mSysDeviceScanningName;
    private final int mSysDeviceScanningStatusId;

    public SysDeviceScanning(String sysDeviceScanningName, int sysDeviceScanningStatusId) {
        mSysDeviceScanningName = sysDeviceScanningName;
        mSysDeviceScanningStatusId = sysDeviceScanningStatusId;
    }

    public String getSysDeviceScanningName() {
        return mSysDeviceScanningName;
    }

    public int getSysDeviceScanningStatusId() {
        return mSysDeviceScanningStatusId;
    }
}
