package com.telvitor.lande.oupai_no_login.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.LocalApp;
import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.adapter.VcSysDeviceAdapter;
import com.telvitor.lande.oupai_no_login.adapter.VcSysDeviceScanningAdapter;
import com.telvitor.lande.oupai_no_login.constants.Actions;
import com.telvitor.lande.oupai_no_login.constants.Data;
import com.telvitor.lande.oupai_no_login.obj.ArsTips;
import com.telvitor.lande.oupai_no_login.obj.SysDevice;
import com.telvitor.lande.oupai_no_login.obj.SysDeviceScanning;
import com.telvitor.lande.oupai_no_login.utils.BluetoothUtil;
import com.telvitor.lande.oupai_no_login.utils.SharedPreferencesUtil;

/**
 * 车辆体检：发出体检请求，等待车辆回复故障位；体检期间锁住底部标签，5秒无回复则结束体检
 */
public class VcBaseFragment extends Fragment implements View.OnClickListener {

    private static final long VC_TIMEOUT = 5 * 1000;

    // 与ArsTips.FAULT_NAME_IDS一一对应：电机、控制器、刹车、转把、电池
    private static final int[] DEVICE_IMAGE_IDS = {
            R.drawable.vc_motor,
            R.drawable.vc_controller,
            R.drawable.vc_brake,
            R.drawable.vc_throttle,
            R.drawable.vc_battery
    };

    private SharedPreferencesUtil mSpu;
    private Button mBtnStart;
    private TextView mTvResult;
    private VcSysDeviceAdapter mDeviceAdapter;
    private VcSysDeviceScanningAdapter mScanningAdapter;
    private boolean mChecking = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // 车辆未回复：清空列表，不保存结果
            stopCheck();
            mDeviceAdapter.removeAllDevices();
            mDeviceAdapter.notifyDataSetChanged();
            mScanningAdapter.removeAllDevices();
            mScanningAdapter.notifyDataSetChanged();
            mTvResult.setText(R.string.vc_result_timeout);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 只处理本次体检的回复
            if (mChecking && Actions.DATA_VC.equals(intent.getAction())) {
                byte[] data = intent.getByteArrayExtra(Actions.EXTRA_DATA);
                int faultBits = data[4] & 0xff;
                stopCheck();
                mSpu.saveVcInfo(faultBits);
                showResult(faultBits);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpu = new SharedPreferencesUtil(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
                new IntentFilter(Actions.DATA_VC));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vc, container, false);
        mBtnStart = (Button) view.findViewById(R.id.btn_vc_start);
        mBtnStart.setOnClickListener(this);
        mTvResult = (TextView) view.findViewById(R.id.tv_vc_result);
        mDeviceAdapter = new VcSysDeviceAdapter(getActivity());
        ((ListView) view.findViewById(R.id.lv_vc_sys_device)).setAdapter(mDeviceAdapter);
        mScanningAdapter = new VcSysDeviceScanningAdapter(getActivity());
        ((ListView) view.findViewById(R.id.lv_vc_scanning)).setAdapter(mScanningAdapter);

        // 有上次的体检结果时直接显示
        int vcInfo = mSpu.getVcInfo();
        if (vcInfo != -1) {
            showResult(vcInfo);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_vc_start && !mChecking) {
            startCheck();
        }
    }

    private void startCheck() {
        mChecking = true;
        ((LocalApp) getActivity().getApplication()).setTabClickable(false);
        mBtnStart.setEnabled(false);
        mTvResult.setText(R.string.vc_result_checking);

        mDeviceAdapter.removeAllDevices();
        mScanningAdapter.removeAllDevices();
        for (int i = 0; i < ArsTips.FAULT_NAME_IDS.length; i++) {
            String name = getString(ArsTips.FAULT_NAME_IDS[i]);
            mDeviceAdapter.addSysDevice(new SysDevice(name, DEVICE_IMAGE_IDS[i],
                    getString(R.string.vc_status_checking), R.drawable.vc_status_checking, false));
            mScanningAdapter.addSysDevice(new SysDeviceScanning(name, R.string.vc_scan_scanning));
        }
        mDeviceAdapter.notifyDataSetChanged();
        mScanningAdapter.notifyDataSetChanged();

        BluetoothUtil.getInstance().send(new int[]{Data.TX_CONTROLER1, 0, 0, 0, 0, 0, 0});
        mHandler.postDelayed(mTimeoutRunnable, VC_TIMEOUT);
    }

    /**
     * 结束体检：取消超时，解锁底部标签
     */
    private void stopCheck() {
        mChecking = false;
        mHandler.removeCallbacks(mTimeoutRunnable);
        ((LocalApp) getActivity().getApplication()).setTabClickable(true);
        mBtnStart.setEnabled(true);
    }

    /**
     * 故障位i对应ArsTips.FAULT_NAME_IDS[i]，置1为故障
     */
    private void showResult(int faultBits) {
        mDeviceAdapter.removeAllDevices();
        mScanningAdapter.removeAllDevices();
        int faultCount = 0;
        for (int i = 0; i < ArsTips.FAULT_NAME_IDS.length; i++) {
            String name = getString(ArsTips.FAULT_NAME_IDS[i]);
            boolean fault = (faultBits & (1 << i)) != 0;
            if (fault) {
                faultCount++;
            }
            mDeviceAdapter.addSysDevice(new SysDevice(name, DEVICE_IMAGE_IDS[i],
                    getString(fault ? R.string.vc_status_fault : R.string.vc_status_normal),
                    fault ? R.drawable.vc_status_fault : R.drawable.vc_status_normal, true));
            mScanningAdapter.addSysDevice(new SysDeviceScanning(name, R.string.vc_scan_done));
        }
        mDeviceAdapter.notifyDataSetChanged();
        mScanningAdapter.notifyDataSetChanged();
        if (faultCount == 0) {
            mTvResult.setText(R.string.vc_result_normal);
        } else {
            mTvResult.setText(getString(R.string.vc_result_fault, faultCount));
        }
    }

    @Override
    public void onDestroy() {
        // 体检中途离开时也要解锁底部标签
        if (mChecking) {
            stopCheck();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
