// 替身：代替 BLE 模块厂商库（无法获得）中的 com.ble.ble.BleService。基于 Android 自带的
// BluetoothAdapter/BluetoothGatt 的小型实现：按地址管理连接，连接超时、自动重连，结果报告给 BleCallBack。
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleService extends Service {

    /** 打开通知时写入的描述符 Client Characteristic Configuration */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BleCallBack mBleCallBack;
    private BluetoothAdapter mBluetoothAdapter;
    private int mConnectTimeout;

    private final Map<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();
    private final Map<String, Integer> mStates = new HashMap<String, Integer>();
    private final Map<String, Boolean> mAutoConnect = new HashMap<String, Boolean>();
    private final Map<String, Runnable> mTimeouts = new HashMap<String, Runnable>();

    public class LocalBinder extends Binder {
        public BleService getService(BleCallBack callBack) {
            mBleCallBack = callBack;
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            for (BluetoothGatt gatt : mGatts.values()) {
                gatt.close();
            }
            mGatts.clear();
            mStates.clear();
        }
        super.onDestroy();
    }

    /**
     * 连接超时（毫秒），0 表示不计时
     */
    public void setConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    /**
     * 0 表示本机有蓝牙适配器
     */
    public int initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null ? 0 : -1;
    }

    /**
     * 重新开始连接该地址：旧的 gatt 关闭，打开新的，超时计时开始
     */
    public synchronized boolean connect(final String mac, boolean autoConnect) {
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        mAutoConnect.put(mac, autoConnect);
        openGatt(mac, autoConnect);

        cancelTimeout(mac);
        if (mConnectTimeout > 0) {
            Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    mTimeouts.remove(mac);
                    if (getConnectionState(mac) != BluetoothProfile.STATE_CONNECTED && mBleCallBack != null) {
                        mBleCallBack.onConnectTimeout(mac);
                    }
                }
            };
            mTimeouts.put(mac, timeout);
            mHandler.postDelayed(timeout, mConnectTimeout);
        }
        return true;
    }

    private void openGatt(String mac, boolean autoConnect) {
        BluetoothGatt old = mGatts.remove(mac);
        if (old != null) {
            old.close();
        }
        BluetoothGatt gatt = mBluetoothAdapter.getRemoteDevice(mac).connectGatt(this, autoConnect, mGattCallback);
        mGatts.put(mac, gatt);
        mStates.put(mac, BluetoothProfile.STATE_CONNECTING);
    }

    private void cancelTimeout(String mac) {
        Runnable timeout = mTimeouts.remove(mac);
        if (timeout != null) {
            mHandler.removeCallbacks(timeout);
        }
    }

    /**
     * 已连接时断开（结果由回调报告），正在连接时直接放弃
     */
    public void disconnect(String mac) {
        BluetoothGatt gatt;
        synchronized (this) {
            cancelTimeout(mac);
            gatt = mGatts.get(mac);
            if (gatt == null) {
                return;
            }
            if (getConnectionState(mac) != BluetoothProfile.STATE_CONNECTED) {
                mGatts.remove(mac);
                mStates.put(mac, BluetoothProfile.STATE_DISCONNECTED);
                gatt.close();
                return;
            }
        }
        gatt.disconnect();
    }

    public synchronized void setAutoConnect(String mac, boolean autoConnect) {
        mAutoConnect.put(mac, autoConnect);
    }

    public synchronized BluetoothGatt getBluetoothGatt(String mac) {
        return mGatts.get(mac);
    }

    public synchronized int getConnectionState(String mac) {
        Integer state = mStates.get(mac);
        return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
    }

    /**
     * 打开或关闭特征值的通知，并写它的 CCC 描述符
     */
    public boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic c, boolean enable) {
        if (gatt == null || c == null) {
            return false;
        }
        boolean ok = gatt.setCharacteristicNotification(c, enable);
        BluetoothGattDescriptor descriptor = c.getDescriptor(CCC);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            ok = gatt.writeDescriptor(descriptor) && ok;
        }
        return ok;
    }

    /** 该地址当前的 gatt 发来的回调才算数，已关闭的旧 gatt 的回调忽略 */
    private synchronized boolean isCurrent(BluetoothGatt gatt) {
        return gatt == mGatts.get(gatt.getDevice().getAddress());
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            if (!isCurrent(gatt)) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BleService.this) {
                    mStates.put(mac, BluetoothProfile.STATE_CONNECTED);
                    cancelTimeout(mac);
                }
                if (mBleCallBack != null) {
                    mBleCallBack.onConnected(mac);
                }
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BleService.this) {
                    mStates.put(mac, BluetoothProfile.STATE_DISCONNECTED);
                }
                if (mBleCallBack != null) {
                    mBleCallBack.onDisconnected(mac);
                }
                synchronized (BleService.this) {
                    if (!isCurrent(gatt)) {
                        return;
                    }
                    // 自动重连：等设备回到范围内再连上
                    if (Boolean.TRUE.equals(mAutoConnect.get(mac)) && mBluetoothAdapter != null) {
                        openGatt(mac, true);
                    } else {
                        mGatts.remove(mac);
                        gatt.close();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && isCurrent(gatt) && mBleCallBack != null) {
                mBleCallBack.onServicesDiscovered(gatt.getDevice().getAddress());
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mBleCallBack != null) {
                mBleCallBack.onCharacteristicChanged(gatt.getDevice().getAddress(), characteristic.getValue());
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && mBleCallBack != null) {
                mBleCallBack.onCharacteristicRead(gatt.getDevice().getAddress(), characteristic, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && mBleCallBack != null) {
                mBleCallBack.onReadRemoteRssi(gatt.getDevice().getAddress(), rssi, status);
            }
        }
    };
}
