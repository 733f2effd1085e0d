// 替身：代替 BLE 模块厂商库（无法获得）中的 com.ble.ble.BleCallBack，BleService 通过它报告连接和数据。
package com.ble.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleCallBack {

    public void onConnected(String mac) {
    }

    public void onConnectTimeout(String mac) {
    }

    public void onDisconnected(String mac) {
    }

    public void onServicesDiscovered(String mac) {
    }

    public void onCharacteristicChanged(String mac, byte[] value) {
    }

    public void onCharacteristicRead(String mac, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onReadRemoteRssi(String mac, int rssi, int status) {
    }
}
