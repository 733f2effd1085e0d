package com.telvitor.lande.oupai_no_login.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.adapter.VoltageSpinnerAdapter;
import com.telvitor.lande.oupai_no_login.constants.Actions;
import com.telvitor.lande.oupai_no_login.constants.Data;
import com.telvitor.lande.oupai_no_login.obj.ShiftLevel;
import com.telvitor.lande.oupai_no_login.utils.BluetoothUtil;
import com.telvitor.lande.oupai_no_login.utils.Conversion;

/**
 * 仪表：显示仪表帧中的车速、电压和里程，并可选择控制器电压
 */
public class InstrumentFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private TextView mTvSpeed;
    private TextView mTvVoltage;
    private TextView mTvTrip;
    private Spinner mSpVoltage;
    private VoltageSpinnerAdapter mVoltageAdapter;

    // 适配器初始为型号1的电压列表
    private int mModelCode = 1;
    // 当前显示的电压位置；布局时的回调和列表更新都落在这个位置上，不下发
    private int mVoltagePosition = 0;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra(Actions.EXTRA_DATA);
            if (Actions.DATA_METER.equals(intent.getAction())) {
                // [4]车速km/h，[5]电压V，[6..7]里程，单位0.1km
                int trip = Conversion.buildUnit16(data[6], data[7]);
                mTvSpeed.setText((data[4] & 0xff) + " km/h");
                mTvVoltage.setText((data[5] & 0xff) + " V");
                mTvTrip.setText(trip / 10 + "." + trip % 10 + " km");
            } else if (Actions.DATA_CONTROLER.equals(intent.getAction())) {
                // [4]控制器型号，已知型号变了才更新电压列表并回到第一项
                int modelCode = data[4] & 0xff;
                if (modelCode != mModelCode && ShiftLevel.getVoltages(modelCode) != null) {
                    mModelCode = modelCode;
                    mVoltageAdapter.updateList(modelCode);
                    mVoltagePosition = 0;
                    mSpVoltage.setSelection(0);
                }
            }
        }
    };

    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.DATA_METER);
        filter.addAction(Actions.DATA_CONTROLER);
        return filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instrument, container, false);
        mTvSpeed = (TextView) view.findViewById(R.id.tv_instrument_speed);
        mTvVoltage = (TextView) view.findViewById(R.id.tv_instrument_voltage);
        mTvTrip = (TextView) view.findViewById(R.id.tv_instrument_trip);
        mSpVoltage = (Spinner) view.findViewById(R.id.sp_instrument_voltage);
        mVoltageAdapter = new VoltageSpinnerAdapter(getActivity());
        mSpVoltage.setAdapter(mVoltageAdapter);
        mSpVoltage.setOnItemSelectedListener(this);
        // 视图建好后才接收数据
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, makeFilter());
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == mVoltagePosition) {
            return;
        }
        mVoltagePosition = position;
        int volts = (Integer) mVoltageAdapter.getItem(position);
        BluetoothUtil.getInstance().send(new int[]{Data.TX_CONTROLER2, volts, 0, 0, 0, 0, 0});
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }
}
