/*
 * Holds the address and connection flag of the one vehicle and passes connect, disconnect and
 * writes to the static BleService, which must be set before any of them does anything. send wraps
 * a payload into a checksummed frame and writes it; readRssi runs a self-rescheduling loop on the
 * main looper that asks for a signal reading each period. reset clears the connection flag and
 * stops that loop but keeps the address.
 */
package com.telvitor.lande.oupai_no_login.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.ble.ble.BleService;
import com.ble.ble.constants.BleUUIDS;
import com.ble.ble.util.GattUtil;
import com.telvitor.lande.oupai_no_login.constants.Constants;
import com.telvitor.lande.oupai_no_login.constants.Data;

/**
 * 当前车辆的连接：地址、是否已连接、发送数据帧、定时读RSSI
 */
public class BluetoothUtil {

    public static BleService bleService;

    private static BluetoothUtil sInstance;

    private volatile String mMac;
    private volatile boolean mConnected;
    private boolean mRemoteRssi;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself even when no service, address or GATT is available yet, so polling goes
     * on until readRssi(false) removes it.
     */
    private final Runnable mReadRssiRunnable = new Runnable() {
        @Override
        public void run() {
            if (bleService != null && mMac != null) {
                BluetoothGatt gatt = bleService.getBluetoothGatt(mMac);
                if (gatt != null) {
                    if (mRemoteRssi) {
                        gatt.readRemoteRssi();
                    } else {
                        BluetoothGattCharacteristic c = GattUtil.getGattCharacteristic(gatt,
                                BleUUIDS.PRIMARY_SERVICE, BleUUIDS.CHARACTERS[2]);
                        if (c != null) {
                            gatt.readCharacteristic(c);
                        }
                    }
                }
            }
            mHandler.postDelayed(this, Constants.RSSI_READ_PERIOD);
        }
    };

    public static synchronized BluetoothUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothUtil();
        }
        return sInstance;
    }

    /**
     * 发送一帧：帧头 "$LD" + data + 校验和（之前所有字节之和的低字节）+ 0x0D，写到 CHARACTERS[0]。
     * data 为 null 时不发送。
     */
    public void send(int[] data) {
        if (data == null || bleService == null || mMac == null) {
            return;
        }
        BluetoothGatt gatt = bleService.getBluetoothGatt(mMac);
        BluetoothGattCharacteristic c = GattUtil.getGattCharacteristic(gatt,
                BleUUIDS.PRIMARY_SERVICE, BleUUIDS.CHARACTERS[0]);
        if (c == null) {
            return;
        }
        // Three header bytes, the payload, the checksum and the tail. Example: a 2-byte payload
        // gives a 7-byte frame with the checksum at index 5 and the tail at index 6.
        byte[] frame = new byte[data.length + 5];
        frame[0] = Data.HEAD0;
        frame[1] = Data.HEAD1;
        frame[2] = Data.HEAD2;
        // The checksum covers the header too, the same bytes Conversion.check adds up on received
        // frames.
        int sum = Data.HEAD0 + Data.HEAD1 + Data.HEAD2;
        for (int i = 0; i < data.length; i++) {
            frame[3 + i] = (byte) data[i];
            // Adds the signed byte; the low 8 bits of the sum are the same as with unsigned bytes,
            // and only those 8 bits are kept.
            sum += frame[3 + i];
        }
        frame[frame.length - 2] = (byte) sum;
        frame[frame.length - 1] = Data.TAIL0;
        c.setValue(frame);
        gatt.writeCharacteristic(c);
    }

    /**
     * 记下地址并连接，断开后自动重连
     */
    public void connect(String mac) {
        mMac = mac;
        if (bleService != null) {
            bleService.connect(mac, true);
        }
    }

    public void disconnect() {
        if (bleService != null && mMac != null) {
            bleService.disconnect(mMac);
        }
    }

    public void setAutoConnect(boolean autoConnect) {
        if (bleService != null && mMac != null) {
            bleService.setAutoConnect(mMac, autoConnect);
        }
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    /**
     * start 为 true 时每 RSSI_READ_PERIOD 毫秒读一次RSSI：remote 为 true 读手机测得的值
     * (readRemoteRssi)，否则读模块测得的 CHARACTERS[2]；false 停止
     */
    public void readRssi(boolean start, boolean remote) {
        mRemoteRssi = remote;
        // Removing first keeps a second start from doubling the polling rate.
        mHandler.removeCallbacks(mReadRssiRunnable);
        if (start) {
            mHandler.post(mReadRssiRunnable);
        }
    }

    /**
     * 忘记连接状态，停止读RSSI；地址留到下次 connect/setMac，之后的关闭自动连接和断开仍对它有效
     */
    public void reset() {
        mConnected = false;
        // Passes the current mode back so only the polling stops.
        readRssi(false, mRemoteRssi);
    }
}
