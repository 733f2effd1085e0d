/*
 * Lists nearby Bluetooth LE devices, lets the user pick one to connect to, and reports how the
 * bind attempt that follows ends. Scanning starts on resume once Bluetooth is on, runs for at most
 * SCAN_PERIOD, and lists only devices whose address has a fixed prefix. Tapping a device stops the
 * scan, shows a progress dialog that arms a 15 s timeout, and asks BluetoothUtil to connect.
 * Connection and bind results arrive as local broadcasts and are forwarded to mHandler. The screen
 * finishes on success, or shows an alert that offers logout on failure.
 */
package com.telvitor.lande.oupai_no_login.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.adapter.DeviceListAdapter;
import com.telvitor.lande.oupai_no_login.constants.Actions;
import com.telvitor.lande.oupai_no_login.utils.BindUtil;
import com.telvitor.lande.oupai_no_login.utils.BluetoothUtil;
import com.telvitor.lande.oupai_no_login.utils.Logger;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;
import com.telvitor.lande.oupai_no_login.utils.ToastUtil;

public class DeviceScanActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private final String TAG = DeviceScanActivity.class.getSimpleName();
	/**
	 * Scan length in milliseconds: 5 * 1000 = 5000, so each scan stops itself 5 s after it starts.
	 */
	private static final long SCAN_PERIOD = 5 * 1000;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private DeviceListAdapter mDeviceListAdapter;
	private ProgressBar mProgressBar;
	SharedPreferencesUtil mSpu;
	
	/**
	 * Codes for mHandler messages, set by mGattReceiver from the actions it receives.
	 */
	private final int MSG_GATT_CONNECTED = 0;
	private final int MSG_GATT_CONNECT_TIMEOUT = 1;
	private final int MSG_GATT_SERVICE_DISCOVERED = 2;
	private final int MSG_GATT_DISCONNECTED = 3;
	private final int MSG_BIND_SUCCESS = 4;
	private final int MSG_BIND_FAILED = 5;
	private Dialog mProgressDialog;
	private TextView mTxtTips;
	private BindUtil mBindUtil = null;
	private Runnable mStopScanRunnable;

	/**
	 * Created during field initialisation on the main thread, so its messages run there and may
	 * touch views; the receiver hands its work to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GATT_CONNECTED:
				break;
			case MSG_GATT_CONNECT_TIMEOUT:
				ToastUtil.show(DeviceScanActivity.this, R.string.connect_timeout);
				dismissProgressDialog();
				break;
			case MSG_GATT_SERVICE_DISCOVERED:
				// The binding tip replaces the connecting text only when a phone number is stored
				// and the progress dialog has been built at least once.
				String phonenumber =mSpu.getPhonenumber();
				if (phonenumber != null) {
					if (mTxtTips != null) {
						mTxtTips.setText(R.string.binding);
					}
				}
				break;
			case MSG_GATT_DISCONNECTED:
				break;
			case MSG_BIND_SUCCESS:
				// The pending 15 s timeout is cancelled so it cannot run after this screen has
				// finished.
				mHandler.removeCallbacks(mTimeoutRunnable);
				ToastUtil.show(DeviceScanActivity.this, R.string.bind_success);
				dismissProgressDialog();
				finish();
				break;
			// Also reached for BIND_TIMEOUT, which the receiver maps to this same code.
			case MSG_BIND_FAILED:
				//关闭自动连接并手动断开
				BluetoothUtil.getInstance().setAutoConnect(false);
				BluetoothUtil.getInstance().disconnect();
				mHandler.removeCallbacks(mTimeoutRunnable);
				dismissProgressDialog();
				ToastUtil.show(DeviceScanActivity.this, R.string.bind_failed);
				showAlertDialog();
				break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Only the actions added in makeFilter reach it, and it forwards each action it handles to
	 * mHandler as a message.
	 */
	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Actions.GATT_CONNECTED.equals(intent.getAction())) {
			} else if (Actions.GATT_CONNECT_TIMEOUT.equals(intent.getAction())) {
				mHandler.sendEmptyMessage(MSG_GATT_CONNECT_TIMEOUT);
			} else if (Actions.GATT_DISCONNECTED.equals(intent.getAction())) {
				// Clears the bind-auth flag at once, before the message is queued.
				mBindUtil.setNeedBindAuth(false);
				mHandler.sendEmptyMessage(MSG_GATT_DISCONNECTED);
			} else if (Actions.GATT_SERVICE_DISCOVERED.equals(intent.getAction())) {
				mHandler.sendEmptyMessage(MSG_GATT_SERVICE_DISCOVERED);
			 } else if(Actions.BIND_SUCESS.equals(intent.getAction())) {
 				 // Success, failure and timeout all pass the phone number extra along in msg.obj.
 				 String phonenumber = intent.getStringExtra(BindUtil.EXTRA_PHONENUBER);
				 Message msg = new Message();
				 msg.what = MSG_BIND_SUCCESS;
				 msg.obj = phonenumber;
				mHandler.sendMessage(msg);
			} else if(Actions.BIND_FAILED.equals(intent.getAction())){
				String phonenumber = intent.getStringExtra(BindUtil.EXTRA_PHONENUBER);
				Message msg = new Message();
				msg.what = MSG_BIND_FAILED;
				msg.obj = phonenumber;
				mHandler.sendMessage(msg);
			} else if(Actions.BIND_TIMEOUT.equals(intent.getAction())) {
				String phonenumber = intent.getStringExtra(BindUtil.EXTRA_PHONENUBER);
				Message msg = new Message();
				msg.what = MSG_BIND_FAILED;
				msg.obj = phonenumber;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	private IntentFilter makeFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.GATT_CONNECT_TIMEOUT);
		filter.addAction(Actions.GATT_DISCONNECTED);
		filter.addAction(Actions.GATT_SERVICE_DISCOVERED);
		filter.addAction(Actions.DATA_NORMAL);
		filter.addAction(Actions.BIND_SUCESS);
		filter.addAction(Actions.BIND_FAILED);
		filter.addAction(Actions.BIND_TIMEOUT);
		return filter;
	}

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The scan is stopped before connecting. The dialog is shown before connect is called,
			// so its timeout covers the whole attempt, and the stored disconnect-by-user flag is
			// set to false.
			scanLeDevice(false);
			final BluetoothDevice device = mDeviceListAdapter.getDevice(position);
			showProgressDialog(R.string.connecting);
			BluetoothUtil.getInstance().connect(device.getAddress());
			mSpu.saveDisconnectBleByUser(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_scan);
		mSpu = new SharedPreferencesUtil(this);
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Logger.e(TAG, "不支持BLE");
			finish();
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Logger.e(TAG, "不支持蓝牙");
			finish();
		} else {
			// BindUtil and the receiver are set up only when an adapter exists.
			mBindUtil = BindUtil.getInstance(this);
			LocalBroadcastManager.getInstance(this).registerReceiver(mGattReceiver, makeFilter());
			initView();
		}
	}

	private void initView() {
		mDeviceListAdapter = new DeviceListAdapter(this);
		ListView listView = (ListView) findViewById(R.id.device_list);
		listView.setAdapter(mDeviceListAdapter);
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setEmptyView(findViewById(R.id.empty_view));
		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_scan)).setOnClickListener(this);
		((ToggleButton) findViewById(R.id.tBtn_scan)).setOnCheckedChangeListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	/**
	 * With enable true, a scan starts only if none is running, and a stop is posted for
	 * SCAN_PERIOD. With false, the pending stop is removed and scanning stops at once, whatever
	 * the current state.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			if (!mScanning) {
				// The runnable is kept in mStopScanRunnable so that a manual stop can cancel it;
				// for example, a scan started and then stopped after 2 s leaves no stop pending at
				// 5 s.
				mHandler.postDelayed(mStopScanRunnable = new Runnable() {
					@Override
					public void run() {
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mProgressBar.setVisibility(View.GONE);
					}
				}, SCAN_PERIOD);
				mProgressBar.setVisibility(View.VISIBLE);
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		} else {
			mHandler.removeCallbacks(mStopScanRunnable);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume()");
		// Ensures Bluetooth is enabled on the device. If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
		if (mBluetoothAdapter.isEnabled()) {
			scanLeDevice(true);
		} else {
			// Request code 1 ties the answer to onActivityResult, which scans on OK and closes
			// this screen on cancel.
			Intent reqEnableBt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(reqEnableBt, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			scanLeDevice(true);
		}
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanLeDevice(false);
		// The list is emptied on every pause, so returning to the screen starts from an empty
		// list.
		mDeviceListAdapter.clear();
	}
	
	@Override
	protected void onDestroy() {
		// mBindUtil stays null when no adapter was found, hence the check.
		if (mBindUtil != null) {
			mBindUtil.stopBindTimer();
		}
		mHandler.removeCallbacks(mTimeoutRunnable);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattReceiver);
		super.onDestroy();
	}
	
	@SuppressLint("InflateParams")
	private void showProgressDialog(int resId) {
		// The dialog and its text view are built once and reused; later calls only change the
		// text.
		if (mProgressDialog == null) {
			View v = getLayoutInflater().inflate(R.layout.dialog_progress, null);
			mTxtTips = (TextView) v.findViewById(R.id.textView1);
			mProgressDialog = new Dialog(this);
			mProgressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
			mProgressDialog.getWindow().getAttributes().alpha = 0.6f;
			mProgressDialog.setContentView(v);
			mProgressDialog.setCancelable(false);
		}
		mTxtTips.setText(resId);
		// The timeout is armed only when the dialog goes from hidden to shown, so changing the
		// text of a visible dialog does not extend it.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
			// An earlier attempt's timeout must not cut this one short.
			mHandler.removeCallbacks(mTimeoutRunnable);
			mHandler.postDelayed(mTimeoutRunnable, 15000L);
		}
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Runs 15 s after the progress dialog last appeared. If there is still no connection,
	 * auto-connect is switched off before disconnecting, so the link is not re-established on its
	 * own.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			dismissProgressDialog();
			// A live connection at this point skips the disconnect and toast, but the dialog is
			// closed in either case.
			if (!BluetoothUtil.getInstance().isConnected()) {
				//关闭自动连接并手动断开
				BluetoothUtil.getInstance().setAutoConnect(false);
				BluetoothUtil.getInstance().disconnect();
				ToastUtil.show(DeviceScanActivity.this, R.string.connect_timeout);
			} 
		}
	};
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Only devices whose address starts with this fixed prefix are listed; the list change
			// is posted with runOnUiThread.
			if (device.getAddress().startsWith("44:A6:E5")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDeviceListAdapter.addDevice(device);
					mDeviceListAdapter.notifyDataSetChanged();
				}
			});
			}
		}
	};
	
	private AlertDialog mAlertDialog = null;

	private void showAlertDialog() {
		// Built once and reused, so repeated bind failures only show the same dialog again.
		if (mAlertDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.scan_dialog_msg);
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel only broadcasts BIND_CANCEL; the dialog closes and this screen stays
					// open.
					LocalBroadcastManager.getInstance(DeviceScanActivity.this).sendBroadcast(new Intent(Actions.BIND_CANCEL));
				}
			}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAlertDialog.dismiss();
					// OK broadcasts LOGOUT, opens WelcomeActivity with ACTION_MAIN and finishes
					// this screen.
					LocalBroadcastManager.getInstance(DeviceScanActivity.this).sendBroadcast(new Intent(Actions.LOGOUT));
					Intent intent = new Intent(DeviceScanActivity.this, WelcomeActivity.class);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_scan:
			// The text button restarts from an empty list; if a scan is already running,
			// scanLeDevice(true) restarts neither it nor its 5 s stop.
			mDeviceListAdapter.clear();
			mDeviceListAdapter.notifyDataSetChanged();
			// Only scan when Bluetooth is enabled.
			if (mBluetoothAdapter.isEnabled()) {
				scanLeDevice(true);
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tBtn_scan:
			// Checking the toggle clears the list and scans; unchecking stops any scan and cancels
			// its pending stop.
			if (isChecked) {
				mDeviceListAdapter.clear();
				scanLeDevice(true);
			} else {
				scanLeDevice(false);
			}
			break;
		}
	}
}
