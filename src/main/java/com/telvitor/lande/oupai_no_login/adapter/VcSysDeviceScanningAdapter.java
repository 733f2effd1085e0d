/*
 * Lists devices found while scanning, each row showing a name and a status message. addSysDevice
 * appends a device unless one with the same name is already stored, and removeSysDevice and
 * removeAllDevices shrink the list. getView recycles rows through a ViewHolder and turns each
 * stored status resource id into text through the context's resources. The list methods change
 * only the backing list and make no notifyDataSetChanged call.
 */
package com.telvitor.lande.oupai_no_login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.obj.SysDeviceScanning;

import java.util.ArrayList;

public class VcSysDeviceScanningAdapter extends BaseAdapter {

    // Adapter的上下文
    private Context mContext;

    /**
     * Names are unique within this list because addSysDevice skips any device whose name matches
     * one already stored.
     */
    private ArrayList<SysDeviceScanning> mSysDeviceScanningList = new ArrayList<>();
    private LayoutInflater mInflater;

    public VcSysDeviceScanningAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mSysDeviceScanningList.size();
    }

    @Override
    public SysDeviceScanning getItem(int position) {
        return mSysDeviceScanningList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * On the first name match the method returns early and the new object is dropped, so the
     * earliest-added device with a given name stays in the list.
     */
    public void addSysDevice(SysDeviceScanning pDevice) {
        for (SysDeviceScanning device : mSysDeviceScanningList) {
            if (pDevice.getSysDeviceScanningName().equals(device.getSysDeviceScanningName())) {
                return;
            }
        }
        mSysDeviceScanningList.add(pDevice);
    }

    /**
     * Matches by the object's equals rather than by name; returns false when the object is not in
     * the list.
     */
    public boolean removeSysDevice(SysDeviceScanning device) {
        return mSysDeviceScanningList.remove(device);
    }

    public void removeAllDevices() {
        mSysDeviceScanningList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read before the view is set up, so a position outside the list throws
        // IndexOutOfBoundsException here.
        SysDeviceScanning sysDeviceScanning = mSysDeviceScanningList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.element_vc_status_scaning_lv_item, parent, false);
            holder.tvSysDeviceName = (TextView) convertView.findViewById(R.id.tv_vc_scan_device_name);
            holder.tvSysDeviceStatus = (TextView) convertView.findViewById(R.id.tv_vc_scan_device_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvSysDeviceName.setText(sysDeviceScanning.getSysDeviceScanningName());
        // The status is held as a string resource id, so it has to be resolved through mContext;
        // the inflater alone cannot turn it into text.
        holder.tvSysDeviceStatus.setText(
                mContext.getResources().getString(
                        sysDeviceScanning.getSysDeviceScanningStatusId()
                )
        );
        return convertView;
    }

    private class ViewHolder {
        TextView tvSysDeviceName;
        TextView tvSysDeviceStatus;
    }
}
