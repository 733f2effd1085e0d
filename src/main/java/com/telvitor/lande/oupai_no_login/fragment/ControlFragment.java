/*
 * Shows a four-button vehicle control panel and a Bluetooth status icon, kept in sync through
 * local broadcasts. A receiver registered in onCreate and removed in onDestroy listens for
 * connection, bind and selection actions, and updates the icon or the highlighted button. Tapping
 * a control button builds a seven-value command and sends it through BluetoothUtil only while
 * MainActivity.bindsuccess is true. Tapping the icon while unbound either opens DeviceScanActivity
 * or offers to drop the stored device first. The highlighted button changes only through select,
 * from the fragment arguments or a broadcast, not from the tap itself.
 */
package com.telvitor.lande.oupai_no_login.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.constants.Actions;
import com.telvitor.lande.oupai_no_login.ui.DeviceScanActivity;
import com.telvitor.lande.oupai_no_login.ui.MainActivity;
import com.telvitor.lande.oupai_no_login.utils.BluetoothUtil;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;
import com.telvitor.lande.oupai_no_login.utils.ViewUtil;

public class ControlFragment extends Fragment implements View.OnClickListener {

    private final String TAG = ControlFragment.class.getSimpleName();
    SharedPreferencesUtil mSpu;

    public static final int BTN_ALARM = R.id.control_iv_alarm;
    public static final int BTN_CLOSE = R.id.control_iv_close;
    public static final int BTN_LIGHTING = R.id.control_iv_lighting;
    public static final int BTN_OPEN = R.id.control_iv_open;

    private ImageView ivClose, ivOpen, ivAlarm, ivLighting;
    /**
     * Key for both the fragment argument and the broadcast extra; despite its name, the value it
     * carries is a view id compared against the BTN_ constants, not a position.
     */
    public static final String KEY_SELECTED_INDEX = "com.telvitor.lande.electrocar.fragment_index";

    /**
     * Bluetooth status icon; shows ble_on once bound and ble_off after a disconnect.
     */
    private ImageView mImgBt;

    /**
     * Lives from onCreate to onDestroy, longer than the view, so the handlers it calls must cope
     * with views that are not yet built. Only disconnect, bind success and status updates change
     * the screen.
     */
    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Actions.GATT_CONNECTED.equals(intent.getAction())) {
            } else if (Actions.GATT_DISCONNECTED.equals(intent.getAction())) {
                resetImgBt(false);

            } else if (Actions.GATT_SERVICE_DISCOVERED.equals(intent.getAction())) {
            } else if (Actions.BIND_SUCESS.equals(intent.getAction())) {
                resetImgBt(true);
            } else if (Actions.UPDATE_CONTROL_FRAGMENT_STATUS.equals(intent.getAction())) {
                int currentIndex = intent.getIntExtra(ControlFragment.KEY_SELECTED_INDEX, -1);
                // -1 is the default for a missing extra; any other value that matches no button is
                // ignored by select.
                if (currentIndex != -1) {
                    select(currentIndex);
                }
            }
        }
    };

    /**
     * Lists every action the receiver branches on; an action missing here would never reach
     * onReceive.
     */
    private IntentFilter makeFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.GATT_CONNECTED);
        filter.addAction(Actions.GATT_DISCONNECTED);
        filter.addAction(Actions.GATT_SERVICE_DISCOVERED);
        filter.addAction(Actions.BIND_SUCESS);
        filter.addAction(Actions.UPDATE_CONTROL_FRAGMENT_STATUS);
        return filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpu = new SharedPreferencesUtil(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGattReceiver, makeFilter());
    }

    private void resetImgBt(boolean onoff) {
        // Like doBtnClicked: a broadcast can arrive before onCreateView has built the icon.
        if (mImgBt == null)
            return;
        if (onoff) {
            mImgBt.setImageResource(R.drawable.ble_on);
        } else {
            mImgBt.setImageResource(R.drawable.ble_off);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        ivClose = (ImageView) v.findViewById(R.id.control_iv_close);
        ivOpen = (ImageView) v.findViewById(R.id.control_iv_open);
        ivAlarm = (ImageView) v.findViewById(R.id.control_iv_alarm);
        ivLighting = (ImageView) v.findViewById(R.id.control_iv_lighting);
        // A missing argument reads as 0, which matches no button, so nothing starts highlighted.
        // Selection runs after all four views are found because doBtnClicked restyles the other
        // three.
        select(getArguments().getInt(KEY_SELECTED_INDEX));
        ivClose.setOnClickListener(this);
        ivOpen.setOnClickListener(this);
        ivAlarm.setOnClickListener(this);
        ivLighting.setOnClickListener(this);

        mImgBt = (ImageView) v.findViewById(R.id.img_bt);
        mImgBt.setOnClickListener(this);
        ViewUtil.touchChangeView(mImgBt);

        // Sets the icon from the shared static flag, since bind broadcasts sent before this view
        // existed were dropped by resetImgBt.
        if (MainActivity.bindsuccess)  {
            resetImgBt(true);
        }else{
            resetImgBt(false);
        }

    }

    /**
     * setBackgroundResource can replace the view's padding with the new drawable's own padding, so
     * the four sides are read first and put back afterwards.
     */
    private void setBgAndImage(ImageView v, int bgRes, int imgRes) {
        int pLeft = v.getPaddingLeft();
        int pRight = v.getPaddingRight();
        int pTop = v.getPaddingTop();
        int pBottom = v.getPaddingBottom();
        v.setBackgroundResource(bgRes);
       v.setPadding(pLeft, pTop, pRight, pBottom);
        v.setImageResource(imgRes);
    }

    /**
     * Maps a view id to its ImageView; any id outside the four BTN_ values does nothing. For
     * example, a broadcast carrying R.id.control_iv_open calls doBtnClicked(ivOpen).
     */
    private void select(int resId) {
        switch (resId) {
            case BTN_CLOSE:
                doBtnClicked(ivClose);
                break;
            case BTN_OPEN:
                doBtnClicked(ivOpen);
                break;
            case BTN_ALARM:
                doBtnClicked(ivAlarm);
                break;
            case BTN_LIGHTING:
                doBtnClicked(ivLighting);
                break;
        }
    }

    /**
     * Gives the chosen button the pressed background and its white icon variant, and resets the
     * other three to the selector background and normal icon. With ivOpen, the result is open_w on
     * ivOpen and close, alarm and lighting in their normal look.
     */
    private void doBtnClicked(ImageView v) {
        if (v == null)
            return;

        switch (v.getId()) {
            case BTN_CLOSE:
                setBgAndImage(v, R.drawable.btn_control_pressed_bg, R.drawable.btn_control_close_w);
                setBgAndImage(ivOpen, R.drawable.btn_bg_control_selector, R.drawable.btn_control_open);
                setBgAndImage(ivAlarm, R.drawable.btn_bg_control_selector, R.drawable.btn_control_alarm);
                setBgAndImage(ivLighting, R.drawable.btn_bg_control_selector, R.drawable.btn_control_lighting);
                break;
            case BTN_OPEN:
                setBgAndImage(v, R.drawable.btn_control_pressed_bg, R.drawable.btn_control_open_w);
                setBgAndImage(ivClose, R.drawable.btn_bg_control_selector, R.drawable.btn_control_close);
                setBgAndImage(ivAlarm, R.drawable.btn_bg_control_selector, R.drawable.btn_control_alarm);
                setBgAndImage(ivLighting, R.drawable.btn_bg_control_selector, R.drawable.btn_control_lighting);
                break;
            case BTN_ALARM:
                setBgAndImage(v, R.drawable.btn_control_pressed_bg, R.drawable.btn_control_alarm_w);
                setBgAndImage(ivOpen, R.drawable.btn_bg_control_selector, R.drawable.btn_control_open);
                setBgAndImage(ivClose, R.drawable.btn_bg_control_selector, R.drawable.btn_control_close);
                setBgAndImage(ivLighting, R.drawable.btn_bg_control_selector, R.drawable.btn_control_lighting);
                break;
            case BTN_LIGHTING:
                setBgAndImage(v, R.drawable.btn_control_pressed_bg, R.drawable.btn_control_lighting_w);
                setBgAndImage(ivOpen, R.drawable.btn_bg_control_selector, R.drawable.btn_control_open);
                setBgAndImage(ivAlarm, R.drawable.btn_bg_control_selector, R.drawable.btn_control_alarm);
                setBgAndImage(ivClose, R.drawable.btn_bg_control_selector, R.drawable.btn_control_close);
                break;
        }
    }

    /**
     * Does nothing when connected is true. With no stored MAC it goes straight to scanning; with
     * one, the user must confirm before the device is dropped.
     */
    private void showAlertDialog(boolean connected) {
        // Read once and kept final so the dialog listener uses the same address that was checked
        // here.
        final String mac = mSpu.getMac();
        if (!connected) {
            if (mac == null) {
                startActivity(new Intent(getActivity(), DeviceScanActivity.class));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.tips).setMessage(R.string.disconnect_current_device_without_mac)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Auto-connect is turned off for this address before the
                                // disconnect call, then the user-initiated flag is saved and the
                                // stored MAC and clearVcInfo data are wiped before scanning opens.
                                BluetoothUtil.bleService.setAutoConnect(mac, false);
                                BluetoothUtil.bleService.disconnect(mac);
                                mSpu.saveDisconnectBleByUser(true);
                                mSpu.clearMac();
                                mSpu.clearVcInfo();
                                startActivity(new Intent(getActivity(), DeviceScanActivity.class));
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each control case fills a seven-value array whose values differ only in the second
        // position; the icon case leaves data unset.
        int[] data = null;
        switch (v.getId()) {
            case BTN_CLOSE:
                data = new int[]{0x32, 0x31, 0x00, 0x00, 0x00, 0x00, 0x00};
                break;
            case BTN_OPEN:
                data = new int[]{0x32, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00};
                break;
            case BTN_ALARM:
                data = new int[]{0x32, 0x3a, 0x00, 0x00, 0x00, 0x00, 0x00};
                break;
            case BTN_LIGHTING:
                data = new int[]{0x32, 0x32, 0x00, 0x00, 0x00, 0x00, 0x00};
                break;
            case R.id.img_bt:
                // Passes the bind flag as connected, so while bound the icon tap opens nothing.
                showAlertDialog(MainActivity.bindsuccess);
                break;
            default:
                if (v instanceof ImageView) {
                }
                break;
        }
        // Commands go out only while bound; when unbound the tap is dropped without any message.
        if (MainActivity.bindsuccess)
            BluetoothUtil.getInstance().send(data);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGattReceiver);
        super.onDestroy();
    }
}
