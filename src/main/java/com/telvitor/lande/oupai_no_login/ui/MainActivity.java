/*
 * Hosts a five-tab bottom bar with a fragment area, and owns the Bluetooth LE link to a saved
 * device through a BleService bound in onCreate. Service events arrive in mBleCallBack, which
 * turns connection changes into local broadcasts and toasts, rebuilds frames from notification
 * chunks and passes them to handleData. handleData runs bind authorisation through BindUtil and,
 * once bindsuccess is set, rebroadcasts each frame by its command byte and saves version, control
 * status and induction range via SharedPreferencesUtil. mReceiver handles bind results broadcast
 * locally, and mBluetoothReceiver handles adapter and screen events. State is shared through the
 * static BluetoothUtil.bleService and bindsuccess, and onDestroy undoes what onCreate registered.
 */
package com.telvitor.lande.oupai_no_login.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bdconnect.sgt.Bd_ApplicationUtil;
import com.ble.api.DataUtil;
import com.ble.ble.BleCallBack;
import com.ble.ble.BleService;
import com.ble.ble.constants.BleUUIDS;
import com.ble.ble.util.GattUtil;
import com.igexin.sdk.PushManager;
import com.telvitor.lande.oupai_no_login.LocalApp;
import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.constants.Actions;
import com.telvitor.lande.oupai_no_login.constants.Constants;
import com.telvitor.lande.oupai_no_login.constants.Data;
import com.telvitor.lande.oupai_no_login.db.ArsTipsDBManager;
import com.telvitor.lande.oupai_no_login.fragment.ArsTipsFragment;
import com.telvitor.lande.oupai_no_login.fragment.ControlFragment;
import com.telvitor.lande.oupai_no_login.fragment.GpsFragment;
import com.telvitor.lande.oupai_no_login.fragment.InstrumentFragment;
import com.telvitor.lande.oupai_no_login.fragment.MoreFragment;
import com.telvitor.lande.oupai_no_login.fragment.VcBaseFragment;
import com.telvitor.lande.oupai_no_login.obj.RssiCounter;
import com.telvitor.lande.oupai_no_login.utils.AlarmUtil;
import com.telvitor.lande.oupai_no_login.utils.BindUtil;
import com.telvitor.lande.oupai_no_login.utils.BluetoothUtil;
import com.telvitor.lande.oupai_no_login.utils.Conversion;
import com.telvitor.lande.oupai_no_login.utils.IntentTools;
import com.telvitor.lande.oupai_no_login.utils.Logger;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;
import com.telvitor.lande.oupai_no_login.utils.ToastUtil;
import com.telvitor.lande.oupai_no_login.utils.ToolUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "MainActivity";
    /**
     * Request code for the enable-Bluetooth prompt in onResume; onActivityResult finishes the
     * activity when this request comes back cancelled.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * View id of the control button chosen by handleSyncStatus, or -1 when none has been chosen;
     * getFragment copies it into each new ControlFragment's arguments.
     */
    private int mCtrlSelectedIndexBtn = -1;

    private Context mContext;
    private SensorManager mSensorManager;

    private LinearLayout mCtrl;
    private LinearLayout mMeter;
    private LinearLayout mGps;
    private LinearLayout mInfo;
    private LinearLayout mMore;

    private View mCtrlView;
    private View mMeterView;
    private View mGpsView;
    private View mInfoView;
    private View mMoreView;

    private LinearLayout mCtrlBackground;
    private LinearLayout mMeterBackground;
    private LinearLayout mGpsBackground;
    private LinearLayout mInfoBackground;
    private LinearLayout mMoreBackground;

    /**
     * Static and public. In this class it becomes true only in mReceiver's BIND_SUCESS branch, and
     * becomes false on bind failure, bind timeout, disconnect and destroy. handleData forwards
     * frames only while it is true.
     */
    public static boolean bindsuccess = false;
    /**
     * Tab indices used by checked, clear and getFragment. mCurTabIndex starts at TAB_CTRL to match
     * the tab that onCreate highlights and fills by hand.
     */
    private final int TAB_CTRL = 0;
    private final int TAB_METER = 1;
    private final int TAB_GPS = 2;
    private final int TAB_VEHICLE_CONDITION = 3;
    private final int TAB_MORE = 4;
    private int mCurTabIndex = 0;

    /**
     * Maps the command byte at data[3] to the local broadcast action that handleData sends the
     * frame under.
     */
    private HashMap<Byte, String> mActionMap = null;

    private TextView mTxtRssi;
    private RssiCounter mRssiCounter = null;

    /**
     * Lets onResume run the jump to DeviceScanActivity only once per activity instance.
     */
    private boolean isFirstResume = true;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    switch (msg.arg2) {
                        case 0:
                            double distance = Conversion.calcDistByRSSI(msg.arg1);
                            mTxtRssi.setText("M:" + msg.arg1 + ":::::"
                                    + Conversion.keep1Dec(distance));
                            break;

                        case 1:
                            distance = Conversion.calcDistByRSSI(msg.arg1);
                            mTxtRssi.setText("N:" + msg.arg1 + ":::::"
                                    + Conversion.keep1Dec(distance));
                            break;
                    }
                    break;
            }
        };
    };

    SharedPreferencesUtil mSpu;
    private Vibrator mVibrator;

    /**
     * Hex text of the frame being assembled from notification chunks, or null before the first
     * header. Only onCharacteristicChanged reads or writes it.
     */
    private String mDataBuffer;

    /**
     * Handed to BleService in onServiceConnected. Toasts go through toastOnUiThread so they land
     * on the UI thread whatever thread delivers the callback.
     */
    private final BleCallBack mBleCallBack = new BleCallBack() {

        @Override
        public void onConnected(String mac) {
            Logger.i(TAG, "onConnected() - " + mac);
        }

        @Override
        public void onConnectTimeout(String mac) {
            Logger.w(TAG, "onConnectTimeout() - " + mac);
            // A timeout only broadcasts and toasts. It does not call handleDisconnected, so
            // BluetoothUtil and bind state are left as they were.
            updateBroadcast(Actions.GATT_CONNECT_TIMEOUT, mac);
            if (IntentTools.isCurrentActivity(MainActivity.this)) {
                toastOnUiThread(R.string.connect_timeout);
            }
        }

        @Override
        public void onDisconnected(String mac) {
            Logger.e(TAG, "onDisconnected() - " + mac);
            handleDisconnected(mac);
        }

        @Override
        public void onServicesDiscovered(final String mac) {
            Logger.i(TAG, "onServicesDiscovered() - " + mac);

            // Waits 500 ms on a new Timer thread, then enables notifications on CHARACTERS[1] of
            // the primary service. It reports the link as connected only if the service still
            // shows STATE_CONNECTED. The timer then ends its thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    if (BluetoothUtil.bleService != null) {
                        BluetoothGatt gatt = BluetoothUtil.bleService.getBluetoothGatt(mac);
                        BluetoothGattCharacteristic c = GattUtil.getGattCharacteristic(gatt,
                                BleUUIDS.PRIMARY_SERVICE, BleUUIDS.CHARACTERS[1]);
                        BluetoothUtil.bleService.setCharacteristicNotification(gatt, c, true);

                        // The link can drop during the 500 ms wait, so connected state and the
                        // bind timer are set up only if it is still up.
                        if (BluetoothUtil.bleService.getConnectionState(mac) == BluetoothProfile.STATE_CONNECTED) {
                            handleConnected(mac);
                        }
                    }
                }
            }, 500);
        }

        @Override
        public void onCharacteristicChanged(String mac, byte[] value) {
            // Each byte becomes two hex characters, so the 17-byte header chunk is 34 characters
            // long.
            String data = Conversion.byteArrayToHex(value);

            Logger.e(TAG, "RX: " + DataUtil.byteArrayToHex(value));

            // A frame starts with "244c44" and ends with "0d"; it may arrive split over several notifications
            if (data.startsWith(Data.HEAD) && value.length == 17) {
                // A fresh 17-byte header chunk replaces whatever partial frame was buffered.
                mDataBuffer = data;
            } else if (!data.startsWith(Data.HEAD) && data.endsWith(Data.TAIL)) {
                if (mDataBuffer != null) {
                    // A chunk that only closes a frame is appended to the buffer, and the buffer
                    // is then parsed. With no buffer, the chunk is dropped.
                    mDataBuffer += data;
                    byte[] realData = DataUtil.hexToByteArray(mDataBuffer);
                    handleData(realData);
                }
            } else {
                // Any other chunk, such as a header chunk whose length is not 17, is split at the
                // header. A chunk holding neither a leading header nor a trailing tail, and no
                // header anywhere, is dropped.
                int start = data.indexOf(Data.HEAD);
                if (start < 0) {
                    return;
                }
                if (mDataBuffer != null) {
                    // Bytes before the header finish the buffered frame. When the header is at
                    // position 0 this part is empty, so the old buffer is parsed as it stands. A
                    // complete frame therefore reaches handleData only when a tail-only chunk or
                    // the next header arrives.
                    String left = data.substring(0, start);
                    mDataBuffer += left;
                    byte[] realData1 = DataUtil.hexToByteArray(mDataBuffer);
                    handleData(realData1);
                }

                data = data.substring(start);
                mDataBuffer = data;
            }
        }

        @Override
        public void onCharacteristicRead(String mac, BluetoothGattCharacteristic ch, int status) {
            byte[] data = ch.getValue();
            // Needs at least two bytes. The pair is combined by Conversion.buildUnit16 and then
            // negated, so a reading of 60 becomes -60 and has the same sign as the values
            // onReadRemoteRssi delivers.
            int rssi = Conversion.buildUnit16(data[1], data[0]);
            rssi *= -1;
            mRssiCounter.checkRssi(rssi);
            // Both RSSI sources feed mRssiCounter, and arg2 tags the source for the handler's
            // label.
            mHandler.obtainMessage(0, rssi, 1).sendToTarget();
            Logger.e(TAG, "onCharacteristicRead() - uuid: " + ch.getUuid().toString()
                    + ", value: " + rssi);
        }

        @Override
        public void onReadRemoteRssi(String mac, int rssi, int status) {
            mRssiCounter.checkRssi(rssi);
            mHandler.obtainMessage(0, rssi, 0).sendToTarget();
        }
    };

    private final RssiCounter.OnRangeChangedListener mOnRangeChangedListener = new RssiCounter.OnRangeChangedListener() {

        @Override
        public void onOutOfRange() {
        }

        @Override
        public void onEnterIntoRange() {
        }
    };

    private final ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that the null checks in onServicesDiscovered and handleRange skip work
            // while the service is gone.
            BluetoothUtil.bleService = null;
            Logger.e(TAG, "onServiceDisconnected()");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Publishes the service in the static BluetoothUtil.bleService, which other code
            // reads. The 5000 ms timeout is what leads to onConnectTimeout.
            BluetoothUtil.bleService = ((BleService.LocalBinder) service).getService(mBleCallBack);
            BluetoothUtil.bleService.setConnectTimeout(5 * 1000);
            // An initialize() result of 0 is treated as success. Only then is the MAC saved by a
            // previous bind reconnected, and nothing connects when no MAC has been saved.
            if (BluetoothUtil.bleService.initialize() == 0) {
                Logger.i(TAG, "蓝牙服务初始化成功 ");
                String mac = mSpu.getMac();
                if (mac != null) {
                    BluetoothUtil.bleService.connect(mac, true);
                }
            }
        }
    };

    /**
     * Receives system-wide broadcasts, registered with registerReceiver in onCreate rather than
     * through LocalBroadcastManager.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra counts as STATE_OFF, which only logs.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.e(TAG, "BluetoothAdapter.STATE_OFF");
                        break;

                    case BluetoothAdapter.STATE_ON:
                        Log.e(TAG, "BluetoothAdapter.STATE_ON");
                        String mac = mSpu.getMac();
                        if (mac != null) {
                            // Once the adapter is back on, reconnects to the MAC saved at bind
                            // success.
                            BluetoothUtil.bleService.connect(mac, true);
                        }
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.e(TAG, "BluetoothAdapter.STATE_TURNING_ON");
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.e(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
                        // Treated as a disconnect of the current device before the adapter
                        // actually reports STATE_OFF.
                        handleDisconnected(BluetoothUtil.getInstance().getMac());
                        break;
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Sends a seven-element packet with only the first two entries set and the rest
                // left at zero.
                int[] data = new int[7];
                data[0] = 0x32;
                data[1] = 0x3d;
                BluetoothUtil.getInstance().send(data);
            }
        };
    };

    /**
     * Local broadcasts only, registered with makeFilter's six actions.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Actions.BIND_SUCESS.equals(intent.getAction())) {
                bindsuccess = true;
                dismissAlertDialog();
                // The MAC is saved only after a successful bind, so the automatic reconnects in
                // onServiceConnected and on STATE_ON only target a device that has passed binding.
                mSpu.saveMac(BluetoothUtil.getInstance().getMac());
                openShake();
                // Also starts shake detection, and resets the ARS tips so every new bind begins
                // with fresh tip status.
                resetArs();
                if (mSpu.isInductionEnabled()) {
                    BluetoothUtil.getInstance().readRssi(true, true);
                }
                if (IntentTools.isCurrentActivity(context)) {
                    toastOnUiThread(R.string.bind_success);
                }
            } else if (Actions.BIND_FAILED.equals(intent.getAction())) {
                bindsuccess = false;
                BluetoothUtil.getInstance().setAutoConnect(false);
                BluetoothUtil.getInstance().disconnect();
                if (IntentTools.isCurrentActivity(context)) {
                    toastOnUiThread(R.string.bind_failed);
                    // The dialog lets the user drop the saved device. Its OK button clears the
                    // MAC, broadcasts LOGOUT and returns to WelcomeActivity.
                    showAlertDialog();
                }
            } else if (Actions.BIND_CANCEL.equals(intent.getAction())) {
                dismissAlertDialog();
            } else if (Actions.BIND_TIMEOUT.equals(intent.getAction())) {
                bindsuccess = false;
                BluetoothUtil.getInstance().disconnect();
            } else if (Actions.LOGOUT.equals(intent.getAction())) {
                finish();
            } else if (Actions.INDUCTION_RANGE_CHANGED.equals(intent.getAction())) {
                // Sent by handleRange in this class after it saves new induction settings.
                mRssiCounter.update();
            }
        };
    };

    /**
     * Runs from the BLE callback, adapter turn-off and the receiver. isConnected is read before
     * BluetoothUtil.reset(), so whether the toast and alarm fire depends on the state
     * handleConnected set earlier. Every call then stops the bind timer, resets RSSI tracking,
     * clears bindsuccess and stops shake detection.
     */
    private void handleDisconnected(String mac) {
        if (BluetoothUtil.getInstance().isConnected()) {
            if (IntentTools.isCurrentActivity(getApplicationContext())) {
                toastOnUiThread(R.string.disconnected);
            }
            AlarmUtil.getIntance(this).play(R.raw.disconnected);
        }
        BindUtil.getInstance(this).stopBindTimer();
        BluetoothUtil.getInstance().reset();
        updateBroadcast(Actions.GATT_DISCONNECTED, mac);
        mRssiCounter.reset();
        bindsuccess = false;
        closeShake();
    }

    /**
     * Called from the Timer thread in onServicesDiscovered, which is why the toast goes through
     * toastOnUiThread. It records the device as connected and then starts binding.
     */
    private void handleConnected(String mac) {
        BluetoothUtil.getInstance().setMac(mac);
        BluetoothUtil.getInstance().setConnected(true);
        updateBroadcast(Actions.GATT_SERVICE_DISCOVERED, mac);

        // Drops the first four characters of ToolUtil.getImei's result, so a 15-character value
        // leaves 11.
        String phonenumber = ToolUtil.getImei(MainActivity.this).substring(4);
        if (phonenumber == null) {
            Logger.e(TAG, "登录的手机号：null");
        } else {
            // Starts the bind handshake. The device's reply is examined in handleData while
            // BindUtil reports isNeedBindAuth.
            BindUtil.getInstance(this).startBindTimer(phonenumber);

        }
        if (IntentTools.isCurrentActivity(MainActivity.this)) {
            toastOnUiThread(R.string.connected);
        }
        AlarmUtil.getIntance(this).play(R.raw.connected);
    }

    /**
     * Registered by openShake after a bind succeeds and removed by closeShake. It polls the
     * accelerometer at SENSOR_DELAY_UI.
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            // The magnitude of the acceleration vector in m/s². A phone at rest reads about 9.8
            // from gravity alone, so passing 26 needs roughly 2.65 g; for example x=20, y=15,
            // z=9.8 gives about 26.9.
            float value = (float) Math.sqrt(x * x + z * z + y * y);
            if (value > 26) {
                mVibrator.vibrate(200);
                // Sends a seven-element packet with only the first two entries set. Every reading
                // above the threshold sends again, so one long shake can send several packets.
                int[] data = new int[7];
                data[0] = 50;
                data[1] = 51;
                BluetoothUtil.getInstance().send(data);
            }
        }
    };

	/**
	 * Frames must be longer than four bytes and pass Conversion.check. data[3] is the command
	 * byte. The bind check runs first, so a status frame that confirms binding is only forwarded
	 * once bindsuccess has been set by the BIND_SUCESS broadcast.
	 */
	private void handleData(byte[] data) {
		if (data != null && data.length > 4 && Conversion.check(data)) {
			if (BindUtil.getInstance(mContext).isNeedBindAuth()) {

				// During authorisation, an RX_NORMAL reply only marks BindUtil as succeeded.
				// bindsuccess changes in this class only when BIND_SUCESS is received.
				if (data[3] == Data.RX_NORMAL) {
					BindUtil.getInstance(mContext).setSuccess(true);
					BindUtil.getInstance(mContext).setNeedBindAuth(false);
					Log.e(TAG, "绑定成功!!!!!!!");
				}
				if (data[3] == Data.BIND_FAILED) {
					BindUtil.getInstance(mContext).setSuccess(false);
					BindUtil.getInstance(mContext).setNeedBindAuth(false);
					BindUtil.getInstance(mContext).stopBindTimer();
					Log.e(TAG, "绑定失败!!!!!!!");

					// After 3 s, and only if the link is still up, BIND_FAILED is broadcast with
					// the same trimmed identifier that handleConnected used. mReceiver then
					// disconnects and shows the re-pair dialog.
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							if (BluetoothUtil.getInstance().isConnected()) {
								Intent intent = new Intent(Actions.BIND_FAILED);
								intent.putExtra(BindUtil.EXTRA_PHONENUBER,
										ToolUtil.getImei(mContext).substring(4));
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
							}
						}
					}, 3 * 1000);
				}
			}
			/******************** 只有绑定成功的设备 才会进行数据请求 ***************/
			if (bindsuccess) {
				// A command byte missing from mActionMap gives a null action for the broadcast.
				String action = mActionMap.get(data[3]);
				updateBroadcast(action, data);
				// Status frames (RX_NORMAL) must reach index 11: byte 4 holds the version and control
				// flags, and bytes 10 and 11 hold the induction switch and range.
				if (data[3] == Data.RX_NORMAL && data.length > 11) {
					handleVersion(data[4]);
					handleSyncStatus(data[4]);
					handleRange(data[10], data[11]);
					boolean jump = mSpu.isArsEnabled();
					int size = ArsTipsFragment
							.getArsDevicesByByteArrayWithFilter(this, data).size();
					// ArsActivity opens only when ARS is enabled, no ARS handling is under way,
					// and the filtered device list is not empty. SINGLE_TOP makes repeated status
					// frames reuse an ArsActivity that is already on top instead of stacking new
					// ones.
					if (jump && !mSpu.getHandlingArs() && size > 0) {
						Intent intent = new Intent(this, ArsActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
			}
		} else {
			Logger.e(TAG, BluetoothUtil.getInstance().getMac() + " RX校验失败: "
					+ (data == null ? "null" : DataUtil.byteArrayToHex(data)));
		}
	}

    /**
     * data10 == 0x01 means induction on. data11 is a signed byte, so 0x05 gives 5 and 0x90 gives
     * -112. Any mismatch with the saved values saves the scooter's values and broadcasts
     * INDUCTION_RANGE_CHANGED, and this activity answers it with mRssiCounter.update().
     */
    private void handleRange(byte data10, byte data11) {
        boolean savedOn = mSpu.isInductionEnabled();
        int savedRange = mSpu.getFarRange();

        boolean nowOn = data10 == 0x01;
        int nowRange = data11;

        if (savedOn != nowOn || savedRange != nowRange) {
            mSpu.saveInductionEnabled(nowOn);
            mSpu.saveFarRange(nowRange);
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(Actions.INDUCTION_RANGE_CHANGED));
        }

        // While induction is on and the service is bound, each status frame sends a one-element
        // packet holding zero.
        if (nowOn && BluetoothUtil.bleService != null) {
            BluetoothUtil.getInstance().send(new int[1]);
        }
    }

    /**
     * Reads the low bits of the flag byte. Bit 0x08 wins and selects lighting. Otherwise, with bit
     * 0x02 clear, bit 0x01 selects close and no bit selects open. With 0x02 set and 0x08 clear the
     * index is -1. For example, 0x09 gives lighting, 0x01 gives close, 0x00 gives open and 0x02
     * gives -1.
     */
    private void handleSyncStatus(byte value) {
        int index = -1;
        int openMark = value & 0x01;
        int closeMark = value & 0x02;
        int lightingMark = value & 0x08;
        if (lightingMark != 0) {
            index = R.id.control_iv_lighting;
        } else if (closeMark == 0) {
            if (openMark != 0) {
                index = R.id.control_iv_close;
            } else {
                index = R.id.control_iv_open;
            }
        }
        // -1 is not stored, so mCtrlSelectedIndexBtn keeps its last value even though the
        // broadcast below carries -1.
        if (index != -1) {
            setCtrlBtnSelected(index);
        }
        Intent intent = new Intent(Actions.UPDATE_CONTROL_FRAGMENT_STATUS);
        intent.putExtra(ControlFragment.KEY_SELECTED_INDEX, index);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Uses the high bits of the same byte that handleSyncStatus reads. Only 0x40 set with 0x80
     * clear counts as VERSION_WITHOUT_VCU. So 0x40 gives without, while 0xC0 and 0x00 give with.
     * The value is written only when it changes, and onResume reads it for the GPS tab label.
     */
    private void handleVersion(byte value) {
        int vcMark = value & 0x40;
        int vcuMark = value & 0x80;

        boolean showGps = vcMark != 0 && vcuMark == 0;

        int versionId = mSpu.getCurrentVersion();
        if (showGps) {
            if (versionId != Constants.VERSION_WITHOUT_VCU) {
                mSpu.saveCurrentVersion(Constants.VERSION_WITHOUT_VCU);
            }
        } else {
            if (versionId != Constants.VERSION_WITH_VCU) {
                mSpu.saveCurrentVersion(Constants.VERSION_WITH_VCU);
            }
        }
    }

    private void toastOnUiThread(final int resId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtil.show(MainActivity.this, resId);
            }
        });
    }

    /**
     * Sends the MAC under Data.EXTRA_MAC, while the byte overload below uses Actions.EXTRA_DATA.
     * Both reach only receivers inside this app's process.
     */
    private void updateBroadcast(String action, String mac) {
        Intent intent = new Intent(action);
        intent.putExtra(Data.EXTRA_MAC, mac);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void updateBroadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra(Actions.EXTRA_DATA, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Because super is not called, no view or fragment state is written. After recreation,
     * onCreate always starts on the control tab with a fresh ControlFragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Holds the value that getFragment passes to the next ControlFragment it creates.
     */
    public void setCtrlBtnSelected(int btn) {
        mCtrlSelectedIndexBtn = btn;
    }

    public int getCtrlSelectedIndexBtn() {
        return mCtrlSelectedIndexBtn;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.BIND_SUCESS);
        filter.addAction(Actions.BIND_FAILED);
        filter.addAction(Actions.BIND_CANCEL);
        filter.addAction(Actions.BIND_TIMEOUT);
        filter.addAction(Actions.INDUCTION_RANGE_CHANGED);
        filter.addAction(Actions.LOGOUT);
        return filter;
    }

    /**
     * Seeds the tips table when it is empty, then resets every tip's status. Called on each bind
     * success.
     */
    private void resetArs() {
        ArsTipsDBManager manager = new ArsTipsDBManager(this);
        if (manager.getDbCount() <= 0) {
            manager.initDb();
        }
        manager.resetArsTipsStatus();
        manager.close();
    }

    /**
     * Built on first use and reused afterwards. The isShowing check keeps repeated bind failures
     * from stacking dialogs.
     */
    private AlertDialog mAlertDialog = null;

    private void showAlertDialog() {
        if (mAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.scan_dialog_msg);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                // The cancel button only closes the dialog, and the device stays disconnected.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mAlertDialog.dismiss();
                    // The MAC is cleared first so that no later service connection or adapter-on
                    // event reconnects to the rejected device. LOGOUT also reaches this activity's
                    // own mReceiver, which finishes it.
                    mSpu.clearMac();
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(
                            new Intent(Actions.LOGOUT));
                    Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                    finish();
                }
            });
            mAlertDialog = builder.create();
        }
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Sets every field the callbacks use (mSpu, mRssiCounter, mActionMap) before returning.
     * Service-connection callbacks are delivered on the main thread, so they run after onCreate
     * completes.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.activity_main);
        mContext = this;
        mSpu = new SharedPreferencesUtil(getApplicationContext());
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        AlarmUtil.getIntance(this);
        mRssiCounter = new RssiCounter(this);
        mRssiCounter.setOnRangeChangedListener(mOnRangeChangedListener);
        bindService(new Intent(this, BleService.class), conn, BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, makeFilter());
        registerReceiver(mBluetoothReceiver, makeFilterForRegisterReceiver());
        initActionMap();
        initView();
        // The first tab is highlighted and added by hand because checked() ignores a tap on the
        // current tab, and mCurTabIndex already equals TAB_CTRL.
        mCtrlBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_selected_bg));
        mCtrlView.setVisibility(View.VISIBLE);

        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.add(R.id.frame_content, getFragment(TAB_CTRL)).commit();

        PushManager.getInstance().initialize(this.getApplicationContext());
        Bd_ApplicationUtil.setSPValue("ALERTID", "1", getApplication());

        // Copies the stored "CID" value to "SBIDS", and falls back to an empty string if reading
        // it throws.
        String lastLoginedAppAliveCIDs = "";
        try {
            lastLoginedAppAliveCIDs = Bd_ApplicationUtil.getSPValue("CID", getApplicationContext());
        } catch (Exception e) {
        }
        Bd_ApplicationUtil.setSPValue("SBIDS", lastLoginedAppAliveCIDs, getApplicationContext());

    }

    /**
     * Called on every bind success. Registration stays in place until closeShake runs on
     * disconnect or destroy.
     */
    public void openShake() {
        if (mSensorManager != null) {
            mSensorManager.registerListener(sensorEventListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void closeShake() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
    }


    private IntentFilter makeFilterForRegisterReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after arriving from WelcomeActivity, the method opens the scan
        // screen and returns early. The tab label and adapter check then run on the next resume.
        if (isFirstResume) {
            isFirstResume = false;
            boolean gotoScan = getIntent().getBooleanExtra(WelcomeActivity.FROM_WELCOME, false);
            if (gotoScan) {
                Log.e(TAG, "-->DeviceScanActivity");
                startActivity(new Intent(this, DeviceScanActivity.class));
                return;
            }
        }

        String gps_version = "GPS";
        // Labels the GPS tab from the version saved by handleVersion. An unknown version keeps
        // "GPS".
        switch (mSpu.getCurrentVersion()) {
            case Constants.VERSION_WITH_VCU:
                gps_version = "GPS";
                break;
            case Constants.VERSION_WITHOUT_VCU:
                gps_version = "导航";
                break;
        }
        if (mGpsBackground != null) {
            ((TextView) (mGpsBackground.findViewById(R.id.tv_bottom_tab_gps))).setText(gps_version);
        }
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Ensures Bluetooth is available on the device and it is enabled. If
        // not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

        }

    }

    /**
     * Creates a new fragment on every call, so switching tabs replaces the old fragment and drops
     * its state. An index outside the five tabs returns null.
     */
    private Fragment getFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case TAB_CTRL:
                fragment = new ControlFragment();
                Bundle b = new Bundle();
                b.putInt(ControlFragment.KEY_SELECTED_INDEX, mCtrlSelectedIndexBtn);
                fragment.setArguments(b);
                break;

            case TAB_METER:
                fragment = new InstrumentFragment();
                break;

            case TAB_GPS:
                fragment = new GpsFragment();
                break;

            case TAB_VEHICLE_CONDITION:
                fragment = new VcBaseFragment();
                break;

            case TAB_MORE:
                fragment = new MoreFragment();
                break;

            default:
                break;
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 蓝牙开启被拒绝时退出程序
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("UseSparseArrays")
    private void initActionMap() {
        // HashMap boxes the byte keys. handleData's lookup of data[3] autoboxes to Byte, so its
        // values must be the same bytes as these Data constants.
        mActionMap = new HashMap<Byte, String>();
        // Keys are command bytes at data[3]. RX_NORMAL ('0') is also the success byte during bind
        // authorisation.
        mActionMap.put(Data.RX_NORMAL, Actions.DATA_NORMAL);
        mActionMap.put(Data.RX_CONTROLER, Actions.DATA_CONTROLER);
        mActionMap.put(Data.RX_METER, Actions.DATA_METER);
        mActionMap.put(Data.RX_PASSWORD, Actions.DATA_PASSWORD);
        mActionMap.put(Data.RX_VC, Actions.DATA_VC);
    }

    private void initView() {
        ((ImageView) findViewById(R.id.back)).setVisibility(View.GONE);
        mTxtRssi = (TextView) findViewById(R.id.txt_rssi);
        // Hidden, so the handler's RSSI text does not show by default.
        mTxtRssi.setVisibility(View.GONE);
        mLocalApp = (LocalApp) getApplicationContext();
        mCtrl = (LinearLayout) findViewById(R.id.ll_bottom_tab_ctrl);
        mMeter = (LinearLayout) findViewById(R.id.ll_bottom_tab_meter);
        mGps = (LinearLayout) findViewById(R.id.ll_bottom_tab_gps);
        mInfo = (LinearLayout) findViewById(R.id.ll_bottom_tab_info);
        mMore = (LinearLayout) findViewById(R.id.ll_bottom_tab_more);

        mCtrlView = mCtrl.findViewById(R.id.v_bottom_tab_ctrl);
        mMeterView = mMeter.findViewById(R.id.v_bottom_tab_meter);
        mGpsView = mGps.findViewById(R.id.v_bottom_tab_gps);
        mInfoView = mInfo.findViewById(R.id.v_bottom_tab_info);
        mMoreView = mMore.findViewById(R.id.v_bottom_tab_more);

        mCtrlBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_ctrl_bg);
        mMeterBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_meter_bg);
        mGpsBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_gps_bg);
        mInfoBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_info_bg);
        mMoreBackground = (LinearLayout) findViewById(R.id.ll_bottom_tab_more_bg);

        mCtrl.setOnClickListener(this);
        mMeter.setOnClickListener(this);
        mGps.setOnClickListener(this);
        mInfo.setOnClickListener(this);
        mMore.setOnClickListener(this);

    }

    /**
     * Does nothing for the current tab. clear() must run before mCurTabIndex changes, because it
     * un-highlights the tab that index still points at.
     */
    private void checked(int tag) {
        if (mCurTabIndex != tag) {
            clear();
            switch (tag) {
                case TAB_CTRL:
                    mCtrlBackground.setBackgroundColor(getResources().getColor(
                            R.color.bottom_btn_selected_bg));
                    mCtrlView.setVisibility(View.VISIBLE);
                    break;

                case TAB_METER:
                    mMeterBackground.setBackgroundColor(getResources().getColor(
                            R.color.bottom_btn_selected_bg));
                    mMeterView.setVisibility(View.VISIBLE);
                    break;

                case TAB_GPS:
                    mGpsBackground.setBackgroundColor(getResources().getColor(
                            R.color.bottom_btn_selected_bg));
                    mGpsView.setVisibility(View.VISIBLE);
                    break;

                case TAB_VEHICLE_CONDITION:
                    mInfoBackground.setBackgroundColor(getResources().getColor(
                            R.color.bottom_btn_selected_bg));
                    mInfoView.setVisibility(View.VISIBLE);
                    break;

                case TAB_MORE:
                    mMoreBackground.setBackgroundColor(getResources().getColor(
                            R.color.bottom_btn_selected_bg));
                    mMoreView.setVisibility(View.VISIBLE);
                    break;
            }
            selectFragment(tag);
            mCurTabIndex = tag;
        }
    }

    /**
     * Only the previously selected tab is reset, which keeps exactly one tab highlighted.
     */
    private void clear() {
        switch (mCurTabIndex) {
            case TAB_CTRL:
                mCtrlBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
                mCtrlView.setVisibility(View.INVISIBLE);
                break;

            case TAB_METER:
                mMeterBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
                mMeterView.setVisibility(View.INVISIBLE);
                break;

            case TAB_GPS:
                mGpsBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
                mGpsView.setVisibility(View.INVISIBLE);
                break;

            case TAB_VEHICLE_CONDITION:
                mInfoBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
                mInfoView.setVisibility(View.INVISIBLE);
                break;

            case TAB_MORE:
                mMoreBackground.setBackgroundColor(getResources().getColor(R.color.bottom_btn_bg));
                mMoreView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    LocalApp mLocalApp;

    private void selectFragment(int tag) {
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, so frame_content holds one fragment at a time.
        mTransaction.replace(R.id.frame_content, getFragment(tag)).commit();
    }

    @Override
    public void onClick(View view) {

        // While LocalApp reports tabs as not clickable, every tab tap only shows a toast and the
        // current tab stays.
        if (mLocalApp.isTabClickable()) {
            switch (view.getId()) {
                case R.id.ll_bottom_tab_ctrl:
                    checked(TAB_CTRL);
                    break;

                case R.id.ll_bottom_tab_meter:
                    checked(TAB_METER);
                    break;

                case R.id.ll_bottom_tab_gps:
                    checked(TAB_GPS);
                    break;

                case R.id.ll_bottom_tab_info:
                    checked(TAB_VEHICLE_CONDITION);
                    break;

                case R.id.ll_bottom_tab_more:
                    checked(TAB_MORE);
                    break;
            }
        } else {
            if (IntentTools.isCurrentActivity(this)) {
                ToastUtil.show(this, R.string.vc_examine_now);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the task to the background instead of finishing, so the BLE service
            // binding and receivers stay alive.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the ARS handling flag so the next status frame after restart can open ArsActivity
        // again.
        mSpu.saveHandlingArs(false);
        closeShake();
        bindsuccess = false;
        if (IntentTools.isCurrentActivity(this)) {
            ToastUtil.cancel();
        }
        // Undoes onCreate's service binding and both receiver registrations, then releases alarm
        // and bind helpers. bleService is cleared last so nothing in this class uses a service
        // that has been unbound.
        unbindService(conn);
        unregisterReceiver(mBluetoothReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        AlarmUtil.getIntance(this).release();
        BindUtil.getInstance(this).stopBindTimer();
        BindUtil.getInstance(this).release();
        BluetoothUtil.getInstance().reset();
        BluetoothUtil.bleService = null;
        super.onDestroy();
    }
}
