/*
 * Shared base for the app's screens. It reads the stored device MAC on creation, moves the
 * Bluetooth service in and out of the foreground as screens come and go, and turns volume key
 * releases into commands for the bound device.
 */
package com.telvitor.lande.oupai_no_login.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.telvitor.lande.oupai_no_login.utils.BluetoothUtil;
import com.telvitor.lande.oupai_no_login.utils.IntentTools;
import com.telvitor.lande.oupai_no_login.utils.NotificationUtil;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;

public class BaseActivity extends FragmentActivity {
	private final String TAG = BaseActivity.class.getSimpleName();
	private SharedPreferencesUtil spu;
	/**
	 * Package-private copy of the stored MAC, read once in onCreate and not refreshed afterwards.
	 */
	String mac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		spu = new SharedPreferencesUtil(getApplicationContext());
		mac = spu.getMac();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While a screen of this app is current, the notifications are cancelled and the service
		// leaves the foreground; onStop reverses this with notification id 1 once no screen is
		// current.
		if(IntentTools.isCurrentActivity(this) && BluetoothUtil.bleService != null) {
			NotificationUtil.getInstance(BaseActivity.this).cancelAll();
			BluetoothUtil.bleService.stopForeground(true);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(!IntentTools.isCurrentActivity(this)  && BluetoothUtil.bleService != null) {
			BluetoothUtil.bleService.startForeground(1, NotificationUtil.getInstance(this).getMainNotification());
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(MainActivity.bindsuccess){
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
				// Builds a seven-entry frame with only the first two entries set and the rest left
				// at zero; down and up differ only in the second entry. The key still goes on to
				// the default handling.
				int[] data = new int[7];
				data[0] = 0x32;
				data[1] = 0x3f;
				BluetoothUtil.getInstance().send(data);
			}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
				int[] data = new int[7];
				data[0] = 0x32;
				data[1] = 0x3e;
				BluetoothUtil.getInstance().send(data);
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
