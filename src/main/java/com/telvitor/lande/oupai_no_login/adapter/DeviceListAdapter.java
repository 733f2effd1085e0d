package com.telvitor.lande.oupai_no_login.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.R;

import java.util.ArrayList;

/**
 * 扫描到的车辆列表，按地址去重，每行显示名称和地址
 */
public class DeviceListAdapter extends BaseAdapter {
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
    private final LayoutInflater mInflater;

    public DeviceListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addDevice(BluetoothDevice device) {
        for (BluetoothDevice d : mDevices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mDevices.add(device);
    }

    public BluetoothDevice getDevice(int position) {
        return mDevices.get(position);
    }

    public void clear() {
        mDevices.clear();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device_list, parent, false);
        }
        BluetoothDevice device = mDevices.get(position);
        String name = device.getName();
        ((TextView) convertView.findViewById(R.id.item_device_name))
                .setText(TextUtils.isEmpty(name) ? convertView.getContext().getString(R.string.unknown_device) : name);
        ((TextView) convertView.findViewById(R.id.item_device_address)).setText(device.getAddress());
        return convertView;
    }
}
