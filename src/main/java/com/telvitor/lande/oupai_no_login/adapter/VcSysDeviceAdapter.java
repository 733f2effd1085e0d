/*
 * Lists system devices with their check status, spinning the status icon of each device that has
 * not finished being checked. Callers fill the list through addSysDevice, which drops any device
 * whose name is already present, and shrink it with removeSysDevice or removeAllDevices. getView
 * binds each device's image, name, status text and status icon, then starts or clears the
 * animation from the device's checked flag. The list methods change only the backing list and make
 * no notifyDataSetChanged call, so the shown rows follow the list when the adapter is next
 * refreshed.
 */
package com.telvitor.lande.oupai_no_login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.lande.oupai_no_login.R;
import com.telvitor.lande.oupai_no_login.obj.SysDevice;
import com.telvitor.lande.oupai_no_login.utils.AnimationUtil;

import java.util.ArrayList;

/**
 * 系统设备状态列表的Adapter，未检测完的设备状态图标显示动画
 */
public class VcSysDeviceAdapter extends BaseAdapter {

    /**
     * Kept in insertion order; names are unique within it because of the name check in
     * addSysDevice.
     */
    private ArrayList<SysDevice> mSysDeviceList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * One Animation object, built once in the constructor and shared by the status icon of every
     * unchecked row.
     */
    private Animation mAnim;

    public VcSysDeviceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mAnim = AnimationUtil.animTo(3);
    }

    @Override
    public int getCount() {
        return mSysDeviceList.size();
    }

    @Override
    public SysDevice getItem(int position) {
        return mSysDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Duplicates are judged by name alone with equals, so a second device with the same name but
     * other fields is ignored rather than replacing the first; when the list is not empty, a null
     * name on the passed device throws a NullPointerException at the comparison.
     */
    public void addSysDevice(SysDevice pDevice) {
        for (SysDevice device : mSysDeviceList) {
            if (pDevice.getSysDeviceName().equals(device.getSysDeviceName())) {
                return;
            }
        }
        mSysDeviceList.add(pDevice);
    }

    /**
     * Uses List.remove(Object), so it matches by the device's equals rather than by name, and
     * returns false when nothing matched.
     */
    public boolean removeSysDevice(SysDevice device) {
        return mSysDeviceList.remove(device);
    }

    public void removeAllDevices() {
        mSysDeviceList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SysDevice sysDevice = mSysDeviceList.get(position);
        ViewHolder holder;
        // A row is inflated and its four views are cached in a tag only when there is no recycled
        // view; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.element_vc_status_device_item, parent, false);
            holder.imgSysDeviceImage = (ImageView) convertView.findViewById(R.id.img_vc_sys_device_image);
            holder.tvSysDeviceName = (TextView) convertView.findViewById(R.id.tv_vc_sys_device_name);
            holder.tvSysDeviceStatus = (TextView) convertView.findViewById(R.id.tv_vc_sys_device_status);
            holder.imgSysDeviceStatusImage = (ImageView) convertView.findViewById(R.id.img_vc_sys_device_status_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imgSysDeviceImage.setImageResource(sysDevice.getSysDeviceImageId());
        holder.tvSysDeviceName.setText(sysDevice.getSysDeviceName());
        holder.tvSysDeviceStatus.setText(sysDevice.getSysDeviceStatus());
        holder.imgSysDeviceStatusImage.setImageResource(sysDevice.getSysDeviceStatusImageId());

        // Runs on every bind, not only on inflation, because a recycled row may have shown an
        // unchecked device before and must have its animation cleared once its new device is
        // checked.
        addAnimator(sysDevice, holder);
        return convertView;
    }

    private void addAnimator(SysDevice sysDevice, ViewHolder holder) {
        if (!sysDevice.isHasChecked()) {
            holder.imgSysDeviceStatusImage.startAnimation(mAnim);
        } else {
            holder.imgSysDeviceStatusImage.clearAnimation();
        }
    }

    private class ViewHolder {
        ImageView imgSysDeviceImage;
        TextView tvSysDeviceName;
        TextView tvSysDeviceStatus;
        ImageView imgSysDeviceStatusImage;
    }
}
