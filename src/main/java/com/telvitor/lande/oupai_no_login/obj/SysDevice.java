/*
 * Immutable holder for one row of the vehicle check result: all five values are set once in the
 * constructor and only read back through getters. The two int fields hold resource ids for images,
 * while the status is ready text rather than a resource id.
 */
package com.telvitor.lande.oupai_no_login.obj;

/**
 * 车辆体检中的一个系统设备：名称、图片、状态文字、状态图标，以及是否已检测完
 */
public class SysDevice {
    private final String mSysDeviceName;
    private final int mSysDeviceImageId;
    private final String mSysDeviceStatus;
    private final int mSysDeviceStatusImageId;
    private final boolean mHasChecked;

    public SysDevice(String sysDeviceName, int sysDeviceImageId, String sysDeviceStatus,
                     int sysDeviceStatusImageId, boolean hasChecked) {
        mSysDeviceName = sysDeviceName;
        mSysDeviceImageId = sysDeviceImageId;
        mSysDeviceStatus = sysDeviceStatus;
        mSysDeviceStatusImageId = sysDeviceStatusImageId;
        mHasChecked = hasChecked;
    }

    public String getSysDeviceName() {
        return mSysDeviceName;
    }

    public int getSysDeviceImageId() {
        return mSysDeviceImageId;
    }

    public String getSysDeviceStatus() {
        return mSysDeviceStatus;
    }

    public int getSysDeviceStatusImageId() {
        return mSysDeviceStatusImageId;
    }

    public boolean isHasChecked() {
        return mHasChecked;
    }
}
